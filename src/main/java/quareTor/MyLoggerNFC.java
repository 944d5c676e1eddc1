/*
 * Wraps one stored logger row and exposes its fields, its current period and three measurement
 * maps. The maps are created empty with the object and never replaced; the getters hand out the
 * maps themselves, so whatever loads measurements (LoggerModel.loadMesurmentsData, before a chart)
 * writes straight into this object.
 */
package quareTor;

import quareTor.model.databaseModel.LoggersDb;

import java.util.TreeMap;

/**
 * One logger with its current period and, once loaded, that period's measurements (epoch ms to
 * tenths of a degree or of a percent).
 */
public class MyLoggerNFC {
    private final LoggersDb logger;
    /**
     * Null while the logger has no current period; LoggerController reads null as "no period",
     * shows empty period texts and disables the period buttons.
     */
    private LoggerNFCPeriodData periodData;
    /**
     * A TreeMap keeps the keys in ascending order, so iterating any of the three maps runs from
     * the oldest measurement to the newest.
     */
    private final TreeMap<Long, Short> temperatures = new TreeMap<>();
    private final TreeMap<Long, Short> secondaryTemperatures = new TreeMap<>();
    private final TreeMap<Long, Short> humidities = new TreeMap<>();

    public MyLoggerNFC(LoggersDb logger) {
        this.logger = logger;
    }

    public Integer getId() {
        return logger.getId();
    }

    public String getLoggerNo() {
        return logger.getLoggerNo();
    }

    public LoggerNFCPeriodData getPeriodData() {
        return periodData;
    }

    public void setPeriodData(LoggerNFCPeriodData periodData) {
        this.periodData = periodData;
    }

    public boolean hasTemperature() {
        return logger.isTemperature();
    }

    public boolean hasSecondaryTemperature() {
        return logger.isSecondaryTemperature();
    }

    /**
     * A logger with a humidity table other than "0" measures humidity.
     */
    public boolean hasHumidity() {
        return logger.getHumidityTable() != null && !logger.getHumidityTable().equals("0");
    }

    public boolean hasRadio() {
        return logger.isRadio();
    }

    public TreeMap<Long, Short> getTemperatures() {
        return temperatures;
    }

    public TreeMap<Long, Short> getSecondaryTemperatures() {
        return secondaryTemperatures;
    }

    public TreeMap<Long, Short> getHumidities() {
        return humidities;
    }

    public String getAAR() {
        return logger.getAar();
    }

    public String getFirmware() {
        return logger.getFirmware();
    }

    public String getHardware() {
        return logger.getHardware();
    }

    public String getHumidityTable() {
        return logger.getHumidityTable();
    }

    public String getCalibration() {
        return logger.getCalibration();
    }
}
