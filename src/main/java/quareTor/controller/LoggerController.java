/*
 * Builds the main window's logger table when FXML initializes it: menu items shown per edition,
 * five text columns and a column of action buttons, then the loggers from LoggerModel. Each row's
 * buttons open child windows for history, recording parameters, the chart, the name and, when the
 * geoLocation setting is on, the map; the list is reloaded after history and name edits. The map's
 * save appends a coordinate to the period's "$$pos" in its logistic data and stores it. Every
 * modal window goes through openView, which gives it the stage from setStage as owner when that
 * has been called.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.LoggerNFCPeriodData;
import quareTor.MyLoggerNFC;
import quareTor.controller.testReport.AuthorizationController;
import quareTor.controller.testReport.ErrorCodeController;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.DbSettings;
import quareTor.model.ButtonSVG;
import quareTor.model.GeoPosKey;
import quareTor.model.LoggerModel;
import quareTor.model.ReportsModelMySQL;
import quareTor.model.Tooltip;
import quareTor.model.databaseModel.PeriodsDb;

import com.sothawo.mapjfx.Coordinate;
import com.sothawo.mapjfx.Marker;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main window: the loggers of the database with their current period, the actions on each
 * logger and a menu for the screens that nothing else opens.
 */
public class LoggerController implements Initializable, Tooltip {

    /**
     * The map's fallback position, used while a period has no recorded position.
     */
    static final double DEFAULT_LAT = 52.385352;
    static final double DEFAULT_LON = 16.885037;

    @FXML
    private TableView<MyLoggerNFC> table;
    @FXML
    private MenuItem labStandMenuItem;
    @FXML
    private MenuItem changeAccountMenuItem;
    @FXML
    private MenuItem testReportMenuItem;

    /**
     * Set in initialize; column labels, tooltips and window titles all read it, so nothing here
     * may run before initialize.
     */
    private ResourceBundle bundle;
    private Stage stage;
    private final LoggerModel loggerModel = new LoggerModel();
    /**
     * Replaced by a new list on each loadLoggers; the button actions read this field when clicked,
     * so they always get the current list.
     */
    private ObservableList<MyLoggerNFC> oListLoggerNFC;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        // Accounts exist only in the MySQL registration edition; the test report menu also needs
        // the createReport edition.
        boolean accounts = ConnOrm.isIsMysql() && AppSettings.isRegistrationUtility();
        labStandMenuItem.setVisible(AppSettings.isLabStandUtility());
        changeAccountMenuItem.setVisible(accounts);
        testReportMenuItem.setVisible(accounts && AppSettings.isCreateReport());

        // The action column's value is the row's logger itself, so each button cell knows which
        // logger its buttons act on; sorting is turned off for it.
        TableColumn<MyLoggerNFC, MyLoggerNFC> actionCol = new TableColumn<>(bundle.getString("columnLabelActions"));
        actionCol.setCellValueFactory(p -> new ReadOnlyObjectWrapper<>(p.getValue()));
        actionCol.setCellFactory(column -> getButtonCell());
        actionCol.setMinWidth(230);
        actionCol.setPrefWidth(230);
        actionCol.setSortable(false);
        // The four period columns go through period(), so a logger without a current period shows
        // empty texts rather than failing.
        table.getColumns().setAll(List.of(
                textColumn(bundle.getString("loggerNo"), 140, MyLoggerNFC::getLoggerNo),
                textColumn(bundle.getString("name"), 220, period(LoggerNFCPeriodData::getTitle)),
                textColumn(bundle.getString("labelStartData"), 150, period(LoggerNFCPeriodData::getRegistrationStartS)),
                textColumn(bundle.getString("labelEndData"), 150, period(LoggerNFCPeriodData::getRegistrationFinishS)),
                textColumn(bundle.getString("lastTempTable"), 90, period(LoggerNFCPeriodData::getLastRecordedTempS)),
                actionCol));
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        // Multiple selection lets openTestReport cover several chosen loggers at once.
        table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        table.setPlaceholder(new Label(bundle.getString("messageDbNoData")));
        // Runs last, once the columns and placeholder exist.
        loadLoggers();
    }

    /**
     * The stage the window is shown on, owner of the windows opened from it.
     */
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * The width left for each of the given number of columns once the other columns take their
     * width, following the stage's width (0 while the stage has none).
     */
    public static ObservableValue otherColumnsWhite(int otherColumnsWidth, int columns, Stage stage) {
        // The binding recomputes whenever the stage's width changes. Example: width 1100, other
        // columns 230, 3 columns gives (1100 - 230) / 3 = 290; width 200 gives a negative share,
        // clamped to 0.
        return Bindings.createDoubleBinding(() -> {
            double width = stage.getWidth();
            return Double.isNaN(width) ? 0.0 : Math.max(0.0, (width - otherColumnsWidth) / columns);
        }, stage.widthProperty());
    }

    /**
     * Builds a fresh list from the database; refresh redraws every cell, so the button states
     * follow the reloaded period data.
     */
    private void loadLoggers() {
        oListLoggerNFC = FXCollections.observableArrayList(loggerModel.getAllOrm());
        table.setItems(oListLoggerNFC);
        table.refresh();
    }

    private TableColumn<MyLoggerNFC, String> textColumn(String label, int width, Function<MyLoggerNFC, String> value) {
        TableColumn<MyLoggerNFC, String> column = new TableColumn<>(label);
        column.setCellValueFactory(p -> new ReadOnlyStringWrapper(value.apply(p.getValue())));
        column.setPrefWidth(width);
        // The minimum width is the preferred width capped at 60: a 140 column can shrink to 60, a
        // 50 column stays at 50.
        column.setMinWidth(Math.min(width, 60));
        return column;
    }

    /**
     * A text of the logger's current period, empty for a logger without one.
     */
    private static Function<MyLoggerNFC, String> period(Function<LoggerNFCPeriodData, String> value) {
        return logger -> logger.getPeriodData() == null ? "" : value.apply(logger.getPeriodData());
    }

    /**
     * The buttons are rebuilt on every updateItem, so the geoLocation setting and the period state
     * are read again each time the cell is redrawn.
     */
    private TableCell<MyLoggerNFC, MyLoggerNFC> getButtonCell() {
        TableCell<MyLoggerNFC, MyLoggerNFC> cell = new TableCell<>() {
            @Override
            public void updateItem(MyLoggerNFC logger, boolean empty) {
                super.updateItem(logger, empty);
                // Cells are reused while scrolling, so an empty cell drops the buttons it held.
                if (empty || logger == null) {
                    setGraphic(null);
                    return;
                }
                // Without a period only the history button stays enabled; the others need period
                // data.
                boolean noPeriod = logger.getPeriodData() == null;
                HBox hbox = new HBox(5);
                hbox.setAlignment(Pos.CENTER);
                hbox.getChildren().addAll(
                        button("HISTORY", "History", false, () -> {
                            HistoryController.create(logger, table, oListLoggerNFC);
                            loadLoggers();
                        }),
                        button("PARAMS", "Button.RecordingParams", noPeriod,
                                () -> PeriodSettingsController.create(logger)),
                        button("GRAPH", "Button.Graph", noPeriod, () -> {
                            // Measurements are loaded into the logger's maps before the chart
                            // window is created from that logger.
                            loggerModel.loadMesurmentsData(logger);
                            ChartController.create(logger);
                        }),
                        button("EDIT", "Button.EditName", noPeriod, () -> {
                            PeriodEditController.create(logger);
                            loadLoggers();
                        }));
                // Any setting text other than "true" (ignoring case) leaves the position button
                // out.
                if (Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.geoLocation.name()))) {
                    hbox.getChildren().add(button("POSITION", "Button.SetPosition", noPeriod,
                            () -> setPosition(logger.getPeriodData())));
                }
                setGraphic(hbox);
            }
        };
        cell.setAlignment(Pos.CENTER);
        return cell;
    }

    /**
     * The tooltip text comes from the bundle, so an unknown key throws MissingResourceException
     * while the cell is built.
     */
    private Button button(String icon, String tooltipKey, boolean disable, Runnable action) {
        Button button = new ButtonSVG().returnButtonSVG(icon);
        toolTip(bundle.getString(tooltipKey), button);
        button.setDisable(disable);
        button.setOnAction(event -> action.run());
        return button;
    }

    /**
     * Opens the map at the period's last recorded position; its save button appends the marker's
     * position to the period's "$$pos" and stores it.
     */
    private void setPosition(LoggerNFCPeriodData period) {
        // The map starts at the default position unless the last "$$pos" entry has both lat and
        // lon. Example: entries [{lat:1,lon:2},{lat:3,lon:4}] start the map at 3, 4; a last entry
        // with only lat keeps the defaults.
        JSONArray positions = positions(period.getLogisticData());
        Map<GeoPosKey, String> start = new EnumMap<>(GeoPosKey.class);
        start.put(GeoPosKey.lat, Double.toString(DEFAULT_LAT));
        start.put(GeoPosKey.lon, Double.toString(DEFAULT_LON));
        if (positions.length() > 0) {
            JSONObject last = positions.optJSONObject(positions.length() - 1);
            if (last != null && last.has(GeoPosKey.lat.name()) && last.has(GeoPosKey.lon.name())) {
                start.put(GeoPosKey.lat, Double.toString(last.optDouble(GeoPosKey.lat.name(), DEFAULT_LAT)));
                start.put(GeoPosKey.lon, Double.toString(last.optDouble(GeoPosKey.lon.name(), DEFAULT_LON)));
            }
        }
        // The save handler is attached inside the consumer, before openView shows the window and
        // blocks until it is closed.
        openView("PositionView.fxml", "Button.SetPosition", (PositionController controller) -> {
            Button save = controller.initializeMapFromDetect(start);
            save.setOnAction(event -> {
                Marker marker = controller.getMarkerClick();
                // The marker exists once the map is initialized.
                if (marker != null && savePosition(period, marker.getPosition())) {
                    controller.closeStage();
                }
            });
        });
    }

    /**
     * The period's "$$pos" entries: a JSON array or a text holding one; empty when there are none.
     */
    private static JSONArray positions(JSONObject logisticData) {
        // Accepts "$$pos" stored either as a JSON array or as the text of one; anything else, or
        // no logistic data, gives an empty array.
        if (logisticData != null && logisticData.has("$$pos")) {
            try {
                Object pos = logisticData.get("$$pos");
                return pos instanceof String ? new JSONArray((String) pos) : logisticData.getJSONArray("$$pos");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    /**
     * Returns true only after the database update succeeds; the in-memory logistic data is
     * replaced only then. A "$$pos" held as text is written back as a real array.
     */
    private boolean savePosition(LoggerNFCPeriodData period, Coordinate coordinate) {
        JSONObject logisticData = period.getLogisticData() == null ? new JSONObject() : period.getLogisticData();
        JSONArray positions = positions(logisticData);
        positions.put(new JSONObject()
                .put(GeoPosKey.lat.name(), coordinate.getLatitude())
                .put(GeoPosKey.lon.name(), coordinate.getLongitude()));
        logisticData.put("$$pos", positions);
        try {
            // The row is read again by id and its whole logistic data text is overwritten with the
            // new JSON.
            PeriodsDb periodsDb = ConnOrm.getDaoPeriods().queryForId((int) period.getId());
            periodsDb.setLogisticData(logisticData.toString());
            ConnOrm.getDaoPeriods().update(periodsDb);
            period.setLogisticData(logisticData);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads a view from /view/ into a modal window over the main one, hands its controller to the
     * consumer and waits until the window is closed.
     */
    private <T> void openView(String fxml, String titleKey, Consumer<T> consumer) {
        // An IOException while loading the view is printed and no window opens.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/" + fxml), bundle);
            Parent root = loader.load();
            Stage window = new Stage();
            window.setScene(new Scene(root));
            // APPLICATION_MODAL blocks input to every other window until this one is closed.
            window.initModality(Modality.APPLICATION_MODAL);
            if (stage != null) {
                window.initOwner(stage);
            }
            window.setTitle(AppSettings.appName + " - " + bundle.getString(titleKey));
            window.getIcons().add(new Image("images/icon.png"));
            // The controller is handed over before showAndWait, so the consumer can wire its
            // handlers while the window is not yet shown.
            consumer.accept(loader.getController());
            window.showAndWait();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @FXML
    private void openSettings() throws IOException {
        SettingController.create();
        // The position button follows the geoLocation setting.
        table.refresh();
    }

    @FXML
    private void openProfiles() {
        // These views need no setup from here, so their consumers do nothing.
        openView("ProfilView.fxml", "profiles", controller -> {
        });
    }

    @FXML
    private void openChangeDatabase() {
        openView("ChangeDatabaseView.fxml", "windowsTitleChangeDatabase", controller -> {
        });
    }

    @FXML
    private void openLabStand() {
        openView("LabStandView.fxml", "fourProbesLogger", controller -> {
        });
    }

    @FXML
    private void openChangeAccountData() {
        openView("AuthorizationView.fxml", "authorization", AuthorizationController::startChangeAccountData);
    }

    /**
     * The report covers the selected loggers, or all of them when none is selected.
     */
    @FXML
    private void openTestReport() {
        // The selection is copied, so the report's list stays fixed even if the selection changes
        // later.
        List<MyLoggerNFC> loggers = new ArrayList<>(table.getSelectionModel().getSelectedItems());
        if (loggers.isEmpty()) {
            loggers.addAll(oListLoggerNFC);
        }
        // The radio flag is set statically before the window opens: true when any of the chosen
        // loggers has radio.
        ReportsModelMySQL.setRadio(loggers.stream().anyMatch(MyLoggerNFC::hasRadio));
        openView("AuthorizationView.fxml", "authorization",
                (AuthorizationController controller) -> controller.setLoggerList(loggers));
    }

    @FXML
    private void openErrorCodes() {
        openView("ErrorCodeView.fxml", "windowsTitleErrorCodes",
                (ErrorCodeController controller) -> controller.setTextAlertLabel(bundle.getString("errorCodeLegend")));
    }
}
