/*
 * Builds a text-field context menu whose labels come from the language bundle, with Cut, Copy and
 * Delete enabled only while text is selected.
 */
package quareTor.helpers;

import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextInputControl;

public class CsContextMenu {
    /**
     * Each call creates new items wired to the given control, so every menu gets its own set.
     */
    private static List<MenuItem> createDefaultMenuItems(TextInputControl t) {
        ResourceBundle bundle = CsWindow.getLangBundle();

        MenuItem cut = new MenuItem(bundle.getString("TextInputControl.menu.Cut"));
        cut.setOnAction(e -> t.cut());

        MenuItem copy = new MenuItem(bundle.getString("TextInputControl.menu.Copy"));
        copy.setOnAction(e -> t.copy());

        MenuItem paste = new MenuItem(bundle.getString("TextInputControl.menu.Paste"));
        paste.setOnAction(e -> t.paste());

        MenuItem delete = new MenuItem(bundle.getString("TextInputControl.menu.Delete"));
        delete.setOnAction(e -> t.deleteText(t.getSelection()));

        MenuItem selectAll = new MenuItem(bundle.getString("TextInputControl.menu.SelectAll"));
        selectAll.setOnAction(e -> t.selectAll());

        // Recomputed whenever the control's selection changes. A zero-length selection disables
        // the three bound items, while Paste and Select All stay enabled.
        BooleanBinding emptySelection = Bindings.createBooleanBinding(
                () -> t.getSelection().getLength() == 0,
                t.selectionProperty()
        );
        cut.disableProperty().bind(emptySelection);
        copy.disableProperty().bind(emptySelection);
        delete.disableProperty().bind(emptySelection);

        // The separator sits between Delete and Select All.
        return Arrays.asList(cut, copy, paste, delete, new SeparatorMenuItem(), selectAll);
    }

    /**
     * Needs ConnOrm.orm to be set, because the labels are looked up through
     * CsWindow.getLangBundle.
     */
    public static ContextMenu getContextMenu(TextInputControl t) {
        ContextMenu contextMenu = new ContextMenu();

        contextMenu.getItems().addAll(createDefaultMenuItems(t));

        return contextMenu;
    }
}
