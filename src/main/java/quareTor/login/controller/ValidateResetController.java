/*
 * Runs a small JavaFX dialog whose one text field and confirm button are rewired for one of three
 * jobs: checking a registration validation code, requesting a password reset key by email, or
 * entering a received reset key. A caller picks the job after the view loads by calling
 * checkRegistrationComplete or forgotCodeUtility, and each of these installs its own confirm
 * handler. Error and processing labels go into infoHBox and make the window 30 pixels taller, and
 * reduceSize records that this growth must be undone. Database work goes through the Login and
 * Register models, and results are shown through addAlert.
 */
package quareTor.login.controller;

import quareTor.AppSettings;
import quareTor.controller.ChangeAccountDataController;
import quareTor.login.model.Login;
import quareTor.login.model.Register;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class ValidateResetController extends LoginController {
    @FXML URL location;
    @FXML ResourceBundle resources;
    @FXML private VBox mainLayout;
    @FXML private Button confirmButton;
    @FXML private Label titleLabel;
    @FXML private Label enterLabel;
    @FXML private TextField enterTextField;
    @FXML private HBox infoHBox;
    @FXML private HBox forgotHBox;
    private Register register;
    private Window window;
    /**
     * True while a 30-pixel growth from addError or addInfo is on the window; removeError shrinks
     * only when it is set, so repeated focus gains cannot shrink the window twice.
     */
    private boolean reduceSize = false;

    boolean isAfterAction = true;

    @Override
    public void initialize() {
        confirmButton.setText(resources.getString("confirm"));
        // The scene is not yet attached to a window while FXML initialize runs, so window is read
        // on a later pulse; every height change below depends on it.
        Platform.runLater(() -> {
            window = mainLayout.getScene().getWindow();
        });
        focusedUtility();
    }

    private void focusedUtility() {
        Platform.runLater(() -> {
            enterTextField.requestFocus();
        });
        // Focusing the field again clears any shown error, so the user starts retyping from a
        // clean field.
        enterTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue){
                removeError();
            }
        });
        // Enter acts as a click on confirm, then moves focus to the button, so that clicking back
        // into the field fires the focus listener above.
        enterTextField.setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)){
                confirmButton.fire();
                confirmButton.requestFocus();
            }
        });
    }

    private void addTranslationAfterRegistered() {
        titleLabel.setText(resources.getString("enterValidationCode"));
        enterLabel.setText(resources.getString("code"));
    }

    /**
     * The expected code length depends on the application mode: 15 when reports are created,
     * checked first, else 12 for the registration utility; if neither mode is set, no confirm
     * handler is installed.
     */
    void checkRegistrationComplete(String login) {
        addTranslationAfterRegistered();
        register = new Register();

        if (AppSettings.isCreateReport()){
            validationCodeWithDifferentLength(login, 15);
        }else if (AppSettings.isRegistrationUtility()){
            validationCodeWithDifferentLength(login, 12);
        }
    }

    private void validationCodeWithDifferentLength(String login, int lengthOfCode) {
        confirmButton.setOnAction(e -> {
            String code = enterTextField.getText().trim();
            // Length is checked before any query, so a 14-character entry in the 15 mode shows the
            // error without touching the database.
            if (code.length() != lengthOfCode) {
                addError();
            } else {
                try {
                    // The third argument is true only in the 12-character mode.
                    boolean isOk = register.checkRegisteredKey(code, login, lengthOfCode == 12);
                    if (isOk){
                        // The close is queued and runs after this handler returns, while the
                        // success alert is raised from inside the handler.
                        Platform.runLater(() -> ((Stage)mainLayout.getScene().getWindow()).close());
                        addAlert(resources, resources.getString("confirmedAfterCode"));
                    }else{
                        addError();
                    }

                } catch (SQLException exception) {
                    exception.printStackTrace();
                    addAlert(resources, resources.getString("errorDuringOperation"));
                }
            }
        });
    }

    private void addError() {
        // The check is on the style-class list's string form, so repeated failures add just one
        // label and one 30-pixel growth; any class name containing that text also counts.
        String styleClasses = enterTextField.getStyleClass().toString();
        if (!styleClasses.contains("error")){
            enterTextField.getStyleClass().add("error");
            Label label = new Label(resources.getString("invalidCode"));
            label.getStyleClass().add("error");
            infoHBox.getChildren().addAll(label);
            HBox.setMargin(label, new Insets(10,0,0,0));
            window.setHeight(window.getHeight() + 30);
            reduceSize = true;
        }
    }

    private void addInfo() {
        // Wrapped in runLater because buttonForgotAction calls this from a CompletableFuture pool
        // thread.
        Platform.runLater(() -> {
            Label label = new Label(resources.getString("processing") + "...");
            infoHBox.getChildren().addAll(label);
            HBox.setMargin(label, new Insets(10,0,0,0));
            window.setHeight(window.getHeight() + 30);
            reduceSize = true;
        });
    }

    private void removeInfo() {
        // Removes every child of infoHBox and shrinks by 30 pixels without checking reduceSize,
        // pairing with the growth made in addInfo.
        infoHBox.getChildren().removeAll(infoHBox.getChildren());
        window.setHeight(window.getHeight() - 30);
        reduceSize = false;
    }

    private void removeError() {
        enterTextField.getStyleClass().removeAll("error");
        infoHBox.getChildren().removeAll(infoHBox.getChildren());
        if (reduceSize) {
            window.setHeight(window.getHeight() - 30);
            reduceSize = false;
        }
    }

    private void buttonForgotAction(){
        confirmButton.setOnAction(event -> {
            // addInfo queues the processing label on the FX thread, then after a 10 ms pause
            // startAction is queued as well; runLater keeps that order, so the label is added
            // before the lookup starts.
            CompletableFuture.runAsync(this::addInfo)
                    .thenRun(() -> {
                        try {
                            Thread.sleep(10);
                            Platform.runLater(this::startAction);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    });
        });
    }
    private void startAction() {
        // The async step only queues another runLater, so the email lookup and sending run on the
        // FX thread; if an SQLException escapes, removeInfo is skipped and the processing label
        // and extra height stay.
        CompletableFuture.runAsync(() -> {
            Platform.runLater(() -> {
                try {
                    startResetPasswordUtility(getLoginModel());
                    removeInfo();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            });
        });
    }

    private void startResetPasswordUtility(Login loginModel) throws SQLException {
        // Trimmed and lowercased before lookup, so " Admin " becomes "admin" and gets the same
        // noEmailStored alert as an unknown address.
        String email = enterTextField.getText().trim().toLowerCase();
        if (!email.equals("admin")){
            if (loginModel.checkExistEmail(email)){
                doAfterEmailExist(loginModel, email);
            }else {
                addAlert(resources, resources.getString("noEmailStored"));
            }
        }else {
            addAlert(resources, resources.getString("noEmailStored"));
        }
    }

    /**
     * The checks run in order: the account must be fully registered, a network connection must be
     * available, and only then is a reset key stored and mailed; each failure gets its own alert.
     */
    private void doAfterEmailExist(Login loginModel, String email) throws SQLException {
        UserQuareTor userFromEmail = loginModel.getUserFromEmail(email);
        boolean registered = userFromEmail.isRegistered();
        if (registered) {
            if (loginModel.isConnectionAvailable()) {
                if (loginModel.setResetPassword(userFromEmail)){
                    addAlert(resources, resources.getString("resetEmailSend"));
                }else {
                    addAlert(resources, resources.getString("errorDuringOperation"));
                }
            }else {
                addAlert(resources, resources.getString("errorNet"));
            }
        }else {
            addAlert(resources,resources.getString("notFullyRegistered"));
        }
    }

    private void addTranslationAfterResetPassword() {
        titleLabel.setText(resources.getString("associatedEmail"));
        enterLabel.setText("Email:");
    }

    /**
     * Adds a link-styled label under the form, retitles the field for an email address and
     * installs the reset-request handler; clicking the label switches to the key-entry job.
     */
    public void forgotCodeUtility() {
        Label label = new Label(resources.getString("receivedKey"));
        label.getStyleClass().add("hrefLabel");
        HBox.setMargin(label, new Insets(10,0,0,0));
        forgotHBox.getChildren().addAll(label);
        addTranslationAfterResetPassword();
        buttonForgotAction();
        afterCodeReceived(label);
    }

    /**
     * Closes this dialog and loads a fresh ValidateResetView; the unbound method reference is
     * applied to the new view's controller, not to this instance.
     */
    private void afterCodeReceived(Label label) {
        label.setOnMouseClicked(event -> {
            ((Stage)mainLayout.getScene().getWindow()).close();

            Platform.runLater(() -> {
                try {
                    Thread.sleep(100);
                    addView("ValidateResetView.fxml", ValidateResetController::addTranslationToPasteResetCode);
                } catch (IOException | InterruptedException exception) {
                    exception.printStackTrace();
                }
            });
        });
    }

    private void addTranslationToPasteResetCode() {
        titleLabel.setText( resources.getString("enterResetKey"));
        enterLabel.setText( resources.getString("key"));
        confirmButtonAfterEnterResetCode();
    }

    /**
     * The trimmed key goes to checkForResetCodePassword. On a match, the change-account view opens
     * with that user and this layout; otherwise an invalidKey alert appears. SQL and load errors
     * are only printed.
     */
    private void confirmButtonAfterEnterResetCode() {
        confirmButton.setOnAction(event -> {
            try {
                Optional<UserQuareTor> optional = getLoginModel().checkForResetCodePassword(enterTextField.getText().trim());
                if (optional.isPresent()){
                    final UserQuareTor userFromCode = optional.get();
                    addView("ChangeAccountDataView.fxml", (ChangeAccountDataController controller) -> {
                        controller.startChangePasswordFromCode(userFromCode, mainLayout);
                    });
                }else {
                    addAlert(resources, resources.getString("invalidKey"));
                }
            } catch (SQLException | IOException e) {
                e.printStackTrace();
            }
        });
    }
}
