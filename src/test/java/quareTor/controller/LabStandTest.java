/*
 * Drives the lab-stand four-probe logger window through TestFX on a fresh SQLite database. Each
 * test opens the window from the menu, confirms how many id fields to show and types ids into
 * them. It then compares the alert text with the language bundle and closes the alert. Finally it
 * reads the stored logger ids straight from the table with raw SQL, so the check does not go
 * through the window.
 */
package quareTor.controller;

import quareTor.MainOrm;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;

import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The lab-stand window from the main window's menu in the lab-stand edition, on a fresh SQLite database. */
@ExtendWith(ApplicationExtension.class)
class LabStandTest {
    /**
     * Expected alert texts come from the same bundle the window uses, so the checks do not depend
     * on one language's wording.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("lang.quareTor");

    @Start
    void start(Stage stage) throws Exception {
        // Set before the database and the main window are created, so the window built by start
        // runs as the lab-stand edition.
        System.setProperty("quareTor.labStand", "true");
        TestDb.sqlite(false);
        new MainOrm().start(stage);
    }

    private static List<String> stored() throws Exception {
        // Sorted by logger_id, so the expected lists are in sorted order, not in the order the ids
        // were typed.
        return ConnOrm.getDaoFourProbesLoggerDb().queryRaw("SELECT logger_id FROM FourProbesLoggerDb ORDER BY logger_id")
                .getResults().stream().map(row -> row[0]).collect(Collectors.toList());
    }

    private static void confirmCount(FxRobot robot, String count) {
        // Set on the FX thread instead of typed, so the old text is replaced whole and input such
        // as "x" goes in unchanged.
        robot.interact(() -> robot.lookup("#howManyTextField").queryAs(TextField.class).setText(count));
        robot.clickOn("#confirmAmountButton");
    }

    private void assertAlertAndClose(FxRobot robot, String key) {
        assertEquals(bundle.getString(key), robot.lookup("#alertLabel").queryAs(Label.class).getText());
        robot.clickOn("#exitButton");
    }

    private static void typeIds(FxRobot robot, String... ids) {
        VBox fields = robot.lookup("#vBoxToAdd").query();
        for (int i = 0; i < ids.length; i++) {
            // Clicks the i-th field of the box before writing, so the box must already hold at
            // least as many fields as ids, which the confirmed count provides.
            robot.clickOn(fields.getChildren().get(i)).write(ids[i]);
        }
        robot.clickOn("#buttonAdd");
    }

    @Test
    void eachEnteredIdIsStoredOnce(FxRobot robot) throws Exception {
        robot.clickOn("Menu").clickOn("Four-probe loggers");
        confirmCount(robot, "4");
        // Four fields but three distinct ids: lower case and a leading space still give FP40001A,
        // which is stored only once.
        typeIds(robot, "fp40001a", "FP40002B", " FP40001A", "FP40003C");
        assertAlertAndClose(robot, "addedCorrectly");
        assertEquals(List.of("FP40001A", "FP40002B", "FP40003C"), stored());
    }

    @Test
    void badCountsAndShortIdGiveTheirMessages(FxRobot robot) throws Exception {
        robot.clickOn("Menu").clickOn("Four-probe loggers");
        // Both 36 and a non-number get the range message, and no id fields are shown for them.
        confirmCount(robot, "36");
        assertAlertAndClose(robot, "enterNumberInRange");
        confirmCount(robot, "x");
        assertAlertAndClose(robot, "enterNumberInRange");
        confirmCount(robot, "1");
        typeIds(robot, "ABC12");
        assertAlertAndClose(robot, "incorrectInputData");
        // One valid id does not let a short or blank one through, and each of those is marked.
        confirmCount(robot, "3");
        // With a count of 3 and two ids typed, the third field stays blank.
        typeIds(robot, "FP40001A", "ABC12");
        assertAlertAndClose(robot, "incorrectInputData");
        VBox fields = robot.lookup("#vBoxToAdd").query();
        assertEquals(List.of(false, true, true), fields.getChildren().stream().map(f -> f.getStyleClass().contains("error")).collect(Collectors.toList()));
        // Nothing is stored, so neither failed attempt saves even its valid id.
        assertTrue(stored().isEmpty());
    }
}
