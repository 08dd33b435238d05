package com.telteno.common.awt;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * FWrappingPanel lays out components side by side and wraps them into further rows.
 * <p/>
 * A row holds at least <code>minCountWidth</code> visible components; after that a new
 * row is started whenever the next component would not fit into the panel width (based
 * on the components' minimum widths).
 */
public class FWrappingPanel extends FPanel {
  private final List<Component> buttons;
  private final int minCountWidth;
  /**
   * Counts down on each doLayout: two calls in a row rebuild the grid, and the third only lays out
   * and restores the count to 2.
   */
  private int needValidate = 2;

  /**
   * Creates a new FWrappingPanel object.
   *
   * @param minCountWidth minimum amount of components laying next to each other in a row
   * @param buttons       a Component array
   */
  public FWrappingPanel(int minCountWidth, Component[] buttons) {
    this(minCountWidth, Arrays.asList(buttons));
  }

  public FWrappingPanel(int minCountWidth,
                        Collection<? extends Component> buttons) {
    super(new FGridBagLayout());
    this.minCountWidth = minCountWidth;
    this.buttons = new ArrayList<Component>(buttons);
  }

  /**
   * Arrange components. The grid positions are recomputed on two consecutive calls, the
   * call after that only lays out and resets the counter.
   */
  @Override
  public void doLayout() {
    if (needValidate-- > 0) {
      final FGridBagConstraints gbc =
          FGridBagLayout
              .getDefaultSharedConstraints();
      // gridx starts at -1 so the first increment puts the first component in column 0; a wrap
      // sets it to 0 directly.
      gbc.gridx = -1;
      gbc.gridy = 0;
      gbc.weightx = 1.0;
      gbc.anchor =
          FGridBagConstraints.Anchor.GB_CENTER;
      gbc.left = 5;
      gbc.right = 5;
      gbc.top = 5;
      gbc.bottom = 5;
      int minWidth = 0;
      final int maxWidth = getSize().width;
      int countWidth = 0;
      int maxCountWidth = 0;
      for (Component button : buttons) {
        if (button.isVisible()) {
          int buttonWidth =
              button.getMinimumSize().width;
          // The 10 covers the 5-pixel left and right insets. A row breaks only once it holds
          // minCountWidth components. Example with minCountWidth 2, width 300 and minimum widths
          // of 90: three fit (100, 200, 300 is not over 300), and the fourth starts a new row.
          if (countWidth >= minCountWidth &&
              minWidth + buttonWidth + 10 >
                  maxWidth) {
            minWidth = buttonWidth + 10;
            gbc.gridx = 0;
            if (countWidth > maxCountWidth) {
              maxCountWidth = countWidth;
            }
            countWidth = 0;
            gbc.gridy++;
          } else {
            minWidth = minWidth + buttonWidth
                + 10;
            gbc.gridx++;
          }
          countWidth++;
          // Adding a component that is already a child re-adds it with the new constraints.
          add(button, gbc);
        }
      }
      super.doLayout();
      // Validating the parent may lay this panel out again at a new size; the counter limits how
      // many of those calls rebuild the grid.
      if (getParent() != null) {
        getParent().validate();
      }
    } else {
      super.doLayout();
      this.needValidate = 2;
    }
  }
}
