package com.telteno.common.awt;

import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/** File filter that takes a list of extensions into account */
public class ExtensionFileFilter extends FileFilter {

    private final List<String> extensions;
    private final String description;

    /**
     * Convenience constructor to make creating one-extension filter easier
     * @param extension filter by this extension. E.g. "*.zip" would be given like this "zip"
     * @param description description of the file type matching given filter
     */
    public ExtensionFileFilter(String extension, String description) {
        // The single extension is wrapped in a list; a null extension is rejected by
        // checkContainsNoNulls.
        this(Arrays.asList(extension), description);
    }

    /**
     * Constructor that takes list of extensions to filter for
     * @param extensions filter by this extension. E.g. "*.zip" would be given like this "zip"
     * @param description description of the file type matching given filter
     */
    public ExtensionFileFilter(List<String> extensions, String description) {
        AssertUtils.checkParamIsNotNull(extensions);
        AssertUtils.checkContainsNoNulls(extensions);
        AssertUtils.checkParamIsNotNull(description);
        // An empty list is rejected, so getExtension always has a first element.
        AssertUtils.checkParam(!extensions.isEmpty());

        // Copied so later changes to the caller's list do not affect this filter.
        this.extensions = new ArrayList<String>(extensions);
        this.description = description;
    }

    /**
     * @return Extension that is the first one in the list of filtered extensions
     */
    public String getExtension() {
        return extensions.get(0);
    }

    /**
     * @param f File to match on.
     * @return True if given file is a directory or its name ends with one of the extensions, false otherwise
     */
    public boolean accept(File f) {
        // Directories are always accepted so the chooser can navigate into them.
        return f.isDirectory() || endsWithOneOfExtensions(f);
    }

    /**
     * @param f File to match on.
     * @return True if given file name ends with one of the extensions, false otherwise
     */
    private boolean endsWithOneOfExtensions(File f) {
        // Only the file name is lower-cased; extensions are compared as given, so only lower-case
        // ones can match. The test is a plain suffix check: "zip" matches "a.zip".
        String lowerCaseFileName = StringUtils.toLowerCase(f.getName());
        for (String extension : extensions) {
            if (lowerCaseFileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
