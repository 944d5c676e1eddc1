/*
 * Tests the profile window and the fields window it opens, on a fresh SQLite database. Each test
 * adds a profile named Transport from the menu and, if asked, stores one field for it directly
 * through profileModel. It then opens that profile's fields window, edits the fields through the
 * UI and checks the stored rows with stored(). Fields whose keys start with "__" are shown under
 * their translation when the language bundle has one, and under the raw key when it does not.
 */
package quareTor.controller;

import quareTor.MainOrm;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.ProfileField;
import quareTor.model.databaseModel.ProfilesFieldDb;
import quareTor.model.profileModel;

import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.matcher.control.LabeledMatchers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The profile window from the main window's menu and the fields window it opens, on a fresh SQLite database. */
@ExtendWith(ApplicationExtension.class)
class ProfilesTest {

    @Start
    void start(Stage stage) throws Exception {
        TestDb.sqlite(false);
        new MainOrm().start(stage);
    }

    /** Stored fields of all profiles, name to value. */
    private static Map<String, String> stored() throws Exception {
        // Gathers fields of every profile into one map. Collectors.toMap throws on a repeated
        // name, so a duplicate row would fail the test here.
        return ConnOrm.getDaoProfilesField().queryForAll().stream()
                .collect(Collectors.toMap(ProfilesFieldDb::getName, ProfilesFieldDb::getStructureName));
    }

    private static void addProfileAndOpenFields(FxRobot robot, String field, String value) throws Exception {
        robot.clickOn("Menu").clickOn("Profiles");
        robot.clickOn("#profileNameTextField").write("Transport");
        robot.clickOn("#addProfileButton");
        // With a null field the profile opens with no fields, as the UI-only test needs.
        if (field != null) {
            ProfileField f = new ProfileField(field, value);
            // The fresh database holds just the profile added above, so the first row is its
            // owner.
            f.setProfilesId(ConnOrm.getDaoProfiles().queryForAll().get(0).getId());
            // Stored before the fields window opens, so the window lists it from the start.
            new profileModel().addProfileField(f);
        }
        // The profile's row must be selected for the fields button to act on it.
        robot.clickOn(cell(robot, "Transport")).clickOn("#editFieldsButton");
    }

    private static TableCell<?, ?> cell(FxRobot robot, String text) {
        // Picks a table cell by its shown text, so callers name cells by value, not by position.
        return robot.lookup(".table-cell").match(LabeledMatchers.hasText(text)).query();
    }

    private static void editCell(FxRobot robot, String old, String value) {
        // A double-click starts editing the cell, and Enter commits the typed value.
        robot.doubleClickOn(cell(robot, old)).write(value).type(KeyCode.ENTER);
    }

    @Test
    void addEditDeleteField(FxRobot robot) throws Exception {
        addProfileAndOpenFields(robot, null, null);
        robot.clickOn("#nameFieldTextField").write("Carrier");
        robot.clickOn("#valueFieldTextField").write("Fast");
        robot.clickOn("#saveFieldButton");
        assertEquals(Map.of("Carrier", "Fast"), stored());
        // Both windows have a "#table"; the profile window's is the one whose scene holds the
        // profile name field.
        TableView<?> profiles = robot.lookup("#table").match(t -> t.getScene().lookup("#profileNameTextField") != null).query();
        // Column 1 summarises the profile's fields as "name: value".
        assertEquals("Carrier: Fast", profiles.getColumns().get(1).getCellData(0));

        robot.interact(() -> robot.lookup("#nameFieldTextField").queryAs(TextField.class).setText(" "));
        // A blank name is not stored, as the size check below confirms together with the next
        // case.
        robot.clickOn("#saveFieldButton");
        // A name that differs only in case is the same row, so it is not stored again.
        robot.interact(() -> robot.lookup("#nameFieldTextField").queryAs(TextField.class).setText("carrier"));
        robot.clickOn("#saveFieldButton");
        assertEquals(1, stored().size());

        editCell(robot, "Fast", "Slow");
        assertEquals(Map.of("Carrier", "Slow"), stored());

        // Selecting the field's name cell selects its row for the delete button.
        robot.clickOn(cell(robot, "Carrier"));
        robot.clickOn("#deleteFieldButton");
        assertTrue(stored().isEmpty());
        // The summary column is empty once the profile has no fields.
        assertEquals("", profiles.getColumns().get(1).getCellData(0));
    }

    /** Adds a default field, edits its value and deletes its row, which shows the given name. */
    private static void editAndDeleteDefaultField(FxRobot robot, String key, String shown) throws Exception {
        addProfileAndOpenFields(robot, key, "ACME");
        editCell(robot, "ACME", "Globex");
        // The edit keeps the stored key and changes only the value.
        assertEquals(Map.of(key, "Globex"), stored());

        // The row is found by the name it shows, which for a default key may be a translation.
        robot.clickOn(cell(robot, shown));
        robot.clickOn("#deleteFieldButton");
        assertTrue(stored().isEmpty());
    }

    @Test
    void defaultFieldShowsTranslatedAndKeepsItsKey(FxRobot robot) throws Exception {
        // The key "__sender" is shown as "Sender" but stored under "__sender".
        editAndDeleteDefaultField(robot, "__sender", "Sender");
    }

    /** A default key without translation is shown, edited and deleted under the key itself. */
    @Test
    void defaultFieldWithoutTranslationKeepsItsKey(FxRobot robot) throws Exception {
        editAndDeleteDefaultField(robot, "__carrier", "__carrier");
    }
}
