/*
 * A JavaFX window controller that plots a data logger's temperature and humidity readings against
 * time on a line chart. Users zoom by dragging a rectangle, step back with a right click, type a
 * time range into two date pickers, and read point details from a draggable vertical line.
 * create() loads the view, sets the static logger and shows the window modally. initialize()
 * defers all chart building with runLater so the logger is set before it is read. The zoom history
 * lives in four bound stacks whose tops are the current view, and fillCalender() copies the X tops
 * into the pickers.
 */
package quareTor.controller;

import quareTor.AppSettings;
import quareTor.MyLoggerNFC;
import quareTor.helpers.CsAlertBox;
import quareTor.helpers.CsContextMenu;
import quareTor.helpers.CsDateTimePicker;
import quareTor.helpers.CsWindow;
import quareTor.helpers.DateAxis;

import java.net.URL;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.stage.Stage;

public class ChartController implements Initializable {
    public CsDateTimePicker calenderFrom;
    public CsDateTimePicker calenderTo;
    public Button buttonReset;
    public Button buttonSet;
    public Pane pointInfo;
    public Label loadingLabel;
    @FXML Pane content;
    @FXML Parent root;
    @FXML ScrollPane scrollPane;
    @FXML Button btnLatest;
    @FXML Button btnOldest;
    @FXML Button btnNext;
    @FXML Button btnPrev;

    /**
     * Static so the static generateInfoBoxContent can reach it; set through setLogger from
     * create() before the window is shown.
     */
    static MyLoggerNFC logger = null;
    /**
     * Epoch milliseconds of the data point the vertical line last hit; 0 means no hit, and
     * generateInfoBoxContent then leaves the info pane unchanged.
     */
    static long hoverTime = 0;

    /**
     * Pixel offsets added to mouse coordinates on the plot background to get coordinates in the
     * content pane where zoomRect lives, and subtracted again in doZoom; offsetX is also the
     * leftmost position of the vertical drag line.
     */
    final double offsetX = 38.f;
    final double offsetY = 0.f + 15f;
    /**
     * The zoom selection overlay, drawn over the chart and unmanaged so that pane layout never
     * moves or resizes it.
     */
    final Rectangle zoomRect = new Rectangle();
    /**
     * Padded default time range in epoch milliseconds over all series; 0 in the lower bound means
     * no series has set it yet.
     */
    long lowerBoundXDefault = 0;
    long upperBoundXDefault = 0;
    /**
     * Zoom history per axis bound: the bottom entry is the default and the top is the shown range;
     * doZoom pushes all four, the Set button pushes only the X pair, and a right click pops all
     * four.
     */
    Stack<Long> lowerBoundXCurrent;
    Stack<Long> upperBoundXCurrent;

    /**
     * The starting ±10 only ever widens, so the default value range always covers at least -10 to
     * 10.
     */
    Double lowerBoundYDefault = -10.0d;
    Double upperBoundYDefault = 10.0d;
    Stack<Double> lowerBoundYCurrent;
    Stack<Double> upperBoundYCurrent;
    /**
     * 30 minutes (1,800,000 ms) of padding added on each side of the data's time span.
     */
    long offsetInMilliseconds = (1000 * 60 * 30);
    double offsetOfNumber = 10.0d;
    ResourceBundle bundle;

    /**
     * Gets one series per reading kind the logger has, then is placed into the chart in one setAll
     * call.
     */
    final ObservableList<XYChart.Series<Date, Number>> series = FXCollections.observableArrayList();
    final DateAxis dateAxis = new DateAxis();
    final NumberAxis numberAxis = new NumberAxis();
    final LineChart<Date, Number> lineChart = new LineChart<Date, Number>(dateAxis, numberAxis);

    /**
     * Readings keyed by epoch milliseconds, with values in tenths (215 means 21.5). records_2
     * first receives the secondary temperature and is then replaced by the humidity when both
     * exist.
     */
    static TreeMap<Long, Short> records = new TreeMap<>();
    static TreeMap<Long, Short> records_2 = new TreeMap<>();

    Stage myStage ;
    public void setStage(Stage stage){ myStage=stage;}

    /**
     * Called by FXMLLoader once the fields are injected; the chart itself is built in the deferred
     * block below.
     */
    public void initialize(URL location, ResourceBundle resources) {
        bundle = resources;
        // create() sets the static logger only after the controller exists, so reading it is
        // pushed to a later turn of the FX thread; the pickers stay disabled until the chart is
        // ready.
        Platform.runLater(() -> {
            calenderFrom.setDisable(true);
            calenderTo.setDisable(true);
            calenderFrom.getEditor().setContextMenu(CsContextMenu.getContextMenu(calenderFrom.getEditor()));
            try {
                // Each available kind widens the shared default bounds before its series is built,
                // so clearBoundCurrent later sees the union of all ranges.
                if (logger.hasTemperature()) {
                    records = logger.getTemperatures();
                    setDefaultDateBounds(records);
                    setDefaultNumberBounds(records);
                    series.add(new XYChart.Series("Temp", getRecordsForGraph(records, "temp")));
                }
                if (logger.hasSecondaryTemperature()) {
                    records_2 = logger.getSecondaryTemperatures();
                    setDefaultDateBounds(records_2);
                    setDefaultNumberBounds(records_2);
                    series.add(new XYChart.Series("Temp Ext", getRecordsForGraph(records_2, "temp-2")));
                }
                if (logger.hasHumidity()) {
                    // This overwrites the secondary temperatures in records_2; their series has
                    // already been built, so the chart still shows them.
                    records_2 = logger.getHumidities();
                    setDefaultDateBounds(records_2);
                    setDefaultNumberBounds(records_2);
                    series.add(new XYChart.Series("Humidity", getRecordsForGraph(records_2, "humid")));
                }
            } catch (Exception e) {
                // A failing read only prints the trace; the series added before the failure are
                // still drawn.
                e.printStackTrace();
            }

            // The alert appears only when both maps are empty; one series with data is enough to
            // build the chart.
            if (records.size() <= 0 && records_2.size() <= 0) {
                CsAlertBox.display("Diagram - Error", "This item don't have any data yet");
            } else {
                // Must run after every setDefault call, because it seeds the zoom stacks and axes
                // from the defaults.
                clearBoundCurrent();
                lineChart.getData().setAll(series);
                zoomRect.setManaged(false);
                zoomRect.setFill(Color.web("rgba(0, 158, 224,0.2)"));
                // Reset throws away the whole zoom history and returns to the default ranges.
                buttonReset.setOnAction(event -> {
                    clearBoundCurrent();
                    zoomRect.setWidth(0);
                    zoomRect.setHeight(0);
                });
                buttonSet.setOnAction(event -> {
                    // The picker values are read in the system time zone; toEpochSecond drops any
                    // sub-second part, so 12:00:00.5 becomes 12:00:00.000.
                    long newFromDate = calenderFrom.getDateTimeValue().atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
                    long newToDate = calenderTo.getDateTimeValue().atZone(ZoneId.systemDefault()).toEpochSecond() * 1000;
                    // The Long tops are unboxed before the compare, so this tests the numbers; an
                    // unchanged range pushes nothing, and the Y stacks are left alone, so the
                    // value range stays as it is.
                    if ((lowerBoundXCurrent.peek() != newFromDate
                            || upperBoundXCurrent.peek() != newToDate)) {
                        lowerBoundXCurrent.push(newFromDate);
                        upperBoundXCurrent.push(newToDate);
                        dateAxis.setAutoRanging(false);
                        dateAxis.setLowerBound(new Date(lowerBoundXCurrent.peek()));
                        dateAxis.setUpperBound(new Date(upperBoundXCurrent.peek()));
                    }
                });
                ((AnchorPane) content.getParent()).getChildren().remove(loadingLabel);
                // zoomRect is added after the chart so it is drawn on top of it.
                content.getChildren().addAll(lineChart, zoomRect);
                lineChart.prefHeightProperty().bind(content.heightProperty());
                lineChart.prefWidthProperty().bind(content.widthProperty());
                // The threshold and drag lines are only added when the logger has a primary
                // temperature. The period limits are stored in tenths, and the division and the
                // short cast leave a whole number: 215 gives 21.
                if (logger.hasTemperature()) {
                    content.getChildren()
                            .add(createHorizontalLine(lineChart, dateAxis, numberAxis, content, Color.BLUE,
                                    (short) (logger.getPeriodData().getMinTemp() / 10)));
                    content.getChildren()
                            .add(createHorizontalLine(lineChart, dateAxis, numberAxis, content, Color.RED,
                                    (short) (logger.getPeriodData().getMaxTemp() / 10)));
                    content.getChildren()
                            .add(createVerticalDragLine(lineChart, dateAxis, numberAxis, content));
                }
                // Zoom handlers go on the chart's plot background, so clicks on axes or legend do
                // not start a selection.
                setUpZooming(zoomRect, lineChart);
                calenderFrom.setDisable(false);
                calenderTo.setDisable(false);
                buttonReset.setDisable(false);
                buttonSet.setDisable(false);
            }
        });
    }
        public void runAfter() {
        }

    /**
     * Replaces all four stacks with single-entry stacks holding the defaults, fixes both axes to
     * them and refreshes the pickers; it also runs when a right click pops the last entry.
     */
    private void clearBoundCurrent() {
        lowerBoundXCurrent = new Stack<>();
        upperBoundXCurrent = new Stack<>();
        lowerBoundYCurrent = new Stack<>();
        upperBoundYCurrent = new Stack<>();

        lowerBoundXCurrent.push(lowerBoundXDefault);
        upperBoundXCurrent.push(upperBoundXDefault);
        lowerBoundYCurrent.push(lowerBoundYDefault);
        upperBoundYCurrent.push(upperBoundYDefault);

        dateAxis.setAutoRanging(false);
        dateAxis.setLowerBound(new Date(lowerBoundXCurrent.peek()));
        dateAxis.setUpperBound(new Date(upperBoundXCurrent.peek()));

        numberAxis.setAutoRanging(false);
        numberAxis.setLowerBound(lowerBoundYCurrent.peek());
        numberAxis.setUpperBound(upperBoundYCurrent.peek());

        fillCalender();
    }

    /**
     * TreeMap iterates in ascending key order, so the points come out in time order. Each point
     * gets a HoveredThresholdNode carrying the info pane, value, time and the type tag.
     */
    private ObservableList<XYChart.Data<Date, Number>> getRecordsForGraph(TreeMap<Long, Short> records, String type) {
        ObservableList<XYChart.Data<Date, Number>> tempData = FXCollections.observableArrayList();
        int i = 0;
        for (Map.Entry<Long, Short> item : records.entrySet()) {
            Date date = new Date(item.getKey());
            // The float cast makes the division fractional: a stored 215 is plotted as 21.5.
            XYChart.Data<Date, Number> data = new XYChart.Data<>(date, ((float) item.getValue() / 10));
            data.setNode(new HoveredThresholdNode(pointInfo, ((float) item.getValue() / 10), new Timestamp(item.getKey()), type));
            i++;
            tempData.add(data);
        }
        return tempData;
    }

    /**
     * Each series can only widen the defaults: the lower bound ends as the earliest start among
     * the series (0 means none is set yet), the upper bound as the latest end. An empty map uses
     * the current time ± 30 minutes.
     */
    private void setDefaultDateBounds(TreeMap<Long, Short> records) {
        long lower = System.currentTimeMillis();
        long upper = System.currentTimeMillis();
        if (records.size() > 0) {
            lower = records.firstEntry().getKey();
            upper = records.lastEntry().getKey();
        }
        lower = lower - offsetInMilliseconds;
        upper = upper + offsetInMilliseconds;
        // Example: if the first series set 09:30–12:30 and this one spans 09:00–11:00, the lower
        // bound becomes 08:30 and the upper stays 12:30.
        if (lowerBoundXDefault == 0 || lower < lowerBoundXDefault) lowerBoundXDefault = lower;
        if (upperBoundXDefault <= upper) upperBoundXDefault = upper;
    }

    /**
     * Widens the default value range to the data's minimum and maximum, in whole units, padded by
     * offsetOfNumber; an empty map gives 0 and 0, which never widens the -10..10 start.
     */
    private void setDefaultNumberBounds(TreeMap<Long, Short> records) {
        Double lower = 0.0;
        Double upper = 0.0;
        if (records.size() > 0) {
            // The Short is divided as an int, so the result is truncated toward zero: 215 gives
            // 21, and the lower bound becomes 11.0; -215 gives -21, then -31.0.
            lower = ((records.values().stream().min(Short::compare).get()) / 10) - offsetOfNumber;
            upper = ((records.values().stream().max(Short::compare).get()) / 10) + offsetOfNumber;
        }
        if (lower <= lowerBoundYDefault) lowerBoundYDefault = lower;
        if (upper >= upperBoundYDefault) upperBoundYDefault = upper;
    }

    public static void setLogger(MyLoggerNFC _logger) {
        logger = _logger;
    }

    /**
     * Left press, drag and release draw and apply a zoom rectangle; right release steps back one
     * zoom level. mouseAnchor carries the press point to the drag handler.
     */
    private void setUpZooming(final Rectangle rect, final LineChart<Date, Number> lineChart) {
        final Node zoomingNode = lineChart.lookup(".chart-plot-background");
        final DateAxis xAxis = (DateAxis) lineChart.getXAxis();
        final NumberAxis yAxis = (NumberAxis) lineChart.getYAxis();

        ObjectProperty<Point2D> mouseAnchor = new SimpleObjectProperty<>();

        zoomingNode.setOnMousePressed((event) -> {
            switch (event.getButton()) {
                case PRIMARY:
                    drawRectangleOnPressed(event, mouseAnchor, rect);
                    break;
                default:
                    break;
            }
        });

        zoomingNode.setOnMouseDragged(event -> {
            switch (event.getButton()) {
                case PRIMARY:
                    drawRectangleOnDragged(event, mouseAnchor, rect);
                    break;
                default:
                    break;
            }
        });

        zoomingNode.setOnMouseReleased(event -> {
            switch (event.getButton()) {
                case PRIMARY:
                    doZoom(zoomRect, lineChart);
                    break;
                case SECONDARY:
                    // Step back to the previous zoom level, or reset when none is left
                    lowerBoundXCurrent.pop();
                    upperBoundXCurrent.pop();
                    lowerBoundYCurrent.pop();
                    upperBoundYCurrent.pop();
                    // Popping a single-entry stack empties it, which sends the view back to the
                    // defaults; otherwise only the pickers need updating before the new tops are
                    // applied.
                    if (lowerBoundXCurrent.empty() || upperBoundXCurrent.empty() ||
                            lowerBoundYCurrent.empty() || upperBoundYCurrent.empty()) {
                        clearBoundCurrent();
                    } else {
                        fillCalender();
                    }
                    xAxis.setAutoRanging(false);
                    xAxis.setLowerBound(new Date(lowerBoundXCurrent.peek()));
                    xAxis.setUpperBound(new Date(upperBoundXCurrent.peek()));
                    xAxis.setAutoRanging(false);
                    yAxis.setLowerBound(lowerBoundYCurrent.peek());
                    yAxis.setUpperBound(upperBoundYCurrent.peek());
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Sizes the rectangle between the anchor and the pointer, both in content coordinates. Taking
     * the min for X and Y lets the user drag left or up as well as right or down.
     */
    private void drawRectangleOnDragged(MouseEvent event, ObjectProperty<Point2D> mouseAnchor, Rectangle rect) {
        final Node zoomingNode = lineChart.lookup(".chart-plot-background");
        double x = event.getX() + this.offsetX;
        double y = event.getY() + this.offsetY;
        // Only pointer positions to the right of and below the plot's origin update the rectangle;
        // other drag events are ignored.
        if (event.getX() > 0 && event.getY() > 0) {
            rect.setX(Math.min(x, mouseAnchor.get().getX()));
            rect.setY(Math.min(y, mouseAnchor.get().getY()));
            double width = x - mouseAnchor.get().getX();
            double height = y - mouseAnchor.get().getY();
            double widthAbs = Math.abs(width);
            double heightAbs = Math.abs(height);
            // Space left between the rectangle's left edge and the plot's right edge: the plot
            // starts at offsetX in content coordinates. A width beyond it is not applied, so the
            // rectangle keeps its last fitting size.
            double currentMaxWidth = zoomingNode.getBoundsInParent().getWidth() - (rect.getX()) + this.offsetX;
            double currentMaxHeight = zoomingNode.getBoundsInParent().getHeight() - (rect.getY()) + this.offsetY;

            if (heightAbs <= currentMaxHeight) {
                rect.setHeight(heightAbs);
            }
            if (widthAbs <= currentMaxWidth) {
                rect.setWidth(widthAbs);
            }
        }
    }

    /**
     * Stores the press point in content coordinates as the fixed corner and collapses any earlier
     * rectangle.
     */
    private void drawRectangleOnPressed(MouseEvent event, ObjectProperty<Point2D> mouseAnchor, Rectangle rect) {
        mouseAnchor.set(new Point2D(event.getX() + this.offsetX, event.getY() + this.offsetY));
        rect.setWidth(0);
        rect.setHeight(0);
    }

    /**
     * Turns the rectangle's pixel position into a new time and value range and pushes it onto all
     * four stacks. Selections 2 px wide or less count as a click: nothing is pushed, but the
     * rectangle is still cleared.
     */
    private void doZoom(final Rectangle zoomRect, final LineChart<Date, Number> chart) {
        if (zoomRect.getWidth() > 2) {
            DateAxis xAxis = (DateAxis) chart.getXAxis();
            NumberAxis yAxis = (NumberAxis) chart.getYAxis();
            final Node zoomingNode = chart.lookup(".chart-plot-background");
            double chartWidth = zoomingNode.getBoundsInParent().getWidth();
            double chartHeight = zoomingNode.getBoundsInParent().getHeight();

            double lengthFromLeft = zoomRect.getX() - this.offsetX;
            long different = (upperBoundXCurrent.peek() - lowerBoundXCurrent.peek());
            // The products are computed in double, so a long time range cannot overflow. Example:
            // plot 600 px, range 6 h (21,600,000 ms), rectangle 100 px from the left and 200 px
            // wide gives +1 h on the left and -3 h on the right.
            long dateFromLeft = (long) (lengthFromLeft * different / (chartWidth));
            long dateFromRight = (long) ((chartWidth - (lengthFromLeft + zoomRect.getWidth())) * different / (chartWidth));

            lowerBoundXCurrent.push(lowerBoundXCurrent.peek() + dateFromLeft);
            upperBoundXCurrent.push(upperBoundXCurrent.peek() - dateFromRight);

            // Screen Y grows downward, so the gap above the rectangle lowers the upper bound.
            // Example: plot 400 px, range -10..30, rectangle 100 px from the top and 100 px tall
            // gives a new range of 10..20.
            double lengthFromTop = zoomRect.getY() - this.offsetY;
            double differentY = (upperBoundYCurrent.peek() - lowerBoundYCurrent.peek());
            double numberFromTop = (lengthFromTop * differentY / (chartHeight));
            double numberFromBottom = ((chartHeight - (lengthFromTop + zoomRect.getHeight())) * differentY / (chartHeight));

            // The lower push still reads the old lower top, because only the upper stack changed
            // before it.
            upperBoundYCurrent.push(upperBoundYCurrent.peek() - numberFromTop);
            lowerBoundYCurrent.push(lowerBoundYCurrent.peek() + numberFromBottom);

            xAxis.setAutoRanging(false);
            xAxis.setLowerBound(new Date(lowerBoundXCurrent.peek()));
            xAxis.setUpperBound(new Date(upperBoundXCurrent.peek()));
            yAxis.setLowerBound(lowerBoundYCurrent.peek());
            yAxis.setUpperBound(upperBoundYCurrent.peek());

            fillCalender();
        }
        zoomRect.setWidth(0);
        zoomRect.setHeight(0);
    }

    /**
     * Shows the current X tops in the pickers in the system zone. The editor text is also set
     * explicitly, in yyyy-MM-dd HH:mm:ss form.
     */
    private void fillCalender() {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        LocalDateTime dateFrom = LocalDateTime.ofInstant(Instant.ofEpochMilli(lowerBoundXCurrent.peek()), ZoneId.systemDefault());
        calenderFrom.setDateTimeValue(dateFrom);
        calenderFrom.getEditor().setText(dateFrom.format(formatter));

        LocalDateTime dateTo = LocalDateTime.ofInstant(Instant.ofEpochMilli(upperBoundXCurrent.peek()), ZoneId.systemDefault());
        calenderTo.setDateTimeValue(dateTo);
        calenderTo.getEditor().setText(dateTo.format(formatter));
    }

    /**
     * The logger is static, so opening another chart window points every open chart's later
     * lookups at the newest logger; showAndWait blocks until the window closes.
     */
    public static void create(MyLoggerNFC logger) {
        ResourceBundle bundle = CsWindow.getLangBundle();
        CsWindow window = new CsWindow("ChartView.fxml");
        ChartController controller = window.getLoader().getController();
        controller.setStage(window);
        setLogger(logger);
        window.setTitle(AppSettings.appName + " - " + bundle.getString("windowsTitleShowData") + ": " + logger.getLoggerNo());
        window.showAndWait();
    }

    /**
     * Builds the gray line that is dragged sideways to pick a point; it spans the plot's full
     * height and starts at offsetX.
     */
    private Line createVerticalDragLine(LineChart<Date, Number> chart, DateAxis xAxis, NumberAxis yAxis, Pane content) {
        Line line = new Line();
        line.setStroke(Color.GRAY);
        line.setStrokeWidth(2.0d);
        // A one-element array so the lambdas and inner classes below can both read and change the
        // line's x position.
        final double[] position = {offsetX};

        // On resize the position is scaled with the chart width, for example 300 px at 600 px wide
        // becomes 450 px at 900 px; it is clamped to offsetX, and a zero old width resets it
        // there.
        chart.boundsInParentProperty().addListener((observable, oldValue, newValue) -> {
            double newXpos = position[0] * newValue.getWidth() / oldValue.getWidth();
            if (oldValue.getWidth() > 0) {
                position[0] = newXpos;
                if (newXpos < offsetX) position[0] = offsetX;
            } else {
                position[0] = offsetX;
            }
            line.setStartX(position[0]);
            line.setEndX(position[0]);
        });

        line.setStartX(position[0]);
        line.setEndX(position[0]);

        // The ends track the Y axis's lower and upper display positions, converted through the
        // scene into content coordinates, with small pixel adjustments; they are recomputed
        // whenever the chart's bounds change.
        line.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = position[0];
                    double yInAxis = yAxis.getDisplayPosition(yAxis.getLowerBound());
                    Point2D pointInScene = yAxis.localToScene(xInAxis, yInAxis);
                    double yInContainer = content.sceneToLocal(pointInScene).getY();
                    return (yInContainer - 1);
                }, chart.boundsInParentProperty()
        ));

        line.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = position[0];
                    double yInAxis = yAxis.getDisplayPosition(yAxis.getUpperBound());
                    Point2D pointInScene = yAxis.localToScene(xInAxis, yInAxis);
                    double yInContainer = content.sceneToLocal(pointInScene).getY();
                    return (yInContainer + 2);
                }, chart.boundsInParentProperty()
        ));

        line.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                line.setCursor(Cursor.W_RESIZE);
            }
        });

        line.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                checkShapeIntersection(line);
            }
        });

        line.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                line.setStroke(Color.GRAY);
                // The line is only moved while the pointer stays between offsetX and 12 px short
                // of the content's right edge.
                if (event.getX() >= offsetX && event.getX() < content.getWidth() - 12) {
                    position[0] = event.getX();
                    line.setStartX(position[0]);
                    line.setEndX(position[0]);
                }
            }
        });

        line.setOnMouseDragReleased(new EventHandler<MouseDragEvent>() {
            @Override
            public void handle(MouseDragEvent event) {
                line.setCursor(Cursor.DEFAULT);
            }
        });
        return line;
    }

    /**
     * Tests the line against every point node of the first series only. When several points touch
     * it, the last one in time order sets hoverTime. A hit turns the line green and fills the info
     * pane.
     */
    private void checkShapeIntersection(Line line) {
        boolean collisionDetected = false;
        for (XYChart.Data<Date, Number> point : lineChart.getData().get(0).getData()) {
            Shape symbol = (Shape) point.getNode();
            if (symbol != line) {
                Shape intersect = Shape.intersect(line, symbol);
                // Shape.intersect returns a shape with empty bounds, whose width is -1, when the
                // two do not overlap.
                if (intersect.getBoundsInLocal().getWidth() != -1) {
                    hoverTime = point.getXValue().getTime();
                    collisionDetected = true;
                }
            }
        }
        if (collisionDetected) {
            line.setStroke(Color.GREEN);
            generateInfoBoxContent(pointInfo);
        } else {
            hoverTime = 0;
            line.setStroke(Color.GRAY);
        }
    }

    /**
     * Rebuilds the info pane for the time in hoverTime, adding a box for each kind the logger has:
     * temperature, then humidity, then the secondary temperature.
     */
    static void generateInfoBoxContent(Pane pointInfo) {
        if (ChartController.hoverTime > 0) {
            VBox innerContent = new VBox();
            pointInfo.getChildren().clear();
            innerContent.getChildren().clear();

            // Anchors the box to all four sides of its parent; this only takes effect when that
            // parent is an AnchorPane.
            AnchorPane.setTopAnchor(innerContent, 0.0);
            AnchorPane.setRightAnchor(innerContent, 0.0);
            AnchorPane.setBottomAnchor(innerContent, 0.0);
            AnchorPane.setLeftAnchor(innerContent, 0.0);

            if (logger.hasTemperature()) {
                // The selected time must be a key in each map looked up, or unboxing the null
                // Short throws. Dividing by 10f turns 215 into 21.5.
                VBox label = HoveredThresholdNode.temperatureThreshold(records.get(ChartController.hoverTime) / 10f,
                        new Timestamp(ChartController.hoverTime), "temp");
                label.setPadding(new Insets(0, 0, 10, 0));
                innerContent.getChildren().addAll(label);
            }
            if (logger.hasHumidity()) {
                VBox label = HoveredThresholdNode.temperatureThreshold(records_2.get(ChartController.hoverTime) / 10f,
                        new Timestamp(ChartController.hoverTime), "humid");
                label.setPadding(new Insets(0, 0, 10, 0));
                innerContent.getChildren().addAll(label);
            }
            if (logger.hasSecondaryTemperature()) {
                // records_2 holds the humidity when the logger has both, so the secondary
                // temperature is read from the logger.
                VBox label = HoveredThresholdNode.getSingleInfoBox(logger.getSecondaryTemperatures().get(ChartController.hoverTime) / 10f,
                        new Timestamp(ChartController.hoverTime), "temp");
                label.setPadding(new Insets(0, 0, 10, 0));
                innerContent.getChildren().addAll(label);
            }
            pointInfo.getChildren().addAll(innerContent);
        }
    }
    /**
     * Builds a dashed horizontal line at the fixed value position, running from the current lower
     * to the current upper time bound and recomputed whenever the chart's bounds change.
     */
    private Line createHorizontalLine(XYChart<Date, Number> chart, DateAxis xAxis, NumberAxis yAxis, Pane container, Paint color, short position) {
        Line line = new Line();
        line.setStroke(color);
        line.setStrokeWidth(3.0d);
        line.getStrokeDashArray().setAll(10.0d, 17.0d);
        chart.boundsInParentProperty().addListener((observable, oldValue, newValue) -> {
        });

        line.startXProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = xAxis.getDisplayPosition(new Date(lowerBoundXCurrent.peek()));
                    double yInAxis = yAxis.getDisplayPosition(position);
                    // A display position is local to its own axis, so X is converted through xAxis
                    // and Y through yAxis; only the coordinate that belongs to that axis is read
                    // from each result.
                    Point2D pointInScene = xAxis.localToScene(xInAxis, yInAxis);
                    double xInContainer = container.sceneToLocal(pointInScene).getX();
                    return xInContainer + 2;
                }, chart.boundsInParentProperty()
        ));

        line.startYProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = xAxis.getDisplayPosition(new Date(lowerBoundXCurrent.peek()));
                    double yInAxis = yAxis.getDisplayPosition(position);
                    Point2D pointInScene = yAxis.localToScene(xInAxis, yInAxis);
                    double yInContainer = container.sceneToLocal(pointInScene).getY();
                    return yInContainer;
                }, chart.boundsInParentProperty()
        ));
        line.endXProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = xAxis.getDisplayPosition(new Date(upperBoundXCurrent.peek()));
                    double yInAxis = yAxis.getDisplayPosition(position);
                    Point2D pointInScene = xAxis.localToScene(xInAxis, yInAxis);
                    double xInContainer = container.sceneToLocal(pointInScene).getX();
                    return xInContainer;
                }, chart.boundsInParentProperty()
        ));

        line.endYProperty().bind(Bindings.createDoubleBinding(() -> {
                    double xInAxis = xAxis.getDisplayPosition(new Date(upperBoundXCurrent.peek()));
                    double yInAxis = yAxis.getDisplayPosition(position);
                    Point2D pointInScene = yAxis.localToScene(xInAxis, yInAxis);
                    double yInContainer = container.sceneToLocal(pointInScene).getY();
                    return yInContainer;
                }, chart.boundsInParentProperty()
        ));
        return line;
    }
}
