/*
 * Backs a modal form window that either adds or edits one test-report entity or, reused, deletes a
 * tester. adds builds the field grid for the entity, keeps its field map and chains Enter-key
 * focus through the fields. actionButtons then makes the save button copy the fields into the
 * entity and pass it to AddEditHelper. deleteUser instead fills the window with a filtered user
 * list and rebinds the same save button to delete the chosen user. Whichever of actionButtons and
 * deleteUser is called last owns the button's action.
 */
package quareTor.controller.testReport;

import quareTor.helpers.enums.testReportEnum.ActionType;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.AfterActionButtonGridCreator;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class AddEditController {
    @FXML
    URL location;

    @FXML
    ResourceBundle resources;

    @FXML
    private Label titleLabel;

    @FXML
    private Button saveButton;

    @FXML
    private AnchorPane mainAnchor;

    @FXML
    private BorderPane parentBorderPane;

    private HashMap<ReportEnumParent, TextField> textFieldMap;
    private EntityTestReport entity;
    private boolean isEdit;

    /**
     * The handler reads entity and textFieldMap only when clicked, so adds must have run before
     * the first click, or entity is null and the click throws.
     */
    void actionButtons(TestReportController controller) {
        saveButton.setOnAction(event -> {
            // The typed values are written into the entity before the helper runs, so its
            // blank-name and duplicate checks see the new values, not the stored ones.
            entity.createFromTextFieldMap(textFieldMap);
            AddEditHelper addEditHelper = new AddEditHelper(
                    entity, textFieldMap, isEdit, getStage(), controller, resources);
            addEditHelper.afterButtonAction();
        });

    }

    void adds(ActionType type, EntityTestReport entity, boolean isEdit) {
        saveButton.setText(resources.getString("buttonSaveConfirm"));
        // The title comes from the bundle key that the entity reports through getNameBase.
        titleLabel.setText(resources.getString(entity.getNameBase()));

        this.isEdit = isEdit;
        this.entity = entity;
        // The grid creator builds the grid and, with it, the map from each ReportEnumParent to its
        // text field; the map is kept for saving and for focus order.
        AfterActionButtonGridCreator afterAction = new AfterActionButtonGridCreator(this.entity, isEdit, resources);
        GridPane mainGrid = afterAction.returnGridPaneForAction();
        this.textFieldMap = afterAction.getTextFieldMap();
        mainAnchor.getChildren().addAll(mainGrid);
        // Anchoring all four sides at 10 px keeps the grid stretched to the pane with a margin.
        AnchorPane.setTopAnchor(mainGrid, 10.0);
        AnchorPane.setLeftAnchor(mainGrid, 10.0);
        AnchorPane.setRightAnchor(mainGrid, 10.0);
        AnchorPane.setBottomAnchor(mainGrid, 10.0);

        List<TextField> textFields = new ArrayList<>();
        focusUtility(entity, textFields);
    }

    /**
     * Orders the fields as entity.returnEnum() lists them, focuses the first with the caret at its
     * end, and makes Enter move to the next field. For fields A, B and C, Enter in A focuses B,
     * Enter in B focuses C, and Enter in C fires save. An empty enum list makes get(0) throw, and
     * an enum with no field in the map puts null in the list.
     */
    private void focusUtility(EntityTestReport entity, List<TextField> textFields) {
        for (ReportEnumParent reportEnumParent : entity.returnEnum()) {
            textFields.add(textFieldMap.get(reportEnumParent));
        }
        textFields.get(0).requestFocus();
        textFields.get(0).positionCaret(textFields.get(0).getText().length());
        // The last field's handler is set first and the loop below stops one short of it, so this
        // handler is not overwritten. With a single field, index 0 is both first and last, and
        // Enter saves.
        textFields.get(textFields.size() - 1).setOnKeyPressed(event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                saveButton.fire();
            }
        });
        for (int i = 0; i < textFields.size(); i++) {
            if (i < textFields.size() - 1) {
                final int actualIndex = i;
                textFields.get(i).setOnKeyPressed(event -> {
                    if (event.getCode().equals(KeyCode.ENTER)) {
                        textFields.get(actualIndex + 1).requestFocus();
                        textFields.get(actualIndex + 1).positionCaret(textFields.get(actualIndex + 1).getText().length());
                    }
                });
            }
        }
    }

    /**
     * Offers only users whose registered key is empty, so every item in box1 must be a
     * UserQuareTor or the cast throws. The preselected value comes from box1, or from box2 when
     * box1 has none.
     */
    void deleteUser(ChoiceBox<EntityTestReport> box1,ChoiceBox<EntityTestReport> box2) {
        // Label and button texts are set on a later UI pulse rather than at once.
        Platform.runLater(() -> {
            titleLabel.setText(resources.getString("testers"));
            saveButton.setText(resources.getString("Button.Delete"));
        });
        ChoiceBox<EntityTestReport> boxTemp = new ChoiceBox<>();
        boxTemp.setMaxHeight(1.0);
        ObservableList<EntityTestReport> items = box1.getItems();
        List<EntityTestReport> collect = items.stream().filter(e -> ((UserQuareTor) e).getRegisteredKey().equals(""))
                .collect(Collectors.toList());
        boxTemp.getItems().addAll(collect);
        if (box1.getValue() != null) {
            boxTemp.setValue(box1.getValue());
        } else {
            boxTemp.setValue(box2.getValue());
        }
        mainAnchor.getChildren().addAll(boxTemp);
        AnchorPane.setTopAnchor(boxTemp, 13.0);
        deleteUserButton(boxTemp,box1,box2);
    }

    /**
     * Replaces the save action: with no selection a click does nothing. Otherwise it deletes the
     * row, clears both boxes' selections before removing the item so neither keeps a removed
     * value, and closes the window.
     */
    private void deleteUserButton(ChoiceBox<EntityTestReport> temp, ChoiceBox<EntityTestReport> box1, ChoiceBox<EntityTestReport> box2) {
        saveButton.setOnAction(event -> {
            if (temp.getValue() != null) {
                temp.getValue().deleteFromDatabase();
                box1.getSelectionModel().clearSelection();
                box1.getItems().remove(temp.getValue());
                box2.getSelectionModel().clearSelection();
                box2.getItems().remove(temp.getValue());
                getStage().close();
            }
        });
    }

    /**
     * Works only after the pane sits in a shown window's scene; before that getScene() returns
     * null and this throws.
     */
    public Stage getStage() {
        return ((Stage) parentBorderPane.getScene().getWindow());
    }
}
