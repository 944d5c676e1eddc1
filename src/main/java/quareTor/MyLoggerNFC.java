package quareTor;

import quareTor.model.databaseModel.LoggersDb;

import java.util.TreeMap;

/**
 * One logger with its current period and, once loaded, that period's measurements (epoch ms to
 * tenths of a degree or of a percent).
 */
public class MyLoggerNFC {
    private final Integer id;
    private final String loggerNo;
    private final String aar;
    private final String firmware;
    private final String hardware;
    private final String humidityTable;
    private final String calibration;
    private final boolean temperature;
    private final boolean secondaryTemperature;
    private final boolean radio;
    private LoggerNFCPeriodData periodData;
    private final TreeMap<Long, Short> temperatures = new TreeMap<>();
    private final TreeMap<Long, Short> secondaryTemperatures = new TreeMap<>();
    private final TreeMap<Long, Short> humidities = new TreeMap<>();

    public MyLoggerNFC(LoggersDb logger) {
        id = logger.getId();
        loggerNo = logger.getLoggerNo();
        aar = logger.getAar();
        firmware = logger.getFirmware();
        hardware = logger.getHardware();
        humidityTable = logger.getHumidityTable();
        calibration = logger.getCalibration();
        temperature = logger.isTemperature();
        secondaryTemperature = logger.isSecondaryTemperature();
        radio = logger.isRadio();
    }

    public Integer getId() {
        return id;
    }

    public String getLoggerNo() {
        return loggerNo;
    }

    public LoggerNFCPeriodData getPeriodData() {
        return periodData;
    }

    public void setPeriodData(LoggerNFCPeriodData periodData) {
        this.periodData = periodData;
    }

    public boolean hasTemperature() {
        return temperature;
    }

    public boolean hasSecondaryTemperature() {
        return secondaryTemperature;
    }

    /**
     * A logger with a humidity table other than "0" measures humidity.
     */
    public boolean hasHumidity() {
        return humidityTable != null && !humidityTable.equals("0");
    }

    public boolean hasRadio() {
        return radio;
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

    /**
     * The end of the current period, empty while it records or when there is none.
     */
    public String getRegistrationFinish() {
        return periodData == null ? "" : periodData.getRegistrationFinishS();
    }

    public String getAAR() {
        return aar;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getHardware() {
        return hardware;
    }

    public String getHumidityTable() {
        return humidityTable;
    }

    public String getCalibration() {
        return calibration;
    }
}
