package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.SwingConstants;

import org.apache.commons.lang.ArrayUtils;

import sun.swing.SwingUtilities2;

/**
 * Button used in TabbedPaneUI. It has two versions - vertical or horizontal.
 */
final class TabButton extends FRadioButton {
   /**
    * Shared empty array for null text, so loops over lines run zero times instead of failing.
    */
   private static final String[] NO_LINES = ArrayUtils.EMPTY_STRING_ARRAY;

   /** orientation of this tab button */
   private int tabPlacement;
   /** text lines */
   private String[] lines;
   /**
    * Line that holds the displayed mnemonic, or -1 if there is none or the index falls past the
    * last line.
    */
   private int displayedMnemonicLineIndex;
   /**
    * Column of the mnemonic within its line. This is only recomputed when a mnemonic index is set.
    */
   private int displayedMnemonicIndexInLine;
   private final int padding;

   TabButton(int tabPlacement, String text, Icon icon, int padding) {
      super(text, icon, false);
      // The super constructor calls setText only for a non-null text.
      if(text == null) {
         lines = NO_LINES;
      }
      this.tabPlacement = tabPlacement;
      this.padding = padding;
   }

   @Override
   public void updateUI() {
      super.updateUI(); // Unfortunately, is called from constructor
      setRolloverEnabled(true);    // Settings from protected-constructor JToggleButton(String, Icon, boolean)
      setOpaque(false);            // Settings from protected-constructor AbstractButton()
      setBorder(BorderFactory.createEmptyBorder());
   }

   /**
    * Lines are split before super.setText so that the mnemonic update below sees the new lines.
    * split drops trailing empty strings: "a\n" gives one line, and "" gives a single empty line.
    */
   @Override
   public void setText(final String text) {
      lines = text != null ? text.split("\n") : NO_LINES;
      super.setText(text);
      updateDisplayedMnemonicProperties();
   }

   @Override
   public void setDisplayedMnemonicIndex(int index) throws IllegalArgumentException {
      super.setDisplayedMnemonicIndex(index);
      updateDisplayedMnemonicProperties();
   }

   /**
    * Maps the flat mnemonic index onto a line and column, counting the lines as if joined with
    * their line breaks. With lines "ab" and "cd", index 3 gives line 1, column 0.
    */
   private void updateDisplayedMnemonicProperties() {
      int index = getDisplayedMnemonicIndex();
      displayedMnemonicLineIndex = -1;
      if(index != -1) {
         for(int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int length = line.length();
            if(index < length) {
               displayedMnemonicLineIndex = i;
               break;
            }
            index -= length + 1;
         }
         displayedMnemonicIndexInLine = index;
      }
   }

   /**
    * The order matters. The border is drawn over the background, and the focus ring uses the text
    * bounds that paintIconAndText fills in.
    */
   @Override
   public void paintComponent(Graphics g) {
      Graphics2D g2 = (Graphics2D) g;
      paintBackground(g2);
      paintBorder(g2);

      final Rectangle iconAndTextBounds = new Rectangle();
      paintIconAndText(g2, iconAndTextBounds);
      if(hasFocus()) {
         paintFocus(g2, iconAndTextBounds);
      }
   }

   private void paintBackground(Graphics2D g2) {
      final Shape oldClip = g2.getClip();
      final Paint oldPaint = g2.getPaint();

      boolean top = tabPlacement == SwingConstants.TOP;
      boolean selected = isSelected();
      // Unselected tabs give up one pixel on the side facing the content (the bottom for top tabs,
      // the right for side tabs). Selected tabs use the full size.
      int width = getWidth() - (selected || top ? 0 : 1);
      int height = getHeight() - (selected || !top ? 0 : 1);

      // Shrink clip rectangle because D2D drawRoundRect and fillRoundRect draw pixels outside of it's boundaries.
      g2.clip(new Rectangle(0, 0, width, height));

      int diameter = UiUtils.getRoundRectDiameter(4);
      // Selected border is little tricky - we have to paint it out of clip because bottom-right rounded corner is
      // not visible from TabbedPaneUI.
      if(top) {
         // Unselected tabs start 3px lower, so the selected tab stands taller. The shape extends
         // one diameter past the clip, so only the outer corners are rounded.
         g2.clip(new RoundRectangle2D.Double(0, selected ? 0 : 3, width, height + diameter, diameter, diameter));
      } else {
         g2.clip(new RoundRectangle2D.Double(selected ? 0 : 3, 0, width + diameter, height, diameter, diameter));
      }

      // Paint base background
      g2.setPaint(Style.getTabButtonBackground(this));
      g2.fillRect(0, 0, width, height);

      if(!selected && model.isRollover()) {
         // Paint hover effect
         g2.setPaint(Style.getTabButtonHoverPaint(this));
         g2.fillRect(0, 0, width, height);
      }

      // Restores the clip and paint because the same Graphics is used next for the border and
      // text.
      g2.setClip(oldClip);
      g2.setPaint(oldPaint);
   }

   private void paintBorder(Graphics2D g2) {
      final Shape oldClip = g2.getClip();
      final Paint oldPaint = g2.getPaint();

      Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      g2.setPaint(Style.getTabButtonBorderColor(this));

      int diameter = UiUtils.getRoundRectDiameter(4);
      int width = getWidth();
      int height = getHeight();

      g2.clip(new Rectangle(0, 0, width, height));

      boolean selected = isSelected();
      if(tabPlacement == SwingConstants.TOP) {
         // paint rounded rect
         g2.drawRoundRect(0, selected ? 0 : 3, width - 1, height + diameter, diameter, diameter);
         if(!selected) {
            // Hide round corner at the bottom
            g2.setPaint(Style.BORDER_COLOR);
            g2.fillRect(0, height - 1, width - 1, height - 1);
         }
      } else {
         // paint rounded rect
         g2.drawRoundRect(selected ? 0 : 3, 0, width + diameter, height - 1, diameter, diameter);
         if(!selected) {
            // Hide round corner at the right
            g2.setPaint(Style.BORDER_COLOR);
            g2.fillRect(width - 1, 0, width - 1, height - 1);
         }
      }

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
      g2.setClip(oldClip);
      g2.setPaint(oldPaint);
   }

   private void paintIconAndText(Graphics2D g2, Rectangle iconAndTextBounds) {
      // Mark iconAndTextBounds as empty
      iconAndTextBounds.x = -1;

      int width = getWidth();
      int height = getHeight();

      final Icon icon = getIcon();
      final int offsetFromIcon = (icon != null) ? icon.getIconWidth() + 8 : 0;
      // Get available space - at least 10 pixels around
      int availLineWidth = width - 8 - 2 - offsetFromIcon;

      final Font currentFont = Style.getTabButtonFont(this);

      // Left horizontal margin is set to 5 plus padding
      int maxLineWidth = Math.min(getMaxLineWidth(currentFont), availLineWidth);
      // if this is top tab then align fragment to center and do not count padding in
      // offset from left edge
      final int leftHorizontalMargin = 5 + getPadding();
      // Top tabs centre the content. For example, with width 120, maxLineWidth 50 and no icon:
      // (120 - 92) / 2 = 14, plus 5 + padding.
      int baseX = ((tabPlacement == SwingConstants.TOP)
              ? (width - (42 + maxLineWidth + offsetFromIcon)) / 2
              : 0)
              + leftHorizontalMargin;

      if(icon != null) {
         int iconHeight = icon.getIconHeight();
         int iconY = (height - iconHeight) / 2;
         icon.paintIcon(this, g2, baseX, iconY);
      }

      if(lines != null) {
         final int linesLength = lines.length;
         g2.setFont(currentFont);
         FontMetrics fontMetrics = g2.getFontMetrics();
         int ascent = fontMetrics.getAscent();
         int textHeight = ascent + fontMetrics.getDescent();
         int fullTextHeight = textHeight * linesLength;
         int lineX = baseX + offsetFromIcon;
         // Text starts at a fixed 7px from the top, while the icon is centred vertically.
         int lineY = 6 + 1 + ascent;

         iconAndTextBounds.x = lineX;
         iconAndTextBounds.y = lineY - ascent;
         // Covers only the text, because lineX equals x here; the icon is excluded.
         iconAndTextBounds.width = (lineX - iconAndTextBounds.x) + maxLineWidth;
         iconAndTextBounds.height = fullTextHeight;

         for (int i = 0; i < linesLength; i++) {
            String line = lines[i];
            int lineWidth = fontMetrics.stringWidth(line);
            // Truncates a line so that "..." plus the kept prefix fits. The character that first
            // overflows and everything after it are dropped.
            if(lineWidth > availLineWidth) {
               String clipString = "...";
               lineWidth = fontMetrics.stringWidth(clipString);
               int lineLength = line.length();
               int j;
               for (j = 0; j < lineLength; j++) {
                  lineWidth += fontMetrics.charWidth(line.charAt(j));
                  if(lineWidth > availLineWidth) {
                     break;
                  }
               }
               line = line.substring(0, j) + clipString;
            }
            if(i == displayedMnemonicLineIndex && UiUtils.mnemonicsShown()) {
               SwingUtilities2.drawStringUnderlineCharAt(this, g2, line, displayedMnemonicIndexInLine, lineX, lineY);
            } else{
               SwingUtilities2.drawString(this, g2, line, lineX, lineY);
            }
            lineY += textHeight;
         }
      }
   }

   private void paintFocus(Graphics2D g2, Rectangle iconAndTextBounds) {
      if(iconAndTextBounds.x == -1) {
         // Empty rectangle, do not paint focus
         return;
      }
      // Grows the ring by 2px on each side of the text.
      drawDashedRoundedRect(g2, iconAndTextBounds.x - 2, iconAndTextBounds.y - 2, iconAndTextBounds.width + 4,
              iconAndTextBounds.height + 4);
   }

   /**
    * Dots every 2px along each edge, leaving 5px at every corner. Two dots per corner then suggest
    * the rounding.
    */
   private static void drawDashedRoundedRect(Graphics g, int x, int y, int width, int height) {
      for(int vx = x + 5; vx < x + width - 5; vx += 2) {
         g.fillRect(vx, y, 1, 1);
         g.fillRect(vx, y + height - 1, 1, 1);
      }
      for(int vy = y + 5; vy < y + height - 5; vy += 2) {
         g.fillRect(x, vy, 1, 1);
         g.fillRect(x + width - 1, vy, 1, 1);
      }
      g.fillRect((x) + 1, (y) + 3, 1, 1);
      g.fillRect((x) + 3, (y) + 1, 1, 1);
      g.fillRect((x + width - 1) - 1, (y) + 3, 1, 1);
      g.fillRect((x + width - 1) - 3, (y) + 1, 1, 1);
      g.fillRect((x) + 1, (y + height - 1) - 3, 1, 1);
      g.fillRect((x) + 3, (y + height - 1) - 1, 1, 1);
      g.fillRect((x + width - 1) - 1, (y + height - 1) - 3, 1, 1);
      g.fillRect((x + width - 1) - 3, (y + height - 1) - 1, 1, 1);
   }

   /**
    * Max and min sizes default to this value, so layouts neither stretch nor shrink the tab.
    */
   @Override
   public Dimension getPreferredSize() {
      if(isPreferredSizeSet()) {
         return super.getPreferredSize();
      }
      Dimension prefSize = new Dimension();
      final Icon icon = getIcon();
      final int offsetFromIcon = (icon != null) ? icon.getIconWidth() + 8 : 0;

      if(tabPlacement == SwingConstants.TOP) {
         // Width of button will be aligned to grid. Align also border width.
         prefSize.width = Style.alignToGrid(
                 5 +            // Left margin
                         getPadding() + // Additional margin
                         offsetFromIcon // Gap between image and text
                         + getMaxLineWidth() //Text width
                         + getPadding() // Additional margin
                         + 5 // right margin
         );
         prefSize.height = 4 + Style.alignToGrid(
                 8 + Math.max(icon != null ? icon.getIconHeight() : 0, getSumLineHeight())) + 1;
      } else {
         // Width of button will be aligned to grid. Align also border width.
         prefSize.width = 4 + Style.alignToGrid(5 + getPadding() + // Left margin + Additional margin
                 offsetFromIcon           // Gap between image and text
                 + getMaxLineWidth() //Text width
                 + getPadding()) + 1; // Additional margin
         prefSize.height = Style.alignToGrid(
                 8 + Math.max(icon != null ? icon.getIconHeight() : 0, getSumLineHeight()) + 8);
      }
      return prefSize;
   }

   private int getPadding() {
      return padding;
   }

   @Override
   public Dimension getMaximumSize() {
      if(isMaximumSizeSet()) {
         return super.getMaximumSize();
      }
      return getPreferredSize();
   }

   @Override
   public Dimension getMinimumSize() {
      if(isMinimumSizeSet()) {
         return super.getMinimumSize();
      }
      return getPreferredSize();
   }

   /**
    * Measured with the selected-tab font, so the preferred width does not change when selection
    * changes.
    */
   private int getMaxLineWidth() {
      return getMaxLineWidth(Style.getSelectedTabButtonFont());
   }

   private int getMaxLineWidth(Font font) {
      FontMetrics fm = getFontMetrics(font);
      int maxWidth = 0;

      // No lines gives 0.
      for (int i = lines.length; --i >= 0; ) {
         int lineWidth = fm.stringWidth(lines[i]);
         if(lineWidth > maxWidth) {
            maxWidth = lineWidth;
         }
      }
      return maxWidth;
   }

   private int getSumLineHeight() {
      FontMetrics fm = getFontMetrics(getFont());
      // Uses the component font rather than the tab font. No lines gives height 0.
      return (fm.getAscent() + fm.getDescent()) * lines.length;
   }

}
