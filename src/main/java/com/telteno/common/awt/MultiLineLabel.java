/*
 * Shows text as a column of labels, one per line, in a transparent scroll pane viewport, so it
 * behaves like a wrapping label. setText splits the text at newlines and wraps each line at break
 * positions found by a line BreakIterator. It also records the widest unwrapped line and the
 * summed line heights, which getPreferredSize and getMinimumSize report. setBounds re-wraps the
 * current text at each new positive width, so the line count follows the width the layout gives.
 * Foreground and enabled state are pushed down to the line labels, and opacity and background to
 * the message panel.
 */
package com.telteno.common.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.BreakIterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * This is a multiline label derived from <code>JScrollPane</code> that can be vertically resized at will.
 * The layout is derived from <code>GridBagConstraints</code>.
 * <p>Should be used whenever one or more labels require text wrapping.</p>
 * <p>Non-breakable hyphen \u2011 Unicode char may be used in order to inhibit line breaking.</p>
 */
@SuppressWarnings("serial")
public class MultiLineLabel extends FScrollPane {
    /**
     * Default proportion for Multiline label width.
     */
    public static final double DEFAULT_PROPORTION_WIDTH = 0.4;

    /**
     * Default proportion for Multiline label height.
     */
    public static final double DEFAULT_PROPORTION_HEIGHT = 1.0;

    /**
     * Wrapping is measured on text that still holds this character; addLabel swaps it for an ASCII
     * '-' only when it creates each line's label.
     */
    private static final char NONBREAKABLE_HYPHEN = '\u2011';

    /**
     * Caps on the reported preferred size; maxWidth is also the wrap width used by
     * setText(String).
     */
    private int maxHeight = 0;
    private int maxWidth = 0;
    /**
     * Summed line label heights (each plus 1) and the widest wrapped line label, both recomputed
     * by every setText.
     */
    private int maxTextHeight = 0;
    private int maxTextWidth = 0;
    /**
     * Widest source line before wrapping, in pixels; getPreferredSize caps it at maxWidth to get
     * the preferred width.
     */
    private int maxTextWidthNoWrap = 0;

    /**
     * Text and wrap width of the last setText, compared to detect a repeat of the same call.
     */
    private String currentText = null;
    private int currentWrapWidth = 0;
    private boolean isScrollingAllowed = false;

    protected final JPanel messagePanel = new FPanel();
    /**
     * Line BreakIterator, created for the first text that needs wrapping and reused for every line
     * after that.
     */
    private BreakIterator lb = null;

    /**
     * Colour given to each new line label; when it is null, paint gives the panel the parent's
     * foreground instead.
     */
    protected Color foregroundColor = null;

    /**
     * Creates an empty label. Non-positive values select defaults derived from the screen size.
     *
     * @param maxWidth maximum width of the text area in pixels
     * @param maxHeight maximum height of the text area in pixels
     */
    public MultiLineLabel(int maxWidth, int maxHeight) {
        super();

        foregroundColor = this.getForeground();
        // A non-positive width means 40% of the usable screen width, capped at 512. A
        // 1920-pixel-wide area gives 768, so 512; a 1000-pixel area gives 400.
        if (maxWidth <= 0) {
            Rectangle maximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            maxWidth = Math.min((int) (maximumWindowBounds.width * DEFAULT_PROPORTION_WIDTH), 512);
        }
        this.maxWidth = maxWidth;
        // A non-positive height means the whole usable screen height.
        if (maxHeight <= 0) {
            Rectangle maximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            maxHeight = maximumWindowBounds.height;
        }
        this.maxHeight = maxHeight;

        messagePanel.setLayout(new FGridBagLayout());
        // The message panel sits in the viewport, so with scrolling allowed, long text can scroll
        // instead of being cut off.
        getViewport().add(messagePanel);
        setOpaque(false);
        messagePanel.setOpaque(false);
        addListeners();
    }

    public MultiLineLabel(double proportionWidth, double proportionHeight) {
        this(0, 0);
        Rectangle maximumWindowBounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // Overwrites the defaults from this(0, 0) with the given fractions, still capping width at
        // 512. With a usable height of 1040 and proportionHeight 0.5, maxHeight is 520.
        maxWidth = Math.min((int) (maximumWindowBounds.width * proportionWidth), 512);
        maxHeight = (int) (maximumWindowBounds.height * proportionHeight);

    }

    public MultiLineLabel(Object text, int maxWidth, int maxHeight) {
        this(maxWidth, maxHeight);
        setText(text == null ? null : text.toString());
    }

    public MultiLineLabel(Object text, int maxWidth, int maxHeight, String name) {
        this(maxWidth, maxHeight);
        setText(text == null ? null : text.toString());
        setName(name);
    }

    public MultiLineLabel(Object text, double proportionWidth, double proportionHeight) {
        // The text is set after the proportion constructor has overwritten the caps, so it wraps
        // at the proportional width.
        this(proportionWidth, proportionHeight);
        setText(text == null ? null : text.toString());
    }

    public MultiLineLabel(Object text, double proportionWidth, double proportionHeight, String name) {
        this(proportionWidth, proportionHeight);
        setText(text == null ? null : text.toString());
        setName(name);
    }

    public MultiLineLabel(Object text) {
        // The default proportions 0.4 and 1.0 give the same caps as non-positive sizes.
        this(text, DEFAULT_PROPORTION_WIDTH, DEFAULT_PROPORTION_HEIGHT);
    }

    /**
     * Setting scrolling allowed changes the scrollbar policies of the viewport housing the text.
     * <p>If it's allowed scrollbars will be displayed as necessary.
     * If it's not allowed,
     * scrollbar policy will be set so that no scrollbars are displayed.
     *
     * @param isScrollingAllowed whether scrollbars may be shown
     */
    public void setScrollingAllowed(boolean isScrollingAllowed) {
        // Also switches getMinimumSize between the scroll pane's own minimum and the full text
        // size.
        this.isScrollingAllowed = isScrollingAllowed;
        setVerticalScrollBarPolicy(isScrollingAllowed ? ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        setHorizontalScrollBarPolicy(isScrollingAllowed ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * Re-wraps the current text at the given width and returns the new preferred height: the
     * summed line height capped at maxHeight, plus border insets. setBounds calls this for every
     * positive width.
     */
    public int resizeWidth(int width) {
        setText(currentText, width);
        return getPreferredSize().height;
    }

    public final String getText() {
        return currentText;
    }

    /**
     * Sets the text to display, wrapped at the default maximum width.
     *
     * @param text new text
     */
    public final void setText(String text) {
        setText(text, maxWidth);
    }

    /**
     * Sets current text, wrapping lines wider than the given width.
     *
     * @param text new text
     * @param maxWidth width at which lines are wrapped
     */
    public final void setText(String text, int maxWidth) {
        // Remove all message labels prior to reset
        messagePanel.removeAll();
        maxTextWidth = 0;
        maxTextWidthNoWrap = 0;
        // Setting the same text again at the same width keeps the previously measured height
        // instead of the newly summed one.
        int savedTextHeight = maxTextHeight;
        maxTextHeight = 0;

        if (text != null) {
            FGridBagConstraints gbc = FGridBagLayout.getDefaultSharedConstraints();
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.anchor = FGridBagConstraints.Anchor.GB_NORTHWEST;
            gbc.fill = FGridBagConstraints.Fill.GB_NONE;

            // Line labels use the look and feel's text area font, and the same metrics measure
            // widths for wrapping.
            Font font = UIManager.getFont("TextArea.font");
            FontMetrics fm = getFontMetrics(font);

            // Wrapping is used for text wider than a positive wrap width, or for text with a
            // newline. The parameter maxWidth shadows the field, so it decides where lines wrap
            // while the field still caps getPreferredSize.
            if ((maxWidth > 0 && fm.stringWidth(text) > maxWidth) || text.indexOf('\n') != -1) {
                // Lazy init by the instance of BreakIterator
                if (lb == null) {
                    lb = BreakIterator.getLineInstance();
                }

                // Split the text at newlines, wrap lines wider than maxWidth at line break
                // positions and add each resulting line as a label to messagePanel.
                StringTokenizer lineTokenizer = new StringTokenizer(text, "\n", true);
                // Newlines come back as tokens, and a newline adds an empty label only when it
                // starts the text or follows another newline. So A, two newlines, B gives the
                // labels A, empty and B, while a single newline after a line adds nothing.
                boolean isPreviousLineBreaker = true;
                while (lineTokenizer.hasMoreTokens()) {
                    String brokenString = lineTokenizer.nextToken();

                    if (brokenString.startsWith("\n")) {
                        if (isPreviousLineBreaker) {
                            if (!lineTokenizer.hasMoreTokens()) {
                                // Only the last row gets vertical weight, so spare height collects
                                // below it and the earlier lines stay packed at the top.
                                gbc.weighty = 1.0;
                            }
                            addLabel("", gbc, font, fm);
                            gbc.gridy++;
                        }
                        isPreviousLineBreaker = true;
                    } else {
                        isPreviousLineBreaker = false;

                        int strWidth = fm.stringWidth(brokenString);
                        // Measured before wrapping, so a 700-pixel line with a 512-pixel cap still
                        // gives a preferred width of 512.
                        if (strWidth > maxTextWidthNoWrap) {
                            maxTextWidthNoWrap = strWidth;
                        }
                        if (strWidth > maxWidth) {
                            lb.setText(brokenString);
                            // following(0) is the first break after index 0, the end of the first
                            // word; each later break is then tried as the end of the current line.
                            int prevItemIndex = lb.following(0);
                            int nextItemIndex;
                            int lastIndex = 0;

                            while ((nextItemIndex = lb.next()) != BreakIterator.DONE) {
                                // If the text from lastIndex to the next break is too wide, the
                                // line ends at the previous break. For aaa bbb ccc with room for
                                // two words, the breaks at 4, 8 and 11 emit aaa bbb and leave ccc
                                // for the remainder. Words are never split, so a wider word gets a
                                // line of its own.
                                if (fm.stringWidth(brokenString.substring(lastIndex, nextItemIndex).trim()) > maxWidth) {
                                    addLabel(brokenString.substring(lastIndex, prevItemIndex).trim(), gbc, font, fm);
                                    gbc.gridy++;
                                    lastIndex = prevItemIndex;
                                }
                                prevItemIndex = nextItemIndex;
                            }
                            // Whatever follows the last emitted line is added unless it is only
                            // whitespace.
                            if (brokenString.substring(lastIndex).trim().length() > 0) {
                                if (!lineTokenizer.hasMoreTokens()) {
                                    gbc.weighty = 1.0;
                                }
                                addLabel(brokenString.substring(lastIndex).trim(), gbc, font, fm);
                                gbc.gridy++;
                            }
                        } else {
                            if (!lineTokenizer.hasMoreTokens()) {
                                gbc.weighty = 1.0;
                            }
                            addLabel(brokenString, gbc, font, fm);
                            gbc.gridy++;
                        }
                    }
                }
            } else {
                // A single line that fits is left-anchored and given vertical weight, like one
                // plain label.
                maxTextWidthNoWrap = fm.stringWidth(text);
                gbc.weighty = 1.0;
                gbc.anchor = FGridBagConstraints.Anchor.GB_WEST;
                addLabel(text, gbc, font, fm);
            }
        }

        if (savedTextHeight > 0 && text != null && text.equals(currentText) && maxWidth == currentWrapWidth) {
            maxTextHeight = savedTextHeight;
        }
        // Stored only after the comparison above, so that check sees the values of the previous
        // call.
        currentText = text;
        currentWrapWidth = maxWidth;
    }

    protected void addLabel(String string, FGridBagConstraints gbc, Font font, FontMetrics fm) {
        String changedString = string.replace(NONBREAKABLE_HYPHEN, '-');
        FLabel label = new FLabel(changedString);
        label.setForeground(foregroundColor);
        label.setOpaque(false);
        label.setFont(font);
        label.setEnabled(isEnabled());
        // An empty JLabel has no text height, so forcing width 1 and the font height keeps a blank
        // line visible as spacing.
        if (string.trim().length() == 0) {
            label.setPreferredSize(new Dimension(1, fm.getHeight()));
        }
        Dimension size = label.getPreferredSize();

        if (size.width > maxTextWidth) {
            maxTextWidth = size.width;
        }

        // Each line adds its height plus 1 pixel, so three 16-pixel lines give 51.
        maxTextHeight += size.height + 1;
        messagePanel.add(label, gbc);
    }

    @Override
    public void setForeground(Color color) {
        // Stored so that later line labels get this colour. messagePanel is still null if this
        // runs before the field initializers, for example from a superclass constructor.
        foregroundColor = color;
        super.setForeground(color);
        if (messagePanel != null && color != null) {
            messagePanel.setForeground(color);
            Component[] labels = messagePanel.getComponents();
            for (int i = labels.length; --i >= 0;) {
                labels[i].setForeground(color);
            }
        }
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        if (messagePanel != null && color != null) {
            messagePanel.setBackground(color);
        }
    }

    @Override
    public void setOpaque(boolean isOpaque) {
        super.setOpaque(isOpaque);
        getViewport().setOpaque(isOpaque);
        if (messagePanel != null) {
            messagePanel.setOpaque(isOpaque);
        }
    }

    @Override
    public void paint(Graphics g) {
        if (foregroundColor == null && getParent() != null) {
            messagePanel.setForeground(getParent().getForeground());
        }
        super.paint(g);
    }

    @Override
    public Dimension getPreferredSize() {
        // Width is the widest unwrapped line and height the summed line heights, each capped by
        // the field caps and then widened by the border insets.
        int width = maxTextWidthNoWrap;
        int height = maxTextHeight;

        if (width > maxWidth) {
            width = maxWidth;
        }
        if (height > maxHeight) {
            height = maxHeight;
        }

        Border border = getBorder();
        if (border != null) {
            Insets borderInsets = border.getBorderInsets(this);
            width += borderInsets.left + borderInsets.right;
            height += borderInsets.top + borderInsets.bottom;
        }
        return new Dimension(width, height);
    }

    @Override
    public Dimension getMinimumSize() {
        // Without scrolling, the minimum is the wrapped text's full size, so a layout cannot
        // shrink the label and cut lines off.
        return isScrollingAllowed ? super.getMinimumSize() : new Dimension(maxTextWidth, maxTextHeight);
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // Takes label colours and font from the look and feel and removes the scroll pane borders,
        // so the component looks like a plain label.
        LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font");
        setOpaque(false);
        Border emptyBorder = BorderFactory.createEmptyBorder();
        setBorder(emptyBorder);
        setViewportBorder(emptyBorder);
    }

    private void addListeners() {
        addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Object newValue = evt.getNewValue();
                // Calls setEnabled again so the line labels follow. The nested call sets a value
                // that has not changed, so JComponent fires no further event and the cycle stops.
                if (evt.getPropertyName().equals("enabled")) {
                    if (newValue != null && newValue instanceof Boolean) {
                        boolean enabled = (Boolean) newValue;
                        MultiLineLabel.this.setEnabled(enabled);
                    }
                }
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Pushes the state to the existing line labels; labels added later take isEnabled() in
        // addLabel.
        if (messagePanel != null) {
            Component[] labels = messagePanel.getComponents();
            for (int i = labels.length; --i >= 0;) {
                labels[i].setEnabled(enabled);
            }
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        // Each positive width from layout re-wraps the text, so the line count and preferred
        // height follow the assigned width.
        if (width > 0) {
            resizeWidth(width);
        }
    }

}
