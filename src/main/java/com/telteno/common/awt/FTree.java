package com.telteno.common.awt;

import com.telteno.common.awt.tree.FTreeCellRenderer;
import com.telteno.common.style.Style;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * <p/>
 * Utilises {@link TreeObjectRenderingCustomizer}.
 */
public class FTree extends JTree {
  static {
    // Runs once when the class is loaded, so the patches are in place before the first tree is
    // constructed.
    UiUtils.installUiPatches();
  }

  private boolean showToolTipsForLongNodes;
  private JToolTip toolTip = null;
  private TreeObjectRenderingCustomizer treeObjectRenderingCustomizer = null;

  public FTree() {
    init();
  }

  public FTree(TreeModel model) {
    super(model);
    init();
  }

  public FTree(Object[] value) {
    super(value);
    init();
  }

  /**
   * A common init method shared by the constructors: sets up the renderer, tooltips and
   * mouse and keyboard handling.
   */
  private void init() {
    // The large-model hint only has effect with a fixed positive row height, such as the one set
    // by setRowHeightToFitIcon.
    setLargeModel(true);
    setCellRenderer(FTreeCellRenderer.getSharedInstance());
    // The field starts false, so this call passes the setter's change check and registers the tree
    // with the shared ToolTipManager; without it no tooltips would appear.
    setShowToolTipsForLongNodes(true);

    // Repaint the whole tree on every focus change so rows are redrawn with the new focus state.
    addFocusListener(new FocusListener() {
      public void focusGained(FocusEvent e) {
        repaint();
      }

      public void focusLost(FocusEvent e) {
        repaint();
      }
    });

    // Wraps the UI's Page Down action. The binding registered here goes into the component's own
    // input map, which is consulted before the UI's, so it takes over Page Down for this tree. If
    // the UI binds nothing to Page Down, the default is left alone.
    final KeyStroke pageDown = KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0);
    final ActionListener defaultPgDnAction = getActionForKeyStroke(pageDown);
    if (defaultPgDnAction != null) {
      registerKeyboardAction(
          new ActionListener() {
            public void actionPerformed(ActionEvent event) {
              // When the preferred visible row count already covers every row, the selection jumps
              // to the last row instead of paging.
              if (getVisibleRowCount() < getRowCount()) {
                defaultPgDnAction.actionPerformed(event);
              } else {
                setSelectionRow(getRowCount() - 1);
              }
            }
          },
          pageDown,
          JComponent.WHEN_FOCUSED);
    }

    addMouseListener(
        new MouseAdapter() {
          @Override
          public void mousePressed(MouseEvent e) {
            // Right-click selects before any popup shows. An unselected row under the pointer
            // replaces the selection, and a row already selected keeps a multi-selection intact.
            // Ctrl adds the row. A click off every node leaves the selection unchanged.
            if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
              requestFocusInWindow();
              int row = getRowForLocation(e.getX(), e.getY());
              if (row != -1) {
                if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0) {
                  if (!isRowSelected(row)) {
                    setSelectionRow(row);
                  }
                } else {
                  addSelectionRow(row);
                }
              }
            }
          }
        });

    addKeyListener(
        new KeyAdapter() {
          @Override
          public void keyPressed(KeyEvent event) {
            // Escape ends an active edit with stopEditing and is consumed; when nothing is being
            // edited it stays unconsumed for other Escape bindings.
            if (event.getKeyCode() == KeyEvent.VK_ESCAPE && isEditing()) {
              stopEditing();
              event.consume();
            }
          }
        });
  }

  @Override
  public void updateUI() {
    super.updateUI();
    // The map comes from UIManager, so the Escape removal applies to every tree that shares it,
    // not only this one. updateUI runs again on every look-and-feel change, so the removal and the
    // background are reapplied each time.
    InputMap map = (InputMap) UIManager.get("Tree.ancestorInputMap");
    map.remove(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));

    setBackground(Style.getContainerBackground());
  }

  /**
   * Returns the path for the specified location.
   *
   * @param x x coordinate of the node
   * @param y y coordinate of the node
   * @return TreePath for the given (x,y)
   */
  @Override
  public TreePath getPathForLocation(int x, int y) {
    // Returns a path only when the point lies inside that node's bounds, not anywhere in its row;
    // the right and bottom edges are exclusive. JTree's getRowForLocation goes through this
    // method, so the tooltip and right-click code follow the same rule.
    TreePath closestPath =
        getClosestPathForLocation(x, y);
    if (closestPath != null) {
      Rectangle pathBounds =
          getPathBounds(closestPath);
      if (pathBounds != null && x >= pathBounds.x && x < (pathBounds.x + pathBounds.width) && y >= pathBounds.y
          && y < (pathBounds.y + pathBounds.height)) {
        return closestPath;
      }
    }
    return null;
  }

  public final boolean getShowToolTipsForLongNodes() {
    return showToolTipsForLongNodes;
  }

  public final void setShowToolTipsForLongNodes(boolean showToolTipsForLongNodes) {
    if (this.showToolTipsForLongNodes != showToolTipsForLongNodes) {
      this.showToolTipsForLongNodes = showToolTipsForLongNodes;
      final ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
      if (showToolTipsForLongNodes) {
        toolTipManager.registerComponent(this);
      } else {
        toolTipManager.unregisterComponent(this);
      }
    }
  }

  @Override
  public String getToolTipText(MouseEvent event) {
    // A tooltip supplied by the renderer always wins over the long-node tooltip.
    String toolTipText = super.getToolTipText(event);
    if (toolTipText != null) {
      return toolTipText;
    }

    final JViewport viewport =
        (JViewport) SwingUtilities.getAncestorOfClass(
            JViewport.class, this);
    // A node tooltip is built only when the tree sits in a viewport and the node is not wholly
    // inside the visible rectangle, i.e. its text is cut off.
    if (showToolTipsForLongNodes && event != null && viewport != null) {
      final int x =
          event.getX();
      final int y =
          event.getY();
      final int row =
          getRowForLocation(x, y);
      if (row != -1) {
        TreePath path =
            getPathForRow(row);
        final Rectangle pathBounds =
            getPathBounds(path);
        if (pathBounds != null) {
          final Rectangle viewRect =
              viewport.getViewRect();
          // pathBounds is in tree coordinates and viewRect in view coordinates; the conversion
          // makes them comparable even when the view is not the tree itself.
          final Rectangle convertedPathBounds =
              SwingUtilities.convertRectangle(
                  this,
                  pathBounds,
                  viewport.getView());
          if (!viewRect.contains(convertedPathBounds)) {
            Object lastPath =
                path
                    .getLastPathComponent();
            if (lastPath != null) {
              final StringBuilder toolTipTextBuffer =
                  new StringBuilder();
              final TreeCellRenderer renderer =
                  getCellRenderer();
              if (renderer != null) {
                // The renderer is asked for this row's component with hasFocus true, then sized to
                // its preferred size so the label reports its full, unclipped width.
                Component rendererComponent =
                    renderer
                        .getTreeCellRendererComponent(
                            this,
                            lastPath,
                            isRowSelected(row),
                            isExpanded(row),
                            getModel().isLeaf(lastPath),
                            row, true);
                if (rendererComponent instanceof JLabel) {
                  final JLabel label =
                      (JLabel)
                          rendererComponent;
                  final Dimension prefSize =
                      rendererComponent
                          .getPreferredSize();
                  rendererComponent.setBounds(0, 0,
                      prefSize.width,
                      prefSize.height);
                  // Pointer coordinates are made relative to the node, which is the label's own
                  // coordinate space.
                  Point p =
                      getLabelToolTipLocation(
                          label,
                          x - pathBounds.x,
                          y - pathBounds.y);
                  // Text is returned only where getLabelToolTipLocation finds the pointer over the
                  // label text; getToolTipLocation applies the same test, which keeps text and
                  // position in step.
                  if (p != null) {
                    Font font =
                        rendererComponent
                            .getFont();
                    // Markers go bold first, then italic. createToolTip's setTipText strips them
                    // in exactly this order, so swapping them would leave "<b>" in the shown text.
                    if (font.isBold()) {
                      toolTipTextBuffer.append("<b>"); //NON-NLS
                    }
                    if (font.isItalic()) {
                      toolTipTextBuffer.append("<i>"); //NON-NLS
                    }
                    toolTipTextBuffer.append(
                        label.getText());
                    return toolTipTextBuffer
                        .toString();
                  }
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  public Point getToolTipLocation(MouseEvent event) {
    if (showToolTipsForLongNodes && event != null) {
      final int x =
          event.getX();
      final int y =
          event.getY();
      final int row =
          getRowForLocation(x, y);
      final JViewport viewport =
          (JViewport) SwingUtilities.getAncestorOfClass(
              JViewport.class, this);
      if (row != -1 && viewport != null) {
        TreePath path =
            getPathForRow(row);
        final Rectangle pathBounds =
            getPathBounds(path);
        if (pathBounds != null) {
          final Rectangle viewRect =
              viewport.getViewRect();
          final Rectangle convertedPathBounds =
              SwingUtilities.convertRectangle(
                  this,
                  pathBounds,
                  viewport.getView());
          if (!viewRect.contains(convertedPathBounds)) {
            final TreeCellRenderer renderer =
                getCellRenderer();
            if (renderer != null) {
              Object lastPath =
                  path.getLastPathComponent();
              Component rendererComponent =
                  renderer
                      .getTreeCellRendererComponent(
                          this, lastPath,
                          isRowSelected(row),
                          isExpanded(row),
                          getModel().isLeaf(lastPath),
                          row, true);
              if (rendererComponent instanceof JLabel) {
                final JLabel label =
                    (JLabel) rendererComponent;
                final Dimension prefSize =
                    rendererComponent
                        .getPreferredSize();
                rendererComponent.setBounds(
                    0, 0,
                    prefSize.width,
                    prefSize.height);
                Point p =
                    getLabelToolTipLocation(
                        label,
                        x - pathBounds.x,
                        y - pathBounds.y);
                if (p != null) {
                  // The point is label-relative; shifting it by the node origin gives tree
                  // coordinates.
                  p.translate(pathBounds.x,
                      pathBounds.y);
                  return p;
                }
              }
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * If rendered label is too wide to fit in a tree it is cut out. It is expected that it
   * will be
   * displayed in a tooltip, however {@link javax.swing.tree.DefaultTreeCellRenderer} label
   * bounds are equal
   * to label's preferred size. That means that the label must be placed manually not to be
   * clipped
   * by full tree width.
   */
  private Point getLabelToolTipLocation(JLabel label, int x, int y) {
    final int xTextStart =
        getTextStart(label);
    // x and y are relative to the label. Only points past the icon and inside the label's bounds
    // count.
    if (x >= xTextStart &&
        x < label.getWidth() &&
        y >= 0 &&
        y < label.getHeight()) {
      // The tooltip is created once and kept only to measure its preferred height.
      if (toolTip == null) {
        toolTip = createToolTip();

        // Set a non-null dummy string so the system will know this
        // component has a tool tip, and setTipText will fire a
        // PropertyChange that the UI will key off of to properly
        // instantiate the tip
        toolTip.setTipText(" "); //NON-NLS
      }

      // Example: text starting at 20 in an 18-pixel label with a 20-pixel tooltip gives (18, 1 +
      // (18 - 20) / 2) = (18, 0).
      final int rendererHeight =
          label.getHeight();
      final int tooltipHeight =
          toolTip
              .getPreferredSize().height;

      // One pixel of gap and one more after the gap
      return new Point(xTextStart - 2, 1 +
          (rendererHeight - tooltipHeight) /
              2); //Center vertically;
    }

    return null;
  }

  private static int getTextStart(JLabel label) {
    // Text starts after the icon plus the gap less one pixel, never before the icon's right edge.
    // For example, a 16-pixel icon with gap 4 gives 19. With no icon or no text it starts at 0.
    Icon icon = label.getIcon();
    if (icon != null && label.getText() != null) {
      return icon.getIconWidth() +
          Math.max(0, label.getIconTextGap() - 1);
    }
    return 0;
  }

  @Override
  public Point getPopupLocation(MouseEvent event) {
    // x and y are relative to the tree. With no mouse event, as for a keyboard-triggered popup,
    // the menu goes under the lead selected row, or at the tree's top left with no selection.
    int x, y;
    if (event != null) {
      x = event.getX();
      y = event.getY();
    } else {
      final int row =
          getSelectionModel()
              .getLeadSelectionRow();
      final Rectangle rowBounds =
          getRowBounds(row);
      x = rowBounds != null ? rowBounds.x : 0;
      y = rowBounds != null ? rowBounds.y + rowBounds.height : 0;
    }
    final Point loc = getLocationOnScreen();
    final JPopupMenu contextMenu =
        getComponentPopupMenu();
    final Dimension menuSize =
        contextMenu.getPreferredSize();
    final Dimension scr =
        getToolkit().getScreenSize();

    // Keep the menu inside the screen, then inside the window; the window check comes second, so
    // it wins. Example: tree at screen x 1800, click at 50, menu 200 wide, screen 1920: x becomes
    // 1920 - 200 - 1800 = -80, left of the click.
    if (loc.x + x + menuSize.width > scr.width) {
      x = scr.width - menuSize.width - loc.x;
    }
    if (loc.y + y + menuSize.height > scr.height) {
      y = scr.height - menuSize.height - loc.y;
    }

    Window window =
        SwingUtilities.getWindowAncestor(this);
    final Rectangle mf = window.getBounds();

    if (loc.x + x + menuSize.width >
        mf.x + mf.width) {
      x = mf.x + mf.width - menuSize.width -
          loc.x;
    }
    if (loc.y + y + menuSize.height > mf.y +
        mf.height) {
      y = mf.y + mf.height - menuSize.height -
          loc.y;
    }
    return new Point(x, y);
  }

  /**
   * If the tip string starts with bold or italic markers, setTipText() strips them and
   * sets the matching font style.
   */
  @Override
  public JToolTip createToolTip() {
    JToolTip tip = new JToolTip() {
      public void setTipText(String tipText) {
        if (tipText != null) {
          // A tip without markers gets style 0 (plain), so a font left bold or italic by an
          // earlier tip is reset. Bold must precede italic in the string.
          int style = 0;
          if (tipText.startsWith("<b>")) //NON-NLS
          {
            style |= Font.BOLD;
            tipText = tipText.substring(3);
          }
          if (tipText.startsWith("<i>")) //NON-NLS
          {
            style |= Font.ITALIC;
            tipText = tipText.substring(3);
          }
          final Font font = getFont();
          if (font.getStyle() != style) {
            setFont(font.deriveFont(style));
          }
        }
        // A null tip passes through without changing the font.
        super.setTipText(tipText);
      }
    };
    tip.setComponent(this);
    return tip;
  }

  /**
   * Get paths of selected nodes whose ancestors are not nodes in the selection. <br> Example:
   * if root node is A and A is selected and A's children B and C are selected this method
   * will
   * return path of A.
   *
   * @return selected paths without those having a selected ancestor, <code>null</code> if
   * nothing is selected
   * @see #getSelectionPath()
   */
  public TreePath[] getSelectionPathsWithoutDescendants() {
    // excludeDescendants nulls entries of this array in place, and toReturn counts the rest. When
    // nothing was dropped the array is returned as is; otherwise the survivors are copied in their
    // original order.
    final TreePath[] paths = getSelectionPaths();
    if (paths != null) {
      final int toReturn =
          excludeDescendants(paths);
      final int len = paths.length;
      if (toReturn == len) {
        return paths;
      }
      final TreePath[] pathsWithoutDesc =
          new TreePath[toReturn];
      for (int i = 0, j = 0; i < len; i++) {
        if (paths[i] != null) {
          pathsWithoutDesc[j++] = paths[i];
        }
      }
      return pathsWithoutDesc;
    }
    return null;
  }

  private int excludeDescendants(
      final TreePath[] paths) {
    final TreeSelectionModel model =
        selectionModel;
    final int len = paths.length;
    int excludedPathCount = 0;
    for (int i = 0; i < len; i++) {
      // Every ancestor up to the root is checked, not only the parent, so a grandchild of a
      // selected node is dropped even when its parent is not selected. Cost grows with selection
      // size times depth.
      for (TreePath parentPath =
          paths[i].getParentPath();
           parentPath != null; parentPath =
          parentPath.getParentPath()) {
        if (model.isPathSelected(parentPath)) {
          paths[i] = null;
          excludedPathCount++;
          break;
        }
      }
    }

    return len - excludedPathCount;
  }

  /**
   * Returns object stored in a selected node.
   *
   * @return selected user object, <code>null</code> if no node is selected
   */
  public Object getSelectedNode() {
    // With several paths selected, only the node of the path that getSelectionPath returns is
    // given.
    final TreePath selectionPath =
        getSelectionPath();
    if (selectionPath != null) {
      return selectionPath
          .getLastPathComponent();
    }
    return null;
  }

  public TreeObjectRenderingCustomizer getTreeObjectRenderingCustomizer() {
    // A null customizer, including one set explicitly, falls back to the shared default.
    if (treeObjectRenderingCustomizer == null) {
      return DefaultObjectRenderingCustomizer
          .defaultObjectRenderingCustomizer();
    } else {
      return treeObjectRenderingCustomizer;
    }
  }

  public void setTreeObjectRenderingCustomizer(TreeObjectRenderingCustomizer treeObjectRenderingCustomizer) {
    this.treeObjectRenderingCustomizer = treeObjectRenderingCustomizer;
  }

  @Override
  public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // Only value and row reach the customizer; the selection, expansion, leaf and focus flags are
    // ignored.
    return getTreeObjectRenderingCustomizer().getObjectVisualRepresentation(this, value, row);
  }

  /**
   * Resize row height in form that it will fit an icon with specified height.
   *
   * <p>
   * The row height becomes the larger of the icon height and the height of a rendered
   * text row. This ensures that the icon will not be cropped.
   * </p>
   *
   * @param iconHeight new icon height
   */
  public void setRowHeightToFitIcon(int iconHeight) {
    FTreeCellRenderer textIconRenderer =
        FTreeCellRenderer.getSharedInstance();
    // Measures a one-line sample with the shared renderer, not the tree's current one. Example:
    // iconHeight 16 with a text row 18 high gives a row height of 18.
    Component rendererComponent =
        textIconRenderer.getTreeCellRendererComponent(this, "text", false, false, true, 0, false); //NON-NLS
    final int maxRowHeight = Math
        .max(iconHeight, rendererComponent
            .getPreferredSize().height);
    setRowHeight(maxRowHeight);
  }
}
