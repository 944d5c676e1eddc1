package quareTor.model.databaseModel.entityTestReport.device.interfaces;

import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.util.List;

/**
 * A device of the test report, in the chain EUT, type, model, RF frequency: each one under the
 * one before it.
 */
public interface ReportDevice extends EntityTestReport {

    /**
     * @return the parent device; the EUT gives itself. A new device whose parent was not chosen
     * gives an empty parent, whose name is null.
     */
    ReportDevice getForeignInstance();

    /**
     * @return whether the device has a parent device (false for the EUT)
     */
    boolean isForeign();

    /**
     * @return the column that holds the parent's id
     */
    String getForeignColumnName();

    /**
     * @return whether any device is stored under this one
     */
    boolean isNotEmptyCollection();

    /**
     * @return the devices stored under this one, by name
     */
    List<ReportDevice> getListFromForeign();
}
