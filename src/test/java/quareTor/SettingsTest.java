package quareTor;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.DbSettings;
import quareTor.model.SettingsModelOrm;

import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.stage.Stage;
import org.testfx.matcher.control.LabeledMatchers;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The settings window opened from the main window's menu, on a SQLite database unless a test says otherwise. */
@ExtendWith(ApplicationExtension.class)
class SettingsTest {

    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        TestDb.sqlite(false);
        new MainOrm().start(stage);
        ConnOrm.orm.addVariableSettings(DbSettings.temperatureUnit.name(), "F");
    }

    @Test
    void settingsShowStoredValuesAndSaveChanges(FxRobot robot) throws Exception {
        ConnOrm.orm.addVariableSettings(DbSettings.requireLogin.name(), "true");
        robot.clickOn("Menu").clickOn("Settings");
        ChoiceBox<String> unit = robot.lookup("#temperatureUnit").queryAs(ChoiceBox.class);
        assertEquals("F", unit.getValue());
        robot.interact(() -> unit.setValue("C"));
        CheckBox geo = robot.lookup("#geoCheckBox").queryAs(CheckBox.class);
        assertFalse(geo.isSelected());
        robot.clickOn(geo).clickOn("#autoDownloadPdf").clickOn("#showDetect");
        robot.clickOn("#saveSettingsButton");

        Map<String, String> stored = new SettingsModelOrm().getSettings();
        assertEquals("true", stored.get(DbSettings.geoLocation.name()));
        assertEquals("true", stored.get(DbSettings.autoDownloadPdf.name()));
        // A stored setting is updated, not added again.
        assertEquals("C", stored.get(DbSettings.temperatureUnit.name()));
        // Auto scan shown no more: its status is chosen in the window, "yes" first.
        assertEquals("false", stored.get(DbSettings.showAutoScan.name()));
        assertEquals("true", stored.get(DbSettings.autoScanStatus.name()));
        // The require-login box is not shown here, so its stored value stays.
        assertEquals("true", stored.get(DbSettings.requireLogin.name()));
    }

    /** Without the registration utility a MySQL database has no accounts, so login cannot be required. */
    @Test
    void noRequireLoginBoxInTheMysqlEditionWithoutAccounts(FxRobot robot) throws Exception {
        TestDb.mysql("quaretor_accounts");
        robot.interact(() -> {
            try {
                new MainOrm().start(stage);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        robot.clickOn("Menu").clickOn("Settings");
        assertTrue(robot.lookup("#saveSettingsButton").tryQuery().isPresent());
        assertFalse(robot.lookup(".label").match(LabeledMatchers.hasText("Require login at start")).tryQuery().isPresent());
    }
}
