package quareTor;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.DbSettings;
import quareTor.model.SettingsModelOrm;

import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The settings window opened from the main window's menu, on a SQLite database. */
@ExtendWith(ApplicationExtension.class)
class SettingsTest {

    @Start
    void start(Stage stage) throws Exception {
        TestDb.sqlite(false);
        new MainOrm().start(stage);
        ConnOrm.orm.addVariableSettings(DbSettings.temperatureUnit.name(), "F");
    }

    @Test
    void settingsShowStoredValuesAndSaveChanges(FxRobot robot) {
        robot.clickOn("Menu").clickOn("Settings");
        assertEquals("F", robot.lookup("#temperatureUnit").queryAs(ChoiceBox.class).getValue());
        CheckBox geo = robot.lookup("#geoCheckBox").queryAs(CheckBox.class);
        assertFalse(geo.isSelected());
        robot.clickOn(geo).clickOn("#autoDownloadPdf").clickOn("#showDetect");
        robot.clickOn("#saveSettingsButton");

        Map<String, String> stored = new SettingsModelOrm().getSettings();
        assertEquals("true", stored.get(DbSettings.geoLocation.name()));
        assertEquals("true", stored.get(DbSettings.autoDownloadPdf.name()));
        assertEquals("F", stored.get(DbSettings.temperatureUnit.name()));
        // Auto scan shown no more: its status is chosen in the window, "yes" first.
        assertEquals("false", stored.get(DbSettings.showAutoScan.name()));
        assertEquals("true", stored.get(DbSettings.autoScanStatus.name()));
    }
}
