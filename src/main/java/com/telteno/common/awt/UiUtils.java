package com.telteno.common.awt;

import com.telteno.common.awt.image.CutImageFilter;
import com.telteno.common.awt.image.DisabledImageFilter;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.style.FontSpec;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;
import java.awt.Robot;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.JTextComponent;

import sun.awt.windows.ThemeReader;

/**
 * Collection of small utility methods.
 */
public abstract class UiUtils {

    private static volatile boolean uiPatchesInstalled = false;
    private static volatile Boolean themeActive = null;

    /**
     * Install various UI patches (overrides to UIManager defaults, focus traversal policy etc.).
     * Only the first call has an effect; the patches are reapplied automatically when the look and feel changes.
     */
    public static void installUiPatches() {
        if (!uiPatchesInstalled) {
            // The flag is set before the patches are installed, so later calls, including the one
            // from setLookAndFeel, return at once. After the first call, look and feel changes are
            // handled by the listeners instead.
            uiPatchesInstalled = true;
            installUiPatchesImpl();
            addLafChangeListener();
        }
    }

    private static void addLafChangeListener() {
        UIManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // UIManager replaces its defaults when the look and feel changes, so the patches
                // must be put back. The cached theme state is reset first because it depends on
                // the look and feel id.
                if ("lookAndFeel".equals(event.getPropertyName())) {
                    invalidateThemeActive();
                    installUiPatchesImpl();
                }
            }
        });
        // Reset the cached theme state when the Windows theme is switched.
        Toolkit.getDefaultToolkit().addPropertyChangeListener("win.xpstyle.themeActive", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                invalidateThemeActive();
            }
        });
    }

    private static void installUiPatchesImpl() {
        String lafId = UIManager.getLookAndFeel().getID();

        if (lafId == null) {
            return;
        }

        if (lafId.equals("Windows")) {
            // Make scroll bar background lighter
            Color scrollBarTrack = SystemColor.scrollbar;
            Color controlHighlight = SystemColor.controlLtHighlight;
            // Each channel is the integer mean of the scroll bar and highlight colours, e.g.
            // (212,208,200) and (255,255,255) give (233,231,227). The sum is at most 510, so the
            // shifted value always stays within 0..255.
            int red = (scrollBarTrack.getRed() + controlHighlight.getRed()) >> 1;
            int green = (scrollBarTrack.getGreen() + controlHighlight.getGreen()) >> 1;
            int blue = (scrollBarTrack.getBlue() + controlHighlight.getBlue()) >> 1;
            scrollBarTrack = new Color(red, green, blue);

            UIManager.put("ScrollBar.track", scrollBarTrack);

            // Set text color for text areas and text fields
            ColorUIResource textColor = (ColorUIResource) UIManager.get("windowText");

            // The cast requires "windowText" to hold a ColorUIResource. Being a UIResource, the
            // colour is replaced on components when the look and feel changes, rather than kept as
            // an explicit setting.
            UIManager.put("TextArea.foreground", textColor);
            UIManager.put("TextField.foreground", textColor);

            // Fix white space between caret and text in text fields
            UIManager.put("TextField.margin", new Insets(0, 2, 0, 2));
            // Set text areas margin
            UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));
            // Use the window background for combo boxes.
            UIManager.put("ComboBox.background", UIManager.get("window"));
            // Set text color for combo boxes.
            UIManager.put("ComboBox.foreground", textColor);
            // Set text color for tables.
            UIManager.put("Table.foreground", textColor);
            // Without this line, focused table cells would still use the look and feel's own text
            // colour.
            UIManager.put("Table.focusCellForeground", textColor);
            // Set text color for lists.
            UIManager.put("List.foreground", textColor);
            // Set text color for labels.
            UIManager.put("Label.foreground", textColor);
            // Set text color for check boxes.
            UIManager.put("CheckBox.foreground", textColor);
            UIManager.put("CheckBox.darkShadow", textColor);
            // Set text color for radio buttons (same as check boxes)
            UIManager.put("RadioButton.foreground", textColor);
            UIManager.put("RadioButton.darkShadow", textColor);

            // Popup menus use the internal frame border.
            UIManager.put("PopupMenu.border", UIManager.get("InternalFrame.border"));
        } else {
            // Set text areas margin
            UIManager.put("TextArea.margin", new Insets(0, 1, 0, 0));
        }

        // Reduce tool bar separator size
        UIManager.put("ToolBar.separatorSize", new Dimension(7, 10));
        // Install focus traversal policy for whole application
        KeyboardFocusManager.getCurrentKeyboardFocusManager().setDefaultFocusTraversalPolicy(new FLayoutFocusTraversalPolicy());

        // tooltips need intense yellow
        UIManager.put("ToolTip.background", Style.SECONDARY_COLOR_YELLOW_5);

        // Set the bold font for radio buttons
        UIManager.put("RadioButton.selectedFont", UIManager.getFont("RadioButton.font").deriveFont(Font.BOLD));

        // Containers are laid out again only when a resize ends, not continuously while the window
        // is dragged.
        Toolkit.getDefaultToolkit().setDynamicLayout(false);
    }

    /**
     * Initializes LookAndFeel to system default.
     */
    public static void initSystemLookAndFeel() {
        setLookAndFeel(null);
    }

    /**
     * Sets LookAndFeel to specified look and feel.
     *
     * @param lfClassName
     * 		Full name of LookAndFeel class to set or <code>null</code> to use platform default.
     */
    public static void setLookAndFeel(String lfClassName) {
        if (lfClassName != null) {
            LookAndFeelInfo[] lookAndFeels = getInstalledLookAndFeels();

            // The loop counts down, so i ends at -1 only when no installed class name matched. An
            // unknown or unsupported name then falls back to the platform default without an
            // error.
            int i = lookAndFeels.length;
            while (--i >= 0) {
                String installedLfClassName = lookAndFeels[i].getClassName();
                if (lfClassName.equals(installedLfClassName)) {
                    break;
                }
            }
            if (i == -1) {
                // then invalid LAF class name given.
                lfClassName = null;
            }
        }

        if (lfClassName == null) {
            lfClassName = getDefaultLookAndFeelClassName();
        }

        try {
            // The patches are installed right after the switch. On the first call this also
            // registers the listeners that reapply them on every later switch.
            UIManager.setLookAndFeel(lfClassName);
            installUiPatches();
        } catch (UnsupportedLookAndFeelException e) {
            // The checked failures of the switch are rethrown unchecked, so callers do not have to
            // handle them.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static LookAndFeelInfo[] lookAndFeels = null;

    private static LookAndFeelInfo[] getInstalledLookAndFeels() {
        // The list is built once and reused for the rest of the run.
        if (lookAndFeels == null) {
            LookAndFeelInfo[] lfs = UIManager.getInstalledLookAndFeels();
            List<LookAndFeelInfo> list = new ArrayList<LookAndFeelInfo>();
            for (LookAndFeelInfo lf : lfs) {
                try {
                    // Each look and feel is instantiated only to ask whether it runs on this
                    // platform. Classes that fail to load or instantiate are dropped silently.
                    LookAndFeel lafInstance = (LookAndFeel) Class.forName(lf.getClassName()).newInstance();
                    if (lafInstance.isSupportedLookAndFeel()) {
                        list.add(lf);
                    }
                } catch (InstantiationException e) {
                } catch (IllegalAccessException e) {
                } catch (ClassNotFoundException e) {
                }
            }
            lookAndFeels = new LookAndFeelInfo[list.size()];
            list.toArray(lookAndFeels);
        }
        return lookAndFeels;
    }

    /**
     * Returns full LookAndFeel class name corresponding to default look and feel for current platform.
     *
     * @return LookAndFeel class name.
     */
    public static String getDefaultLookAndFeelClassName() {
        // Metal LAF for Unices
        if (Platform.currentPlatform().isUnix()) {
            return MetalLookAndFeel.class.getName();
        }

        // System L&F for other platforms
        return UIManager.getSystemLookAndFeelClassName();
    }

    /**
     * Replaces default fonts used in application by specified font: creates new font with the given name, style and size
     * for every font property listed in font.properties.lst that is already defined in the given defaults.
     *
     * @param baseFontSpec
     * 		FontSpec, that should be used as base spec when creating new fonts. The style of this spec should be tuned
     * 		carefully. For example, if the style of this spec is "bold", and some component should contain non-bold fonts,
     * 		these non-bold fonts could be overridden manually after execution of this method.
     */
    public static void updateFonts(FontSpec baseFontSpec, UIDefaults uiDefaults) {
        AssertUtils.checkParamIsNotNull(baseFontSpec);
        // A style of -1 is rejected because the new fonts are built from this style.
        AssertUtils.checkParam(baseFontSpec.getStyle() != -1);

        String fontName = baseFontSpec.getName();
        int fontStyle = baseFontSpec.getStyle();
        int fontSize = baseFontSpec.getSize();

        // Every property gets the same spec, so at most one Font is created and shared by all
        // replaced properties.
        Map<FontSpec, Font> newFonts = new HashMap<FontSpec, Font>(64);

        List<String> fontPropertiesList = ResourceUtils.getResourceAsList("font.properties.lst");

        for (int i = 0, c = fontPropertiesList.size(); i < c; i++) {
            String fontProperty = fontPropertiesList.get(i).trim();

            // Blank lines in the list are skipped. Properties not already present in uiDefaults
            // stay absent.
            if (fontProperty.length() > 0) {
                Font origFont = uiDefaults.getFont(fontProperty);
                if (origFont != null) {
                    FontSpec newFontSpec = new FontSpec(fontName, fontStyle, fontSize);
                    Font newFont = newFonts.get(newFontSpec);
                    if (newFont == null) {
                        newFont = new Font(fontName, fontStyle, fontSize);
                        newFonts.put(newFontSpec, newFont);
                    }
                    uiDefaults.put(fontProperty, newFont);
                }
            }
        }

        // "TitledBorder.font" must be present in uiDefaults, because the derived border fonts are
        // built from it.
        Font titledBorderFont = uiDefaults.getFont("TitledBorder.font");
        // The styles are OR-ed and BOLD is always added, e.g. a plain title font with an italic
        // base gives BOLD|ITALIC.
        Font stylishBorderFont = new Font(titledBorderFont.getName(), titledBorderFont.getStyle() | fontStyle |
                Font.BOLD, titledBorderFont.getSize());
        uiDefaults.put("FTitledBorder.stylish.font", stylishBorderFont);
        // This keeps the title font's name, but it is always plain and one point smaller than the
        // base size, e.g. 11 gives 10.
        Font underlineBorderFont = new Font(titledBorderFont.getName(), Font.PLAIN, fontSize - 1);
        uiDefaults.put("FTitledBorder.underline.font", underlineBorderFont);

        // Update the radiobutton font
        uiDefaults.put("RadioButton.selectedFont", uiDefaults.getFont("RadioButton.font").deriveFont(Font.BOLD));
    }

    /**
     * Tells if native windows theme is active.
     *
     * @return A boolean.
     */
    public static boolean isWindowsThemeActive() {
        if (themeActive == null) {
            // The result stays cached until a look and feel change or a Windows theme change
            // resets it. The native check is only reached for the non-classic Windows look and
            // feel.
            themeActive = isWindowsLF() && !isWindowsClassicLF() && isThemeActive();
        }
        return themeActive;
    }

    private static boolean isWindowsLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && "Windows".equals(laf.getID());
    }

    private static boolean isWindowsClassicLF() {
        LookAndFeel laf = UIManager.getLookAndFeel();
        return laf != null && laf.getClass().getName().equals("com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel");
    }

    private static boolean isThemeActive() {
        Boolean themeActive = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        // A missing desktop property, as on platforms other than Windows, counts as not themed.
        if (themeActive == null) {
            themeActive = Boolean.FALSE;
        }
        return themeActive && !isThemeDisabledBySystemProperty() && isThemeEnabledNative();
    }

    private static boolean isThemeDisabledBySystemProperty() {
        try {
            // Only the presence of the property matters; any value disables the theme.
            return System.getProperty("swing.noxp") != null;
        } catch (SecurityException ex) {
            return false;
        }
    }

    private static boolean isThemeEnabledNative() {
        try {
            // If the native query is not permitted, the theme is assumed to be on.
            return ThemeReader.isThemed();
        } catch (SecurityException ex) {
            // Assume themed when the check is not permitted
            return true;
        }
    }

    private static void invalidateThemeActive() {
        themeActive = null;
    }

    public static boolean isOnVistaOrServer2008() {
        String osName = System.getProperty("os.name");
        String osVersion = System.getProperty("os.version");
        // Any os.version starting with "6." matches, so every Windows 6.x release returns true.
        return osName != null && StringUtils.toLowerCase(osName).contains("windows") &&
                osVersion != null && osVersion.startsWith("6.");
    }

    /**
     * Only the area inside the component's insets is filled. The previous paint is restored, so
     * the caller's Graphics is left as it was. g must be a Graphics2D.
     */
    public static void fillWithBackgroundPaint(JComponent component, Paint backgroundPaint, Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Paint oldPaint = g2d.getPaint();
        g2d.setPaint(backgroundPaint);
        Insets insets = component.getInsets();
        g2d.fillRect(insets.left, insets.top,
                component.getWidth() - insets.left - insets.right,
                component.getHeight() - insets.top - insets.bottom);
        g2d.setPaint(oldPaint);
    }

    public static FPanel createStrut() {
        // The strut is transparent and has a zero preferred and minimum size, so it takes space
        // only when the layout stretches it.
        FPanel strut = new FPanel(null);
        strut.setOpaque(false);
        Dimension size = new Dimension(0, 0);
        strut.setPreferredSize(size);
        strut.setMinimumSize(size);
        return strut;
    }

    public static FPanel createLine(Color color) {
        FPanel line = new FPanel();
        // The line is one pixel high; its width comes from the layout.
        Dimension preferredSize = new Dimension(0, 1);
        line.setPreferredSize(preferredSize);
        line.setMinimumSize(preferredSize);
        line.setBackground(color);
        return line;
    }

    public static FLabel createHeading1Label(String text) {
        FLabel nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading1Font());
        nameLabel.setForeground(Style.HEADING1_COLOR);
        return nameLabel;
    }

    public static FLabel createHeading2Label(String text) {
        FLabel nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading2Font());
        nameLabel.setForeground(Style.HEADING2_COLOR);
        return nameLabel;
    }

    public static FLabel createHeading3Label(String text) {
        FLabel nameLabel = new FLabel(text);
        nameLabel.setFont(Style.getHeading3Font());
        nameLabel.setForeground(Style.HEADING3_COLOR);
        return nameLabel;
    }

    static int getRoundRectDiameter(int radius) {
        // For example, radius 4 gives a diameter of 10.
        return (radius + 1) * 2;
    }

    public static Icon createDisabledIcon(final JComponent component, Icon icon) {
        // Null or empty icons, or a null component, are returned unchanged.
        if (icon == null || component == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0) {
            return icon;
        }

        // The icon is painted into an ARGB buffer so that its transparency survives the filter.
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.getGraphics();
        icon.paintIcon(component, g, 0, 0);
        g.dispose();

        ImageProducer producer = new FilteredImageSource(image.getSource(), DisabledImageFilter.INSTANCE);
        Image resultImage = component.createImage(producer);

        // Wrapping the icon in IconUIResource marks it as a look and feel value that may be
        // replaced on a look and feel change.
        return new IconUIResource(new ImageIcon(resultImage));
    }

    public static Icon createCutIcon(Component c, Icon icon) {
        // c must have a graphics configuration, which is normally assigned once it is added to a
        // displayed hierarchy.
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        BufferedImage image = gc.createCompatibleImage(icon.getIconWidth(), icon.getIconHeight(), Transparency.TRANSLUCENT);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(c, g, 0, 0);
        g.dispose();

        return new ImageIcon(createCutImage(image));
    }

    public static Image createCutImage(Image image) {
        return createFilteredImage(image, CutImageFilter.CUT_IMAGE_FILTER);
    }

    public static Image createFilteredImage(Image image, ImageFilter filter) {
        ImageProducer producer = new FilteredImageSource(image.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(producer);
    }

    public static boolean mnemonicsShown() {
        // Mnemonics are always shown outside the Windows look and feel.
        return !isWindowsLF() || !WindowsLookAndFeel.isMnemonicHidden();
    }

    public static void revalidateAndRepaint(Component component) {
        // revalidate queues the layout for later, while other components are validated
        // immediately.
        if (component instanceof JComponent) {
            ((JComponent) component).revalidate();
        } else {
            component.validate();
        }
        component.repaint();
    }

    public static <T extends Component> T findComponent(Component component, Class<T> aClass, String name) {
        AssertUtils.checkParamIsNotNull(component);
        AssertUtils.checkParamIsNotNull(aClass);

        // The component itself is checked first, then its children in depth-first pre-order. A
        // null name matches any name, and the first match wins.
        if (aClass.isInstance(component) && (name == null || ObjectUtils.equal(component.getName(), name))) {
            return aClass.cast(component);
        }

        // Search the children depth-first.
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (Component child : children) {
                Component found = findComponent(child, aClass, name);
                if (found != null) {
                    return aClass.cast(found);
                }
            }
        }

        return null;
    }

    /**
     * Gets window associated with the given component. First tries to get window ascending component ancestors chain.
     * If unable to find any associated window, returns root frame.
     *
     * @param parentComponent
     * 		- component to get associated window of.
     * @return Window associated with the given component or root frame if null.
     */
    public static Window getWindowForComponent(Component parentComponent) {
        while (parentComponent != null) {
            // Only Frame and Dialog ancestors count; other window types are passed over on the way
            // up.
            if ((parentComponent instanceof Frame) || (parentComponent instanceof Dialog)) {
                return (Window) parentComponent;
            }
            parentComponent = parentComponent.getParent();
        }
        // With no such ancestor, including a null component, the shared root frame is returned.
        return JOptionPane.getRootFrame();
    }

    /**
     * Gets non-blocked window for the given component.
     * Uses {@link #getWindowForComponent(Component)} to obtain window for a component.
     * Then it looks for active modal dialog and if obtained window has one, it considers modal dialog as upper parent.
     * If no window is found, returns root frame.
     *
     * @param parentComponent
     * 		- component to search parent window of. May be null.
     * @return non-blocked parent window.
     */
    public static Window getNonBlockedWindowForComponent(Component parentComponent) {
        Window window = getWindowForComponent(parentComponent);

        Window activeModalDialog;
        // The chain of visible modal dialogs is followed down to the innermost one. Ownership
        // forms a tree, so the loop ends.
        while ((activeModalDialog = getOwnedActiveModalDialog(window)) != null) {
            window = activeModalDialog;
        }
        return window;
    }

    private static Window getOwnedActiveModalDialog(Window window) {
        // When several visible modal dialogs are owned, only the first one in owner order is
        // followed.
        for (Window ownedWindow : window.getOwnedWindows()) {
            if (ownedWindow.isVisible() && (ownedWindow instanceof Dialog)) {
                if (((Dialog) ownedWindow).isModal()) {
                    return ownedWindow;
                }
            }
        }
        return null;
    }

    public static void setBackgroundRecursively(Container container) {
        Component[] components = container.getComponents();

        for (Component component : components) {
            // Align background for all JPanel containers
            if (component instanceof JPanel) {
                component.setBackground(Style.getContainerBackground());
            }

            if (component instanceof Container) {
                setBackgroundRecursively((Container) component);
            }
        }
    }


    public static boolean isCapsLockOn(Toolkit toolkit) {
        try {
            return toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
        } catch (UnsupportedOperationException e) {
            // Locking key state is not available on this platform.
            return false;
        }
    }

    /**
     * Forces Toolkit to refresh caps lock state so later invocation of getLockingKeyState will return new value.
     * Refresh is needed e.g. in case when application did not received any input messages (key presses) in Java window,
     * however caps lock state may have changed in the meantime (e.g. while application screensaver is working) - but since
     * state change is caught only during key input processing by Java application, we have to force refresh.
     *
     * @param device
     * 		GraphicsDevice that capable of creating Robot instance.
     */
    public static void makeToolkitRefreshCapsLockState(GraphicsDevice device) {
        try {
            Robot robot = new Robot(device);
            // A Shift press and release changes no text, but it makes the toolkit process key
            // input and read the locking state again. Failures are ignored, so the state may stay
            // stale.
            robot.keyPress(KeyEvent.VK_SHIFT);
            robot.keyRelease(KeyEvent.VK_SHIFT);
        } catch (AWTException e) {
            // ignore
        } catch (IllegalArgumentException e) {
            // ignore
        } catch (SecurityException e) {
            // ignore
        }
    }

    public static void setMinimumWizardSize(Window window) {
        Dimension rootPanePreferredSize = window.getPreferredSize();
        // Each side is raised to at least 640x550, e.g. a preferred size of 500x600 gives a
        // minimum of 640x600.
        int width = Math.max(rootPanePreferredSize.width, 640);
        int height = Math.max(rootPanePreferredSize.height, 550);
        Dimension dialogSize = new Dimension(width, height);
        window.setMinimumSize(dialogSize);
    }

    /**
     * Disables input methods support (used to input Unicode symbols, typically in Asian languages).
     *
     * @param c
     * 		component to disable input methods for.
     */
    public static void disableInputMethod(final JTextComponent c) {
        // Input methods support stays enabled only on Linux
        c.enableInputMethods(Platform.currentPlatform() == Platform.LINUX);
    }
}
