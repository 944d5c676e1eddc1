package quareTor;

import quareTor.controller.ConfigFileController;
import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.LoggersDb;
import quareTor.model.databaseModel.PeriodsDb;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.table.TableUtils;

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
        AppSettings.userDataFolder = Files.createTempDirectory("quareTor-start").toString();
    }

    private File configFile() {
        return new File(AppSettings.userDataFolder, AppSettings.getConfigFileName());
    }

    @Test
    void firstStartSavesSqliteConfigAndListsLoggers(FxRobot robot) throws Exception {
        try (JdbcConnectionSource db = new JdbcConnectionSource("jdbc:sqlite:" + AppSettings.userDataFolder + "/db9.sqlite")) {
            TableUtils.createTable(db, LoggersDb.class);
            TableUtils.createTable(db, PeriodsDb.class);
            Dao<LoggersDb, Integer> loggers = DaoManager.createDao(db, LoggersDb.class);
            loggers.create(new LoggersDb("LG-0001", "A", "1", "H", "0", "2025-01-01", true, false, false));
            loggers.create(new LoggersDb("LG-0002", "A", "1", "H", "0", "2025-01-01", true, false, true));
            DaoManager.createDao(db, PeriodsDb.class).create(new PeriodsDb(2, "Vaccines", null, (short) 20,
                    (short) 80, null, 600, 1_700_000_000_000L, 0, 10, 10, 10, 80));
        }
        Platform.runLater(() -> {
            try {
                new MainOrm().start(stage);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#saveButton").tryQuery().isPresent());
        robot.clickOn("#saveButton");

        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#table").tryQuery().isPresent());
        assertEquals("sqlite", new ConfigFileController().getConfigFileData().get("dbType"));
        assertTrue(ConnOrm.getDaoSettings().isTableExists());
        TableView<?> table = robot.lookup("#table").queryAs(TableView.class);
        assertEquals(2, table.getItems().size());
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
        robot.clickOn("#saveButton");
        assertEquals("Error!", robot.lookup("#dbTestMessage").queryAs(Label.class).getText());
        assertFalse(configFile().exists());
        robot.interact(() -> ((Stage) robot.lookup("#dBTest").query().getScene().getWindow()).close());
    }

    private static void fill(FxRobot robot, String field, String text) {
        robot.interact(() -> robot.lookup(field).queryAs(TextField.class).setText(text));
    }
}
