/*
 * Tests the library's text inputs. TimeTicksField splits a tick count into four unit boxes, and it
 * has a raw single-box mode. KeycodeField uses five linked boxes with upper-casing and paste.
 * DnsDocument and WinsNameDocument limit characters and length, FPasswordField keeps its selection
 * colour across updateUI, and TextContextMenu acts on the field it was built for. Fields are built
 * and inspected on the event thread, and their child boxes are found by scanning direct children
 * in order.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Test;

import com.telteno.common.style.Style;

public class TextFieldsTest {

    /**
     * Only direct children are scanned, in container order, so index 0 is the first box the field
     * added.
     */
    private static List<FTextField> fields(Component panel) {
        List<FTextField> result = new ArrayList<FTextField>();
        for (Component c : ((java.awt.Container) panel).getComponents()) {
            if (c instanceof FTextField) {
                result.add((FTextField) c);
            }
        }
        return result;
    }

    @Test
    public void timeTicksFieldSplitsTicksIntoUnitsAndReportsUserEdits() {
        EventQueueUtilities.invokeAndWait(() -> {
            TimeTicksField field = new TimeTicksField();
            List<FTextField> units = fields(field);
            List<String> events = new ArrayList<String>();
            field.addChangeListener(e -> events.add("first"));
            field.addChangeListener(e -> events.add("second"));

            // "210" giving "2.1" shows 100 ticks a second. 9006150 is then 8640000 + 360000 + 6000
            // + 150, consistent with boxes for days, hours, minutes and seconds holding 1, 1, 1
            // and 1.5. setTime fires no change events.
            field.setTime("9006150");
            assertEquals("1 1 1 1.5", units.get(0).getText() + " " + units.get(1).getText() + " "
                    + units.get(2).getText() + " " + units.get(3).getText());
            assertEquals(9006150L, field.getTime());
            assertTrue(events.isEmpty());

            field.setTime("210");
            assertEquals("2.1", units.get(3).getText());
            assertEquals(210L, field.getTime());

            // Typing "2.10" is a user edit: the value stays 210, and listeners run newest first,
            // "second" before "first".
            units.get(3).setText("2.10");
            assertEquals(210L, field.getTime());
            assertEquals("second", events.get(0));
            assertEquals("first", events.get(1));

            // Unparsable text makes getTime return -1 and getTimeAsString return "".
            field.setTime("x");
            assertEquals(-1L, field.getTime());
            assertEquals("", field.getTimeAsString());

            // The raw mode uses a single box of plain ticks and accepts 4294967295, which is 2^32
            // − 1.
            TimeTicksField raw = new TimeTicksField(true);
            raw.setTime("4294967295");
            assertEquals(4294967295L, raw.getTime());
            FTextField rawField = fields(raw).get(0);
            rawField.setText("");
            // Inserting "12a" into the emptied box leaves getTime at -1. After setTime("abc"),
            // typing "42" gives 42 and fires change events, while "." is refused, so the text
            // stays "42".
            rawField.replaceSelection("12a");
            assertEquals(-1L, raw.getTime());
            List<Object> rawEvents = new ArrayList<Object>();
            raw.addChangeListener(rawEvents::add);
            raw.setTime("abc");
            rawField.replaceSelection("42");
            assertEquals(42L, raw.getTime());
            rawField.replaceSelection(".");
            assertEquals("42", rawField.getText());
            assertFalse(rawEvents.isEmpty());
        });
    }

    @Test
    public void keycodeFieldFillsLinkedBoxesAndTakesAPastedKeycode() throws Exception {
        EventQueueUtilities.invokeAndWait(() -> {
            KeycodeField field = new KeycodeField(null, "key");
            List<FTextField> parts = fields(field);
            // Five boxes, named from "part0" onwards. An empty field has a null keycode and is not
            // filled, so the RequiredFieldMark made for it starts visible.
            assertEquals(5, parts.size());
            assertEquals("part0", parts.get(0).getName());
            assertNull(field.getKeycode());
            assertFalse(field.isFilled());
            List<Object> events = new ArrayList<Object>();
            field.addChangeListener(events::add);
            RequiredFieldMark mark = new RequiredFieldMark(field);
            assertTrue(mark.isVisible());

            // "ab-c!d9" typed into the first box leaves only "AB" there and counts as a change.
            parts.get(0).setText("ab-c!d9");
            assertEquals("AB", parts.get(0).getText());
            assertFalse(events.isEmpty());

            // setKeycode upper-cases all five groups of four. The now correct keycode hides the
            // required mark, while a two-group string is rejected by the static check.
            field.setKeycode("abcd-efgh-ijkl-mnop-qrst");
            assertEquals("ABCD-EFGH-IJKL-MNOP-QRST", field.getKeycode());
            assertTrue(field.isCorrectKeycode());
            assertFalse(mark.isVisible());
            assertTrue(KeycodeField.isCorrectKeycode("AAAA-BBBB-CCCC-DDDD-EEEE"));
            assertFalse(KeycodeField.isCorrectKeycode("AAAA-BBBB"));

            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection("1111-2222-3333-4444-5555"), null);
            // Pasting a whole keycode into the emptied third box fills all five boxes, not just
            // that one.
            parts.get(2).setText("");
            parts.get(2).getActionMap().get(javax.swing.text.DefaultEditorKit.pasteAction)
                    .actionPerformed(new java.awt.event.ActionEvent(parts.get(2), 0, null));
            assertEquals("1111-2222-3333-4444-5555", field.getKeycode());
        });
    }

    @Test
    public void documentsLimitCharactersAndLength() throws Exception {
        DnsDocument dns = new DnsDocument(10);
        // DnsDocument(10) drops '_' and '!', keeps letters, '.', '-' and the space, and stops at
        // 10 characters: "ab.c-d efg".
        dns.insertString(0, "a_b.c-d e!fghijkl", null);
        assertEquals("ab.c-d efg", dns.getText(0, dns.getLength()));

        WinsNameDocument wins = new WinsNameDocument();
        // '*', '?' and '/' are dropped, and the text is cut at 15 characters: "SERVER01" plus
        // "abcdefg".
        wins.insertString(0, "SERVER*01?/abcdefghijkl", null);
        assertEquals("SERVER01abcdefg", wins.getText(0, wins.getLength()));
    }

    @Test
    public void passwordFieldHasTheLibrarySelectionColour() {
        EventQueueUtilities.invokeAndWait(() -> {
            FPasswordField field = new FPasswordField(8);
            assertEquals(Style.SELECTION_ACTIVE_BACKGROUND_COLOR, field.getSelectionColor());
            // updateUI reinstalls the look-and-feel defaults, and the library's selection colour
            // must survive it.
            field.updateUI();
            assertEquals(Style.SELECTION_ACTIVE_BACKGROUND_COLOR, field.getSelectionColor());
        });
    }

    /**
     * Only the menu's direct children are searched; a missing item fails with its text as the
     * message.
     */
    private static JMenuItem item(JPopupMenu menu, String text) {
        for (Component c : menu.getComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void contextMenuActsOnItsOwnField() throws Exception {
        EventQueueUtilities.invokeAndWait(() -> {
            FTextField field = new FTextField(null, "hello world", 10, "f");
            FTextField other = new FTextField(10);
            javax.swing.JFrame frame = new javax.swing.JFrame();
            frame.add(field, java.awt.BorderLayout.NORTH);
            frame.add(other, java.awt.BorderLayout.SOUTH);
            frame.pack();
            frame.setVisible(true);
            try {
                // Focus is requested for the other field, so the menu's actions are shown to
                // target the field passed to getContextMenu.
                other.requestFocusInWindow();
                field.select(0, 5);
                JPopupMenu menu = TextContextMenu.getContextMenu(field);
                assertTrue(item(menu, "Copy").isEnabled());
                assertTrue(item(menu, "Cut").isEnabled());
                // Cut removes the selected "hello" (0 to 5), leaving " world"; Paste puts it back
                // at the caret, position 0.
                item(menu, "Cut").doClick();
                assertEquals(" world", field.getText());
                item(menu, "Paste").doClick();
                assertEquals("hello world", field.getText());
                item(menu, "Select All").doClick();
                assertEquals("hello world", field.getSelectedText());
                item(menu, "Delete").doClick();
                assertEquals("", field.getText());

                field.setText("read only");
                field.setEditable(false);
                // A new menu for the read-only field disables Cut and Paste, and Copy too, with
                // nothing selected after setText; Select All stays enabled.
                menu = TextContextMenu.getContextMenu(field);
                assertFalse(item(menu, "Cut").isEnabled());
                assertFalse(item(menu, "Paste").isEnabled());
                assertFalse(item(menu, "Copy").isEnabled());
                assertTrue(item(menu, "Select All").isEnabled());
            } finally {
                frame.dispose();
            }
        });
    }
}
