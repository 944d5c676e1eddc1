package quareTor.model.databaseModel;

import quareTor.helpers.ConnOrm;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * A four-probe logger added on the lab stand. The table exists only in the lab-stand edition.
 */
@DatabaseTable(tableName = "FourProbesLoggerDb")
public class FourProbesLoggerDb {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "logger_id", canBeNull = false, unique = true)
    private String loggerId;

    @DatabaseField(columnName = "added_date")
    private Date addedDate;

    /**
     * For ORMLite, and to call addLoggerToDatabase.
     */
    public FourProbesLoggerDb() {
    }

    private FourProbesLoggerDb(String loggerId) {
        this.loggerId = loggerId;
        this.addedDate = new Date();
    }

    /**
     * Stores every id of the list that is not stored yet, all in one transaction.
     *
     * @return true when the list held at least one id and none failed; false for an empty list
     * or when the database refused (then nothing of the list is stored)
     */
    public boolean addLoggerToDatabase(List<String> loggerIds) {
        Dao<FourProbesLoggerDb, Integer> dao = ConnOrm.getDaoFourProbesLoggerDb();
        if (loggerIds.isEmpty()) {
            return false;
        }
        try {
            TransactionManager.callInTransaction(ConnOrm.getConnectionSource(), () -> {
                for (String loggerId : loggerIds) {
                    if (dao.queryBuilder().where().eq("logger_id", new SelectArg(loggerId)).countOf() == 0) {
                        dao.create(new FourProbesLoggerDb(loggerId));
                    }
                }
                return null;
            });
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }
}
