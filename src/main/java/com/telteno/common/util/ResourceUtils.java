package com.telteno.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Localized strings and files of a class. Each top-level class owns one bundle, a properties file
 * named after it beside it; its icons and lists lie beside it too. The overloads without an owner
 * take the class whose code calls them.
 */
public final class ResourceUtils {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private static final String UI_RESOURCE_UTILS = "com.telteno.common.awt.UiResourceUtils";

    public static String getResourceString(String key) {
        return getResourceString(getCallerResourceOwner(), key);
    }

    /**
     * Formats the text of key with {@link MessageFormat}.
     */
    public static String getResourceString(String key, Object[] args) {
        return MessageFormat.format(getResourceString(getCallerResourceOwner(), key), args);
    }

    /**
     * @throws MissingResourceException when the key is absent
     */
    public static String getResourceString(Class<?> owner, String key) {
        return getBundle(owner).getString(key);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getOptionalResourceString(Class<?> owner, String key) {
        ResourceBundle bundle = getBundle(owner);
        return bundle.containsKey(key) ? bundle.getString(key) : null;
    }

    /**
     * The top-level class of the code calling into ResourceUtils or UiResourceUtils.
     */
    public static Class<?> getCallerResourceOwner() {
        Class<?> caller = WALKER.walk(frames -> frames
                .map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> c != ResourceUtils.class && !c.getName().equals(UI_RESOURCE_UTILS))
                .findFirst().orElseThrow());
        return caller.getNestHost();
    }

    public static ImageIcon getResourceIcon(String fileName) {
        Class<?> owner = getCallerResourceOwner();
        URL url = owner.getResource(fileName);
        if (url == null) {
            throw new MissingResourceException("No icon " + fileName, owner.getName(), fileName);
        }
        return new ImageIcon(url);
    }

    /**
     * The lines of a text file.
     */
    public static List<String> getResourceAsList(String fileName) {
        Class<?> owner = getCallerResourceOwner();
        InputStream in = owner.getResourceAsStream(fileName);
        if (in == null) {
            throw new MissingResourceException("No file " + fileName, owner.getName(), fileName);
        }
        List<String> lines = new ArrayList<String>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (IOException e) {
            throw new MissingResourceException(e.toString(), owner.getName(), fileName);
        }
        return lines;
    }

    private static ResourceBundle getBundle(Class<?> owner) {
        return ResourceBundle.getBundle(owner.getName(), Locale.getDefault(), owner.getClassLoader(),
                ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    }

    private ResourceUtils() { }
}
