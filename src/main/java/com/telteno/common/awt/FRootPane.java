/*
 * Provides a root pane that can hold an extra window title bar above the menu bar and content
 * pane, and lays all three out as a vertical stack. The title bar goes into the layered pane's
 * frame-content layer, and resizing controls go into its drag layer. The custom root layout sums
 * the visible bars' and content pane's heights, takes the widest width, and adds the insets. When
 * the parent window is an undecorated FDialog or FFrame, WindowDecorator paints the decoration
 * before the children are drawn.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.WindowTitleBar;
import com.telteno.common.style.Style;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;

public class FRootPane
  extends JRootPane
{
  /**
   * Null means no title bar; while set, it is a child of the layered pane and is laid out first,
   * at the top.
   */
  private WindowTitleBar windowTitleBar;
  
  public WindowTitleBar getWindowTitleBar()
  {
    return windowTitleBar;
  }
  
  public void setWindowTitleBar(WindowTitleBar windowTitleBar)
  {
    // Removes the old bar only if it is still a child of the layered pane, so a bar that has
    // already moved to another parent is left alone.
    if ((this.windowTitleBar != null) && (this.windowTitleBar.getParent() == layeredPane)) {
      layeredPane.remove(this.windowTitleBar);
    }
    this.windowTitleBar = windowTitleBar;
    if (windowTitleBar != null) {
      layeredPane.add(windowTitleBar, JLayeredPane.FRAME_CONTENT_LAYER);
    }
  }
  
  public FRootPane()
  {
    setOpaque(true);
  }
  
  public void updateUI()
  {
    super.updateUI();
    
    // Runs after super.updateUI so the style colour, not the look-and-feel default, is the one
    // that remains.
    setBackground(Style.getContainerBackground());
  }
  
  protected Container createContentPane()
  {
    FPanel contentPane = new FPanel();
    // A root pane named "main" gives "main.contentPane"; an unnamed one gives "null.contentPane",
    // since string concatenation turns null into "null".
    contentPane.setName(getName() + ".contentPane");
    return contentPane;
  }
  
  protected LayoutManager createRootLayout()
  {
    return new JRootPane.RootLayout()
    {
      public Dimension preferredLayoutSize(Container parent)
      {
        return getLayoutSize(SizeType.PREFERRED_SIZE);
      }
      
      public Dimension minimumLayoutSize(Container parent)
      {
        return getLayoutSize(SizeType.MINIMUM_SIZE);
      }
      
      public Dimension maximumLayoutSize(Container target)
      {
        return getLayoutSize(SizeType.MAXIMUM_SIZE);
      }
      
      // A null or hidden component adds 0. With zero insets, a 300x24 title bar, a 250x20 menu bar
      // and a 400x300 content pane give 400 wide (the maximum) by 344 high (the sum).
      private Dimension getLayoutSize(SizeType sizeType)
      {
        Insets insets = getInsets();
        
        Dimension windowTitleBarPreferredSize = getSize(windowTitleBar, sizeType);
        
        Dimension menuBarPreferredSize = getSize(menuBar, sizeType);
        
        Dimension contentPanePreferredSize = getSize(contentPane, sizeType);
        
        return new Dimension(insets.left + Math.max(windowTitleBarPreferredSize.width, Math.max(menuBarPreferredSize.width, contentPanePreferredSize.width)) + insets.right, insets.top + windowTitleBarPreferredSize.height + menuBarPreferredSize.height + contentPanePreferredSize.height + insets.bottom);
      }
      
      private Dimension getSize(Component component, SizeType sizeType)
      {
        Dimension size;
        if ((component != null) && (component.isVisible())) {
          size = sizeType.getSize(component);
        } else {
          size = new Dimension(0, 0);
        }
        return size;
      }
      
      public void layoutContainer(Container parent)
      {
        // The layered and glass panes fill the area inside the insets; the bars and content pane
        // use layered-pane coordinates, so they start at 0.
        Rectangle parentBounds = parent.getBounds();
        Insets insets = getInsets();
        int width = parentBounds.width - insets.right - insets.left;
        
        int height = parentBounds.height - insets.top - insets.bottom;
        
        layoutPane(layeredPane, insets, width, height);
        layoutPane(glassPane, insets, width, height);
        
        // y moves down past each visible bar: a 24-pixel title bar and a 20-pixel menu bar put the
        // content pane at y=44 with height minus 44.
        int y = 0;
        y = layoutBar(windowTitleBar, width, y);
        y = layoutBar(menuBar, width, y);
        if (contentPane != null) {
          contentPane.setBounds(0, y, width, height - y);
        }
      }
      
      private void layoutPane(Component pane, Insets insets, int width, int height)
      {
        if (pane != null) {
          pane.setBounds(insets.left, insets.top, width, height);
        }
      }
      
      private int layoutBar(JComponent bar, int width, int y)
      {
        // A hidden bar takes no space; a visible one is stretched to the full width at its
        // preferred height.
        if ((bar != null) && (bar.isVisible()))
        {
          Dimension preferredSize = bar.getPreferredSize();
          bar.setBounds(0, y, width, preferredSize.height);
          
          y += preferredSize.height;
        }
        return y;
      }
    };
  }
  
  void addResizingControlComponent(JComponent control)
  {
    // The drag layer sits above the frame-content layer, so these controls stay over the title bar
    // and content.
    layeredPane.add(control, JLayeredPane.DRAG_LAYER);
  }
  
  protected void paintChildren(Graphics g)
  {
    Container parent = getParent();
    
    boolean undecorated = false;
    FrameOrDialog frameOrDialog = null;
    if (parent instanceof FDialog)
    {
      FDialog dialog = (FDialog)parent;
      undecorated = dialog.isUndecorated();
      frameOrDialog = dialog;
    }
    else if (parent instanceof FFrame)
    {
      FFrame frame = (FFrame)parent;
      undecorated = frame.isUndecorated();
      frameOrDialog = frame;
    }
    // Decoration is painted only for an undecorated FDialog or FFrame parent, so frameOrDialog is
    // never null here; it is drawn before the children so they appear over it.
    if (undecorated) {
      WindowDecorator.INSTANCE.paint(frameOrDialog, g);
    }
    super.paintChildren(g);
  }
}
