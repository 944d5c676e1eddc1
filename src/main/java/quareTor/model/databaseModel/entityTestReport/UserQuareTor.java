package quareTor.model.databaseModel.entityTestReport;

import quareTor.AppSettings;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.helpers.enums.testReportEnum.TesterField;
import quareTor.login.model.UtilsDb;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javafx.scene.control.TextField;

/**
 * A row of the user table: an account (admin, user, user_standard) or a tester added on the test
 * report screen (no login, registered key ""). Password and email are stored encrypted with UtilsDb
 * and AppSettings.getValueUtil(); their setters take the encrypted text.
 */
@DatabaseTable(tableName = "user")
public class UserQuareTor implements EntityTestReport {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "login")
    private String login;

    @DatabaseField(columnName = "password")
    private String password;

    @DatabaseField(columnName = "email")
    private String email;

    @DatabaseField(columnName = "name")
    private String firstName;

    @DatabaseField(columnName = "surname")
    private String surname;

    @DatabaseField(columnName = "company")
    private String company;

    /**
     * True once the account's registration code was confirmed.
     */
    @DatabaseField(columnName = "registered")
    private boolean registered;

    /**
     * True for an account that registered with a code of its own; unregistered ones are deleted
     * after 14 days (Login.deleteOldUnregisteredUser).
     */
    @DatabaseField(columnName = "has_unique")
    private boolean hasUnique;

    /**
     * The registration code (encrypted); "" for testers.
     */
    @DatabaseField(columnName = "registered_key")
    private String registeredKey = "";

    /**
     * Epoch milliseconds of the registration.
     */
    @DatabaseField(columnName = "register_date")
    private long registerDate = new Date().getTime();

    @DatabaseField(columnName = "user_role")
    private String userRole;

    /**
     * The number the next test report of this user is issued under; not stored.
     */
    private String uniqueIdForReport;

    public UserQuareTor() {
    }

    @Override
    public int getId() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /**
     * @return the encrypted password
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the decrypted email
     */
    public String getEmail() {
        return new UtilsDb().decrypt(email, AppSettings.getValueUtil());
    }

    public String getEmailWithoutDecryption() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public void setHasUnique(boolean hasUnique) {
        this.hasUnique = hasUnique;
    }

    public String getRegisteredKey() {
        return registeredKey;
    }

    public void setRegisteredKey(String registeredKey) {
        this.registeredKey = registeredKey;
    }

    public long getRegisterDateLong() {
        return registerDate;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    /**
     * Gives the user a new report number: the user's id (two digits) and the current time to the
     * second, so every report of every user gets its own number.
     */
    public void changeUniqueIdForReport() {
        uniqueIdForReport = String.format("%02d", id % 100) + new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    public String getUniqueIdForReport() {
        return uniqueIdForReport;
    }

    @Override
    public String getName() {
        return firstName;
    }

    @Override
    public String getNameBase() {
        return "tester";
    }

    @Override
    public ReportEnumParent[] returnEnum() {
        return TesterField.values();
    }

    @Override
    public String getFieldValue(ReportEnumParent field) {
        return field == TesterField.firstName ? firstName : surname;
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.user;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        firstName = textFieldMap.get(TesterField.firstName).getText().trim();
        surname = textFieldMap.get(TesterField.surname).getText().trim();
    }

    @Override
    public void deleteFromDatabase() {
        try {
            ConnOrm.getDaoTestUserReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the name printed as tester
     */
    @Override
    public String toString() {
        return firstName + " " + surname;
    }
}
