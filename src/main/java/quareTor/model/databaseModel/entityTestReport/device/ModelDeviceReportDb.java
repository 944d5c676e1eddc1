/*
 * A model is third in the device chain. Its model_device row points at a type through type_id, and
 * RF frequencies point at it through model_id. DeviceReportDb does the shared work, and this class
 * supplies what it needs: its own DAO for deleting the row, and the frequency DAO and column for
 * listing, counting and deleting the frequencies under it first.
 */
package quareTor.model.databaseModel.entityTestReport.device;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A model of a type, with the RF frequencies under it.
 */
@DatabaseTable(tableName = "model_device")
public class ModelDeviceReportDb extends DeviceReportDb {

    /**
     * Package-visible so TypeDeviceReportDb can name the column when it lists or counts the models
     * under a type.
     */
    static final String TYPE_COLUMN = "type_id";

    @DatabaseField(columnName = TYPE_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private TypeDeviceReportDb type;

    public ModelDeviceReportDb() {
    }

    /**
     * @param type the type chosen for the new model, or null when none is chosen
     */
    public ModelDeviceReportDb(ReportDevice type) {
        // A device that is not a TypeDeviceReportDb makes this cast throw ClassCastException.
        this.type = (TypeDeviceReportDb) type;
    }

    @Override
    public String getNameBase() {
        return "model";
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.model;
    }

    @Override
    protected void deleteOwnRow() throws SQLException {
        ConnOrm.getDaoModelDeviceReport().delete(this);
    }

    @Override
    protected Dao<? extends ReportDevice, Integer> getChildDao() {
        return ConnOrm.getDaoRfFreqReport();
    }

    @Override
    protected String getChildColumn() {
        return RfFreqDeviceDb.MODEL_COLUMN;
    }

    @Override
    public ReportDevice getForeignInstance() {
        // With no type chosen this gives a new, empty type rather than null, so callers can read
        // its name without a null check.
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
}
