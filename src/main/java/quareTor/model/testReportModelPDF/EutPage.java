/*
 * Lays out the logger list of a test report as PDF pages, 38 logger rows per page. mergeTable
 * works out the page count from the size of the logger list. For each page it adds a page, draws
 * the title table and then the row table built by headerOfEut. headerOfEut reads and advances the
 * indexOfDataBase counter, so each page continues where the previous one stopped. The counter
 * starts at zero when the object is built, so it must be advanced strictly one page at a time in
 * page order.
 */
package quareTor.model.testReportModelPDF;

import quareTor.MyLoggerNFC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.vandeseer.easytable.TableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

/**
 * Eut header info part of Test Report
 */
class EutPage extends TestReport {

    /**
     * Attributes
     * indexOfDataBase - index where our loggs start from
     * HOW_MUCH_ON_PAGE - how much line can be displayed on PAGE, the last one what can fit on page
     * TEXT - title of the page
     */
    private int indexOfDataBase = 0;
    /**
     * Rows per page; mergeTable divides by it to count pages and headerOfEut uses it as the slice
     * size, so changing it changes both.
     */
    private static final int HOW_MUCH_ON_PAGE = 38;
    private static final String TEXT = "EUT LIST";

    /**
     * Class Constructor
     * @param loggerNFC - single logger information
     * @param document - PDF document
     */
    EutPage(List<MyLoggerNFC> loggerNFC, PDDocument document) {
        super(loggerNFC, document);

    }

    /**
     * Create table and it header and logger data
     * @param index - index where logger start
     * @param lastLoop - how much loop done in for each
     * @param modulo - rest from mach in for each
     * @param i - number of the current page loop
     * @return - table
     */
    private Table headerOfEut(int index, int lastLoop, int modulo, int i) {

        Table.TableBuilder tableBuilder = Table.builder()

                .addColumnsOfWidth(37, 68, 51, 55, 54, 148, 63, 41)
                .fontSize(10)
                .horizontalAlignment(HorizontalAlignment.CENTER)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .font(bold);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("No").borderWidth(1).build())
                .add(TextCell.builder().text("ID Number").borderWidth(1).build())
                .add(TextCell.builder().text("Humidity").borderWidth(1).build())
                .add(TextCell.builder().text("Hardware").borderWidth(1).build())
                .add(TextCell.builder().text("Firmware").borderWidth(1).build())
                .add(TextCell.builder().text("AAR").borderWidth(1).build())
                .add(TextCell.builder().text("Calibration Date").borderWidth(1).build())
                .add(TextCell.builder().text("Status").borderWidth(1).build())
                .build());

        // Changing the builder font after the header row affects only the rows added later, so the
        // header stays bold and the data rows are regular.
        tableBuilder.font(regular);

        // The slice normally ends 38 rows past the current start, and is shortened to start+modulo
        // only on the last page when there is a remainder. Example: 90 loggers give 3 pages with
        // remainder 14, so pages 0 and 1 cover indexes 0–37 and 38–75 and page 2 covers 76–89.
        int endIndex = indexOfDataBase + HOW_MUCH_ON_PAGE;
        if (modulo != 0 && i == lastLoop - 1)
            endIndex = indexOfDataBase + modulo;
        String humid;
        for (int j = indexOfDataBase; j < endIndex; j++) {

            // A humidity value of exactly "0" prints NO, and any other string prints YES.
            if (this.loggerNFC.get(j).getHumidityTable().equals("0")) {
                humid = "NO";
            } else
                humid = "YES";

            // The row number is the 1-based list index, so numbering continues across pages. Only
            // the outer left and right cells have borders, which frames the rows without inner
            // lines. The calibration text is cut to its first 10 characters, so its string form
            // must be at least 10 long or substring throws.
            tableBuilder.addRow(Row.builder()
                    .add(TextCell.builder().text(String.valueOf(j + 1)).borderWidthLeft(1).build())
                    .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(j).getLoggerNo())).build())
                    .add(TextCell.builder().text(humid).build())
                    .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(j).getHardware())).build())
                    .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(j).getFirmware())).build())
                    .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(j).getAAR())).build())
                    .add(TextCell.builder().text(String.valueOf(this.loggerNFC.get(j).getCalibration()).substring(0, 10)).build())
                    .add(TextCell.builder().text("Passed").borderWidthRight(1).build())
                    .build());
        }
        // Moves the start forward by a full page even after the short last page; the next call to
        // this method reads from here.
        indexOfDataBase += HOW_MUCH_ON_PAGE;

        // A closing row with one empty cell spanning all 8 columns; its top border draws the
        // bottom edge of the frame.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("").colSpan(8).borderWidthTop(1).build())
                .build());
        return tableBuilder.build();
    }

    /**
     * Count how many page we need to create and how much loop in add table() has be done
     */
    @Override
    void mergeTable() {

        // The list gets one entry per logger, so its size is the logger count used in the page
        // arithmetic below.
        ArrayList<Integer> arrayList = new ArrayList<>();
        for (int i = 0; i < loggerNFC.size(); i++) {
            arrayList.add(1);
        }

        // Ceiling division: 90 loggers give 2 full pages plus a remainder of 14, so 3 pages; 76
        // give exactly 2 with remainder 0; an empty list gives no pages.
        int howManyLoops = arrayList.size() / HOW_MUCH_ON_PAGE;
        int rest = arrayList.size() % HOW_MUCH_ON_PAGE;
        if (rest != 0) {
            howManyLoops += 1;
        }


        for (int i = 0; i < howManyLoops; i++) {

            PDPage page = addPage(document);
            // APPEND mode adds drawing to the page instead of replacing its content.
            // try-with-resources closes this stream before the second stream opens on the same
            // page.
            try (PDPageContentStream contentStream = new PDPageContentStream(document,
                    page,
                    PDPageContentStream.AppendMode.APPEND,
                    false)) {


                Table table = createTitle(TEXT);


                TableDrawer.builder()
                        .contentStream(contentStream)
                        .table(table)
                        .startX(PADDING)
                        .startY(745)
                        .build()
                        .draw();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Built between the two streams, once per page and in page order, because each call
            // advances indexOfDataBase.
            Table table = headerOfEut(indexOfDataBase, howManyLoops, rest, i);


            try (PDPageContentStream contentStream = new PDPageContentStream(document,
                    page,
                    PDPageContentStream.AppendMode.APPEND,
                    false)) {

                TableDrawer.builder()
                        .contentStream(contentStream)
                        .table(table)
                        .startX(PADDING)
                        .startY(712)
                        .build()
                        .draw();
            } catch (IOException e) {
                // A drawing error is printed and the loop goes on to the next page.
                e.printStackTrace();
            }

        }
    }
}
