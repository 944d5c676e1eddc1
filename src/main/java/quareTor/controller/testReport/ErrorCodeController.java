/*
 * Backs an error window with a message label, four fixed explanatory labels filled from the bundle
 * and a close button that closes the window.
 */
package quareTor.controller.testReport;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class ErrorCodeController {

    @FXML
    URL location;

    @FXML
    ResourceBundle resources;

    @FXML
    private BorderPane mainLayout;

    @FXML
    private Label alertLabel;

    @FXML
    private Label tempLabel;

    @FXML
    private Label radioLabel;

    @FXML
    private Label aarLabel;

    @FXML
    private Label moreLabel;

    @FXML
    private Button exitButton;

    public void initialize() {
        tempLabel.setText(resources.getString("errorTempLabel"));
        aarLabel.setText(resources.getString("inconsistencyAAR"));
        radioLabel.setText(resources.getString("inconsistencyRf"));
        moreLabel.setText(resources.getString("moreThanOne"));
        // The window is not known during initialize, so binding the close action waits for a later
        // pulse.
        Platform.runLater(() -> {
            Stage stage = ((Stage) mainLayout.getScene().getWindow());
            exitButton.setOnAction(event -> {
                stage.close();
            });
        });
    }

    /**
     * Sets the message the caller passes in, and the close text from the bundle, after the view is
     * loaded.
     */
    public void setTextAlertLabel(String textAlertLabel) {
        alertLabel.setText(textAlertLabel);
        exitButton.setText(resources.getString("closeButton"));
    }
}
