/*
 * Backs a small alert window that shows one message with a localized close button. Either the
 * button or Enter closes the window.
 */
package quareTor.controller.testReport;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

public class AlertsViewController {

    @FXML
    URL location;

    @FXML
    ResourceBundle resources;

    @FXML
    private Label alertLabel;

    @FXML
    private Button exitButton;

    @FXML
    private BorderPane mainLayout;

    public void initialize() {
        // The scene and window are not attached yet during initialize, so the stage lookup and
        // handlers are deferred to a later pulse.
        Platform.runLater(() -> {
            Stage stage = ((Stage) mainLayout.getScene().getWindow());
            exitButton.setOnAction(event -> {
                stage.close();
            });
            mainLayout.setOnKeyPressed(event -> {
                if (event.getCode().equals(KeyCode.ENTER)) {
                    stage.close();
                }
            });
        });
    }

    /**
     * The caller sets the message after loading; the button text also needs the injected bundle.
     */
    void setTextAlertLabel(String textAlertLabel) {
        alertLabel.setText(textAlertLabel);
        exitButton.setText(resources.getString("closeButton"));
    }
}
