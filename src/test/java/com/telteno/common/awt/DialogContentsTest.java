/*
 * Drives the content dialogs of this package through what a user sees. It covers plain dialogs
 * with a heading, a properties dialog that reports OK, the option pane, the file chooser, and the
 * font chooser and picker. A modal dialog blocks in setVisible or a show call, so each test starts
 * that call through Gui.startLater, finds the opened window with Gui.window, acts on it by
 * clicking, typing or calling on the event thread, and only then reads the call's result with
 * Gui.await. Most component reads and changes go through EventQueueUtilities so they run on the
 * event dispatch thread, and Gui.disposeWindows runs after every test.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Test;

public class DialogContentsTest {

    @After
    public void disposeWindows() {
        Gui.disposeWindows();
    }

    @Test
    public void plainDialogsShowHeadingAndContentAndClose() throws Exception {
        JFrame parent = Gui.parent();
        // The same dialog type is closed three ways: its close button, the Escape key and the
        // title bar's close button. Each way must end the blocking setVisible and leave the dialog
        // undisplayable.
        for (String how : new String[] {"button", "esc", "titlebar"}) {
            // setVisible on a modal dialog does not return until the dialog closes, so its
            // "closed" value can only be awaited after one of the close actions below.
            AtomicReference<Object> shown = Gui.startLater(() -> {
                ClosablePlainDialog dialog = new ClosablePlainDialog("info", parent, "Info");
                dialog.insertContent("Heading", new JLabel("Body"));
                dialog.setVisible(true);
                return "closed";
            });
            ClosablePlainDialog dialog = Gui.window(ClosablePlainDialog.class, d -> true);
            EventQueueUtilities.invokeAndWait(() -> {
                List<JLabel> labels = Gui.all(dialog.getContentPane(), JLabel.class);
                assertTrue(labels.stream().anyMatch(l -> "Heading".equals(l.getText()) && l.isVisible()));
                assertTrue(labels.stream().anyMatch(l -> "Body".equals(l.getText())));
                // The close button must also be the root pane's default button, so Enter reaches
                // it.
                assertEquals(dialog.getCloseButton(), dialog.getRootPane().getDefaultButton());
            });
            if (how.equals("button")) {
                Gui.click(dialog, "close");
            } else if (how.equals("esc")) {
                DialogsTest.pressKey(dialog, KeyEvent.VK_ESCAPE);
            } else {
                Gui.click(dialog.getRootPane().getWindowTitleBar(), "close");
            }
            assertEquals(how, "closed", Gui.await(shown));
            // Closing must dispose the dialog, not merely hide it, so it is no longer displayable.
            assertFalse(EventQueueUtilities.getValueFromEdt(dialog::isDisplayable));
        }

        // A PlainDialog built with a null heading must show no visible label text besides the
        // body, and a heading set afterwards must become visible.
        EventQueueUtilities.invokeAndWait(() -> {
            PlainDialog plain = new PlainDialog("plain", parent, "Plain");
            plain.insertContent(null, new JLabel("Body"));
            assertFalse(Gui.all(plain.getContentPane(), JLabel.class).stream()
                    .anyMatch(l -> l.isVisible() && !"Body".equals(l.getText()) && l.getText() != null && !l.getText().isEmpty()));
            plain.setHeading("Later");
            assertTrue(Gui.all(plain.getContentPane(), JLabel.class).stream()
                    .anyMatch(l -> "Later".equals(l.getText()) && l.isVisible()));
            plain.dispose();
        });
    }

    /**
     * Properties dialog whose OK can be vetoed: with refuse set, the override skips super.ok, so
     * pressing OK must leave the dialog open.
     */
    static class NameDialog extends AbstractPropertiesDialog {
        boolean refuse;

        NameDialog(java.awt.Component parent) {
            super("name", parent, "Name");
            insertContent("Name", new FTextField(10));
        }

        @Override
        protected void ok() {
            if (!refuse) {
                super.ok();
            }
        }
    }

    @Test
    public void propertiesDialogTellsWhetherOkWasPressed() throws Exception {
        JFrame parent = Gui.parent();
        // One dialog instance is reused for all four runs, so it must open again cleanly after
        // each close.
        NameDialog dialog = EventQueueUtilities.getValueFromEdt(() -> new NameDialog(parent));
        for (String how : new String[] {"ok", "cancel", "esc", "refused"}) {
            dialog.refuse = how.equals("refused");
            AtomicReference<Object> shown = Gui.startLater(() -> { dialog.setVisible(true); return dialog.isOk(); });
            Gui.window(NameDialog.class, d -> d == dialog);
            if (how.equals("ok") || how.equals("refused")) {
                Gui.click(dialog, "ok");
            }
            if (how.equals("refused")) {
                // Gui.flush is called before the check, so the assertion follows the refused OK
                // click instead of racing it.
                Gui.flush();
                assertTrue(EventQueueUtilities.getValueFromEdt(dialog::isShowing));
                Gui.click(dialog, "cancel");
            } else if (how.equals("cancel")) {
                Gui.click(dialog, "cancel");
            } else if (how.equals("esc")) {
                DialogsTest.pressKey(dialog, KeyEvent.VK_ESCAPE);
            }
            // isOk is true only in the "ok" run; the refused OK followed by Cancel, a plain Cancel
            // and Escape all give false.
            assertEquals(how, how.equals("ok"), Gui.await(shown));
        }
    }

    @Test
    public void optionPaneShowsMessagesAndReturnsTheChoice() throws Exception {
        JFrame parent = Gui.parent();
        FOptionPane pane = new FOptionPane(parent, "Question");

        AtomicReference<Object> info = Gui.startLater(() -> { pane.showErrorMessage("Something failed"); return "done"; });
        FDialog box = Gui.window(FDialog.class, d -> "Question".equals(d.getTitle()));
        // An error message must carry an icon label 32 pixels wide.
        EventQueueUtilities.invokeAndWait(() -> assertTrue(Gui.all(box, JLabel.class).stream()
                .anyMatch(l -> l.getIcon() != null && l.getIcon().getIconWidth() == 32)));
        Gui.click(box, "OK");
        assertEquals("done", Gui.await(info));

        AtomicReference<Object> yes = Gui.startLater(() -> pane.askConfirmation("Go on?"));
        // The Y key answers Yes with YES_OPTION; in the next block the N key makes userConfirmed
        // return false.
        DialogsTest.pressKey(Gui.window(FDialog.class, d -> "Question".equals(d.getTitle())), KeyEvent.VK_Y);
        assertEquals(JOptionPane.YES_OPTION, Gui.await(yes));

        AtomicReference<Object> no = Gui.startLater(() -> pane.userConfirmed("Go on?"));
        DialogsTest.pressKey(Gui.window(FDialog.class, d -> "Question".equals(d.getTitle())), KeyEvent.VK_N);
        assertEquals(false, Gui.await(no));

        AtomicReference<Object> closed = Gui.startLater(() -> pane.askConfirmation("Go on?", JOptionPane.YES_NO_CANCEL_OPTION));
        FDialog question = Gui.window(FDialog.class, d -> "Question".equals(d.getTitle()));
        // Closing the window of a yes/no/cancel question counts as CANCEL_OPTION, not as no
        // answer.
        EventQueueUtilities.invokeAndWait(question::requestClosing);
        assertEquals(JOptionPane.CANCEL_OPTION, Gui.await(closed));

        AtomicReference<Object> cancelled = Gui.startLater(() -> pane.askConfirmation("Go on?", JOptionPane.OK_CANCEL_OPTION));
        Gui.click(Gui.window(FDialog.class, d -> "Question".equals(d.getTitle())), "Cancel");
        assertEquals(JOptionPane.CANCEL_OPTION, Gui.await(cancelled));

        AtomicReference<Object> custom = Gui.startLater(() -> pane.showOptionDialog("Pick", JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Red", "Green", "Blue"}, "Red"));
        FDialog options = Gui.window(FDialog.class, d -> "Question".equals(d.getTitle()));
        Gui.click(options, "Blue");
        // showOptionDialog returns the index of the picked option, so Blue, third of Red, Green
        // and Blue, gives 2.
        assertEquals(2, Gui.await(custom));
    }

    @Test
    public void fileChooserWritesThePathAndAsksBeforeReplacing() throws Exception {
        JFrame parent = Gui.parent();
        File dir = Files.createTempDirectory("chooser").toFile();
        File existing = new File(dir, "existing.csv");
        assertTrue(existing.createNewFile());

        FTextField field = EventQueueUtilities.getValueFromEdt(() -> {
            FTextField f = new FTextField(20);
            f.setName("target");
            return f;
        });
        AtomicReference<Object> browse = Gui.startLater(() -> {
            FFileChooser.browseFileForField(parent, "Pick", field, dir);
            return "done";
        });
        // The browse window is told apart from other FDialogs by holding a JFileChooser.
        FDialog dialog = Gui.window(FDialog.class, d -> !Gui.all(d, JFileChooser.class).isEmpty());
        EventQueueUtilities.invokeAndWait(() -> {
            JFileChooser chooser = Gui.all(dialog, JFileChooser.class).get(0);
            // The chooser is named after the field plus "FileChooser": "target" becomes
            // "targetFileChooser".
            assertEquals("targetFileChooser", chooser.getName());
            chooser.setSelectedFile(existing);
            chooser.approveSelection();
        });
        assertEquals("done", Gui.await(browse));
        // After approval, the field holds the chosen file's absolute path.
        assertEquals(existing.getAbsolutePath(), EventQueueUtilities.getValueFromEdt(field::getText));

        FFileChooser saver = EventQueueUtilities.getValueFromEdt(() -> {
            FFileChooser c = new FFileChooser("save", dir);
            c.setConfirmReplacement(true);
            c.setAcceptAllFileFilterUsed(false);
            ExtensionFileFilter csv = new ExtensionFileFilter(".csv", "CSV files");
            c.addChoosableFileFilter(csv);
            c.setFileFilter(csv);
            return c;
        });
        AtomicReference<Object> save = Gui.startLater(() -> saver.showSaveDialog(parent));
        Gui.window(FDialog.class, d -> !Gui.all(d, JFileChooser.class).isEmpty());
        EventQueueUtilities.invokeAndWait(() -> {
            saver.setSelectedFile(new File(dir, "report"));
            // With the CSV filter selected, a bare name gets the filter's extension: "report"
            // becomes "report.csv".
            assertEquals(new File(dir, "report.csv"), saver.getSelectedFileWithExtension());
            saver.setSelectedFile(existing);
        });
        // Approving a file that already exists, with replacement confirmation on, opens a modal
        // question, so this call also runs through Gui.startLater.
        AtomicReference<Object> approve = Gui.startLater(() -> { saver.approveSelection(); return "asked"; });
        // The replace question is the FDialog that holds no JFileChooser.
        FDialog question = Gui.window(FDialog.class, d -> Gui.all(d, JFileChooser.class).isEmpty());
        Gui.click(question, "No");
        assertEquals("asked", Gui.await(approve));
        // Answering No keeps the save chooser open; only cancelSelection then ends showSaveDialog
        // with CANCEL_OPTION.
        assertTrue(EventQueueUtilities.getValueFromEdt(saver::isShowing));
        EventQueueUtilities.invokeAndWait(saver::cancelSelection);
        assertEquals(JFileChooser.CANCEL_OPTION, Gui.await(save));
        // The extension match ignores case: "A.CSV" passes and "a.txt" fails.
        assertTrue(new ExtensionFileFilter(".csv", "CSV").accept(new File("A.CSV")));
        assertFalse(new ExtensionFileFilter(".csv", "CSV").accept(new File("a.txt")));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void fontChooserReturnsTheChosenFontAndPickerOpensIt() throws Exception {
        JFrame parent = Gui.parent();
        Font initial = new Font(Font.DIALOG, Font.PLAIN, 12);
        FontChooser chooser = EventQueueUtilities.getValueFromEdt(() -> new FontChooser(parent, initial));
        AtomicReference<Object> shown = Gui.startLater(() -> { chooser.show(); return chooser.isTargetFontChanged(); });
        Gui.window(FontChooser.class, d -> d == chooser);
        EventQueueUtilities.invokeAndWait(() -> {
            // The three lists are taken in order as family, style and size.
            List<JList> lists = Gui.all(chooser, JList.class);
            lists.get(0).setSelectedValue(Font.SERIF, true);
            lists.get(1).setSelectedValue("Bold", true);
            lists.get(2).setSelectedValue("20", true);
            // OK must be enabled once a family, a style and a size are all selected.
            assertTrue(Gui.button(chooser, "ok").isEnabled());
        });
        Gui.click(chooser, "ok");
        assertEquals(true, Gui.await(shown));
        // The chosen font combines all three selections: serif, bold, 20 point.
        assertEquals(new Font(Font.SERIF, Font.BOLD, 20), chooser.getTargetFont());

        FontPicker picker = EventQueueUtilities.getValueFromEdt(() -> new FontPicker(initial, 36));
        EventQueueUtilities.invokeAndWait(() -> {
            parent.add(picker.getComponent());
            parent.validate();
            // The picker's label shows the font as " Dialog, 12 pt", with the leading space
            // included.
            assertTrue(Gui.all(picker.getComponent(), JLabel.class).stream()
                    .anyMatch(l -> l.getText() != null && l.getText().equals(" Dialog, 12 pt")));
        });
        AtomicReference<Object> pick = Gui.startLater(() -> {
            // The button click opens a modal FontChooser and waits for it, so it runs off this
            // thread.
            Gui.button(picker.getComponent(), "Font...").doClick();
            return picker.isTargetFontChanged();
        });
        FontChooser opened = Gui.window(FontChooser.class, d -> true);
        EventQueueUtilities.invokeAndWait(() -> {
            // The third text field is taken as the size field. Typing 4 in front of 2 would make
            // 42, and the test expects that edit to be rejected, so the text stays "2".
            FTextField size = Gui.all(opened, FTextField.class).get(2);
            size.setText("2");
            size.setCaretPosition(0);
            size.replaceSelection("4");
            assertEquals("2", size.getText());
        });
        Gui.click(opened, "cancel");
        // Cancelling the opened chooser leaves isTargetFontChanged false.
        assertEquals(false, Gui.await(pick));
    }
}
