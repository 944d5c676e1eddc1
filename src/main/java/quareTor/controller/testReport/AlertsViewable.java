/*
 * Lets a screen that implements this interface open a modal message window built from the
 * AlertsView layout, with the message text handed to that layout's controller.
 */
package quareTor.controller.testReport;

import quareTor.AppSettings;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * Screens that show a message in the modal AlertsView.
 */
public interface AlertsViewable {

    default void addAlert(ResourceBundle bundle, String message) {
        try {
            // The bundle given to the loader supplies the localized texts that the layout refers
            // to.
            FXMLLoader loader = new FXMLLoader(AlertsViewable.class.getResource("/view/AlertsView.fxml"), bundle);
            Parent parent = loader.load();
            Stage stage = new Stage();
            stage.setScene(new Scene(parent));
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle(AppSettings.appName);
            stage.getIcons().add(new Image("images/icon.png"));
            stage.setResizable(false);
            // The controller exists only after load, so the message is set here, before the window
            // is shown.
            AlertsViewController controller = loader.getController();
            controller.setTextAlertLabel(message);
            stage.show();
            // Centering after show uses the size the window takes once its scene has been laid
            // out.
            stage.centerOnScreen();
        } catch (IOException e) {
            // A layout that fails to load opens no window, and the error goes only to the stack
            // trace.
            e.printStackTrace();
        }
    }
}
