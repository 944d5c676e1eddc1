package quareTor.helpers.enums.testReportEnum;

/**
 * The two test groups of a report: visual and power, NFC and RF.
 */
public enum PassedFailedEnum {
    visualPower, nfcRf
}
