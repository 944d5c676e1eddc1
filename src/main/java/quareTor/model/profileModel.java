package quareTor.model;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.Profile;
import quareTor.helpers.ProfileField;
import quareTor.model.databaseModel.ProfilesDb;
import quareTor.model.databaseModel.ProfilesFieldDb;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the profiles (table profiles) and their fields (table profiles_fields).
 */
public class profileModel {

    /**
     * All profiles in id order, each with its fields.
     */
    public List<Profile> getAllProfiles() throws SQLException {
        List<Profile> profiles = new ArrayList<>();
        for (ProfilesDb p : ConnOrm.getDaoProfiles().queryBuilder().orderBy("id", true).query()) {
            profiles.add(new Profile(p.getId(), p.getName(), getAllFieldsForProfile(p.getId())));
        }
        return profiles;
    }

    public void addProfile(String name) throws SQLException {
        ConnOrm.getDaoProfiles().create(new ProfilesDb(name));
    }

    /**
     * The stored fields of one profile in id order, names as stored (default ones with "__").
     */
    public List<ProfileField> getAllFieldsForProfile(int profileId) throws SQLException {
        List<ProfileField> fields = new ArrayList<>();
        for (ProfilesFieldDb f : ConnOrm.getDaoProfilesField().queryBuilder().orderBy("id", true)
                .where().eq("profiles_id", profileId).query()) {
            ProfileField field = new ProfileField(f.getName(), f.getStructureName());
            field.setProfilesId(f.getProfilesId());
            fields.add(field);
        }
        return fields;
    }

    public void addProfileField(ProfileField field) throws SQLException {
        ConnOrm.getDaoProfilesField().create(
                new ProfilesFieldDb(field.getProfilesId(), field.getName(), field.getStructureName()));
    }

    /**
     * @return whether a field of that stored name was deleted
     */
    public boolean deleteOneProfileFields(String name, int profileId) throws SQLException {
        DeleteBuilder<ProfilesFieldDb, Integer> delete = ConnOrm.getDaoProfilesField().deleteBuilder();
        delete.where().eq("name", new SelectArg(name)).and().eq("profiles_id", profileId);
        return delete.delete() > 0;
    }

    /**
     * Stores the value of the field with the given profile id and stored name. A failure is only
     * printed.
     */
    public void updateProfileFields(ProfileField field) {
        try {
            for (ProfilesFieldDb f : ConnOrm.getDaoProfilesField().queryBuilder().where()
                    .eq("name", new SelectArg(field.getName())).and().eq("profiles_id", field.getProfilesId()).query()) {
                f.setStructureName(field.getStructureName());
                ConnOrm.getDaoProfilesField().update(f);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
