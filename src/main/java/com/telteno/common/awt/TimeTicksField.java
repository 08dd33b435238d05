/*
 * Edits a duration counted in hundredths of a second ("ticks"). A constructor flag picks one of
 * two layouts: a single field holding the raw tick count, or separate days, hours, minutes and
 * seconds fields, each with a label. Every field uses a TimeTicksDocument, which drops any
 * insertion that would put the text outside that unit's range. Document edits reach the panel as
 * undoable edits and go out to ChangeListeners as ChangeEvents. setTime and getTime convert
 * between a tick-count string and the field texts, and writes made by setTime raise no change
 * events.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ErrorLog;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * It implements UndoableEditListener so that every edit in any of its documents calls
 * undoableEditHappened.
 */
public final class TimeTicksField extends FPanel implements UndoableEditListener {

    /**
     * Localized unit captions for the labels after the split fields, loaded once when the class
     * loads.
     */
    private static final String DAYS_STRING = ResourceUtils.getResourceString("days");
    private static final String HOURS_STRING = ResourceUtils.getResourceString("hours");
    private static final String MIN_STRING = ResourceUtils.getResourceString("min");
    private static final String SEC_STRING = ResourceUtils.getResourceString("sec");

    /**
     * Type codes for the fields. The first four also index timeTicksFields and choose the range
     * rule in TimeTicksDocument; TIME_TICKS marks the single raw-tick field of in-place mode.
     */
    static final int DAYS = 0;
    static final int HOURS = 1;
    static final int MIN = 2;
    static final int SECONDS = 3;
    static final int TIME_TICKS = 4;

    /**
     * Set only in in-place mode; null in split mode.
     */
    private TimeTicksTextField timeTicksField;

    /**
     * Set only in split mode, in the order days, hours, minutes, seconds, so each index equals its
     * type code. Space-key handling relies on this to move focus to index type + 1.
     */
    private TimeTicksTextField[] timeTicksFields;

    /**
     * Fixed at construction. Every method branches on it, so the mode cannot change later.
     */
    private final boolean inPlace;

    /**
     * Paired by index with timeTicksFields; set only in split mode.
     */
    private FLabel[] labels;

    public TimeTicksField() {
        this(false);
    }

    public TimeTicksField(boolean inPlace) {
        this.inPlace = inPlace;
        setOpaque(false);
        if (inPlace) {
            setLayout(new BorderLayout());
            // The single field takes a whole tick count, which TimeTicksDocument limits to 0
            // through the largest unsigned 32-bit value.
            timeTicksField = new TimeTicksTextField(TIME_TICKS);
            add(timeTicksField, BorderLayout.CENTER);
            timeTicksField.getDocument().addUndoableEditListener(this);
        } else {
            setLayout(new FGridBagLayout());
            timeTicksFields = new TimeTicksTextField[]{
                    new TimeTicksTextField(DAYS),
                    new TimeTicksTextField(HOURS),
                    new TimeTicksTextField(MIN),
                    new TimeTicksTextField(SECONDS),
            };

            labels = new FLabel[]{
                    new FLabel(DAYS_STRING),
                    new FLabel(HOURS_STRING),
                    new FLabel(MIN_STRING),
                    new FLabel(SEC_STRING),
            };

            TimeTicksTextField tf0 = timeTicksFields[0];
            TimeTicksTextField tf1 = timeTicksFields[1];
            TimeTicksTextField tf2 = timeTicksFields[2];
            TimeTicksTextField tf3 = timeTicksFields[3];
            // Seconds gets one more column than the other fields so that fractional text such as
            // "59.99" fits.
            tf0.setColumns(4);
            tf1.setColumns(4);
            tf2.setColumns(4);
            tf3.setColumns(5);
            // Minimum sizes are pinned to preferred sizes so GridBagLayout does not shrink the
            // fields when space is short. Days, hours and minutes share the width computed for
            // four columns.
            Dimension size = tf0.getPreferredSize();
            tf0.setMinimumSize(size);
            tf1.setMinimumSize(size);
            tf2.setMinimumSize(size);
            size = tf3.getPreferredSize();
            tf3.setMinimumSize(size);
            // Fields and labels alternate across columns 0 to 7 of row 0, with each label right
            // after its field.
            add(tf0, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 0, 0, 0));
            add(labels[0], FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 4, 0, 0));
            add(tf1, FGridBagLayout.getSharedConstraints(2, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 8, 0, 0));
            add(labels[1], FGridBagLayout.getSharedConstraints(3, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 4, 0, 0));
            add(tf2, FGridBagLayout.getSharedConstraints(4, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 8, 0, 0));
            add(labels[2], FGridBagLayout.getSharedConstraints(5, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 4, 0, 0));
            add(tf3, FGridBagLayout.getSharedConstraints(6, 0, 1, 1, 1.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 8, 0, 0));
            add(labels[3], FGridBagLayout.getSharedConstraints(7, 0, 1, 1, 0.0, 0.0,
                    FGridBagConstraints.Anchor.GB_WEST, FGridBagConstraints.Fill.GB_NONE,
                    0, 4, 0, 0));

            // The listener is attached only after all four fields exist. setTextTo detaches and
            // reattaches it around programmatic writes.
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].getDocument().addUndoableEditListener(this);
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // In in-place mode the panel reports the single field's preferred size directly rather
        // than the layout's computed size.
        return inPlace ? timeTicksField.getPreferredSize() : super.getPreferredSize();
    }

    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
        // Fires for every document edit, whether typing or deleting, so listeners see each
        // keystroke. Writes made through setTextTo are not reported because the listener is
        // removed during them.
        fireChangeEvent(new ChangeEvent(this));
    }

    /**
     * Takes a decimal tick count. Example in split mode: "9000150" gives 1 day (8640000 ticks),
     * leaving 360150; then 1 hour (360000), leaving 150; then 0 minutes and 1.5 seconds. The
     * fields read "1", "1", "" and "1.5". Null, empty or unparsable input clears every field.
     */
    public void setTime(String time) throws NumberFormatException {
        try {
            if (inPlace) {
                timeTicksField.getDocument().removeUndoableEditListener(this);
                // Blank or whitespace-only input becomes empty text, which getTime reports as -1.
                if (time == null || time.trim().length() == 0) {
                    timeTicksField.setText("");
                } else {
                    timeTicksField.setText(time);
                }
                timeTicksField.getDocument().addUndoableEditListener(this);
            } else {
                if (!StringUtils.isNullOrEmpty(time)) {
                    long ticks = Long.parseLong(time);

                    // Ticks per day, hour and minute are 86400, 3600 and 60 seconds times 100.
                    // Each step subtracts the whole units already counted.
                    final long days = ticks / 8640000L;
                    ticks -= days * 8640000L;
                    final long hours = ticks / 360000L;
                    ticks -= hours * 360000L;
                    final long min = ticks / 6000L;
                    ticks -= min * 6000L;
                    // The remainder below one minute becomes seconds with hundredths, so 150 ticks
                    // gives 1.5.
                    final float sec = ticks / 100.0f;
                    int intSec = Float.valueOf(sec).intValue();

                    TimeTicksTextField tf0 = timeTicksFields[0];
                    TimeTicksTextField tf1 = timeTicksFields[1];
                    TimeTicksTextField tf2 = timeTicksFields[2];
                    TimeTicksTextField tf3 = timeTicksFields[3];
                    // The seconds text is "0" only when the whole time is zero. A fractional value
                    // keeps its decimals and a whole value shows as an integer. Zero seconds
                    // within a nonzero time stays empty, so "6000" fills only the minutes field
                    // with 1.
                    setTextTo(tf3, Long.parseLong(time) == 0L ? "0" :
                            ((intSec < sec) ? Float.toString(sec) :
                            ((intSec == 0) ? "" : Integer.toString(intSec))));
                    setTextTo(tf2, (min != 0) ? Long.toString(min) : "");
                    setTextTo(tf1, (hours != 0) ? Long.toString(hours) : "");
                    setTextTo(tf0, (days != 0) ? Long.toString(days) : "");
                } else {
                    for (int i = 0; i < 4; i++) {
                        setTextTo(timeTicksFields[i], "");
                    }
                }
            }
        } catch (NumberFormatException e) {
            // Any parse failure resets the editor to the empty, unset state. setTextTo also
            // reattaches the listener that the in-place branch detached before the failure.
            if (inPlace) {
                setTextTo(timeTicksField, "");
            } else {
                for (int i = 0; i < 4; i++) {
                    setTextTo(timeTicksFields[i], "");
                }
            }
        }
    }

    /**
     * The listener is removed because setText replaces text through the document's remove and
     * insertString, and each of those would post an edit and fire a ChangeEvent. Those overrides
     * still validate the text, so text the document rejects leaves the field empty.
     */
    private void setTextTo(TimeTicksTextField field, String text) {
        field.getDocument().removeUndoableEditListener(this);
        field.setText(text);
        field.getDocument().addUndoableEditListener(this);
    }

    /**
     * Sums each nonempty field times its tick size: hours "2" and seconds "1.5" give 2 * 360000 +
     * 150 = 720150. Returns -1 when every field is empty, so callers can tell an unset value from
     * zero. Unparsable text throws NumberFormatException to the caller.
     */
    public long getTime() {
        boolean emptyFields = true;
        long time = 0L;
        if (inPlace) {
            String text = timeTicksField.getText().trim();
            if (text.length() > 0) {
                time = Long.parseLong(text);
                emptyFields = false;
            }
        } else {
            TimeTicksTextField tf0 = timeTicksFields[0];
            TimeTicksTextField tf1 = timeTicksFields[1];
            TimeTicksTextField tf2 = timeTicksFields[2];
            TimeTicksTextField tf3 = timeTicksFields[3];
            String text = tf0.getText().trim();
            if (text.length() != 0) {
                time = Long.parseLong(text) * 8640000L;
                emptyFields = false;
            }

            text = tf1.getText().trim();
            if (text.length() != 0) {
                time += Long.parseLong(text) * 360000L;
                emptyFields = false;
            }

            text = tf2.getText().trim();
            if (text.length() != 0) {
                emptyFields = false;
                time += Long.parseLong(text) * 6000L;
            }

            text = tf3.getText().trim();
            if (text.length() != 0) {
                emptyFields = false;
                // Seconds may be fractional. For example, "1.5" becomes 150 ticks, rounded to
                // hundredths.
                time += Math.round(Double.parseDouble(text) * 100d);
            }
        }
        // -1 is the unset marker, which getTimeAsString turns into an empty string.
        if (emptyFields) {
            time = -1L;
        }

        return time;
    }

    /**
     * String form of getTime, with an empty string for the unset marker, which setTime accepts to
     * clear the fields.
     */
    public String getTimeAsString() {
        String returnValue = "";
        long time = getTime();
        if (time != -1L) {
            returnValue = Long.toString(time);
        }

        return returnValue;
    }

    /**
     * Listeners are kept in the inherited listenerList under ChangeListener.class, the key that
     * fireChangeEvent looks for.
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Notify all the listeners with <code>ChangeEvent</code>.
     */
    private void fireChangeEvent(ChangeEvent event) {
        // The list stores class/listener pairs in one array, so the loop steps by two from the
        // last pair and notifies the most recently added listener first.
        Object[] listeners = listenerList.getListenerList();
        Class changeListenerClass = ChangeListener.class;

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == changeListenerClass) {
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(event);
                } catch (RuntimeException ex) {
                    // A failing listener is logged and the loop continues, so it cannot keep the
                    // other listeners from being notified.
                    ErrorLog.log(ex);
                }
            }
        }
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        if (inPlace) {
            timeTicksField.setForeground(color);
            timeTicksField.repaint();
        } else if (timeTicksFields != null) {
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].setForeground(color);
                timeTicksFields[i].repaint();
            }
        }
    }

    public boolean isEditable() {
        if (inPlace) return timeTicksField.isEditable();
        // Before the fields exist the panel reports itself editable. After that the days field
        // stands for all four, since setEditable always changes them together.
        return timeTicksFields == null || timeTicksFields[0] == null || timeTicksFields[0].isEditable();
    }

    public void setEditable(boolean editable) {
        if (inPlace) {
            timeTicksField.setEditable(editable);
        } else {
            // Labels are left as they are; only the text fields change.
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].setEditable(editable);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (inPlace) {
            timeTicksField.setEnabled(enabled);
        } else {
            for (int i = 0; i < 4; i++) {
                timeTicksFields[i].setEnabled(enabled);
                // Labels are dimmed along with their fields, unlike in setEditable, which changes
                // only the fields.
                labels[i].setEnabled(enabled);
            }
        }
    }

    @Override
    public void requestFocus() {
        if (inPlace) {
            timeTicksField.requestFocus();
        } else {
            // Split mode puts focus on the days field, the first in the row.
            TimeTicksTextField tf0 = timeTicksFields[0];
            if (timeTicksFields != null && tf0 != null) {
                tf0.requestFocus();
            }
        }
    }

    @Override
    public boolean hasFocus() {
        if (inPlace && timeTicksField != null)
            return timeTicksField.hasFocus();
        // If neither the single field nor the array has been built, this falls back to the panel's
        // own focus state.
        if (timeTicksFields != null) {
            return timeTicksFields[0].hasFocus() ||
                    timeTicksFields[1].hasFocus() ||
                    timeTicksFields[2].hasFocus() ||
                    timeTicksFields[3].hasFocus();
        }

        return super.hasFocus();
    }

    public boolean isContextMenuEnabled() {
        // Split mode reads only the days field; setContextMenuEnabledImpl keeps all four fields
        // the same.
        return inPlace ? timeTicksField.isContextMenuEnabled() : timeTicksFields[0].isContextMenuEnabled();
    }

    public void setContextMenuEnabled(boolean contextMenuEnabled) {
        // The property change fires only on a real transition, so setting the current value again
        // stays silent.
        if (contextMenuEnabled) {
            if (!isContextMenuEnabled()) {
                setContextMenuEnabledImpl(contextMenuEnabled);

                firePropertyChange("contextMenuEnabled", false, true);
            }
        } else {
            if (isContextMenuEnabled()) {
                setContextMenuEnabledImpl(contextMenuEnabled);

                firePropertyChange("contextMenuEnabled", true, false);
            }

        }
    }

    private void setContextMenuEnabledImpl(boolean contextMenuEnabled) {
        if (inPlace) {
            timeTicksField.setContextMenuEnabled(contextMenuEnabled);
        } else {
            timeTicksFields[0].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[1].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[2].setContextMenuEnabled(contextMenuEnabled);
            timeTicksFields[3].setContextMenuEnabled(contextMenuEnabled);
        }
    }

    /**
     * Document for one field. It accepts an insertion only if the resulting text is a number
     * within the range for its type code, and it drops rejected insertions silently.
     */
    private final class TimeTicksDocument extends PlainDocument {

        /**
         * Type code from the outer class constants; the constructor always replaces the initial
         * value.
         */
        private int fieldType = DAYS;

        TimeTicksDocument(int fieldType) {
            this.fieldType = fieldType;
        }

        @Override
        public void insertString(int offs, String inserted, AttributeSet attributes) throws BadLocationException {
            boolean correctValue = true;
            // A lone space is never inserted. In the days, hours and minutes fields it moves focus
            // to the next field; the seconds field and the single tick field just drop it.
            if (inserted.equals(" ")) {
                if (fieldType < SECONDS) {
                    timeTicksFields[fieldType + 1].requestFocus();
                }

                correctValue = false;
            }

            if (correctValue) {
                String oldText = getText(0, getLength());
                // The checks run on the whole text as it would read after the insertion, trimmed.
                String newText = new StringBuilder(oldText).insert(offs, inserted).toString().trim();

                // A result that is all blank skips the checks and is inserted.
                if (newText.length() != 0) {
                    try {
                        // Two cases are rejected: a dot when the field is empty or already has
                        // one, and any insertion that leaves the numeric value unchanged, such as
                        // "5" becoming "05" or "1.5" becoming "1.50". A dot itself and text ending
                        // in ".0" pass, so "1" can become "1." and then "1.0" while typing.
                        if ((inserted.equals(".") && (oldText.contains(".") || oldText.length() == 0)) ||   // a dot is already there or nothing precedes it
                                ((oldText.length() != 0) && Double.valueOf(oldText).equals(Double.valueOf(newText)) && !inserted.equals(".") && !newText.endsWith(".0"))) { // no effect
                            correctValue = false;
                        } else {
                            switch (fieldType) {
                                case SECONDS:
                                    // Seconds must lie in [0, 60) with at most two digits after
                                    // the dot: "59.99" passes, while "60" and "1.234" fail.
                                    float floatValue = Float.parseFloat(newText);
                                    if (floatValue < 0 || floatValue >= 60) {
                                        correctValue = false;
                                    } else {
                                        int dotIndex = newText.indexOf(".");
                                        if (dotIndex > 0) {
                                            if (newText.substring(dotIndex).length() > 3) {
                                                correctValue = false;
                                            }
                                        }
                                    }
                                    break;

                                case TIME_TICKS:
                                    long v = Long.parseLong(newText);
                                    // The upper bound is the largest unsigned 32-bit value,
                                    // 4294967295 ticks.
                                    if (v < 0L || v > 0xFFFFFFFFL) {
                                        correctValue = false;
                                    }
                                    break;

                                default:
                                    // Days must be below 1000, hours below 24 and minutes below
                                    // 60. Parse failures are caught below and count as rejections.
                                    int intValue = IntegerUtils.parseInt(newText);

                                    if (intValue < 0) {
                                        correctValue = false;
                                    } else if ((fieldType == DAYS && intValue < 1000) ||
                                            (fieldType == HOURS && intValue < 24) ||
                                            (fieldType == MIN && intValue < 60)) {
                                        // value within range
                                    } else {
                                        correctValue = false;
                                    }
                                    break;
                            }
                        }
                    } catch (FNumberFormatException | NumberFormatException ex) {
                        // Text that is not a number, such as a lone "-" or letters, is rejected.
                        correctValue = false;
                    }
                }
            }

            if (correctValue) {
                super.insertString(offs, inserted, attributes);
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            // Only the seconds field checks deletions, and not when the whole text is removed, so
            // the field can always be cleared. A partial deletion must leave a number in [0, 60);
            // deleting the dot from "12.5" would give 125 and is refused.
            if ((fieldType == SECONDS) &&
                    getLength() != len) {

                String oldText = this.getText(0, this.getLength());
                String newText = oldText.substring(0, offs) + oldText.substring(offs + len);

                if (newText.length() != 0) {
                    try {
                        float floatValue = Float.parseFloat(newText);
                        if (floatValue < 0 || floatValue >= 60) {
                            return;
                        }
                    } catch (NumberFormatException ex) {
                        return;
                    }
                }
            }
            super.remove(offs, len);
        }
    }

    /**
     * Text field bound to a TimeTicksDocument of its type. It screens typed or pasted text in
     * replaceSelection before the document sees it.
     */
    private final class TimeTicksTextField extends FTextField {

        private final int type;

        TimeTicksTextField(int type) {
            setDocument(new TimeTicksDocument(type));
            this.type = type;
            UiUtils.disableInputMethod(this);
        }

        @Override
        public void replaceSelection(String newText) {
            boolean correctValue = true;
            if (newText != null) {
                // As in the document, a space moves focus forward from the days, hours or minutes
                // field and is dropped. In in-place mode the type is not below SECONDS, so the
                // null timeTicksFields array is never touched.
                if (newText.equals(" ")) {
                    if (type < SECONDS) {
                        timeTicksFields[type + 1].requestFocus();
                    }

                    correctValue = false;
                } else if (!newText.equals(".")) {
                    try {
                        Double.valueOf(newText);
                    } catch (NumberFormatException ex) {
                        correctValue = false;
                    }
                }
            }

            if (correctValue) {
                super.replaceSelection(newText);
            }
        }
    }
}
