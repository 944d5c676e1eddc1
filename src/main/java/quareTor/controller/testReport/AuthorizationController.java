/*
 * Backs a login window that makes the user re-enter the current account's password before a
 * protected window opens. setLoggerList and startChangeAccountData each pass authorizeUser an
 * action and a role test. authorizeUser binds the login button to check the credentials and, on
 * success, close this window and run the action. Enter in the login field moves to the password
 * field, and Enter there presses the login button. forgotCode adds a clickable label that opens
 * the reset view.
 */
package quareTor.controller.testReport;

import quareTor.AppSettings;
import quareTor.MyLoggerNFC;
import quareTor.controller.ChangeAccountDataController;
import quareTor.login.controller.ValidateResetController;
import quareTor.login.model.Login;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.function.Predicate;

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
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AuthorizationController implements AlertsViewable {

    @FXML
    private URL location;

    @FXML
    private ResourceBundle resources;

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
    private PasswordField loginPasswordField;

    @FXML
    private VBox mainVBox;

    private Stage stage;

    public void initialize() {
        loginPageLabel.setText(resources.getString("authorization"));
        loginUserLabel.setText(resources.getString("login"));
        loginPasswordLabel.setText(resources.getString("password"));
        loginPageButton.setText(resources.getString("authorization"));
        // Focus is requested on a later pulse, once the window exists to receive it.
        Platform.runLater(() -> loginUserTextField.requestFocus());
        loginUserTextField.setOnKeyReleased(e -> {
            if (e.getCode().equals(KeyCode.ENTER)) {
                loginPasswordField.requestFocus();
            }
        });
        loginPasswordField.setOnKeyReleased(e -> {
            if (e.getCode().equals(KeyCode.ENTER)) {
                loginPageButton.fire();
            }
        });
    }

    public void setLoggerList(List<MyLoggerNFC> allLoggerList) {
        // On success the test report view opens, and its controller is handed the logger list and
        // the verified user to prepare the PDF. Roles admin, user and user_standard are accepted.
        authorizeUser(user -> createView((TestReportController c) -> c.prepareToCreatePDF(allLoggerList, user)
                , "testReport/TestReportView.fxml")
                , userRole -> userRole.equals("admin") || userRole.equals("user") || userRole.equals("user_standard"));
    }

    public void startChangeAccountData() {
        authorizeUser(user -> createView((ChangeAccountDataController c) -> c.startChangePasswordFromSettings(user)
                , "ChangeAccountDataView.fxml")
                , userRole -> userRole.equals("admin") || userRole.equals("user") || userRole.equals("user_standard"));
    }

    /**
     * The checks run in order: the typed login must equal the app's current user, then the
     * password must match, then the role must pass the predicate. Failing any of these shows an
     * alert. A user who passes them all but is not registered gets no alert, and the window stays
     * open.
     */
    public void authorizeUser(Consumer<UserQuareTor> consumer, Predicate<String> predicate) {
        loginPageButton.setOnAction(event -> {
            try {
                Login loginModel = new Login();
                String login = loginUserTextField.getText();
                // A different account is refused with noPermissions even when its password is
                // correct.
                if (AppSettings.getCurrentUser().equals(login)) {
                    if (loginModel.checkPassword(loginUserTextField.getText(),
                            loginPasswordField.getText())) {
                        UserQuareTor user = loginModel.getUserFromLogin(loginUserTextField.getText());
                        String userRole = user.getUserRole();
                        if (predicate.test(userRole)) {
                            if (user.isRegistered()) {
                                ((Stage) loginLayout.getScene().getWindow()).close();
                                consumer.accept(user);
                            }
                        } else {
                            createAlert(resources.getString("noPermissions"));
                        }
                    } else {
                        createAlert(resources.getString("invalidDataLogin"));
                    }
                } else {
                    createAlert(resources.getString("noPermissions"));
                }
            } catch (SQLException e) {
                e.printStackTrace();
                createAlert(resources.getString("errorDuringOperation"));
            }
        });
    }

    /**
     * T is inferred from the consumer's parameter type and the loader's controller is taken as T
     * unchecked. If the FXML names another controller class, the cast fails inside accept. The
     * consumer runs before show(), so the controller is set up before the window appears. A load
     * failure is only printed.
     */
    private <T> void createView(Consumer<T> consumer, String fxml) {
        try {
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
            T controller = loader.getController();
            consumer.accept(controller);
            stage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createAlert(String message) {
        addAlert(resources, message);
    }

    /**
     * Each call adds another label. A click opens the reset view and runs forgotCodeUtility on its
     * controller.
     */
    public void forgotCode() {
        Label forgotLabel = new Label(resources.getString("forgotDetails"));
        forgotLabel.getStyleClass().addAll("hrefLabel");
        mainVBox.getChildren().addAll(forgotLabel);
        forgotLabel.setOnMouseClicked(event -> {
            createView(ValidateResetController::forgotCodeUtility,
                    "ValidateResetView.fxml");
        });

    }
}
