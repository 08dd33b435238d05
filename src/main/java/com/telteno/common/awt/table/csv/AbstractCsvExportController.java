/*
 * Runs a save-file chooser inside its own dialog and writes a table to the chosen file through an
 * exporter that subclasses supply in createTableExporter. The constructor builds the dialog and
 * wires the listeners, and showDialog displays it. On approve, accepted settles the final file
 * name and asks before overwriting, then the chooser dialog is disposed and performAndShowMessage
 * writes the file and reports either success or the IOException. The delimiter is read from the
 * shared PropertiesStore on every export. The options button below the chooser edits that same
 * property, so a changed delimiter applies to the next export.
 */
package com.telteno.common.awt.table.csv;

import com.telteno.common.awt.AbstractPropertiesDialog;
import com.telteno.common.awt.ExtensionFileFilter;
import com.telteno.common.awt.FButton;
import com.telteno.common.awt.FDialog;
import com.telteno.common.awt.FFileChooser;
import com.telteno.common.awt.FGridBagConstraints;
import com.telteno.common.awt.FGridBagLayout;
import com.telteno.common.awt.FLabel;
import com.telteno.common.awt.FOptionPane;
import com.telteno.common.awt.FPanel;
import com.telteno.common.awt.FTextField;
import com.telteno.common.awt.UiResourceUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.ResourceUtils;
import com.telteno.common.util.csv.TableExporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.IOUtils;

/**
 * This class presents a controller that handles exporting on selected file filter, not only csv format.
 * 
 */
public abstract class AbstractCsvExportController extends FFileChooser {
    /**
     * Owner of the chooser dialog and of the success and error messages shown after that dialog
     * closes.
     */
    private final Window parentWindow;
    private final FDialog chooserDialog;
    /**
     * Sits below the chooser in the dialog and opens the delimiter options dialog.
     */
    private final FButton csvOptionsButton = new FButton();
    /**
     * Store and key that hold the delimiter; a stored value is used only when it is exactly one
     * character long.
     */
    private final PropertiesStore propertiesStore;
    private final String delimiterPropertyName;

    protected AbstractCsvExportController(Window parentWindow, PropertiesStore propertiesStore,
            String delimiterPropertyName) {
        super("csvTableExport.fileChooser");
        this.parentWindow = parentWindow;
        this.chooserDialog = new FDialog("csvTableExport.fileChooserDialog", parentWindow, ResourceUtils
                .getResourceString("title"));
        this.propertiesStore = propertiesStore;
        this.delimiterPropertyName = delimiterPropertyName;
        // Must run after the fields are set: it places this chooser into chooserDialog's content
        // pane, and its listeners use the fields above.
        createUi();
    }

    private void createUi() {
        setMultiSelectionEnabled(false);
        setDialogType(FFileChooser.SAVE_DIALOG);
        setApproveButtonText(ResourceUtils.getResourceString("exportButton"));
        setApproveButtonMnemonic(UiResourceUtils.getMnemonicFromResources("exportButton.mnemonic"));
        setApproveButtonToolTipText(ResourceUtils.getResourceString("exportButton.tooltip"));

        UiResourceUtils.setTextAndMnemonicFromResources(csvOptionsButton, "optionsButton");
        csvOptionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showCsvOptions();
            }
        });

        // The CSV filter is both registered and made the active one, so it is preselected when the
        // dialog opens.
        addChoosableFileFilter(CsvFileFilter.getInstance());
        setFileFilter(CsvFileFilter.getInstance());

        Container contentPane = chooserDialog.getContentPane();
        contentPane.setBackground(UIManager.getColor("control"));
        contentPane.setLayout(new FGridBagLayout());
        // The chooser takes row 0 and all spare space; the options button takes row 1, keeps its
        // preferred size and sits at the right edge.
        contentPane.add(this, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0,
                FGridBagConstraints.Anchor.GB_CENTER, FGridBagConstraints.Fill.GB_BOTH, 0, 0, 0, 0));
        contentPane.add(csvOptionsButton, FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0.0,
                FGridBagConstraints.Anchor.GB_EAST, FGridBagConstraints.Fill.GB_NONE, 5, 10, 10, 10));
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // When accepted returns null because the user declined to replace an existing
                // file, the dialog stays open for another choice.
                if (event.getActionCommand().equals(APPROVE_SELECTION)) {
                    File acceptedFile = accepted(getSelectedFile());
                    if (acceptedFile != null) {
                        // The dialog is disposed before the export starts; the result messages are
                        // owned by parentWindow, not by this dialog.
                        chooserDialog.dispose();
                        performAndShowMessage(acceptedFile);
                    }
                } else if (event.getActionCommand().equals(CANCEL_SELECTION)) {
                    chooserDialog.dispose();
                }
            }
        });
    }

    public Window getParentWindow() {
        return parentWindow;
    }

    public FDialog getChooserDialog() {
        return chooserDialog;
    }

    public FButton getCsvOptionsButton() {
        return csvOptionsButton;
    }

    public PropertiesStore getPropertiesStore() {
        return propertiesStore;
    }

    public String getDelimiterPropertyName() {
        return delimiterPropertyName;
    }

    /**
     * Subclasses build the exporter for their table; performOperation opens and closes the writer,
     * and the delimiter comes from getCsvDelimiter.
     */
    protected abstract TableExporter createTableExporter(Writer out, char delimiter);

    protected File accepted(File selectedFile) {
        // Here we'll check is our filefilter ExtensionFileFilter, if it is then we take out
        // selected extension and append it to the end of the filename if user hasn't done
        // that for us, also if file exists then we ask to approve it.
        FileFilter fileFilter = getFileFilter();
        File acceptedFile = selectedFile;
        if (fileFilter instanceof ExtensionFileFilter) {
            String extension = ((ExtensionFileFilter) fileFilter).getExtension();
            // The lowercased name is compared, so with an extension of ".csv", "Data.CSV" is kept
            // as it is, while "data" becomes "data.csv".
            final boolean filenameEndsWithExtension = StringUtils.toLowerCase(selectedFile.getName())
                    .endsWith(extension);
            if (!filenameEndsWithExtension) {
                acceptedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + extension);
            }
        }

        // An existing file is overwritten only after the user confirms; otherwise null tells the
        // caller to keep the dialog open.
        if (acceptedFile.exists() && !userConfirmedReplacement(acceptedFile)) {
            return null;
        }
        return acceptedFile;
    }

    /**
     * Only IOException becomes an error message; any other exception propagates to the caller.
     */
    protected void performAndShowMessage(File file) {
        try {
            performOperation(file);
            getMessengerWhilePerforming().showInfoMessage(
                    ResourceUtils.getResourceString("exportSuccess", new Object[] { file }));
        } catch (IOException ex) {
            getMessengerWhilePerforming().showErrorMessage(
                    ResourceUtils.getResourceString("cannotExport", new Object[] { ex }));
        }
    }

    protected void performOperation(File file) throws IOException {
        Writer writer = null;
        try {
            // No charset is given to OutputStreamWriter, so the text is written in the platform
            // default encoding.
            writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(file))));
            createTableExporter(writer, getCsvDelimiter()).exportData();
            // The explicit close lets a failure while flushing the buffered data surface as an
            // IOException; closeQuietly covers the path where an exception was already thrown, and
            // closing an already closed writer has no effect.
            writer.close();
        } finally {
            IOUtils.closeQuietly(writer);
        }
    }

    public void showDialog() {
        // pack sizes the dialog to fit the chooser and the button before it is shown.
        chooserDialog.pack();
        chooserDialog.show();
    }

    private void showCsvOptions() {
        // The dialog starts out showing the current delimiter; the store changes only when the
        // user confirms, and ok has already checked that the text is exactly one character.
        CsvOptionsDialog optionsDialog = new CsvOptionsDialog(chooserDialog);
        optionsDialog.setDelimiterString(getCsvDelimiter());
        optionsDialog.show();
        if (optionsDialog.isOk()) {
            setCsvDelimiter(optionsDialog.getDelimiterString());
        }
    }

    protected char getCsvDelimiter() {
        String delimiterString = propertiesStore.getProperty(delimiterPropertyName);
        // A missing or wrong-length stored value falls back to the store's default; for example, a
        // stored "" or ";;" yields the first character of the default.
        if (delimiterString == null || delimiterString.length() != 1) {
            delimiterString = propertiesStore.getDefaultPropertyValue(delimiterPropertyName);
        }
        return delimiterString.charAt(0);
    }

    private void setCsvDelimiter(String delimiterString) {
        propertiesStore.setProperty(delimiterPropertyName, delimiterString);
    }

    protected FOptionPane getMessengerWhilePerforming() {
        // Messages are parented to parentWindow and carry the chooser dialog's title, which stays
        // readable after the dialog is disposed.
        return getMessenger(getParentWindow(), getChooserDialog().getTitle());
    }

    /**
     * Edits the delimiter as text; the controller reads the field after show returns and only when
     * isOk reports confirmation.
     */
    private static final class CsvOptionsDialog extends AbstractPropertiesDialog {
        private final FTextField delimiterField = new FTextField(3, 1);

        CsvOptionsDialog(Component parent) {
            super("csvTableExport.csvOptionsDialog", parent, ResourceUtils.getResourceString("optionsDialog.title"));
            FLabel delimiterLabel = UiResourceUtils.createLabelFromResources(delimiterField,
                    "optionsDialog.delimiterLabel");

            FPanel mainPanel = new FPanel(new BorderLayout(8, 0));
            mainPanel.add(delimiterLabel, BorderLayout.WEST);
            mainPanel.add(delimiterField, BorderLayout.CENTER);
            insertContent(getTitle(), mainPanel);
        }

        String getDelimiterString() {
            return delimiterField.getText();
        }

        void setDelimiterString(char delimiter) {
            delimiterField.setText(Character.toString(delimiter));
        }

        @Override
        protected void ok() {
            String delimiterString = delimiterField.getText();
            // Any length other than one, including empty, shows an error and returns focus to the
            // field; the base ok handling is skipped, so the dialog is not confirmed.
            if (delimiterString.length() != 1) {
                AbstractCsvExportController.getMessenger(this).showErrorMessage(
                        ResourceUtils.getResourceString("optionsDialog.invalidDelimiter"));
                delimiterField.requestFocusInWindow();
            } else {
                super.ok();
            }
        }
    }
}
