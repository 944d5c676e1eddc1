package quareTor;

import quareTor.controller.ConfigFileController;
import quareTor.helpers.ConnOrm;
import quareTor.login.model.UtilsDb;
import quareTor.model.SettingsModelOrm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.json.simple.JSONObject;

/**
 * Test helper: a user-data folder of the test's own, a config file written encrypted as
 * ConfigFileController saves it, and the start that MainOrm runs after it.
 */
public final class TestDb {
    public static final String MYSQL_USER = "quaretor";

    private TestDb() {
    }

    /** A fresh user-data folder holding an SQLite config; connects unless told not to. */
    @SuppressWarnings("unchecked")
    public static Path sqlite(boolean connect) throws IOException {
        Path dir = folder();
        JSONObject config = new JSONObject();
        config.put("dbType", "sqlite");
        config.put("pathToDB", dir.toString());
        write(config);
        if (connect) {
            connect();
        }
        return dir;
    }

    /**
     * A fresh user-data folder holding a config for one of the MariaDB databases that the test
     * script grants (quaretor_accounts, quaretor_reports), emptied first.
     */
    @SuppressWarnings("unchecked")
    public static Path mysql(String dbname) throws Exception {
        Path dir = folder();
        JSONObject config = new JSONObject();
        config.put("dbType", "mysql");
        config.put("host", "127.0.0.1");
        config.put("port", "3306");
        config.put("dbname", dbname);
        config.put("username", MYSQL_USER);
        config.put("password", MYSQL_USER);
        write(config);
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/", MYSQL_USER, MYSQL_USER);
             Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + dbname);
            st.execute("CREATE DATABASE " + dbname);
        }
        return dir;
    }

    /** The start as MainOrm runs it once a config file exists. */
    public static void connect() {
        ConnOrm.setConfigFileJson(new ConfigFileController());
        ConnOrm.isDbConnected(ConnOrm.connectFromConfigFile());
        MainOrm.createTables();
        ConnOrm.orm = new SettingsModelOrm();
    }

    private static Path folder() throws IOException {
        Path dir = Files.createTempDirectory("quareTor-test");
        AppSettings.userDataFolder = dir.toString();
        return dir;
    }

    private static void write(JSONObject config) throws IOException {
        Files.writeString(Path.of(AppSettings.userDataFolder, AppSettings.getConfigFileName()),
                new UtilsDb().encrypt(config.toJSONString(), AppSettings.getValueUtil()));
    }
}
