/*
 * A default method that gives any implementing class a wrapping tooltip, at most 400 wide, shown
 * after 300 ms.
 */
package quareTor.model;

import javafx.scene.control.Control;
import javafx.util.Duration;

/**
 * Adds a hover text to a control.
 */
public interface Tooltip {

    default void toolTip(String text, Control control) {
        // The full name is needed because this interface is itself named Tooltip.
        javafx.scene.control.Tooltip tooltip = new javafx.scene.control.Tooltip(text);
        tooltip.setWrapText(true);
        tooltip.setMaxWidth(400);
        tooltip.setShowDelay(Duration.millis(300));
        control.setTooltip(tooltip);
    }
}
