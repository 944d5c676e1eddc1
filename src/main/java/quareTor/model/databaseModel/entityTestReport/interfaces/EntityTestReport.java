package quareTor.model.databaseModel.entityTestReport.interfaces;

import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;

import java.util.HashMap;

import javafx.scene.control.TextField;

/**
 * An entity that the test report screen adds, edits, deletes and prints.
 */
public interface EntityTestReport {

    int getId();

    /**
     * @return the name stored in the entity's "name" column
     */
    String getName();

    /**
     * @return the bundle key of the entity's title in the add/edit dialog
     */
    String getNameBase();

    /**
     * @return the fields of the add/edit dialog, in the order they are shown
     */
    ReportEnumParent[] returnEnum();

    /**
     * @return the entity's text for one of its fields, shown when the entity is edited
     */
    String getFieldValue(ReportEnumParent field);

    /**
     * @return the choice boxes that show the entity
     */
    ModeChoiceEnum returnMode();

    /**
     * Copies the texts of the dialog's fields into the entity.
     */
    void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap);

    /**
     * Deletes the entity's row; a failure is printed.
     */
    void deleteFromDatabase();
}
