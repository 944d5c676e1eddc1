package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One profile: a named set of custom fields (see ProfilesFieldDb).
 */
@DatabaseTable(tableName = "profiles")
public class ProfilesDb {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false)
    private String name;

    /**
     * For ORMLite.
     */
    public ProfilesDb() {
    }

    public ProfilesDb(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
