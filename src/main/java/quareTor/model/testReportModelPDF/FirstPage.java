/*
 * Builds the cover page of the test report from six tables drawn one below another. The
 * constructor keeps the report record and the result text; the entity map, logger list and
 * document go to the base class. Each table method reads its own sources: the report record and
 * order entity for the reference block, the entity map and loggers for the equipment block,
 * today's date and passedText for the results, the user entity for the sign-off, and fixed text
 * for the notice. mergeTable adds one page and draws the tables in array order. It places each
 * table below the previous one using the nextY gap plus the height of the table just drawn.
 */
package quareTor.model.testReportModelPDF;

import quareTor.MyLoggerNFC;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.OrderEntityReportDb;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

/**
 * First page of test report document,
 * it has 6 different tables what have row and columns,
 * tables are separate but in method mergeTable() they are check and put on
 * page using method TableDrawer.builder.
 */
class FirstPage extends TestReport {

    /**
     * Attributes
     * TEXT - title of the page
     * testReportDb - main report information from database
     * passedText - information if it pass or failed
     */

    private static final String TEXT = "TEST REPORT";
    /**
     * Supplies the reference number shown in the second table.
     */
    private TestReportDb testReportDb;
    /**
     * Printed as given next to the Test Results label.
     */
    private String passedText;

    /**
     * @param loggerNFC  - single logger information
     * @param mapReport  - hash map that contains different entity information
     * @param document   - PDF document
     * @param testReport - main report information from database
     * @param passedText - information if it pass or failed
     */
    FirstPage(List<MyLoggerNFC> loggerNFC, Map<PDFEntityEnum, EntityTestReport> mapReport, PDDocument document, TestReportDb testReport, String passedText) {
        super(mapReport, loggerNFC, document);
        this.testReportDb = testReport;
        this.passedText = passedText;

    }

    /**
     * Contain order-entity information, about place where logs comes from
     *
     * @return second table
     */
    private Table secondTable() {

        // The three-column layout is shared with the next two tables: a 164-point label, a
        // 20-point colon column and a 200-point value. Labels are bold, and each value cell
        // overrides the font to regular. wordBreak lets long values wrap inside their column.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(164, 20, 200)
                .fontSize(11)
                .font(bold)
                .wordBreak(true);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Reference No.").build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(testReportDb.getReferenceNo()).font(regular).build())
                .build());


        // The entry under the order key is cast, so it must be an OrderEntityReportDb or a
        // ClassCastException is thrown. A missing entry causes a NullPointerException at the first
        // getName call.
        OrderEntityReportDb entityOrder = (OrderEntityReportDb) mapReport.get(PDFEntityEnum.order);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Order Entity").build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(entityOrder.getName()).font(regular).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Address").build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(entityOrder.getAddress1()).font(regular).build())
                .build());


        // The continuation address lines leave the label and colon cells blank, so all six address
        // lines stack under a single Address label.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(entityOrder.getAddress2()).font(regular).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(entityOrder.getAddress3()).font(regular).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(entityOrder.getAddress4()).font(regular).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(entityOrder.getAddress5()).font(regular).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(entityOrder.getAddress6()).font(regular).build())
                .build());
        return tableBuilder.build();
    }

    /**
     * Information about eut, type and model
     *
     * @return third table
     */
    private Table thirdTable() {

        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(164, 20, 200)
                .fontSize(11)
                .font(bold)
                .wordBreak(true);
        // The labels in this block are right-aligned; the labels in the other blocks use the
        // default alignment.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Equipment Under Test (EUT)").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(this.mapReport.get(PDFEntityEnum.eut).getName()).font(regular).build())
                .build());
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Type").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(this.mapReport.get(PDFEntityEnum.type).getName()).font(regular).build())
                .build());
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Model").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(this.mapReport.get(PDFEntityEnum.model).getName()).font(regular).build())
                .build());
        // AAR is taken from the first logger, so the logger list must not be empty or get(0)
        // throws.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("AAR").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(this.loggerNFC.get(0).getAAR()).font(regular).build())
                .build());
        // Firmware and hardware come from the logger at index size/2. With 5 loggers that is index
        // 2, with 4 it is also index 2, and with 1 it is index 0. The values of the other loggers
        // are not shown in this block.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Firmware").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(this.loggerNFC.size() / 2).getFirmware())).font(regular).build())
                .build());
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Hardware").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(this.loggerNFC.size() / 2).getHardware())).font(regular).build())
                .build());
        // Quantity is the number of loggers in the list.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Quantity").horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(String.valueOf(this.loggerNFC.size())).font(regular).build())
                .build());
        return tableBuilder.build();
    }

    /**
     * Contain date of test and test results
     *
     * @return fourth table
     */
    private Table fourthTable() {

        this.mapReport.get(PDFEntityEnum.rf).getName();
        // The Date of Test is the date when the report is built, not a value read from the
        // database, formatted as year-month-day with hyphens.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String strDate = formatter.format(new Date());

        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(164, 20, 200)
                .fontSize(11)
                .font(bold)
                .wordBreak(true);
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Date of Test").build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(strDate).font(regular).build())
                .build());
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Test Results").build())
                .add(TextCell.builder().text(":").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(this.passedText).font(regular).build())
                .build());
        return tableBuilder.build();
    }

    /**
     * Contain information about user representative of test
     *
     * @return sixth table - fifth we not create
     */
    private Table sixthTable() {

        // The value column is widened to 350 points so the dotted signature line and the name
        // below it fit.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(164, 20, 350)
                .fontSize(11)
                .font(regular)
                .wordBreak(true);

        // The dotted text leaves room for a handwritten signature. The next row centres the user
        // entity's toString under it, with blank label and colon cells.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Tested by").font(bold).build())
                .add(TextCell.builder().text(":").font(bold).horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text("......................................").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text(this.mapReport.get(PDFEntityEnum.user).toString()).horizontalAlignment(HorizontalAlignment.CENTER).build())
                .build());
        return tableBuilder.build();
    }

    /**
     * Information about the issuing company, nothing is changing in those texts
     *
     * @return seven table
     */
    private Table seventhTable() {

        // One 520-point column holds the fixed notice. The \n in the text forces a line break, and
        // lineSpacing 0.9 tightens the lines.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(520)
                .fontSize(11)
                .font(regular)
                .wordBreak(true);
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("The results shown in this test report refer only to " +
                                "the specimen(s) tested unless otherwise stated.\nThis document is issued by the " +
                                "Northwind Ltd. and shall not be reproduced in parts without written approval of " +
                                "Northwind Ltd.")
                        .lineSpacing(0.9f)
                        .horizontalAlignment(HorizontalAlignment.LEFT).build()).build());

        return tableBuilder.build();
    }

    /**
     * Check on what place table should exist, and add page
     */
    @Override
    void mergeTable() {

        // The order of this array must match the cases in nextY, because each table's position in
        // the array selects the gap above it.
        Table[] tables = {createTitle(TEXT), secondTable(), thirdTable(), fourthTable(), sixthTable(),
                seventhTable()};


        // Only one page is added, so content that runs past the page is not carried onto another
        // page.
        PDPage page = addPage(document);
        try (PDPageContentStream contentStream = new PDPageContentStream(document,
                page,
                PDPageContentStream.AppendMode.APPEND,
                false)) {

            // START_Y comes from the base class and is the reference height before the first gap.
            float startY = START_Y;

            int j = 0;
            for (Table table : tables) {
                // The top of this table is the current reference height minus the gap for its
                // index.
                float positionY = nextY(j, startY);

                TableDrawer.builder()
                        .contentStream(contentStream)
                        .table(table)
                        .startX(PADDING)
                        .startY(positionY)
                        .build()
                        .draw();
                j++;
                // The next reference is the bottom of this table, so each gap is measured from the
                // previous table, not from the page top. Example: if the title starts at
                // START_Y−45 and is 30 high, the second table starts at START_Y−45−30−45.
                startY = positionY - table.getHeight();
            }
        } catch (IOException e) {
            // An IOException is printed and stops the remaining tables from being drawn; the page
            // stays in the document.
            e.printStackTrace();
        }
    }

    /**
     * Move tables to bottom
     *
     * @param number - table number
     * @param startY - position on y-axis
     * @return float number
     */
    private float nextY(int number, float startY) {

        // Gaps in points: 45 above the title and the reference block, 20 above the equipment and
        // results blocks, 65 above the signature block and 35 above the notice.
        switch (number) {
            case 0:
            case 1:
                return startY - 45;

            case 2:
            case 3:
                return startY - 20;

            case 4:

                return startY - 65;

            case 5:
                return startY - 35;

            default:
                // Only reached for an index above 5, which the six-table array in mergeTable never
                // produces. It returns a fixed position rather than an offset from startY.
                return UPPER_PADS;
        }
    }
}
