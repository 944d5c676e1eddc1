/*
 * Holds the FXML-injected label and the yes and no buttons and hands them out through getters, so
 * the opener sets the question text and attaches both handlers itself; FXMLLoader fills location
 * and resources by their field names.
 */
package quareTor.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * A yes/no question; the caller sets the texts and the buttons' actions.
 */
public class OverwriteDeleteSettingsController {

    @FXML
    URL location;

    @FXML
    ResourceBundle resources;

    @FXML
    private Label overwriteOrDeleteLabel;

    @FXML
    private Button overwriteDeleteYesButton;

    @FXML
    private Button overwriteDeleteNoButton;

    public Label getOverwriteOrDeleteLabel() {
        return overwriteOrDeleteLabel;
    }

    public Button getOverwriteDeleteYesButton() {
        return overwriteDeleteYesButton;
    }

    public Button getOverwriteDeleteNoButton() {
        return overwriteDeleteNoButton;
    }
}
