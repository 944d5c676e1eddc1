package quareTor.helpers.enums.testReportEnum;

/**
 * Parent of the field enums of the report entities: each constant is one text field of the
 * add/edit dialog.
 */
public interface ReportEnumParent {

    /**
     * @return the bundle key of the field's label
     */
    String getBundleKey();
}
