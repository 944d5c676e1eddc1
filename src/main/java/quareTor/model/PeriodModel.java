package quareTor.model;

import quareTor.LoggerNFCPeriodData;
import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.MesurmentsDb;
import quareTor.model.databaseModel.PeriodsDb;

import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads, changes and deletes the recording periods of the loggers.
 */
public class PeriodModel {

    /**
     * The periods of one logger in id order; empty when the database cannot be read.
     */
    public List<LoggerNFCPeriodData> getAllPeriodsByLoggerIdOrm(int loggerId) {
        List<LoggerNFCPeriodData> periods = new ArrayList<>();
        try {
            for (PeriodsDb period : ConnOrm.getDaoPeriods().queryBuilder().orderBy("id", true)
                    .where().eq("logger_id", loggerId).query()) {
                periods.add(new LoggerNFCPeriodData(period));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return periods;
    }

    /**
     * Deletes the period and its measurements, then resets the id counters. False when no such
     * period was deleted.
     */
    public boolean delete(int periodId) throws SQLException {
        DeleteBuilder<MesurmentsDb, Integer> mesurments = ConnOrm.getDaoMesurments().deleteBuilder();
        mesurments.where().eq("period_id", periodId);
        mesurments.delete();
        boolean deleted = ConnOrm.getDaoPeriods().deleteById(periodId) == 1;
        ConnOrm.updateSequence();
        return deleted;
    }
}
