package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When a logger was last read out, in epoch milliseconds.
 */
@DatabaseTable(tableName = "lastRead")
public class LastReadDb {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "logger_id", canBeNull = false, index = true)
    private int loggerId;

    @DatabaseField(columnName = "read_time", canBeNull = false)
    private long readTime;

    /**
     * For ORMLite.
     */
    public LastReadDb() {
    }
}
