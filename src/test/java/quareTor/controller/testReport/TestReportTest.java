package quareTor.controller.testReport;

import quareTor.MainOrm;
import quareTor.MyLoggerNFC;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.login.model.Register;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.OrderEntityReportDb;
import quareTor.model.databaseModel.entityTestReport.device.EutReportDb;
import quareTor.model.databaseModel.entityTestReport.device.ModelDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.TypeDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.geometry.Point2D;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.stage.Screen;
import javafx.stage.Stage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The test report screen and the PDF in the report edition on MariaDB, reached as a user reaches
 * it: start, log in as admin, Menu → Test report, authorize as admin again.
 */
@ExtendWith(ApplicationExtension.class)
class TestReportTest {

    @BeforeAll
    static void database() throws Exception {
        System.setProperty("quareTor.registrationUtility", "true");
        System.setProperty("quareTor.createReport", "true");
        FxToolkit.registerPrimaryStage();
        TestDb.mysql("quaretor_reports");
        TestDb.connect();
        for (int i = 1; i <= 40; i++) {
            TestDb.logger(String.format("QT%06d", i), i % 2 == 1);
        }
    }

    @Start
    void start(Stage stage) throws Exception {
        new MainOrm().start(stage);
    }

    /** Ends the modal windows a test left open, so the next test's start is not blocked. */
    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    private static String text(String key) {
        return CsWindow.getLangBundle().getString(key);
    }

    private static void login(FxRobot robot) {
        robot.interact(() -> {
            robot.lookup("#loginUserTextField").queryAs(TextField.class).setText("admin");
            robot.lookup("#loginPasswordField").queryAs(PasswordField.class).setText(Register.ADMIN_DEFAULT_PASSWORD);
        });
        robot.clickOn("#loginPageButton");
    }

    /** Logs in as admin, opens Menu → Test report for all the loggers and authorizes as admin. */
    private static void openTestReport(FxRobot robot) throws Exception {
        login(robot);
        TableView<MyLoggerNFC> table = robot.lookup("#table").query();
        assertEquals(40, table.getItems().size());
        robot.clickOn(text("menu.options")).clickOn(text("menu.testReport"));
        login(robot);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#generatePDFButton").tryQuery().isPresent());
    }

    /** Opens the add dialog with the button and types its fields, Enter after each: on the last one it saves. */
    private static void add(FxRobot robot, String button, String... fields) throws Exception {
        robot.clickOn(button);
        robot.clickOn("#mainAnchor .text-field");
        for (String field : fields) {
            robot.write(field).type(KeyCode.ENTER);
        }
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#saveButton").tryQuery().isEmpty());
    }

    /** Reads and closes the alert. */
    private static String alert(FxRobot robot) throws Exception {
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#alertLabel").tryQuery().isPresent());
        String text = robot.lookup("#alertLabel").queryAs(Label.class).getText();
        robot.clickOn("#exitButton");
        return text;
    }

    /**
     * Saves through the native GTK save dialog. Under Xvfb there is no window manager: the dialog
     * opens at the top left corner and never gets the keyboard focus, which stays with the report
     * window; its popup menus do get the keys, as they grab the keyboard. The dialog selects the
     * proposed name without its extension, so the path without ".pdf" is pasted over it with the
     * Name field's context menu (Paste, mnemonic p). Save is at the dialog's bottom right corner.
     */
    private static void saveAs(FxRobot robot, File file) throws Exception {
        String path = file.getPath().replaceAll("\\.pdf$", "");
        robot.interact(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.PLAIN_TEXT, path)));
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> nameSelected(robot));
        robot.clickOn(new Point2D(300, 25), MouseButton.SECONDARY).sleep(1000).type(KeyCode.P);
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> !nameSelected(robot));
        PixelReader screen = robot.capture(Screen.getPrimary().getBounds()).getImage().getPixelReader();
        int width = 0;
        int height = 0;
        while (screen.getColor(width, 5).getBrightness() > 0.5) {
            width++;
        }
        while (screen.getColor(5, height).getBrightness() > 0.5) {
            height++;
        }
        robot.clickOn(new Point2D(width - 50, height - 24));
    }

    /** Whether the dialog's Name field (its row at the top of the screen) shows selected, blue, text. */
    private static boolean nameSelected(FxRobot robot) {
        PixelReader row = robot.capture(new Rectangle2D(70, 25, 330, 1)).getImage().getPixelReader();
        return IntStream.range(0, 330).mapToObj(x -> row.getColor(x, 0)).anyMatch(c -> c.getBlue() > 0.7 && c.getRed() < 0.4);
    }

    private static List<String> names(List<? extends EntityTestReport> rows) {
        return rows.stream().map(EntityTestReport::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void addEutTypeAndModel(FxRobot robot) throws Exception {
        openTestReport(robot);
        add(robot, "#addEutButton", "Logger");
        add(robot, "#addTypeButton", "NFC");
        add(robot, "#addModelButton", "Q-100");
        EutReportDb eut = ConnOrm.getDaoEutReport().queryForEq("name", "Logger").get(0);
        TypeDeviceReportDb type = ConnOrm.getDaoTypeDeviceReport().queryForEq("name", "NFC").get(0);
        ModelDeviceReportDb model = ConnOrm.getDaoModelDeviceReport().queryForEq("name", "Q-100").get(0);
        assertEquals(eut.getId(), type.getForeignInstance().getId());
        assertEquals(type.getId(), model.getForeignInstance().getId());
        assertEquals(List.of("869 MHz", "920 MHz"), names(model.getListFromForeign()));
        ChoiceBox<?> rfBox = robot.lookup("#rfChoiceBox").queryAs(ChoiceBox.class);
        assertEquals(2, rfBox.getItems().size());

        long euts = ConnOrm.getDaoEutReport().countOf();
        long types = ConnOrm.getDaoTypeDeviceReport().countOf();
        robot.clickOn("#addEutButton");
        robot.clickOn("#saveButton");
        assertEquals(text("blank"), alert(robot));
        robot.interact(() -> ((Stage) robot.lookup("#saveButton").query().getScene().getWindow()).close());
        robot.interact(() -> robot.lookup("#eutChoiceBox").queryAs(ChoiceBox.class).getSelectionModel().clearSelection());
        robot.clickOn("#addTypeButton");
        assertEquals(text("parentType"), alert(robot));
        assertEquals(euts, ConnOrm.getDaoEutReport().countOf());
        assertEquals(types, ConnOrm.getDaoTypeDeviceReport().countOf());
    }

    @Test
    void reportOfFortyLoggers(FxRobot robot) throws Exception {
        openTestReport(robot);
        add(robot, "#addOrderEntityButton", "Acme Cold Chain", "Harbour Road 5", "Dock 2", "12-345 Gdynia", "Poland", "", "");
        // An edit that keeps the name is saved after "Are you sure?".
        robot.clickOn("#editOrderEntityButton");
        robot.clickOn(robot.lookup("#mainAnchor .text-field").nth(1).queryAs(TextField.class))
                .push(KeyCode.CONTROL, KeyCode.A).write("Quay Street 9");
        robot.clickOn("#saveButton").clickOn("#overwriteDeleteYesButton");
        OrderEntityReportDb order = ConnOrm.getDaoOrderEntityReport().queryForAll().get(0);
        assertEquals(List.of("Acme Cold Chain", "Quay Street 9"), List.of(order.getName(), order.getAddress1()));
        assertTrue(robot.lookup("#alertLabel").tryQuery().isEmpty());

        add(robot, "#addEutButton", "Data logger");
        add(robot, "#addTypeButton", "Temperature");
        add(robot, "#addModelButton", "QT-4");
        robot.clickOn("#rfChoiceBox").clickOn("869 MHz");
        add(robot, "#addTestUserButton", "Anna", "Nowak");
        robot.clickOn("#visualTestPassedRadioButton").clickOn("#powerTestPassedRadioButton");

        File file = new File(Files.createTempDirectory("report").toFile(), "report.pdf");
        file.getParentFile().deleteOnExit();
        file.deleteOnExit();
        robot.clickOn("#generatePDFButton");
        saveAs(robot, file);
        assertEquals(text("correctPDFCreating"), alert(robot));
        List<TestReportDb> rows = ConnOrm.getDaoTestReport().queryForAll();
        assertEquals(1, rows.size());
        try (PDDocument document = Loader.loadPDF(file)) {
            assertEquals(4, document.getNumberOfPages());
            String pdf = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
            for (String part : List.of("Acme Cold Chain", "Quay Street 9", "12-345 Gdynia", "QT-4", "QT000001",
                    "QT000038", "QT000040", "Page : 1 of 4", "Test Results : Passed", "Anna Nowak",
                    rows.get(0).getReportNo(), rows.get(0).getReferenceNo())) {
                assertTrue(pdf.contains(part), part);
            }
        }
    }
}
