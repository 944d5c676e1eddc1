package quareTor.model.databaseModel.entityTestReport.device;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.model.databaseModel.entityTestReport.device.interfaces.ReportDevice;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

/**
 * A radio frequency of a model: the end of the device chain. Storing one stores its model first
 * when that is new (foreignAutoCreate), as AddEditHelper does for a new model's two frequencies.
 */
@DatabaseTable(tableName = "rf_freq")
public class RfFreqDeviceDb extends DeviceReportDb {

    static final String MODEL_COLUMN = "model_id";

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
        super(name);
    }

    public RfFreqDeviceDb(String name, ModelDeviceReportDb model) {
        super(name);
        this.model = model;
    }

    @Override
    public String getNameBase() {
        return "rf";
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.rf;
    }

    @Override
    protected void deleteOwnRow() throws SQLException {
        ConnOrm.getDaoRfFreqReport().delete(this);
    }

    /**
     * Nothing is stored under a frequency.
     */
    @Override
    protected Dao<? extends ReportDevice, Integer> getChildDao() {
        return null;
    }

    @Override
    protected String getChildColumn() {
        return null;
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
}
