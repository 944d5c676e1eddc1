package quareTor.model.databaseModel.entityTestReport.device;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * Equipment under test: the top of the device chain, with the types under it.
 */
@DatabaseTable(tableName = "eut")
public class EutReportDb extends DeviceReportDb {

    public EutReportDb() {
    }

    @Override
    public String getNameBase() {
        return "eut";
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.skip;
    }

    @Override
    protected void deleteOwnRow() throws SQLException {
        ConnOrm.getDaoEutReport().delete(this);
    }

    @Override
    protected Dao<? extends ReportDevice, Integer> getChildDao() {
        return ConnOrm.getDaoTypeDeviceReport();
    }

    @Override
    protected String getChildColumn() {
        return TypeDeviceReportDb.EUT_COLUMN;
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
}
