package quareTor.login.model;

import quareTor.AppSettings;
import quareTor.login.model.enums.UserField;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Registration of new accounts: a new user is stored unregistered with a validation code that is
 * mailed to the admin, and the user's first login asks for that code.
 */
public class Register extends LoginRegisteredModel {

    /**
     * The password of the admin account until it is changed.
     */
    public static final String ADMIN_DEFAULT_PASSWORD = "Admin123";

    /**
     * Stores the user unregistered with a new validation code and mails the code to the admin. In
     * the test-report edition the code goes in four parts that the user types with X separators.
     * The user is removed again when the mail cannot be sent.
     */
    public boolean addRegisteredUser(HashMap<UserField, String> map) throws SQLException {
        String code = getStringRandom();
        UserQuareTor user = new UserQuareTor();
        user.setFirstName(map.get(UserField.name));
        user.setSurname(map.get(UserField.surname));
        user.setLogin(map.get(UserField.login));
        user.setPassword(util.encrypt(map.get(UserField.password), AppSettings.getValueUtil()));
        user.setEmail(util.encrypt(map.get(UserField.email), AppSettings.getValueUtil()));
        user.setCompany(map.get(UserField.company));
        user.setUserRole("user");
        user.setRegistered(false);
        user.setHasUnique(true);
        user.setRegisteredKey(util.encrypt(code, AppSettings.getValueUtil()));
        daoUser.create(user);

        boolean isSent;
        if (AppSettings.isCreateReport()) {
            List<String> parts = Arrays.asList(code.substring(0, 3), code.substring(3, 6), code.substring(6, 9), code.substring(9));
            isSent = tryToSendEmail(() -> emailSSL.sendEmail(user.getFirstName(), user.getSurname(), user.getLogin(),
                    map.get(UserField.email), map.get(UserField.company), parts));
        } else {
            isSent = tryToSendEmail(() -> emailSSL.sendEmail(user.getFirstName(), user.getSurname(), user.getLogin(),
                    map.get(UserField.email), map.get(UserField.company), code, AppSettings.getAdminEmail()));
        }
        if (!isSent) {
            daoUser.delete(user);
        }
        return isSent;
    }

    /**
     * Marks the login's user registered when the code is its validation code: 12 characters, or
     * 15 with an X after every third character (the caller checks the length).
     */
    public boolean checkRegisteredKey(String code, String login, boolean twelve) throws SQLException {
        if (!twelve) {
            if (code.charAt(3) != 'X' || code.charAt(7) != 'X' || code.charAt(11) != 'X') {
                return false;
            }
            code = code.substring(0, 3) + code.substring(4, 7) + code.substring(8, 11) + code.substring(12);
        }
        UserQuareTor user = daoUser.queryBuilder().where().eq("login", login).queryForFirst();
        if (user == null || !util.encrypt(code, AppSettings.getValueUtil()).equals(user.getRegisteredKey())) {
            return false;
        }
        user.setRegistered(true);
        return daoUser.update(user) == 1;
    }

    /**
     * Adds the admin account (role admin, email "admin", the default password) when there is none.
     */
    public void addAdminIfMissing() throws SQLException {
        if (!checkExistLogin("admin")) {
            UserQuareTor admin = new UserQuareTor();
            admin.setLogin("admin");
            admin.setFirstName("admin");
            admin.setSurname("admin");
            admin.setPassword(util.encrypt(ADMIN_DEFAULT_PASSWORD, AppSettings.getValueUtil()));
            admin.setEmail(util.encrypt("admin", AppSettings.getValueUtil()));
            admin.setUserRole("admin");
            admin.setRegistered(true);
            // an account's key is never "", which marks the testers of the report screen
            admin.setRegisteredKey(util.encrypt(getStringRandom(), AppSettings.getValueUtil()));
            daoUser.create(admin);
        }
    }
}
