/*
 * Drives wizard windows through real button clicks and key presses using the Gui helper. For
 * dialogs, start runs through Gui.startLater and its result, isFinished, is collected with
 * Gui.await once the window closes. Two families are covered: this package's WizardDialog and
 * FancyWizardFrame, which link pages by name, and the wizard subpackage's dialogs, whose page
 * order comes from a PagesSequencer. Pages can refuse a move through overridden next, previous or
 * finish methods. The tests flip a veto flag between clicks to show that a refused move leaves the
 * current page in place.
 */
package com.telteno.common.awt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import com.telteno.common.awt.titlebar.FancyWindowTitleBar;
import com.telteno.common.awt.wizard.PagesSequencer;

public class WizardsTest {

    @After
    public void disposeWindows() {
        // Disposes every window a test left open, so one test's windows cannot receive another
        // test's clicks.
        Gui.disposeWindows();
    }

    static class Page extends WizardPage {
        /**
         * When true, next refuses and the wizard stays on this page.
         */
        boolean veto;

        Page(String name) {
            super(new BorderLayout(), name, name + " subtitle");
            add(new JLabel(name));
        }

        @Override
        public boolean next() {
            // Checks veto first, so super.next runs only when the move is allowed.
            return !veto && super.next();
        }

        @Override
        public String getOverview() {
            // The wizard reports this text as its summary, for example "p0 done".
            return getName() + " done";
        }
    }

    private static void answerConfirmation(String button) throws Exception {
        // Matches the confirmation dialog either by a title starting with "Confirm" or by a label
        // starting with "Are you sure". It then clicks the named button.
        FDialog box = Gui.window(FDialog.class, d -> d.getTitle() != null && d.getTitle().startsWith("Confirm")
                || Gui.all(d, JLabel.class).stream().anyMatch(l -> l.getText() != null && l.getText().startsWith("Are you sure")));
        Gui.click(box, button);
    }

    @Test
    public void wizardDialogFollowsTheChainAndFinishes() throws Exception {
        Page[] pages = new Page[3];
        WizardDialog wizard = EventQueueUtilities.getValueFromEdt(() -> {
            WizardDialog w = new WizardDialog(null, "Setup...");
            for (int i = 0; i < 3; i++) {
                pages[i] = new Page("p" + i);
                w.addPage(pages[i], "p" + i);
            }
            // These links make next from p0 skip to p2, and back from p2 return to p0, bypassing
            // p1.
            w.setNextPageName("p0", "p2");
            w.setPrevPageName("p2", "p0");
            return w;
        });
        // The future later yields isFinished, taken after start returns.
        AtomicReference<Object> run = Gui.startLater(() -> { wizard.start(); return wizard.isFinished(); });
        // Waits for the wizard window to appear before clicking in it.
        Gui.window(WizardDialog.class, w -> w == wizard);
        // With veto set, next is refused and p0 stays current.
        pages[0].veto = true;
        Gui.click(wizard, "next");
        assertSame(pages[0], EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));
        pages[0].veto = false;
        Gui.click(wizard, "next");
        assertSame(pages[2], EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));
        // The new page's subtitle is shown as a label in the wizard.
        assertTrue(EventQueueUtilities.getValueFromEdt(() -> Gui.all(wizard, JLabel.class).stream()
                .anyMatch(l -> "p2 subtitle".equals(l.getText()))));
        Gui.click(wizard, "back");
        assertSame(pages[0], EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));
        EventQueueUtilities.invokeAndWait(() -> wizard.wizardDialogPanel.nextPath(pages[1]));
        assertTrue(EventQueueUtilities.getValueFromEdt(pages[2]::isVisible));
        Gui.click(wizard, "back");
        Gui.click(wizard, "next");
        Gui.click(wizard, "finish");
        // start returned with the wizard finished, and the summary is p0's overview.
        assertEquals(true, Gui.await(run));
        assertEquals("p0 done", wizard.getSummaryInformation());

        // This second, single-page wizard checks cancelling.
        WizardDialog cancelled = EventQueueUtilities.getValueFromEdt(() -> {
            WizardDialog w = new WizardDialog(null, "Other");
            w.addPage(new Page("only"), "only");
            return w;
        });
        AtomicReference<Object> cancelRun = Gui.startLater(() -> { cancelled.start(); return cancelled.isFinished(); });
        // Escape asks for confirmation. Answering No keeps the wizard open.
        DialogsTest.pressKey(Gui.window(WizardDialog.class, w -> w == cancelled), KeyEvent.VK_ESCAPE);
        answerConfirmation("No");
        assertTrue(EventQueueUtilities.getValueFromEdt(cancelled::isShowing));
        // clickLater leaves this thread free to answer the confirmation that cancel opens. Yes
        // makes start return unfinished.
        Gui.clickLater(cancelled, "cancel");
        answerConfirmation("Yes");
        assertEquals(false, Gui.await(cancelRun));
    }

    @Test
    public void fancyWizardFrameShowsOnStartAndFinishes() throws Exception {
        // Here start is called on the event dispatch thread and returns without startLater, so the
        // frame is already up when this block returns.
        FancyWizardFrame frame = EventQueueUtilities.getValueFromEdt(() -> {
            FancyWizardFrame f = new FancyWizardFrame("Install", false);
            f.setProductLogo(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
            f.addPage(new Page("a"), "a");
            f.addPage(new Page("b"), "b");
            f.start();
            return f;
        });
        Gui.window(FancyWizardFrame.class, f -> f == frame);
        EventQueueUtilities.invokeAndWait(() -> {
            assertTrue(frame.getRootPane().getWindowTitleBar() instanceof FancyWindowTitleBar);
            assertFalse(Gui.all(frame.getContentPane(), Footer.class).isEmpty());
        });
        Gui.click(frame, "next");
        Gui.click(frame, "finish");
        // After finish, the frame reports finished, gives page a's overview as its summary, and is
        // no longer showing.
        assertTrue(frame.isFinished());
        assertEquals("a done", frame.getSummaryInformation());
        assertFalse(EventQueueUtilities.getValueFromEdt(frame::isShowing));
    }

    /**
     * previous and finish refuse while veto is set. clear counts how often it is called.
     */
    static class SeqPage extends com.telteno.common.awt.wizard.WizardPage {
        boolean veto;
        int cleared;

        SeqPage(String name) {
            super(new BorderLayout(), name, name);
        }

        @Override
        public boolean previous() {
            return !veto;
        }

        @Override
        public boolean finish() {
            return !veto;
        }

        @Override
        public void clear() {
            cleared++;
        }
    }

    /**
     * Walks the list by index. nextPage and prevPage move the index before reading, so callers
     * must check hasNextPage or hasPrevPage first, or get throws past either end.
     */
    static class ListSequencer implements PagesSequencer {
        final List<com.telteno.common.awt.wizard.WizardPage> pages;
        int index;

        ListSequencer(List<com.telteno.common.awt.wizard.WizardPage> pages) {
            this.pages = pages;
        }

        public com.telteno.common.awt.wizard.WizardPage getCurrentPage() { return pages.get(index); }
        public com.telteno.common.awt.wizard.WizardPage nextPage() { return pages.get(++index); }
        public com.telteno.common.awt.wizard.WizardPage prevPage() { return pages.get(--index); }
        /**
         * With two pages, the last page is reached at index 1.
         */
        public boolean isLastPageReached() { return index == pages.size() - 1; }
        public boolean hasNextPage() { return index < pages.size() - 1; }
        public boolean hasPrevPage() { return index > 0; }
    }

    private static void runSequenced(com.telteno.common.awt.wizard.WizardDialog wizard) throws Exception {
        SeqPage first = new SeqPage("first");
        SeqPage second = new SeqPage("second");
        Map<String, com.telteno.common.awt.wizard.WizardPage> pages = new LinkedHashMap<>();
        pages.put("first", first);
        pages.put("second", second);
        EventQueueUtilities.invokeAndWait(() -> {
            // The LinkedHashMap keeps insertion order, so the sequencer's list is first, then
            // second.
            wizard.addPages(pages);
            wizard.setPagesSequencer(new ListSequencer(new ArrayList<>(pages.values())));
        });
        AtomicReference<Object> run = Gui.startLater(() -> { wizard.start(); return wizard.isFinished(); });
        Gui.window(com.telteno.common.awt.wizard.WizardDialog.class, w -> w == wizard);
        // On the first of two pages, Finish is disabled.
        assertFalse(EventQueueUtilities.getValueFromEdt(() -> Gui.button(wizard, "Finish").isEnabled()));
        Gui.click(wizard, "Next >");
        assertSame(second, EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));
        // With veto set, both Back and Finish are refused: second stays current and the wizard is
        // not finished.
        second.veto = true;
        Gui.click(wizard, "< Back");
        Gui.click(wizard, "Finish");
        assertSame(second, EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));
        assertFalse(wizard.isFinished());
        second.veto = false;
        Gui.click(wizard, "< Back");
        assertSame(first, EventQueueUtilities.getValueFromEdt(wizard::getCurrentPage));

        // clear reaches each added page exactly once.
        EventQueueUtilities.invokeAndWait(wizard::clear);
        assertEquals(1, first.cleared);
        assertEquals(1, second.cleared);

        // Closing from the title bar asks for confirmation. Yes makes start return unfinished and
        // hides the dialog.
        Gui.clickLater(wizard.getRootPane().getWindowTitleBar(), "close");
        answerConfirmation("Yes");
        assertEquals(false, Gui.await(run));
        assertFalse(EventQueueUtilities.getValueFromEdt(wizard::isShowing));
    }

    @Test
    public void sequencedWizardDialogFollowsItsSequencer() throws Exception {
        // Runs the shared scenario on a plain sequenced dialog.
        runSequenced(EventQueueUtilities.getValueFromEdt(
                () -> new com.telteno.common.awt.wizard.WizardDialog(null, "Sequence")));
    }

    @Test
    public void fancyWizardDialogRunsWithBrandedTitleBarAndFooter() throws Exception {
        // Built on the event dispatch thread. The branded title bar and footer are checked before
        // the same scenario runs.
        com.telteno.common.awt.wizard.FancyWizardDialog wizard = EventQueueUtilities.getValueFromEdt(() -> {
            com.telteno.common.awt.wizard.FancyWizardDialog w =
                    new com.telteno.common.awt.wizard.FancyWizardDialog(null, "Fancy");
            w.setProductLogo(new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
            assertTrue(w.getRootPane().getWindowTitleBar() instanceof FancyWindowTitleBar);
            assertFalse(Gui.all(w.getContentPane(), Footer.class).isEmpty());
            return w;
        });
        runSequenced(wizard);
    }
}
