package quareTor.model;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.DbSettings;
import quareTor.model.databaseModel.SettingsDb;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The program's settings: the defaults of DbSettings overlaid with the rows of the settings table,
 * read once when this object is made.
 */
public class SettingsModelOrm {

    private final HashMap<String, String> settings = new HashMap<>();

    public SettingsModelOrm() {
        for (DbSettings setting : DbSettings.values()) {
            settings.put(setting.name(), setting.getDefaultValue());
        }
        try {
            for (SettingsDb row : ConnOrm.getDaoSettings().queryForAll()) {
                settings.put(row.getName(), row.getValue());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, String> getSettings() {
        return settings;
    }

    /**
     * Stores one setting in the map and in the settings table (a new row, or the row of that
     * name updated).
     */
    public void addVariableSettings(String name, String value) throws SQLException {
        SettingsDb row = ConnOrm.getDaoSettings().queryBuilder().where().eq("name", name).queryForFirst();
        if (row == null) {
            ConnOrm.getDaoSettings().create(new SettingsDb(name, value));
        } else {
            row.setValue(value);
            ConnOrm.getDaoSettings().update(row);
        }
        settings.put(name, value);
    }
}
