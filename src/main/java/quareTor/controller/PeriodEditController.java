package quareTor.controller;

import quareTor.AppSettings;
import quareTor.LoggerNFCPeriodData;
import quareTor.MyLoggerNFC;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.model.LoggerModel;
import quareTor.model.PeriodModel;
import quareTor.model.databaseModel.PeriodsDb;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class PeriodEditController implements Initializable {

    public TextField userLabel;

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

    private LoggerNFCPeriodData loggerNfcPeriod;
    private PeriodModel pm;

    /** Initializes the controller class.
     * This method is automatically called when the fxml file has been loaded.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        // initialize runs while the FXML is loading, before create() has passed the period in.
        // Deferring the read lets setLoggerNfcPeriod run first, so loggerNfcPeriod is set when the
        // title is copied into the field.
        Platform.runLater(() -> {
            userLabel.setText(loggerNfcPeriod.getTitle());
        });
    }

    public void setStage(Stage stage) {
        myStage = stage;
    }

    /**
     * Builds the window without showing it. The stage is handed over before the period, and both
     * before the deferred initialize step reads them.
     */
    static CsWindow create(LoggerNFCPeriodData period) {
        ResourceBundle bundle = CsWindow.getLangBundle();
        CsWindow window = new CsWindow("PeriodEditView.fxml");
        PeriodEditController controller = window.getLoader().getController();
        controller.setStage(window);
        controller.setLoggerNfcPeriod(period);

        window.setTitle(AppSettings.appName + " - " + bundle.getString("windowsTitlePeriodEdit"));
        return window;
    }

    /**
     * Blocks until the edit window is closed.
     */
    static void create(MyLoggerNFC logger) {
        CsWindow window = create(logger.getPeriodData());
        window.showAndWait();
    }

    public void setLoggerNfcPeriod(LoggerNFCPeriodData loggerNfcPeriod) {
        this.loggerNfcPeriod = loggerNfcPeriod;
    }

    /**
     * The trimmed title is written to the database row with the same id and then to the in-memory
     * period. Any failure, including no row for that id, is only printed, the in-memory title is
     * left as it was and the window stays open.
     */
    public void buttonSubmit(ActionEvent actionEvent) {
        try {
            PeriodsDb periodsDb = ConnOrm.getDaoPeriods().queryBuilder().where().eq("id", loggerNfcPeriod.getId()).queryForFirst();
            periodsDb.setTitle(userLabel.getText().trim());
            ConnOrm.getDaoPeriods().createOrUpdate(periodsDb);
            loggerNfcPeriod.setTitle(userLabel.getText().trim());
            ConnOrm.getDaoPeriods().refresh(periodsDb);
            // Firing a close request instead of calling close() lets any close-request handler on
            // the window run, as if the user had closed it.
            myStage.fireEvent(new WindowEvent(myStage, WindowEvent.WINDOW_CLOSE_REQUEST));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
