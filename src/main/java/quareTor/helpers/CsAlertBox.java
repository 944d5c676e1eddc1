/*
 * Shows a message in a small modal window and makes the caller wait until the user closes it.
 */
package quareTor.helpers;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * A modal message window with one close button. display blocks until the window is closed.
 */
public class CsAlertBox {

    public static void display(String title, String message) {
        Stage window = new Stage();
        // Application modality blocks input to every other window of the program while this one is
        // open.
        window.initModality(Modality.APPLICATION_MODAL);
        window.setTitle(title);
        window.getIcons().add(new Image("images/icon.png"));
        window.setMinWidth(300);

        Label label = new Label(message);
        label.setWrapText(true);
        // Long messages wrap at 460 px, so the window grows taller rather than wider; the minimum
        // width of 300 keeps short messages from giving a narrow window.
        label.setMaxWidth(460);
        Button closeButton = new Button("OK");
        // As the default button, OK is also fired by the Enter key.
        closeButton.setDefaultButton(true);
        closeButton.setOnAction(e -> window.close());

        VBox layout = new VBox(15, label, closeButton);
        layout.setAlignment(Pos.CENTER);
        layout.setPadding(new Insets(20));
        window.setScene(new Scene(layout));
        // showAndWait returns only once the window is closed, so code after display runs after the
        // user has dismissed the message.
        window.showAndWait();
    }
}
