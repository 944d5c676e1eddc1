/*
 * Tests the main window's per-logger row buttons against a SQLite database seeded in start with
 * one logger, two periods and their measurements, with the geolocation setting on. Each test
 * clicks a row button by position to open the history, parameters, chart, rename or position
 * window. It then checks the result both in that window and through the ConnOrm DAOs. The main
 * window and the history window both hold a node with id "table", so lookups tell them apart by
 * comparing scenes with the stored stage.
 */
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
import java.util.stream.Collectors;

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
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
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
    /**
     * Epoch milliseconds of the first period's first measurement; the second period starts one day
     * (86_400_000 ms) later.
     */
    static final long START = 1_700_000_000_000L;
    /**
     * Five minutes in milliseconds, the gap between measurements of the two seeded periods.
     */
    static final long STEP = 5 * 60_000L;
    private final ResourceBundle bundle = ResourceBundle.getBundle("lang.quareTor");
    /**
     * Kept from start so lookups of "#table" can be matched to the main window's scene or excluded
     * from it.
     */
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
            // For p = 0 this gives START, for p = 1 START + 86_400_000.
            long start = START + p * 86_400_000L;
            // 4 measurements for the first period and 6 for the second, 10 in all.
            int count = 4 + 2 * p;
            TestDb.period(1, "Trip " + (p + 1), start, count);
            for (int i = 0; i < count; i++) {
                // Period ids p + 1 assume the two periods get ids 1 and 2 in insertion order;
                // temperatures run 200, 210, 220 and so on.
                TestDb.sql("INSERT INTO mesurments (period_id, time_ms, temperature) VALUES (?, ?, ?)", p + 1, start + i * STEP, 200 + 10 * i);
            }
        }
        // Stored before the main window is built from afterSplashScreen; the position test uses
        // the fifth row button.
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
        // Rows are matched by their index in the table, not by their place among the row cells.
        TableRow<?> row = robot.from(table).lookup(".table-row-cell").match((TableRow<?> r) -> r.getIndex() == index).query();
        // Buttons come in lookup order within the row, which the button numbers of
        // clickLoggerButton rely on.
        return new ArrayList<>(robot.from(row).lookup(".button").queryAllAs(Button.class));
    }

    /** Clicks a button of the main window's only logger: history, parameters, chart, rename, position. */
    private void clickLoggerButton(FxRobot robot, int button) {
        // Only the table in the main stage's scene is used, so a popup's table with the same id is
        // never picked.
        robot.clickOn(rowButtons(robot, robot.lookup("#table").match(t -> t.getScene() == stage.getScene()).query(), 0).get(button));
    }

    @Test
    void historyListsPeriodsAndDeleteRemovesOneWithItsMeasurements(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 0);
        // The history table is the "#table" in a scene other than the main stage's.
        TableView<LoggerNFCPeriodData> table = robot.lookup("#table").match(t -> t.getScene() != stage.getScene()).query();
        assertEquals(2, table.getItems().size());

        // The first row's first button deletes period 1: one period is left, none of its 4
        // measurements remain, and the 6 of period 2 stay.
        robot.clickOn(rowButtons(robot, table, 0).get(0));
        assertEquals(1, table.getItems().size());
        assertEquals(1, ConnOrm.getDaoPeriods().countOf());
        assertEquals(0, ConnOrm.getDaoMesurments().queryForEq("period_id", 1).size());
        assertEquals(6, ConnOrm.getDaoMesurments().countOf());
    }

    @Test
    void renameStoresTheTitle(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 3);
        // Ctrl+A selects the old title so the typed one replaces it, and Enter commits it.
        robot.clickOn("#userLabel").push(KeyCode.CONTROL, KeyCode.A).write("Cold chain").type(KeyCode.ENTER);
        // Period 2 is the logger's current period, so the rename goes to it.
        assertEquals("Cold chain", ConnOrm.getDaoPeriods().queryForId(2).getTitle());
        TableView<?> table = robot.lookup("#table").query();
        // Column 1 of the main table shows the current period's title.
        assertEquals("Cold chain", table.getColumns().get(1).getCellData(0));
    }

    @Test
    void periodParametersShowStoredValues(FxRobot robot) {
        clickLoggerButton(robot, 1);
        assertEquals("15.0 °C", robot.lookup("#minTemp").queryAs(Label.class).getText());
        assertEquals("30 min", robot.lookup("#param3").queryAs(Label.class).getText());
        // The last of the second period's 6 measurements is i = 5, at START + one day + 5 * STEP.
        // It is formatted in the system zone so the check holds in any time zone.
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(START + 86_400_000L + 5 * STEP), ZoneId.systemDefault());
        assertEquals(end.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), robot.lookup("#endDate").queryAs(Label.class).getText());
        assertTrue(robot.lookup(".label").match(LabeledMatchers.hasText(bundle.getString("profile.__sender"))).tryQuery().isPresent());
    }

    @Test
    void chartHoldsEveryMeasurementAndZooms(FxRobot robot) {
        clickLoggerButton(robot, 2);
        LineChart<Date, Number> chart = robot.lookup(".chart").query();
        // Six points, the measurements of the current period 2.
        assertEquals(6, chart.getData().get(0).getData().size());

        DateAxis axis = (DateAxis) chart.getXAxis();
        // Axis values at pixel 0 and at the axis width give the full range shown before zooming.
        Date lower = axis.getValueForDisplay(0);
        Date upper = axis.getValueForDisplay(axis.getWidth());
        Node plot = chart.lookup(".chart-plot-background");
        Bounds b = plot.localToScreen(plot.getBoundsInLocal());
        // Dragging from 30% to 70% of the plot width draws a zoom box, so both ends of the range
        // must move inward.
        robot.moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.3, b.getMinY() + b.getHeight() * 0.05))
                .press(MouseButton.PRIMARY)
                .moveTo(new Point2D(b.getMinX() + b.getWidth() * 0.7, b.getMinY() + b.getHeight() * 0.3))
                .release(MouseButton.PRIMARY);
        assertTrue(axis.getValueForDisplay(0).after(lower) && axis.getValueForDisplay(axis.getWidth()).before(upper));

        // A secondary click restores exactly the range read before the zoom.
        robot.clickOn(MouseButton.SECONDARY);
        assertEquals(lower, axis.getValueForDisplay(0));
        assertEquals(upper, axis.getValueForDisplay(axis.getWidth()));
    }

    /** A logger read in while the program runs, whose secondary temperature and humidity start an hour before its temperature. */
    @Test
    void chartStartsAtTheEarliestSeriesAndTheDragLineShowsEachValue(FxRobot robot) throws Exception {
        // Two days after START, so it overlaps neither earlier period.
        long start = START + 2 * 86_400_000L;
        TestDb.sql("INSERT INTO loggers (logger_no, aar, firmware, hardware, humidity_table, calibration, temperature,"
                + " secondary_temperature, radio) VALUES ('L-200', 'AAR-7', '1.2', '3', '1', '2025-01-15 10:00', 1, 1, 0)");
        // The new logger is expected to get id 2, and this period id 3.
        TestDb.period(2, "Trip 3", start, 4);
        for (int i = 0; i < 4; i++) {
            // Measurements are an hour apart; the first has no temperature, so only secondary
            // temperature and humidity start at the period's start.
            TestDb.sql("INSERT INTO mesurments (period_id, time_ms, temperature, secondary_temperature, humidity) VALUES (?, ?, "
                    + (i == 0 ? "NULL" : "200") + ", 210, 450)", 3, start + i * 3_600_000L);
        }
        // Closing the history window reads the loggers again.
        clickLoggerButton(robot, 0);
        // The history window is hidden from the FX thread; the main table then shows the new
        // logger as row 1, whose third button opens its chart.
        robot.interact(() -> robot.lookup("#table").match(t -> t.getScene() != stage.getScene()).query().getScene().getWindow().hide());
        robot.clickOn(rowButtons(robot, robot.lookup("#table").query(), 1).get(2));

        LineChart<Date, Number> chart = robot.lookup(".chart").query();
        // The axis begins before the period's start.
        assertTrue(((DateAxis) chart.getXAxis()).getValueForDisplay(0).getTime() < start);

        Pane content = (Pane) chart.getParent();
        // The drag line is the only Line in the chart's parent without a dash pattern, which tells
        // it apart from the dashed ones.
        Line drag = (Line) content.getChildren().stream().filter(n -> n instanceof Line && ((Line) n).getStrokeDashArray().isEmpty()).findFirst().get();
        double y = content.getHeight() / 2;
        Node point = chart.getData().get(0).getData().get(0).getNode();
        // The point's scene position converted into the parent pane's coordinates, the space the
        // drag line lives in.
        double pointX = content.sceneToLocal(point.localToScene(0, 0)).getX();
        robot.moveTo(content.localToScreen(drag.getStartX(), y)).press(MouseButton.PRIMARY)
                .moveTo(content.localToScreen(pointX, y)).release(MouseButton.PRIMARY);
        List<String> shown = robot.from(robot.lookup("#pointInfo").queryParent()).lookup(".label")
                .queryAllAs(Label.class).stream().map(Label::getText).collect(Collectors.toList());
        // Stored 200, 450 and 210 show as 20.0°C, 45.0% and 21.0°C, a tenth of the stored number.
        assertTrue(shown.containsAll(List.of("20.0°C", "45.0%", "21.0°C")), shown.toString());
    }

    @Test
    void savingAPositionAddsAnEntryToPos(FxRobot robot) throws Exception {
        clickLoggerButton(robot, 4);
        MapView map = robot.lookup("#mapView").query();
        // The map loads asynchronously; clicks before it is initialized would not place a
        // position.
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, map::getInitialized);
        // The click lands 80 by 60 pixels from the map's centre; the pause lets the map take it
        // before saving.
        robot.moveTo(map).moveBy(80, 60).clickOn(MouseButton.PRIMARY).sleep(1500);
        robot.clickOn(robot.lookup(".button").match(LabeledMatchers.hasText(bundle.getString("buttonSaveConfirm"))).queryButton());

        // The position list is the "$$pos" array inside period 2's logistic data JSON.
        JSONArray pos = new JSONObject(ConnOrm.getDaoPeriods().queryForId(2).getLogisticData()).getJSONArray("$$pos");
        // Two entries after one save, so the new one is at index 1.
        assertEquals(2, pos.length());
        assertTrue(pos.getJSONObject(1).getDouble("lat") < 52.1 && pos.getJSONObject(1).getDouble("lon") > 16.9);
    }
}
