/*
 * Shows one logger period's stored data in a modal window, with its recorded positions drawn on an
 * embedded map. The static create methods build the window from its view, give the controller its
 * stage and period, then block in showAndWait until the window is closed. initialize defers all of
 * its work with Platform.runLater, so the period is read only after the call that sets it has
 * returned. That deferred work fills a two-column grid from the period's logistic JSON object and
 * fills the fixed labels. It then passes the same JSON object to the embedded PositionController,
 * which reads the "$$pos" entry.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.LoggerNFCPeriodData;
import quareTor.MyLoggerNFC;
import quareTor.helpers.CsWindow;
import quareTor.model.LoggerModel;

import com.sothawo.mapjfx.MapView;

import java.net.URL;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.json.JSONException;
import org.json.JSONObject;

public class PeriodSettingsController implements Initializable {

    public HBox content;
    public Label param3;

    // Bundle from loader located fxml with language
    private ResourceBundle bundle;

    // Logger line in main table view
    private LoggerModel loggerModel;

    // List of element in main table view
    private ObservableList<MyLoggerNFC> oListLoggerNFC;

    // Main table view
    private TableView<MyLoggerNFC> table;

    // Current stage, it is needed to close this window
    private Stage myStage;

    private static MyLoggerNFC logger = null;
    @FXML
    private Label labelMinTemp;
    @FXML
    private GridPane grid;
    @FXML
    private AnchorPane mapPane;
    @FXML
    private GridPane gridSpecial;
    @FXML
    private VBox content2;
    @FXML
    private Label labelMaxTemp;
    @FXML
    private Label labelMeasurementPeriod;
    @FXML
    private Label labelTimeLedOfTempMin;
    @FXML
    private Label labelTimeLedOfTempMax;
    @FXML
    private Label labelStartData;
    @FXML
    private Label labelEndData;
    @FXML
    private Label labelEnergyActivator;
    @FXML
    private Label labelLocked;
    @FXML
    private Label labelLocked2;
    @FXML
    private Label minTemp;
    @FXML
    private Label maxTemp;
    @FXML
    private Label measurementPeriod;
    @FXML
    private Label timeLedOfTempMin;
    @FXML
    private Label timeLedOfTempMax;
    @FXML
    private Label startDate;
    @FXML
    private Label endDate;
    @FXML
    private Label energyActivator;
    @FXML
    private Label locked;
    @FXML
    private Label locked2;

    @FXML
    Parent root;

    private LoggerNFCPeriodData loggerNfcPeriod = null;

    @FXML
    private PositionController positionController;
    private MapView mapView;

    /**
     * Initializes the controller class.
     * This method is automatically called
     * when the fxml file has been loaded.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Kept because the deferred work below translates some JSON keys through this bundle.
        bundle = resources;
        Platform.runLater(() -> {
            // Without a period nothing can be shown, so the window is closed if a stage was given;
            // otherwise it stays empty.
            if (loggerNfcPeriod == null) {
                if (myStage != null) {
                    myStage.close();
                }
            } else {
                JSONObject logisticData = loggerNfcPeriod.getLogisticData();
                if (logisticData != null) {
                    String data;
                    int row = 0;
                    // Each key of the logistic object becomes one grid row, in the object's
                    // iteration order; row counts only the keys actually shown.
                    Iterator it = logisticData.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        // Reset on every key, so a value that is not a string, or one that fails
                        // to read, leaves the value label with no text.
                        data = null;
                        // "$$pos" holds the positions and is skipped here because the map reads it
                        // instead.
                        if (!key.equals("$$pos")) {
                            try {
                                if (logisticData.get(key) instanceof String) {
                                    data = logisticData.getString(key);
                                    // Only string values with keys longer than two characters are
                                    // checked. A key starting with "__" is looked up as "profile."
                                    // plus the key, e.g. "__temp" becomes "profile.__temp". If
                                    // there is no translation, the raw key is shown.
                                    if (key.length() > 2) {
                                        if (key.substring(0, 2).equals("__")) {
                                            try {
                                                key = bundle.getString("profile." + key);
                                            } catch (MissingResourceException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Label labelKey = new Label(key);
                            labelKey.setWrapText(true);
                            Label labelData = new Label(data);
                            labelData.setWrapText(true);
                            // Gives each row a minimum height of 28, so an empty value cell still
                            // keeps the row visible.
                            labelData.setMinHeight(28);
                            gridSpecial.add(labelKey, 0, row);
                            gridSpecial.add(labelData, 1, row);
                            row++;
                        }
                    }
                    // Only the end date has its own guard. A failure there prints just the
                    // message, and the remaining labels are still filled.
                    try {
                        endDate.setText(loggerNfcPeriod.getRegistrationFinishS());
                    } catch (Exception e) {
                        System.err.println(e.getMessage());
                    }
                    startDate.setText(loggerNfcPeriod.getRegistrationStartS());
                    minTemp.setText(loggerNfcPeriod.getMinTempS());
                    maxTemp.setText(loggerNfcPeriod.getMaxTempS());
                    // The numbers are shown as the getters return them, with a unit appended: the
                    // decision parameters in minutes, the measurement cycle in seconds.
                    timeLedOfTempMin.setText(loggerNfcPeriod.getDecisionParam1() + " min");
                    timeLedOfTempMax.setText(loggerNfcPeriod.getDecisionParam2() + " min");
                    param3.setText(Integer.toString(loggerNfcPeriod.getDecisionParam3()) + " min");
                    measurementPeriod.setText(loggerNfcPeriod.getMeasurementCycle() + " s");
                    energyActivator.setText(loggerNfcPeriod.getActivationEnergy() + "");
                }
                // Runs even when logisticData is null; the map then falls back to the default
                // coordinate.
                newMapViewController(logisticData);
            }
        });
    }

    public void setLogger(MyLoggerNFC logger) {
    }

    public void setLoggerModal(LoggerModel lm) {
        loggerModel = lm;
    }

    public void setOListLoggerNFC(ObservableList<MyLoggerNFC> list) {
        oListLoggerNFC = list;
    }

    public void setTable(TableView<MyLoggerNFC> tableM) {
        table = tableM;
    }

    public void setStage(Stage stage) {
        myStage = stage;
    }

    /**
     * Blocks the caller until the window closes, because showAndWait is the last step.
     */
    static void create(LoggerNFCPeriodData period) {
        ResourceBundle bundle = CsWindow.getLangBundle();
        CsWindow window = new CsWindow("PeriodSettingsView.fxml");
        PeriodSettingsController controller = window.getLoader().getController();
        controller.setStage(window);
        controller.setLoggerNfcPeriod(period);
        window.setTitle(AppSettings.appName + "- " + bundle.getString("windowsTitlePeriodData"));
        window.showAndWait();
    }

    /**
     * Shows the same window for the period held by the logger.
     */
    static void create(MyLoggerNFC logger) {
        create(logger.getPeriodData());
    }

    public void setLoggerNfcPeriod(LoggerNFCPeriodData loggerNfcPeriod) {
        this.loggerNfcPeriod = loggerNfcPeriod;
    }

    /**
     * The defaults from LoggerController are used only when the JSON has no usable positions.
     */
    private void newMapViewController(JSONObject jsonObject) {
        double latitude = LoggerController.DEFAULT_LAT;
        double longitude = LoggerController.DEFAULT_LON;
        positionController.initializeMapViewFromSettings(latitude, longitude, jsonObject);
    }
}
