package quareTor;

import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import java.io.File;
import java.sql.SQLException;

/**
 * Application-wide names, folders and editions. The editions are chosen at start with system
 * properties: quareTor.registrationUtility, quareTor.createReport and quareTor.labStand (all false
 * by default). quareTor.userDataFolder may point the user data folder elsewhere.
 */
public class AppSettings {
    public static final String appName = "quareTor";
    public static final String appVersion = "1.0";
    public static String userDataFolder = System.getProperty("quareTor.userDataFolder",
            System.getProperty("user.home") + File.separator + "." + appName);
    private static final String CONFIG_FILE_NAME = "config.qtr";
    private static final String VALUE_UTIL = "qT7#kLm2!vR9pX4s";
    private static final String NAME_OF_CONSOLE = appName + " Console";
    private static String currentUser = "admin";

    static {
        new File(userDataFolder).mkdirs();
    }

    public static String getConfigFileName() {
        return CONFIG_FILE_NAME;
    }

    /**
     * The key that UtilsDb encrypts the config file, passwords, emails and codes with.
     */
    public static String getValueUtil() {
        return VALUE_UTIL;
    }

    public static boolean isRegistrationUtility() {
        return Boolean.getBoolean("quareTor.registrationUtility");
    }

    public static boolean isCreateReport() {
        return Boolean.getBoolean("quareTor.createReport");
    }

    public static boolean isLabStandUtility() {
        return Boolean.getBoolean("quareTor.labStand");
    }

    /**
     * The decrypted email of the admin account, or null when it cannot be read.
     */
    public static String getAdminEmail() {
        try {
            UserQuareTor admin = ConnOrm.getDaoTestUserReport().queryBuilder().where().eq("login", "admin").queryForFirst();
            return admin == null ? null : admin.getEmail();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCurrentUser() {
        return currentUser;
    }

    public static void setCurrentUser(String currentUser) {
        AppSettings.currentUser = currentUser;
    }

    public static String getNameOfConsole() {
        return NAME_OF_CONSOLE;
    }
}
