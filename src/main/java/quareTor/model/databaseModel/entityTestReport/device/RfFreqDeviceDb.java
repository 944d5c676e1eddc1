package quareTor.model.databaseModel.entityTestReport.device;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.DeviceField;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.TextField;

/**
 * A radio frequency of a model: the end of the device chain. Storing one stores its model first
 * when that is new (foreignAutoCreate), as AddEditHelper does for a new model's two frequencies.
 */
@DatabaseTable(tableName = "rf_freq")
public class RfFreqDeviceDb implements ReportDevice {

    static final String MODEL_COLUMN = "model_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = MODEL_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3,
            foreignAutoCreate = true)
    private ModelDeviceReportDb model;

    public RfFreqDeviceDb() {
    }

    /**
     * @param model the model chosen for the new frequency, or null when none is chosen
     */
    public RfFreqDeviceDb(ReportDevice model) {
        this.model = (ModelDeviceReportDb) model;
    }

    /**
     * A frequency under no model, such as the N/A shown when the loggers have no radio.
     */
    public RfFreqDeviceDb(String name) {
        this.name = name;
    }

    public RfFreqDeviceDb(String name, ModelDeviceReportDb model) {
        this.name = name;
        this.model = model;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getNameBase() {
        return "rf";
    }

    @Override
    public ReportEnumParent[] returnEnum() {
        return DeviceField.values();
    }

    @Override
    public String getFieldValue(ReportEnumParent field) {
        return name;
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.rf;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        name = textFieldMap.get(DeviceField.name).getText().trim();
    }

    @Override
    public void deleteFromDatabase() {
        try {
            ConnOrm.getDaoRfFreqReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ReportDevice getForeignInstance() {
        return model == null ? new ModelDeviceReportDb() : model;
    }

    @Override
    public boolean isForeign() {
        return true;
    }

    @Override
    public String getForeignColumnName() {
        return MODEL_COLUMN;
    }

    /**
     * Nothing is stored under a frequency.
     */
    @Override
    public boolean isNotEmptyCollection() {
        return false;
    }

    @Override
    public List<ReportDevice> getListFromForeign() {
        return new ArrayList<>();
    }

    @Override
    public String toString() {
        return name;
    }
}
