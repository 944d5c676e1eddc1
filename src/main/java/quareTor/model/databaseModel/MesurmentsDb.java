package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One measurement of a period: its time in epoch milliseconds and the values in tenths of a
 * degree or a percent; a value the logger has no sensor for is null.
 */
@DatabaseTable(tableName = "mesurments")
public class MesurmentsDb {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "period_id", canBeNull = false, index = true)
    private int periodId;

    @DatabaseField(columnName = "time_ms", canBeNull = false)
    private long time;

    @DatabaseField
    private Short temperature;

    @DatabaseField(columnName = "secondary_temperature")
    private Short secondaryTemperature;

    @DatabaseField
    private Short humidity;

    /**
     * For ORMLite.
     */
    public MesurmentsDb() {
    }

    public long getTime() {
        return time;
    }

    public Short getTemperature() {
        return temperature;
    }

    public Short getSecondaryTemperature() {
        return secondaryTemperature;
    }

    public Short getHumidity() {
        return humidity;
    }
}
