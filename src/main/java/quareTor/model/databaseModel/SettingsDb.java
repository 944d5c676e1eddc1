/*
 * Maps the settings table. SettingsModelOrm reads it over the DbSettings defaults and writes one
 * row per name.
 */
package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored setting: its name (a DbSettings name) and its value as text.
 */
@DatabaseTable(tableName = "settings")
public class SettingsDb {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Unique, so inserting a second row with the same name fails; SettingsModelOrm updates the
     * existing row instead.
     */
    @DatabaseField(columnName = "name", unique = true, canBeNull = false)
    private String name;

    @DatabaseField(columnName = "value")
    private String value;

    /**
     * ORMLite needs this no-argument constructor to build rows it reads.
     */
    public SettingsDb() {
    }

    public SettingsDb(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
