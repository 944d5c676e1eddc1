package quareTor.helpers;

import java.util.List;

/**
 * A profile as the profile list shows it: its id, name and fields.
 */
public class Profile {
    private final int id;
    private final String name;
    private final List<ProfileField> fields;

    public Profile(int id, String name, List<ProfileField> fields) {
        this.id = id;
        this.name = name;
        this.fields = fields;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ProfileField> getFields() {
        return fields;
    }
}
