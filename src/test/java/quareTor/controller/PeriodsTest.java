package quareTor.controller;

import quareTor.LoggerNFCPeriodData;
import quareTor.MainOrm;
import quareTor.TestDb;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.DateAxis;
import quareTor.helpers.DbSettings;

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

/**
 * The row buttons of the main window for one logger with two periods and their measurements, on
 * fresh SQLite.
 */
@ExtendWith(ApplicationExtension.class)
class PeriodsTest {
    static final long START = 1_700_000_000_000L;
    static final long STEP = 5 * 60_000L;
    private final ResourceBundle bundle = ResourceBundle.getBundle("lang.quareTor");
    private Stage stage;

    @Start
    void start(Stage stage) throws Exception {
        // The map's tile requests go to a closed local port, never outside.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        TestDb.sqlite(true);
        // Logger 1 with two periods: the first of 4 and the second (id 2, its current one) of 6 measurements.
        TestDb.logger("L-100", false);
        for (int p = 0; p < 2; p++) {
            long start = START + p * 86_400_000L;
            int count = 4 + 2 * p;
            TestDb.period(1, "Trip " + (p + 1), start, count);
            for (int i = 0; i < count; i++) {
                TestDb.sql("INSERT INTO mesurments (period_id, time_ms, temperature) VALUES (?, ?, ?)", p + 1, start + i * STEP, 200 + 10 * i);
            }
        }
        ConnOrm.orm.addVariableSettings(DbSettings.geoLocation.name(), "true");
        this.stage = stage;
        new MainOrm().afterSplashScreen(stage);
    }

    /** Ends the modal windows a test left open, so lookups of the next test find its own. */
    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    /** The buttons of a row of the table. */
    private static List<Button> rowButtons(FxRobot robot, TableView<?> table, int index) {
        TableRow<?> row = robot.from(table).lookup(".table-row-cell").match((TableRow<?> r) -> r.getIndex() == index).query();
        return new ArrayList<>(robot.from(row).lookup(".button").queryAllAs(Button.class));
    }

    /** Clicks a button of the main window's only logger: history, parameters, chart, rename, position. */
    private void clickLoggerButton(FxRobot robot, int button) {
        robot.clickOn(rowButtons(robot, robot.lookup("#table").match(t -> t.getScene() == stage.getScene()).query(), 0).get(button));
    }

    @Test
    void historyListsPeriodsAndDeleteRemovesOneWithItsMeasurements(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 0);
        TableView<LoggerNFCPeriodData> table = robot.lookup("#table").match(t -> t.getScene() != stage.getScene()).query();
        assertEquals(2, table.getItems().size());

        robot.clickOn(rowButtons(robot, table, 0).get(0));
        assertEquals(1, table.getItems().size());
        assertEquals(1, ConnOrm.getDaoPeriods().countOf());
        assertEquals(0, ConnOrm.getDaoMesurments().queryForEq("period_id", 1).size());
        assertEquals(6, ConnOrm.getDaoMesurments().countOf());
    }

    @Test
    void renameStoresTheTitle(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 3);
        robot.clickOn("#userLabel").push(KeyCode.CONTROL, KeyCode.A).write("Cold chain").type(KeyCode.ENTER);
        assertEquals("Cold chain", ConnOrm.getDaoPeriods().queryForId(2).getTitle());
        TableView<?> table = robot.lookup("#table").query();
        assertEquals("Cold chain", table.getColumns().get(1).getCellData(0));
    }

    @Test
    void periodParametersShowStoredValues(FxRobot robot) {
        clickLoggerButton(robot, 1);
        assertEquals("15.0 °C", robot.lookup("#minTemp").queryAs(Label.class).getText());
        assertEquals("30 min", robot.lookup("#param3").queryAs(Label.class).getText());
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(START + 86_400_000L + 5 * STEP), ZoneId.systemDefault());
        assertEquals(end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), robot.lookup("#endDate").queryAs(Label.class).getText());
        assertTrue(robot.lookup(".label").match(LabeledMatchers.hasText(bundle.getString("profile.__sender"))).tryQuery().isPresent());
    }

    @Test
    void chartHoldsEveryMeasurementAndZooms(FxRobot robot) {
        clickLoggerButton(robot, 2);
        LineChart<Date, Number> chart = robot.lookup(".chart").query();
        assertEquals(6, chart.getData().get(0).getData().size());

        DateAxis axis = (DateAxis) chart.getXAxis();
        Date lower = axis.getValueForDisplay(0);
        Date upper = axis.getValueForDisplay(axis.getWidth());
        Node plot = chart.lookup(".chart-plot-background");
        Bounds b = plot.localToScreen(plot.getBoundsInLocal());
        robot.moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.3, b.getMinY() + b.getHeight() * 0.05))
                .press(MouseButton.PRIMARY)
                .moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.7, b.getMinY() + b.getHeight() * 0.3))
                .release(MouseButton.PRIMARY);
        assertTrue(axis.getValueForDisplay(0).after(lower) && axis.getValueForDisplay(axis.getWidth()).before(upper));

        robot.clickOn(MouseButton.SECONDARY);
        assertEquals(lower, axis.getValueForDisplay(0));
        assertEquals(upper, axis.getValueForDisplay(axis.getWidth()));
    }

    @Test
    void savingAPositionAddsAnEntryToPos(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 4);
        MapView map = robot.lookup("#mapView").query();
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, map::getInitialized);
        robot.moveTo(map).moveBy(80, 60).clickOn(MouseButton.PRIMARY).sleep(1500);
        robot.clickOn(robot.lookup(".button").match(LabeledMatchers.hasText(bundle.getString("buttonSaveConfirm"))).queryButton());

        JSONArray pos = new JSONObject(ConnOrm.getDaoPeriods().queryForId(2).getLogisticData()).getJSONArray("$$pos");
        assertEquals(2, pos.length());
        assertTrue(pos.getJSONObject(1).getDouble("lat") < 52.1 && pos.getJSONObject(1).getDouble("lon") > 16.9);
    }
}
