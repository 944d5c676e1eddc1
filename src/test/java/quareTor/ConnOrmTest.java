package quareTor;

import quareTor.controller.ConfigFileController;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.DbSettings;
import quareTor.model.SettingsModelOrm;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.testfx.framework.junit5.ApplicationExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A SQLite config connects, and a stored setting is read back by a new settings model. */
@ExtendWith(ApplicationExtension.class)
class ConnOrmTest {

    @Test
    void sqliteConfigConnectsAndSettingsAreStored() throws Exception {
        TestDb.sqlite(false);
        ConnOrm.setConfigFileJson(new ConfigFileController());
        assertTrue(ConnOrm.isDbConnected(ConnOrm.connectFromConfigFile()));
        MainOrm.createTables();
        ConnOrm.orm = new SettingsModelOrm();

        ConnOrm.orm.addVariableSettings(DbSettings.temperatureUnit.name(), "F");
        ConnOrm.orm.addVariableSettings(DbSettings.temperatureUnit.name(), "C");
        ConnOrm.orm.addVariableSettings(DbSettings.uploadPath.name(), "/tmp/reports");

        SettingsModelOrm read = new SettingsModelOrm();
        assertEquals("C", read.getSettings().get(DbSettings.temperatureUnit.name()));
        assertEquals("/tmp/reports", read.getSettings().get(DbSettings.uploadPath.name()));
        assertEquals("auto", read.getSettings().get(DbSettings.appLanguage.name()));
        assertEquals(2, ConnOrm.getDaoSettings().countOf());
    }
}
