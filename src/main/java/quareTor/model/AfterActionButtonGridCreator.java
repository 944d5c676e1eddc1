/*
 * Builds the two-column grid of the add/edit dialog from the entity's list of fields and keeps
 * each text field under its field constant. After the user confirms, the dialog reads the typed
 * values back through getTextFieldMap. returnGridPaneForAction has to run first, because until
 * then the map is empty; running it again replaces each field's text field in the map with a new
 * one.
 */
package quareTor.model;

import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

/**
 * Builds the fields of the add/edit dialog: a label and a text field for every field of the
 * entity, filled from the entity when it is edited.
 */
public class AfterActionButtonGridCreator {

    private final EntityTestReport entity;
    private final boolean isEdit;
    private final ResourceBundle resources;
    private final HashMap<ReportEnumParent, TextField> textFieldMap = new HashMap<>();

    public AfterActionButtonGridCreator(EntityTestReport entity, boolean isEdit, ResourceBundle resources) {
        this.entity = entity;
        this.isEdit = isEdit;
        this.resources = resources;
    }

    public GridPane returnGridPaneForAction() {
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(8);
        ColumnConstraints fieldColumn = new ColumnConstraints();
        fieldColumn.setHgrow(Priority.ALWAYS);
        // The first column sizes itself to its labels, and the second grows to take the extra
        // width.
        grid.getColumnConstraints().addAll(new ColumnConstraints(), fieldColumn);
        int row = 0;
        for (ReportEnumParent field : entity.returnEnum()) {
            TextField textField = new TextField();
            textField.setPrefWidth(260);
            // Only edits are filled in from the entity; a field whose value is null stays empty.
            if (isEdit && entity.getFieldValue(field) != null) {
                textField.setText(entity.getFieldValue(field));
            }
            textFieldMap.put(field, textField);
            // Rows follow the order of the entity's returnEnum list. The label comes from the
            // bundle, where a missing key makes getString throw MissingResourceException.
            grid.addRow(row++, new Label(resources.getString(field.getBundleKey())), textField);
        }
        return grid;
    }

    public HashMap<ReportEnumParent, TextField> getTextFieldMap() {
        return textFieldMap;
    }
}
