package quareTor.model.databaseModel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One custom field of a profile: a name and its value. Default names start with "__" and are
 * shown by their "profile.&lt;name&gt;" translation.
 */
@DatabaseTable(tableName = "profiles_fields")
public class ProfilesFieldDb {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "profiles_id", canBeNull = false, index = true)
    private int profilesId;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(columnName = "structure_name")
    private String structureName;

    /**
     * For ORMLite.
     */
    public ProfilesFieldDb() {
    }

    public ProfilesFieldDb(int profilesId, String name, String structureName) {
        this.profilesId = profilesId;
        this.name = name;
        this.structureName = structureName;
    }

    public int getProfilesId() {
        return profilesId;
    }

    public String getName() {
        return name;
    }

    public String getStructureName() {
        return structureName;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }
}
