/*
 * Tests the first start with TestFX. Each test begins in a new temporary user-data folder with no
 * config file. One test fills an SQLite database with two loggers and a period and deletes its
 * config file. It then starts MainOrm, clicks save in the configuration window, and checks the
 * stored database type, the settings table and the logger table. The other test points the window
 * at a MySQL host where it expects no server, and checks that the error blocks saving.
 */
package quareTor;

import quareTor.controller.ConfigFileController;
import quareTor.helpers.ConnOrm;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The first start: the database configuration window, then the main window. */
@ExtendWith(ApplicationExtension.class)
class StartTest {
    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        // The second test relies on this folder, which has no config file. In the first test,
        // TestDb.sqlite switches to a new folder of its own.
        AppSettings.userDataFolder = Files.createTempDirectory("quareTor-start").toString();
    }

    private File configFile() {
        return new File(AppSettings.userDataFolder, AppSettings.getConfigFileName());
    }

    @Test
    void firstStartSavesSqliteConfigAndListsLoggers(FxRobot robot) throws Exception {
        // Loggers in the user-data folder's database, which has no config file yet.
        TestDb.sqlite(true);
        // In a fresh table the loggers take ids 1 and 2, so the period below belongs to LG-0002.
        // With a count of 1, its finish equals its start.
        TestDb.logger("LG-0001", false);
        TestDb.logger("LG-0002", true);
        TestDb.period(2, "Vaccines", 1_700_000_000_000L, 1);
        // Closing the connection and deleting only the config file keeps the filled database, but
        // MainOrm then treats this as a first start and shows the configuration window.
        ConnOrm.closeConnection();
        Files.delete(configFile().toPath());
        // MainOrm.start builds windows, so it runs on the JavaFX thread.
        Platform.runLater(() -> {
            try {
                new MainOrm().start(stage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // If the button does not appear within 10 seconds, waitFor throws and the test fails.
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#saveButton").tryQuery().isPresent());
        robot.clickOn("#saveButton");

        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#table").tryQuery().isPresent());
        // The saved file is read back through the same controller the program uses, which also
        // checks that it decrypts.
        assertEquals("sqlite", new ConfigFileController().getConfigFileData().get("dbType"));
        assertTrue(ConnOrm.getDaoSettings().isTableExists());
        TableView<?> table = robot.lookup("#table").queryAs(TableView.class);
        assertEquals(2, table.getItems().size());
        // Column 0 holds the logger number and column 1 the period title. Row 1 is LG-0002, the
        // logger that has the period.
        assertEquals("LG-0001", table.getColumns().get(0).getCellData(0));
        assertEquals("Vaccines", table.getColumns().get(1).getCellData(1));
    }

    @Test
    void wrongMysqlHostGivesErrorAndWritesNothing(FxRobot robot) throws Exception {
        Platform.runLater(() -> {
            try {
                MainOrm.showConfigWindow();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#dBTest").tryQuery().isPresent());
        robot.clickOn("#dBTypeChoice").clickOn("MySQL");
        fill(robot, "#host", "127.0.0.9");
        fill(robot, "#port", "3306");
        fill(robot, "#dbname", "quaretor_accounts");
        fill(robot, "#username", TestDb.MYSQL_USER);
        fill(robot, "#password", TestDb.MYSQL_USER);
        robot.clickOn("#dBTest");

        // The alert of the failed connection, then the result next to the button.
        robot.clickOn("OK");
        assertEquals("Error!", robot.lookup("#dbTestMessage").queryAs(Label.class).getText());
        // Saving after a failed test keeps the error message and writes no config file.
        robot.clickOn("#saveButton");
        assertEquals("Error!", robot.lookup("#dbTestMessage").queryAs(Label.class).getText());
        assertFalse(configFile().exists());
        // The window is closed so that it does not stay open after the test ends.
        robot.interact(() -> ((Stage) robot.lookup("#dBTest").query().getScene().getWindow()).close());
    }

    private static void fill(FxRobot robot, String field, String text) {
        // setText inside interact runs on the JavaFX thread and replaces any existing text, which
        // typing would not do.
        robot.interact(() -> robot.lookup(field).queryAs(TextField.class).setText(text));
    }
}
