/*
 * Extends the date picker so that it holds a full date and time: a second property keeps the
 * LocalDateTime, and two listeners keep it and the picker's date value in step in both directions.
 * The converter turns the held time into editor text and parses typed text back into it, so a day
 * picked in the popup and a time typed in the editor both end in the one held value.
 */
package quareTor.helpers;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.DatePicker;
import javafx.util.StringConverter;

/**
 * A DatePicker that also holds a time of day. The editor shows and takes "yyyy-MM-dd HH:mm:ss";
 * a day picked in the popup keeps the time already held.
 */
public class CsDateTimePicker extends DatePicker {
    /**
     * The same pattern is used for display and for parsing, so typed text has to match it exactly,
     * seconds included.
     */
    private final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private final ObjectProperty<LocalDateTime> dateTimeValue = new SimpleObjectProperty<>();

    public CsDateTimePicker() {
        setConverter(new StringConverter<LocalDate>() {
            @Override
            public String toString(LocalDate date) {
                if (date == null) {
                    return "";
                }
                LocalDateTime dateTime = dateTimeValue.get();
                // When no time is held, or the held time falls on another day, the day is shown at
                // 00:00:00.
                if (dateTime == null || !dateTime.toLocalDate().equals(date)) {
                    dateTime = date.atStartOfDay();
                }
                return dateTime.format(formatter);
            }

            /**
             * Text that does not parse leaves the held value as it was.
             */
            @Override
            public LocalDate fromString(String text) {
                if (text == null || text.isBlank()) {
                    // Clearing the held time fires its listener, which also sets the picker's date
                    // to null.
                    dateTimeValue.set(null);
                    return null;
                }
                try {
                    // A successful parse sets the held time, whose listener then updates the
                    // picker's date and rewrites the editor text.
                    dateTimeValue.set(LocalDateTime.parse(text.trim(), formatter));
                } catch (DateTimeParseException e) {
                    // Returning the current date leaves the picker unchanged, so text that does
                    // not parse has no effect.
                    return getValue();
                }
                return dateTimeValue.get().toLocalDate();
            }
        });

        valueProperty().addListener((observable, oldDate, date) -> {
            if (date == null) {
                dateTimeValue.set(null);
            } else {
                // The held time of day is carried over to the new day, so with 14:30 held, picking
                // another day gives that day at 14:30; with nothing held, the new day starts at
                // midnight.
                LocalTime time = dateTimeValue.get() == null ? LocalTime.MIDNIGHT : dateTimeValue.get().toLocalTime();
                // The listener on the held value sets the picker to this same day, which is an
                // equal value, so the change listener does not fire again and the two listeners do
                // not loop.
                dateTimeValue.set(LocalDateTime.of(date, time));
            }
        });
        dateTimeValue.addListener((observable, oldDateTime, dateTime) -> {
            setValue(dateTime == null ? null : dateTime.toLocalDate());
            // The editor is rewritten explicitly because, when only the time changes, the date
            // value stays equal and nothing else would refresh the shown text.
            getEditor().setText(getConverter().toString(getValue()));
        });
    }

    public LocalDateTime getDateTimeValue() {
        return dateTimeValue.get();
    }

    public void setDateTimeValue(LocalDateTime dateTime) {
        // The listener then updates the picker's day and the editor text to match.
        dateTimeValue.set(dateTime);
    }
}
