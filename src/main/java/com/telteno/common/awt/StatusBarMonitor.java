package com.telteno.common.awt;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.text.MessageFormatUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * <code>StatusBarMonitor</code> preforms monitoring of progress causes status bars message and progress indicator
 * bar updates.
 * <p>
 * Progress indicator bar and message are controlled by unique progress identifiers. Public methods can be invoked on
 * any thread, UI updates are postponed to EDT.
 */
public class StatusBarMonitor {

    private final JComponent contentPanel;
    private final JComponent container;

    private final FProgressBar progressBar = new FProgressBar();

    private final FLabel label;

    private final Map<Object, InfiniteProgressUpdater> infiniteProgressUpdaters = new HashMap<Object, InfiniteProgressUpdater>();

    private String nonProgressMessage = " ";

    private final ProgressQueue progressQueue = new ProgressQueue();

    /**
     * Creates new instance of StatusBarMonitor working with given <code>contentPanel </code> which is placed in given
     * <code>container</code>.
     * 
     * @param contentPanel
     *            <code>JComponent</code> (application status bar) with status message and progress indicator bar
     * @param container
     *            <code>JComponent</code> which contains given <code>contentPanel</code>
     */
    public StatusBarMonitor(final JComponent contentPanel, final JComponent container) {
        AssertUtils.checkParamIsNotNull(contentPanel);
        AssertUtils.checkParamIsNotNull(container);

        this.contentPanel = contentPanel;
        this.container = container;

        this.contentPanel.setLayout(new FGridBagLayout(5));
        this.label = new FLabel(" ");

        final FontMetrics fontMetrics = progressBar.getFontMetrics(progressBar.getFont());
        final Dimension ps = progressBar.getPreferredSize();
        // The bar is made shorter than the text: 4/5 of the font height, e.g. 12 px for a 15 px
        // font. Integer division rounds down.
        ps.height = fontMetrics.getHeight() * 4 / 5;
        progressBar.setPreferredSize(ps);

        // The label is added once and stays. The progress bar is added next to it while some
        // visible progress is current and removed when none is.
        this.contentPanel.add(label, FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 0, 0, 0, 0));
    }

    /**
     * Adds progress bar to status bar. Executes <code>startProgress("", maximum)</code>.
     * <p>
     * This method can be invoked on any thread, update of progress bar UI is postponed to EDT.
     * 
     * @param maximum
     *            maximum value for status bar
     * @return progress identifier
     * @see #startProgress(String, int)
     */
    public final Object startProgress(final int maximum) {
        return startProgress("", maximum);
    }

    /**
     * Adds progress bar with message to status bar. Executes <code>startProgress(message, maximum, 0)</code>.
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for status bar
     * @return progress identifier
     * @see #startProgress(String, int, int)
     */
    public final Object startProgress(final String message, final int maximum) {
        return startProgress(message, maximum, 0);
    }

    /**
     * Adds progress bar with message to status bar. Calls <code>startProgress(message, maximum, priority,
     * true)</code>. Progress is visible.
     * <p>
     * This method can be invoked on any thread, update of progress bar UI is postponed to EDT.
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for progress bar
     * @param priority
     *            the priority of the progress
     * @return progress identifier
     * @see #startProgress(String, int, int, boolean)
     */
    public final Object startProgress(final String message, final int maximum, final int priority) {
        return startProgress(message, maximum, priority, true);
    }

    /**
     * Adds progress bar with message to status bar. Calls <code>startProgress(message, maximum, priority,
     * 0, visible)</code>. Progress message will not be parametrized with progress.
     * <p>
     * This method can be invoked on any thread, update of progress bar UI is postponed to EDT.
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for progress bar
     * @param priority
     *            the priority of the progress
     * @param visible
     *            is progress is visible or hidden
     * @return progress identifier
     * @see #startProgress(String, int, int, int, boolean)
     */
    public final Object startProgress(final String message, final int maximum, final int priority, final boolean visible) {
        return startProgress(message, maximum, priority, 0, visible);
    }

    /**
     * Adds progress bar with message to status bar. Calls <code>startProgress(message, maximum, priority,
     * chunkCount, true)</code>. Progress is visible. Progress message will not be parametrized with progress.
     * <p>
     * This method can be invoked on any thread, update of progress bar UI is postponed to EDT.
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for progress bar
     * @param priority
     *            the priority of the progress
     * @param chunkCount
     *            number of progress updates on progress bar (each update occurs when new progress increment represents
     *            at least <code>1/chunkCount</code> progress bar)
     * @return progress identifier
     * @see #startProgress(String, int, int, int, boolean)
     */
    public final Object startProgress(final String message, final int maximum, final int priority, final int chunkCount) {
        return startProgress(message, maximum, priority, chunkCount, true);
    }

    /**
     * Starts monitoring of progress. Adds progress bar with message to status bar. Progress message will not be
     * parametrized with progress.
     * <p>
     * Priority of progress message determines which message will be currently shown.
     * <p>
     * Progress can be visible or hidden. Visible progress is shown on the status bar.
     * <p>
     * Chunk count determines which intermediate progress updates are passed to progress bar. If <code>chunkCount</code>
     * is zero, chunk count is set to width of progress bar (increment updates occur each time when new progress
     * increment represents at least value of <code>1px</code> progress bar).
     * <p>
     * This method can be invoked on any thread, UI updates of progress bar and text status are delayed to EDT.
     * <p>
     * This method executes <code>startProgress(message, maximum, priority, chunkCount, visible,
     * false)</code>
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for progress bar
     * @param priority
     *            the priority of the progress
     * @param chunkCount
     *            number of progress updates on progress bar (each update occurs when new progress increment represents
     *            at least <code>1/chunkCount</code> progress bar)
     * @param visible
     *            is progress is visible or hidden
     * @return progress identifier
     * @see #startProgress(String, int, int, int, boolean, boolean)
     */
    public final Object startProgress(final String message, final int maximum, final int priority, final int chunkCount,
            final boolean visible) {
        return startProgress(message, maximum, priority, chunkCount, visible, false);
    }

    /**
     * Starts monitoring of progress. Adds progress bar with message to status bar.
     * <p>
     * Priority of progress message determines which message will be currently shown.
     * <p>
     * Progress can be visible or hidden. Visible progress is shown on the status bar.
     * <p>
     * Chunk count determines which intermediate progress updates are passed to progress bar. If <code>chunkCount</code>
     * is zero, chunk count is set to width of progress bar (increment updates occur each time when new progress
     * increment represents at least value of <code>1px</code> progress bar).
     * <p>
     * This method can be invoked on any thread, UI updates of progress bar and text status are delayed to EDT.
     * 
     * @param message
     *            message for status bar
     * @param maximum
     *            maximum value for progress bar
     * @param priority
     *            the priority of the progress
     * @param chunkCount
     *            number of progress updates on progress bar (each update occurs when new progress increment represents
     *            at least <code>1/chunkCount</code> progress bar)
     * @param visible
     *            is progress is visible or hidden
     * @param parametrizeWithProgress
     *            indicates if progress message is formatted with current progress value and maximum
     * @return progress identifier
     * @see #startProgress(String, int, int, int, boolean)
     * @see #setProgress(Object, String, int)
     * @see #setProgressVisible(Object, boolean)
     * @see #finishProgress(Object)
     * @see #cancelProgress(Object)
     */
    public final Object startProgress(final String message, final int maximum, final int priority, final int chunkCount,
            final boolean visible, final boolean parametrizeWithProgress) {
        // Every change to the queue and to the updater map happens while holding this monitor's
        // lock; UI work is posted to the EDT.
        synchronized (StatusBarMonitor.this) {
            return startProgressImpl(message, maximum, priority, chunkCount, visible, parametrizeWithProgress);
        }
    }

    /**
     * Starts monitoring of progress, but progress type is infinite. In such case, no maximum value is known (there is
     * no user's control over maximum value). Adds progress bar with message to status bar. Progress message will not
     * be parametrized with progress.
     * <p>
     * This method calls <code>startInfiniteProgress(message, 0)</code>.
     * 
     * @param message
     *            message for status bar
     * @return progress identifier
     * @see #startInfiniteProgress(String, int)
     */
    public final Object startInfiniteProgress(final String message) {
        return startInfiniteProgress(message, 0);
    }

    /**
     * Starts monitoring of progress, but progress type is infinite. In such case, no maximum value is known (there is
     * no user's control over maximum value). Adds progress bar with message to status bar. Progress message will not
     * be parametrized with progress.
     * <p>
     * This method calls <code>startInfiniteProgress(message, priority, 400)</code>.
     * 
     * @param message
     *            message for status bar
     * @param priority
     *            the priority of the progress
     * @return progress identifier
     * @see #startInfiniteProgress(String, int, int)
     */
    public final Object startInfiniteProgress(final String message, final int priority) {
        return startInfiniteProgress(message, priority, 400);
    }

    /**
     * Starts monitoring of progress, but progress type is infinite. In such case, no maximum value is known (there is
     * no user's control over maximum value). Adds progress bar with message to status bar. Progress message will not
     * be parametrized with progress.
     * <p>
     * Progress bar movements are driven by a background thread which periodically advances the progress.
     * 
     * @param message
     *            message for status bar
     * @param priority
     *            the priority of the progress
     * @param updatePeriod
     *            time period (in ms) between infinite progress updates
     * @return progress identifier
     * @see #startProgress(String, int, int, int, boolean, boolean)
     */
    public final Object startInfiniteProgress(final String message, final int priority, final int updatePeriod) {
        synchronized (StatusBarMonitor.this) {
            // Infinite progress uses a fixed maximum of 10000, a chunk count taken from the bar
            // width, and is always visible.
            final Object progressId = startProgressImpl(message, 10000, priority, 0, true, false);
            final InfiniteProgressUpdater infiniteProgressUpdater = new InfiniteProgressUpdater(progressId, updatePeriod);
            // Registered under the same lock that cancelProgress takes, so cancelling finds the
            // thread and stops it.
            infiniteProgressUpdaters.put(progressId, infiniteProgressUpdater);
            infiniteProgressUpdater.start();
            return progressId;
        }
    }

    private Object startProgressImpl(final String message, final int maximum, final int priority, final int chunkCount,
            final boolean visible, final boolean parametrizeWithProgress) {
        final Object progressId = new Object();
        // Must be read before add, because add may make the new status current. It tells whether
        // the progress bar is absent from the panel and has to be added, or is already there and
        // only needs new values.
        final boolean thereWasNoCurrentStatus = progressQueue.currentStatus() == null;
        // Zero means one update per pixel of bar width. Example: a 150 px bar with maximum 10000
        // repaints after every change of at least 10000 / 150 = 66.
        final int actualChunkCount = chunkCount == 0 ? progressBar.getPreferredSize().width : chunkCount;
        final ProgressStatus newStatus = new ProgressStatus(
                progressId, message, maximum, priority, actualChunkCount, visible, parametrizeWithProgress);
        this.progressQueue.add(newStatus);

        final ProgressStatus currentStatus = this.progressQueue.currentStatus();
        // A status that is hidden, or outranked by a visible one, changes nothing on screen until
        // it becomes current.
        if (currentStatus == newStatus) {
            if (thereWasNoCurrentStatus) {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    @Override
                    public void run() {
                        showProgressStatusText(newStatus);

                        progressBar.setMaximum(newStatus.maximum);
                        progressBar.setValue(newStatus.value);

                        contentPanel.add(progressBar, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 1, 0, 0, 10));
                        container.validate();
                        repaintImmediately(container);
                    }
                });
            } else {
                update(currentStatus);
            }
        }

        return progressId;
    }

    /**
     * Returns current progress maximum or <code>-1</code> if there is no such progress.
     * 
     * @param progressId
     *            progress identifier
     * @return current progress maximum or <code>-1</code> if there is no such progress.
     */
    public final int getProgressMaximum(final Object progressId) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return -1;
            }
            return status.maximum;
        }
    }

    /**
     * Changes progress maximum for progress. If given progress is no longer active or progress with given ID does not
     * exists, no action is done. Current progress value is corrected to given maximum if necessary.
     * 
     * @param progressId
     *            progress identifier
     * @param maximum
     *            progress maximum
     */
    public final void setProgressMaximum(final Object progressId, final int maximum) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return;
            }
            // The value is clamped down so it never exceeds a reduced maximum.
            status.maximum = maximum;
            if (status.value > status.maximum) {
                status.value = status.maximum;
            }
            update(status);
        }
    }

    /**
     * Finishes progress. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     */
    public final void finishProgress(final Object progressId) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return;
            }
            // Pushes the full value to the bar before cancelProgressImpl posts its own update. A
            // finished progress is therefore shown as complete rather than at its last chunked
            // value.
            status.value = status.maximum;
            update(status);

            cancelProgressImpl(progressId);
        }
    }

    /**
     * Cancels progress. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     */
    public final void cancelProgress(final Object progressId) {
        synchronized (StatusBarMonitor.this) {
            cancelProgressImpl(progressId);
        }
    }

    private void cancelProgressImpl(final Object progressId) {
        final ProgressStatus status = this.progressQueue.statusOf(progressId);
        if (status == null) {
            return;
        }

        // Removing the updater from the map and interrupting it stops the background thread;
        // nothing else in this class stops it.
        final InfiniteProgressUpdater infiniteProgressUpdater = infiniteProgressUpdaters.remove(progressId);
        if (infiniteProgressUpdater != null) {
            infiniteProgressUpdater.interrupt();
        }

        this.progressQueue.remove(status);
        final ProgressStatus currentStatus = this.progressQueue.currentStatus();
        // With no visible progress left, the persistent status text returns and the bar is taken
        // out of the panel. Otherwise the next current status takes over the bar.
        if (currentStatus == null) {
            EventQueueUtilities.invokeInEdt(new Runnable() {
                @Override
                public void run() {
                    showText(nonProgressMessage);

                    contentPanel.remove(progressBar);
                    container.validate();
                    repaintImmediately(container);
                }
            });
        } else {
            update(currentStatus);
        }
    }

    /**
     * Sets value to progress bar, sets progress message. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     * @param message
     *            message for progress
     * @param value
     *            non-negative progress value
     */
    public final void setProgress(final Object progressId, final String message, final int value) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return;
            }

            status.message = message;
            // Values above maximum are clamped to it; lower values are stored as given.
            status.value = value > status.maximum ? status.maximum : value;

            // Repaints only when the value has moved at least maximum / chunkCount since the last
            // painted value. This is integer division, so with a chunkCount larger than maximum
            // the threshold is 0 and every call repaints. A maximum of zero or less always
            // repaints.
            if (status.maximum <= 0 || Math.abs(value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
                update(status);
            }
        }
    }

    /**
     * Sets value to progress bar. Progress must be active. If no change occurs to visible UI components, no update is
     * performed.
     * 
     * @param progressId
     *            progress identifier
     * @param value
     *            non-negative progress value
     */
    public final void setProgress(final Object progressId, final int value) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return;
            }

            status.value = value > status.maximum ? status.maximum : value;

            // Same threshold rule as the three-argument setProgress, but the posted update looks
            // the status up again on the EDT.
            if (status.maximum <= 0 || Math.abs(status.value - status.lastUpdatedValue) >= status.maximum / status.chunkCount) {
                updateProgress(progressId);
            }
        }
    }

    /**
     * Sets message. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     * @param message
     *            progress message
     */
    public final void setProgressMessage(final Object progressId, final String message) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status != null) {
                status.message = message;
                update(status);
            }
        }
    }

    /**
     * Increases value of progress bar. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     */
    public final void incProgress(final Object progressId) {
        incProgress(progressId, 1);
    }

    /**
     * Increases value of progress bar. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     * @param delta
     *            progress bar value
     */
    public final void incProgress(final Object progressId, final int delta) {
        // An unknown id reads as -1, but setProgress then finds no status and does nothing. The
        // read and the write hold the lock together, so concurrent increments are not lost.
        synchronized (StatusBarMonitor.this) {
            setProgress(progressId, getProgress(progressId) + delta);
        }
    }

    /**
     * Sets progress visibility. Progress must be active.
     * 
     * @param progressId
     *            progress identifier
     * @param visible
     *            is progress is visible or hidden
     */
    public final void setProgressVisible(final Object progressId, final boolean visible) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return;
            }

            final ProgressStatus currentStatusBefore = this.progressQueue.currentStatus();

            if (status.visible != visible) {
                status.visible = visible;
                final ProgressStatus currentStatusAfter = this.progressQueue.currentStatus();
                // Toggling visibility can change which status is current. If nothing was visible
                // before, this status is now current and the bar must be added for it. If nothing
                // is visible after, the bar is removed and the persistent text restored. Otherwise
                // the new current status is painted.
                if (currentStatusBefore != currentStatusAfter) {
                    if (currentStatusBefore == null) {
                        EventQueueUtilities.invokeInEdt(new Runnable() {
                            @Override
                            public void run() {
                                showProgressStatusText(status);

                                progressBar.setMaximum(status.maximum);
                                progressBar.setValue(status.value);

                                contentPanel.add(progressBar, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0,
                                        FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_HORIZONTAL, 1, 0, 0, 10));
                                container.validate();
                                repaintImmediately(container);
                            }
                        });
                    } else if (currentStatusAfter == null) {
                        EventQueueUtilities.invokeInEdt(new Runnable() {
                            @Override
                            public void run() {
                                showText(nonProgressMessage);

                                contentPanel.remove(progressBar);
                                container.validate();
                                repaintImmediately(container);
                            }
                        });
                    } else {
                        update(currentStatusAfter);
                    }
                }
            }
        }
    }

    /**
     * Returns current progress value or <code>-1</code> if there is no such progress. This method can be invoked on
     * any thread.
     * 
     * @param progressId
     *            progress identifier
     * @return progress value
     */
    public final int getProgress(final Object progressId) {
        synchronized (StatusBarMonitor.this) {
            final ProgressStatus status = this.progressQueue.statusOf(progressId);
            if (status == null) {
                return -1;
            }
            return status.value;
        }
    }

    /**
     * Checks if progress is still in progress.
     * 
     * @param progressId
     *            progress identifier
     * @return true iff progress with given <code>progressId</code> exists. This method returns false iff progress is
     *         finished or canceled.
     */
    public final boolean isInProgress(final Object progressId) {
        synchronized (StatusBarMonitor.this) {
            // Hidden progresses also count as in progress.
            return this.progressQueue.statusOf(progressId) != null;
        }
    }

    /**
     * Shows status in status bar. Status is non progress message which has lowest priority, but it is persistent (it is
     * not disposed if any progress is started).
     * 
     * @param status
     *            status message
     */
    public final void showStatus(final String status) {
        // The text is stored even while a progress is shown, and it reappears once the last
        // visible progress ends. The posted runnable reads the field when it runs, so it shows the
        // latest value.
        synchronized (StatusBarMonitor.this) {
            this.nonProgressMessage = status;
            if (this.progressQueue.currentStatus() == null) {
                EventQueueUtilities.invokeInEdt(new Runnable() {
                    @Override
                    public void run() {
                        showText(nonProgressMessage);
                        repaintImmediately(container);
                    }
                });
            }
        }
    }

    private void update(final ProgressStatus status) {
        // Only the current status reaches the label and bar; the others keep their values and
        // are shown when they become current.
        if (status != progressQueue.currentStatus()) {
            return;
        }
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                JComponent toBeUpdated = null;
                if (progressBar.getValue() != status.value || progressBar.getMaximum() != status.maximum) {
                    toBeUpdated = progressBar;
                }
                // The label comparison must happen before showProgressStatusText sets the new
                // text, or it would always match. A parametrized message is treated as changing
                // with every value, so the whole container is repainted. Otherwise only the bar is
                // repainted, or nothing at all. The label always holds text; the message may be
                // null.
                if (status.parametrizeWithProgress || !label.getText().equals(status.message)) {
                    toBeUpdated = container;
                }

                showProgressStatusText(status);

                progressBar.setMaximum(status.maximum);
                progressBar.setValue(status.value);

                repaintImmediately(toBeUpdated);

                // Recorded after painting; setProgress measures its threshold from this value.
                status.lastUpdatedValue = status.value;
            }
        });
    }

    private void showProgressStatusText(final ProgressStatus status) {
        String message = status.message;
        if (status.parametrizeWithProgress && message != null) {
            message = MessageFormatUtils.formatPreservingQuotes(message, new Object[] { IntegerUtils.asInteger(status.value),
                    IntegerUtils.asInteger(status.maximum) });
        }

        showText(message);
    }

    private void showText(String text) {
        // Null or empty text becomes a single space, the same text the label starts with.
        if (text == null || text.length() == 0) {
            text = " ";
        }

        this.label.setText(text);
        this.container.validate();
    }

    /**
     * paintImmediately paints synchronously instead of queueing a repaint. It is skipped for null,
     * when the panel is not showing, or when the component has no size yet, for example before the
     * first layout.
     */
    private void repaintImmediately(final JComponent toBeUpdated) {
        if (toBeUpdated == null) {
            return;
        }
        if (!this.contentPanel.isShowing()) {
            return;
        }
        final int toBeUpdatedWidth = toBeUpdated.getWidth();
        final int toBeUpdatedHeight = toBeUpdated.getHeight();
        if (toBeUpdatedWidth == 0 || toBeUpdatedHeight == 0) {
            return;
        }
        toBeUpdated.paintImmediately(0, 0, toBeUpdatedWidth, toBeUpdatedHeight);
    }

    /**
     * Drives a bar with a fixed maximum of 10000 by adding a step that halves after every tick:
     * 3000, 6000, 7500, 8250, 8625 and so on. The step reaches zero after 12 halvings, so the
     * value settles at 8993 and the bar never completes by itself. The thread keeps ticking until
     * it is interrupted.
     */
    private final class InfiniteProgressUpdater extends Thread {

        private final Object progressId;
        private final int delay;

        private final int QUANTITY = 3000;
        private int inc = QUANTITY;
        private int progress = QUANTITY;

        InfiniteProgressUpdater(Object progressId, int delay) {
            super("Infinite progress updater thread");
            this.progressId = progressId;
            this.delay = delay;
            setPriority(Thread.NORM_PRIORITY + 1);
        }

        @Override
        public void run() {
            // Exits either on the interrupted flag or when the interrupt lands during sleep. The
            // first value is set only after one full delay. Once the progress is cancelled,
            // setProgress finds no status and returns, so a tick racing with cancellation has no
            // effect.
            while (!isInterrupted()) {
                try {
                    sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }

                StatusBarMonitor.this.setProgress(progressId, progress);
                this.progress += inc;
                // The step is positive, so the unsigned shift halves it just as a signed shift
                // would.
                this.inc >>>= 1;
            }
        }
    }

    private static final class ProgressStatus {

        Object id;
        String message;
        int value;
        int lastUpdatedValue;
        int maximum;
        int priority;
        int chunkCount;
        boolean visible;
        boolean parametrizeWithProgress;

        ProgressStatus(final Object id, final String message, final int maximum, final int priority, final int chunkCount,
                final boolean visible, final boolean parametrizeWithProgress) {
            this.id = id;
            this.message = message;
            this.maximum = maximum;
            this.lastUpdatedValue = 0;
            this.value = 0;
            this.priority = priority;
            this.chunkCount = chunkCount;
            this.visible = visible;
            this.parametrizeWithProgress = parametrizeWithProgress;
        }
    }

    private static final class ProgressQueue {

        // states are sorted according to priority in assumption
        // that priorities are not changed
        private final List<ProgressStatus> statuses = new ArrayList<ProgressStatus>();

        private final Map<Object, ProgressStatus> table = new HashMap<Object, ProgressStatus>();

        /**
         * Keeps statuses sorted by descending priority. Scanning from the end, the new status goes
         * right after the last one whose priority is not lower, so equal priorities keep their
         * start order. Example: priorities [5, 3, 1] plus a new 3 give [5, 3, 3new, 1]. An empty
         * list, or one holding only lower priorities, gets it at index 0.
         */
        public void add(final ProgressStatus status) {
            int i = statuses.size();
            while (--i >= 0) {
                if (statuses.get(i).priority < status.priority) {
                    continue;
                }
                // Both branches place the status at index i + 1; the second covers the case where
                // that index is the end of the list.
                if (i < statuses.size() - 1) {
                    statuses.add(i + 1, status);
                } else {
                    statuses.add(status);
                }
                break;
            }
            if (i == -1) {
                statuses.add(0, status);
            }

            table.put(status.id, status);
        }

        public void remove(final ProgressStatus element) {
            statuses.remove(element);
            table.remove(element.id);
        }

        public ProgressStatus statusOf(final Object id) {
            return table.get(id);
        }

        /**
         * The current status is the first visible one in priority order. The highest visible
         * priority wins, and among equal priorities the one started first wins. Hidden statuses
         * are skipped but stay tracked. Null means nothing is visible, which callers take to mean
         * the progress bar must not be in the panel.
         */
        public ProgressStatus currentStatus() {
            final int vectorSize = statuses.size();
            for (int i = 0; i < vectorSize; i++) {
                final ProgressStatus progressStatus = statuses.get(i);
                if (progressStatus.visible) {
                    return progressStatus;
                }
            }
            return null;
        }
    }

    private void updateProgress(final Object progressId) {
        if (progressQueue.statusOf(progressId) != progressQueue.currentStatus()) {
            return;
        }
        EventQueueUtilities.invokeInEdt(new Runnable() {
            @Override
            public void run() {
                // The progress may have been cancelled between posting and running; then nothing
                // is painted. The queue is read under the lock that guards its changes.
                final ProgressStatus status;
                synchronized (StatusBarMonitor.this) {
                    status = progressQueue.statusOf(progressId);
                }
                if (status == null) {
                    return;
                }

                JComponent toBeUpdated = null;
                if (progressBar.getValue() != status.value || progressBar.getMaximum() != status.maximum) {
                    toBeUpdated = progressBar;
                }
                if (status.parametrizeWithProgress || !label.getText().equals(status.message)) {
                    toBeUpdated = container;
                }

                showProgressStatusText(status);

                progressBar.setMaximum(status.maximum);
                progressBar.setValue(status.value);

                repaintImmediately(toBeUpdated);

                status.lastUpdatedValue = status.value;
            }
        });
    }
}
