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

    private final long id;
    private final long loggerId;
    private String title;
    private JSONObject logisticData;
    private final short minTemp;
    private final short maxTemp;
    private final Short lastRecordedTemp;
    private final int measurementCycle;
    private final long registrationStart;
    private final long registrationFinish;
    private final int decisionParam1;
    private final int decisionParam2;
    private final int decisionParam3;
    private final double activationEnergy;

    /**
     * Logistic data that is missing or no JSON object gives null.
     */
    public LoggerNFCPeriodData(PeriodsDb period) {
        id = period.getId();
        loggerId = period.getLoggerId();
        title = period.getTitle();
        JSONObject json = null;
        if (period.getLogisticData() != null && !period.getLogisticData().isBlank()) {
            try {
                json = new JSONObject(period.getLogisticData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        logisticData = json;
        minTemp = period.getMinTemp();
        maxTemp = period.getMaxTemp();
        lastRecordedTemp = period.getLastRecordedTemp();
        measurementCycle = period.getMeasurementCycle();
        registrationStart = period.getRegistrationStart();
        registrationFinish = period.getRegistrationFinish();
        decisionParam1 = period.getDecisionParam1();
        decisionParam2 = period.getDecisionParam2();
        decisionParam3 = period.getDecisionParam3();
        activationEnergy = period.getActivationEnergy();
    }

    public long getId() {
        return id;
    }

    public long getLoggerId() {
        return loggerId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JSONObject getLogisticData() {
        return logisticData;
    }

    public void setLogisticData(JSONObject logisticData) {
        this.logisticData = logisticData;
    }

    public short getMinTemp() {
        return minTemp;
    }

    public short getMaxTemp() {
        return maxTemp;
    }

    public String getMinTempS() {
        return temperatureText(minTemp);
    }

    public String getMaxTempS() {
        return temperatureText(maxTemp);
    }

    /**
     * Empty while nothing was recorded.
     */
    public String getLastRecordedTempS() {
        return lastRecordedTemp == null ? "" : temperatureText(lastRecordedTemp);
    }

    public int getMeasurementCycle() {
        return measurementCycle;
    }

    public String getMeasurementCycleS() {
        return measurementCycle + " s";
    }

    public String getRegistrationStartS() {
        return dateText(registrationStart);
    }

    /**
     * Empty while the period is still recording.
     */
    public String getRegistrationFinishS() {
        return dateText(registrationFinish);
    }

    public int getDecisionParam1() {
        return decisionParam1;
    }

    public int getDecisionParam2() {
        return decisionParam2;
    }

    public int getDecisionParam3() {
        return decisionParam3;
    }

    public double getActivationEnergy() {
        return activationEnergy;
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
