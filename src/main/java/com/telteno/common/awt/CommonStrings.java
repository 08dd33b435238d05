/*
 * Holds the shared button labels and mnemonics used by these dialogs. Each is looked up once from
 * resources when the class is first initialized and kept in a static final field.
 */
package com.telteno.common.awt;

import com.telteno.common.util.ResourceUtils;

/**
 * Necessary UTF strings for custom GUI components.
 */
public class CommonStrings {

    public static final String YES = ResourceUtils.getResourceString("yes");
    /**
     * Mnemonic characters come from UiResourceUtils rather than ResourceUtils, keyed by the
     * label's key plus the suffix Mnemonic.
     */
    public static final char YES_MNEMONIC = UiResourceUtils.getMnemonicFromResources("yesMnemonic");
    public static final String NO = ResourceUtils.getResourceString("no");
    public static final char NO_MNEMONIC = UiResourceUtils.getMnemonicFromResources("noMnemonic");
    public static final String OK = ResourceUtils.getResourceString("ok");
    public static final String CANCEL = ResourceUtils.getResourceString("cancel");
    public static final String CLOSE = ResourceUtils.getResourceString("close");
    public static final char CLOSE_MNEMONIC = UiResourceUtils.getMnemonicFromResources("closeMnemonic");
    public static final String RESTORE_DEFAULTS = ResourceUtils.getResourceString("restoreDefaults");
    public static final String BACK = ResourceUtils.getResourceString("back");
    public static final String NEXT = ResourceUtils.getResourceString("next");
    public static final String FINISH = ResourceUtils.getResourceString("finish");
    public static final String HELP = ResourceUtils.getResourceString("help");

    /**
     * Passes the name as the single argument to the resource string keyed by three dots, so the
     * resource text decides how the menu item name is built around it.
     */
    public static String toMenuItemName(String name) {
        return ResourceUtils.getResourceString("...", new Object[]{name});
    }
}
