package quareTor;

import quareTor.controller.ConfigFileController;
import quareTor.controller.LoggerController;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsWindow;
import quareTor.helpers.DbSettings;
import quareTor.login.controller.LoginController;
import quareTor.login.model.Register;
import quareTor.model.SettingsModelOrm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * The program's start: the database configuration when there is none, the connection, the tables
 * and settings, then the login window or the main window.
 */
public class MainOrm extends Application {

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        if (new ConfigFileController().checkForConfigFile() == null) {
            showConfigWindow();
        }
        // Exits the program when the config window was closed without saving.
        ConnOrm.setConfigFileJson(new ConfigFileController());
        // A stored config that no longer connects opens the config window again, filled with it;
        // closing that window without a new save ends the program.
        while (!ConnOrm.isDbConnected(ConnOrm.connectFromConfigFile())) {
            if (!showConfigWindow()) {
                Platform.exit();
                return;
            }
            ConnOrm.setConfigFileJson(new ConfigFileController());
        }
        createTables();

        // Accounts of the MySQL registration edition are added here, once the tables exist.
        if (ConnOrm.isIsMysql() && AppSettings.isRegistrationUtility()) {
            new Register().addAdminIfMissing();
        }

        ConnOrm.orm = new SettingsModelOrm();

        if (isLoginRequired()) {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/LoginView.fxml"), CsWindow.getLangBundle());
            Parent root = loader.load();
            ((LoginController) loader.getController()).setMain(this);
            stage.setScene(new Scene(root));
            stage.setTitle(AppSettings.appName + " " + AppSettings.appVersion);
            stage.getIcons().add(new Image("images/icon.png"));
            stage.show();
        } else {
            afterSplashScreen(stage);
        }
    }

    /**
     * Opens the database configuration window and waits for it. Returns false when the user
     * closed it without saving (saveConfigFile closes it only after a good test and a save).
     */
    static boolean showConfigWindow() throws IOException {
        ResourceBundle bundle = CsWindow.getLangBundleBeforeDbIsLoaded();
        FXMLLoader loader = new FXMLLoader(MainOrm.class.getResource("/view/ConfigFileView.fxml"), bundle);
        Parent root = loader.load();
        ConfigFileController controller = loader.getController();
        Stage window = new Stage();
        window.setScene(new Scene(root));
        window.setTitle(AppSettings.appName + " - " + bundle.getString("Window.Title.ConfigFile"));
        window.getIcons().add(new Image("images/icon.png"));
        controller.setWindow(window);
        controller.getdBTest().setOnAction(event -> controller.testDataBaseConnection(true));
        controller.getSaveButton().setOnAction(event -> controller.saveConfigFile(event, true));
        controller.pathToDdButton.setOnAction(controller::selectFilePath);
        boolean[] closedByUser = {false};
        window.setOnCloseRequest(event -> closedByUser[0] = true);
        window.showAndWait();
        return !closedByUser[0];
    }

    /**
     * Creates the table of every DAO that the connection made (the MySQL-only and lab stand DAOs
     * exist only in their editions).
     */
    static void createTables() {
        List<Dao<?, ?>> daos = Arrays.asList(ConnOrm.getDaoLastRead(), ConnOrm.getDaoLoggers(),
                ConnOrm.getDaoMesurments(), ConnOrm.getDaoPeriods(), ConnOrm.getDaoProfiles(),
                ConnOrm.getDaoProfilesField(), ConnOrm.getDaoSettings(), ConnOrm.getDaoTestUserReport(),
                ConnOrm.getDaoChangePassword(), ConnOrm.getDaoEutReport(), ConnOrm.getDaoTypeDeviceReport(),
                ConnOrm.getDaoModelDeviceReport(), ConnOrm.getDaoRfFreqReport(),
                ConnOrm.getDaoOrderEntityReport(), ConnOrm.getDaoTestReport(),
                ConnOrm.getDaoFourProbesLoggerDb());
        for (Dao<?, ?> dao : daos) {
            if (dao != null) {
                try {
                    // Checked first: on MySQL the index statements of an existing table would fail.
                    if (!dao.isTableExists()) {
                        TableUtils.createTableIfNotExists(ConnOrm.getConnectionSource(), dao.getDataClass());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Login is asked for in the MySQL editions with the registration utility: always when test
     * reports are made, otherwise when the requireLogin setting is on. Without login the current
     * user stays "admin".
     */
    private static boolean isLoginRequired() {
        return ConnOrm.isIsMysql() && AppSettings.isRegistrationUtility()
                && (AppSettings.isCreateReport()
                || Boolean.parseBoolean(ConnOrm.orm.getSettings().get(DbSettings.requireLogin.name())));
    }

    /**
     * Shows the main window (the logger list) on the given stage.
     */
    public void afterSplashScreen(Stage stage) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/LoggerView.fxml"), CsWindow.getLangBundle());
        Parent root = loader.load();
        ((LoggerController) loader.getController()).setStage(stage);
        stage.setScene(new Scene(root, 1100, 650));
        stage.setTitle(AppSettings.appName + " " + AppSettings.appVersion + " - " + AppSettings.getCurrentUser());
        if (stage.getIcons().isEmpty()) {
            stage.getIcons().add(new Image("images/icon.png"));
        }
        stage.centerOnScreen();
        stage.show();
    }

    @Override
    public void stop() {
        if (ConnOrm.getConnectionSource() != null) {
            ConnOrm.closeConnection();
        }
    }
}
