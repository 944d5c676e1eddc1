package quareTor.helpers.enums.testReportEnum;

/**
 * Fields of an order entity: its name and six address lines.
 */
public enum OrderEntityField implements ReportEnumParent {
    name("orderEntityName"),
    address1("address1"),
    address2("address2"),
    address3("address3"),
    address4("address4"),
    address5("address5"),
    address6("address6");

    private final String bundleKey;

    OrderEntityField(String bundleKey) {
        this.bundleKey = bundleKey;
    }

    @Override
    public String getBundleKey() {
        return bundleKey;
    }
}
