/*
 * Shows a wizard in an undecorated-style frame and hands all page navigation and state to a
 * WizardDialogPanel, whose action events come back through actionPerformed to close, finish,
 * change the heading or show help. The frame owns the shared button panel and heading label that
 * the panel and each inserted content block use. Closing by window button or Escape goes through a
 * confirmation check, and the outcome is kept in the panel's finished flag, set by cancel or
 * finish just before dispose. Threads waiting on getMonitor are woken when the frame is hidden.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.FancyWindowTitleBar;
import com.telteno.common.awt.titlebar.WindowTitleBar;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class FancyWizardFrame extends FFrame implements Wizard, ActionListener, Closable {
  private FPanel dialogButtonPanel;
  private FLabel headingLabel;
  private WizardDialogPanel wizardDialogPanel
      = null;
  private FOptionPane optionPane = null;
  private String cancelMessage = null;
  private String cancelMessageTitle = null;
  private final Object monitor = new Object();

  public FancyWizardFrame(String title, boolean showHelp) {
    super(title, false);
    setResizable(false);
    // The button panel made in frameInit is moved here into the footer; adding a component to a
    // second container takes it out of the first, so it appears only once.
    final Footer footer = new Footer();
    add(footer, FGridBagLayout.getSharedConstraints(
        0, 1, 1, 1, 1.0, 0.0,
        FGridBagConstraints.Anchor.GB_CENTER,
        FGridBagConstraints.Fill.GB_HORIZONTAL,
        15, 0, 0, 0));
    footer.getContentPanel().add(getDialogButtonPanel(),
        FGridBagLayout.getSharedConstraints(
            0, 1, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_CENTER,
            FGridBagConstraints.Fill.GB_HORIZONTAL,
            5, 15, 8, 15));

    // Needs the button panel to exist already, so frameInit must have run before this line.
    wizardDialogPanel =
        new WizardDialogPanel(title, this, getDialogButtonPanel(), showHelp);
    wizardDialogPanel.addActionListener(this);
    // A null heading hides the heading label until the panel sends a heading change.
    insertContent(null, wizardDialogPanel);

    addWindowListener(new WindowAdapter() {
      public void windowOpened(WindowEvent e) {
        setDefaultFocus();
      }

      public void windowClosing(WindowEvent e) {
        // With DO_NOTHING_ON_CLOSE set below, the window button closes the frame only when
        // canClose agrees; otherwise the frame stays open.
        if (canClose()) {
          FancyWizardFrame.this.cancel();
        }
      }
    });
    setupCancelMessage();
    getRootPane().registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        requestClosing();
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // The minimum size is set before pack so packing cannot shrink the frame below it.
    UiUtils.setMinimumWizardSize(this);
    pack();
  }

  @Override
  protected void frameInit() {
    super.frameInit();
    // These fields are filled here rather than in field initialisers, because the constructor
    // reads them through getDialogButtonPanel and setHeading.
    dialogButtonPanel =
        new FPanel(new FGridBagLayout());
    dialogButtonPanel.setOpaque(false);
    headingLabel = UiUtils.createHeading1Label(null);
    setLayout(new FGridBagLayout());
    add(dialogButtonPanel,
        FGridBagLayout.getSharedConstraints(
            0, 1, 1, 1, 1.0, 0.0,
            FGridBagConstraints.Anchor.GB_CENTER,
            FGridBagConstraints.Fill.GB_HORIZONTAL,
            8, 15, 8, 15));
  }

  public WindowTitleBar createWindowTitleBar() {
    return new FancyWindowTitleBar(this);
  }

  public void setProductLogo(Icon productLogo) {
    final WindowTitleBar titleBar
        = getRootPane().getWindowTitleBar();
    if (titleBar instanceof FancyWindowTitleBar) {
      ((FancyWindowTitleBar) titleBar).setProductLogo(productLogo);
    }
  }

  public FPanel getDialogButtonPanel() {
    return dialogButtonPanel;
  }

  public void insertContent(String heading, JComponent content) {
    insertContent(heading, content, new Insets(13, 13, 21, 13));
  }

  public void insertContent(String heading, JComponent content, Insets insets) {
    // The same headingLabel is placed in every new content panel, so a later call moves it away
    // from earlier content.
    final FPanel contentAndHeading =
        new FPanel(new BorderLayout(0, 18));
    contentAndHeading.setOpaque(false);
    contentAndHeading.setBorder(
        new FTitledBorder(
            null, insets,
            FTitledBorder.Renderers.ROUND_CORNERED_RENDERER));
    contentAndHeading.add(headingLabel, BorderLayout.NORTH);
    contentAndHeading.add(content, BorderLayout.CENTER);

    insertContentImpl(contentAndHeading);
    setHeading(heading);
  }

  private void insertContentImpl(JComponent content)
  {
    add(content,
        FGridBagLayout.getSharedConstraints(
            0, 0, 1, 1, 1.0, 1.0,
            FGridBagConstraints.Anchor.GB_CENTER,
            FGridBagConstraints.Fill.GB_BOTH,
            15, 15, 0, 15));
  }

  public void setHeading(String heading) {
    headingLabel.setText(heading);

    // Setting the text before visibility means a null heading leaves an empty, hidden label rather
    // than stale text.
    headingLabel.setVisible(heading != null);
  }

  protected JRootPane createRootPane() {
    return new FRootPane() {
      protected Container createContentPane() {
        final FPanel contentPane =
            new PlainDialog.ContentPane();
        contentPane.setName(getName() +
            ".contentPane"); //NON-NLS
        return contentPane;
      }
    };
  }

  protected void setupCancelMessage() {
    String title = getTitle();
    if (title == null) {
      title = "";
    }
    // Strip trailing characters that are neither letters nor digits
    int i = title.length();
    // Walks back from the last character until a letter or digit is found, leaving i at its index.
    // For "Setup Wizard..." i stops at the final d, so "Setup Wizard" goes into the message; an
    // empty or null title leaves i at -1 and inserts an empty string.
    while (--i >= 0 &&
        !Character.isLetterOrDigit(
            title.charAt(i))) {
      ;
    }
    // The dialog title keeps the untrimmed title, which may be null, while only the message uses
    // the trimmed one.
    cancelMessageTitle = getTitle();
    cancelMessage = ResourceUtils.getResourceString("confirmationMessage",
        new Object[]{title.substring(0, i + 1)});
  }

  public void actionPerformed(ActionEvent event) {
    if (event.getSource() == wizardDialogPanel) {
      // A heading change carries the new heading in the action command. Other IDs and events from
      // other sources are ignored.
      switch (event.getID()) {
        case WizardDialogPanel.CANCEL_COMMAND:
          requestClosing();
          break;

        case WizardDialogPanel.FINISH_COMMAND:
          finish();
          break;

        case WizardDialogPanel.CHANGE_HEADING_COMMAND:
          setHeading(event.getActionCommand());
          break;

        case WizardDialogPanel.HELP_COMMAND:
          help();
          break;

        default:
          break;
      }
    }
  }

  private void help() {
    final WizardPage page =
        wizardDialogPanel.getCurrentPage();
    if (page != null) {
      page.help();
    }
  }

  public void addPage(WizardPage page,
                      String name) {
    wizardDialogPanel.addPage(page, name);
  }

  public final void removePage(
      WizardPage page) {
    wizardDialogPanel.removePage(page);
  }

  public final void setNextPageName(
      String page, String nextPage) {
    wizardDialogPanel.setNextPageName(
        page, nextPage);
  }

  public final void setPrevPageName(
      String page, String prevPage) {
    wizardDialogPanel.setPrevPageName(
        page, prevPage);
  }

  public final WizardPage getCurrentPage() {
    return wizardDialogPanel.getCurrentPage();
  }

  public WizardPage getFirstPage() {
    return wizardDialogPanel.getFirstPage();
  }

  public boolean isLastPage() {
    return wizardDialogPanel.isLastPage();
  }

  /**
   * Start wizard frame
   */
  public void start() {
    // The panel is started before pack so the frame is sized for the first page it shows.
    wizardDialogPanel.start();
    pack();
    setVisible(true);
  }

  public final Object getMonitor() {
    return monitor;
  }

  public void hide() {
    // Unblock all threads that are waiting on the monitor.
    synchronized (monitor) {
      // Wakes every thread blocked on the monitor each time the frame is hidden, so callers
      // waiting for the wizard to end resume whether it was finished or cancelled.
      monitor.notifyAll();
    }
    super.hide();
  }

  public void setDefaultFocus() {
    wizardDialogPanel.setDefaultFocus();
  }

  // Navigation

  public final boolean next() {
    return wizardDialogPanel.next();
  }

  public final boolean back() {
    return wizardDialogPanel.back();
  }

  public final void defaultAction() {
    wizardDialogPanel.defaultAction();
  }

  public final void updateState() {
    wizardDialogPanel.updateState();
  }

  public void cancel() {
    // The flag is written before dispose so isFinished already reports false by the time the frame
    // closes.
    wizardDialogPanel.finished = false;
    dispose();
  }

  public boolean canClose() {
    // The confirmation pane is made once and reused. The frame closes only if the wizard panel
    // allows it and the user answers Yes; the question is not asked when the panel refuses.
    if (optionPane == null) {
      optionPane =
          new FOptionPane(
              this, cancelMessageTitle);
    }
    return (wizardDialogPanel.canClose()
        && optionPane.askConfirmation(cancelMessage)
        == FOptionPane.YES_OPTION);
  }

  public void finish() {
    // Set before dispose so code resumed by the monitor or by window events reads isFinished as
    // true.
    wizardDialogPanel.finished = true;
    dispose();
  }

  public boolean isFinished() {
    return wizardDialogPanel.finished;
  }

  protected void setFinished(boolean finished)
  {
    // Lets subclasses change the result without closing the frame, unlike finish and cancel.
    wizardDialogPanel.finished = finished;
  }

  public Window getWindow() {
    return this;
  }

  public WizardPage getWizardPage(String pageName) {
    return wizardDialogPanel.getWizardPage(pageName);
  }

  /**
   * Collects summary information (completed process page by page)
   *
   * @return String string containing summary information
   */
  public String getSummaryInformation() {
    // Built by the panel from its pages; the frame only passes it on.
    return wizardDialogPanel.getSummaryInformation();
  }

  public void setFinishButtonName(String name, char mnemonic) {
    wizardDialogPanel.setFinishButtonName(name, mnemonic);
  }
}
