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
 * A type of an EUT, with the models under it.
 */
@DatabaseTable(tableName = "type_device")
public class TypeDeviceReportDb implements ReportDevice {

    static final String EUT_COLUMN = "eut_id";

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = EUT_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private EutReportDb eut;

    public TypeDeviceReportDb() {
    }

    /**
     * @param eut the EUT chosen for the new type, or null when none is chosen
     */
    public TypeDeviceReportDb(ReportDevice eut) {
        this.eut = (EutReportDb) eut;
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
        return "type";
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
        return ModeChoiceEnum.type;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        name = textFieldMap.get(DeviceField.name).getText().trim();
    }

    /**
     * Deletes the type with every model and RF frequency under it.
     */
    @Override
    public void deleteFromDatabase() {
        try {
            getListFromForeign().forEach(ReportDevice::deleteFromDatabase);
            ConnOrm.getDaoTypeDeviceReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public ReportDevice getForeignInstance() {
        return eut == null ? new EutReportDb() : eut;
    }

    @Override
    public boolean isForeign() {
        return true;
    }

    @Override
    public String getForeignColumnName() {
        return EUT_COLUMN;
    }

    @Override
    public boolean isNotEmptyCollection() {
        try {
            return ConnOrm.getDaoModelDeviceReport().queryBuilder().where().eq(ModelDeviceReportDb.TYPE_COLUMN, id).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<ReportDevice> getListFromForeign() {
        try {
            return new ArrayList<>(ConnOrm.getDaoModelDeviceReport().queryBuilder().orderBy("name", true)
                    .where().eq(ModelDeviceReportDb.TYPE_COLUMN, id).query());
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
