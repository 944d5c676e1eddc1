/*
 * Validates and saves one entity from the add/edit form, then refreshes the report window's choice
 * boxes to show it. afterButtonAction rejects a blank name, or a user with a blank first name or
 * surname, and then looks for other rows with the same name. For ReportDevice types other than
 * EutReportDb that lookup is limited to the same parent row. A new entity is saved at once, while
 * an edit first opens a yes/no window and saves on yes. After saving, createOrUpdate reloads
 * either the EUT box or the boxes for the entity's mode and closes the form's stage. SQL errors
 * are printed and shown as an alert.
 */
package quareTor.controller.testReport;

import quareTor.AppSettings;
import quareTor.controller.OverwriteDeleteSettingsController;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.ConnOrmHelper;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.device.EutReportDb;
import quareTor.model.databaseModel.entityTestReport.device.ModelDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.RfFreqDeviceDb;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;

class AddEditHelper implements AlertsViewable {

    private EntityTestReport entity;
    private HashMap<ReportEnumParent, TextField> textFieldMap;
    private boolean isEdit;
    /**
     * The form's own window, closed after a successful save.
     */
    private Stage stage;
    private TestReportController reportController;
    /**
     * Supplies the DAO for the entity's type and the current EUT list from the database.
     */
    private ConnOrmHelper helper;
    private ResourceBundle resourceBundle;

    AddEditHelper(EntityTestReport entity,
                  HashMap<ReportEnumParent, TextField> textFieldMap,
                  boolean isEdit, Stage stage, TestReportController reportController, ResourceBundle resource) {
        this.resourceBundle = resource;
        this.entity = entity;
        this.isEdit = isEdit;
        this.reportController = reportController;
        this.stage = stage;
        this.textFieldMap = textFieldMap;
        helper = new ConnOrmHelper();
    }

    void afterButtonAction() {
        try {
            boolean emptyUserSurname = userCheck();
            // The name is trimmed only for this blank test; the query below uses the untrimmed
            // name.
            if (!entity.getName().trim().equals("") && !emptyUserSurname) {
                Dao<EntityTestReport, Integer> daoEntity =
                        helper.returnDaoEntity(entity);
                String name = entity.getName();
                EntityTestReport entityAfterCheck;
                // Name uniqueness is checked per parent here: two devices may share a name when
                // their foreign instances have different ids.
                if (entity instanceof ReportDevice && !(entity instanceof EutReportDb)) {
                    int id = (((ReportDevice) entity).getForeignInstance()).getId();
                    String colName = ((ReportDevice) entity).getForeignColumnName();
                    List<EntityTestReport> sameNameList = daoEntity.queryBuilder().where().eq("name", name).and().eq(colName, id).query();
                    entityAfterCheck = getEntityAfterCheck(sameNameList, name);
                } else {
                    List<EntityTestReport> sameNameList = daoEntity.queryBuilder().where().eq("name", name).query();
                    entityAfterCheck = getEntityAfterCheck(sameNameList, name);
                }
                // Any other row with the same name in that scope blocks the save; the edited row
                // itself does not. Edits also go through a yes/no confirmation before saving.
                if (entityAfterCheck == null) {
                    if (isEdit) {
                        update(daoEntity);
                    } else {
                        createOrUpdate(daoEntity);
                    }
                } else {
                    showAlert(resourceBundle.getString("cannotAddReportEntity"));
                }
            } else {
                showAlert(resourceBundle.getString("blank"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            showAlert(resourceBundle.getString("errorDuringOperation"));
        }
    }

    /**
     * Opens a modal yes/no window with show(), not showAndWait(), so this method returns at once
     * and the save happens later in the yes handler. No closes the window without saving. If the
     * view fails to load, the error is only printed and nothing is saved or shown.
     */
    private void update(Dao<EntityTestReport, Integer> daoEntity) {
        try {
            FXMLLoader loader = new FXMLLoader(getClass()
                    .getResource("/view/OverwriteDeleteSettingsView.fxml"), resourceBundle);
            Stage stage = new Stage();
            // load() must run before getController(), which returns null until the FXML is loaded.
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
            Label label = controller.getOverwriteOrDeleteLabel();
            Button no = controller.getOverwriteDeleteNoButton();
            Button yes = controller.getOverwriteDeleteYesButton();
            label.setText(resourceBundle.getString("areYouSure"));
            label.getStyleClass().add("mainLabel");
            no.setText(resourceBundle.getString("no"));
            yes.setText(resourceBundle.getString("yes"));
            no.setOnAction(event -> {
                stage.close();
            });
            yes.setOnAction(event -> {
                try {
                    stage.close();
                    createOrUpdate(daoEntity);
                } catch (SQLException e) {
                    e.printStackTrace();
                    showAlert(resourceBundle.getString("errorDuringOperation"));
                }
            });
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the first entry other than the entity itself (by id) whose name equals name exactly,
     * or null if there is none. findFirst keeps list order even on a parallel stream.
     */
    private EntityTestReport getEntityAfterCheck(List<EntityTestReport> entityTestReportList, String name) {
        Optional<EntityTestReport> first = entityTestReportList.parallelStream()
                .filter(e -> e.getName().equals(name) && e.getId() != entity.getId())
                .findFirst();
        return first.orElse(null);
    }

    /**
     * A new ModelDeviceReportDb goes through the frequency DAO as two frequency rows that
     * reference it; every other case is passed to daoEntity.createOrUpdate. The stage is closed in
     * both branches below, which is how the form ends after a save.
     */
    private void createOrUpdate(Dao<EntityTestReport, Integer> daoEntity) throws SQLException {
        if (entity instanceof ModelDeviceReportDb) {
            if (!isEdit) {
                List<RfFreqDeviceDb> rf = new ArrayList<>();
                rf.add(new RfFreqDeviceDb("869 MHz", (ModelDeviceReportDb) entity));
                rf.add(new RfFreqDeviceDb("920 MHz", (ModelDeviceReportDb) entity));
                ConnOrm.getDaoRfFreqReport().create(rf);
            } else {
                daoEntity.createOrUpdate(entity);
            }
        } else {
            daoEntity.createOrUpdate(entity);
        }
        // An edited EUT may have a new name, so the EUT box is rebuilt from the database and the
        // entry with the saved name is selected again. The selection is cleared first so the box
        // does not keep the old object.
        if (isEdit && entity instanceof EutReportDb) {
            ChoiceBox<ReportDevice> eutChoiceBox = reportController.getEutChoiceBox();
            eutChoiceBox.getSelectionModel().clearSelection();
            eutChoiceBox.getItems().removeAll(eutChoiceBox.getItems());
            eutChoiceBox.getItems().addAll(helper.getEutList());
            Optional<ReportDevice> first = eutChoiceBox.getItems().stream().
                    filter(e -> e.getName().equals(entity.getName())).findFirst();
            first.ifPresent(eutChoiceBox::setValue);
            stage.close();
        } else {
            setChoiceBoxesValue();
            stage.close();
        }
    }

    /**
     * For a device, finds its root EUT and selects it, then fills the mode's boxes with the
     * device's ancestors. The first box gets the ancestor ordinal hops up, and each later box one
     * hop fewer. With ordinal 2 and three boxes, they get the grandparent, the parent and the
     * device itself. A box whose items hold no matching name keeps its current value.
     */
    private void setChoiceBoxesValue() {
        ChoiceBox<ReportDevice> eutChoiceBox = reportController.getEutChoiceBox();
        if (entity instanceof ReportDevice) {
            eutChoiceBox.getSelectionModel().clearSelection();
            ReportDevice device = (ReportDevice) entity;
            ReportDevice foreignInstance = device.getForeignInstance();
            ReportDevice eut = findEut(foreignInstance);
            String nameFinal = eut.getName();
            addEUT(eutChoiceBox, nameFinal);

            List<ChoiceBox<ReportDevice>> choiceBoxes = reportController.getChoiceBoxes(device.returnMode());
            if (choiceBoxes.size() > 0) {
                Iterator<ChoiceBox<ReportDevice>> iterator = choiceBoxes.iterator();
                int ordinal = device.returnMode().ordinal();
                while (iterator.hasNext()) {
                    String name = returnDevice(ordinal, device).getName();
                    ChoiceBox<ReportDevice> next = iterator.next();
                    Optional<ReportDevice> first = next.getItems()
                            .stream().filter(reportDevice -> reportDevice.getName().equals(name)).findFirst();
                    if (first.isPresent()) {
                        next.getSelectionModel().clearSelection();
                        next.setValue(first.get());
                    }
                    ordinal--;
                }
            }
        } else {

            // For other entities, each box of the entity's mode drops the item with the same id,
            // adds the saved entity, re-sorts by name ignoring case and selects it. An item
            // renamed from "beta" to "Alpha" therefore moves to the front.
            List<ChoiceBox<EntityTestReport>> entityBoxes = reportController.getEntityBoxes(entity.returnMode());
            Iterator<ChoiceBox<EntityTestReport>> iterator = entityBoxes.iterator();
            while (iterator.hasNext()) {
                ChoiceBox<EntityTestReport> next = iterator.next();
                Optional<EntityTestReport> first =
                        next.getItems().stream().filter(e -> e.getId() == entity.getId()).findFirst();
                // removeAll with a single element removes every item equal to it, not just the
                // first.
                first.ifPresent(e -> next.getItems().removeAll(e));
                next.getItems().addAll(entity);
                next.getItems().sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
                next.setValue(entity);
            }
        }
    }

    /**
     * Follows getForeignInstance mode times; a mode of 0 or below returns the entity itself, so
     * surplus boxes in the loop above get the device.
     */
    private ReportDevice returnDevice(int mode, ReportDevice entity) {
        ReportDevice device = entity;
        for (int i = 0; i < mode; i++) {
            device = device.getForeignInstance();
        }
        return device;
    }

    /**
     * Selects the EUT named nameFinal from the box's items. If it is not there, it reloads the
     * list from the database once and tries again. A null name or a second miss leaves the
     * selection as it is, and a SQL error is only printed.
     */
    private void addEUT(ChoiceBox<ReportDevice> eutChoiceBox, String nameFinal) {
        if (nameFinal != null) {
            Optional<ReportDevice> first = getEut(eutChoiceBox, nameFinal);
            if (first.isPresent()) {
                ReportDevice fromChoiceBox = first.get();
                eutChoiceBox.setValue(fromChoiceBox);
            } else {
                try {
                    eutChoiceBox.getItems().removeAll(eutChoiceBox.getItems());
                    eutChoiceBox.getItems().addAll(helper.getEutList());
                    eutChoiceBox.getSelectionModel().clearSelection();
                    first = getEut(eutChoiceBox, nameFinal);
                    if (first.isPresent()) {
                        ReportDevice fromChoiceBox = first.get();
                        eutChoiceBox.setValue(fromChoiceBox);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Matches names exactly and case-sensitively, taking the first hit in item order.
     */
    private Optional<ReportDevice> getEut(ChoiceBox<ReportDevice> eutChoiceBox, String nameFinal) {
        return eutChoiceBox
                .getItems().stream().filter(e -> e.getName().equals(nameFinal)).findFirst();
    }

    /**
     * Climbs the foreign chain while isForeign() is true and returns the first instance where it
     * is false. The chain must reach such an instance, or the recursion never ends.
     */
    private ReportDevice findEut(ReportDevice foreignInstance) {
        if (foreignInstance.isForeign()) {
            foreignInstance = foreignInstance.getForeignInstance();
            foreignInstance = findEut(foreignInstance);
        }
        return foreignInstance;
    }

    /**
     * True when the entity is a user whose trimmed surname or first name is empty; any other
     * entity passes as false.
     */
    private boolean userCheck() {
        if (entity instanceof UserQuareTor) {
            UserQuareTor user = (UserQuareTor) entity;
            return user.getSurname().trim().equals("") || user.getFirstName().trim().equals("");
        }
        return false;
    }

    private void showAlert(String message) {
        addAlert(resourceBundle, message);
    }
}
