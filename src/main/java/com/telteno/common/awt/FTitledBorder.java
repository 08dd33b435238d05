package com.telteno.common.awt;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import static java.awt.RenderingHints.KEY_ANTIALIASING;
import static java.awt.RenderingHints.VALUE_ANTIALIAS_ON;

/**
 * <p>A titled border. Has several variants. You can have a custom rendered titled border.</p>
 *
 * <p>This is an alternative to the <code>TitledBorder</code> in java.</p>
 */

public class FTitledBorder extends AbstractBorder {

   public static final int INDENTION_RIGHT = 10;

   /**
    * Maps the built-in renderers to convenience enums.
    */
   public enum Renderers {
      /**
       * Renderer with the title in a background bar.
       *
       * @see com.telteno.common.awt.FTitledBorder.StylishRenderer
       */
      STYLISH_RENDERER {
         @Override
         Renderer getRenderer(String title) {
            return new StylishRenderer(title);
         }
      },
      /**
       * Renderer with a line next to the title.
       *
       * @see com.telteno.common.awt.FTitledBorder.OutlineRenderer
       */
      OUTLINE_RENDERER {
         @Override
         Renderer getRenderer(String title) {
            return new OutlineRenderer(title);
         }
      },
      /**
       * Renderer with an underline.
       *
       * @see com.telteno.common.awt.FTitledBorder.UnderlineRenderer
       */
      UNDERLINE_RENDERER {
         @Override
         Renderer getRenderer(String title) {
            return new UnderlineRenderer(title);
         }
      },
      /**
       * Renderer with a round border around the titled region.
       *
       * @see com.telteno.common.awt.FTitledBorder.RoundCorneredRenderer
       */
      ROUND_CORNERED_RENDERER {
         @Override
         Renderer getRenderer(String title) {
            return new RoundCorneredRenderer(title);
         }
      };

      abstract Renderer getRenderer(String title);
   }

   static {
      // Runs once when the class loads, before any renderer constructor reads its UIManager
      // values.
      UiUtils.installUiPatches();
   }

   private JComponent owner = null;

   private Renderer renderer = null;

   /**
    * Additional insets added to the renderer's insets.
    */
   private Insets internalInsets = null;

   /**
    * Creates a default titled border.
    *
    * @param title the title text
    * @see #FTitledBorder(String, int, com.telteno.common.awt.FTitledBorder.Renderers)
    */
   public FTitledBorder(String title) {
      // The title-only constructor uses the underline style, while the Insets-only constructor
      // below uses the outline style.
      this(title, Renderers.UNDERLINE_RENDERER);
   }

   /**
    * Creates a titled border with no additional insets.
    *
    * @param title    the title text
    * @param renderer the internal renderer
    * @see #FTitledBorder(String, int, com.telteno.common.awt.FTitledBorder.Renderers)
    */
   public FTitledBorder(String title, Renderers renderer) {
      this(renderer.getRenderer(title));
   }

   /**
    * Creates a titled border with no additional insets.
    *
    * @param renderer the internal renderer
    */
   public FTitledBorder(Renderer renderer) {
      this(new Insets(0, 0, 0, 0), renderer);
   }

   /**
    * Creates a default titled border with specified left indent and default {@link #INDENTION_RIGHT} right indent.
    *
    * @param title      the title text
    * @param leftIndent the specified indent
    * @see #FTitledBorder(String, int, com.telteno.common.awt.FTitledBorder.Renderers)
    */
   public FTitledBorder(String title, int leftIndent) {
      this(title, new Insets(0, leftIndent, 0, INDENTION_RIGHT));
   }

   /**
    * Creates a titled border with the outline renderer and the specified additional insets.
    *
    * @param title        the title text
    * @param internalSize specifies any additionally desired insets
    * @see #FTitledBorder(String, int, com.telteno.common.awt.FTitledBorder.Renderers)
    */
   public FTitledBorder(String title, Insets internalSize) {
      this(title, internalSize, Renderers.OUTLINE_RENDERER);
   }

   /**
    * Creates a titled border with a specified left indent and default {@link #INDENTION_RIGHT} right indent.
    *
    * @param title      the title text
    * @param leftIndent the specified indent
    * @param renderer   the internal renderer
    */
   public FTitledBorder(String title, int leftIndent, Renderers renderer) {
      this(title, new Insets(0, leftIndent, 0, INDENTION_RIGHT), renderer);
   }

   /**
    * Creates a titled border with the specified additional insets.
    *
    * @param title        the title text
    * @param internalSize specifies any additionally desired insets
    * @param renderer     the internal renderer
    */
   public FTitledBorder(String title, Insets internalSize, Renderers renderer) {
      this(internalSize, renderer.getRenderer(title));
   }

   /**
    * Creates a titled border with a specified left indent and default {@link #INDENTION_RIGHT} right indent.
    *
    * @param leftIndent the specified indent
    * @param renderer   the custom renderer
    */
   public FTitledBorder(int leftIndent, Renderer renderer) {
      this(new Insets(0, leftIndent, 0, INDENTION_RIGHT), renderer);
   }

   /**
    * Creates a titled border with the specified additional insets.
    *
    * @param internalSize specifies any additionally desired insets
    * @param renderer     the custom renderer
    */
   public FTitledBorder(Insets internalSize, Renderer renderer) {
      internalInsets = internalSize;
      // During construction owner is still null, so no revalidation happens here.
      setRenderer(renderer);
   }

   @Override
   public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
      // Records the component being painted so that later title and font setters know what to
      // repaint. The border must be installed on a JComponent, or this cast throws. Until the
      // first paint, owner stays null and the setters only update the renderer.
      owner = (JComponent) c;

      // The renderer component is painted through a cell renderer pane attached to the content pane.
      JComponent toBeRendered = renderer.getComponent();
      Container container = (Container) c;
      CellRendererPane rendererPane = getCellRendererPane(toBeRendered, container);
      // Paints the renderer component over the full border bounds, validating it first. The
      // component must cover the area reserved by getBorderInsets, because nothing else paints the
      // border.
      rendererPane.paintComponent(g, toBeRendered, container, x, y, width, height, true);
   }

   @Override
   public boolean isBorderOpaque() {
      return renderer.getComponent().isOpaque();
   }

   @Override
   public Insets getBorderInsets(Component c) {
      return getBorderInsets(c, new Insets(0, 0, 0, 0));
   }

   @Override
   public Insets getBorderInsets(Component c, Insets insets) {
      // The renderer fills the insets first and the additional insets are added afterwards, so
      // this order must stay. For example, RoundCorneredRenderer with a 16 px title and a left
      // indent of 8 gives top 16, left 3 + 8 = 11, bottom 3 and right 3 + INDENTION_RIGHT = 13.
      renderer.getBorderInsets(insets);
      insets.top += internalInsets.top;
      insets.left += internalInsets.left;
      insets.bottom += internalInsets.bottom;
      insets.right += internalInsets.right;
      return insets;
   }

   /**
    * Retrieves the title.
    *
    * @return the title
    */
   public String getTitle() {
      return renderer.getRendererText();
   }

   /**
    * Sets the title.
    *
    * @param title the title
    */
   public void setTitle(String title) {
      renderer.setRendererText(title);
      updateWithoutLayoutChange();
   }

   /**
    * Retrieves the title font.
    *
    * @return the title font
    */
   public Font getTitleFont() {
      return renderer.getRendererFont();
   }

   /**
    * Sets the title font.
    *
    * @param font the font
    */
   public void setTitleFont(Font font) {
      renderer.setRendererFont(font);
      updateWithLayoutChange();
   }

   /**
    * Retrieves the title background color.
    *
    * @return the title background color
    */
   public Color getTitleBackground() {
      return renderer.getRendererBackground();
   }

   /**
    * Sets the title background color.
    *
    * @param color the background color
    */
   public void setTitleBackground(Color color) {
      renderer.setRendererBackground(color);
      updateWithoutLayoutChange();
   }

   /**
    * Retrieves the title foreground color.
    *
    * @return the title foreground color
    */
   public Color getTitleForeground() {
      return renderer.getRendererForeground();
   }

   /**
    * Sets the title foreground color.
    *
    * @param color the foreground color
    */
   public void setTitleForeground(Color color) {
      renderer.setRendererForeground(color);
      updateWithoutLayoutChange();
   }

   public Dimension getMinimumSize(Component c) {
      Insets insets = getBorderInsets(c);
      Dimension minSize = new Dimension(insets.right + insets.left, insets.top + insets.bottom);

      // The renderer's preferred width is the minimum width; the height is already covered by the border insets.
      int rendWidth = renderer.getComponent().getPreferredSize().width;
      // The minimum width grows to the renderer's preferred width when the insets fall short of
      // it. For example, insets of 3 + 3 with an 80 px title give 80.
      if (minSize.width < rendWidth) {
         minSize.width = rendWidth;
      }

      return minSize;
   }

   /**
    * Retrieve the internal renderer.
    *
    * @return the renderer
    */
   public Renderer getRenderer() {
      return renderer;
   }

   /**
    * Sets the internal renderer.
    *
    * @param renderer the renderer, never <code>null</code>
    */
   public void setRenderer(Renderer renderer) {
      this.renderer = renderer;
      updateWithLayoutChange();
   }

   /**
    * Update without layout change.
    */
   private void updateWithoutLayoutChange() {
      if (owner != null) {
         // Only the title strip is repaint-requested, from the top of the owner down to the
         // renderer's preferred height. Changes made through these setters do not change the
         // insets.
         owner.repaint(0, 0, 0, owner.getWidth(), renderer.getComponent().getPreferredSize().height);
      }
   }

   /**
    * Update with layout change.
    */
   private void updateWithLayoutChange() {
      if (owner != null) {
         // Font or renderer changes can alter the insets, so the owner is laid out again as well
         // as repainted.
         UiUtils.revalidateAndRepaint(owner);
      }
   }

   /**
    * Based on the JComponent parent, retrieve a suitable cell rendering pane.
    *
    * @param component    the component
    * @param container the parent
    * @return the pane
    */
   private static CellRendererPane getCellRendererPane(Component component, Container container) {
      // Reuses the pane the component already sits in, so repeated paints do not create a new pane
      // each time. The pane is re-added only when its parent is no longer this container's
      // top-level child.
      Container shell = component.getParent();

      if (shell instanceof CellRendererPane) {
         container = getContentPane(container);
         if (shell.getParent() != container) {
            container.add(shell);
         }
      } else {
         shell = new CellRendererPane();
         shell.add(component);
         // If the add is rejected, the exception is logged and the unattached pane is still
         // returned, so painting goes ahead.
         try {
            container = getContentPane(container);
            container.add(shell);
         } catch (IllegalArgumentException iae) {
            ErrorLog.log(iae);
         }

      }
      return (CellRendererPane) shell;
   }

   /**
    * Retrieves the content display pane for this container.
    *
    * @param container the container
    * @return the content pane
    */
   private static Container getContentPane(Container container) {
      // Walks up to the container whose direct parent is a Window. The component must therefore be
      // inside a Window's hierarchy when it is painted.
      while (!(container.getParent() instanceof Window)) {
         container = container.getParent();
      }

      return container;
   }

   /**
    * Renders the titled border region. Extenders must assure to make the supplied <code>JComponent</code>
    * large enough to cover the default bounds used as the border.
    *
    * @see #getBorderInsets(java.awt.Component, java.awt.Insets)
    */
   public interface Renderer {
      String getRendererText();

      void setRendererText(String title);

      Font getRendererFont();

      void setRendererFont(Font font);

      Color getRendererForeground();

      void setRendererForeground(Color foreground);

      Color getRendererBackground();

      void setRendererBackground(Color background);

      void getBorderInsets(Insets insets);

      JComponent getComponent();
   }

   /**
    * With an underline decoration.
    */
   private static final class UnderlineRenderer extends AbstractTitledBorderRenderer {

      private UnderlineRenderer(String text) {
         super(new FGridBagLayout(), text);

         label.setFont(UIManager.getFont("FTitledBorder.underline.font"));
         // The negative top and bottom insets pull the label 2 px up and 1 px down, tightening the
         // gap to the separator.
         label.setBorder(new EmptyBorder(-2, 0, -1, 0));

         add(label,
             FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 0, 0));

         add(new FSeparator(),
             FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 0, Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 0, 0, 6,
                                                 0));

         // This empty row takes all the extra height (weighty 1.0), which keeps the title and line
         // pinned to the top.
         add(UiUtils.createStrut(),
             FGridBagLayout.getSharedConstraints(0, 2, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 0, 0));
      }
   }

   /**
    * With a spanning line decoration next to the title.
    */
   private static final class OutlineRenderer extends AbstractTitledBorderRenderer {

      private OutlineRenderer(String text) {
         super(new FGridBagLayout(), text);

         FontMetrics fm = getFontMetrics(label.getFont());
         // Half the font height plus the label's 5 px top inset puts the separator at the label's
         // vertical middle. For example, a 16 px line height gives a separator top inset of 5 + 8
         // = 13.
         int ins = fm.getHeight() / 2;

         add(label,
             FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 5, 0, 0, 5));

         add(new FSeparator(),
             FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_HORIZONTAL, 5 + ins,
                                                 0, 0, 0));
      }
   }

   /**
    * With the text rendered in a background bar decoration.
    */
   private static final class StylishRenderer extends AbstractTitledBorderRenderer {

      private StylishRenderer(String text) {
         super(new FGridBagLayout(), text);

         Color controlColor = UIManager.getColor("control");
         // The same darker shade fills the label and its 3 px left matte, so the bar extends
         // seamlessly past the text on the left.
         Color backgroundColor = controlColor.darker();

         label.setFont(UIManager.getFont("FTitledBorder.stylish.font"));
         label.setForeground(UIManager.getColor("TextArea.background"));
         label.setOpaque(true);
         label.setBackground(backgroundColor);
         label.setBorder(new MatteBorder(0, 3, 0, 0, backgroundColor));

         add(label,
             FGridBagLayout
                   .getSharedConstraints(0, 0, 1, 1, 1.0, 0, Anchor.GB_NORTHWEST, Fill.GB_BOTH, 0, 0, 0, 0, 0, 2));

         // This filler row absorbs the remaining height so that the bar stays at the top.
         add(UiUtils.createStrut(),
             FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 0, 0, 0));
      }
   }

   /**
    * With rounded corners around the associated region.
    */
   private static final class RoundCorneredRenderer extends AbstractTitledBorderRenderer {

      private RoundCorneredRenderer(String text) {
         super(new FGridBagLayout(), text);

         label.setOpaque(true);
         label.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 4));

         // The 7 px left inset starts the title past the rounded corner of the frame.
         add(label, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_NONE, 0, 7,
                                                        0, 0));
      }

      @Override
      public void getBorderInsets(Insets insets) {
         int titleHeight = label.getPreferredSize().height;

         // The top inset is at least 3 even when the title has no height, matching the other three
         // sides.
         insets.top = Math.max(titleHeight, 3);
         insets.right = 3;
         insets.bottom = 3;
         insets.left = 3;
      }

      @Override
      public void paintComponent(Graphics g) {
         Graphics2D g2 = (Graphics2D) g;
         Color cSaved = g2.getColor();
         // The antialiasing hint and the colour are saved and restored at the end, because the
         // Graphics object is shared with the rest of the paint.
         Object aaValue = g2.getRenderingHint(KEY_ANTIALIASING);
         g2.setRenderingHint(KEY_ANTIALIASING, VALUE_ANTIALIAS_ON);

         Insets insets = getInsets();
         int width = getWidth() - insets.left - insets.right;
         int height = getHeight() - insets.top - insets.bottom;
         int diameter = UiUtils.getRoundRectDiameter(4);
         int titleHeight = label.getPreferredSize().height;

         g2.setColor(Style.getContainerBackground());
         // The frame starts half a title height down, so the opaque label covers the top edge
         // across its middle. The -1 keeps the stroke inside the component's bounds.
         g2.fillRoundRect(insets.left, insets.top + titleHeight / 2, width - 1, height - (titleHeight / 2) - 1, diameter,
                          diameter);

         g2.setColor(Style.BORDER_COLOR);
         g2.drawRoundRect(insets.left, insets.top + titleHeight / 2, width - 1, height - (titleHeight / 2) - 1, diameter,
                          diameter);

         g2.setRenderingHint(KEY_ANTIALIASING, aaValue);
         g2.setColor(cSaved);
      }
   }
}
