/*
 * Backs the modal registration form: listeners attached in initialize check each field as it gains
 * or loses focus, keep one validity flag per field, and show a single message at a time in
 * infoLabel. The name, surname and company flags are written through the VerificationListener that
 * points at verify, while the login, email and password handlers set their flags directly. The
 * confirm button re-checks every flag, compares the captcha, and only when all eight checks pass
 * builds a field map for Register. The window closes when that save succeeds. A field is shown as
 * invalid through the "error" style class, which is added and removed per field.
 */
package quareTor.login.controller;

import quareTor.controller.testReport.AlertsViewable;
import quareTor.login.model.Register;
import quareTor.login.model.enums.UserField;
import quareTor.model.ButtonSVG;
import quareTor.model.Tooltip;

import com.github.cage.GCage;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class RegisterController implements Tooltip, AlertsViewable {
    @FXML
    URL location;
    @FXML
    ResourceBundle resources;
    @FXML
    private BorderPane loginLayout;
    @FXML
    private Button confirmButton;
    @FXML
    private Label registerLabel;
    @FXML
    private Label nameLabel;
    @FXML
    private TextField nameTextField;
    @FXML
    private Label surnameLabel;
    @FXML
    private TextField surnameTextField;
    @FXML
    private Label loginLabel;
    @FXML
    private TextField loginTextField;
    @FXML
    private Label companyLabel;
    @FXML
    private TextField companyTextField;
    @FXML
    private Label passwordLabel;
    @FXML
    private PasswordField passwordField;
    @FXML
    private Label rePasswordLabel;
    @FXML
    private PasswordField rePasswordText;
    @FXML
    private Label captchaLabel;
    @FXML
    private TextField captchaTextField;
    @FXML
    private ImageView imageCaptcha;
    @FXML
    private Button refreshCaptchaButton;
    @FXML
    private Label emailLabel;
    @FXML
    private TextField emailTextField;
    @FXML
    private Label infoLabel;

    /**
     * Set to this::verify in initialize, before verifySimpleFields registers the listeners that
     * call it.
     */
    private VerificationListener verificationListener;
    private Register register;

    /**
     * Text of the captcha image currently on screen; the confirm handler compares the typed text
     * to it with equals, so case matters.
     */
    private String captchaString;

    /**
     * Per-field validity set by the focus and key handlers. Confirm also requires each field to be
     * non-empty, so a true flag alone is not enough.
     */
    private boolean nameOK = false;
    private boolean surnameOK = false;
    private boolean loginOK = false;
    private boolean emailOk = false;
    private boolean companyOK = false;
    private boolean passwordOK = false;
    private boolean rePassOK = false;

    /**
     * isAlertAdd limits the checkFields alert to one per confirm press and is reset at the end of
     * that press. isButtonPressed lets the next focus on a password field clear the error marks
     * that press left.
     */
    private boolean isAlertAdd = false;
    private boolean isButtonPressed = false;

    public void initialize() {
        addTranslation();
        infoLabel.getStyleClass().add("error");
        register = new Register();
        captcha();
        actionButtons();

        // Deferred so the focus request runs once the form is live.
        Platform.runLater(this::enterUtility);
        checkPasswordCorrection();
        checkRePassword();
        checkEmail();
        checkLogin();
        // Must run before verifySimpleFields, whose listeners call verificationListener on the
        // first focus change.
        createListener(this::verify);
        verifySimpleFields();

        captchaRemoveError();
    }

    private void addTranslation() {
        nameLabel.setText(resources.getString("firstName"));
        surnameLabel.setText(resources.getString("lastName"));
        companyLabel.setText(resources.getString("company"));
        passwordLabel.setText(resources.getString("password"));
        rePasswordLabel.setText(resources.getString("confPass"));
        registerLabel.setText(resources.getString("register"));
        confirmButton.setText(resources.getString("register"));
    }

    private void verifySimpleFields() {

        toUpperCaseFirstLetters(nameTextField);
        toUpperCaseFirstLetters(surnameTextField);

        // Rejects any space, ASCII punctuation or digit. The four ranges cover the printable ASCII
        // characters that are neither letters nor digits, so "Anne-Marie" and "Jo3" fail while
        // "Anne" passes.
        checkTextField(nameTextField, o -> o.matches(".*[ -/:-@\\[-`{-~].*") || o.matches(".*[0-9].*"),
                resources.getString("allowLettersName"), VerifyEnum.name);
        checkTextField(surnameTextField, o -> o.matches(".*[ -/:-@\\[-`{-~].*") || o.matches(".*[0-9].*"),
                resources.getString("allowLettersSurname"), VerifyEnum.surname);
        // This is a second listener on the same field: one or two characters fail, while an empty
        // field passes here and is caught only by isReadyToSave. Gaining focus sets the flag to
        // true, so a field stays valid unless its last focus loss failed one of its checks.
        checkTextField(nameTextField, o -> o.length() != 0 && o.length() <= 2,
                resources.getString("tooShortName"), VerifyEnum.name);
        checkTextField(surnameTextField, o -> o.length() != 0 && o.length() <= 2,
                resources.getString("tooShortSurname"), VerifyEnum.surname);
        checkTextField(companyTextField, o -> o.length() != 0 && o.length() <= 2,
                resources.getString("companyShort"), VerifyEnum.company);
    }

    private void captchaRemoveError() {
        // The captcha field has no check of its own; focusing it only clears the mark left by a
        // failed attempt.
        captchaTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                removeError(captchaTextField);
            }
        });
    }


    private void createListener(final VerificationListener verificationListener) {
        this.verificationListener = verificationListener;
    }


    /**
     * Returns true only for a set flag on a non-empty field. Otherwise it marks the field and
     * shows the checkFields alert at most once per press.
     */
    private boolean isReadyToSave(boolean IsOk, TextField textField) {
        if (IsOk && textField.getText().length() > 0) {
            return true;
        }
        addError(textField);
        if (!isAlertAdd) {
            createAlert(resources.getString("checkFields"));
            isAlertAdd = true;
        }
        return false;
    }

    private void checkRePassword() {
        toolTip(resources.getString("samePassword"), rePasswordText);
        rePasswordText.setOnKeyReleased(event -> {
            String rePasswordString = rePasswordText.getText();
            String passwordString = passwordField.getText();
            // A match counts only while the password itself is not marked invalid.
            if (rePasswordString.equals(passwordString) && !passwordField.getStyleClass().contains("error")) {
                removeError(rePasswordText);
                removeInfo(resources.getString("samePassword"));
                rePassOK = true;
            } else {
                // The password-requirements message takes priority and is not overwritten.
                if (!infoLabel.getText().equals(resources.getString("requirementsPassLabel"))) {
                    infoLabel.setText(resources.getString("samePassword"));
                }
                addError(rePasswordText);
                rePassOK = false;
            }
            // An empty confirmation shows no error mark, though rePassOK still follows the
            // comparison above.
            if (rePasswordString.length() == 0) {
                removeError(rePasswordText);
            }
        });
        rePasswordText.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                if (rePasswordText.getText().length() == 0) {
                    removeError(rePasswordText);
                    removeInfo(resources.getString("samePassword"));
                }
            } else {
                // On focus gain the flag is recomputed from the current texts, because the
                // password may have changed since the last key release in this field.
                if (rePasswordText.getText().equals(passwordField.getText())) {
                    rePassOK = true;
                } else {
                    rePassOK = false;
                    addError(rePasswordText);
                    if (!infoLabel.getText().equals(resources.getString("requirementsPassLabel"))) {
                        infoLabel.setText(resources.getString("samePassword"));
                    }
                }
                removeErrorAfterButton();
            }
        });
    }

    private void checkPasswordCorrection() {
        toolTip(resources.getString("requirementsPass"), passwordField);

        passwordField.setOnKeyReleased(event -> {
            String rePasswordString = rePasswordText.getText();
            String text = passwordField.getText();
            if (rePasswordString.equals(text) && !passwordField.getStyleClass().contains("error")) {
                removeError(rePasswordText);
            } else if (rePasswordString.length() != 0) {
                addError(rePasswordText);
            }
            // the confirmation must match the edited password
            rePassOK = rePasswordString.equals(text);
            // Marked only from 2 characters up. It passes with at least 6 characters, one A-Z
            // letter and one digit. For example, "Abc123" passes and "abc123" fails.
            if (text.length() > 1) {
                if (!(text.length() < 6 || !text.matches(".*[A-Z].*") || !text.matches(".*[0-9].*"))) {
                    removeError(passwordField);
                    passwordOK = true;
                } else {
                    addError(passwordField);
                    passwordOK = false;
                }
            } else {
                passwordOK = false;
            }
        });

        passwordField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                if (passwordField.getText().length() < 1) {
                    removeError(passwordField);
                    removeInfo(resources.getString("requirementsPassLabel"));
                } else {
                    String text = passwordField.getText();
                    // On focus loss, the same rules as while typing decide the style and the
                    // message.
                    if (!(text.length() < 6 || !text.matches(".*[A-Z].*") || !text.matches(".*[0-9].*"))) {
                        removeError(passwordField);
                        removeInfo(resources.getString("requirementsPassLabel"));
                    } else {
                        addError(passwordField);
                        addInfo(resources.getString("requirementsPassLabel"));
                    }
                }
            } else {
                String text = passwordField.getText();
                // On focus gain, text of two or more characters that breaks the rules gets marked.
                // The message is set only when no other message is shown, and passwordOK keeps
                // whatever the last key release set.
                if (text.length() > 1) {
                    if ((!text.matches(".*[A-Z].*") || !text.matches(".*[0-9].*") || text.length() < 6)) {
                        addError(passwordField);
                        if (infoLabel.getText().equals("")) {
                            infoLabel.setText(resources.getString("requirementsPassLabel"));
                        }
                    }
                }
                removeErrorAfterButton();
            }
        });
    }

    private void removeErrorAfterButton() {
       // Runs once after a confirm press: the first focus on a password field clears the error
       // marks on the other fields, and then the flag is reset.
       if(isButtonPressed){
           surnameTextField.getStyleClass().removeAll("error");
           nameTextField.getStyleClass().removeAll("error");
           companyTextField.getStyleClass().removeAll("error");
           emailTextField.getStyleClass().removeAll("error");
           loginTextField.getStyleClass().removeAll("error");
           captchaTextField.getStyleClass().removeAll("error");
           isButtonPressed = false;
       }
    }

    private void actionButtons() {
        confirmButtonAction();
        refreshCaptchaButtonAction();
    }

    private void refreshCaptchaButtonAction() {
        refreshCaptchaButton.setOnAction(e -> captcha());
    }

    private void confirmButtonAction() {
        confirmButton.setOnAction(event -> {
            isButtonPressed = true;
            // One slot per check, with the seven fields first and the captcha in slot 7. Every
            // isReadyToSave call runs even after a failure, so every bad field gets marked.
            boolean[] booleans = new boolean[8];

            booleans[0] = isReadyToSave(nameOK, nameTextField);
            booleans[1] = isReadyToSave(surnameOK, surnameTextField);
            booleans[2] = isReadyToSave(loginOK, loginTextField);
            booleans[3] = isReadyToSave(emailOk, emailTextField);
            booleans[4] = isReadyToSave(companyOK, companyTextField);
            booleans[5] = isReadyToSave(passwordOK, passwordField);
            booleans[6] = isReadyToSave(rePassOK, rePasswordText);

            // A correct captcha with no field alert means the save will be tried, so the
            // confirmation and the captcha are cleared first. A failed save therefore needs both
            // typed again. A wrong captcha is marked and replaced.
            if (captchaTextField.getText().equals(captchaString)) {
                booleans[7] = true;
                if (!isAlertAdd) {
                    rePasswordText.setText("");
                    rePassOK = false;
                    captcha();
                }
            } else {
                booleans[7] = isReadyToSave(false, captchaTextField);
                captcha();
            }

            checkBeforeAddToDataBase(booleans);
            // Reset after the save decision so the next press can alert again; the info label is
            // cleared whatever the outcome.
            isAlertAdd = false;
            infoLabel.setText("");
        });
    }

    private void checkBeforeAddToDataBase(boolean[] verifyTable) {
        boolean isError = false;
        // Stops at the first failed check. Saving also requires that no alert was shown during
        // this press.
        for (int i = 0; i < verifyTable.length && !isError; i++) {
            if (!verifyTable[i]) {
                isError = true;
            }
        }
        if (!isError && !isAlertAdd) {
            boolean isAdded = addToDataBaseUser();
            if (isAdded) {
                addAlert(resources, resources.getString("successRegister"));
                // The window closes only after a successful insert; on failure it stays open with
                // the entered data.
                close();
            }
        }
    }

    private boolean addToDataBaseUser() {
        boolean isAdd = false;
        HashMap<UserField, String> map = new HashMap<>();
        map.put(UserField.name, nameTextField.getText());
        map.put(UserField.surname, surnameTextField.getText());
        map.put(UserField.login, loginTextField.getText());
        map.put(UserField.password, passwordField.getText());
        // The email is stored lowercased and trimmed, the same form that checkEmail checked for
        // uniqueness.
        map.put(UserField.email, emailTextField.getText().toLowerCase().trim());
        map.put(UserField.company, companyTextField.getText());

        try {
            boolean internetFailure = false;

            // A missing connection shows errorNet only. errorCreate is shown when the insert
            // returns false or throws SQLException.
            if (register.isConnectionAvailable()) {
                isAdd = register.addRegisteredUser(map);

            } else {
                createAlert(resources.getString("errorNet"));
                internetFailure = true;
            }
            if (!isAdd && !internetFailure) {
                createAlert(resources.getString("errorCreate"));
                }
        } catch (SQLException e) {
            createAlert(resources.getString("errorCreate"));
        }
        return isAdd;
    }

    private void captcha() {
        // Restyles the refresh button on every call, then draws a new random token with GCage and
        // converts the AWT image for the ImageView.
        new ButtonSVG().styleSVGtoButton(refreshCaptchaButton, "REFRESH");
        GCage cage = new GCage();
        captchaString = cage.getTokenGenerator().next();
        Image image = SwingFXUtils.toFXImage(cage.drawImage(captchaString), null);
        imageCaptcha.setImage(image);
    }

    private void enterUtility() {
        nameTextField.requestFocus();
        List<TextField> textFields = new ArrayList<>();
        textFields.add(nameTextField);
        textFields.add(surnameTextField);
        textFields.add(loginTextField);
        textFields.add(emailTextField);
        textFields.add(companyTextField);
        textFields.add(passwordField);
        textFields.add(rePasswordText);
        textFields.add(captchaTextField);

        // The loop stops before the last field, and Enter moves focus to the next field in the
        // list. The captcha field, being last, gets no Enter handler and no focus listener.
        for (int i = 0; i < textFields.size() - 1; i++) {
            int actualIndex = i;
            textFields.get(i).setOnKeyPressed(event -> {
                if (event.getCode().equals(KeyCode.ENTER)) {
                    textFields.get(actualIndex + 1).requestFocus();
                }
            });
            textFields.get(i).focusedProperty().addListener((observable, oldValue, newValue) -> {
                // While no message is shown, any focus change on these fields clears the error
                // marks on all eight fields.
                if (infoLabel.getText().equals("")) {
                    for (TextField textField : textFields) {
                        textField.getStyleClass().removeAll("error");
                    }
                    infoLabel.setText("");
                }
            });
        }
    }

    private void checkEmail() {
        toolTip(resources.getString("validEmail"), emailTextField);
        // Checked on focus loss: first the syntax, then uniqueness in the database. An
        // SQLException counts as not checked.
        emailTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            String text = emailTextField.getText().toLowerCase().trim();
            if (!newValue) {
                // An empty field is left alone here, and confirm rejects it as empty.
                if (text.length() != 0) {
                    boolean validEmailAddress = isValidEmailAddress(text);
                    if (!validEmailAddress) {
                        addInfo(resources.getString("validEmail"));
                        emailTextField.getStyleClass().add("error");
                        emailOk = false;
                    } else {
                        try {
                            boolean isExist = register.checkExistEmail(text);
                            if (isExist) {
                                addInfo(resources.getString("storedEmail"));
                                addError(emailTextField);
                                emailOk = false;
                            } else {
                                removeError(emailTextField);
                                emailOk = true;
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            emailOk = false;
                        }
                    }
                }
            } else {
                // Focusing the field clears both possible messages and the mark. emailOk keeps its
                // last value until the next focus loss.
                removeInfo(resources.getString("validEmail"));
                removeInfo(resources.getString("storedEmail"));
                removeError(emailTextField);
            }
        });
    }

    /**
     * Parses and validates the address with javax.mail; any AddressException counts as invalid.
     */
    private boolean isValidEmailAddress(String emailString) {
        InternetAddress email;
        try {
            email = new InternetAddress(emailString);
            email.validate();
        } catch (AddressException ex) {
            return false;
        }
        return true;
    }


    private void addError(TextField textField) {
        // Tests the list's string form, so a class whose name merely contains "error" also counts
        // as present.
        String styleClasses = textField.getStyleClass().toString();
        if (!styleClasses.contains("error")) {
            textField.getStyleClass().add("error");
        }
    }

    private void removeError(TextField textField) {
        // Removes a single "error" entry, whereas removeErrorAfterButton uses removeAll to drop
        // every copy.
        textField.getStyleClass().remove("error");
    }

    private void checkLogin() {
        loginTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                String login = loginTextField.getText();
                // One or two characters are too short. An empty login still goes to
                // checkExistLogin and can set loginOK, which leaves confirm to reject it as empty.
                if (login.length() != 0 && login.length() <= 2) {
                    addError(loginTextField);
                    addInfo(resources.getString("tooShortLogin"));
                    loginOK = false;
                } else {
                    try {
                        boolean exist = register.checkExistLogin(login);
                        if (exist) {
                            addError(loginTextField);
                            addInfo(resources.getString("userExists"));
                            loginOK = false;
                        } else {
                            loginOK = true;
                            removeError(loginTextField);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        loginOK = false;
                    }
                }
            } else {
                removeError(loginTextField);
                removeInfo(resources.getString("userExists"));
                removeInfo(resources.getString("tooShortLogin"));
            }
        });
    }

    private void addInfo(String info) {
        infoLabel.setText(info);
    }

    private void removeInfo(String info) {
        // Clears the label only when it shows this exact message, so a message set by another
        // field stays.
        if (infoLabel.getText().equals(info)) {
            infoLabel.setText("");
        }
    }

    private void checkTextField(TextField textField, Predicate<String> predicate, String text, VerifyEnum value) {
        textField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            String name = textField.getText();
            if (!newValue) {
                // The predicate returns true for invalid text. On success the mark is removed only
                // while this check's own message is shown, so a mark from the other listener on
                // the same field stays.
                if (predicate.test(name)) {
                    verificationListener.verify(value, false);
                    addError(textField);
                    addInfo(text);
                } else {
                    if (text.equals(infoLabel.getText())) {
                        removeError(textField);
                    }
                }
            } else {
                verificationListener.verify(value, true);
                removeError(textField);
                removeInfo(text);
            }
        });
    }

    private void toUpperCaseFirstLetters(TextField textField) {
        // On each key release the first character is uppercased and the caret moved to the end;
        // for example, "anna" becomes "Anna".
        textField.setOnKeyReleased(event -> {
            String text = textField.getText();
            if (text.length() >= 1) {
                textField.setText(text.substring(0, 1).toUpperCase() + text.substring(1));
                textField.positionCaret(textField.getLength());
            }
        });
    }

    private void verify(VerifyEnum value, boolean isCorrect) {
        // Only name, surname and company are tracked this way; any other value is ignored.
        switch (value) {
            case name: {
                nameOK = isCorrect;
                break;
            }
            case surname: {
                surnameOK = isCorrect;
                break;
            }
            case company: {
                companyOK = isCorrect;
                break;
            }
            default: {
                break;
            }
        }
    }

    private void createAlert(String info) {
        addAlert(resources, info);
    }

    private void close() {
        ((Stage) loginLayout.getScene().getWindow()).close();
    }


}
