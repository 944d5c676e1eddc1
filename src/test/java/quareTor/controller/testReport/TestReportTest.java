package quareTor.controller.testReport;

import quareTor.MyLoggerNFC;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.helpers.enums.testReportEnum.DeviceField;
import quareTor.helpers.enums.testReportEnum.OrderEntityField;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.helpers.enums.testReportEnum.PassedFailedEnum;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.helpers.enums.testReportEnum.TesterField;
import quareTor.model.ReportsModelMySQL;
import quareTor.model.databaseModel.LoggersDb;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.OrderEntityReportDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.device.EutReportDb;
import quareTor.model.databaseModel.entityTestReport.device.ModelDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.RfFreqDeviceDb;
import quareTor.model.databaseModel.entityTestReport.device.TypeDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;
import quareTor.model.testReportModelPDF.CreatorTestReport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The test report screen and the PDF, on the MariaDB database of the report edition. */
@ExtendWith(ApplicationExtension.class)
class TestReportTest {

    @BeforeAll
    static void database() throws Exception {
        System.setProperty("quareTor.registrationUtility", "true");
        System.setProperty("quareTor.createReport", "true");
        FxToolkit.registerPrimaryStage();
        TestDb.mysql("quaretor_reports");
        TestDb.connect();
        ReportsModelMySQL.setRadio(true);
    }

    @Start
    void start(Stage stage) {
        new CsWindow("testReport/TestReportView.fxml").show();
    }

    /** Opens the add dialog with the button, types the name, saves and waits for the dialog to close. */
    private static void add(FxRobot robot, String button, String name) throws Exception {
        robot.clickOn(button);
        robot.clickOn("#mainAnchor .text-field").write(name);
        robot.clickOn("#saveButton");
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#saveButton").tryQuery().isEmpty());
    }

    /** Reads and closes the alert. */
    private static String alert(FxRobot robot) throws Exception {
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, () -> robot.lookup("#alertLabel").tryQuery().isPresent());
        String text = robot.lookup("#alertLabel").queryAs(Label.class).getText();
        robot.clickOn("#exitButton");
        return text;
    }

    private static List<String> names(List<? extends EntityTestReport> rows) {
        return rows.stream().map(EntityTestReport::getName).sorted().collect(Collectors.toList());
    }

    @Test
    void addEutTypeAndModel(FxRobot robot) throws Exception {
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
        assertEquals(CsWindow.getLangBundle().getString("blank"), alert(robot));
        robot.interact(() -> ((Stage) robot.lookup("#saveButton").query().getScene().getWindow()).close());
        robot.interact(() -> robot.lookup("#eutChoiceBox").queryAs(ChoiceBox.class).getSelectionModel().clearSelection());
        robot.clickOn("#addTypeButton");
        assertEquals(CsWindow.getLangBundle().getString("parentType"), alert(robot));
        assertEquals(euts, ConnOrm.getDaoEutReport().countOf());
        assertEquals(types, ConnOrm.getDaoTypeDeviceReport().countOf());
    }

    @Test
    void reportOfFortyLoggers() throws Exception {
        OrderEntityReportDb order = new OrderEntityReportDb();
        order.createFromTextFieldMap(fields(OrderEntityField.values(), "Acme Cold Chain", "Harbour Road 5",
                "Dock 2", "12-345 Gdynia", "Poland", "", ""));
        ConnOrm.getDaoOrderEntityReport().create(order);
        EutReportDb eut = new EutReportDb();
        eut.createFromTextFieldMap(fields(DeviceField.values(), "Data logger"));
        ConnOrm.getDaoEutReport().create(eut);
        TypeDeviceReportDb type = new TypeDeviceReportDb(eut);
        type.createFromTextFieldMap(fields(DeviceField.values(), "Temperature"));
        ConnOrm.getDaoTypeDeviceReport().create(type);
        ModelDeviceReportDb model = new ModelDeviceReportDb(type);
        model.createFromTextFieldMap(fields(DeviceField.values(), "QT-4"));
        RfFreqDeviceDb rf = new RfFreqDeviceDb("869 MHz", model);
        ConnOrm.getDaoRfFreqReport().create(rf);
        UserQuareTor tester = new UserQuareTor();
        tester.createFromTextFieldMap(fields(TesterField.values(), "Anna", "Nowak"));
        ConnOrm.getDaoTestUserReport().create(tester);

        Map<PDFEntityEnum, EntityTestReport> map = new EnumMap<>(Map.of(PDFEntityEnum.order, order,
                PDFEntityEnum.eut, eut, PDFEntityEnum.type, type, PDFEntityEnum.model, model,
                PDFEntityEnum.visualTest, tester, PDFEntityEnum.powerTest, tester, PDFEntityEnum.user, tester));
        List<MyLoggerNFC> loggers = IntStream.rangeClosed(1, 40).mapToObj(i -> new MyLoggerNFC(new LoggersDb(
                String.format("QT%06d", i), "AAR-7", "1.2", "3", "0", "2025-01-15 10:00", true, false, true)))
                .collect(Collectors.toList());
        Map<PassedFailedEnum, Boolean> tests = Map.of(PassedFailedEnum.visualPower, true, PassedFailedEnum.nfcRf, true);
        assertFalse(new CreatorTestReport(map, loggers, tests).validate());
        map.put(PDFEntityEnum.rf, rf);
        assertFalse(new CreatorTestReport(map, new ArrayList<>(), tests).validate());
        CreatorTestReport creator = new CreatorTestReport(map, loggers, tests);
        assertTrue(creator.validate());

        File file = Files.createTempFile("report", ".pdf").toFile();
        TestReportDb row = creator.create(file);
        row.saveReportInfoDb(row);
        try (PDDocument document = Loader.loadPDF(file)) {
            assertEquals(4, document.getNumberOfPages());
            String text = new PDFTextStripper().getText(document).replaceAll("\\s+", " ");
            for (String part : List.of("Acme Cold Chain", "12-345 Gdynia", "QT-4", "QT000001", "QT000038",
                    "QT000040", "Page : 1 of 4", "Test Results : Passed", "Anna Nowak")) {
                assertTrue(text.contains(part), part);
            }
        }
        assertEquals(1, ConnOrm.getDaoTestReport().queryForEq("report_no", row.getReportNo()).size());
    }

    private static HashMap<ReportEnumParent, TextField> fields(ReportEnumParent[] keys, String... values) {
        HashMap<ReportEnumParent, TextField> map = new HashMap<>();
        for (int i = 0; i < keys.length; i++) {
            map.put(keys[i], new TextField(values[i]));
        }
        return map;
    }
}
