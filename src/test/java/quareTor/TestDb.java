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
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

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

    /** Logger data comes from outside the program: tests put it in with SQL, values as parameters. */
    public static void sql(String statement, Object... values) throws SQLException {
        ConnOrm.getDaoLoggers().executeRaw(statement, Arrays.stream(values).map(String::valueOf).toArray(String[]::new));
    }

    /** A logger with temperature only. */
    public static void logger(String loggerNo, boolean radio) throws SQLException {
        sql("INSERT INTO loggers (logger_no, aar, firmware, hardware, humidity_table, calibration, temperature,"
                + " secondary_temperature, radio) VALUES (?, 'AAR-7', '1.2', '3', '0', '2025-01-15 10:00', 1, 0, ?)",
                loggerNo, radio ? 1 : 0);
    }

    /** A period of the logger with the given id, measuring every 5 minutes for the given count. */
    public static void period(int loggerId, String title, long start, int count) throws SQLException {
        sql("INSERT INTO periods (logger_id, title, logistic_data, min_temp, max_temp, last_recorded_temp,"
                + " measurement_cycle, registration_start, registration_finish, decision_param1, decision_param2,"
                + " decision_param3, activation_energy) VALUES (?, ?, ?, 150, 250, 215, 300, ?, ?, 10, 20, 30, 83.14)",
                loggerId, title, "{\"__sender\":\"ACME\",\"$$pos\":[{\"lat\":52.1,\"lon\":16.9}]}",
                start, start + (count - 1) * 300_000L);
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
