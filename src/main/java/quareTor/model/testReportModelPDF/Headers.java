/*
 * Stamps every page already in the document with a header, a footer and a barcode. mergeTable
 * reads the page count once and builds the logo image, footer table and barcode table a single
 * time. For each page it builds a header showing "Page n of total" and draws all three tables
 * through headerAndFooterForEachPage. Because the page count is read at the start, it must run
 * after the other page classes have added their pages. The header text and the barcode both encode
 * the report number from testReportDb.
 */
package quareTor.model.testReportModelPDF;

import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.model.databaseModel.TestReportDb;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;
import org.vandeseer.easytable.TableDrawer;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.ImageCell;
import org.vandeseer.easytable.structure.cell.TextCell;

/**
 * Create header, footer, barcode for test report
 */
class Headers extends TestReport {

    /**
     * Attributes
     * testReportDb - information about entity from test_report table from database
     */
    private TestReportDb testReportDb;

    /**
     * @param document   - PDF document
     * @param mapReport  - hash map that contains different entity information
     * @param testReport - information about entity from test_report table from database
     */
    Headers(PDDocument document, Map<PDFEntityEnum, EntityTestReport> mapReport, TestReportDb testReport) {
        // Only the document and entity map go to the base class; no logger list is used here.
        super(document, mapReport);
        this.testReportDb = testReport;
    }


    /**
     * @return image to table
     */
    private PDImageXObject createBlulogLogo() throws IOException {

        // Loads a PNG from the classpath; requireNonNull throws a NullPointerException if the
        // resource is absent. try-with-resources closes the stream after the bytes are read. The
        // image is created once per run and shared by every page's header.
        try (InputStream logo = Objects.requireNonNull(Headers.class.getClassLoader().getResourceAsStream("images/blulog.png"))) {
            byte[] byteArray = IOUtils.toByteArray(logo);
            return PDImageXObject.createFromByteArray(document, byteArray, "northwind");
        }

    }


    /**
     * Create table with data what changing in each page
     *
     * @param logoImage     - photo from @createBlulogLogo
     * @param numberOfPages - how much view we have on PDF
     * @param pageColumn    - number of the page we work on
     * @return - table what should be draw over existing table
     */
    private Table createHeader(PDImageXObject logoImage, int numberOfPages, int pageColumn) {

        // Eight columns summing to 543 points. The first row has the logo and a blank cell each
        // spanning two rows, then a label, a colon and the report number spanning the last four
        // columns (1+1+1+1+4 = 8).
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(100, 200, 90, 10, 45, 33, 45, 20)
                .fontSize(11)
                .font(regular)
                .wordBreak(true);
        tableBuilder.addRow(Row.builder()
                .add(ImageCell.builder()
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .image(logoImage)
                        .rowSpan(2)
                        .build())

                .add(TextCell.builder().text("").rowSpan(2).build())
                .add(TextCell.builder().text("Test Report No.").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text(testReportDb.getReportNo()).colSpan(4).build())
                .build());


        // This row has only six cells, because the first two columns are still occupied by the
        // row-spanning logo and blank cell. pageColumn is the 1-based page number and
        // numberOfPages the total, giving for example Page 2 of 5.
        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Page").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text(String.valueOf(pageColumn)).horizontalAlignment(HorizontalAlignment.LEFT).build())
                .add(TextCell.builder().text("of").horizontalAlignment(HorizontalAlignment.CENTER).build())
                .add(TextCell.builder().text(String.valueOf(numberOfPages)).horizontalAlignment(HorizontalAlignment.RIGHT).build())
                .add(TextCell.builder().text("").build())
                .build());

        return tableBuilder.build();
    }


    /**
     * Create table with barcode
     *
     * @return page with barcode
     */
    private Table createBarcodeTable() throws IOException {

        BufferedImage awtImage = createBarcode();

        // Converts the AWT image into a PDF image bound to this document, using lossless
        // compression.
        PDImageXObject imageBarcode = LosslessFactory.createFromImage(document, awtImage);

        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(125)
                .fontSize(20);

        // Scale 1 draws the barcode at its image size inside the single 125-point column.
        tableBuilder.addRow(Row.builder().add(ImageCell.builder()
                        .image(imageBarcode)
                        .verticalAlignment(VerticalAlignment.MIDDLE)
                        .horizontalAlignment(HorizontalAlignment.LEFT)
                        .scale(1).build())
                .build());

        return tableBuilder.build();
    }

    /**
     * Create image with barcode
     *
     * @return BufferedImage
     */
    private BufferedImage createBarcode() {

        Code128Bean bean = new Code128Bean();

        // Module width is 2/150 inch, about 0.0133 inch or 0.339 mm, so at 150 dpi each narrow bar
        // is exactly two pixels wide.
        final int dpi = 150;

        //Configure the barcode generator
        bean.setModuleWidth(UnitConv.in2mm(2.0f / dpi)); //makes the narrow bar
        //two pixels wide

        bean.doQuietZone(false);
        // barcode4j measures lengths in millimetres, so the bars are 15 mm tall.
        bean.setBarHeight(15);
        //Set up the canvas provider for monochrome output
        BitmapCanvasProvider canvas = new BitmapCanvasProvider(
                dpi, 12, false, 0);

        //No human-readable text next to the barcode
        bean.setMsgPosition(HumanReadablePlacement.HRP_NONE);


        //Generate the barcode
        bean.generateBarcode(canvas, testReportDb.getReportNo());

        // The canvas holds the rendered bars only after generateBarcode has run. The encoded value
        // is the report number, so it matches the number printed in the header.
        return canvas.getBufferedImage();
    }


    /**
     * Merge header, footer and barcode on page
     * - 0 index mean header table and start on left side
     * - 1 index mean footer table and start on bottom
     * - 2 index mean barcode table and start on right side
     *
     * @param page   - we work on
     * @param tables - one element for for each, one part for header, second for footer, thirs for barcode
     */
    private void headerAndFooterForEachPage(PDPage page, Table[] tables) {

        // These starting values are replaced by the switch for indexes 0–2; a fourth table would
        // reuse the barcode's position.
        float startFromLeftX = 40;
        float startTop = 40;
        int index = 0;
        // One APPEND stream per page, so all three tables are drawn over the content the other
        // page classes have already placed.
        try (PDPageContentStream contentStream = new PDPageContentStream(document,
                page,
                PDPageContentStream.AppendMode.APPEND,
                false)) {


            for (Table table : tables) {

                // The array position picks the placement: index 0 is the header at x 40, y 805;
                // index 1 is the footer at x 40, y 90; index 2 is the barcode at x 440, y 775,
                // overlapping the header's right side.
                switch (index) {
                    case 0:
                        startTop = 805;
                        startFromLeftX = 40;
                        break;
                    case 1:
                        startTop = 90;
                        startFromLeftX = 40;
                        break;
                    case 2:
                        startTop = 775;
                        startFromLeftX = 440;
                        break;
                }
                TableDrawer.builder()
                        .contentStream(contentStream)
                        .table(tables[index])
                        .startX(startFromLeftX)
                        .startY(startTop)
                        .build()
                        .draw();
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * @return footer table
     */
    private Table createFooter() {

        // Seven columns summing to 515 points. The four rows of issuer details are fixed, and
        // blank cells keep the columns aligned.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(130, 55, 15, 140, 60, 15, 100)
                .fontSize(11)
                .font(regular)
                .verticalAlignment(VerticalAlignment.TOP)
                .horizontalAlignment(HorizontalAlignment.LEFT)
                .wordBreak(true);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Northwind Ltd.").build())
                .add(TextCell.builder().text("website").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text("www.northwind.example").build())
                .add(TextCell.builder().text("VAT EU").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text("PL0000000000").build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Example Street 1").build())
                .add(TextCell.builder().text("email").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text("info@northwind.example").build())
                .add(TextCell.builder().text("REGON").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text("000000000 ").build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("00-000 Example City").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("KRS").build())
                .add(TextCell.builder().text(":").build())
                .add(TextCell.builder().text("0000000000 ").build())
                .build());

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text("Poland").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .add(TextCell.builder().text("").build())
                .build());

        return tableBuilder.build();
    }


    /**
     * Main PDF method, use @createHeader, @headerAndFooterForEachPage, @createFooter, @createBarcodeTable
     */
    @Override
    void mergeTable() {
        try {
            // Read once before any drawing; pages added after this call get no header or footer.
            int numberOfPages = document.getNumberOfPages();

            Table[] tables = new Table[3];

            PDImageXObject logoImage = createBlulogLogo();

            // The footer and barcode are the same on every page, so they are built once and
            // reused; only tables[0] is replaced inside the loop.
            tables[1] = createFooter();
            tables[2] = createBarcodeTable();

            for (int i = 0; i < numberOfPages; i++) {

                // i counts from 0, so the header shows i+1 as the page number.
                tables[0] = createHeader(logoImage, numberOfPages, i + 1);
                headerAndFooterForEachPage(document.getPage(i), tables);
            }

        } catch (IOException e) {
            // If loading the logo or building the barcode fails, the error is printed and no page
            // gets a header.
            e.printStackTrace();
        }

    }
}
