/*
 * Drives a JavaFX screen that builds a test report. It fills choice boxes from the database with
 * an order entity, a chain of devices (EUT, type, model, RF frequency) and two test users, and it
 * wires add, edit and delete buttons to modal dialogs. Picking a parent device empties and refills
 * the next box through selection-index listeners, and setRf can lock the RF box to one N/A entry.
 * Outside code must call prepareToCreatePDF to arm the generate button. That button packs every
 * current selection and passed radio state into maps for CreatorTestReport, asks for a target file
 * and stores the report info.
 */
package quareTor.controller.testReport;

import quareTor.AppSettings;
import quareTor.MyLoggerNFC;
import quareTor.controller.OverwriteDeleteSettingsController;
import quareTor.helpers.ConnOrmHelper;
import quareTor.helpers.enums.testReportEnum.ActionType;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.helpers.enums.testReportEnum.PassedFailedEnum;
import quareTor.model.ButtonSVG;
import quareTor.model.ReportsModelMySQL;
import quareTor.model.Tooltip;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.OrderEntityReportDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.device.EutReportDb;
import quareTor.model.databaseModel.entityTestReport.device.ModelDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.RfFreqDeviceDb;
import quareTor.model.databaseModel.entityTestReport.device.TypeDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;
import quareTor.model.testReportModelPDF.CreatorTestReport;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

/**
 * The toolTip and addAlert calls used throughout are not defined in this class, so they come from
 * the two implemented interfaces.
 */
public class TestReportController implements Tooltip, AlertsViewable {

    /**
     * FXMLLoader injects this and resources before initialize runs.
     */
    @FXML
    URL location;

    /**
     * Every label, tooltip and alert text is looked up here by key, so it must be set before
     * initialize is called.
     */
    @FXML
    ResourceBundle resources;
    
    @FXML
    private BorderPane mainLayout;

    @FXML
    private Label orderEntityLabel;

    @FXML
    private Label eutLabel;

    @FXML
    private Label visualTestLabel;

    @FXML
    private Label powerTestLabel;

    @FXML
    private Label rfLabel;

    @FXML
    private ChoiceBox<EntityTestReport> orderEntityChoiceBox;

    @FXML
    private ChoiceBox<ReportDevice> eutChoiceBox;

    @FXML
    private ChoiceBox<ReportDevice> typeChoiceBox;

    @FXML
    private ChoiceBox<ReportDevice> modelChoiceBox;

    @FXML
    private ChoiceBox<ReportDevice> rfChoiceBox;

    @FXML
    private Button addOrderEntityButton;

    @FXML
    private Button editOrderEntityButton;

    @FXML
    private Button deleteOrderEntityButton;

    @FXML
    private Button addEutButton;

    @FXML
    private Button editEutButton;

    @FXML
    private Button deleteEutButton;

    @FXML
    private Button addTypeButton;

    @FXML
    private Button editTypeButton;

    @FXML
    private Button deleteTypeButton;

    @FXML
    private Button addModelButton;

    @FXML
    private Button editModelButton;

    @FXML
    private Button deleteModelButton;

    @FXML
    private Button addRfButton;

    @FXML
    private Button editRfButton;

    @FXML
    private Button deleteRfButton;

    @FXML
    private Label typeLabel;

    @FXML
    private Label modelLabel;

    @FXML
    private ChoiceBox<EntityTestReport> visualTestChoiceBox;

    @FXML
    private ChoiceBox<EntityTestReport> powerTestChoiceBox;

    @FXML
    private RadioButton visualTestPassedRadioButton;

    @FXML
    private RadioButton visualTestFailedRadioButton;

    @FXML
    private RadioButton powerTestPassedRadioButton;

    @FXML
    private RadioButton powerTestFailedRadioButton;

    @FXML
    private Button addTestUserButton;

    @FXML
    private Button deleteTestUserButton;

    @FXML
    private Button generatePDFButton;

    /**
     * Host for the temporary processing label that MyTask adds and removes while a PDF is
     * prepared.
     */
    @FXML
    private VBox Vbox;

    /**
     * Each group makes its passed and failed buttons mutually exclusive; validate() needs a
     * selected toggle in both groups before a PDF can be made.
     */
    private final ToggleGroup visualTestToggleGroup = new ToggleGroup();
    private final ToggleGroup powerTestToggleGroup = new ToggleGroup();

    /**
     * Order matters: getChoiceBoxes takes the first ordinal + 1 entries, so index 0 is type, 1 is
     * model and 2 is RF.
     */
    private List<ChoiceBox<ReportDevice>> deviceChoiceBoxes = new ArrayList<>();
    private ActionType type;
    private boolean test = false;

    /**
     * FXMLLoader calls this after injection. Styling and translation read resources, the device
     * list must be filled before getChoiceBoxes is used, and the database loads come after the
     * toggle groups are bound.
     */
    public void initialize() {
        addStyleToButtons();
        addTranslation();
        addDeviceChoiceBoxes();
        toggleGroupBind();
        initializeChoiceBoxes();
        /**
         *  LISTS OF BUTTONS TO CREATE DIFFERENT EVENTS
         */
        addOrderEntityButton.setOnAction(event -> prepareActionView(ActionType.addOrderEntity, new OrderEntityReportDb()));
        addEutButton.setOnAction(event -> prepareActionView(ActionType.addEut, new EutReportDb()));
        // The new child device is given whatever the parent box holds at click time, and
        // prepareActionView then checks that parent before any dialog opens.
        addTypeButton.setOnAction(event -> prepareActionView(ActionType.addType, new TypeDeviceReportDb(eutChoiceBox.getValue())));
        addModelButton.setOnAction(event -> prepareActionView(ActionType.addModel, new ModelDeviceReportDb(typeChoiceBox.getValue())));
        addRfButton.setOnAction(event -> prepareActionView(ActionType.addFreq, new RfFreqDeviceDb(modelChoiceBox.getValue())));
        addTestUserButton.setOnAction(event -> prepareActionView(ActionType.addUser, new UserQuareTor()));
        /**
         * EDIT
         */
        editOrderEntityButton.setOnAction(event -> prepareActionView(ActionType.editOrderEntity, orderEntityChoiceBox.getValue()));
        editEutButton.setOnAction(event -> prepareActionView(ActionType.editEut, eutChoiceBox.getValue()));
        editTypeButton.setOnAction(event -> prepareActionView(ActionType.editType, typeChoiceBox.getValue()));
        editRfButton.setOnAction(event -> prepareActionView(ActionType.editFreq, rfChoiceBox.getValue()));
        editModelButton.setOnAction(event -> prepareActionView(ActionType.editModel, modelChoiceBox.getValue()));
        /**
         * DELETE
         */
        deleteEutButton.setOnAction(e -> deleteEntity(eutChoiceBox));
        deleteOrderEntityButton.setOnAction(e -> deleteEntity(orderEntityChoiceBox));
        deleteTypeButton.setOnAction(e -> deleteEntity(typeChoiceBox));
        deleteModelButton.setOnAction(e -> deleteEntity(modelChoiceBox));
        deleteRfButton.setOnAction(e -> deleteEntity(rfChoiceBox));
        deleteTestUserButton.setOnAction(e -> deleteUser());
    }

    /**
     * Fills visible texts from the bundle. The passed and failed keys are shared by both radio
     * pairs.
     */
    private void addTranslation(){
        orderEntityLabel.setText(resources.getString("orderEntity"));
        eutLabel.setText(resources.getString("eut"));
        typeLabel.setText(resources.getString("type"));
        modelLabel.setText(resources.getString("model"));
        rfLabel.setText(resources.getString("rf"));
        visualTestLabel.setText(resources.getString("visualPower")); // visual power
        powerTestLabel.setText(resources.getString("nfcRf"));
        powerTestPassedRadioButton.setText(resources.getString("passed"));
        visualTestPassedRadioButton.setText(resources.getString("passed"));
        visualTestFailedRadioButton.setText(resources.getString("failed"));
        powerTestFailedRadioButton.setText(resources.getString("failed"));
    }

    /**
     * SVG ICONS FOR BUTTONS
     * METHOD CALL FROM INITIALIZE METHOD
     */
    private void addStyleToButtons() {
        // Groups the buttons by role and gives each group its icon kind and tooltip text. The
        // delete group has six buttons (including the user one) and the edit group five, because
        // users have no edit button.
        ButtonSVG svg = new ButtonSVG();
        List<Button> addList = new ArrayList<>();
        List<Button> deleteList = new ArrayList<>();
        List<Button> editList = new ArrayList<>();
        // GROUP LISTS
        addList.add(addOrderEntityButton);
        addList.add(addEutButton);
        addList.add(addTypeButton);
        addList.add(addModelButton);
        addList.add(addRfButton);
        addList.add(addTestUserButton);
        deleteList.add(deleteOrderEntityButton);
        deleteList.add(deleteEutButton);
        deleteList.add(deleteModelButton);
        deleteList.add(deleteRfButton);
        deleteList.add(deleteTypeButton);
        deleteList.add(deleteTestUserButton);
        editList.add(editOrderEntityButton);
        editList.add(editEutButton);
        editList.add(editTypeButton);
        editList.add(editModelButton);
        editList.add(editRfButton);
        // ADD SVG ICONS AND TOOLTIPS TO BUTTONS
        addToButton(addList, (t) -> svg.styleSVGtoButton(t, "ADD"));
        addToButton(addList, t -> toolTip(resources.getString("add"), t));
        addToButton(editList, b -> svg.styleSVGtoButton(b, "EDIT"));
        addToButton(editList, b -> toolTip(resources.getString("showInnerFields"), b));
        addToButton(deleteList, d -> svg.styleSVGtoButton(d, "DELETE"));
        addToButton(deleteList, d -> toolTip(resources.getString("Button.Delete"), d));
    }

    /**
     * APPLY CONSUMER TO EVERY BUTTON OF THE LIST
     */
    private void addToButton(List<Button> list, Consumer<Button> consumer) {
        // Runs the consumer once per button in the list; the caller chooses the consumer for
        // either the icon or the tooltip.
        list.parallelStream().forEach(consumer);
    }

    /**
     * ADD CHOICE BOXES TO LIST OF LISTS CHOICE BOX
     */
    private void addDeviceChoiceBoxes(){
        // Only the three child levels are listed; the EUT box is left out because it is the root
        // and is reached through getEutChoiceBox.
        deviceChoiceBoxes.add(typeChoiceBox);
        deviceChoiceBoxes.add(modelChoiceBox);
        deviceChoiceBoxes.add(rfChoiceBox);
    }

    /**
     * METHODS TO ACTION EVENT
     */

    private <T> void deleteEntity(ChoiceBox<T> box) {
        // Every box passed here holds EntityTestReport items, so the cast holds. With nothing
        // selected, the user only gets an alert.
        EntityTestReport value = (EntityTestReport) box.getValue();
        if (value != null) {
            confirmDelete(box, value);
        } else {
            addAlert(resources,resources.getString("selectFromList"));
        }
    }

    private void deleteUser() {
        // Deferred to the FX thread queue, so the dialog is built after the current click event
        // finishes.
        Platform.runLater( ()-> {
            try {
                ObservableList<EntityTestReport> items = powerTestChoiceBox.getItems();
                // The delete view opens only when at least one user in the power test list passes
                // this key check. Otherwise the cannotDeleteReg alert is shown. Every item is cast
                // to UserQuareTor.
                long count = items.stream().filter(e -> (((UserQuareTor) e).getRegisteredKey().equals(""))).count();
                if (count > 0) {
                    // The AddView dialog is reused in delete-user mode and receives both user
                    // boxes, so it can update each list.
                    AddEditController controller = createAddEditDeleteView();
                    controller.deleteUser(visualTestChoiceBox, powerTestChoiceBox);
                    controller.getStage().show();
                } else {
                    addAlert(resources, resources.getString("cannotDeleteReg"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a non-resizable, application-modal stage for AddView but does not show it; callers
     * show it later through controller.getStage(), after configuring the controller.
     */
    private AddEditController createAddEditDeleteView() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/testReport/AddView.fxml"), resources);
        Stage stage = new Stage();
        Parent parent = loader.load();
        Scene scene = new Scene(parent);
        stage.setScene(scene);
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setTitle(AppSettings.appName);
        stage.getIcons().add(new Image("images/icon.png"));
        stage.setMaximized(false);
        stage.setResizable(false);
        return loader.getController();
    }

    /**
     * @param box  -> ChoiceBox holding the entity
     * @param value -> entity to delete from the database
     * @param <T> -> item type of the ChoiceBox, whose items are EntityTestReport instances
     * (OrderEntityReportDb, EutReportDb, TypeDeviceReportDb, ModelDeviceReportDb, RfFreqDeviceDb)
     */
    private <T> void confirmDelete(ChoiceBox<T> box, EntityTestReport value) {
        // Opens a yes/no confirmation dialog. Only the yes handler deletes; no just closes the
        // stage, and the entity and box are left untouched.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/view/OverwriteDeleteSettingsView.fxml"), resources);
            Stage stage = new Stage();
            Parent parent = loader.load();
            Scene scene = new Scene(parent);
            stage.setScene(scene);
            stage.initModality(Modality.APPLICATION_MODAL);
            stage.setTitle(AppSettings.appName);
            stage.getIcons().add(new Image("images/icon.png"));
            stage.setMaximized(false);
            stage.setResizable(false);
            OverwriteDeleteSettingsController controller = loader.getController();
            stage.show();
            Button yes = controller.getOverwriteDeleteYesButton();
            Button no = controller.getOverwriteDeleteNoButton();
            Label label = controller.getOverwriteOrDeleteLabel();
            yes.setText(resources.getString("yes"));
            no.setText(resources.getString("no"));
            label.setText(resources.getString("areYouSure"));
            no.setOnAction(event -> {
                stage.close();
            });
            yes.setOnAction(e -> {
                stage.close();
                // Clearing the selection first fires the box's index listener with -1. For the
                // EUT, type and model boxes this empties the child box before the entity is
                // deleted.
                box.getSelectionModel().clearSelection();
                value.deleteFromDatabase();
                String name = value.getName();
                // The box item is found by name equality, not identity, so if two items share a
                // name only the first one is removed from the list.
                Optional<T> first = box.getItems().stream().filter(b -> ((EntityTestReport) b).getName().equals(name)).findFirst();
                if (first.isPresent()) {
                    T t = first.get();
                    ObservableList<T> items = box.getItems();
                    items.remove(t);
                }
            });
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rejects two cases before opening a dialog: an edit with no selected entity, and an add of a
     * non-EUT device whose parent reports a null name. Order entities, users and EUTs skip the
     * parent check.
     */
    private void prepareActionView(ActionType type, EntityTestReport entity) {
//      check is edit action event
        boolean isEdit = isEdit(type);
        boolean errorStatus = false;
//        if is edit or add
        if (isEdit) {
//            if entity is null --- the report model passed to controller is null
            if (entity == null) {
                 errorStatus = true;
            }
        } else {
            // a new device needs a selected parent device
            if (entity instanceof ReportDevice && !(entity instanceof EutReportDb)) {
                ReportDevice device = (ReportDevice) entity;
                String name = device.getForeignInstance().getName();
                if(name == null) {
                    errorStatus = true;
                }
            }
        }
        // The alert key depends on which check failed: selectFromList for edits, parentType for
        // adds.
        if(!errorStatus){
            createEventViewOnActions(type, entity, isEdit);
        }else if(isEdit){
            addAlert(resources, resources.getString("selectFromList"));
        }else {
            addAlert(resources, resources.getString("parentType"));
        }
    }

    /**
     * The controller is configured with the action, the entity and the edit flag, and it receives
     * this controller through actionButtons before its stage is shown.
     */
    private void createEventViewOnActions(ActionType type, EntityTestReport entity, boolean isEdit) {
        try {

            AddEditController controller = createAddEditDeleteView();
            controller.adds(type, entity, isEdit);
            controller.actionButtons(this);
            controller.getStage().show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * METHOD TO FILL INNER CHOICE BOXES WHEN AN EUT IS SELECTED AND TO SET ON ACTION
     */
    private void initializeChoiceBoxes() {
        // setRf runs before anything is loaded, so the RF box is locked to N/A from the start when
        // radio is off. A SQLException leaves the boxes filled only up to the failing query and
        // shows an alert.
        try {

            setRf();
            ConnOrmHelper connOrmHelper = new ConnOrmHelper();
            // parent -> eut
            eutChoiceBox.getItems().addAll(connOrmHelper.getEutList());
            // Listeners use selected indexes, not values, because createListChoiceBox needs the
            // old index to know whether the child must be emptied.
            eutChoiceBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                createListChoiceBox(newValue.intValue(), oldValue.intValue(), eutChoiceBox, typeChoiceBox);
                // The model box is emptied as well, so entries from the previous EUT's type don't
                // stay visible.
                modelChoiceBox.getItems().removeAll(modelChoiceBox.getItems());
            });
            typeChoiceBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                createListChoiceBox(newValue.intValue(), oldValue.intValue(), typeChoiceBox, modelChoiceBox);
            });
            modelChoiceBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
                createListChoiceBox(newValue.intValue(), oldValue.intValue(), modelChoiceBox, rfChoiceBox);
            });
            orderEntityChoiceBox.getItems().addAll(connOrmHelper.getOrderEntityList());
            // The user list is fetched twice, once for each box, so the visual and power test
            // boxes each get their own item list.
            visualTestChoiceBox.getItems().addAll(connOrmHelper.getUserList());
            powerTestChoiceBox.getItems().addAll(connOrmHelper.getUserList());

        } catch (SQLException e) {
            e.printStackTrace();
            addAlert(resources, resources.getString("errorDuringOperation"));
        }
    }

    /**
     * GENERAL METHOD TO ASSIGN ON ACTION TO LIST CHOICE BOXES
     * @param newValue - > actual element of parent ChoiceBox observableList
     * @param oldValue -> previous element of parent ChoiceBox observableList
     * @param parent -> parent Generic ChoiceBox of any type (existing ones are: EUT, Type etc.)
     * @param child -> child Generic ChoiceBox of any type (existing ones are: EUT(Excluded), Type etc.)
     */
    private void createListChoiceBox(int newValue, int oldValue, ChoiceBox<ReportDevice> parent, ChoiceBox<ReportDevice> child) {
        // The child is emptied only when the old index was valid and that old parent item had
        // children. A first selection (old index -1) leaves the child as it is.
        if (oldValue >= 0 && (parent.getItems().size() > 0 && parent.getItems().get(oldValue).isNotEmptyCollection())) // check if is at least one inner element in parent choice box
            if (child.getItems().size() > 0)
                child.getItems().removeAll(child.getItems()); // remove previous elements
        // Refills the child from the newly chosen parent's foreign list and points its value at
        // the first entry. Example: choosing an EUT fills the type box with that EUT's types.
        if (newValue >= 0 && (parent.getItems().get(newValue).isNotEmptyCollection())) {
            List<ReportDevice> listFromForeign = parent.getItems().get(newValue).getListFromForeign();
            child.getItems().addAll(listFromForeign);// add to child element from parent Id parent choice box actual element chosen
            child.setValue(listFromForeign.get(0));
        }
        // Clearing here sets the child's index back to -1, which fires the child's own listener
        // and so empties the next level down, for example the model box after a type refill.
        child.getSelectionModel().clearSelection();
        // The cascade can empty or refill the RF box, so the N/A lock is applied again each time.
        setRf();
    }

    /**
     * PRIVATE METHOD SET RADIO FREQUENCY TO N/A
     */
    private void setRf() {
        // Only acts when radio is off. It replaces the RF items with a single N/A device, selects
        // it, and disables the box and its add, edit and delete buttons; when radio is on, the RF
        // box is left as the cascade set it.
        if (!ReportsModelMySQL.isRadio()) {
            rfChoiceBox.getItems().removeAll(rfChoiceBox.getItems());
            RfFreqDeviceDb rfFreqDeviceDb = new RfFreqDeviceDb("N/A");
            rfChoiceBox.getItems().addAll(rfFreqDeviceDb);
            rfChoiceBox.setValue(rfFreqDeviceDb);
            rfChoiceBox.setDisable(true);
            editRfButton.setDisable(true);
            deleteRfButton.setDisable(true);
            addRfButton.setDisable(true);
        }
    }

    /**
     * Binds the radio buttons to the two groups declared above; without this, passed and failed
     * could both be selected in one test.
     */
    private void toggleGroupBind() {

        visualTestFailedRadioButton.setToggleGroup(visualTestToggleGroup);
        visualTestPassedRadioButton.setToggleGroup(visualTestToggleGroup);
        powerTestFailedRadioButton.setToggleGroup(powerTestToggleGroup);
        powerTestPassedRadioButton.setToggleGroup(powerTestToggleGroup);
    }

    /**
     * CREATE PDF FILE
     */

    void prepareToCreatePDF(List<MyLoggerNFC> allLoggerLIst, UserQuareTor userQuareTor) {
        // Each call replaces the previous handler, so the PDF always uses the logger list and user
        // from the latest call.
        generatePDFButton.setOnAction(event -> {
            // SHOW PROCESSING LABEL
            MyTask task = new MyTask(Vbox);

            try {
                boolean pdf = createPDF(allLoggerLIst, userQuareTor, task);
                if (pdf) {
                    addAlert(resources, resources.getString("correctPDFCreating"));
                }
            } catch (IOException e) {
                e.printStackTrace();
                addAlert(resources,  resources.getString("errorOpenPDF"));
            }
            task.cancel();
        });
    }

    /**
     * The user's unique id is changed before validation, so it changes even when the report is
     * rejected. The method returns true only after a file is chosen and the report is created and
     * saved; a cancelled dialog returns false with no alert.
     */
    private boolean createPDF(List<MyLoggerNFC> loggerNFC, UserQuareTor userQuareTor, MyTask task) throws IOException {

        userQuareTor.changeUniqueIdForReport();
        CreatorTestReport creatorTestReport = new CreatorTestReport(map(userQuareTor), loggerNFC, mapTests());
        // Both checks must pass: the creator's own check on the mapped entities and logs, and the
        // local check that both radio groups have a selection.
        if (creatorTestReport.validate() && validate()) {
            Stage stage = new Stage();
            FileChooser fileChooser = new FileChooser();
            FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("PDF file (*.pdf)", "*.pdf");
            fileChooser.getExtensionFilters().add(extensionFilter);
            fileChooser.setInitialFileName("TestReport.pdf");
            // The stage is never shown; it only serves as owner window for the save dialog.
            Scene scene = new Scene(new AnchorPane(), 700, 600);
            stage.setScene(scene);
            stage.getScene().getWindow().centerOnScreen();
            try {
                // run() executes call() on this thread, so the processing label is in the VBox
                // before the save dialog blocks.
                task.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            File file = fileChooser.showSaveDialog(stage);
            stage.close();
            if (file != null) {
                TestReportDb testReportDb = creatorTestReport.create(file);
                testReportDb.saveReportInfoDb(testReportDb);
                return true;
            }
        } else {
            addAlert(resources, resources.getString("compleateAll"));
        }
        return false;
    }

    /**
     * Stores one entry per report part. Values can be null where nothing is selected, and
     * CreatorTestReport.validate() decides whether that is allowed.
     */
    private Map<PDFEntityEnum, EntityTestReport> map(UserQuareTor userQuareTor) {
        Map<PDFEntityEnum, EntityTestReport> mapReport = new HashMap<>();
        mapReport.put(PDFEntityEnum.order, orderEntityChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.eut, eutChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.type, typeChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.model, modelChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.rf, rfChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.visualTest, visualTestChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.powerTest, powerTestChoiceBox.getValue());
        mapReport.put(PDFEntityEnum.user, userQuareTor);
        return mapReport;
    }

    /**
     * Only the passed buttons are read, so false can mean either failed or unanswered; validate()
     * is what tells the two apart.
     */
    private Map<PassedFailedEnum, Boolean> mapTests() {
        Map<PassedFailedEnum, Boolean> mapTest = new HashMap<>();
        mapTest.put(PassedFailedEnum.visualPower, visualTestPassedRadioButton.isSelected());
        mapTest.put(PassedFailedEnum.nfcRf, powerTestPassedRadioButton.isSelected());
        return mapTest;
    }

    /**
     * GET ENTITY CHOICE BOXES FOR MODE
     * @param mode -> mode whose description selects the order or user choice boxes
     * @return -> list of matching choice boxes, empty for other modes
     */
    List<ChoiceBox<EntityTestReport>> getEntityBoxes(ModeChoiceEnum mode) {
        // Matches on the mode's description string. "order" yields the order box, "user" yields
        // the power box then the visual box, and any other mode yields an empty list.
        List<ChoiceBox<EntityTestReport>> boxes = new ArrayList<>();
        String modeString = mode.getDescription();
        if (modeString.equals("order")) {
            boxes.add(orderEntityChoiceBox);
        } else if (modeString.equals("user")) {
            boxes.add(powerTestChoiceBox);
            boxes.add(visualTestChoiceBox);
        }
        return boxes;
    }

    ChoiceBox<ReportDevice> getEutChoiceBox() {
        return eutChoiceBox;
    }

    /**
     * GET CHOICE BOXES FOR SKIP METHOD
     * @param mode - > mode number from event
     * @return -> List<ChoiceBox<ReportDevice>> list of choice boxes to change status on skip event onAction
     */
    List<ChoiceBox<ReportDevice>> getChoiceBoxes(ModeChoiceEnum mode) {
        // The skip mode returns an empty list whatever its ordinal. Any other mode gets the first
        // ordinal + 1 device boxes, for example ordinal 1 gives type and model. Because the list
        // holds three boxes, a non-skip mode needs an ordinal of at most 2.
        List<ChoiceBox<ReportDevice>> list = new ArrayList<>();
        int ordinal = mode.ordinal();
        if(mode == ModeChoiceEnum.skip){
            return list;
        }else{
            for (int i = 0; i <= ordinal; i++) {
                list.add(deviceChoiceBoxes.get(i));
            }
        }
        return list;
    }

    /**
     * The result depends on the declaration order of ActionType, so reordering or inserting
     * constants changes which actions count as edits.
     */
    private boolean isEdit(ActionType type) {
        // edit action types are every third constant starting at editOrderEntity
        for (int i = ActionType.editOrderEntity.ordinal(); i < ActionType.values().length; i+=3) {
            if(type == ActionType.values()[i]) return true;
        }
        return false;
    }

    /**
     * Requires a choice in both radio groups; the passed or failed values themselves are read in
     * mapTests.
     */
    private boolean validate(){
       return visualTestToggleGroup.getSelectedToggle() != null && powerTestToggleGroup.getSelectedToggle() != null;
    }

    /**
     * Shows the processing label while a PDF is prepared. call() adds it to the given VBox, and
     * cancel() removes it before the usual cancellation.
     */
    class MyTask extends Task<Integer> {
        Label label = new Label(resources.getString("processing") + "...");
        VBox vBox;
        MyTask(VBox vBox) {
            this.vBox = vBox;
        }

        @Override
        protected Integer call() throws Exception {
            vBox.getChildren().addAll(label);
            return 0;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The no-argument cancel() used in prepareToCreatePDF ends up in this override, so the
            // label is always removed there.
            vBox.getChildren().removeAll(label);
            return super.cancel(mayInterruptIfRunning);
        }
    }

}
