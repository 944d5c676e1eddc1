/*
 * Database operations behind login and password recovery, built on the daoUser, util and emailSSL
 * members of LoginRegisteredModel: checking registration, purging stale unregistered users and
 * reset keys, finding users by login or reset key, updating password and email, and issuing reset
 * keys. A reset key is a random string stored encrypted in the change_password table together with
 * its user, and checkForResetCodePassword searches for that same encrypted form, so stored rows
 * are never decrypted to match. Issuing a key writes the row first and deletes it again if the
 * email cannot be sent.
 */
package quareTor.login.model;

import quareTor.AppSettings;
import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.ChangePasswordDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Login extends LoginRegisteredModel {


    /**
     * An unknown login and an unregistered one both give false.
     */
    public boolean checkIsRegistered(String login) throws SQLException {
        UserQuareTor userQuareTor = daoUser.queryBuilder().where().eq("login", login).queryForFirst();
        return userQuareTor != null && userQuareTor.isRegistered();
    }

    /**
     * Deletes unregistered users with has_unique set whose registration is more than 14 days old;
     * the age filter runs in memory after the query, and SQL errors are printed and swallowed.
     */
    public void deleteOldUnregisteredUser(){
        final long current = new Date().getTime();
        try {
            final List<UserQuareTor> query = daoUser.queryBuilder()
                    .where()
                    .eq("registered", false).and().eq("has_unique", true)
                    .query();
            final List<UserQuareTor> collect = query
                    .parallelStream()
                    .filter(e -> current - (e.getRegisterDateLong()) > (14*86400000))//14 DAY = 1209600000
                    .collect(Collectors.toList());
            if (collect.size() > 0) {
                daoUser.delete(collect);
                // After deleting, the id counter is reset so the numbers freed by the removed rows
                // can be handed out again.
                daoUser.executeRaw("ALTER TABLE user AUTO_INCREMENT = 1;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reset keys older than one day are removed, which matches the 24-hour validity stated in the
     * reset email; a key created 25 hours ago is 90,000,000 ms old and goes.
     */
    public void deleteOldResetCode(){
        long current = new Date().getTime();
        try {
            final List<ChangePasswordDb> query = ConnOrm.getDaoChangePassword()
                    .queryBuilder().query();
            final List<ChangePasswordDb> collect = query
                    .parallelStream()
                    .filter(e -> current - (e.getDateLong()) > 86400000)//1 DAY = 86400000
                    .collect(Collectors.toList());
            if (collect.size() > 0) {
                ConnOrm.getDaoChangePassword().delete(collect);
                ConnOrm.getDaoChangePassword().executeRaw("ALTER TABLE change_password AUTO_INCREMENT = 1;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Optional<UserQuareTor> checkForResetCodePassword(String code) throws SQLException {
        // An empty table returns empty without encrypting anything.
        if ((ConnOrm.getDaoChangePassword().queryBuilder().countOf() > 0L)){
            // The typed code is encrypted with the same settings value used when storing, and rows
            // are matched on that ciphertext, so the match relies on equal input giving equal
            // output.
            final String encrypt = util.encrypt(code, AppSettings.getValueUtil());
            final ChangePasswordDb entity = ConnOrm.getDaoChangePassword().queryBuilder().where().eq("password_code", encrypt).queryForFirst();
            if (entity != null){
                final UserQuareTor user = entity.getUserQuareTor();
                // A row without a user also yields empty.
                return Optional.ofNullable(user);
            }
        }
        return Optional.empty();
    }

    public UserQuareTor getUserFromLogin(String login) throws SQLException {
        // ORMLite's queryForFirst returns null when no user has this login.
        return ConnOrm.getDaoTestUserReport().queryBuilder().where().eq("login", login).queryForFirst();
    }

    /**
     * On any exception, the previous encrypted password is put back on the object and written
     * again, and false is returned.
     */
    public boolean updatePassword(UserQuareTor user, String password) {
        final String currentPassword = user.getPassword();
        try {
            user.setPassword(util.encrypt(password, AppSettings.getValueUtil()));
            ConnOrm.getDaoTestUserReport().createOrUpdate(user);
            return true;
        }catch (Exception e){
            user.setPassword(currentPassword);
            try {
                ConnOrm.getDaoTestUserReport().createOrUpdate(user);
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateEmail(UserQuareTor user, String email) {
        // The stored ciphertext is kept so a failed write can restore exactly what was there;
        // unlike updatePassword, only SQLException is caught.
        final String currentEmail = user.getEmailWithoutDecryption();
        try {
            user.setEmail(util.encrypt(email, AppSettings.getValueUtil()));
            ConnOrm.getDaoTestUserReport().createOrUpdate(user);
            return true;
        } catch (SQLException e) {
            user.setEmail(currentEmail);
            try {
                ConnOrm.getDaoTestUserReport().createOrUpdate(user);
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Removes every reset row of the given user id, not just the newest one.
     */
    public void deleteResetPasswordCodeByUser(int id) {
        try {
            DeleteBuilder<ChangePasswordDb, Integer> delete = ConnOrm.getDaoChangePassword().deleteBuilder();
            delete.where().eq("user_id", id);
            delete.delete();
            ConnOrm.getDaoChangePassword().executeRaw("ALTER TABLE change_password AUTO_INCREMENT = 1;");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean setResetPassword(UserQuareTor userQuareTor) {
        return checkAndSetCode(userQuareTor);
    }

    /**
     * Loads every stored code, then draws random strings until the encrypted form is not among
     * those loaded codes; with an empty table the first draw is used directly. Returns false after
     * an SQLException.
     */
    private boolean checkAndSetCode(UserQuareTor user)  {
        try {
            List<String> codeList = ConnOrm.getDaoChangePassword().queryBuilder().query()
                    .parallelStream()
                    .map(ChangePasswordDb::getPasswordCode)
                    .collect(Collectors.toList());

            if (codeList.size() > 0) {
                // generate codes until one is not already stored
                while (true){
                    String encrypt = util.encrypt(getStringRandom(), AppSettings.getValueUtil());
                    final boolean isExist = codeList.parallelStream().anyMatch(entity -> entity.equals(encrypt));
                    if (!isExist) return addToDbAndSendEmail(user, encrypt);
                }
            }else {
                String encrypt = util.encrypt(getStringRandom(), AppSettings.getValueUtil());
                return addToDbAndSendEmail(user, encrypt);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean addToDbAndSendEmail(UserQuareTor user, String encrypt) throws SQLException {
        // The row is created first to get its id; if the email fails, it is deleted by that id so
        // no unsent key stays valid.
        final int id = addToDatabaseResetPassword(user, encrypt);
        if (sendEmailWithResetCode(user, encrypt)){
            return true;
        }
        ConnOrm.getDaoChangePassword().deleteById(id);
        return false;
    }


    private boolean sendEmailWithResetCode(UserQuareTor user, String code) {
        // The stored ciphertext is decrypted back to the plain random string, which is what the
        // user receives and later types.
        final String decrypt = util.decrypt(code, AppSettings.getValueUtil());
        return tryToSendEmail(() -> emailSSL.sendEmail(user.getLogin(), user.getEmail(), decrypt));
    }

    private int addToDatabaseResetPassword(UserQuareTor user, String encrypt) throws SQLException{
        ChangePasswordDb resetPasswordEntity = ChangePasswordDb.builder()
                .setUserQuareTor(user)
                .setPasswordCode(encrypt)
                .build();
        ConnOrm.getDaoChangePassword().create(resetPasswordEntity);
        // Relies on ORMLite's create filling in the generated id on the entity.
        return resetPasswordEntity.getId();
    }


}
