package quareTor.helpers.enums.testReportEnum;

/**
 * Keys of the entities that a test report is built from.
 */
public enum PDFEntityEnum {
    order, eut, type, model, rf, visualTest, powerTest, user
}
