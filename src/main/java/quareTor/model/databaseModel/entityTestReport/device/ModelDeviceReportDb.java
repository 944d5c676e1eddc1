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
 * A model of a type, with the RF frequencies under it.
 */
@DatabaseTable(tableName = "model_device")
public class ModelDeviceReportDb implements ReportDevice {

    static final String TYPE_COLUMN = "type_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = TYPE_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private TypeDeviceReportDb type;

    public ModelDeviceReportDb() {
    }

    /**
     * @param type the type chosen for the new model, or null when none is chosen
     */
    public ModelDeviceReportDb(ReportDevice type) {
        this.type = (TypeDeviceReportDb) type;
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
        return "model";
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
        return ModeChoiceEnum.model;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        name = textFieldMap.get(DeviceField.name).getText().trim();
    }

    /**
     * Deletes the model with its RF frequencies.
     */
    @Override
    public void deleteFromDatabase() {
        try {
            getListFromForeign().forEach(ReportDevice::deleteFromDatabase);
            ConnOrm.getDaoModelDeviceReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ReportDevice getForeignInstance() {
        return type == null ? new TypeDeviceReportDb() : type;
    }

    @Override
    public boolean isForeign() {
        return true;
    }

    @Override
    public String getForeignColumnName() {
        return TYPE_COLUMN;
    }

    @Override
    public boolean isNotEmptyCollection() {
        try {
            return ConnOrm.getDaoRfFreqReport().queryBuilder().where().eq(RfFreqDeviceDb.MODEL_COLUMN, id).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<ReportDevice> getListFromForeign() {
        try {
            return new ArrayList<>(ConnOrm.getDaoRfFreqReport().queryBuilder().orderBy("name", true)
                    .where().eq(RfFreqDeviceDb.MODEL_COLUMN, id).query());
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
