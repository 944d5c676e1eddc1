package quareTor.controller;

import quareTor.LoggerNFCPeriodData;
import quareTor.MainOrm;
import quareTor.MyLoggerNFC;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.DateAxis;
import quareTor.helpers.DbSettings;
import quareTor.model.LoggerModel;
import quareTor.model.databaseModel.LoggersDb;
import quareTor.model.databaseModel.MesurmentsDb;
import quareTor.model.databaseModel.PeriodsDb;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import com.sothawo.mapjfx.MapView;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.MouseButton;
import javafx.stage.Stage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.framework.junit5.ApplicationExtension;
import org.testfx.framework.junit5.Start;
import org.testfx.matcher.control.LabeledMatchers;
import org.testfx.util.WaitForAsyncUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The period windows of one logger with two periods and their measurements, on fresh SQLite. */
@ExtendWith(ApplicationExtension.class)
class PeriodsTest {
    static final long START = 1_700_000_000_000L;
    static final long STEP = 5 * 60_000L;
    private final ResourceBundle bundle = ResourceBundle.getBundle("lang.quareTor");
    private MyLoggerNFC logger;
    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        this.stage = stage;
        // The map's tile requests go to a closed local port, never outside.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        TestDb.sqlite(true);
        logger = putLogger();
    }

    /** Ends the modal windows a test left open, so lookups of the next test find its own. */
    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    /** A logger with two periods: the first of 4 and the second of 6 measurements. */
    static MyLoggerNFC putLogger() throws Exception {
        LoggersDb loggerDb = new LoggersDb("L-100", "AAR1", "fw1", "hw1", "0", "2024-01-01", true, false, false);
        ConnOrm.getDaoLoggers().create(loggerDb);
        for (int p = 0; p < 2; p++) {
            long start = START + p * 86_400_000L;
            int count = 4 + 2 * p;
            PeriodsDb period = new PeriodsDb(loggerDb.getId(), "Trip " + (p + 1),
                    "{\"__sender\":\"ACME\",\"$$pos\":[{\"lat\":52.1,\"lon\":16.9}]}", (short) 150, (short) 250,
                    (short) 215, 300, start, start + (count - 1) * STEP, 10, 20, 30, 83.14);
            ConnOrm.getDaoPeriods().create(period);
            List<MesurmentsDb> rows = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                rows.add(new MesurmentsDb(period.getId(), start + i * STEP, (short) (200 + 10 * i), null, null));
            }
            ConnOrm.getDaoMesurments().create(rows);
        }
        return new LoggerModel().getById(loggerDb.getId());
    }

    private static List<Button> rowButtons(FxRobot robot, int index) {
        TableRow<?> row = robot.lookup(".table-row-cell").match((TableRow<?> r) -> r.getIndex() == index).query();
        return new ArrayList<>(robot.from(row).lookup(".button").queryAllAs(Button.class));
    }

    private void openHistory() {
        Platform.runLater(() -> HistoryController.create(logger, new TableView<>(), FXCollections.observableArrayList()));
        WaitForAsyncUtils.waitForFxEvents();
    }

    @Test
    void historyListsPeriodsAndDeleteRemovesOneWithItsMeasurements(FxRobot robot) throws Exception {
        openHistory();
        TableView<LoggerNFCPeriodData> table = robot.lookup("#table").query();
        assertEquals(2, table.getItems().size());
        int firstId = (int) table.getItems().get(0).getId();

        robot.clickOn(rowButtons(robot, 0).get(0));
        assertEquals(1, table.getItems().size());
        assertEquals(1, ConnOrm.getDaoPeriods().countOf());
        assertEquals(0, ConnOrm.getDaoMesurments().queryForEq("period_id", firstId).size());
        assertEquals(6, ConnOrm.getDaoMesurments().countOf());
    }

    @Test
    void renameStoresTheTitle(FxRobot robot) throws Exception {
        openHistory();
        robot.clickOn(rowButtons(robot, 1).get(3));
        robot.clickOn("#userLabel").push(KeyCode.CONTROL, KeyCode.A).write("Cold chain").type(KeyCode.ENTER);
        assertEquals("Cold chain", ConnOrm.getDaoPeriods().queryForId((int) logger.getPeriodData().getId()).getTitle());
        TableView<LoggerNFCPeriodData> table = robot.lookup("#table").query();
        assertEquals("Cold chain", table.getColumns().get(1).getCellData(1));
    }

    @Test
    void periodParametersShowStoredValues(FxRobot robot) {
        Platform.runLater(() -> PeriodSettingsController.create(logger));
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals("15.0 °C", robot.lookup("#minTemp").queryAs(Label.class).getText());
        assertEquals("30 min", robot.lookup("#param3").queryAs(Label.class).getText());
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(START + 86_400_000L + 5 * STEP), ZoneId.systemDefault());
        assertEquals(end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), robot.lookup("#endDate").queryAs(Label.class).getText());
        assertTrue(robot.lookup(".label").match(LabeledMatchers.hasText(bundle.getString("profile.__sender"))).tryQuery().isPresent());
    }

    @Test
    void chartHoldsEveryMeasurementAndZooms(FxRobot robot) {
        new LoggerModel().loadMesurmentsData(logger);
        Platform.runLater(() -> ChartController.create(logger));
        WaitForAsyncUtils.waitForFxEvents();
        LineChart<Date, Number> chart = robot.lookup(".chart").query();
        assertEquals(6, chart.getData().get(0).getData().size());

        DateAxis axis = (DateAxis) chart.getXAxis();
        long lower = axis.getLowerBound().getTime();
        long upper = axis.getUpperBound().getTime();
        Node plot = chart.lookup(".chart-plot-background");
        Bounds b = plot.localToScreen(plot.getBoundsInLocal());
        robot.moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.3, b.getMinY() + b.getHeight() * 0.05))
                .press(MouseButton.PRIMARY)
                .moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.7, b.getMinY() + b.getHeight() * 0.3))
                .release(MouseButton.PRIMARY);
        assertTrue(axis.getLowerBound().getTime() > lower && axis.getUpperBound().getTime() < upper);

        robot.clickOn(MouseButton.SECONDARY);
        assertEquals(lower, axis.getLowerBound().getTime());
        assertEquals(upper, axis.getUpperBound().getTime());
    }

    @Test
    void savingAPositionAddsAnEntryToPos(FxRobot robot) throws Exception {
        ConnOrm.orm.addVariableSettings(DbSettings.geoLocation.name(), "true");
        robot.interact(() -> {
            try {
                new MainOrm().afterSplashScreen(stage);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Fired, not clicked: at the main window's default width the row's last button is cut off.
        Button position = rowButtons(robot, 0).get(4);
        Platform.runLater(position::fire);
        WaitForAsyncUtils.waitForFxEvents();
        MapView map = robot.lookup("#mapView").query();
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, map::getInitialized);
        robot.moveTo(map).moveBy(80, 60).clickOn(MouseButton.PRIMARY).sleep(1500);
        robot.clickOn(robot.lookup(".button").match(LabeledMatchers.hasText(bundle.getString("buttonSaveConfirm"))).queryButton());

        JSONArray pos = new JSONObject(ConnOrm.getDaoPeriods().queryForId((int) logger.getPeriodData().getId())
                .getLogisticData()).getJSONArray("$$pos");
        assertEquals(2, pos.length());
        assertTrue(pos.getJSONObject(1).getDouble("lat") < 52.1 && pos.getJSONObject(1).getDouble("lon") > 16.9);
    }
}
