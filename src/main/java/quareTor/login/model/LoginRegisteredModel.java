package quareTor.login.model;

import quareTor.AppSettings;
import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import com.j256.ormlite.dao.Dao;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.function.BooleanSupplier;

/**
 * The account lookups that Login and Register share. Passwords and emails are stored encrypted
 * with UtilsDb (deterministic), so they are looked up by their encrypted form.
 */
public class LoginRegisteredModel {

    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWYZabcdefghijkmnopqrstuvwxyz23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    final Dao<UserQuareTor, Integer> daoUser = ConnOrm.getDaoTestUserReport();
    final UtilsDb util = new UtilsDb();
    final SendEmailSSL emailSSL = new SendEmailSSL();

    public boolean checkExistLogin(String login) throws SQLException {
        return daoUser.queryBuilder().where().eq("login", login).countOf() > 0;
    }

    /**
     * True when the login's stored password is the given one.
     */
    public boolean checkPassword(String login, String password) throws SQLException {
        UserQuareTor user = daoUser.queryBuilder().where().eq("login", login).queryForFirst();
        return user != null && user.getPassword() != null
                && user.getPassword().equals(util.encrypt(password, AppSettings.getValueUtil()));
    }

    public boolean checkExistEmail(String email) throws SQLException {
        return daoUser.queryBuilder().where().eq("email", util.encrypt(email, AppSettings.getValueUtil())).countOf() > 0;
    }

    public UserQuareTor getUserFromEmail(String email) throws SQLException {
        return daoUser.queryBuilder().where().eq("email", util.encrypt(email, AppSettings.getValueUtil())).queryForFirst();
    }

    /**
     * The admin's email is "admin" until the admin gives a real one; registration needs it.
     */
    public boolean isSetAdminEmail() throws SQLException {
        String adminEmail = AppSettings.getAdminEmail();
        return adminEmail != null && !adminEmail.equals("admin");
    }

    public boolean isConnectionAvailable() {
        return emailSSL.checkConnection();
    }

    /**
     * A random 12-character code of letters and digits (no look-alikes such as O/0, l/1, nor the
     * separator X).
     */
    public String getStringRandom() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            code.append(CODE_CHARACTERS.charAt(RANDOM.nextInt(CODE_CHARACTERS.length())));
        }
        return code.toString();
    }

    /**
     * Runs one mail sending; an unexpected failure counts as not sent.
     */
    boolean tryToSendEmail(BooleanSupplier sending) {
        try {
            return sending.getAsBoolean();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }
}
