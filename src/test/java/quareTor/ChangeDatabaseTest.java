package quareTor;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Yes" in the change-database window drops the config file when the program ends. The program
 * runs in a JVM of its own ({@link #main}), since the file goes only at that JVM's end.
 */
class ChangeDatabaseTest {

    @Test
    void configFileIsGoneAfterTheProgramEnds() throws Exception {
        Path dir = TestDb.sqlite(false);
        File config = dir.resolve(AppSettings.getConfigFileName()).toFile();
        assertTrue(config.exists());
        Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                "-DquareTor.userDataFolder=" + dir, ChangeDatabaseTest.class.getName())
                .inheritIO().start();
        assertTrue(program.waitFor(90, TimeUnit.SECONDS));
        assertEquals(0, program.exitValue());
        assertFalse(config.exists());
    }

    /** Starts the program, answers "yes" to the change of database and closes the main window. */
    public static void main(String[] args) throws Exception {
        Stage stage = FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(MainOrm.class);
        FxRobot robot = new FxRobot();
        robot.clickOn("Menu").clickOn("Change database").clickOn("#yesButton");
        assertTrue(new File(AppSettings.userDataFolder, AppSettings.getConfigFileName()).exists());
        robot.interact(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> Window.getWindows().isEmpty());
    }
}
