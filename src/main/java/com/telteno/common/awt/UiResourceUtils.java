/*
 * Reads display text, an optional mnemonic and an optional tooltip for a resource key and applies
 * them to buttons, labels and tab titles. The lookups use the key itself, key + ".mnemonic" and
 * key + ".tooltip". Each operation has an overload taking an explicit owner class and one that
 * passes ResourceUtils.getCallerResourceOwner() instead. The mnemonic key is the first character
 * of the mnemonic text, and getMnemonicIndex picks the underlined position. That position is left
 * at its default when the mnemonic is not found in the text.
 */
package com.telteno.common.awt;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class UiResourceUtils {

    /**
     * Returns the first character of the resource text, or '\0' when that text is empty.
     */
    public static char getMnemonicFromResources(String key) {
        return getMnemonicFromResources(ResourceUtils.getCallerResourceOwner(), key);
    }

    public static char getMnemonicFromResources(Class owner, String key) {
        String resourceText = ResourceUtils.getResourceString(owner, key);

        if (resourceText.length() > 0) {
            return resourceText.charAt(0);
        }

        return '\0';
    }

    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(T button, String key) {
        return setTextAndMnemonicFromResources(ResourceUtils.getCallerResourceOwner(), button, key);
    }

    /**
     * The tooltip and mnemonic are optional; the mnemonic is applied only when both it and the
     * text are nonempty. The button is returned so that creation and setup can be chained.
     */
    public static <T extends AbstractButton> T setTextAndMnemonicFromResources(Class owner, T button, String key) {
        String text = ResourceUtils.getResourceString(owner, key);
        String mnemonicText = ResourceUtils.getOptionalResourceString(owner, key + ".mnemonic");
        String tooltipText = ResourceUtils.getOptionalResourceString(owner, key + ".tooltip");

        button.setText(text);

        if (!StringUtils.isNullOrEmpty(tooltipText)) {
            button.setToolTipText(tooltipText);
        }

        if (!StringUtils.isNullOrEmpty(mnemonicText) && !StringUtils.isNullOrEmpty(text)) {
            button.setMnemonic(mnemonicText.charAt(0));
            int mnemonicIndex = getMnemonicIndex(text, mnemonicText);
            if (mnemonicIndex != -1) {
                button.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }
        return button;
    }

    public static FLabel createLabelFromResources(JComponent labelFor, String key) {
        return createLabelFromResources(ResourceUtils.getCallerResourceOwner(), labelFor, key);
    }

    /**
     * Unlike the button version, this reads the mnemonic with getResourceString rather than the
     * optional lookup, and uses its length without a null check.
     */
    public static FLabel createLabelFromResources(Class owner, JComponent labelFor, String key) {
        FLabel label = new FLabel();
        String labelText = ResourceUtils.getResourceString(owner, key);
        String mnemonicText = ResourceUtils.getResourceString(owner, key + ".mnemonic");
        String tooltipText = ResourceUtils.getOptionalResourceString(owner, key + ".tooltip");

        label.setText(labelText);
        // Linking the label to the component lets its mnemonic move focus to that component.
        label.setLabelFor(labelFor);

        if (!StringUtils.isNullOrEmpty(tooltipText)) {
            label.setToolTipText(tooltipText);
        }

        if (mnemonicText.length() > 0 && labelText.length() > 0) {
            label.setDisplayedMnemonic(mnemonicText.charAt(0));
            int mnemonicIndex = getMnemonicIndex(labelText, mnemonicText);
            if (mnemonicIndex != -1) {
                label.setDisplayedMnemonicIndex(mnemonicIndex);
            }
        }

        return label;
    }

    public static void setTitleAndMnemonicFromResources(JTabbedPane pane, int tabIndex, String key) {
        setTitleAndMnemonicFromResources(ResourceUtils.getCallerResourceOwner(), pane, tabIndex, key);
    }

    public static void setTitleAndMnemonicFromResources(Class owner, JTabbedPane pane, int tabIndex, String key) {
        String title = ResourceUtils.getResourceString(owner, key);
        String mnemonicText = ResourceUtils.getOptionalResourceString(owner, key + ".mnemonic");
        String tooltipText = ResourceUtils.getOptionalResourceString(owner, key + ".tooltip");

        pane.setTitleAt(tabIndex, title);

        if (!StringUtils.isNullOrEmpty(tooltipText)) {
            pane.setToolTipTextAt(tabIndex, tooltipText);
        }

        if (!StringUtils.isNullOrEmpty(mnemonicText) && !StringUtils.isNullOrEmpty(title)) {
            // Tab mnemonics are key codes, so a lowercase letter is taken as its uppercase key, as
            // AbstractButton.setMnemonic(char) does.
            pane.setMnemonicAt(tabIndex, Character.toUpperCase(mnemonicText.charAt(0)));
            int mnemonicIndex = getMnemonicIndex(title, mnemonicText);
            if (mnemonicIndex != -1) {
                pane.setDisplayedMnemonicIndexAt(tabIndex, mnemonicIndex);
            }
        }
    }

    public static void setTitleAndMnemonicFromResources(FTabbedPane pane, int tabIndex, String key) {
        setTitleAndMnemonicFromResources(ResourceUtils.getCallerResourceOwner(), pane, tabIndex, key);
    }

    /**
     * This overload reads no tooltip and, like the label version, reads the mnemonic with
     * getResourceString and uses it without a null check.
     */
    public static void setTitleAndMnemonicFromResources(Class owner, FTabbedPane pane, int tabIndex, String key) {
        String title = ResourceUtils.getResourceString(owner, key);
        String mnemonicText = ResourceUtils.getResourceString(owner, key + ".mnemonic");

        pane.setTitleAt(tabIndex, title);

        if (mnemonicText.length() > 0 && title.length() > 0) {
            // Uppercased for the same key-code reason as in the JTabbedPane overload.
            pane.setMnemonicAt(tabIndex, Character.toUpperCase(mnemonicText.charAt(0)));
            int mnemonicIndex = getMnemonicIndex(title, mnemonicText);
            if (mnemonicIndex != -1) {
                pane.setDisplayedMnemonicIndexAt(tabIndex, mnemonicIndex);
            }
        }
    }

    /**
     * Finds where to underline by searching first for an exact match of the whole mnemonic text,
     * then for a case-insensitive one. For "Open" with mnemonic "o", the exact search fails and
     * the lowercase search gives 0. The result is -1 when neither search matches.
     */
    private static int getMnemonicIndex(String text, String mnemonicText) {
        int mnemonicIndex = text.indexOf(mnemonicText);
        if (mnemonicIndex == -1) {
            mnemonicIndex = StringUtils.toLowerCase(text).indexOf(StringUtils.toLowerCase(mnemonicText));
        }
        return mnemonicIndex;
    }

}
