/*
 * Builds MyLoggerNFC objects from the loggers table and attaches to each the period with the
 * highest id for that logger. loadMesurmentsData then fills a logger's three value maps from that
 * period's measurements. It reads the period data that getAllOrm or getById set, so one of them
 * must run first. Database errors are printed and swallowed, so callers get an empty list, null or
 * cleared maps instead of an exception.
 */
package quareTor.model;

import quareTor.LoggerNFCPeriodData;
import quareTor.MyLoggerNFC;
import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.LoggersDb;
import quareTor.model.databaseModel.MesurmentsDb;
import quareTor.model.databaseModel.PeriodsDb;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the loggers, each with its current (latest) period, and that period's measurements.
 * Database failures are printed and give an empty result.
 */
public class LoggerModel {

    /**
     * All loggers in id order; a logger without periods has no period data.
     */
    public List<MyLoggerNFC> getAllOrm() {
        List<MyLoggerNFC> loggers = new ArrayList<>();
        try {
            // The periods are read in ascending id order, so each put replaces the earlier period
            // of the same logger. The map ends with the highest-id period per logger: periods 3
            // and 7 of logger 2 leave 7.
            Map<Integer, PeriodsDb> latest = new HashMap<>();
            for (PeriodsDb period : ConnOrm.getDaoPeriods().queryBuilder().orderBy("id", true).query()) {
                latest.put(period.getLoggerId(), period);
            }
            for (LoggersDb loggerDb : ConnOrm.getDaoLoggers().queryBuilder().orderBy("id", true).query()) {
                MyLoggerNFC logger = new MyLoggerNFC(loggerDb);
                // Null when the logger has no period; the logger is still added, just without
                // period data.
                PeriodsDb period = latest.get(loggerDb.getId());
                if (period != null) {
                    logger.setPeriodData(new LoggerNFCPeriodData(period));
                }
                loggers.add(logger);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return loggers;
    }

    /**
     * The logger with its latest period, or null when there is no such logger.
     */
    public MyLoggerNFC getById(long id) {
        try {
            // The DAO is keyed by int, so the long id is narrowed here.
            LoggersDb loggerDb = ConnOrm.getDaoLoggers().queryForId((int) id);
            if (loggerDb == null) {
                return null;
            }
            MyLoggerNFC logger = new MyLoggerNFC(loggerDb);
            // Sorting by id descending and taking the first row gives the same latest period that
            // getAllOrm picks.
            PeriodsDb period = ConnOrm.getDaoPeriods().queryBuilder().orderBy("id", false)
                    .where().eq("logger_id", loggerDb.getId()).queryForFirst();
            if (period != null) {
                logger.setPeriodData(new LoggerNFCPeriodData(period));
            }
            return logger;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the logger's maps with the measurements of its current period, replacing what they
     * held.
     */
    public void loadMesurmentsData(MyLoggerNFC logger) {
        // The maps are cleared before the null check, so a logger without a period ends with empty
        // maps rather than values from an earlier load.
        logger.getTemperatures().clear();
        logger.getSecondaryTemperatures().clear();
        logger.getHumidities().clear();
        if (logger.getPeriodData() == null) {
            return;
        }
        try {
            List<MesurmentsDb> mesurments = ConnOrm.getDaoMesurments().queryBuilder()
                    .where().eq("period_id", (int) logger.getPeriodData().getId()).query();
            for (MesurmentsDb mesurment : mesurments) {
                // Each value is checked on its own, so a measurement lacking one sensor still adds
                // its other values. Values are keyed by time, so a repeated time keeps the last
                // value read.
                if (mesurment.getTemperature() != null) {
                    logger.getTemperatures().put(mesurment.getTime(), mesurment.getTemperature());
                }
                if (mesurment.getSecondaryTemperature() != null) {
                    logger.getSecondaryTemperatures().put(mesurment.getTime(), mesurment.getSecondaryTemperature());
                }
                if (mesurment.getHumidity() != null) {
                    logger.getHumidities().put(mesurment.getTime(), mesurment.getHumidity());
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
