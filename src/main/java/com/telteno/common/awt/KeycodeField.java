/*
 * Edits a keycode of five four-character groups joined by hyphens, such as
 * ABCD-EFGH-IJKL-MNOP-QRST, as five small text fields with hyphen labels between them. Each
 * field's KeycodePartDocument uppercases typed input, caps it at four characters and moves focus
 * to the next field once it is full. Backspace at the start of a field returns to the previous
 * field. A paste action shared by all fields spreads a whole pasted keycode across them through
 * setKeycode. getKeycode and setKeycode convert between the joined string and the fields, and
 * document edits and pastes notify registered ChangeListeners.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;

/**
 * A field for keycodes.
 */
public final class KeycodeField extends FPanel implements RequiredFieldMark.RequiredField
{
    /**
     * Number of groups, and so of text fields. Together with LETTERS_COUNT it fixes the keycode
     * length at (4 + 1) * 5 - 1 = 24 characters.
     */
    private static final int FIELDS_COUNT = 5;

    private static final int LETTERS_COUNT = 4;

    private static final char DELIMITER_CHAR = '-';

    private static final String DELIMITER_STRING = String.valueOf(DELIMITER_CHAR);

    public KeycodeField(String value, String name) {
        super(new FGridBagLayout());
        setName(name);
        // A throwaway five-column field, used only to measure the preferred size given to all five
        // group fields, so they stay equal whatever text they hold.
        FTextField tempField = new FTextField(5);
        Dimension fieldDimension = tempField.getPreferredSize();
        // One paste action instance serves all five fields; the default paste it falls back on
        // works on the field the event comes from.
        @SuppressWarnings("serial")
        KeyPasteAction keyPasteAction = new KeyPasteAction();
        // The name of DefaultEditorKit's paste action is the key the fields' default key bindings
        // look up, so storing the custom action under it routes the paste keystroke through
        // KeyPasteAction.
        Object keyPasteActionName = keyPasteAction.getValue(Action.NAME);
        for (int i = 0; i < FIELDS_COUNT; i++) {
            final int fieldNumber = i;
            // Each field gets its own document that knows its index, so insertString can read this
            // field's text and hand focus on to field fieldNumber + 1.
            final FTextField currentField = new FTextField(new KeycodePartDocument(fieldNumber), null, 0, "part" + fieldNumber);
            currentField.setPreferredSize(fieldDimension);
            currentField.setMinimumSize(fieldDimension);
            currentField.getActionMap().put(keyPasteActionName, keyPasteAction);
            add(currentField, FGridBagLayout.getSharedConstraints(-1, 0, 1, 1, 0.0, 0.0, FGridBagConstraints.Anchor.GB_WEST,
                FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

            if (i < FIELDS_COUNT - 1) {
                add(new FLabel(DELIMITER_STRING), FGridBagLayout.getSharedConstraints(-1, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE, 0, 3, 0, 3));
            }

            // Forwards the field's focus gain to the panel's own focus event processing, so focus
            // listeners on the KeycodeField also hear it.
            currentField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    processFocusEvent(e);
                }
            });

            // The first field has no previous field, so only fields 1 to 4 get the backspace
            // handler.
            if (i > 0) {
                currentField.addKeyListener(new KeyAdapter() {
                    @Override
                    public void keyPressed(KeyEvent event) {
                        // Backspace with the caret at offset 0 jumps to the end of the previous
                        // field; the listener reads fields at key time, when the array is already
                        // full.
                        if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                            if (currentField.getCaretPosition() == 0) {
                                FTextField previousField = fields[fieldNumber - 1];
                                previousField.requestFocusInWindow();
                                previousField.setCaretPosition(previousField.getDocument().getLength());
                            }
                        }
                    }
                });
            }
            // fields is created by its declaration's initializer before this constructor body
            // runs, even though it is declared at the end of the class.
            fields[i] = currentField;
        }
        // Filling the fields goes through KeycodePartDocument and fires change events, but no
        // listener can be registered yet.
        setKeycode(value);
    }

    @Override
    public boolean isFilled() {
        // The required-field mark counts this field as filled only when the joined text has the
        // full keycode shape.
        return isCorrectKeycode();
    }

    @Override
    public void requestFocus() {
        requestFocusInWindow();
    }

    @Override
    public boolean requestFocusInWindow() {
        // Focus requests on the panel go to the first field with the caret at its start;
        // requestFocus above delegates here too.
        fields[0].setCaretPosition(0);
        return fields[0].requestFocusInWindow();
    }

    public boolean isEmpty() {
        for (FTextField field : fields) {
            if (field.getDocument().getLength() > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isCorrectKeycode() {
        return isCorrectKeycode(getKeycode());
    }

    public static boolean isCorrectKeycode(String value) {
        if (StringUtils.isNullOrEmpty(value)) {
            return false;
        }

        // 24 characters are needed: five groups of four plus four hyphens.
        if (value.length() != (LETTERS_COUNT + 1) * FIELDS_COUNT - 1) {
            return false;
        }

        for (int i = 0; i < FIELDS_COUNT - 1; i++) {
            // Group i ends at i * 5 + 4, so hyphens must sit at indexes 4, 9, 14 and 19; only
            // length and hyphen positions are checked, not the group characters.
            if (value.charAt(i * (LETTERS_COUNT + 1) + LETTERS_COUNT) != DELIMITER_CHAR) {
                return false;
            }
        }

        return true;
    }

    public String getKeycode() {
        // Null, not an empty string, when every field is empty. Otherwise hyphens are added even
        // around short groups: AB followed by four empty fields joins to AB----, which
        // isCorrectKeycode rejects.
        if (isEmpty()) {
            return null;
        }

        StringBuilder value = new StringBuilder();
        for (int i = 0; i < FIELDS_COUNT - 1; i++) {
            value.append(fields[i].getText()).append(DELIMITER_CHAR);
        }
        value.append(fields[FIELDS_COUNT - 1].getText());
        return value.toString();
    }

    public void setKeycode(String value) {
        // Null or empty clears all five fields.
        if (StringUtils.isNullOrEmpty(value)) {
            for (int i = 0; i < FIELDS_COUNT; i++) {
                fields[i].setText("");
            }
            return;
        }

        // A non-empty value without the keycode shape leaves the fields unchanged.
        if (isCorrectKeycode(value)) {
            for (int i = 0; i < FIELDS_COUNT - 1; i++) {
                // Group i is value[i * 5, i * 5 + 4): for i = 1 that is indexes 5 to 8, which
                // skips the hyphens at 4 and 9.
                fields[i].setText(value.substring(i * (LETTERS_COUNT + 1), (i + 1) * (LETTERS_COUNT + 1) - 1));
            }
            // The last group runs from index 20 to the end, which is 24 for a valid keycode.
            fields[FIELDS_COUNT - 1].setText(value.substring((FIELDS_COUNT - 1) * (LETTERS_COUNT + 1), value.length()));
        }
    }

    @Override
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    /**
     * Walks the inherited listenerList's alternating class and listener entries from last to
     * first, and creates one shared ChangeEvent only if a ChangeListener is found.
     */
    private void fireChangeEvent() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent e = null;
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class) {
                if (e == null) {
                    e = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(e);
            }
        }
    }

    /**
     * Per-field document that filters insertions and reports removals and accepted insertions as
     * changes.
     */
    private final class KeycodePartDocument extends FPlainDocument {

        private final int fieldNumber;

        KeycodePartDocument(int num) {
            fieldNumber = num;
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
            fireChangeEvent();
        }

        @Override
        public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
            // Uppercases the input and strips everything except letters, digits and hyphens, so
            // typed spaces and punctuation vanish.
            str = normalizeKeycodeString(str);

            // A string that already forms a whole keycode inserts nothing into a single field;
            // KeyPasteAction spreads such strings with setKeycode instead.
            if (!isCorrectKeycode(str)) {
                String current = fields[fieldNumber].getText();

                // Cuts the string to the room left in this field. With current text AB and input
                // CDEF, 4 - 2 = 2 characters remain, so CD is inserted; a full field gets an empty
                // string.
                int endIndex = str.length();
                if (LETTERS_COUNT - current.length() < endIndex) {
                    endIndex = LETTERS_COUNT - current.length();
                }
                str = str.substring(0, endIndex);
                // Everything from the first hyphen on is dropped, so C-D inserts only C and no
                // hyphen lands in a group.
                int delimiterIndex = str.indexOf(DELIMITER_STRING);
                if (delimiterIndex != -1) {
                    str = str.substring(0, delimiterIndex);
                }

                super.insertString(offs, str, a);

                // Auto-advance needs this field to hold focus and to have just reached four
                // characters. The last field and unfocused fields filled by setText never move
                // focus.
                if (fieldNumber < FIELDS_COUNT - 1 && fields[fieldNumber].isFocusOwner()) {
                    if (fields[fieldNumber].getText().length() == LETTERS_COUNT) {
                        // transferFocus moves to the next component in focus order, and the next
                        // field's caret is then put at its start.
                        fields[fieldNumber].transferFocus();
                        fields[fieldNumber + 1].setCaretPosition(0);
                    }
                }
                fireChangeEvent();
            }
        }
    }

    private String normalizeKeycodeString(String str) {
        if (str == null) {
            return null;
        }
        // The character class keeps '-', ASCII letters and digits. Uppercasing runs first, so
        // lowercase input survives as capitals.
        return StringUtils.toUpperCase(str).replaceAll("[^" + DELIMITER_CHAR + "a-zA-Z0-9" + "]+", "");
    }

    /**
     * Paste action that recognizes a whole keycode on the clipboard and fills all five fields from
     * it, whichever field has focus.
     */
    private final class KeyPasteAction extends DefaultEditorKit.PasteAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable cn = cb.getContents(null);
                if (cn != null) {
                    // Non-string clipboard content throws UnsupportedFlavorException, which is
                    // caught below like an IOException, so the fields keep their text.
                    String string = normalizeKeycodeString((String) cn.getTransferData(DataFlavor.stringFlavor));
                    // Because normalization runs first, a copy such as ' abcd-efgh-ijkl-mnop-qrst
                    // ' with spaces and lowercase letters still counts as a whole keycode.
                    if (isCorrectKeycode(string)) {
                        setKeycode(string);
                    } else {
                        // Other text goes through the standard paste into the focused field, where
                        // KeycodePartDocument normalizes it and trims it to the field's free
                        // space.
                        super.actionPerformed(e);
                    }
                    fireChangeEvent();
                }
            } catch (UnsupportedFlavorException ex) {
            } catch (IOException ex) {
            }
        }

        @Override
        protected KeyPasteAction clone() {
            // Narrows AbstractAction's clone to return a KeyPasteAction.
            try {
                return (KeyPasteAction) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e); // should never happen
            }
        }
    }

    /**
     * One text field per group, index 0 to 4 from left to right; the listeners and
     * KeycodePartDocument index into it by field number.
     */
    private final FTextField[] fields = new FTextField[FIELDS_COUNT];
}
