/*
 * Maps the order_entity table and serves it through EntityTestReport in the same way UserQuareTor
 * serves testers. returnEnum lists the OrderEntityField keys, and getFieldValue reads one of them.
 * createFromTextFieldMap fills all seven values from the screen's text fields, and
 * deleteFromDatabase removes the row. The name is both the value shown through toString and the
 * one reported by getName.
 */
package quareTor.model.databaseModel.entityTestReport;

import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.ModeChoiceEnum;
import quareTor.helpers.enums.testReportEnum.OrderEntityField;
import quareTor.helpers.enums.testReportEnum.ReportEnumParent;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.HashMap;

import javafx.scene.control.TextField;

/**
 * The entity that ordered the test: a name and six address lines, printed on the report's first
 * page.
 */
@DatabaseTable(tableName = "order_entity")
public class OrderEntityReportDb implements EntityTestReport {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "address1")
    private String address1;

    @DatabaseField(columnName = "address2")
    private String address2;

    @DatabaseField(columnName = "address3")
    private String address3;

    @DatabaseField(columnName = "address4")
    private String address4;

    @DatabaseField(columnName = "address5")
    private String address5;

    @DatabaseField(columnName = "address6")
    private String address6;

    public OrderEntityReportDb() {
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getAddress6() {
        return address6;
    }

    @Override
    public String getNameBase() {
        // A fixed key that sets this entity apart from UserQuareTor, which returns "tester".
        return "orderEntity";
    }

    @Override
    public ReportEnumParent[] returnEnum() {
        return OrderEntityField.values();
    }

    @Override
    public String getFieldValue(ReportEnumParent field) {
        // The cast throws ClassCastException for a field from another enum. Any OrderEntityField
        // constant without its own case falls to address6.
        switch ((OrderEntityField) field) {
            case name:
                return name;
            case address1:
                return address1;
            case address2:
                return address2;
            case address3:
                return address3;
            case address4:
                return address4;
            case address5:
                return address5;
            default:
                return address6;
        }
    }

    @Override
    public ModeChoiceEnum returnMode() {
        return ModeChoiceEnum.order;
    }

    @Override
    public void createFromTextFieldMap(HashMap<ReportEnumParent, TextField> textFieldMap) {
        // Every OrderEntityField key must map to a text field, or get(...).getText() throws
        // NullPointerException. Each text is trimmed, so "  abc " becomes "abc". Only this object
        // changes; storing it is up to the caller.
        name = textFieldMap.get(OrderEntityField.name).getText().trim();
        address1 = textFieldMap.get(OrderEntityField.address1).getText().trim();
        address2 = textFieldMap.get(OrderEntityField.address2).getText().trim();
        address3 = textFieldMap.get(OrderEntityField.address3).getText().trim();
        address4 = textFieldMap.get(OrderEntityField.address4).getText().trim();
        address5 = textFieldMap.get(OrderEntityField.address5).getText().trim();
        address6 = textFieldMap.get(OrderEntityField.address6).getText().trim();
    }

    @Override
    public void deleteFromDatabase() {
        try {
            // ORMLite deletes by the generated id, so the object must have been stored or read
            // before.
            ConnOrm.getDaoOrderEntityReport().delete(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Lists and combo boxes holding these objects show the entity's name.
        return name;
    }
}
