package quareTor.model.databaseModel.entityTestReport.device;

import quareTor.helpers.enums.testReportEnum.DeviceField;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javafx.scene.control.TextField;

/**
 * What the four devices of the report share: the id and name columns (ORMLite reads them from
 * here for each device's table), the dialog's one name field, and the devices stored under one.
 */
public abstract class DeviceReportDb implements ReportDevice {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    protected DeviceReportDb() {
    }

    protected DeviceReportDb(String name) {
        this.name = name;
    }

    /**
     * Deletes the device's own row through the DAO of its table.
     */
    protected abstract void deleteOwnRow() throws SQLException;

    /**
     * @return the DAO of the devices stored under this one, or null when nothing is stored under it
     */
    protected abstract Dao<? extends ReportDevice, Integer> getChildDao();

    /**
     * @return the column of the devices under this one that holds its id
     */
    protected abstract String getChildColumn();

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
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
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        name = textFieldMap.get(DeviceField.name).getText().trim();
    }

    /**
     * Deletes the device with every device stored under it.
     */
    @Override
    public void deleteFromDatabase() {
        try {
            getListFromForeign().forEach(ReportDevice::deleteFromDatabase);
            deleteOwnRow();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isNotEmptyCollection() {
        if (getChildDao() == null) {
            return false;
        }
        try {
            return getChildDao().queryBuilder().where().eq(getChildColumn(), id).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public List<ReportDevice> getListFromForeign() {
        if (getChildDao() == null) {
            return new ArrayList<>();
        }
        try {
            return new ArrayList<>(getChildDao().queryBuilder().orderBy("name", true)
                    .where().eq(getChildColumn(), id).query());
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
