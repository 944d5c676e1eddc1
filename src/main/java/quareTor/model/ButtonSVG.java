/*
 * Puts vector icons on buttons. A fixed table maps each icon name to its SVG path data, and
 * styleSVGtoButton sets a filled SVGPath built from that data as the button's graphic, either on
 * an existing button or on a new one created by returnButtonSVG.
 */
package quareTor.model;

import java.util.Map;

import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.SVGPath;

/**
 * Icon buttons drawn from SVG paths (24x24 grid), one per name.
 */
public class ButtonSVG {

    /**
     * Map.of gives an unmodifiable map whose keys are case-sensitive upper-case names; callers
     * must pass one of these names exactly.
     */
    private static final Map<String, String> PATHS = Map.of(
            "REFRESH", "M17.65 6.35C16.2 4.9 14.21 4 12 4c-4.42 0-7.99 3.58-7.99 8s3.57 8 7.99 8c3.73 0 6.84-2.55 7.73-6h-2.08c-.82 2.33-3.04 4-5.65 4-3.31 0-6-2.69-6-6s2.69-6 6-6c1.66 0 3.14.69 4.22 1.78L13 11h7V4l-2.35 2.35z",
            "ADD", "M19 13h-6v6h-2v-6H5v-2h6V5h2v6h6v2z",
            "EDIT", "M3 17.25V21h3.75L17.81 9.94l-3.75-3.75L3 17.25zM20.71 7.04c.39-.39.39-1.02 0-1.41l-2.34-2.34c-.39-.39-1.02-.39-1.41 0l-1.83 1.83 3.75 3.75 1.83-1.83z",
            "DELETE", "M6 19c0 1.1.9 2 2 2h8c1.1 0 2-.9 2-2V7H6v12zM19 4h-3.5l-1-1h-5l-1 1H5v2h14V4z",
            "PARAMS", "M3 17v2h6v-2H3zM3 5v2h10V5H3zm10 16v-2h8v-2h-8v-2h-2v6h2zM7 9v2H3v2h4v2h2V9H7zm14 4v-2H11v2h10zm-6-4h2V7h4V5h-4V3h-2v6z",
            "GRAPH", "M3.5 18.49l6-6.01 4 4L22 6.92l-1.41-1.41-7.09 7.97-4-4L2 16.99z",
            "POSITION", "M12 2C8.13 2 5 5.13 5 9c0 5.25 7 13 7 13s7-7.75 7-13c0-3.87-3.13-7-7-7zm0 9.5c-1.38 0-2.5-1.12-2.5-2.5s1.12-2.5 2.5-2.5 2.5 1.12 2.5 2.5-1.12 2.5-2.5 2.5z",
            "HISTORY", "M13 3c-4.97 0-9 4.03-9 9H1l3.89 3.89.07.14L9 12H6c0-3.87 3.13-7 7-7s7 3.13 7 7-3.13 7-7 7c-1.93 0-3.68-.79-4.94-2.06l-1.42 1.42C8.27 19.99 10.51 21 13 21c4.97 0 9-4.03 9-9s-4.03-9-9-9zm-1 5v5l4.28 2.54.72-1.21-3.5-2.08V8H12z"
    );

    /**
     * Puts the icon of the given name on the button.
     */
    public void styleSVGtoButton(Button button, String name) {
        SVGPath svg = new SVGPath();
        svg.setContent(PATHS.get(name));
        // Every icon gets the same fill colour.
        svg.setFill(Color.web("#37474f"));
        // setGraphic replaces any earlier graphic, so styling a button again swaps its icon.
        button.setGraphic(svg);
    }

    public Button returnButtonSVG(String name) {
        Button button = new Button();
        // Each call creates a new SVGPath, so no graphic node is shared between buttons.
        styleSVGtoButton(button, name);
        return button;
    }
}
