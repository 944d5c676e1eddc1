/*
 * Shows and edits the name/value fields stored for one profile in a two-column table, with
 * profileModel as the store. Stored names beginning with "__" are shown under their translation
 * from the bundle key "profile." plus the name, so delete and inline edit first map a displayed
 * label back to its stored key. The case-insensitive map mapFromFields holds the rows by displayed
 * name and sets their order. Save and delete refresh both this table and the parent controller's
 * table. setParentController and setProfile must run before editProfileFields, which creates the
 * model and the list that the button handlers read.
 */
package quareTor.controller;

import quareTor.helpers.Profile;
import quareTor.helpers.ProfileField;
import quareTor.model.profileModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;

public class ProfileFieldsController {

    private ProfileField profileField;

    private Profile profile;
    private profilController parentController;

    /**
     * The table's live item list once editProfileFields has run; refreshTableView replaces it with
     * a new list and gives that to the table, so it stays the list shown.
     */
    private ObservableList<ProfileField> fieldObservableList;

    /**
     * Maps displayed name to value; the comparator makes names that differ only in case one key,
     * so putting "Color" then "color" leaves one entry, kept under "Color" with the second value,
     * and iteration runs in case-insensitive alphabetical order.
     */
    private TreeMap<String, String> mapFromFields;

    private profileModel model;

    private ResourceBundle bundle;

    @FXML
    private TableView<ProfileField> table;

    /**
     * deleteFieldButton - remove selected row from table
     * nameFieldTextField - Name of new row
     * valueFieldTextField - Value of new row
     * saveFieldButton - Save new row( add to table)
     * fieldAddLabel - Add field example
     */
    @FXML private TextField nameFieldTextField, valueFieldTextField;
    @FXML private Button saveFieldButton,deleteFieldButton;
    @FXML private Label  fieldAddLabel, nameFieldLabel, valueFieldLabel;

    public void initialize() {
        // Created before any handler runs, because editProfileFields and both handlers put into
        // it.
        mapFromFields = new TreeMap<>(String::compareToIgnoreCase);

        // Save selected field to data base
        saveFieldButton.setOnAction(event -> {
            // Both texts are trimmed, so "  Size " is checked and stored as "Size".
            String name = nameFieldTextField.getText().trim();
            String value = valueFieldTextField.getText().trim();
            boolean contains = false; // check if profile field exists

            try {
                // Before editProfileFields the list is null; the exception is caught and printed,
                // and contains stays false.
                Iterator<ProfileField> profileFieldIterator = fieldObservableList.iterator();
                // The duplicate check ignores case, as the map does, so a name differing only in
                // case from a row shown is not saved.
                while (profileFieldIterator.hasNext() & !contains){
                    ProfileField profileField = profileFieldIterator.next();
                    contains = profileField.getName().equalsIgnoreCase(name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // hasName is true when the trimmed name has text, so a blank name is never saved.
            boolean hasName = !name.equals("");
            // Save field to database, display on table
            if (nameFieldTextField != null & valueFieldTextField !=null & !contains & hasName) {
                ProfileField profileField = new ProfileField();
                profileField.setProfilesId(profile.getId());
                profileField.setName(name);
                profileField.setStructureName(value);
                // The map gets the entry before the store call, and refreshTableView rebuilds
                // every row from the map, so the new row appears in its sorted place.
                mapFromFields.put(name, value);

                try {
                    model.addProfileField(profileField);
                    // The parent's table is refreshed first, then this one; an exception from the
                    // store call skips both refreshes.
                    parentController.refreshTable();
                    refreshTableView(); // synchronize tables main from profile view and fields from profile add view
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //delete selected row from table
        deleteFieldButton.setOnAction(event ->{
            // Nothing happens when no row is selected.
            ProfileField pr = table.getSelectionModel().getSelectedItem();
            if (pr!= null){
                try{

                    //check if field name use default name
                    try {
                        // A "__" field is displayed under its translation, so the stored fields
                        // are scanned for a key whose translation equals the row's name; the loop
                        // stops once deleteOneProfileFields reports a delete.
                        List<ProfileField> profileList = model.getAllFieldsForProfile(profile.getId());
                        Iterator<ProfileField> iterator = profileList.iterator();
                        boolean contain = false;
                        while (iterator.hasNext() & !contain){
                            ProfileField profileField = iterator.next();
                            String key = profileField.getName();
                            if (key.length()>2&&key.substring(0,2).equals("__")){
                                String languageKey = "profile." + key;
                                // A key without translation is shown, and deleted, under its own name.
                                if (bundle.containsKey(languageKey) && bundle.getString(languageKey).equals(pr.getName()))
                                    contain = model.deleteOneProfileFields(key, profile.getId()); //delete field from db
                            }
                        }

                        // When no translated key matched, or its delete returned false, the row is
                        // deleted under its displayed name, which is the stored name for plain
                        // fields.
                        if (!contain){
                            model.deleteOneProfileFields(pr.getName(),profile.getId());
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The row leaves the table even if the store call threw, since that exception
                    // is caught inside.
                    fieldObservableList.remove(pr);
                    parentController.refreshTable(); // synchronize tables main from profile view and fields from profile add view
                    // Clearing drops the deleted entry; without it the next refreshTableView,
                    // which rebuilds rows from the map, would show it again. The remaining rows
                    // are put back into the map from the table list at that refresh.
                    mapFromFields.clear();
                    // A placeholder shows only when the table has no rows, so this takes effect
                    // once the last row is gone.
                    table.setPlaceholder(new Label(bundle.getString("messageDbProfileFieldData")));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    public void setProfile(Profile profile) {this.profile = profile;}

    /**
     * Fills the map from the store, translating "__" names, builds the rows in map order, and sets
     * up the columns and the inline value editor.
     */
    public void editProfileFields(){
        // The model is created here, so the save and delete handlers reach the store only after
        // this method has run.
        model = new profileModel();
        ArrayList<ProfileField> profileFieldArray = new ArrayList<>();

        try {
            List<ProfileField> fieldList = model.getAllFieldsForProfile(profile.getId());
            Iterator<ProfileField> iterator = fieldList.iterator();
            while (iterator.hasNext()) {
                ProfileField pf = iterator.next();
                boolean error = false; // set when a default name has no translation
                // Names of two characters or fewer, "__" itself included, are used as they are.
                if (pf.getName().length()>2) {
                    try {
                        String header = pf.getName().substring(0, 2);
                        if (header.equals("__")) {
                            // getString throws MissingResourceException when the translation is
                            // missing, which sets error so the raw name is used instead.
                            mapFromFields.put(bundle.getString("profile." + pf.getName()), pf.getStructureName());
                        }
                        else {
                            mapFromFields.put(pf.getName(), pf.getStructureName());
                        }
                    } catch (MissingResourceException e) {
                        error = true;
                    }
                }
                else
                    mapFromFields.put(pf.getName(), pf.getStructureName());

                if (error) mapFromFields.put(pf.getName(), pf.getStructureName());
            }

            // Rows follow the map's case-insensitive order: with "b", "A" and "__x" translated to
            // "Width", the rows read A, b, Width.
            for (Map.Entry<String, String> entry : mapFromFields.entrySet()) {
                profileFieldArray.add(new ProfileField(entry.getKey(), entry.getValue()));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TableColumn<ProfileField, String> nameCol = new TableColumn<>(bundle.getString("name"));
        nameCol.setCellValueFactory(new PropertyValueFactory<>("name"));
        // Sorting is off on both columns so the table keeps the map order.
        nameCol.setSortable(false);
        TableColumn<ProfileField, String> valueCol = new TableColumn<>(bundle.getString("value"));
        valueCol.setCellValueFactory(new PropertyValueFactory<>("structureName"));
        valueCol.setSortable(false);
        // Taking the table's own list means adding to it shows the rows at once.
        fieldObservableList = table.getItems();
        fieldObservableList.addAll(profileFieldArray);
        valueCol.setEditable(true);
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.setEditable(true);
        table.getColumns().addAll(nameCol, valueCol);
        if(table.getItems().isEmpty())
            table.setPlaceholder(new Label(bundle.getString("messageDbProfileFieldData")));

        valueCol.setCellFactory(TextFieldTableCell.forTableColumn());
        // Save edited value of a cell
        valueCol.setOnEditCommit(event -> {
            String value = event.getNewValue();
            String name = event.getTableView().getItems().get(event.getTablePosition().getRow()).getName();

            try {
                List<ProfileField> profileList = model.getAllFieldsForProfile(profile.getId());
                Iterator<ProfileField> iterator = profileList.iterator();
                boolean contain = false;
                while (iterator.hasNext() & !contain){
                    ProfileField profileField = iterator.next();
                    String key = profileField.getName();
                    if (key.length()>2&&key.substring(0,2).equals("__")){
                        String languageKey = "profile." + key;
                        // A match passes the stored field, keeping its key; editStructureName
                        // always returns true, which ends the loop.
                        if (bundle.containsKey(languageKey) && bundle.getString(languageKey).equals(name))
                            contain = editStructureName(key,value,profileField);
                    }
                }

                // Plain fields, and "__" fields without a translation, are updated under the
                // displayed name in a new ProfileField.
                if (!contain){
                    editStructureName(name,value,new ProfileField());
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        });
    }



    //method to refresh table - important to refresh main table from profile view and fields from profile add view
    private void refreshTableView() {
        // Every shown row is copied out and put into the map, so the map holds both its own
        // entries and the rows on screen; then one new row per map entry is built in map order and
        // a fresh list of them is given to the table.
        List<ProfileField> list = new ArrayList<>();
        List<ProfileField> tmp = new ArrayList<>();

        try {

            for (ProfileField listItem : fieldObservableList) {
                list.add(listItem);
            }
            fieldObservableList.removeAll(list);
            for (ProfileField pf : list) {
                mapFromFields.put(pf.getName(), pf.getStructureName());
            }

            for (Map.Entry<String, String> entry : mapFromFields.entrySet()) {
                ProfileField temporary = new ProfileField(entry.getKey(), entry.getValue());
                fieldObservableList.add(temporary);
                tmp.add(temporary);
            }
            // The previous list also received the new rows above, but the table is switched to
            // this new list, which later handlers then read as fieldObservableList.
            fieldObservableList = FXCollections.observableArrayList(tmp);
            table.setItems(fieldObservableList);
        }
            catch (Exception e){
            e.printStackTrace();
           }
    }

    /**
     * Stores the parent and the bundle and sets the localized texts; editProfileFields and both
     * handlers read the bundle, so this call must come first.
     */
    public void setParentController(profilController controllerView, ResourceBundle bundle) {
        this.parentController = controllerView;
        this.bundle = bundle;

        deleteFieldButton.setText(this.bundle.getString("deleteCurrentField"));
        fieldAddLabel.setText(this.bundle.getString("addProfileFiledLabel"));
        saveFieldButton.setText(this.bundle.getString("buttonSaveConfirm"));
        nameFieldLabel.setText(bundle.getString("name"));
        valueFieldLabel.setText(bundle.getString("value"));
    }

    //help method to edit structureName
    private boolean editStructureName(String name, String value, ProfileField pf){
        // The update is sent with the stored name, before the lookup below turns a "__" key into
        // its displayed label.
        pf.setProfilesId(profile.getId());
        pf.setName(name);
        pf.setStructureName(value);
        model.updateProfileFields(pf);
        // Only a key with a translation is converted; otherwise the raw key is also the displayed
        // name, as in editProfileFields.
        if (name.length()>2&&name.substring(0,2).equals("__") && bundle.containsKey("profile." + name)) {
            name = "profile." + name;
            name = bundle.getString(name);
        }
        Iterator<ProfileField> iterator = fieldObservableList.iterator();

        boolean contains = false;
        int index = -1;
        // The lookup compares names exactly, case included, and changes the first matching row in
        // place; no match leaves the table unchanged.
        while(iterator.hasNext() && !contains){
            ProfileField next = iterator.next();
            index++;
            if (next.getName().equals(name)){
                contains = true;
            }
        }
        if (contains)
            fieldObservableList.get(index).setStructureName(value);

        // Always true, which the edit handler uses to stop its scan.
        return true;
    }
}
