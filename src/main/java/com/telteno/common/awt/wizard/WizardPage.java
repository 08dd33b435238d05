package com.telteno.common.awt.wizard;

import java.awt.LayoutManager;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.telteno.common.awt.FPanel;
import com.telteno.common.util.ErrorLog;

/**
 * A page of a sequenced {@link Wizard}. Subclasses override the enable flags and the vetoes, and
 * call {@link #fireStateChanged()} when their input changes.
 */
public class WizardPage extends FPanel {

    private String subTitle;
    private Wizard wizard;

    public WizardPage(LayoutManager layout, String name, String subTitle) {
        super(layout, name);
        this.subTitle = subTitle;
    }

    void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }

    public final Wizard getWizard() {
        return wizard;
    }

    /**
     * @return the heading text, "" when none
     */
    public String getSubTitle() {
        return subTitle != null ? subTitle : "";
    }

    public boolean isNextEnabled() {
        return true;
    }

    public boolean isBackEnabled() {
        return true;
    }

    public boolean isFinishEnabled() {
        return true;
    }

    public boolean isCancelEnabled() {
        return true;
    }

    public boolean isHelp() {
        return false;
    }

    public void help() {
    }

    /**
     * @return false to stay on this page instead of moving forward
     */
    public boolean next() {
        return true;
    }

    /**
     * @return false to stay on this page instead of moving back
     */
    public boolean previous() {
        return true;
    }

    /**
     * @return false to keep the wizard from finishing
     */
    public boolean finish() {
        return true;
    }

    /**
     * Resets the page's input.
     */
    public void clear() {
    }

    public final void addChangeListener(ChangeListener changeListener) {
        listenerList.add(ChangeListener.class, changeListener);
    }

    public final void removeChangeListener(ChangeListener changeListener) {
        listenerList.remove(ChangeListener.class, changeListener);
    }

    /**
     * Tells the wizard that the enable flags may have changed. A failing listener is logged and
     * the others are still notified.
     */
    public final void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                try {
                    ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
                } catch (RuntimeException e) {
                    ErrorLog.log(e);
                }
            }
        }
    }
}
