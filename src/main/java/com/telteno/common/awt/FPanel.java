package com.telteno.common.awt;

import com.telteno.common.style.Style;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * <code>FPanel</code>provides extra layout capabilities. Implements the
 * <code>Scrollable</code> interface, so it can be used inside JScrollPane.
 */

public class FPanel
	extends JPanel
	implements Scrollable
{
	/**
	 * When null, or when painting without Graphics2D, the normal background painting is used.
	 */
	private Paint backgroundPaint = null;

	/**
	 * Sets current background paint object.
	 *
	 * @param paint current background paint
	 */
	public void setBackgroundPaint(Paint paint)
	{
		this.backgroundPaint = paint;
	}

	/**
	 * Returns current background paint.
	 */
	public Paint getBackgroundPaint()
	{
		return backgroundPaint;
	}
	
	/**
	 * -1 means not yet computed. The value is taken from the Label.font height on the first
	 * vertical request and cached after that.
	 */
	private int verticalUnitIncrement = -1;

	static
	{
		// Installs UI patches once, before any panel is created.
		UiUtils.installUiPatches();
	}

	/**
	 * Constructs a new <code>FPanel</code> with <code>FlowLayout</code>.
	 */
	public FPanel()
	{
		this(new FlowLayout());
	}

	/**
	 * Constructs a new <code>FPanel</code> with the specified layout manager.
	 *
	 * @param layout
	 *            layout manager. 
	 *            {@link java.awt.FlowLayout}
	 *            {@link javax.swing.BoxLayout}
	 *            {@link FBorderLayout}
	 */
	public FPanel(LayoutManager layout)
	{
		this(layout, null);
	}

	/**
	 * Constructs a new <code>FPanel</code> with the specified layout manager
	 * and name.
	 *
	 * @param layout
	 *            layout manager
	 * @param name
	 *            name of panel
	 */
	public FPanel(LayoutManager layout, String name)
	{
		super(layout);
		setName(name);
	}

	/**
	 * Updates the <code>UI</code> property with a value from the current look
	 * and feel.
	 * 
	 * @see javax.swing.JComponent#updateUI
	 * @see UIManager#getUI
	 * @see UIDefaults#getUI
	 */
	public void updateUI()
	{
		super.updateUI();
		// super.updateUI resets the background, so the style colour is applied again after every
		// look-and-feel update.
		setBackground(Style.getContainerBackground());
	}

	/**
	 * Sets the focus to the default component of the panel. The default focus
	 * is the first focusable component which is found in the panel.
	 * <p>
	 * If a panel does not contain a focusable component this method will do
	 * nothing.
	 * 
	 * @return true if focus was set, false if no focus was set.
	 */
	public boolean requestDefaultFocus()
	{
		// Nested FPanels and focusable FRadioButtons are tried first, in child order; the
		// traversal policy is consulted only if none of them takes focus.
		Component[] components = getComponents();
		for (Component component : components)
		{
			if (component instanceof FPanel)
			{
				if (((FPanel)component).requestDefaultFocus())
				{
					return true;
				}
			}
			else if (component instanceof FRadioButton)
			{
				if (component.isFocusable())
				{
					if (((FRadioButton)component).requestFocusToDefaultButton())
					{
						return true;
					}
				}
			}
		}

		// Uses the panel's own policy, or else the policy of its focus cycle root.
		FocusTraversalPolicy focusTraversalPolicy = getFocusTraversalPolicy();

		if (focusTraversalPolicy == null)
		{
			Container focusCycleRootAncestor = getFocusCycleRootAncestor();
			if (focusCycleRootAncestor != null)
			{
				focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
			}
		}

		if (focusTraversalPolicy != null)
		{
			Component defaultComponent = focusTraversalPolicy.getDefaultComponent(this);

			if (defaultComponent != null)
			{
				// Returns the result of requestFocusInWindow, which can be false even when a
				// default component exists.
				return defaultComponent.requestFocusInWindow();
			}
		}

		return false;
	}

	/**
	 * Paint the components using the <code>Graphics</code> object.
	 *
	 * @param graphics
	 *            the <code>Graphics</code> object used for painting
	 */
	@Override
    public void paintComponent(Graphics graphics)
	{
		if (backgroundPaint != null && graphics instanceof Graphics2D)
		{
			// The background paint replaces the normal background painting.
			UiUtils.fillWithBackgroundPaint(this, backgroundPaint, graphics);
		}
		else
		{
			super.paintComponent(graphics);
		}
	}

	/**
	 * Paint the components border using the <code>Graphics</code> object.
	 *
	 * @param graphics
	 *            the <code>Graphics</code> object used for painting
	 */
	@Override
    public void paintBorder(Graphics graphics)
	{		
		super.paintBorder(graphics);
	}

	/**
	 * Paint the components using the <code>Graphics</code> object.
	 *
	 * @param graphics
	 *            the <code>Graphics</code> object used for painting
	 */
	@Override
    public void paintChildren(Graphics graphics)
	{
		super.paintChildren(graphics);
	}

	/**
	 * Returns size of visible panel.
	 *
	 * @return dimension
	 */
	public Dimension getPreferredScrollableViewportSize()
	{
		return getPreferredSize();
	}

	/**
	 * Returns unit increment. For vertical scroll, depending on text used for
	 * panel.
	 *
	 * @param visibleRect     Visible area
	 * @param orientation     Orientation (vertical / horizontal scroll)
	 * @param direction       Unused
	 * @return Scroll increment
	 */
	public int getScrollableUnitIncrement(
		Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.VERTICAL)
		{
			if(verticalUnitIncrement == -1)
			{
				Font font = UIManager.getFont("Label.font"); //$NON-NLS-1$
				FontMetrics fontMetrics = getFontMetrics(font);
				verticalUnitIncrement = fontMetrics.getHeight();
			}
			return verticalUnitIncrement;
		}
		// Horizontal scrolling always moves a fixed 10 pixels per unit.
		return 10;
	}

	/**
	 * Returns scroll block increment. Block increment for vertical scroll is
	 * the same length as the visible area (for horizontal, the same width).
	 *
	 * @param visibleRect     Visible area
	 * @param orientation     Orientation (vertical / horizontal scroll)
	 * @param direction       Unused
	 * @return Scroll block increment
	 */
	public int getScrollableBlockIncrement(
		Rectangle visibleRect, int orientation, int direction)
	{
		if (orientation == SwingConstants.VERTICAL)
		{
			// A block scroll moves one full visible area with no overlap.
			return visibleRect.height;
		}
		return visibleRect.width;
	}

	/**
	 * Return if scrollable panel tracks viewport width.
	 *
	 * @return    Viewport tracks width if panel's parent is JviewPort and the
	 *            width of parent is greater than preferred size.
	 */
	public boolean getScrollableTracksViewportWidth()
	{
		// The panel stretches to the viewport only when the viewport is wider than the preferred
		// width. For example, with a viewport of 500 and a preferred width of 400, it fills 500;
		// with a viewport of 300, it keeps 400 and scrolls.
		return getParent() instanceof JViewport &&
			getParent().getWidth() > getPreferredSize().width;
	}

	/**
	 * Return if scrollable panel tracks viewport height.
	 *
	 * @return    Viewport tracks height if panel's parent is JviewPort and the
	 *            height of parent is greater than preferred size.
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		// Same rule as the width, applied to height.
		return getParent() instanceof JViewport &&
			getParent().getHeight() > getPreferredSize().height;
	}
}
