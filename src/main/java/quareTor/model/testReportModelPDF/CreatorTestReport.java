package quareTor.model.testReportModelPDF;

import quareTor.MyLoggerNFC;
import quareTor.helpers.ConnOrm;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.helpers.enums.testReportEnum.PassedFailedEnum;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.UserQuareTor;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.time.Year;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Builds a test report PDF: the first page, the EUT list, the tests page and, last, the headers
 * and footers of every page.
 */
public class CreatorTestReport {

    private final Map<PDFEntityEnum, EntityTestReport> mapReport;
    private final List<MyLoggerNFC> loggerNFC;
    private final Map<PassedFailedEnum, Boolean> passedFailedMap;

    public CreatorTestReport(Map<PDFEntityEnum, EntityTestReport> mapReport, List<MyLoggerNFC> loggerNFC,
                             Map<PassedFailedEnum, Boolean> passedFailedMap) {
        this.mapReport = mapReport;
        this.loggerNFC = loggerNFC;
        this.passedFailedMap = passedFailedMap;
    }

    /**
     * @return whether every entity of the report is chosen and there is at least one logger
     */
    public boolean validate() {
        for (PDFEntityEnum key : PDFEntityEnum.values()) {
            if (mapReport.get(key) == null) {
                return false;
            }
        }
        return loggerNFC != null && !loggerNFC.isEmpty();
    }

    /**
     * Writes the report to the file.
     *
     * @return the report's row, not yet stored
     */
    public TestReportDb create(File file) throws IOException {
        UserQuareTor user = (UserQuareTor) mapReport.get(PDFEntityEnum.user);
        String result = passedFailedMap.get(PassedFailedEnum.visualPower)
                && passedFailedMap.get(PassedFailedEnum.nfcRf) ? "Passed" : "Failed";
        TestReportDb testReportDb = new TestReportDb(user.getUniqueIdForReport(), nextReferenceNo(), user,
                mapReport.get(PDFEntityEnum.order).getName(), mapReport.get(PDFEntityEnum.eut).getName(),
                mapReport.get(PDFEntityEnum.type).getName(), mapReport.get(PDFEntityEnum.model).getName(),
                mapReport.get(PDFEntityEnum.rf).getName(), loggerNFC.size(), result);
        try (PDDocument document = new PDDocument()) {
            new FirstPage(loggerNFC, mapReport, document, testReportDb, result).mergeTable();
            new EutPage(loggerNFC, document).mergeTable();
            new TestPage(loggerNFC, mapReport, document, passedFailedMap).mergeTable();
            new Headers(document, mapReport, testReportDb).mergeTable();
            document.save(file);
        }
        return testReportDb;
    }

    /**
     * @return the year and the number of the report in the stored ones, e.g. QT/2025/0007
     */
    private String nextReferenceNo() throws IOException {
        try {
            long count = ConnOrm.getDaoTestReport().countOf();
            return String.format("QT/%d/%04d", Year.now().getValue(), count + 1);
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
