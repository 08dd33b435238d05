/*
 * Builds a scroll pane with style colours, a line border, plain panels in all four corners and
 * scroll bars that take no focus. The static block calls UiUtils.installUiPatches once, when the
 * class is initialised, before any instance is made. The nested viewport fills the area to the
 * right of and below a smaller view with its background, and turns non-positive image sizes into
 * 1x1. When its view is a JTable, it also reports the table's minimum size as its own and adds a
 * mouse listener that clears the table's selection or gives it focus.
 */
package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.ViewportLayout;

public class FScrollPane
  extends JScrollPane
{
  static
  {
    UiUtils.installUiPatches();
  }
  
  public FScrollPane() {}
  
  public FScrollPane(Component view)
  {
    super(view);
  }
  
  public FScrollPane(int vsbPolicy, int hsbPolicy)
  {
    super(vsbPolicy, hsbPolicy);
  }
  
  public FScrollPane(Component view, int vsbPolicy, int hsbPolicy)
  {
    super(view, vsbPolicy, hsbPolicy);
  }
  
  protected JViewport createViewport()
  {
    return new FViewport();
  }
  
  public JScrollBar createHorizontalScrollBar()
  {
    JScrollBar horizontalScrollBar = super.createHorizontalScrollBar();
    // A non-focusable scroll bar is skipped by keyboard focus traversal.
    horizontalScrollBar.setFocusable(false);
    return horizontalScrollBar;
  }
  
  public JScrollBar createVerticalScrollBar()
  {
    JScrollBar verticalScrollBar = super.createVerticalScrollBar();
    verticalScrollBar.setFocusable(false);
    return verticalScrollBar;
  }
  
  public void updateUI()
  {
    super.updateUI();
    
    setBackground(Style.getContainerBackground());
    // A new panel is made for each corner, because one component can have only one parent.
    setCorner(LOWER_LEFT_CORNER, createCorner());
    setCorner(LOWER_RIGHT_CORNER, createCorner());
    setCorner(UPPER_LEFT_CORNER, createCorner());
    setCorner(UPPER_RIGHT_CORNER, createCorner());
    setBorder(BorderFactory.createLineBorder(Style.BORDER_COLOR));
  }
  
  private Component createCorner()
  {
    FPanel corner = new FPanel();
    corner.setOpaque(true);
    corner.setBackground(UIManager.getColor("control"));
    return corner;
  }
  
  private static final class FViewport
    extends JViewport
  {
    /**
     * view mirrors the current view for painting; table is non-null only while that view is a
     * JTable; selectionCleaner is created once and reused.
     */
    private Component view = null;
    private JTable table = null;
    private MouseListener selectionCleaner = null;
    
    public void updateUI()
    {
      super.updateUI();
      
      setBackground(Style.getContainerBackground());
    }
    
    protected LayoutManager createLayoutManager()
    {
      return new ViewportLayout()
      {
        public Dimension minimumLayoutSize(Container parent)
        {
          // For a table view, the layout's minimum size is the table's own minimum size instead of
          // ViewportLayout's.
          if (table != null) {
            return table.getMinimumSize();
          }
          return super.minimumLayoutSize(parent);
        }
      };
    }
    
    public Image createImage(int width, int height)
    {
      // For example, createImage(0, 50) returns a 1x1 image instead of asking for an empty one.
      if ((width > 0) && (height > 0)) {
        return super.createImage(width, height);
      }
      return super.createImage(1, 1);
    }
    
    protected void paintComponent(Graphics g)
    {
      if (isOpaque())
      {
        Component view = this.view;
        if (view != null)
        {
          Color b = getBackground();
          if (b != null)
          {
            g.setColor(b);
            // A 200x100 view in a 300x150 viewport fills x 200 to 300 over the top 100 rows, then
            // y 100 to 150 across the full 300.
            Rectangle r = view.getBounds();
            int w = r.width;
            int h = r.height;
            int width = getWidth();
            int height = getHeight();
            if (width > w) {
              g.fillRect(w, 0, width - w, h);
            }
            if (height > h) {
              g.fillRect(0, h, width, height - h);
            }
          }
        }
      }
      super.paintComponent(g);
    }
    
    public void setView(Component view)
    {
      this.view = view;
      
      super.setView(view);
      if (view instanceof JTable)
      {
        this.table = (JTable)view;
        // The viewport takes the table's background, so the filled margins match the table.
        setBackground(view.getBackground());
        if (this.selectionCleaner == null) {
          this.selectionCleaner = new SelectionCleaner();
        }
        // Removed first, so setting a table again does not add the listener twice.
        removeMouseListener(this.selectionCleaner);
        addMouseListener(this.selectionCleaner);
      }
      else
      {
        // A view that is not a table drops the table reference and detaches the listener, so no
        // stale table is cleared later.
        this.table = null;
        if (this.selectionCleaner != null) {
          removeMouseListener(this.selectionCleaner);
        }
      }
    }
    
    private final class SelectionCleaner
      extends MouseAdapter
    {
      public void mousePressed(MouseEvent event)
      {
        Point p = event.getPoint();
        // A left-button press at a point that has no row or no column under it clears the table's
        // selection.
        if (((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && 
          ((table.rowAtPoint(p) == -1) || (table.columnAtPoint(p) == -1))) {
          table.clearSelection();
        }
        // A right-button press moves focus to the table.
        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
          table.requestFocus();
        }
      }
    }
  }
}
