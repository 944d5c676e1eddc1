/*
 * A type is second in the device chain. Its type_device row points at an EUT through eut_id, and
 * models point at it through type_id. It hands DeviceReportDb its own DAO for deleting the row,
 * and the model DAO and column for listing, counting and deleting the models under it. Each model
 * in turn deletes its frequencies first, so deleting a type clears the whole branch below it.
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
 * A type of an EUT, with the models under it.
 */
@DatabaseTable(tableName = "type_device")
public class TypeDeviceReportDb extends DeviceReportDb {

    /**
     * Package-visible so EutReportDb can name the column when it finds the types under an EUT.
     */
    static final String EUT_COLUMN = "eut_id";

    @DatabaseField(columnName = EUT_COLUMN, foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    private EutReportDb eut;

    public TypeDeviceReportDb() {
    }

    /**
     * @param eut the EUT chosen for the new type, or null when none is chosen
     */
    public TypeDeviceReportDb(ReportDevice eut) {
        // A device that is not an EutReportDb makes this cast throw ClassCastException.
        this.eut = (EutReportDb) eut;
    }

    @Override
    public String getNameBase() {
        return "type";
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.type;
    }

    @Override
    protected void deleteOwnRow() throws SQLException {
        ConnOrm.getDaoTypeDeviceReport().delete(this);
    }

    @Override
    protected Dao<? extends ReportDevice, Integer> getChildDao() {
        return ConnOrm.getDaoModelDeviceReport();
    }

    @Override
    protected String getChildColumn() {
        return ModelDeviceReportDb.TYPE_COLUMN;
    }

    @Override
    public ReportDevice getForeignInstance() {
        // With no EUT chosen this gives a new, empty EUT rather than null.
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
}
