package quareTor.helpers.enums.testReportEnum;

/**
 * Fields of a device (EUT, type, model, RF frequency): its name only.
 */
public enum DeviceField implements ReportEnumParent {
    name("deviceName");

    private final String bundleKey;

    DeviceField(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    @Override
    public String getBundleKey() {
        return bundleKey;
    }
}
