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
 * Equipment under test: the top of the device chain, with the types under it.
 */
@DatabaseTable(tableName = "eut")
public class EutReportDb implements ReportDevice {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    public EutReportDb() {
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
        return "eut";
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
        return ModeChoiceEnum.skip;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        name = textFieldMap.get(DeviceField.name).getText().trim();
    }

    /**
     * Deletes the EUT with every type, model and RF frequency under it.
     */
    @Override
    public void deleteFromDatabase() {
        try {
            getListFromForeign().forEach(ReportDevice::deleteFromDatabase);
            ConnOrm.getDaoEutReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The EUT has no parent: it is its own foreign instance.
     */
    @Override
    public ReportDevice getForeignInstance() {
        return this;
    }

    @Override
    public boolean isForeign() {
        return false;
    }

    /**
     * @return its own id column, as it is its own foreign instance
     */
    @Override
    public String getForeignColumnName() {
        return "id";
    }

    @Override
    public boolean isNotEmptyCollection() {
        try {
            return ConnOrm.getDaoTypeDeviceReport().queryBuilder().where().eq(TypeDeviceReportDb.EUT_COLUMN, id).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<ReportDevice> getListFromForeign() {
        try {
            return new ArrayList<>(ConnOrm.getDaoTypeDeviceReport().queryBuilder().orderBy("name", true)
                    .where().eq(TypeDeviceReportDb.EUT_COLUMN, id).query());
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
