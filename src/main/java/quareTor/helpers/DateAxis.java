/*
 * Provides a chart axis for java.util.Date values that maps times linearly onto its pixel length.
 * The two bounds are properties: manual setters and setRange both write them, and every conversion
 * between a position and a value reads them. invalidateRange records the data's earliest and
 * latest times, and autoRange turns them into a range. calculateTickValues picks a step from a
 * fixed ladder and stores it in tickStep, which getTickMarkLabel reads, so labels depend on the
 * ticks having been computed first.
 */
package quareTor.helpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.chart.Axis;

/**
 * A time axis for charts. Without auto ranging it shows the range between its lower and upper
 * bound; with it, the range of the chart's data. Ticks fall on whole seconds, minutes, hours or
 * days of local time, about one per 100 px.
 */
public class DateAxis extends Axis<Date> {
    /**
     * Units in milliseconds, matching Date.getTime.
     */
    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    /**
     * Candidate tick steps in milliseconds, ordered from smallest to largest; calculateTickValues
     * takes the first one that fits, so this order matters.
     */
    private static final long[] TICK_STEPS = {SECOND, 5 * SECOND, 15 * SECOND, 30 * SECOND, MINUTE, 5 * MINUTE,
            15 * MINUTE, 30 * MINUTE, HOUR, 3 * HOUR, 6 * HOUR, 12 * HOUR, DAY, 2 * DAY, 7 * DAY, 14 * DAY,
            30 * DAY, 91 * DAY, 182 * DAY, 365 * DAY};

    /**
     * Until bounds are set or auto ranging takes over, the axis shows the last hour before
     * construction.
     */
    private final ObjectProperty<Date> lowerBound = new SimpleObjectProperty<>(new Date(System.currentTimeMillis() - HOUR));
    private final ObjectProperty<Date> upperBound = new SimpleObjectProperty<>(new Date());
    /**
     * The data extremes start at the default range, so autoRange has usable values before any data
     * has been seen.
     */
    private long dataMin = lowerBound.get().getTime();
    private long dataMax = upperBound.get().getTime();
    /**
     * Set by calculateTickValues and read by getTickMarkLabel to choose the label format.
     */
    private long tickStep = HOUR;

    public DateAxis() {
        lowerBound.addListener(observable -> boundChanged());
        upperBound.addListener(observable -> boundChanged());
    }

    private void boundChanged() {
        // Only manual bounds need a new range and layout here; under auto ranging the range comes
        // from the data through setRange.
        if (!isAutoRanging()) {
            invalidateRange();
            requestAxisLayout();
        }
    }

    public void setLowerBound(Date date) {
        lowerBound.set(date);
    }

    public void setUpperBound(Date date) {
        upperBound.set(date);
    }

    /**
     * Keeps the first and last time of the chart's data for auto ranging.
     */
    @Override
    public void invalidateRange(List<Date> data) {
        super.invalidateRange(data);
        // Empty data keeps the previous extremes, so the axis keeps its last range.
        if (!data.isEmpty()) {
            // Starting at the opposite extremes lets the first date of the loop set both values.
            dataMin = Long.MAX_VALUE;
            dataMax = Long.MIN_VALUE;
            for (Date date : data) {
                dataMin = Math.min(dataMin, date.getTime());
                dataMax = Math.max(dataMax, date.getTime());
            }
        }
    }

    /**
     * The data's first and last time; a single time gets an hour on each side.
     */
    @Override
    protected Object autoRange(double length) {
        // Equal extremes, such as a single point, would give a zero span, so the range is widened
        // by an hour on each side.
        if (dataMin == dataMax) {
            return new Date[]{new Date(dataMin - HOUR), new Date(dataMax + HOUR)};
        }
        return new Date[]{new Date(dataMin), new Date(dataMax)};
    }

    @Override
    protected void setRange(Object range, boolean animate) {
        // The range is the two-element array built by autoRange or getRange: the lower bound
        // first, then the upper bound.
        Date[] bounds = (Date[]) range;
        lowerBound.set(bounds[0]);
        upperBound.set(bounds[1]);
    }

    @Override
    protected Object getRange() {
        return new Date[]{lowerBound.get(), upperBound.get()};
    }

    /**
     * Time has no zero on this axis.
     */
    @Override
    public double getZeroPosition() {
        return Double.NaN;
    }

    @Override
    public double getDisplayPosition(Date value) {
        double length = getSide().isVertical() ? getHeight() : getWidth();
        // The position is (time − lower) × length / span. For example, with a one-hour span on a
        // 600 px axis, a time 15 minutes after the lower bound falls at 150 px.
        double position = (value.getTime() - lowerBound.get().getTime()) * length / span();
        // Vertical axes count from the bottom, so that same time sits 450 px from the top of a 600
        // px axis.
        return getSide().isVertical() ? length - position : position;
    }

    @Override
    public Date getValueForDisplay(double displayPosition) {
        double length = getSide().isVertical() ? getHeight() : getWidth();
        double position = getSide().isVertical() ? length - displayPosition : displayPosition;
        // This is the inverse of getDisplayPosition; the cast to long truncates to whole
        // milliseconds.
        return new Date(lowerBound.get().getTime() + (long) (position * span() / length));
    }

    @Override
    public boolean isValueOnAxis(Date value) {
        // Both bounds count as on the axis.
        return value.getTime() >= lowerBound.get().getTime() && value.getTime() <= upperBound.get().getTime();
    }

    @Override
    public double toNumericValue(Date value) {
        return value == null ? Double.NaN : value.getTime();
    }

    @Override
    public Date toRealValue(double value) {
        return new Date((long) value);
    }

    /**
     * The smallest step that gives no more ticks than fit, starting at the first whole step in
     * local time.
     */
    @Override
    protected List<Date> calculateTickValues(double length, Object range) {
        Date[] bounds = (Date[]) range;
        long lower = bounds[0].getTime();
        long upper = bounds[1].getTime();
        // Allows one tick per 100 px, but never fewer than 2, so a 650 px axis allows 6.
        long maxTicks = Math.max(2, (long) (length / 100));
        tickStep = TICK_STEPS[TICK_STEPS.length - 1];
        for (long step : TICK_STEPS) {
            // Integer division counts the whole steps in the range. For a 2-hour range and 6
            // allowed ticks, a 15-minute step gives 8, which is too many, and a 30-minute step
            // gives 4, so 30 minutes is chosen.
            if ((upper - lower) / step <= maxTicks) {
                tickStep = step;
                break;
            }
        }
        if ((upper - lower) / tickStep > maxTicks) {
            // When even the largest step gives too many ticks, that step is multiplied. For a
            // 7300-day range, 365 days gives 20 steps; 20 / 6 + 1 = 4, so the step becomes 1460
            // days and the range has 5 steps.
            tickStep *= (upper - lower) / tickStep / maxTicks + 1;
        }
        long offset = TimeZone.getDefault().getOffset(lower);
        // The lower bound is shifted into local time, rounded up to a whole multiple of the step
        // (adding step − 1 before floorDiv makes this a ceiling), and shifted back. With an hourly
        // step, a lower bound of 10:20 local time gives a first tick at 11:00 local time.
        long first = Math.floorDiv(lower + offset + tickStep - 1, tickStep) * tickStep - offset;
        List<Date> ticks = new ArrayList<>();
        // A tick that falls exactly on the upper bound is included.
        for (long tick = first; tick <= upper; tick += tickStep) {
            ticks.add(new Date(tick));
        }
        return ticks;
    }

    @Override
    protected String getTickMarkLabel(Date value) {
        // Steps under a minute show the time with seconds, steps under a day show the month, day
        // and minutes, and longer steps show the full date, all in the default time zone used to
        // place the ticks.
        String pattern = tickStep < MINUTE ? "HH:mm:ss" : tickStep < DAY ? "MM-dd HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern).format(value);
    }

    private double span() {
        // A minimum span of 1 ms keeps the conversions from dividing by zero when the bounds are
        // equal.
        return Math.max(1, upperBound.get().getTime() - lowerBound.get().getTime());
    }
}
