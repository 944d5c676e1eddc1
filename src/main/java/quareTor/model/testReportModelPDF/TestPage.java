/*
 * Lays out one A4 page of the test report headed by TEXT. mergeTable builds nine easytable tables:
 * a title, three single-test tables from firstTable, each followed by a tester line from
 * secondTable, then the RF table from thirdTable and a last tester line. It appends a page to the
 * shared document and draws the tables from top to bottom. nextY places each table relative to the
 * bottom of the one before, so the array order is the page order. Status texts come from
 * passedFailedMap through isPassed, names come from the inherited mapReport, and the RF row
 * depends on the first logger's radio flag.
 */
package quareTor.model.testReportModelPDF;

import quareTor.MyLoggerNFC;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.helpers.enums.testReportEnum.PassedFailedEnum;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.vandeseer.easytable.TableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

class TestPage extends TestReport {

    private static final String TEXT = "TEST PERFORMED";
    /**
     * Maps each test group to its result. isPassed unboxes the looked-up value, so every key it is
     * asked for must be present, or a NullPointerException follows.
     */
    private Map<PassedFailedEnum, Boolean> passedFailedMap;

    TestPage(List<MyLoggerNFC> loggerNFC,
             Map<PDFEntityEnum, EntityTestReport> mapReport,
             PDDocument document,
             Map<PassedFailedEnum, Boolean> passedFailedMap) {

        super(mapReport, loggerNFC, document);
        this.passedFailedMap = passedFailedMap;
    }

    /**
     * Builds a bordered two-row table: a bold header and one regular data row. The column widths
     * add up to 510 points, the same total as secondTable and thirdTable, so their edges line up
     * on the page. The data row sets only left, bottom and right borders because the header's
     * bottom border already closes its top.
     */
    private Table firstTable(String number, String test, String description, PassedFailedEnum value) {
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(35f, 50f, 375f, 50)
                .fontSize(11)
                .wordBreak(true)
                .horizontalAlignment(HorizontalAlignment.CENTER)
                .font(bold);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("No").borderWidth(1.0f).build())
                .add(TextCell.builder().text("Test").borderWidth(1.0f).build())
                .add(TextCell.builder().text("Description").borderWidth(1.0f).build())
                .add(TextCell.builder().text("Status").borderWidth(1.0f).build())
                .build());

        // The description is prefixed with six spaces and left-aligned, which indents it inside
        // its cell while the other cells stay centred.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text(number).borderWidthLeft(1.0f).borderWidthBottom(1f)
                        .font(regular).build())
                .add(TextCell.builder().text(test).borderWidthBottom(1f)
                        .font(regular).build())
                .add(TextCell.builder().text("      " + description).horizontalAlignment(HorizontalAlignment.LEFT).borderWidthBottom(1f)
                        .font(regular).build())
                .add(TextCell.builder().text(isPassed(value)).borderWidthBottom(1f)
                        .font(regular)
                        .borderWidthRight(1f)
                        .build())
                .build());

        return tableBuilder.build();
    }

    /**
     * Builds one unbordered row that reads "Tested by : name". The empty 250-point first column
     * pushes the label towards the right side of the 510-point width.
     */
    private Table secondTable(String tester) {
        Table.TableBuilder tableBuilder = Table.builder()
                .fontSize(12)

                .addColumnsOfWidth(250f, 70, 10, 180)
                .wordBreak(true)
                .font(bold);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").horizontalAlignment(HorizontalAlignment.LEFT).build())
                .add(TextCell.builder().text("Tested by").horizontalAlignment(HorizontalAlignment.LEFT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.LEFT).build())
                .add(TextCell.builder().text(tester).horizontalAlignment(HorizontalAlignment.CENTER)
                        .font(regular).build())
                .build());

        return tableBuilder.build();

    }

    private Table thirdTable() {
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(35f, 50f, 305f, 70, 50)
                .fontSize(11)
                .wordBreak(true)
                .horizontalAlignment(HorizontalAlignment.CENTER)
                .font(regular);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("No").borderWidth(1.0f).font(bold).build())
                .add(TextCell.builder().text("Test").borderWidth(1.0f).font(bold).build())
                .add(TextCell.builder().text("Description").font(bold).borderWidth(1.0f).build())
                .add(TextCell.builder().text("RF").font(bold).borderWidth(1.0f).build())
                .add(TextCell.builder().text("Status").font(bold).borderWidth(1.0f).build())
                .build());

        String RFreq;
        String passed;

        // The RF name and status come from the rf entity and the nfcRf result only when the first
        // logger reports a radio; otherwise both cells read N/A. loggerNFC must hold at least one
        // element, because get(0) throws on an empty list.
        if(loggerNFC.get(0).hasRadio()) {
            RFreq = mapReport.get(PDFEntityEnum.rf).getName();
            passed = isPassed(PassedFailedEnum.nfcRf);
        } else {
            RFreq = "N/A";
            passed = "N/A";
        }

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("4").borderWidthLeft(1.0f).borderWidthBottom(1f).build())
                .add(TextCell.builder().text("RF").horizontalAlignment(HorizontalAlignment.CENTER).borderWidthBottom(1f).build())
                .add(TextCell.builder().text("      Verification of correct operation of RF technology")
                        .borderWidthBottom(1f)
                        .horizontalAlignment(HorizontalAlignment.LEFT).build())
                .add(TextCell.builder().text(RFreq).borderWidthBottom(1f).build())
                .add(TextCell.builder().text(passed).borderWidthBottom(1f).borderWidthRight(1f).build())
                .build());

    return tableBuilder.build();
    }

    /**
     * Returns the top y for table i, where height is the bottom of the table drawn before. Index 0
     * is fixed at 740. Odd indices, the test tables, leave a 50-point gap, and even indices from
     * 2, the tester lines, leave a 10-point gap. With the nine tables of mergeTable, the default
     * branch is not taken.
     */
    private float nextY(int i, float height) {
        switch (i) {
            case 0:
                return 740f;
            case 1:
                return height - 50;
            case 2:
                return height - 10;
            case 3:
                return height - 50;
            case 4:
                return height - 10;
            case 5:
                return height - 50;
            case 6:
                return height - 10;
            case 7:
                return height - 50;
            case 8:
                return height - 10;
            default:
                return UPPER_PADS;
        }
    }


    @Override
    void mergeTable() {
        // Both tester names come from the entities' toString. The powerTest entity's text labels
        // the NFC and RF blocks, while the visual tester labels both the visual and power blocks.
        String visualTester = mapReport.get(PDFEntityEnum.visualTest).toString();
        String rfTester = mapReport.get(PDFEntityEnum.powerTest).toString();

        // This order is the drawing order, and the gaps in nextY assume test tables at odd indices
        // and tester lines at even ones from 2. The power row reads visualPower and the NFC row
        // reads nfcRf, the same keys the visual row and the RF table use.
        Table[] tables = new Table[] {
                createTitle(TEXT),
                firstTable("1", "Visual", "Visual inspection of elements for " +
                        "possible irregularities and damage",  PassedFailedEnum.visualPower),
                secondTable(visualTester),
                firstTable("2", "Power","Verification of correct operation of the power source",
                        PassedFailedEnum.visualPower),
                secondTable(visualTester),
                firstTable("3", "NFC","Verification of correct operation of NFC technology",
                        PassedFailedEnum.nfcRf),
                secondTable(rfTester),
                thirdTable(),
                secondTable(rfTester)
        };

        // Añadir una nueva página al documento
        PDPage page = addPage(document);

        // APPEND with compression off adds this content after anything already on the page. The
        // page is added before this try, so if drawing throws, the exception is printed and the
        // document keeps a partly drawn page.
        try (PDPageContentStream contentStream =
                     new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, false)) {
            float startY = 740f;

            for (int i = 0; i < tables.length; i++) {
                float positionY = nextY(i, startY);

                TableDrawer.builder()
                        .contentStream(contentStream)
                        .table(tables[i])
                        .startX(PADDING)
                        .startY(positionY)
                        .build()
                        .draw();

                // The next table is placed relative to this table's bottom edge. Example: if the
                // title is drawn at 740 and is 30 points tall, startY becomes 710 and the visual
                // test table starts at 660.
                startY = positionY - tables[i].getHeight();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a stored result into the printed status: true gives Passed and false gives Failed.
     */
    private String isPassed(PassedFailedEnum value) {
        return passedFailedMap.get(value) ? "Passed" :
                "Failed";
    }
}
