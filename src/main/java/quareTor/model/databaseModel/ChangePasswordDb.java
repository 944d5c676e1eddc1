package quareTor.model.databaseModel;

import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A password reset key (encrypted) sent to a user by mail. Keys older than a day are deleted
 * (Login.deleteOldResetCode), and a key is deleted once it has set a new password.
 */
@DatabaseTable(tableName = "change_password")
public class ChangePasswordDb {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "user_id", foreign = true, foreignAutoRefresh = true, canBeNull = false)
    private UserQuareTor userQuareTor;

    @DatabaseField(columnName = "password_code", canBeNull = false)
    private String passwordCode;

    /**
     * Epoch milliseconds of the key's creation.
     */
    @DatabaseField(columnName = "date")
    private long date;

    /**
     * For ORMLite.
     */
    ChangePasswordDb() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public int getId() {
        return id;
    }

    public UserQuareTor getUserQuareTor() {
        return userQuareTor;
    }

    public String getPasswordCode() {
        return passwordCode;
    }

    public long getDateLong() {
        return date;
    }

    /**
     * Builds a key for a user, dated now.
     */
    public static class Builder {
        private final ChangePasswordDb entity = new ChangePasswordDb();

        public Builder setUserQuareTor(UserQuareTor userQuareTor) {
            entity.userQuareTor = userQuareTor;
            return this;
        }

        public Builder setPasswordCode(String passwordCode) {
            entity.passwordCode = passwordCode;
            return this;
        }

        public ChangePasswordDb build() {
            entity.date = new Date().getTime();
            return entity;
        }
    }
}
