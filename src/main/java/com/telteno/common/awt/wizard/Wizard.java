package com.telteno.common.awt.wizard;

import java.awt.Window;
import java.util.Map;

import com.telteno.common.awt.FOptionPane;

/**
 * A wizard whose page order a {@link PagesSequencer} decides.
 */
public interface Wizard {

    Window getWindow();

    WizardPage getCurrentPage();

    boolean isLastPage();

    void setDefaultFocus();

    boolean next();

    boolean back();

    void cancel();

    void start();

    void finish();

    boolean isFinished();

    void defaultAction();

    void updateState();

    String getWizardName();

    FOptionPane getOptionPane();

    void setPagesSequencer(PagesSequencer sequencer);

    void addPages(Map<String, WizardPage> pages);

    /**
     * Resets every page for reuse.
     */
    void clear();
}
