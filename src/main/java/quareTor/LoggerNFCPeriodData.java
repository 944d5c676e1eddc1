package quareTor;

import quareTor.model.databaseModel.PeriodsDb;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recording period of a logger, with the texts its tables show. Temperatures are in tenths of
 * a degree.
 */
public class LoggerNFCPeriodData {
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final PeriodsDb period;
    private JSONObject logisticData;

    /**
     * Keeps the period and parses its logistic data once; logistic data that is missing or no JSON
     * object gives null.
     */
    public LoggerNFCPeriodData(PeriodsDb period) {
        this.period = period;
        JSONObject json = null;
        if (period.getLogisticData() != null && !period.getLogisticData().isBlank()) {
            try {
                json = new JSONObject(period.getLogisticData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logisticData = json;
    }

    public long getId() {
        return period.getId();
    }

    public long getLoggerId() {
        return period.getLoggerId();
    }

    public String getTitle() {
        return period.getTitle();
    }

    /**
     * Changes the title in memory only; the caller stores it.
     */
    public void setTitle(String title) {
        period.setTitle(title);
    }

    public JSONObject getLogisticData() {
        return logisticData;
    }

    /**
     * Replaces the parsed logistic data in memory only; the caller stores its text.
     */
    public void setLogisticData(JSONObject logisticData) {
        this.logisticData = logisticData;
    }

    public short getMinTemp() {
        return period.getMinTemp();
    }

    public short getMaxTemp() {
        return period.getMaxTemp();
    }

    public String getMinTempS() {
        return temperatureText(period.getMinTemp());
    }

    public String getMaxTempS() {
        return temperatureText(period.getMaxTemp());
    }

    /**
     * Empty while nothing was recorded.
     */
    public String getLastRecordedTempS() {
        return period.getLastRecordedTemp() == null ? "" : temperatureText(period.getLastRecordedTemp());
    }

    public int getMeasurementCycle() {
        return period.getMeasurementCycle();
    }

    public String getMeasurementCycleS() {
        return period.getMeasurementCycle() + " s";
    }

    public String getRegistrationStartS() {
        return dateText(period.getRegistrationStart());
    }

    /**
     * Empty while the period is still recording.
     */
    public String getRegistrationFinishS() {
        return dateText(period.getRegistrationFinish());
    }

    public int getDecisionParam1() {
        return period.getDecisionParam1();
    }

    public int getDecisionParam2() {
        return period.getDecisionParam2();
    }

    public int getDecisionParam3() {
        return period.getDecisionParam3();
    }

    public double getActivationEnergy() {
        return period.getActivationEnergy();
    }

    private static String temperatureText(short tenths) {
        return tenths / 10.0 + " °C";
    }

    private static String dateText(long epochMs) {
        if (epochMs <= 0) {
            return "";
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault()).format(DATE_FORMAT);
    }
}
