package com.telteno.common.awt;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * A button group whose arrow keys move the selection along the group: Left and Right for a
 * horizontal group, Up and Down for a vertical one. The selected button takes the focus.
 */
public class FButtonGroup extends javax.swing.ButtonGroup {

    private static final String PREVIOUS = "FButtonGroup.previous";
    private static final String NEXT = "FButtonGroup.next";

    private final KeyStroke previousKey;
    private final KeyStroke nextKey;

    /**
     * @param orientation {@link SwingConstants#HORIZONTAL} or {@link SwingConstants#VERTICAL}
     */
    public FButtonGroup(int orientation) {
        boolean horizontal = orientation == SwingConstants.HORIZONTAL;
        previousKey = KeyStroke.getKeyStroke(horizontal ? KeyEvent.VK_LEFT : KeyEvent.VK_UP, 0);
        nextKey = KeyStroke.getKeyStroke(horizontal ? KeyEvent.VK_RIGHT : KeyEvent.VK_DOWN, 0);
    }

    @Override
    public void add(AbstractButton button) {
        super.add(button);
        InputMap inputMap = button.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.put(previousKey, PREVIOUS);
        inputMap.put(nextKey, NEXT);
        button.getActionMap().put(PREVIOUS, new MoveAction(-1));
        button.getActionMap().put(NEXT, new MoveAction(1));
    }

    /**
     * Adds the button at the given place in the group, the place the arrow keys reach it in.
     */
    public void add(AbstractButton button, int index) {
        add(button);
        buttons.remove(button);
        buttons.add(index, button);
    }

    @Override
    public void remove(AbstractButton button) {
        super.remove(button);
        InputMap inputMap = button.getInputMap(JComponent.WHEN_FOCUSED);
        inputMap.remove(previousKey);
        inputMap.remove(nextKey);
        button.getActionMap().remove(PREVIOUS);
        button.getActionMap().remove(NEXT);
    }

    private final class MoveAction extends AbstractAction {

        private final int step;

        MoveAction(int step) {
            this.step = step;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int index = buttons.indexOf(e.getSource());
            for (int i = index + step; index != -1 && i >= 0 && i < buttons.size(); i += step) {
                AbstractButton button = buttons.get(i);
                if (button.isEnabled()) {
                    button.setSelected(true);
                    button.requestFocusInWindow();
                    return;
                }
            }
        }
    }
}
