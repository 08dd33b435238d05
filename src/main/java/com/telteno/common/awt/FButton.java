package com.telteno.common.awt;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * JButton with modifications:
 * <ul>
 * <li>By default enabled component-specific I/O method disabling</li>
 * <li>Optionally much narrower (fixed size mode) default minimumSize.
 * (Controlled by property named "fixedSize", default is: true)</li>
 * <li>Custom selection handling in Metal L&F</li>
 * </ul>
 */
public class FButton extends JButton {

  static {
    UiUtils.installUiPatches();
  }

  public FButton() {
    this("");
    // already done in constructor, but anyway
    setFixedSize(true);
  }

  public FButton(String text) {
    this(text, null);
    // already done in constructor, but anyway
    setFixedSize(true);
  }

  public FButton(String text, int mnemonic) {
    this(text, null);
    // already done in constructor, but anyway
    setFixedSize(true);
    // -1 means no mnemonic.
    if (mnemonic != -1) {
      setMnemonic(mnemonic);
    }
  }

  public FButton(String text, String name) {
    super(text);

    if (name != null) {
      setName(name);
    }
    setFixedSize(true);

    Insets margin = getMargin();
    // Shrink only the side margins to a third, using integer division: a left margin of 14 becomes
    // 4. Top and bottom stay as they are.
    setMargin(new Insets(margin.top, margin.left/3, margin.bottom, margin.right/3));

    enableInputMethods(false);
  }

  private boolean fixedSize;

  /**
   * Sets whether to calculate minimumSize in a tighter fashion
   * so that it is based on component's font size instead of placing
   * some arbitrary limit to values. Default is true.
   */
  public void setFixedSize(boolean b) {
    // Only a real change invalidates the parent, so the new min, preferred and max sizes get laid
    // out. During construction there is no parent yet, so nothing is relaid.
    if (fixedSize != b) {
      fixedSize = b;
      Container parent = getParent();
      if (parent != null) {
        parent.invalidate();
        UiUtils.revalidateAndRepaint(parent);
      }
    }
  }

  public boolean isFixedSize() {
    return fixedSize;
  }

  /**
   * Overrides Component#getMinimumSize.
   * Supports switching modes and customizes how minimumSize
   * is actually calculated.
   */
  public Dimension getMinimumSize() {

    if (!fixedSize) {
      return super.getMinimumSize();
    }

    Font font = getFont();
    if (font == null) {
      return super.getMinimumSize();
    }

    FontMetrics fm = getFontMetrics(font);
    if (fm == null) {
      return super.getMinimumSize();
    }

    // let's calculate average char width
    int sumWidth = fm.stringWidth(SAMPLE_STRING);
    // Floor the average at 1 so the step below is at least 2 and the while loop always ends.
    int charW = Math.max(sumWidth / SAMPLE_STRING.length(), 1);
    int charH = fm.getHeight();

    Insets insets = getInsets();

    // Start at 12.5 average characters, truncated. With charW 7 this is 87.
    int width = (int)(charW * 12.5); // 5 * 2.5;
    int minWidth  = 0;

    if (getText() != null) {
      minWidth = fm.stringWidth(getText());
    }

    int increment = (int)(charW * 2.5); // 1 * 2.5;
    // Grow in steps of 2.5 characters until the text fits. With charW 7 the step is 17, so text
    // 100 wide gives 87, then 104.
    while (width < minWidth) {
      width += increment;
    }

    int h = charH;

    Icon icon = getIcon();
    if (icon != null) {
      int iconHeight = icon.getIconHeight();
      if (iconHeight > h) {
        h = iconHeight;
      }
      // The icon is added after the stepping, so its width never takes part in the rounding.
      width += icon.getIconWidth() + getIconTextGap();
    }

    return new Dimension(width + insets.left + insets.right,
                         h + insets.top + insets.bottom);
  }

  public Dimension getPreferredSize() {
    // An explicitly set preferred size still wins in fixed mode.
    return (fixedSize && !isPreferredSizeSet())
           ? getMinimumSize()
           : super.getPreferredSize();
  }

  public Dimension getMaximumSize() {
    // In fixed mode maximum equals minimum, so layouts cannot stretch the button.
    return fixedSize ? getMinimumSize() : super.getMaximumSize();
  }

  public void updateUI() {
    super.updateUI();

    LookAndFeel laf = UIManager.getLookAndFeel();

    if (laf != null) {

      String lafID = laf.getID();

      // A special fix for MetalLookAndFeel
      if (lafID != null && lafID.equals("Metal")) {
        // Under Metal, gaining focus makes a default-capable button the root pane's default
        // button. The listener is one shared static instance, added once.
        removeFocusListener(getDefButtonFixListener());
        addFocusListener(getDefButtonFixListener());
      }
      else if (defButtonFixListener != null) {
        removeFocusListener(defButtonFixListener);
      }

      // Non-opaque under the Windows theme
      if (UiUtils.isWindowsThemeActive()) {
        setOpaque(false);
      }
    }
  }

  private static final String SAMPLE_STRING =
      "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_`~!@#$%^&*()=+[]{},./<>?;':\"\\|";

  private static FocusListener defButtonFixListener = null;

  private static FocusListener getDefButtonFixListener() {
    if (defButtonFixListener == null) {
      defButtonFixListener = new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          // The cast holds only because this listener is attached solely to FButton instances.
          FButton button = (FButton)e.getSource();
          if (button.isDefaultCapable()) {
            JRootPane root = button.getRootPane();
            if (root != null) {
              root.setDefaultButton(button);
              button.repaint();
            }
          }
        }
      };
    }
    return defButtonFixListener;
  }

  /**
   * Sets the icon and a disabled icon derived from it.
   */
  public void setIcon(Icon defaultIcon) {
    super.setIcon(defaultIcon);
    setDisabledIcon(UiUtils.createDisabledIcon(this, defaultIcon));
  }
}
