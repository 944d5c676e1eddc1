/*
 * Holds the application's single shared database connection and the ORMLite DAOs built on it, all
 * in static fields. The expected order is: setConfigFileJson loads the config,
 * connectFromConfigFile opens a MySQL or SQLite source, and isDbConnected stores that source,
 * builds the DAOs and probes the database. Callers then use the static getters. Which DAOs exist
 * depends on the database type and on AppSettings utility flags. A DAO that was not created stays
 * null. updateSequence resets the id counters of six tables in the dialect of the current
 * database.
 */
package quareTor.helpers;

import quareTor.AppSettings;
import quareTor.controller.ConfigFileController;
import quareTor.model.SettingsModelOrm;
import quareTor.model.databaseModel.ChangePasswordDb;
import quareTor.model.databaseModel.FourProbesLoggerDb;
import quareTor.model.databaseModel.LastReadDb;
import quareTor.model.databaseModel.LoggersDb;
import quareTor.model.databaseModel.MesurmentsDb;
import quareTor.model.databaseModel.PeriodsDb;
import quareTor.model.databaseModel.ProfilesDb;
import quareTor.model.databaseModel.ProfilesFieldDb;
import quareTor.model.databaseModel.SettingsDb;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.OrderEntityReportDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.device.EutReportDb;
import quareTor.model.databaseModel.entityTestReport.device.ModelDeviceReportDb;
import quareTor.model.databaseModel.entityTestReport.device.RfFreqDeviceDb;
import quareTor.model.databaseModel.entityTestReport.device.TypeDeviceReportDb;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.support.ConnectionSource;

import java.io.IOException;
import java.sql.SQLException;

import org.json.simple.JSONObject;

public class ConnOrm {
    /**
     * Shared by every DAO. Assigned by connectFromConfigFile and again by isDbConnected.
     */
    private static ConnectionSource connectionSource;
    /**
     * Read by CsWindow.getLangBundle, so it must be assigned before any window or context menu is
     * created.
     */
    public static SettingsModelOrm orm;

    /**
     * These seven core DAOs are created whenever connectViaORM runs with a non-null source.
     */
    private static Dao<LastReadDb, Integer> daoLastRead;
    private static Dao<LoggersDb, Integer> daoLoggers;
    private static Dao<MesurmentsDb, Integer> daoMesurments;
    private static Dao<PeriodsDb, Integer> daoPeriods;
    private static Dao<ProfilesDb, Integer> daoProfiles;
    private static Dao<ProfilesFieldDb, Integer> daoProfilesField;
    private static Dao<SettingsDb, Integer> daoSettings;

    //ONLY FOR MYSQL
    private static Dao<EutReportDb, Integer> daoEutReport;
    private static Dao<ModelDeviceReportDb, Integer> daoModelDeviceReport;
    private static Dao<OrderEntityReportDb, Integer> daoOrderEntityReport;
    /**
     * Created only for MySQL with the registration utility. The other report DAOs here also need
     * AppSettings.isCreateReport(), so under SQLite all eight stay null.
     */
    private static Dao<UserQuareTor, Integer> daoTestUserReport;
    private static Dao<TypeDeviceReportDb, Integer> daoTypeDeviceReport;
    private static Dao<RfFreqDeviceDb, Integer> daoRfFreqReport;
    private static Dao<TestReportDb, Integer> daoTestReport;
    private static Dao<ChangePasswordDb, Integer> daoChangePassword;

    //Lab Stand
    private static Dao<FourProbesLoggerDb, Integer> daoFourProbesLoggerDb;

    public final static int CURRENT_DB_VERSION = 15;
    /**
     * Becomes part of the SQLite file name: with 9 the file is "db9.sqlite" inside pathToDB.
     */
    public final static int DB_FILE_NUMBER = 9;
    /**
     * Set by connectFromConfigFile. It selects the MySQL-only DAOs in connectViaORM and the reset
     * SQL in updateSequence.
     */
    private static boolean isMysql = false;
    /**
     * connectFromConfigFile reads this without a null check, so setConfigFileJson must run first.
     */
    private static JSONObject configFileJson;

    /**
     * Does nothing while connectionSource is null. If any createDao throws SQLException, the DAOs
     * after it are not created and keep their earlier values. The error is only printed.
     */
    private static void connectViaORM() {
        try {
            if (connectionSource != null) {
                daoLastRead = DaoManager.createDao(connectionSource, LastReadDb.class);
                daoLoggers = DaoManager.createDao(connectionSource, LoggersDb.class);
                daoMesurments = DaoManager.createDao(connectionSource, MesurmentsDb.class);
                daoPeriods = DaoManager.createDao(connectionSource, PeriodsDb.class);
                daoProfiles = DaoManager.createDao(connectionSource, ProfilesDb.class);
                daoProfilesField = DaoManager.createDao(connectionSource, ProfilesFieldDb.class);
                daoSettings = DaoManager.createDao(connectionSource, SettingsDb.class);

                // Both conditions must hold, so under SQLite no user, password or report DAO is
                // ever created.
                if (isMysql && AppSettings.isRegistrationUtility()) {
                    daoTestUserReport = DaoManager.createDao(connectionSource, UserQuareTor.class);
                    daoChangePassword = DaoManager.createDao(connectionSource, ChangePasswordDb.class);

                    if (AppSettings.isCreateReport()) {
                        daoEutReport = DaoManager.createDao(connectionSource, EutReportDb.class);
                        daoModelDeviceReport = DaoManager.createDao(connectionSource, ModelDeviceReportDb.class);
                        daoOrderEntityReport = DaoManager.createDao(connectionSource, OrderEntityReportDb.class);
                        daoTypeDeviceReport = DaoManager.createDao(connectionSource, TypeDeviceReportDb.class);
                        daoRfFreqReport = DaoManager.createDao(connectionSource, RfFreqDeviceDb.class);
                        daoTestReport = DaoManager.createDao(connectionSource, TestReportDb.class);
                    }
                }

                // Does not depend on the database type, so the lab stand DAO exists on MySQL and
                // SQLite alike.
                if (AppSettings.isLabStandUtility()) {
                    daoFourProbesLoggerDb = DaoManager.createDao(connectionSource, FourProbesLoggerDb.class);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the JVM with status 1 when the controller returns no config data, so later code can
     * rely on configFileJson being set.
     */
    public static void setConfigFileJson(ConfigFileController configFileController){
        configFileJson = configFileController.getConfigFileData();
        if(configFileJson == null){
            System.exit(1);
        }
    }

    /**
     * Opens a new JDBC source chosen by the "dbType" key and also returns it. Connection errors
     * are printed, not thrown, so the result may be null or an older source.
     */
    public static ConnectionSource connectFromConfigFile() {
        String pathToDB;
        String dbUrl;
        String dbUser;
        String dbPass;
        // toString() is called on the value, so the config must contain "dbType".
        String dbType = configFileJson.get("dbType").toString();
        switch (dbType) {
            case "mysql":
                dbUrl = "jdbc:mysql://" + configFileJson.get("host") + ":" + configFileJson.get("port") + "/" + configFileJson.get("dbname") + "?useUnicode=true&useJDBCCompliantTimezoneShift=true&useLegacyDatetimeCode=false&serverTimezone=UTC&nullDatabaseMeansCurrent=true";
                dbUser = configFileJson.get("username").toString();
                dbPass = configFileJson.get("password").toString();
                // Set before the connection attempt, so it stays true even if the constructor
                // below fails.
                isMysql = true;
                try {
                    // On SQLException connectionSource keeps its previous value.
                    connectionSource = new JdbcConnectionSource(dbUrl, dbUser, dbPass);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
            case "sqlite":
                // Used when the config has no "pathToDB" key.
                pathToDB = AppSettings.userDataFolder;
                Object configuredPath = configFileJson.get("pathToDB");
                if (configuredPath != null)
                    pathToDB = configuredPath.toString();

                try {
                    // With pathToDB "/data" the URL is "jdbc:sqlite:/data/db9.sqlite".
                    connectionSource = new JdbcConnectionSource("jdbc:sqlite:" + pathToDB + "/db" + DB_FILE_NUMBER + ".sqlite");
                    // Unlike the MySQL branch, the flag is set only after the source opened.
                    isMysql = false;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                break;
        }
        // Any dbType other than "mysql" or "sqlite" matches no case, and the current source,
        // possibly null, is returned unchanged.
        return connectionSource;
    }

    /**
     * Returns the same field as getConnectionSource.
     */
    public static ConnectionSource returnConnectionSource() {
        return connectionSource;
    }

    /**
     * Any exception from close is caught and printed. The field is not cleared, and the DAOs keep
     * pointing at the closed source.
     */
    public static void closeConnection() {
        try {
            connectionSource.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ConnectionSource getConnectionSource() {
        return connectionSource;
    }

    public static Dao<LastReadDb, Integer> getDaoLastRead() {
        return daoLastRead;
    }

    public static Dao<LoggersDb, Integer> getDaoLoggers() {
        return daoLoggers;
    }

    public static Dao<MesurmentsDb, Integer> getDaoMesurments() {
        return daoMesurments;
    }

    public static Dao<PeriodsDb, Integer> getDaoPeriods() {
        return daoPeriods;
    }

    public static Dao<ProfilesDb, Integer> getDaoProfiles() {
        return daoProfiles;
    }

    public static Dao<ProfilesFieldDb, Integer> getDaoProfilesField() {
        return daoProfilesField;
    }

    public static Dao<SettingsDb, Integer> getDaoSettings() {
        return daoSettings;
    }

    /**
     * Resets the id counters of loggers, periods, mesurments, lastRead, profiles and
     * profiles_fields. The settings table is not touched. The first failing statement skips the
     * rest, and the error is only printed.
     */
    public static void updateSequence() {
        try {
            if (isMysql) {
                // With MySQL, AUTO_INCREMENT = 1 lets the server restart the counter at the lowest
                // free value, so an emptied table starts again at id 1.
                getDaoLoggers().executeRaw("ALTER TABLE loggers AUTO_INCREMENT = 1;");
                getDaoPeriods().executeRaw("ALTER TABLE periods AUTO_INCREMENT = 1;");
                getDaoMesurments().executeRaw("ALTER TABLE mesurments AUTO_INCREMENT = 1;");
                getDaoLastRead().executeRaw("ALTER TABLE lastRead AUTO_INCREMENT = 1;");
                getDaoProfiles().executeRaw("ALTER TABLE profiles AUTO_INCREMENT = 1;");
                getDaoProfilesField().executeRaw("ALTER TABLE profiles_fields AUTO_INCREMENT = 1;");
            } else {
                // SQLite keeps AUTOINCREMENT counters in sqlite_sequence. Deleting a table's row
                // makes the next id the current maximum plus one, or 1 if the table is empty.
                getDaoLoggers().updateRaw("delete from sqlite_sequence where name='loggers';");
                getDaoPeriods().updateRaw("delete from sqlite_sequence where name='periods';");
                getDaoMesurments().updateRaw("delete from sqlite_sequence where name='mesurments';");
                getDaoLastRead().updateRaw("delete from sqlite_sequence where name='lastRead';");
                getDaoProfiles().updateRaw("delete from sqlite_sequence where name='profiles';");
                getDaoProfilesField().updateRaw("delete from sqlite_sequence where name='profiles_fields';");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null argument returns false and leaves all state untouched. Otherwise the source becomes
     * the shared one and the DAOs are rebuilt before the probe. The DAOs stay in place even when
     * false is returned.
     */
    public static boolean isDbConnected(ConnectionSource connectionSource) {
        if (connectionSource == null) {
            return false;
        }
        ConnOrm.connectionSource = connectionSource;

        connectViaORM();
        boolean isConnect;
        try {
            // The boolean result is ignored. Only whether the query throws decides the outcome, so
            // a reachable database without that table still counts as connected.
            getDaoLastRead().isTableExists();
            isConnect = true;
        } catch (SQLException e) {
            isConnect = false;
        }

        return isConnect;
    }

    /**
     * Reports the type chosen by the last connectFromConfigFile.
     */
    public static boolean isIsMysql() {
        return isMysql;
    }

    /**
     * This and the next five getters return null unless the connection is MySQL and both the
     * registration and create-report flags were set when connectViaORM ran.
     */
    public static Dao<EutReportDb, Integer> getDaoEutReport() {
        return daoEutReport;
    }

    public static Dao<ModelDeviceReportDb, Integer> getDaoModelDeviceReport() {
        return daoModelDeviceReport;
    }

    public static Dao<OrderEntityReportDb, Integer> getDaoOrderEntityReport() {
        return daoOrderEntityReport;
    }

    public static Dao<UserQuareTor, Integer> getDaoTestUserReport() {
        return daoTestUserReport;
    }

    public static Dao<TypeDeviceReportDb, Integer> getDaoTypeDeviceReport() {
        return daoTypeDeviceReport;
    }

    public static Dao<RfFreqDeviceDb, Integer> getDaoRfFreqReport() {
        return daoRfFreqReport;
    }

    public static Dao<TestReportDb, Integer> getDaoTestReport() {
        return daoTestReport;
    }

    public static Dao<ChangePasswordDb, Integer> getDaoChangePassword() {
        return daoChangePassword;
    }


    /**
     * Null unless AppSettings.isLabStandUtility() was true when the DAOs were built.
     */
    public static Dao<FourProbesLoggerDb, Integer> getDaoFourProbesLoggerDb() {
        return daoFourProbesLoggerDb;
    }
}
