/*
 * Runs the settings window: create builds it from SettingsView.fxml and blocks in showAndWait,
 * initialize loads each control from the stored settings, and saveSettings writes them back as
 * text and closes the window. Settings are read through ConnOrm.orm.getSettings() and written with
 * addVariableSettings, both keyed by DbSettings names. The auto-scan box and its two radio buttons
 * are linked, and an extra require-login row is added for the admin, whose value changes only
 * after authorization in a modal window opened by createView.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.controller.testReport.AlertsViewable;
import quareTor.controller.testReport.AuthorizationController;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.helpers.DbSettings;
import quareTor.model.Tooltip;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.DirectoryChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class SettingController implements Initializable, AlertsViewable, Tooltip {


    /**
     * Both are set by create: window is closed by saveSettings and owns the directory dialog in
     * selectUploadPath, so those need create to have run.
     */
    static FXMLLoader loader;
    static Stage window;
    private ResourceBundle bundle;

    @FXML public CheckBox fastPeriodUpload;
    @FXML public CheckBox autoDownloadPdf;
    @FXML public CheckBox showActionScreen;
    @FXML public CheckBox showUserAccountScreen;
    @FXML public CheckBox uploadAfterReadNoPass;
    @FXML public ChoiceBox<String> temperatureUnit;
    @FXML public TextField uploadPath;
    @FXML private CheckBox showDetect;
    @FXML private RadioButton yesDetectRadio;
    @FXML private HBox disableAble;
    @FXML private RadioButton noDetectRadio;
    @FXML private CheckBox confirmAfterDeleteCheckBox;
    /**
     * Makes the two detect radio buttons exclusive once initialize adds them.
     */
    private final ToggleGroup detectingToggleGroup = new ToggleGroup();
    @FXML private GridPane mainGrid;
    @FXML private CheckBox geoCheckBox;
    @FXML private Label geoLabel;
    @FXML private Label requireInternetLabel;
    private Boolean loginRequired; //whether login is required, changed only after admin authorization; null while its box is not shown


    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Boolean.parseBoolean returns false for null or any text other than "true" ignoring case,
        // so a missing setting leaves its control unchecked.
        boolean autoScanUtil = Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.showAutoScan.name())); //get show auto scan value
        showDetect.setSelected(autoScanUtil);
        yesDetectRadio.setToggleGroup(detectingToggleGroup);
        noDetectRadio.setToggleGroup(detectingToggleGroup);
        // This runs before the stored status is read: with the box unchecked it first selects yes,
        // and the lines below then pick the stored choice.
        disableRadioGroup(showDetect.isSelected());

        if (!autoScanUtil){
            boolean autoScanStatus = Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.autoScanStatus.name()));
            if (autoScanStatus)
                yesDetectRadio.setSelected(true);
            else
                noDetectRadio.setSelected(true);
        }

        // The listener is added after the setup, so only later toggles reach it: unchecking always
        // selects yes, checking clears both.
        showDetect.selectedProperty().addListener((observableValue, oldValue, newValue) -> disableRadioGroup(newValue));
        this.bundle = resources;
        showActionScreen.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.showActionScreen.name())));
        showUserAccountScreen.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.showUserAccountScreen.name())));
        autoDownloadPdf.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.autoDownloadPdf.name() )));
        uploadAfterReadNoPass.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.uploadAfterReadNoPass.name())));
        geoCheckBox.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.geoLocation.name())));
        addGeoCheckBoxTooltip();
        geoLabel.setText(bundle.getString("checkLocation"));
        requireInternetLabel.setText(bundle.getString("requireStableNetConnection"));
        // A missing path shows as an empty field, which saveSettings then stores as an empty
        // string.
        if (ConnOrm.orm.getSettings().get(DbSettings.uploadPath.name()) == null)
            uploadPath.setText("");
        else
            uploadPath.setText(ConnOrm.orm.getSettings().get(DbSettings.uploadPath.name()));

        temperatureUnit.getItems().addAll("C", "F");
        // The items are added first so the stored unit can match one of them.
        temperatureUnit.getSelectionModel().select(ConnOrm.orm.getSettings().get(DbSettings.temperatureUnit.name()));

        confirmAfterDeleteCheckBox.setSelected(Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.confirmDeletingLogger.name())));

        // Runs last, once bundle is set, since it builds localized labels.
        addFeatureToStartAppWithoutLogin();
    }

    /**
     * The bundle text is a MessageFormat pattern: {0} gets the label text of the upload-after-read
     * option and {1} the console name, and single quotes in it follow MessageFormat quoting.
     */
    private void addGeoCheckBoxTooltip() {
        String toFormatText = bundle.getString("geoCheckBox");
        MessageFormat mf = new MessageFormat(toFormatText);
        String formatted = mf.format(new Object[]{
                bundle.getString("SettingsLabel.uploadAfterReadNoPass"),
                AppSettings.getNameOfConsole()
        });

        toolTip(formatted, geoCheckBox);
    }

    /**
     * true disables the radio box and clears both choices, so saveSettings stores autoScanStatus
     * as false; false enables it and selects yes.
     */
    private void disableRadioGroup(boolean newValue){
        if (newValue) {
            disableAble.setDisable(true);
            yesDetectRadio.setSelected(false);
            noDetectRadio.setSelected(false);
        }else {
            disableAble.setDisable(false);
            yesDetectRadio.setSelected(true);
        }
    }

    //Show option to require login, only for admin in MySQL mode outside report creation
    private void addFeatureToStartAppWithoutLogin() {

        // Shown only when the current user is "admin", the registration utility is on, no report is
        // being created, and the MySQL connection is in use.
        if (AppSettings.getCurrentUser().equals("admin") && AppSettings.isRegistrationUtility()
                && !AppSettings.isCreateReport() && ConnOrm.isIsMysql()) {
            Label mainLabel = new Label(bundle.getString("requireLogin"));
            // The row goes in grid row 9 and row constraint 7 is resized, so the FXML grid needs
            // at least eight row constraints or get(7) throws.
            mainGrid.add(mainLabel, 0, 9);
            GridPane.setMargin(mainLabel, new Insets(0, 15, 0, 0));

            HBox hBox = new HBox();
            hBox.setAlignment(Pos.CENTER_LEFT);
            CheckBox checkBox = new CheckBox();
            Label label = new Label(bundle.getString("recommended"));
            label.getStyleClass().addAll("error");
            hBox.getChildren().addAll(checkBox, label);

            HBox.setMargin(label, new Insets(0, 0, 0, 5));
            mainGrid.add(hBox, 1, 9);
            GridPane.setMargin(hBox, new Insets(12, 0, 20, 0));
            mainGrid.getRowConstraints().get(7).setPrefHeight(45);

            // The stored value is read only here, so loginRequired stays null unless this row was
            // built.
            loginRequired = Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.requireLogin.name()));
            checkBox.setSelected(loginRequired);
            checkBox.setOnAction(event -> {
                // The click is undone at once; the box changes only when the authorization
                // callback below runs.
                checkBox.setSelected(loginRequired);
                createView(
                        (AuthorizationController controller) -> {
                            controller.forgotCode();
                            // authorizeUser receives a role test that accepts only "admin".
                            controller.authorizeUser(user -> {
                                String email = user.getEmail();
                                // A user whose email is "admin" gets the changeAdminDetailsShort
                                // alert and no change; any other authorized user flips the box,
                                // which was reset to loginRequired, so with a stored false one
                                // click plus authorization leaves both true until saveSettings
                                // stores it.
                                if (!email.equals("admin")) {
                                    checkBox.setSelected(!checkBox.isSelected());
                                    loginRequired = checkBox.isSelected();
                                    addAlert(bundle, bundle.getString("properChangeRequirementLogin"));
                                } else {
                                    addAlert(bundle, bundle.getString("changeAdminDetailsShort"));
                                }
                            }, userRole -> userRole.equals("admin"));
                        }, "AuthorizationView.fxml");
            });
        }
    }

    /**
     * The bundle passed to the loader reaches initialize as resources; showAndWait blocks the
     * caller until the window closes.
     */
    static void create() throws IOException {
        window = new Stage();
        ResourceBundle bundle = CsWindow.getLangBundle();
        loader = new FXMLLoader(SettingController.class.getResource("/view/SettingsView.fxml"), bundle);
        Parent root = loader.load();
        Scene scene = new Scene(root);
        window.setTitle(AppSettings.appName + " - " + bundle.getString("windowsTitleSettings"));
        window.getIcons().add(new Image("images/icon.png"));
        window.setScene(scene);
        window.showAndWait();
    }

    /**
     * Each value is stored as text: booleans as "true" or "false", the unit as selected, the path
     * trimmed.
     */
    public void saveSettings() throws Exception {
        ConnOrm.orm.addVariableSettings(DbSettings.showActionScreen.name(), Boolean.toString(showActionScreen.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.autoDownloadPdf.name(), Boolean.toString(autoDownloadPdf.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.uploadAfterReadNoPass.name(), Boolean.toString(uploadAfterReadNoPass.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.showUserAccountScreen.name(), Boolean.toString(showUserAccountScreen.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.temperatureUnit.name(),temperatureUnit.getSelectionModel().getSelectedItem().toString());
        ConnOrm.orm.addVariableSettings(DbSettings.uploadPath.name(),uploadPath.getText().trim());
        ConnOrm.orm.addVariableSettings(DbSettings.confirmDeletingLogger.name(),Boolean.toString(confirmAfterDeleteCheckBox.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.geoLocation.name(),Boolean.toString(geoCheckBox.isSelected()));
        // requireLogin is written only for the admin user and only when its box was shown; otherwise
        // the stored value is left unchanged.
        if (AppSettings.getCurrentUser().equals("admin") && loginRequired != null)
            ConnOrm.orm.addVariableSettings(DbSettings.requireLogin.name(), String.valueOf(loginRequired));

        // autoScanStatus is false whenever showDetect is checked, since disableRadioGroup cleared
        // both radios.
        ConnOrm.orm.addVariableSettings(DbSettings.showAutoScan.name(), Boolean.toString(showDetect.isSelected()));
        ConnOrm.orm.addVariableSettings(DbSettings.autoScanStatus.name(), Boolean.toString(yesDetectRadio.isSelected()));
        // Closes the static window from create only after every value is written; an exception
        // from a write leaves it open.
        window.close();
    }

    /**
     * A cancelled dialog returns null and leaves the path text as it was.
     */
    public void selectUploadPath(ActionEvent actionEvent) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle(bundle.getString("windowsTitleSavePDFRaport"));
        File selectedDirectory = directoryChooser.showDialog(window);
        if (selectedDirectory != null){
            uploadPath.setText(selectedDirectory.getAbsolutePath());
        }
    }

    /**
     * This method opens an FXML window which is defined by a <b>fxml</b> param, and after opening window it passes a view's controller object to <b>Consumer</b> method defined in <b>consumer</b> param.
     * @param consumer {@code Consumer<T> <T>} is FXMLView controller
     * @param fxml {@code resources} path to FXML file
     * @param <T> generic param
     */
    private <T> void createView(Consumer<T> consumer, String fxml) {
        try {
            // The view is loaded from /view/ plus the given name, with this window's bundle.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/" + fxml), bundle);
            Stage stage = new Stage();
            Parent parent = loader.load();
            Scene scene = new Scene(parent);
            stage.setScene(scene);
            // Application-modal blocks input to every other window, the settings window included,
            // while this one is open.
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle(AppSettings.appName);
            stage.getIcons().add(new Image("images/icon.png"));
            stage.setMaximized(false);
            stage.setResizable(false);
            // The controller is handed over before show, and show does not block, so callbacks the
            // consumer registers, such as the authorization result, run after this method returns.
            consumer.accept(loader.getController());
            stage.show();
            stage.getScene().getWindow().centerOnScreen();
        } catch (IOException e) {
            // A load failure is printed and the consumer is never called.
            e.printStackTrace();
        }
    }
}
