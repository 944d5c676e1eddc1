package quareTor.controller;

import quareTor.AppSettings;
import quareTor.helpers.CsWindow;
import quareTor.helpers.Profile;
import quareTor.helpers.ProfileField;
import quareTor.model.profileModel;

import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Modality;

/**
 * Lists the profiles with their fields, adds a profile and opens the fields of the chosen one in
 * ProfileFieldsView.
 */
public class profilController implements Initializable {

    @FXML private TableView<Profile> table;
    @FXML private TableColumn<Profile, String> nameColumn, fieldsColumn;
    @FXML private TextField profileNameTextField;

    private ResourceBundle bundle;
    private final profileModel model = new profileModel();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        nameColumn.setCellValueFactory(new PropertyValueFactory<>("name"));
        fieldsColumn.setCellValueFactory(cell -> new SimpleStringProperty(fieldsText(cell.getValue())));
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.setPlaceholder(new Label(bundle.getString("messageDbProfileData")));
        refreshTable();
    }

    /**
     * Reloads the profiles and their fields from the database.
     */
    public void refreshTable() {
        try {
            table.setItems(FXCollections.observableArrayList(model.getAllProfiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a profile of the typed name; a blank name adds nothing.
     */
    @FXML
    private void addProfile(ActionEvent event) {
        String name = profileNameTextField.getText().trim();
        if (name.isEmpty()) {
            return;
        }
        try {
            model.addProfile(name);
            profileNameTextField.clear();
            refreshTable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the fields of the selected profile and waits until that window is closed.
     */
    @FXML
    private void editProfileFields(ActionEvent event) {
        Profile profile = table.getSelectionModel().getSelectedItem();
        if (profile == null) {
            return;
        }
        CsWindow window = new CsWindow("ProfileFieldsView.fxml");
        ProfileFieldsController controller = window.getLoader().getController();
        controller.setParentController(this, bundle);
        controller.setProfile(profile);
        controller.editProfileFields();
        window.setTitle(AppSettings.appName + " - " + profile.getName());
        window.initOwner(table.getScene().getWindow());
        window.initModality(Modality.WINDOW_MODAL);
        window.showAndWait();
    }

    /**
     * "name: value" per field; default names ("__" and more) by their translation when there is
     * one, as ProfileFieldsController shows them.
     */
    private String fieldsText(Profile profile) {
        return profile.getFields().stream().map(f -> displayName(f) + ": " + f.getStructureName())
                .collect(Collectors.joining(", "));
    }

    private String displayName(ProfileField field) {
        String name = field.getName();
        if (name.length() > 2 && name.startsWith("__")) {
            try {
                return bundle.getString("profile." + name);
            } catch (MissingResourceException e) {
                return name;
            }
        }
        return name;
    }
}
