package quareTor.model.testReportModelPDF;

import quareTor.MyLoggerNFC;
import quareTor.helpers.enums.testReportEnum.PDFEntityEnum;
import quareTor.model.databaseModel.entityTestReport.interfaces.EntityTestReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.vandeseer.easytable.settings.HorizontalAlignment;
import org.vandeseer.easytable.settings.VerticalAlignment;
import org.vandeseer.easytable.structure.Row;
import org.vandeseer.easytable.structure.Table;
import org.vandeseer.easytable.structure.cell.TextCell;

/*
    Clase abstracta que sirve como padre para cada pagina a crear de manera individual.
    Se recibe el documento y se crea una nueva página. También contiene la creación de la fuente que será utilizada
    para el documento
 */
abstract class TestReport {

    /**
     * The top and bottom margin, in points. It is also the fallback start y in FirstPage.nextY and
     * TestPage.nextY.
     */
    protected static final float UPPER_PADS = 40f;
    static final float START_Y = 759.44f;
    /**
     * A4 in PDF points is 595.28 wide by 841.89 high.
     */
    private static final float WIDTH_PAGE = PDRectangle.A4.getWidth();
    private static final float HEIGHT_PAGE = PDRectangle.A4.getHeight();
    /**
     * The left x of every table. It is subtracted on both sides to get the usable width.
     */
    static final float PADDING = 40f;

    /**
     * Fonts load into the report's document while each page object is constructed, so every page
     * loads all three. A font whose load throws is left null.
     */
    protected final PDFont bold;
    final PDFont regular;
    protected final PDFont extraBold;

    protected List<MyLoggerNFC> loggerNFC;
    Map<PDFEntityEnum, EntityTestReport> mapReport;
    protected PDDocument document;         // same instance shared by all pages

    /**
     * Each constructor sets only some fields and leaves the rest null. A subclass may read only
     * what its constructor set; TestPage uses this one, which sets all three.
     */
    TestReport(Map<PDFEntityEnum, EntityTestReport> mapReport,
               List<MyLoggerNFC> loggerNFC,
               PDDocument document) {
        this.loggerNFC = loggerNFC;
        this.mapReport = mapReport;
        this.document = document;
        bold = createFont("OpenSans-Bold.ttf");
        regular = createFont("OpenSans-Regular.ttf");
        extraBold = createFont("OpenSans-ExtraBold.ttf");
    }

    TestReport(PDDocument document,  Map<PDFEntityEnum, EntityTestReport> mapReport) {
        this(mapReport, null, document);
    }

    TestReport(List<MyLoggerNFC> loggerNFC, PDDocument document) {
        this(null, loggerNFC, document);
    }

    /*
        Creador de página nueva. Se utiliza A4.
     */
    PDPage addPage(PDDocument document) {
        // Each call appends one more A4 page at the end of the shared document.
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);

        return page;
    }

    /*
        Inicialización de la fuente
     */
    private PDFont createFont(String font) {
        try {
            // Looked up on the classpath under "font/", for example "font/OpenSans-Bold.ttf".
            InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream("font/" + font);
            return PDType0Font.load(document, resourceAsStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException, in which case the caller receives null.
        return null;
    }

    /*
        Generación de título predeterminado
     */
    Table createTitle(String text) {
        // A single column spanning the space between the margins: 595.28 - 40 - 40 = 515.28.
        Table.TableBuilder tableBuilder = Table.builder()
                .addColumnsOfWidth(WIDTH_PAGE - PADDING - PADDING)
                .fontSize(20)
                .font(bold)
                .verticalAlignment(VerticalAlignment.MIDDLE)
                .horizontalAlignment(HorizontalAlignment.CENTER)
                .wordBreak(true);

        tableBuilder.addRow(Row.builder()
                .add(TextCell.builder().text(text).build()).build());

        return tableBuilder.build();
    }

    /**
     * Builds this page's tables and draws them onto a page that it adds to the shared document.
     */
    abstract void mergeTable();
}
