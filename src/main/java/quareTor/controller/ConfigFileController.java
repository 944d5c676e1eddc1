/*
 * Lets the user choose SQLite or MySQL, enter connection details, test them and store them as an
 * encrypted JSON config file in the user data folder. initialize fills the type choice box and
 * adds a listener that enables either the MySQL inputs or the SQLite folder button. It then
 * refills the form from getConfigFileData, which reads, decrypts and parses the saved file and
 * deletes it on any failure. saveConfigFile first runs testDataBaseConnection and writes only when
 * that returns true; it then closes the stage given through setWindow. The static isShowError flag
 * is shared between test calls to limit repeated error alerts.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.CsAlertBox;
import quareTor.helpers.KeyValuePair;
import quareTor.login.model.UtilsDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.paint.Paint;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ConfigFileController implements Initializable {

    /**
     * Resolved once when the class loads; the reader, the writer and checkForConfigFile all build
     * the path as userDataFolder + separator + CONFIG.
     */
    private static final String CONFIG = AppSettings.getConfigFileName();
    FXMLLoader loader;
    private Stage window;

    public TextField dbname;

    private ResourceBundle bundle;
    private UtilsDb utilsDb = new UtilsDb();

    /**
     * Each item's key ("sqlite" or "mysql") drives the switch in testDataBaseConnection, the
     * listener in initialize and the saved "dbType" value.
     */
    public ChoiceBox<KeyValuePair> dBTypeChoice = new ChoiceBox<>();
    public Label dbTestMessage;
    public TextField host;
    public TextField pathToDB;
    public TextField port;
    public TextField username;
    public PasswordField password;
    @FXML
    public Button dBTest;
    public Button pathToDdButton;

    @FXML
    private Button saveButton;
    private final DirectoryChooser directoryChooser = new DirectoryChooser();
    /**
     * Static, so it is shared by every instance; it decides whether an exception during a test
     * shows an alert.
     */
    private static boolean isShowError = false;


    /**
     * Tests the connection for the selected database type and shows "Valid!" or "Error!" in
     * dbTestMessage. Returns true only when a connection was obtained and was open; it is closed
     * before returning.
     */
    public boolean testDataBaseConnection(boolean fromEvent) {
        // A call not coming from an event clears the flag, so its first failure is always alerted.
        if (!fromEvent) {
            isShowError = false;
        }
        // Reads the selected pair; initialize selects the first item, so a value is present. A key
        // matching neither case leaves connection null and ends in "Error!".
        String selected = dBTypeChoice.getValue().getKey();
        Connection connection = null;
        try {
            switch (selected) {


                case "mysql":
                    Class.forName("com.mysql.cj.jdbc.Driver");
                    String url = "jdbc:mysql://" + host.getText() + ":" + port.getText() + "/" + dbname.getText() +
                            "?useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC";
                    connection = DriverManager.getConnection(url, this.username.getText(), password.getText());
                    break;
                case "sqlite":
                    String path = AppSettings.userDataFolder;
                    // An empty path field falls back to the user data folder; saveConfigFile
                    // applies the same rule, so the saved path is the one that was tested.
                    if (!pathToDB.getText().equals("")) {
                        path = pathToDB.getText();
                    }
                    Class.forName("org.sqlite.JDBC");
                    connection =
                            DriverManager.getConnection("jdbc:sqlite:" + path + "/db" + ConnOrm.DB_FILE_NUMBER + ".sqlite");
                    break;
            }
        } catch (Exception e) {
            if(!isShowError) {
                CsAlertBox.display(bundle.getString("Window.Title.ConfigFile"), e.getMessage());
            }
            // The flag flips on every failure. With fromEvent true and the flag false: the first
            // failure alerts and sets it true, the second is silent and sets it false, and the
            // third alerts again.
            isShowError = !isShowError;
        }
        // A failed attempt leaves connection null, so this takes the "Error!" branch.
        if (isDbConnected(connection)) {
            // The connection was only a test: it is closed so that it neither stays open on the
            // server nor keeps the SQLite file locked.
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            dbTestMessage.setText("Valid!");
            dbTestMessage.setTextFill(Paint.valueOf("#67ED4A"));
            return true;
        } else {
            dbTestMessage.setText("Error!");
            dbTestMessage.setTextFill(Paint.valueOf("#ff0000"));
            return false;
        }
    }

    /**
     * Returns false for null, for a closed connection and when isClosed itself throws, so callers
     * get one boolean for every case.
     */
    public boolean isDbConnected(Connection con) {
        try {
            if (con == null || con.isClosed()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }



    /**
     * Nothing is written unless the test connection succeeds; fromEvent is passed on to control
     * the error alert.
     */
    public void saveConfigFile(ActionEvent actionEvent, boolean fromEvent) {
        if (testDataBaseConnection(fromEvent)) {
            JSONObject obj = new JSONObject();
            obj.put("dbType", dBTypeChoice.getValue().getKey());
            obj.put("host", host.getText());
            // Stores the tested path rather than the raw field, so an empty field is saved as the
            // user data folder.
            String path = AppSettings.userDataFolder;
            if (!pathToDB.getText().equals("")) {
                path = pathToDB.getText();
            }
            obj.put("pathToDB", path);
            obj.put("dbname", dbname.getText());
            obj.put("port", port.getText());
            obj.put("username", username.getText());
            obj.put("password", password.getText());
            // Creates the folder and its parents so the FileWriter below can create the file; the
            // mkdirs result is not checked, so a failure shows up as an IOException from the
            // writer.
            String userDataFolder = AppSettings.userDataFolder;
            File userDataDir = new File(userDataFolder);
            if (!userDataDir.exists()) {
                userDataDir.mkdirs();
            }
            
            String json = obj.toJSONString();
            String valueUtil = AppSettings.getValueUtil();
            
            // Without a key the JSON is not encrypted or written; the alert is shown and the
            // window stays open.
            if (valueUtil == null || valueUtil.isEmpty()) {
                CsAlertBox.display(bundle.getString("Window.Title.ConfigFile"), 
                    "Błąd: Brak klucza szyfrowania w konfiguracji aplikacji!");
                return;
            }
            
            // A null result from encrypt is treated as failure, again leaving the window open and
            // the file untouched.
            String encrypted = utilsDb.encrypt(json, valueUtil);
            if (encrypted == null) {
                CsAlertBox.display(bundle.getString("Window.Title.ConfigFile"), 
                    "Błąd szyfrowania konfiguracji!");
                return;
            }
            
            // A write failure is alerted and the window stays open, as nothing was saved.
            String configFilePath = AppSettings.userDataFolder + File.separator + CONFIG;
            // FileWriter without append replaces any previous config; try-with-resources closes
            // the file before the window is closed.
            try (FileWriter file = new FileWriter(configFilePath)) {
                file.write(encrypted);
            } catch (IOException e) {
                System.out.printf("Error saving config file %s: %s%n", configFilePath, e.getMessage());
                e.printStackTrace();
                CsAlertBox.display(bundle.getString("Window.Title.ConfigFile"), e.getMessage());
                return;
            }
            // The window is null unless setWindow was called, in which case a successful save just
            // leaves it open.
            if (window != null) {
                window.close();
            }
        }
    }


    /**
     * SQLite is the first item, so the MySQL inputs start disabled; the path field stays disabled
     * in every mode and is filled only through the folder button.
     */
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        inputDisable(true);
        pathToDdButton.setDisable(false);
        pathToDB.setDisable(true);
        configuringDirectoryChooser(directoryChooser);
        dBTypeChoice.getItems().add(new KeyValuePair("sqlite", "SQLite"));
        dBTypeChoice.getItems().add(new KeyValuePair("mysql", "MySQL"));
        dBTypeChoice.getSelectionModel().selectFirst();

        // Added after selectFirst, so the initial selection does not fire it, but before
        // fillWithConfigData, so restoring a saved "mysql" type enables the MySQL inputs.
        dBTypeChoice.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            String selected = dBTypeChoice.getItems().get((Integer) newValue).getKey();
            switch (selected) {
                case "mysql":
                    inputDisable(false);
                    pathToDdButton.setDisable(true);
                    pathToDB.setDisable(true);
                    // Called each time MySQL is chosen; setOnKeyPressed replaces earlier handlers,
                    // so repeated calls do not stack them.
                    enterUtility();
                    break;
                case "sqlite":
                default:
                    pathToDdButton.setDisable(false);
                    pathToDB.setDisable(true);
                    inputDisable(true);
                    break;
            }
        });

        fillWithConfigData();
    }

    /**
     * Chains the MySQL inputs with the Enter key: Enter moves focus to the next control in the
     * list. Example: Enter in password (index 4) focuses dBTest (index 5) and fires it, running
     * its action. Enter on dBTest does nothing here, as it is last. finalI is copied because the
     * lambda needs an effectively final index.
     */
    private void enterUtility() {
        List<Control> controls = Arrays.asList(dbname, host, port, username, password, dBTest);
        Platform.runLater(() -> dbname.requestFocus());
        for (int i = 0; i < controls.size(); i++) {
            int finalI = i;
            controls.get(i).setOnKeyPressed(event -> {
                if (event.getCode().equals(KeyCode.ENTER)) {
                    if (finalI < (controls.size() - 1)) {
                        controls.get(finalI + 1).requestFocus();
                        if (controls.get(finalI + 1).equals(dBTest)) {
                            dBTest.fire();
                        }
                    }
                }
            });
        }

    }


    /**
     * Selects the saved type first, firing the listener, then restores each field in its own try,
     * so a missing key (get returns null, toString throws) only skips that field.
     */
    private void fillWithConfigData() {
        JSONObject jsonObject = getConfigFileData();
        if (jsonObject != null) {
            for (KeyValuePair keyValuePair : dBTypeChoice.getItems()) {
                if (keyValuePair.getKey().equals(jsonObject.get("dbType").toString())) {
                    dBTypeChoice.getSelectionModel().select(keyValuePair);
                }
            }

            try {
                host.setText(jsonObject.get("host").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                port.setText(jsonObject.get("port").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Holds the folder that was saved, which is the user data folder when the field
                // was empty at save time.
                pathToDB.setText(jsonObject.get("pathToDB").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                dbname.setText(jsonObject.get("dbname").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                username.setText(jsonObject.get("username").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                password.setText(jsonObject.get("password").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Toggles only the five MySQL inputs; the test button and path controls are handled by the
     * callers.
     */
    private void inputDisable(boolean disabled) {
        dbname.setDisable(disabled);
        host.setDisable(disabled);
        port.setDisable(disabled);
        username.setDisable(disabled);
        password.setDisable(disabled);

    }

    /**
     * Returns the config file when it exists and null otherwise.
     */
    public File checkForConfigFile() {
        final File configFile = new File(AppSettings.userDataFolder + File.separator + CONFIG);
        if (!configFile.exists()) {
            return null;
        }
        return configFile;
    }

    /**
     * Reads the whole file as one string; readLine drops line breaks, so the encrypted text is
     * joined without separators. A missing key, a null decrypt result, a read error or a parse or
     * cast error deletes the file and returns null, so the form starts empty. A file that does not
     * exist makes FileReader throw, and the delete then has nothing to remove.
     */
    public JSONObject getConfigFileData() {
        try (final FileReader fr = new FileReader(AppSettings.userDataFolder + File.separator + CONFIG);
             final BufferedReader bufferedReader = new BufferedReader(fr);) {

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            String encrypted = stringBuilder.toString();
            
            String valueUtil = AppSettings.getValueUtil();
            if (valueUtil == null || valueUtil.isEmpty()) {
                File file = new File(AppSettings.userDataFolder + File.separator + AppSettings.getConfigFileName());
                file.delete();
                return null;
            }
            
            String decrypt = utilsDb.decrypt(encrypted, valueUtil);
            if (decrypt == null) {
                File file = new File(AppSettings.userDataFolder + File.separator + AppSettings.getConfigFileName());
                file.delete();
                return null;
            }
            
            JSONParser jsonParser = new JSONParser();
            return (JSONObject) jsonParser.parse(decrypt);
        } catch (Exception e) {
            File file = new File(AppSettings.userDataFolder + File.separator + AppSettings.getConfigFileName());
            file.delete();
            return null;
        }
    }

    /**
     * Opens a new chooser that starts in the user data folder, owned by window. Cancelling returns
     * null and leaves the path field unchanged.
     */
    public void selectFilePath(ActionEvent actionEvent) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setInitialDirectory(new File(AppSettings.userDataFolder));

        File file = directoryChooser.showDialog(window);
        if (file != null) {
            String filePath = file.getAbsolutePath();
            pathToDB.setText(filePath);
        }
    }

    /**
     * Sets the title and starting folder of the chooser held in the directoryChooser field.
     */
    private void configuringDirectoryChooser(DirectoryChooser directoryChooser) {
        directoryChooser.setTitle("Select Database director");
        directoryChooser.setInitialDirectory(new File(AppSettings.userDataFolder));
    }

    /**
     * The stage is closed after a successful save and owns the folder dialog.
     */
    public void setWindow(Stage window) {
        this.window = window;
    }

    public Button getSaveButton() {
        return saveButton;
    }

    public Button getdBTest() {
        return dBTest;
    }
}
