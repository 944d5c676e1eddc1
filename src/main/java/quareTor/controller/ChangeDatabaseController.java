/*
 * A JavaFX yes/no dialog that, on yes, marks the app's config file in the user data folder for
 * deletion at JVM exit and then closes. No just closes.
 */
package quareTor.controller;

import quareTor.AppSettings;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class ChangeDatabaseController {

    @FXML
    URL location;
    @FXML
    ResourceBundle resources;
    @FXML
    private BorderPane mainPane;
    @FXML
    private Button yesButton;
    @FXML
    private Button noButton;
    @FXML
    private Label sureLabel;
    @FXML
    private Label notRemoveLabel;
    @FXML
    private Label newCreatorLabel;

    /**
     * Called by FXMLLoader after injection, so resources is set before the labels are translated.
     */
    public void initialize() {
        translation();
        actionButtons();
    }

    private void actionButtons() {
        noButton.setOnAction(event -> close());

        yesButton.setOnAction(event -> {
            // The config file is only marked, not removed:
            // deletion happens when the JVM exits normally, so the current session keeps using it.
            File file = new File(AppSettings.userDataFolder+File.separator+AppSettings.getConfigFileName());
            file.deleteOnExit();
            close();
        });
    }

    private void translation() {
        notRemoveLabel.setText(resources.getString("notRemoveCurrentDb"));
        newCreatorLabel.setText(resources.getString("newCreatorInfo"));
        sureLabel.setText(resources.getString("areYouSure"));
        sureLabel.getStyleClass().add("mainLabel");
        noButton.setText(resources.getString("no"));
        yesButton.setText(resources.getString("yes"));
    }

    /**
     * Closes whichever stage holds the pane, through the pane's scene.
     */
    private void close() {
        ((Stage)mainPane.getScene().getWindow()).close();
    }
}
