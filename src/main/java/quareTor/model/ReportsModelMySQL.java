package quareTor.model;

/**
 * State of the test report shared between the main window and the report screen.
 */
public class ReportsModelMySQL {

    /**
     * Whether the loggers of the report have radio; the main window sets it before opening the
     * report screen.
     */
    private static boolean radio;

    public static boolean isRadio() {
        return radio;
    }

    public static void setRadio(boolean radio) {
        ReportsModelMySQL.radio = radio;
    }
}
