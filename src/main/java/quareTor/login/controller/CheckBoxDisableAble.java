package quareTor.login.controller;

import javafx.scene.control.CheckBox;

/**
 * Changes the enabled state of a check box when the other one of a pair is toggled.
 */
@FunctionalInterface
public interface CheckBoxDisableAble {
    void changeState(CheckBox checkBox);
}
