/*
 * Maps the test_report table. A report is made with the full constructor, which stamps the current
 * date, and is then stored through saveReportInfoDb.
 */
package quareTor.model.databaseModel;

import quareTor.helpers.ConnOrm;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.Date;

/**
 * One issued test report: its numbers, who issued it and what it covers.
 */
@DatabaseTable(tableName = "test_report")
public class TestReportDb {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "report_no")
    private String reportNo;

    @DatabaseField(columnName = "reference_no")
    private String referenceNo;

    @DatabaseField(columnName = "date")
    private Date date;

    /**
     * Foreign without auto-refresh, so a report read back carries a user with only its id filled
     * in. Other user fields stay unset until that user is refreshed from its own DAO.
     */
    @DatabaseField(columnName = "user_id", foreign = true)
    private UserQuareTor user;

    @DatabaseField(columnName = "order_entity")
    private String orderEntity;

    @DatabaseField(columnName = "eut")
    private String eut;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "model")
    private String model;

    @DatabaseField(columnName = "rf")
    private String rf;

    /**
     * An int, so a report built with the no-argument constructor has quantity 0 rather than null.
     */
    @DatabaseField(columnName = "quantity")
    private int quantity;

    @DatabaseField(columnName = "result")
    private String result;

    public TestReportDb() {
    }

    /**
     * The date is taken here, so the report is dated when this object is built, not when it is
     * saved.
     */
    public TestReportDb(String reportNo, String referenceNo, UserQuareTor user, String orderEntity, String eut,
                        String type, String model, String rf, int quantity, String result) {
        this.reportNo = reportNo;
        this.referenceNo = referenceNo;
        this.date = new Date();
        this.user = user;
        this.orderEntity = orderEntity;
        this.eut = eut;
        this.type = type;
        this.model = model;
        this.rf = rf;
        this.quantity = quantity;
        this.result = result;
    }

    public String getReportNo() {
        return reportNo;
    }

    public String getReferenceNo() {
        return referenceNo;
    }

    /**
     * Stores the report's row; a failure is printed.
     */
    public void saveReportInfoDb(TestReportDb testReportDb) {
        try {
            ConnOrm.getDaoTestReport().create(testReportDb);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
