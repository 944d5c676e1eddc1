/*
 * Shows the recording periods of one logger in a table inside a modal window, with delete,
 * settings, chart and rename buttons on each row. create builds the window from HistoryView.fxml
 * and passes the controller obtained from the loader the logger id, the stage, and the main
 * window's logger list and table. initialize only stores the bundle and defers
 * loadHistoryPeriodsTable with Platform.runLater, so those values are in place when the table is
 * built. Each row handler finds its LoggerNFCPeriodData by the row's index at click time. Deleting
 * a period reloads both this table and the main logger table.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.LoggerNFCPeriodData;
import quareTor.MyLoggerNFC;
import quareTor.helpers.CsWindow;
import quareTor.model.ButtonSVG;
import quareTor.model.LoggerModel;
import quareTor.model.PeriodModel;
import quareTor.model.Tooltip;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;
import javafx.util.Callback;

public class HistoryController implements Initializable, Tooltip {
    static FXMLLoader loader;

    static Stage window;
    public TableView table;
    private ResourceBundle bundle;
    /**
     * Stays null when loggerId was never set, which leaves the table without items.
     */
    ObservableList<LoggerNFCPeriodData> oListPeriods;
    private PeriodModel periodModel = new PeriodModel();
    private LoggerModel loggerModel = new LoggerModel();
    private Stage primaryStage = null;
    private Integer loggerId = null;
    /**
     * Belongs to the main window; the delete handler replaces it with a fresh list and puts that
     * on mainLoggerTable.
     */
    private ObservableList<MyLoggerNFC> loggerNfcList;
    private TableView<MyLoggerNFC> mainLoggerTable;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;

        Platform.runLater(() -> {
            try {

                loadHistoryPeriodsTable();

            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /***
     * Load history periods information table
     * @throws Exception
     */
    private void loadHistoryPeriodsTable() throws Exception {
        table.getScene();

        // Fetches the periods of the logger passed to create.
        if (loggerId != null)
            oListPeriods = FXCollections.observableArrayList(
                    periodModel.getAllPeriodsByLoggerIdOrm(loggerId)
            );


        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.setPlaceholder(new Label(bundle.getString("messageDbPeriodsData")));

        // Its current value becomes the action column's preferred width; it is read once and later
        // changes are not followed.
        ObservableValue width = LoggerController.otherColumnsWhite(700, 1, primaryStage);

        // The second argument is the property name that PropertyValueFactory reads from
        // LoggerNFCPeriodData, for example "maxTempS" through getMaxTempS(). It is also added as
        // the column's style class.
        TableColumn<LoggerNFCPeriodData, String> idCol = createStandardColumn("ID", "id", 25);
        TableColumn<LoggerNFCPeriodData, String> name = createStandardColumn(bundle.getString("name"), "title", 75);
        TableColumn<LoggerNFCPeriodData, String> maxTemp = createStandardColumn(bundle.getString("maxTempTable"), "maxTempS", 75);
        TableColumn<LoggerNFCPeriodData, String> minTemp = createStandardColumn(bundle.getString("minTempTable"), "minTempS", 75);
        TableColumn<LoggerNFCPeriodData, String> lastTemp = createStandardColumn(bundle.getString("lastTempTable"), "lastRecordedTempS", 75);
        TableColumn<LoggerNFCPeriodData, String> period = createStandardColumn(bundle.getString("periodTable"), "MeasurementCycleS", 75);
        TableColumn<LoggerNFCPeriodData, String> startDateCol = createStandardColumn(bundle.getString("labelStartData"), "RegistrationStartS", 165);
        TableColumn<LoggerNFCPeriodData, String> stopDateCol = createStandardColumn(bundle.getString("labelEndData"), "RegistrationFinishS", 165);
        // Cells of the action column come from getButtonCell, one per visible row.
        TableColumn<LoggerNFCPeriodData, String> actionCol = createActionColumn(bundle.getString("columnLabelActions"), width, new Callback<TableColumn<LoggerNFCPeriodData, String>, TableCell<LoggerNFCPeriodData, String>>() {
            @Override
            public TableCell<LoggerNFCPeriodData, String> call(TableColumn<LoggerNFCPeriodData, String> param) {
                return getButtonCell();
            }
        });
        // setAll replaces any columns defined in the FXML; the order shows the minimum before the
        // maximum temperature.
        table.getColumns().setAll(
                idCol, name, minTemp, maxTemp, lastTemp, period, startDateCol, stopDateCol, actionCol
        );
        table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
        table.setItems(oListPeriods);

        table.setPlaceholder(new Label(bundle.getString("messageDbNoData")));
        table.setItems(oListPeriods);
    }

    private void setLoggerId(Integer loggerId) {
        this.loggerId = loggerId;
    }

    /**
     * The cell value is the period id as text; the button cells only use it to tell empty rows
     * from filled ones. width must hold a Double for the cast to succeed, and the column is never
     * narrower than 160.
     */
    public TableColumn<LoggerNFCPeriodData, String> createActionColumn(String label,
                                                             ObservableValue width,
                                                             Callback callback) {

        TableColumn<LoggerNFCPeriodData, String> actionCol = new TableColumn<>(label);
        actionCol.setCellValueFactory(
                p -> {
                    SimpleStringProperty periodId = new SimpleStringProperty();
                    periodId.setValue(Long.toString(p.getValue().getId()));

                    return periodId;
                });

        actionCol.setCellFactory(callback);
        actionCol.setMaxWidth(Integer.MAX_VALUE);
        actionCol.setPrefWidth((double) width.getValue());
        actionCol.setMinWidth(160);

        return actionCol;
    }

    /***
     * Table Create Standard Columns
     */
    public TableColumn<LoggerNFCPeriodData, String> createStandardColumn(String label, String valueFactory, Integer width) {

        TableColumn<LoggerNFCPeriodData, String> column = new TableColumn<>(label);
        column.getStyleClass().add(valueFactory);
        column.setCellValueFactory(new PropertyValueFactory<>(valueFactory));
        column.setPrefWidth(width);
        column.setMinWidth(width);
        return column;

    }


    /***
     * Returns a table cell holding the action buttons of a period row
     */

    private TableCell<LoggerNFCPeriodData, String> getButtonCell() {
        TableCell<LoggerNFCPeriodData, String> cell = new TableCell<>() {
            @Override
            public void updateItem(String value, boolean empty) {
                super.updateItem(value, empty);
                if (empty) {
                    setGraphic(null);
                } else {
                    HBox hbox = new HBox(5);

                    hbox.setAlignment(Pos.TOP_CENTER);
                    hbox.getStyleClass().add("hbox");
                    hbox.getChildren().addAll(deleteButton(this), viewPeriodButton(this), diagramButton(this), editNameButton(this));
                    setGraphic(hbox);
                }

            }

        };

        cell.setAlignment(Pos.CENTER_RIGHT);
        return cell;
    }

    private Button editNameButton(TableCell row) {
        ButtonSVG svg = new ButtonSVG();
        Button button = svg.returnButtonSVG("EDIT");
        toolTip(bundle.getString("Button.EditName"), button);
        button.setOnAction(editNameButtonAction(row));
        return button;
    }

    /**
     * Opens the rename window and waits for it; a close request reloads the logger's periods from
     * the model and refreshes the table.
     */
    private EventHandler editNameButtonAction(TableCell row) {

        return (EventHandler<ActionEvent>) event -> {
            TableRow tableRow = row.getTableRow();
            LoggerNFCPeriodData periodInTable = (LoggerNFCPeriodData) tableRow.getTableView().getItems().get(tableRow.getIndex());
            CsWindow w = PeriodEditController.create(periodInTable);
            w.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    oListPeriods = FXCollections.observableArrayList(
                            periodModel.getAllPeriodsByLoggerIdOrm(loggerId)
                    );
                    table.refresh();
                }
            });
            w.showAndWait();
        };
    }


    private Button viewPeriodButton(TableCell row) {
        ButtonSVG svg = new ButtonSVG();
        Button button = svg.returnButtonSVG("PARAMS");
        toolTip(bundle.getString("Button.RecordingParams"), button);
        button.setOnAction(viewPeriodButtonAction(row));
        return button;
    }

    /**
     * Opens the recording settings of the clicked period.
     */
    private EventHandler viewPeriodButtonAction(TableCell row) {
        return (EventHandler<ActionEvent>) event -> {
            TableRow tableRow = row.getTableRow();
            LoggerNFCPeriodData periodInTable = (LoggerNFCPeriodData) tableRow.getTableView().getItems().get(tableRow.getIndex());
            PeriodSettingsController.create(periodInTable);
        };
    }


    private Button diagramButton(TableCell row) {
        ButtonSVG svg = new ButtonSVG();
        Button button = svg.returnButtonSVG("GRAPH");
        toolTip(bundle.getString("Button.Graph"), button);
        button.setOnAction(diagramButtonAction(row));
        return button;
    }

    /**
     * Loads the period's logger, attaches the period to that same object, then calls
     * loadMesurmentsData on it before opening the chart, so the chart gets the logger with its
     * period and measurements.
     */
    private EventHandler<ActionEvent> diagramButtonAction(TableCell row) {
        return event -> {
            TableRow tableRow = row.getTableRow();
            LoggerNFCPeriodData periodInTable = (LoggerNFCPeriodData) tableRow.getTableView().getItems().get(tableRow.getIndex());
            MyLoggerNFC loggerNFC = loggerModel.getById(periodInTable.getLoggerId());
            loggerNFC.setPeriodData(periodInTable);
            loggerModel.loadMesurmentsData(loggerNFC);
            ChartController.create(
                    loggerNFC
            );
        };
    }


    private Button deleteButton(TableCell<LoggerNFCPeriodData, String> row) {
        ButtonSVG svg = new ButtonSVG();
        Button button = svg.returnButtonSVG("DELETE");
        toolTip(bundle.getString("Button.Delete"), button);
        button.setOnAction(deleteButtonAction(row));
        return button;
    }

    /**
     * The lists are reloaded only when delete returns true; the period list is refetched by the
     * period's own logger id. The full logger list is also reloaded and set on the main table. An
     * exception is printed and both tables stay as they were.
     */
    private EventHandler deleteButtonAction(TableCell<LoggerNFCPeriodData, String> row) {
        return (EventHandler<ActionEvent>) event -> {
            TableRow tableRow = row.getTableRow();
            LoggerNFCPeriodData periodData = (LoggerNFCPeriodData) tableRow.getTableView().getItems().get(tableRow.getIndex());
            try {
                if (periodModel.delete((int) periodData.getId())) {
                    oListPeriods.removeAll();
                    oListPeriods = FXCollections.observableArrayList(
                            periodModel.getAllPeriodsByLoggerIdOrm((int) periodData.getLoggerId())
                    );
                    table.setItems(oListPeriods);

                    loggerNfcList.removeAll();
                    loggerNfcList = FXCollections.observableArrayList(
                            loggerModel.getAllOrm()
                    );
                    mainLoggerTable.setItems(loggerNfcList);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    /**
     * The stage passed to otherColumnsWhite when the action column width is computed.
     */
    public void setStage(Stage stage) {
        primaryStage = stage;
    }

    /***
     * Opens the period history window of the given logger
     */
    static void create(MyLoggerNFC logger, TableView<MyLoggerNFC> table, ObservableList<MyLoggerNFC> oListLoggerNFC) {
        ResourceBundle bundle = CsWindow.getLangBundle();
        CsWindow window = new CsWindow("HistoryView.fxml");
        HistoryController controller = window.getLoader().getController();
        controller.setStage(window);
        controller.setLoggerId(logger.getId());
        controller.setLoggerNfcList(oListLoggerNFC);
        controller.setMainLoggerTable(table);
        window.initModality(Modality.WINDOW_MODAL);
        window.setTitle(AppSettings.appName + " - " + bundle.getString("History") + ": " + logger.getLoggerNo());
        window.showAndWait();

    }

    public void setLoggerNfcList(ObservableList<MyLoggerNFC> loggerNfcList) {
        this.loggerNfcList = loggerNfcList;
    }

    public void setMainLoggerTable(TableView<MyLoggerNFC> mainLoggerTable) {
        this.mainLoggerTable = mainLoggerTable;
    }
}
