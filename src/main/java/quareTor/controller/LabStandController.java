/*
 * Lets a user register several four-probe loggers in two steps. First they enter how many ids they
 * have (1 to 35); the controller builds that many text fields, grows the window to fit them and
 * enables the Add button. Add then checks every field, trims and uppercases the ids and hands them
 * to FourProbesLoggerDb. The window closes on success, and a translated alert reports the outcome.
 * The fields in vBoxToAdd are shared state: the confirm handler rebuilds them, and enterUtility
 * and removeErrorUtility attach key and focus handlers to each new set.
 */
package quareTor.controller;

import quareTor.controller.testReport.AlertsViewable;
import quareTor.model.ButtonSVG;
import quareTor.model.databaseModel.FourProbesLoggerDb;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

public class LabStandController implements AlertsViewable {
    @FXML
    private URL location; // Value injected by FXMLLoader

    @FXML
    private ResourceBundle resources; // Value injected by FXMLLoader

    @FXML // fx:id="mainScroll"
    private ScrollPane mainScroll; // Value injected by FXMLLoader

    @FXML // fx:id="addLoggerLabel"
    private Label addLoggerLabel; // Value injected by FXMLLoader

    @FXML // fx:id="howManyLabel"
    private Label howManyLabel; // Value injected by FXMLLoader

    @FXML // fx:id="vBoxToAdd"
    private VBox vBoxToAdd; // Value injected by FXMLLoader

    @FXML // fx:id="howManyTextField"
    private TextField howManyTextField; // Value injected by FXMLLoader

    @FXML // fx:id="hBoxHeader"
    private HBox hBoxHeader; // Value injected by FXMLLoader

    @FXML // fx:id="buttonAdd"
    private Button buttonAdd; // Value injected by FXMLLoader

    @FXML // fx:id="confirmAmountButton"
    private Button confirmAmountButton; // Value injected by FXMLLoader

    /**
     * Runs after FXML injection, so the fields and resources are set here. Pressing Enter in the
     * amount field acts like clicking the confirm button.
     */
    public void initialize() {
        addTranslation();
        setOnButtonAddAction();
        howManyTextField.setOnKeyPressed((KeyEvent event) -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                confirmAmountButton.fire();
            }
        });
        addButton();
    }

    private void addTranslation() {
        addLoggerLabel.setText(resources.getString("fourProbesLogger"));
        addLoggerLabel.getStyleClass().add("mainLabel");
        howManyLabel.setText(resources.getString("howManyFourProbes"));
        buttonAdd.setText(resources.getString("labelChoseLanguageSubmit"));
        new ButtonSVG().styleSVGtoButton(confirmAmountButton, "ADD");
    }

    private void addButton() {
        // Add stays disabled until a valid amount has produced fields to read.
        buttonAdd.setDisable(true);

        confirmAmountButton.setOnAction((ActionEvent event) -> {
            try {
                String amount = howManyTextField.getText();
                // Rejects any text holding a space or ASCII punctuation, which includes minus
                // signs and decimal points. So "-3" or "1.5" get the range alert without parsing.
                // Letters pass this test and fail in parseInt instead, as does an empty string.
                if (!amount.matches(".*[ -/:-@\\[-`{-~].*")) { // check also special chars.
                    int count = Integer.parseInt(amount);

                    // E.g. "12" builds 12 fields, while "0" or "36" show the range alert.
                    if (count > 0 && count <= 35) {
                        Window window = mainScroll.getScene().getWindow();
                        ObservableList<Node> children = vBoxToAdd.getChildren();
                        // The height is reduced by the same formula used when growing, computed
                        // from the old field count before the fields are removed, so repeated
                        // confirms do not keep enlarging the window. E.g. replacing 3 fields with
                        // 5 first subtracts 110 and then adds 130.
                        if (children.size() > 0) {
                            // remove the height taken by the old text fields
                            window.setHeight(window.getHeight() - (children.size() * 10 + 80));
                            vBoxToAdd.getChildren().removeAll(children);
                            hBoxHeader.getChildren().removeAll(hBoxHeader.getChildren());
                        }

                        // adding header with label
                        Label lab = new Label(resources.getString("enterLoggerId"));

                        hBoxHeader.setAlignment(Pos.CENTER);
                        hBoxHeader.getChildren().add(lab);

                        HBox.setMargin(lab, new Insets(15, 10, 0, 10));
                        VBox.setMargin(vBoxToAdd, new Insets(10, 0, 0, 0));

                        //Adding new TextFields
                        for (int j = 0; j < count; j++) {
                            TextField textField = new TextField();
                            textField.setAlignment(Pos.CENTER);
                            vBoxToAdd.setAlignment(Pos.CENTER);
                            vBoxToAdd.getChildren().add(textField);
                            VBox.setMargin(textField, new Insets(10, 50, 0, 50));
                            // Only the first new field asks for focus, so typing can start there.
                            if(j == 0)
                            textField.requestFocus();
                        }
                        //resizing window
                        children = vBoxToAdd.getChildren();
                        window.setHeight(window.getHeight() + (children.size() * 10 + 80));

                        // Enabling is queued on the JavaFX thread and runs after this handler
                        // finishes.
                        Platform.runLater(() -> {
                            buttonAdd.setDisable(false);
                        });

                        // Key and focus handlers are attached to the new set of fields on each
                        // confirm, because the previous fields were removed.
                        enterUtility();

                        removeErrorUtility();

                    } else {
                        addAlertWithTranslation("enterNumberInRange");
                    }

                } else {
                    addAlertWithTranslation("enterNumberInRange");
                }
            } catch (NumberFormatException e) {
                addAlertWithTranslation("enterNumberInRange");
            }
        });
    }

    /**
     * Looks up the key in the injected bundle and passes the translated text to the addAlert
     * method from AlertsViewable.
     */
    private void addAlertWithTranslation(String message) {
        addAlert(resources, resources.getString(message));
    }

    private void removeErrorUtility() {
        // Any field gaining focus clears the error mark from every field, so marks left by a
        // failed Add vanish once the user returns to edit.
        vBoxToAdd.getChildren().parallelStream().forEach(node -> {
            node.focusedProperty().addListener((observable, oldValue, newValue) -> {
                if (newValue) {
                    vBoxToAdd.getChildren().forEach(e -> e.getStyleClass().removeAll("error"));
                }
            });
        });
    }

    /**
     * Sets action of button Add. Marks every invalid logger id and, if all entered ids are valid, passes
     * the ids to the database; with several fields each distinct id is passed once.
     */
    private void setOnButtonAddAction() {
        buttonAdd.setOnAction((ActionEvent event) -> {
            ObservableList<Node> children = vBoxToAdd.getChildren();
            // Every field is checked, on this thread, so each invalid one gets its mark.
            boolean isCorrect = children.stream().filter(element -> {
                String trim = ((TextField) element).getText().trim().toUpperCase();
                // An id is valid when, after trimming, it has at least 7 characters. E.g. "
                // ab12345 " becomes "AB12345" and passes.
                if (!trim.equals("") && trim.length() >= 7) {
                    return true;
                } else {
                    // The contains check keeps the class from being added twice when Add is
                    // clicked repeatedly.
                    if (!element.getStyleClass().contains("error"))
                        element.getStyleClass().add("error");
                }
                return false;
            }).count() == children.size();

            // True only when the number of fields passing the filter equals the number of fields,
            // so one invalid field fails the whole submit.
            if (isCorrect) {
                boolean properAdd = false;
                if (children.size() > 1) {
                    // Groups the ids and keeps each one once, e.g. A, A, B gives [A, B].
                    List<String> collect = children.parallelStream()
                            .map(e -> ((TextField) e).getText().trim().toUpperCase())
                            .collect(Collectors.groupingBy(Function.identity())).entrySet().stream()
                            .map(Map.Entry::getKey).collect(Collectors.toList());

                    // The ids are the keys of a grouping map, so the list order follows the map's
                    // iteration rather than the order of the fields.
                    properAdd = new FourProbesLoggerDb().addLoggerToDatabase(collect);
                } else {
                    // A single field needs no grouping, so its one id is passed as a one-element
                    // list.
                    List<String> collect = children.parallelStream()
                            .map(e -> ((TextField) e).getText().trim().toUpperCase()).collect(Collectors.toList());
                    properAdd = new FourProbesLoggerDb().addLoggerToDatabase(collect);
                }
                // On success the window is closed before the confirmation alert appears. On
                // failure it stays open with the entered ids still in place.
                if (properAdd) {
                    ((Stage) mainScroll.getScene().getWindow()).close();
                    addAlertWithTranslation("addedCorrectly");
                } else {
                    addAlertWithTranslation("errorDuringOperation");
                }
            } else {
                addAlertWithTranslation("incorrectInputData");
            }
        });
    }

    /**
     * Gives each field except the last an Enter handler that moves focus to the next field and
     * scrolls by one field's share of the scroll range. E.g. with 4 fields, each Enter adds 0.25
     * to the scroll value. The scroll is skipped while the confirm button holds focus.
     */
    private void enterUtility() {
        ObservableList<Node> children = vBoxToAdd.getChildren();
        for (int i = 0; i < children.size() - 1; i++) {
            Node node = children.get(i);
            // The lambda needs a final copy of the loop index to know which field comes next.
            final int actualIndex = i;
            node.setOnKeyPressed(event -> {
                if (event.getCode().equals(KeyCode.ENTER)) {
                    children.get(actualIndex + 1).requestFocus();
                    int size = children.size();
                    double step = 1.0 / size;
                    if (!confirmAmountButton.isFocused())
                        mainScroll.setVvalue(mainScroll.getVvalue() + step);
                }
            });
        }
        // Only called after at least one field was added, so the last index exists. Enter in the
        // last field jumps the scroll to the bottom.
        children.get(children.size() - 1).setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER) && !confirmAmountButton.isFocused()) {
                mainScroll.setVvalue(1.0);
            }
        });
    }
}
