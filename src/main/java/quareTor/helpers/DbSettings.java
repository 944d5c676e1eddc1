/*
 * Lists the stored settings by constant name, each with the text value used before anything is
 * stored. Every value is a string, including the flags, which are written as "true" or "false".
 */
package quareTor.helpers;

/**
 * Names of the stored settings with their default values.
 */
public enum DbSettings {
    appLanguage("auto"),
    showAutoScan("true"),
    autoScanStatus("false"),
    showActionScreen("true"),
    showUserAccountScreen("true"),
    autoDownloadPdf("false"),
    uploadAfterReadNoPass("false"),
    geoLocation("false"),
    uploadPath(""),
    temperatureUnit("C"),
    confirmDeletingLogger("true"),
    requireLogin("false");

    private final String defaultValue;

    DbSettings(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
