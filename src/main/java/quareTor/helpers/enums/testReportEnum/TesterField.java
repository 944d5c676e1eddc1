package quareTor.helpers.enums.testReportEnum;

/**
 * Fields of a tester: first name and surname.
 */
public enum TesterField implements ReportEnumParent {
    firstName("testerFirstName"),
    surname("testerSurname");

    private final String bundleKey;

    TesterField(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    @Override
    public String getBundleKey() {
        return bundleKey;
    }
}
