/*
 * ORMLite maps this class to the loggers table. LoggerModel wraps each row in a MyLoggerNFC and
 * matches periods to it by its id. There are no setters, so values come from ORMLite reading the
 * columns.
 */
package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One logger as read from its tag: its number, its hardware data and which sensors it has.
 */
@DatabaseTable(tableName = "loggers")
public class LoggersDb {
    /**
     * Generated on insert. It is the value the periods' logger_id refers to.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The column is indexed but not unique, so two rows may share a logger number.
     */
    @DatabaseField(columnName = "logger_no", canBeNull = false, index = true)
    private String loggerNo;

    @DatabaseField
    private String aar;

    @DatabaseField
    private String firmware;

    @DatabaseField
    private String hardware;

    /**
     * "0" when the logger has no humidity sensor.
     */
    @DatabaseField(columnName = "humidity_table", canBeNull = false)
    private String humidityTable = "0";

    /**
     * Date of the last calibration, "yyyy-MM-dd..." text.
     */
    @DatabaseField
    private String calibration;

    /**
     * The Java default is true, while the other sensor flags default to false. ORMLite replaces
     * all of them with the stored column values when it reads a row.
     */
    @DatabaseField(canBeNull = false)
    private boolean temperature = true;

    @DatabaseField(columnName = "secondary_temperature", canBeNull = false)
    private boolean secondaryTemperature;

    @DatabaseField(canBeNull = false)
    private boolean radio;

    /**
     * For ORMLite.
     */
    public LoggersDb() {
    }

    /**
     * Zero until the row has been stored or read, since the database generates it.
     */
    public int getId() {
        return id;
    }

    public String getLoggerNo() {
        return loggerNo;
    }

    public String getAar() {
        return aar;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getHardware() {
        return hardware;
    }

    public String getHumidityTable() {
        return humidityTable;
    }

    public String getCalibration() {
        return calibration;
    }

    public boolean isTemperature() {
        return temperature;
    }

    public boolean isSecondaryTemperature() {
        return secondaryTemperature;
    }

    public boolean isRadio() {
        return radio;
    }
}
