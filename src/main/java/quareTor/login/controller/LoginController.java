/*
 * Drives the login window: it fills the labels from the resource bundle, checks the typed
 * credentials against the Login model, and then opens either the main application or a modal
 * follow-up window. A button click checks the login first and checks the password only when that
 * login exists. A valid account whose registration is unfinished opens the validation view instead
 * of the main one. Modal windows for registration and reset are built by addView, which hands the
 * loaded controller to a callback before showing the window. setMain must be called before a
 * successful login, because that path uses main.
 */
package quareTor.login.controller;

import quareTor.AppSettings;
import quareTor.MainOrm;
import quareTor.controller.testReport.AlertsViewable;
import quareTor.login.model.Login;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class LoginController implements AlertsViewable {

    @FXML
    URL location;
    @FXML
    ResourceBundle resources;
    @FXML
    private BorderPane loginLayout;
    @FXML
    private Button loginPageButton;
    @FXML
    private Label loginPageLabel;
    @FXML
    private Label loginUserLabel;
    @FXML
    private TextField loginUserTextField;
    @FXML
    private Label loginPasswordLabel;
    @FXML
    private Label forgotLabel;
    @FXML
    private PasswordField loginPasswordField;
    @FXML
    private Label registerLabel;

    /**
     * Set only through setMain and read only when a registered user logs in.
     */
    private MainOrm main;
    private Login loginModel;

    public void initialize() {
        loginModel = new Login();

        addTranslation();
        buttonAction();

        enterUtility();

        registerAction();
        forgotAction();
    }

    private void registerAction() {
        registerLabel.setOnMouseClicked(event -> {
            try {
                // Registration is offered only once an admin email is configured; otherwise the
                // user is told to change the admin details.
                if (loginModel.isSetAdminEmail()) {
                    addView("RegisterView.fxml", controller -> {
                    });
                } else {
                    addAlert(resources, resources.getString("changeAdminDetails"));
                }
            } catch (IOException | SQLException exception) {
                exception.printStackTrace();
            }
        });
    }

    private void forgotAction() {
        forgotLabel.setOnMouseClicked(event -> {
            try {
                // The reset view's controller gets forgotCodeUtility before its window is shown.
                addView("ValidateResetView.fxml", ValidateResetController::forgotCodeUtility);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        });
    }

    private void enterUtility() {
        // The focus request is deferred so it runs after the current UI work. Enter in the user
        // field then moves to the password, and Enter there fires the login button.
        Platform.runLater(() -> loginUserTextField.requestFocus());
        loginPasswordField.setOnKeyPressed(e -> {
            if (e.getCode().equals(KeyCode.ENTER)) {
                loginPageButton.fire();
            }
        });
        loginUserTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                loginPasswordField.requestFocus();
            }
        });
    }

    private void buttonAction() {
        loginPageButton.setOnAction(event -> {
            String login = loginUserTextField.getText();
            String password = loginPasswordField.getText();

            // Only the case where both fields are empty is caught here; a single empty field still
            // goes through the database checks and fails there.
            if (login.equals("") && password.equals("")) {
                createAlert(resources.getString("invalidDataLogin"));
            } else {
                try {
                    // passwordOk stays false when the login is unknown, so checkPassword is never
                    // called for it.
                    boolean loginOk, passwordOk = false;

                    loginOk = loginModel.checkExistLogin(login);
                    if (loginOk) {
                        passwordOk = loginModel.checkPassword(login, password);
                    }
                    if (loginOk && passwordOk) {
                        // check if user is registered
                        if (!loginModel.checkIsRegistered(login)) {
                            // Valid credentials for an account whose registration is not complete
                            // open the validation view for this login instead of the main window.
                            addView("ValidateResetView.fxml",
                                    (ValidateResetController validateResetController)
                                            -> validateResetController.checkRegistrationComplete(login)
                            );
                        } else {
                            AppSettings.setCurrentUser(login);
                            // The main window takes over this stage, and stale unregistered users
                            // and old reset codes are then removed.
                            main.afterSplashScreen((Stage) loginLayout.getScene().getWindow());
                            loginModel.deleteOldUnregisteredUser();
                            loginModel.deleteOldResetCode();
                        }

                    } else {
                        createAlert(resources.getString("invalidDataLogin"));
                    }
                } catch (SQLException | IOException e) {
                    e.printStackTrace();
                    createAlert(resources.getString("errorDuringOperation"));
                }
            }
        });
    }

    private void addTranslation() {
        loginPageButton.setText(resources.getString("pleaseLogin"));
        loginPageLabel.setText(resources.getString("pleaseLogin"));
        registerLabel.setText(resources.getString("register"));
        loginUserLabel.setText(resources.getString("login"));
        loginPasswordLabel.setText(resources.getString("password"));
        forgotLabel.setText(resources.getString("forgotDetails"));
    }

    private void createAlert(String message) {
        addAlert(resources, message);
    }

    <T> void addView(String fxml, Consumer<T> consumer) throws IOException {
        // T must match the controller class named in the FXML. The value from getController is
        // cast without a check, so a mismatch shows up as a ClassCastException when the consumer
        // runs.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/" + fxml), resources);
        Stage stage = new Stage();
        Parent parent = loader.load();
        Scene scene = new Scene(parent);
        stage.setScene(scene);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(AppSettings.appName);
        stage.getIcons().add(new Image("images/icon.png"));
        stage.setMaximized(false);
        stage.setResizable(false);
        stage.centerOnScreen();
        stage.toFront();
        // The consumer runs after load, so the controller's initialize has already run, and before
        // show, so it can prepare the window's content first.
        consumer.accept(loader.getController());
        stage.show();
    }

    public void setMain(final MainOrm main) {
        this.main = main;
    }

    /**
     * Creates the model lazily when initialize has not run yet.
     */
    Login getLoginModel(){
        if(loginModel==null){
            loginModel = new Login();
        }
        return loginModel;
    }
}
