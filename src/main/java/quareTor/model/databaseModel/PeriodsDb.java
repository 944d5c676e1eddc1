/*
 * Maps the periods table. Each row belongs to a logger through logger_id, and measurements point
 * to it through period_id. LoggerModel treats a logger's highest-id row as its current period.
 * Only the title and the logistic data have setters; the other values come from the stored row.
 */
package quareTor.model.databaseModel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One recording period of a logger. Temperatures are in tenths of a degree, times in epoch
 * milliseconds (finish 0 while the period is still recording).
 */
@DatabaseTable(tableName = "periods")
public class PeriodsDb {
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Indexed because LoggerModel and PeriodModel both look up periods by logger.
     */
    @DatabaseField(columnName = "logger_id", canBeNull = false, index = true)
    private int loggerId;

    @DatabaseField
    private String title;

    /**
     * JSON object text; "$$pos" holds the recorded positions.
     */
    @DatabaseField(columnName = "logistic_data", dataType = DataType.LONG_STRING)
    private String logisticData;

    /**
     * Stored in tenths in a short: -200 means -20.0 degrees, and the range ends at ±3276.7.
     */
    @DatabaseField(columnName = "min_temp", canBeNull = false)
    private short minTemp;

    @DatabaseField(columnName = "max_temp", canBeNull = false)
    private short maxTemp;

    /**
     * A nullable Short, unlike the limits, so a period can have no recorded value and callers must
     * check for null.
     */
    @DatabaseField(columnName = "last_recorded_temp")
    private Short lastRecordedTemp;

    /**
     * Seconds between two measurements.
     */
    @DatabaseField(columnName = "measurement_cycle", canBeNull = false)
    private int measurementCycle;

    /**
     * Together with measurementCycle this bounds the number of samples: one hour is 3600000 ms,
     * and at a 600-second cycle it gives 6 measurements.
     */
    @DatabaseField(columnName = "registration_start", canBeNull = false)
    private long registrationStart;

    /**
     * Holds 0 while recording, so a finish-minus-start duration only means something once the
     * period has ended.
     */
    @DatabaseField(columnName = "registration_finish", canBeNull = false)
    private long registrationFinish;

    /**
     * Decision parameters, in minutes.
     */
    @DatabaseField(columnName = "decision_param1", canBeNull = false)
    private int decisionParam1;

    @DatabaseField(columnName = "decision_param2", canBeNull = false)
    private int decisionParam2;

    @DatabaseField(columnName = "decision_param3", canBeNull = false)
    private int decisionParam3;

    @DatabaseField(columnName = "activation_energy", canBeNull = false)
    private double activationEnergy;

    /**
     * For ORMLite.
     */
    public PeriodsDb() {
    }

    public int getId() {
        return id;
    }

    public int getLoggerId() {
        return loggerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogisticData() {
        return logisticData;
    }

    /**
     * Replaces the whole JSON text, including the "$$pos" positions.
     */
    public void setLogisticData(String logisticData) {
        this.logisticData = logisticData;
    }

    public short getMinTemp() {
        return minTemp;
    }

    public short getMaxTemp() {
        return maxTemp;
    }

    public Short getLastRecordedTemp() {
        return lastRecordedTemp;
    }

    public int getMeasurementCycle() {
        return measurementCycle;
    }

    public long getRegistrationStart() {
        return registrationStart;
    }

    public long getRegistrationFinish() {
        return registrationFinish;
    }

    public int getDecisionParam1() {
        return decisionParam1;
    }

    public int getDecisionParam2() {
        return decisionParam2;
    }

    public int getDecisionParam3() {
        return decisionParam3;
    }

    public double getActivationEnergy() {
        return activationEnergy;
    }
}
