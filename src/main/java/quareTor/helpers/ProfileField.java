/*
 * A mutable holder for one profile field, with a no-argument constructor and setters so that a
 * field can be created empty and filled in piece by piece. The two-argument constructor leaves
 * profilesId at 0 until setProfilesId is called.
 */
package quareTor.helpers;

/**
 * One field of a profile: name and value ("structureName"), and the id of its profile.
 */
public class ProfileField {
    private String name;
    private String structureName;
    private int profilesId;

    public ProfileField() {
    }

    public ProfileField(String name, String structureName) {
        this.name = name;
        this.structureName = structureName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStructureName() {
        return structureName;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public int getProfilesId() {
        return profilesId;
    }

    public void setProfilesId(int profilesId) {
        this.profilesId = profilesId;
    }
}
