package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;

import javax.accessibility.AccessibleContext;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.basic.BasicFileChooserUI;

/**
 * JFileChooser extension.
 * <ul>
 * <li>Overrides dialog creation to add decoration etc.</li>
 * <li>Adds automatic extension setting, where extension
 * is taken from the current file filter</li>
 * <li>Asks for replacement confirmation if a file is about to be overwritten when save dialog is approved
 * (Default is false)</li>
 * </ul>
 * <p/>
 * Also some static convenience methods for easy file or dir
 * selection.
 */
public class FFileChooser extends JFileChooser {

  static {
    UiUtils.installUiPatches();
  }

  private boolean confirmReplacement = false;

  /**
   * Indicates if the user is asked whether it is ok to overwrite
   * an existing file when the dialog type is SAVE_DIALOG.
   *
   * @return true if replacing an existing file
   *         in a SAVE_DIALOG is confirmed on approval
   */
  public boolean isConfirmReplacement() {
    return confirmReplacement;
  }

  /**
   * Sets whether file replacement should be confirmed
   * in a SAVE_DIALOG.
   *
   * @param confirm true if asking for file replacement
   *                is wanted
   */
  public void setConfirmReplacement(boolean confirm) {
    confirmReplacement = confirm;
  }

  /**
   * Creates a new instance of file chooser without
   * any specific current directory.
   *
   * @param name the name
   */
  public FFileChooser(String name) {
    this(name, null);
  }

  /**
   * Creates a new instance of file chooser with the given
   * current directory.
   *
   * @param name             the name for this chooser, to be used when naming the dialog it creates.
   * @param defaultDirectory the directory to use as current directory,
   *                         can be null but also must be an existing dir.
   */
  public FFileChooser(String name, File defaultDirectory) {
    // A null directory leaves JFileChooser's own default directory in effect.
    super(defaultDirectory);
    setName(name);
  }

  /**
   * Overrides JFileChooser#approveSelection()
   */
  public void approveSelection() {

    // The replacement check looks at the file with the extension appended, not the raw selection.
    File selectedFile = getSelectedFileWithExtension();

    int dialogType = getDialogType();

    // Only save dialogs with confirmation turned on ask. Declining returns without approving, so
    // the dialog stays open.
    if (confirmReplacement && dialogType == JFileChooser.SAVE_DIALOG &&
        selectedFile.exists()) {

      // ask if ok to overwrite
      if (!userConfirmedReplacement(selectedFile)) {
        return;
      }
    }
    super.approveSelection();
  }

  /**
   * Returns either currently selected file or a file based on it
   * with extension corresponding to currently selected file filter.
   * <p/>
   * The latter case is in use only if currently selected file is
   * not accepted by any of the currently possible filters and
   * and the currently selected filter is an instance of
   * ExtensionFileFilter.
   */
  public File getSelectedFileWithExtension() {

    File selectedFile = getSelectedFile();

    // Append the extension only when no choosable filter accepts the name. If getExtension returns
    // ".txt", "report" becomes "report.txt". No separator is inserted here.
    if (!acceptedByAnyFilter(selectedFile)) {
      FileFilter selectedFilter = getFileFilter();
      if (selectedFilter instanceof ExtensionFileFilter) {
        ExtensionFileFilter fileFilter = (ExtensionFileFilter)selectedFilter;
        // A bare name has no parent. File treats a null parent like the single-argument
        // constructor.
        selectedFile = new File(selectedFile.getParentFile(),
                                selectedFile.getName() + fileFilter.getExtension());
      }
    }

    return selectedFile;
  }

  private boolean acceptedByAnyFilter(File file) {
    for (FileFilter fileFilter : getChoosableFileFilters()) {
      if (fileFilter.accept(file)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Asks if it's ok to overwrite a selected file if file already exists.
   *
   * @param existingFile a file about to be overwritten
   */
  protected boolean userConfirmedReplacement(File existingFile) {

    String msg = ResourceUtils.getResourceString("replace?", new Object[]{existingFile});

    FOptionPane messenger = getMessengerWhileAccepting();

    return messenger.userConfirmed(msg, FOptionPane.NO_OPTION);
  }

  /**
   * Convenience method to get an instance of FOptionPane,
   * which can be used to ask user to confirm replacing a file or
   * showing error messages etc. while this window is open.
   *
   * @return a FOptionPane to be used for asking user messages
   *         while this window is open
   */
  protected FOptionPane getMessengerWhileAccepting() {
    return getMessenger(UiUtils.getWindowForComponent(this));
  }

  /**
   * Convenience method to get an instance of FOptionPane,
   * where title is taken from parentWindow.
   *
   * @param parentWindow a Frame or a Dialog to use for parent window
   * @return an instance of FOptionPane
   */
  protected static FOptionPane getMessenger(Window parentWindow) {
    String title;
    if (parentWindow instanceof Frame) {
      title = ((Frame)parentWindow).getTitle();
    }
    else if (parentWindow instanceof Dialog) {
      title = ((Dialog)parentWindow).getTitle();
    }
    else {
      // This also covers a null window, so the caller must be inside a Frame or a Dialog.
      throw new IllegalArgumentException("parent must be a Frame or a Dialog");
    }
    return getMessenger(parentWindow, title);
  }

  /**
   * Convenience method to get an instance of FOptionPane.
   *
   * @param parentWindow a Frame or a Dialog to use for parent window
   * @param title        the title for the option pane.
   * @return an instance of FOptionPane
   */
  protected static FOptionPane getMessenger(Window parentWindow, String title) {
    return new FOptionPane(parentWindow, title);
  }

  /**
   * Overrides JFileChooser#createDialog(Component)
   */
  protected JDialog createDialog(Component parent) {

    String title = getUI().getDialogTitle(this);
    // The dialog title doubles as the accessible description.
    putClientProperty(AccessibleContext.ACCESSIBLE_DESCRIPTION_PROPERTY, title);

    // The dialog is named after the chooser plus "Dialog" so automation can find it. It disposes
    // on closing.
    FDialog dialog = new FDialog(getName() + "Dialog",
                                 UiUtils.getWindowForComponent(parent),
                                 title,
                                 true);

    dialog.setResizable(true);
    dialog.setComponentOrientation(this.getComponentOrientation());
    dialog.getContentPane().setBackground(UIManager.getColor("control"));

    Container contentPane = dialog.getContentPane();

    contentPane.setLayout(new BorderLayout());
    contentPane.add(this, BorderLayout.CENTER);

    // Packed here; showDialog only has to show it.
    dialog.pack();

    return dialog;
  }

  /**
   * Lets user browse for a file. Field's name is used to this chooser's name.
   *
   * @param parent       the parent component, acts as parent window
   * @param dialogTitle  the dialog's title
   * @param field        the text field to write the found file to
   * @param defaultDir   the directory to use if field contains invalid path
   */
  public static void browseFileForField(Component parent,
                                        String dialogTitle,
                                        FTextField field,
                                        File defaultDir) {

    browseForField(parent, dialogTitle, field, defaultDir, false);
  }

  /**
   * Lets user choose a directory. Field's name is used to this chooser's name.
   *
   * @param parent       the parent component, acts as parent window
   * @param dialogTitle  the dialog's title
   * @param field        the text field to write the found file to
   * @param defaultDir   the directory to use if field contains invalid path
   */
  public static void browseDirForField(Component parent,
                                       String dialogTitle,
                                       FTextField field,
                                       File defaultDir) {

    browseForField(parent, dialogTitle, field, defaultDir, true);
  }

  /**
   * @param parent       the parent component, acts as parent window
   * @param browseDirs   true if dirs are browsed, false if files are browsed
   */
  private static void browseForField(Component parent,
                                     String dialogTitle,
                                     FTextField field,
                                     File defaultDir,
                                     boolean browseDirs) {

    String path = field.getText();
    File currentDir;
    // An empty field leaves the start directory to defaultDir.
    if (StringUtils.isNullOrEmpty(path)) {
      currentDir = null;
    }
    else {
      // A relative path is resolved against the working directory.
      currentDir = new File(path).getAbsoluteFile();
    }
    File result = browseFile(field.getName() + "FileChooser",
                             parent, dialogTitle,
                             FFileChooser.OPEN_DIALOG,
                             defaultDir, currentDir, browseDirs);

    if (result != null) {
      field.setText(result.getAbsolutePath());
    }
  }

  /**
   * Convenience method to let user to browse for a file.
   *
   * @param name              the chooser's name, which can be used
   *                          to uniquely identify the dialog at automation.
   * @param parent            the parent component
   * @param title             the title
   * @param dialogType        the dialog type
   * @param defaultDirectory  default directory to use as initial current dir
   *                          if current directory is null or not valid.
   * @param currentDirectory  the file initially selected in the dialog
   * @return found file or null if the dialog was canceled or there was no suitable file to return.
   */
  public static File browseFile(String name,
                                Component parent,
                                String title,
                                int dialogType,
                                File defaultDirectory,
                                File currentDirectory) {

    return browseFile(name, parent, title, dialogType, defaultDirectory, currentDirectory, false);
  }

  /**
   * Convenience method to let user to browse for a file or a directory.
   *
   * @param name              the chooser's name, which can be used
   *                          to uniquely identify the dialog at automation.
   * @param parent            the parent component
   * @param title             the title
   * @param dialogType        the dialog type
   * @param defaultDirectory  default directory to use as initial current dir
   *                          if current directory is null or not valid.
   * @param currentDirectory  the file or directory initially selected in the dialog
   * @param browseDirectories if user is browsing for a directory
   * @return found file or directory or null if the dialog was canceled or there was no suitable file
   *         to return.
   */
  public static File browseFile(String name,
                                Component parent,
                                String title,
                                int dialogType,
                                File defaultDirectory,
                                File currentDirectory,
                                boolean browseDirectories) {

    FFileChooser chooser = createChooser(name, title, dialogType, defaultDirectory, currentDirectory, browseDirectories);

    boolean ok = chooser.showDialog(parent, null) == FFileChooser.APPROVE_OPTION;

    // The raw selection is returned; the extension form from getSelectedFileWithExtension is not
    // applied here.
    return ok ? chooser.getSelectedFile() : null;
  }

  private static FFileChooser createChooser(String name,
                                            String title,
                                            int dialogType,
                                            File defaultDirectory,
                                            File currentDirectory,
                                            boolean browseDirectories) {

    // In directory mode the current directory is the preferred starting point. Otherwise the
    // default directory is used.
    File defaultDir = (browseDirectories && currentDirectory != null)
                      ? currentDirectory
                      : defaultDirectory;

    // Walk up to the nearest existing directory. If there is none, null lets JFileChooser choose.
    while (defaultDir != null && !defaultDir.isDirectory()) {
      defaultDir = defaultDir.getParentFile();
    }
    FFileChooser chooser = new FFileChooser(name, defaultDir);

    chooser.setDialogType(dialogType);
    chooser.setDialogTitle(title);
    // In directory mode the selection is cleared and the name goes through the UI instead.
    chooser.setSelectedFile(browseDirectories ? null : currentDirectory);
    // Always on here, but it only matters for SAVE_DIALOG. The field helpers use OPEN_DIALOG.
    chooser.setConfirmReplacement(true);

    if (browseDirectories) {

      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

      // make JFileChooser show initial dir correctly; only a basic UI has a file name to set
      if (currentDirectory != null && chooser.getUI() instanceof BasicFileChooserUI) {
        ((BasicFileChooserUI)chooser.getUI())
            .setFileName(currentDirectory.getPath());
      }
    }

    return chooser;
  }
}
