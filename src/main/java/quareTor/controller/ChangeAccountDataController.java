/*
 * A JavaFX controller for a window where a user changes their password and, if their role is
 * "admin" and AppSettings.isCreateReport() is false, their email too. initialize wires the
 * password pair, its live checks and the save action. One of the two start methods must then set
 * the user, because save and doAfterFindUser both read it. The checks mark bad input with the
 * "error" style class and show one message at a time in infoHBox. Save reads those marks and the
 * shared TextFieldEnum flags, then calls the Login update method for each shown pair.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.controller.testReport.AlertsViewable;
import quareTor.login.controller.CheckBoxDisableAble;
import quareTor.login.model.Login;
import quareTor.model.Tooltip;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * addAlert and toolTip, used below, come from the two implemented interfaces.
 */
public class ChangeAccountDataController implements AlertsViewable, Tooltip {

    @FXML
    private URL                        location;
    @FXML
    private ResourceBundle             resources;
    @FXML
    private BorderPane                 parentBorderPane;
    @FXML
    private Label                      titleLabel;
    @FXML
    private Label                      userLabel;
    @FXML
    private Button                     saveButton;
    @FXML
    private GridPane                   mainGrid;
    @FXML
    private Label                      passwordLabel;
    @FXML
    private PasswordField              passwordField;
    @FXML
    private PasswordField              rePasswordField;
    @FXML
    private Label                      rePasswordLabel;
    @FXML
    private HBox                       infoHBox;
    @FXML
    private HBox                       checkBoxesHBox;
    /**
     * Set once in initialize to a toggle of a check box's disabled state, so while one pair is
     * hidden the other pair's check box is locked and cannot be unticked too.
     */
    private CheckBoxDisableAble        checkBoxDisableAble;
    private Login                      loginModel;
    private Window                     window;
    private UserQuareTor                 user;

    /**
     * Password entries are put in at initialize and email entries only on the admin path; a hidden
     * pair keeps its entries, and its enum flag tells whether it is on screen.
     */
    private Map<TextFieldEnum, TextField> textFieldMap;
    private Map<TextFieldEnum, Label>     labelMap;
    /**
     * Set after every save click, whatever the outcome, so the next focus change on a field clears
     * the message once.
     */
    private boolean                       afterButtonAction = false;
    /**
     * True only after startChangePasswordFromCode; a successful save then also closes
     * fromCodeStage and deletes the reset code.
     */
    private boolean                       isFromCode        = false;
    private Stage                         fromCodeStage;


    /**
     * Called by FXMLLoader after injection, so resources and the controls are set before the maps
     * and labels read them.
     */
    public void initialize() {
        createAndInitializeMaps();
        translate();
        loginModel = new Login();
        // During initialize the root is not yet in a window, so the window is looked up later on
        // the FX thread.
        Platform.runLater(() -> {
            window = parentBorderPane.getScene().getWindow();
            ((Stage) window).setTitle(AppSettings.appName + " - " + resources.getString(
                "changeUserDetails"));
        });
        checkPasswordField();
        saveButton.setOnAction(event -> {
            // haveError also marks empty fields red, so a click with blank fields shows where
            // input is missing.
            if (haveError()) {
                addInfoText(resources.getString("compleateAll"), true);
            }else {
                // Both start true so a pair hidden by its check box counts as success.
                boolean isOkPassword = true;
                boolean isOkEmail = true;

                if(TextFieldEnum.password.isExist()){
                    isOkPassword = loginModel.updatePassword(user,textFieldMap.get(TextFieldEnum.password).getText());
                }
                if(TextFieldEnum.email.isExist()){
                    // Lowercased and trimmed the same way the email checks test it.
                    isOkEmail = loginModel.updateEmail(user, textFieldMap.get(TextFieldEnum.email).getText().toLowerCase().trim());
                }

                // If either update fails, the window stays open with the entered values.
                if (isOkEmail && isOkPassword) {
                    addAlert(resources, resources.getString("accountDetailsSaved"));
                    if(isFromCode){
                        // The code-entry stage is closed and the reset code for this user id is
                        // deleted only after both updates succeed.
                        fromCodeStage.close();
                        loginModel.deleteResetPasswordCodeByUser(user.getId());
                    }
                    ((Stage) window).close();
                }
            }
            afterButtonAction = true;
        });
        // setCheckBoxDisableAble keeps only the first value it receives.
        setCheckBoxDisableAble(checkBox -> checkBox.setDisable(!checkBox.isDisabled()));
    }

    /**
     * Marks existing fields that are empty or already flagged. The final check covers every existing
     * field; a removed field's mark does not count.
     */
    private boolean haveError() {
        for(TextFieldEnum value:TextFieldEnum.values()){
            if(value.isExist()){
                TextField textField = textFieldMap.get(value);
                // A field counts as bad if it is already marked or empty; for example, an empty
                // confirmation is marked here even though its key handler never marks an empty
                // field.
                boolean error = textField.getStyleClass().contains("error") || textField.getText().length() == 0;
                if(error){
                   addError(textField);
                }
            }
        }
        return textFieldMap.keySet().stream().anyMatch(key -> key.isExist() && textFieldMap.get(key).getStyleClass().contains("error"));
    }

    private void setCheckBoxDisableAble(CheckBoxDisableAble checkBoxDisableAble) {
        if(this.checkBoxDisableAble == null){
            this.checkBoxDisableAble = checkBoxDisableAble;
        }
    }


    private void createAndInitializeMaps() {
        // a new window starts with the password pair only, whatever an earlier window left
        for (TextFieldEnum value : TextFieldEnum.values()) {
            value.setExist(value == TextFieldEnum.password || value == TextFieldEnum.rePassword);
        }
        // Fresh maps per window, so no field from an earlier window is reused.
        textFieldMap = new HashMap<>();
        labelMap = new HashMap<>();
        textFieldMap.put(TextFieldEnum.password,passwordField);
        textFieldMap.put(TextFieldEnum.rePassword,rePasswordField);
        labelMap.put(TextFieldEnum.password,passwordLabel);
        labelMap.put(TextFieldEnum.rePassword,rePasswordLabel);
        toolTip(resources.getString("requirementsPass"),passwordField);
        toolTip(resources.getString("samePassword"),rePasswordField);
    }

    /**
     * Live checks for the password; each key release also rechecks the confirmation, because
     * editing the password can break or create a match.
     */
    private void checkPasswordField() {
        passwordField.setOnKeyReleased(event -> {
            String password = passwordField.getText();
            int size = password.length();
            // For example "Secret1" has an upper-case S, a digit and 7 characters, so it passes;
            // "abc" fails.
            if (passwordMatches(password)) {
                removeError(passwordField);
                // With false, the requirement message is removed only if that same text is
                // showing.
                addInfoText(resources.getString("requirementsPassLabel"), false);
            } else {
                addError(passwordField);
                // The first character only turns the field red; the requirement message appears
                // from the second character on.
                if (size >= 2) {
                    addInfoText(resources.getString("requirementsPassLabel"), true);
                }
            }
            // The confirmation is cleared only when it equals a valid password; otherwise it is
            // marked red unless it is empty.
            if (rePasswordField.getText().equals(password) && !passwordField.getStyleClass().contains("error")) {
                removeError(rePasswordField);
            } else if(rePasswordField.getText().length()>0){
                addError(rePasswordField);
            }
        });
        passwordField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                // Focusing an empty password clears its mark so the field starts neutral.
                if (passwordField.getText().length() == 0) {
                    removeError(passwordField);
                }
                // The requirement message is shown only if no other message holds the info area.
                if (infoHBox.getChildren().size() == 0 && passwordField.getStyleClass().contains("error")) {
                    addInfoText(resources.getString("requirementsPassLabel"), true);
                }
            } else {
                // On focus loss the message is added later on the FX thread, and only if the field
                // is still marked.
                Platform.runLater(() -> {
                    if (passwordField.getStyleClass().contains("error")) {
                        addInfoText(resources.getString("requirementsPassLabel"), true);
                    }
                });
            }
        });
        checkRePasswordField();
    }




    /**
     * matches must cover the whole string, hence the .* around each class; the rule needs an A–Z
     * letter, a digit and at least 6 characters.
     */
    private boolean passwordMatches(String password) {
        return password.matches(".*[A-Z].*") && password.matches(".*[0-9].*") && password.length() >= 6;
    }

    /**
     * Called once per email predicate, so each focus change runs one listener per check, each with
     * its own message; checkReEmail runs per call, its key handlers replacing the earlier ones
     * while its focus listener is added again.
     */
    private void checkEmailPredicate(TextField emailTextField, TextField reEmailTextField, Predicate<String> predicate, String errorString) {
        emailTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if(!newValue) {
                    // When focus moves to the save button, only the mark is set and no message is
                    // shown.
                    if (!saveButton.isFocused()) {
                        String email = emailTextField.getText().toLowerCase().trim();
                        if (predicate.test(email)) {
                            if (!emailTextField.getStyleClass().contains("error")) {
                                removeError(emailTextField);
                            }
                            // A passing value removes this check's message if it is the one
                            // showing.
                            addInfoText(errorString, false);
                        } else if (email.length() != 0) {
                            addInfoText(errorString, true);
                            addError(emailTextField);
                        }
                    } else {
                        if (!predicate.test(emailTextField.getText().toLowerCase().trim())) {
                            addError(emailTextField);
                        }
                    }
                }else{
                    // Focus gain clears the mark and this check's message while the user edits.
                    removeError(emailTextField);
                    addInfoText(errorString, false);
                }
        });
        checkReEmail(emailTextField, reEmailTextField);
    }

    private void checkReEmail(TextField emailTextField, TextField reEmailTextField) {
        // editing the email can make a matching confirmation stale
        emailTextField.setOnKeyReleased(event -> {
            // Same rule as for passwords: the confirmation clears only if it matches an email that
            // is not marked.
            if (reEmailTextField.getText().equals(emailTextField.getText()) && !emailTextField.getStyleClass().contains("error")) {
                removeError(reEmailTextField);
            } else if (reEmailTextField.getText().length() > 0) {
                addError(reEmailTextField);
            }
        });
        reEmailTextField.setOnKeyReleased(event -> {
            String reEmail = reEmailTextField.getText();
            int size = reEmail.length();
            boolean error = emailTextField.getStyleClass().contains("error");
            if (reEmail.equals(emailTextField.getText()) && !error) {
                removeError(reEmailTextField);
            } else {
                if(size>0){
                    addError(reEmailTextField);
                }
            }
        });
        reEmailTextField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                if(!emailTextField.getStyleClass().contains("error") && emailTextField.getText().equals(reEmailTextField.getText())){
                    removeError(reEmailTextField);
                }
            }else{
                // Leaving an empty confirmation clears its mark, so a blank field is not red until
                // save.
                if(reEmailTextField.getText().length() == 0){
                    removeError(reEmailTextField);
                }
            }
        });
    }

    /**
     * An AddressException from either the constructor or validate gives false.
     */
    private boolean isValidEmailAddress(String emailString) {
        try {
            InternetAddress email = new InternetAddress(emailString);
            email.validate();
            return true;
        } catch (AddressException ex) {
            return false;
        }
    }

    /**
     * Confirmation checks: a match with an unmarked password clears the mark, a non-empty mismatch
     * sets it, and typing never marks an empty confirmation.
     */
    private void checkRePasswordField() {
        rePasswordField.setOnKeyReleased(event -> {
            String password = rePasswordField.getText();
            boolean error = passwordField.getStyleClass().contains("error");
            if (password.equals(passwordField.getText()) && !error) {
                removeError(rePasswordField);
            } else {
                if(rePasswordField.getText().length()>0){
                    addError(rePasswordField);
                }
            }
        });
        rePasswordField.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if(newValue){
                if(!passwordField.getStyleClass().contains("error") && passwordField.getText().equals(rePasswordField.getText())){
                    removeError(rePasswordField);
                }
            }else{
                if(rePasswordField.getText().length() == 0){
                    removeError(rePasswordField);
                }
            }
        });
    }

    private void removeError(TextField textField) {
        // removeAll drops every "error" entry.
        textField.getStyleClass().removeAll("error");
    }

    private void addError(TextField textField) {
        // The class is added at most once, so one removeError call always clears it.
        if (!textField.getStyleClass().contains("error")) {
            textField.getStyleClass().add("error");
        }
    }

    private void translate() {
        passwordLabel.setText(resources.getString("password"));
        rePasswordLabel.setText(resources.getString("confPass"));
        saveButton.setText(resources.getString("buttonSaveConfirm"));
        titleLabel.setText(resources.getString("userName"));
    }

    /**
     * Rows 0 and 1 equal the ordinals of email and reEmail, the same row index checkBoxesAction
     * uses when it adds a pair back.
     */
    private void adminChangeAccountData() {
        TextField emailTextField = new TextField();

        Label emailLabel = new Label("Email");
        mainGrid.add(emailLabel, 0, 0);
        mainGrid.add(emailTextField, 1, 0);
        setMargin(emailTextField);
        setMargin(emailLabel);

        TextField reEmailTextField = new TextField();

        Label reEmailLabel = new Label(resources.getString("confirmEmail"));
        mainGrid.add(reEmailLabel, 0, 1);
        mainGrid.add(reEmailTextField, 1, 1);
        setMargin(reEmailTextField);
        setMargin(reEmailLabel);

        addEmailToMap(emailTextField, reEmailTextField, emailLabel, reEmailLabel);
        // Two checks on the same field: format first, then whether the address is already stored.
        checkEmailPredicate(emailTextField, reEmailTextField, this::isValidEmailAddress,
            resources.getString("validEmail"));
        checkEmailPredicate(emailTextField, reEmailTextField, this::isNotDuplicate,
            resources.getString("storedEmail"));
        prepareCheckBoxes();
        toolTip(resources.getString("validEmail"),emailTextField);
    }

    /**
     * True only when checkExistEmail reports no match; a database error counts as a duplicate, so
     * the field gets marked.
     */
    private boolean isNotDuplicate(String email) {
        try {
            if(!loginModel.checkExistEmail(email)){
                return true;
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }


    private void prepareCheckBoxes() {
        CheckBox passwordCheckBox = new CheckBox(resources.getString("changePass"));
        CheckBox emailCheckBox = new CheckBox(resources.getString("changeEmail"));
        // Both start ticked, matching both pairs being on screen.
        passwordCheckBox.setSelected(true);
        emailCheckBox.setSelected(true);
        checkBoxesHBox.getChildren().addAll(passwordCheckBox, emailCheckBox);
        HBox.setMargin(passwordCheckBox, new Insets(10, 10, 5, 0));
        HBox.setMargin(emailCheckBox, new Insets(10, 0, 5, 10));
        // Each check box is handed the other one, so changing one locks or unlocks its partner.
        checkBoxesAction(passwordCheckBox, TextFieldEnum.password,emailCheckBox);
        checkBoxesAction(emailCheckBox, TextFieldEnum.email,passwordCheckBox);
    }

    private void checkBoxesAction(CheckBox checkBoxToAction, TextFieldEnum value, CheckBox toChange) {
        checkBoxToAction.setOnAction(event -> {
            removeInfo();
            TextFieldEnum[] values = TextFieldEnum.values();
            // the field and its confirmation field follow each other in the enum
            List<TextFieldEnum> list = new ArrayList<>();
            // For email (ordinal 0) the list is email and reEmail (1); for password (2) it is
            // password and rePassword (3).
            list.add(values[value.ordinal()]);
            list.add(values[value.ordinal()+1]);
            if (!checkBoxToAction.isSelected()) {
                for(TextFieldEnum key:list){
                    mainGrid.getChildren().removeAll(textFieldMap.get(key), labelMap.get(key));
                    values[key.ordinal()].setExist(false);
                    // Text is cleared so a pair shown again starts empty and is not sent on save.
                    textFieldMap.get(key).setText("");
                }
                // The window shrinks 82 pixels per hidden pair and grows by the same amount when
                // the pair returns.
                window.setHeight(window.getHeight() - 82);
                checkBoxDisableAble.changeState(toChange);
            } else {
                for(TextFieldEnum key:list){
                    // Re-added at the row equal to the ordinal, so email goes back to rows 0–1 and
                    // password to rows 2–3.
                    mainGrid.add(labelMap.get(key), 0, key.ordinal());
                    mainGrid.add(textFieldMap.get(key), 1, key.ordinal());
                    values[key.ordinal()].setExist(true);
                }
                checkBoxDisableAble.changeState(toChange);
                window.setHeight(window.getHeight() + 82);
            }
            // Enter navigation is rewired because the set of shown fields has changed.
            textFieldUtility();
        });
    }

    private void addEmailToMap(TextField emailTextField, TextField reEmailTextField, Label emailLabel,
                               Label reEmailLabel) {
        // The enum flags are shared by every instance of this controller; each window resets them
        // when it is created.
        TextFieldEnum.email.setExist(true);
        TextFieldEnum.reEmail.setExist(true);
        textFieldMap.put(TextFieldEnum.email,emailTextField);
        textFieldMap.put(TextFieldEnum.reEmail,reEmailTextField);
        labelMap.put(TextFieldEnum.email,emailLabel);
        labelMap.put(TextFieldEnum.reEmail,reEmailLabel);
    }

    private void setMargin(Node node) {
        GridPane.setMargin(node, new Insets(5, 0, 5, 0));
    }

    /**
     * Entry point for a logged-in user; sets the user and then builds the fields that fit their
     * role.
     */
    public void startChangePasswordFromSettings(UserQuareTor user) {
        this.user = user;
        userLabel.setText(this.user.getLogin());
        doAfterFindUser();
    }

    /**
     * One message at a time. With "X" showing, ("X", false) removes it and shrinks the window 30
     * pixels, ("Y", true) replaces the text, and ("Y", false) does nothing. With nothing showing,
     * only ("Y", true) adds a red label and grows the window 30 pixels.
     */
    private void addInfoText(String infoText, boolean addError) {
        if (infoHBox.getChildren().size() > 0) {
            Label label = (Label) infoHBox.getChildren().get(0);
            if (infoText.equals(label.getText()) && !addError) {
                infoHBox.getChildren().removeAll(infoHBox.getChildren());
                window.setHeight(window.getHeight() - 30);
            } else if (!infoText.equals(label.getText()) && addError) {
                label.setText(infoText);
            }
        } else if (addError) {
            Label label = new Label(infoText);
            label.getStyleClass().add("error");
            infoHBox.getChildren().addAll(label);
            HBox.setMargin(label, new Insets(10, 0, 0, 0));
            Platform.runLater(() -> window.setHeight(window.getHeight() + 30));
        }
    }

    private void removeInfoAfterButton() {
        // Runs at most once per save click, because the flag is reset here.
        if(afterButtonAction){
            removeInfo();
            afterButtonAction = false;
        }
    }

    private void removeInfo() {
        // The window shrinks only when a label was actually removed, matching the 30 pixels added
        // when it was shown.
        if (infoHBox.getChildren().size() > 0) {
            infoHBox.getChildren().removeAll(infoHBox.getChildren());
            window.setHeight(window.getHeight() - 30);
        }
    }

    /**
     * Entry point when the password is reset with a code; sets the flag and stage that make a
     * successful save close the code window too.
     */
    public void startChangePasswordFromCode(UserQuareTor user, VBox mainLayout) {
        Platform.runLater(() -> fromCodeStage = (Stage) mainLayout.getScene().getWindow());
        isFromCode = true;
        this.user = user;
        userLabel.setText(this.user.getLogin());
        doAfterFindUser();
    }

    private void doAfterFindUser() {
        // Admins outside report creation get the email pair and start in the email field; everyone
        // else starts in the password field.
        if(this.user.getUserRole().equals("admin") && !AppSettings.isCreateReport()){
            adminChangeAccountData();
            textFieldMap.get(TextFieldEnum.email).requestFocus();
        }else{
            textFieldMap.get(TextFieldEnum.password).requestFocus();
        }
        // Deferred to the FX thread. It adds a focus listener only to fields shown at that moment,
        // so any focus change there can clear the message left by a save.
        Platform.runLater(() -> {
            textFieldUtility();
            textFieldMap.keySet().forEach(key -> {
                if(key.isExist()){
                    textFieldMap.get(key).focusedProperty().addListener(observable -> {
                        removeInfoAfterButton();
                    });
                }
            });
        });
    }

    // Enter in a field moves focus to the next existing field
    private void textFieldUtility() {
        // When the current user is not "admin", the email flags are turned off before links are
        // built.
        if(!AppSettings.getCurrentUser().equals("admin")){
            TextFieldEnum.email.setExist(false);
            TextFieldEnum.reEmail.setExist(false);
        }
        Arrays.stream(TextFieldEnum.values()).forEach(key -> {
            // Each field is linked to the next constant if both are shown; for example password
            // links to rePassword, and reEmail links to password only when both pairs are on
            // screen; the last constant has no successor.
            if(key.ordinal()<TextFieldEnum.values().length-1){
                int next = key.ordinal() + 1;
                TextFieldEnum value = TextFieldEnum.values()[next];
                if(value.isExist() && key.isExist()){
                    textFieldMap.get(key).setOnKeyPressed(event -> {
                        if (event.getCode().equals(KeyCode.ENTER)) {
                            textFieldMap.get(value).requestFocus();
                        }
                    });
                }
            }
        });
    }


    /**
     * Order matters: each field is followed by its confirmation, and ordinals double as grid rows.
     */
    private enum TextFieldEnum{
        /**
         * These defaults are overwritten by createAndInitializeMaps for each new window.
         */
        email(false),reEmail(false),password(true),rePassword(true);

        /**
         * Enum constants are single shared objects, so this flag is global: each new window resets
         * it in createAndInitializeMaps.
         */
        private boolean exist;

        TextFieldEnum(boolean exist) {
            this.exist = exist;
        }

        public boolean isExist() {
            return exist;
        }

        public void setExist(boolean exist) {
            this.exist = exist;
        }
    }
}
