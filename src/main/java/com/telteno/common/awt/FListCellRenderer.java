package com.telteno.common.awt;

import com.telteno.common.awt.icon.CompoundIcon;
import com.telteno.common.style.Style;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * List cell renderer class. */
public class FListCellRenderer
	extends FLabel
	implements ListCellRenderer
{
	/**
	 * One shared renderer instance stamps every cell, so each call must reset all per-cell state
	 * (icon, text, tooltip, colours, font) or values from the previous cell stay visible.
	 */
	private static final FListCellRenderer SHARED_INSTANCE = new FListCellRenderer();

	/**
	 * Returns a shared instance of the renderer.
	 * 
	 * @return shared instance.
	 */

	public static FListCellRenderer getSharedInstance()
	{
		return SHARED_INSTANCE;
	}

	/**
	 * Captured in getListCellRendererComponent and read in paintComponent, so they always describe
	 * the cell configured most recently.
	 */
	protected boolean selected;
	protected boolean focused;
	/**
	 * True only while the list itself is the permanent focus owner; it chooses between the active
	 * and inactive selection colours.
	 */
	private boolean listFocused;

	protected final Color textSelectionColor;
	protected final Color textSelectionWithoutFocusColor;
	protected final Color textNonSelectionColor;

	protected final Color backgroundSelectionColor;
	protected final Color backgroundSelectionWithoutFocusColor;

	protected FListCellRenderer()
	{
		setHorizontalAlignment(LEFT);
		setVerticalAlignment(CENTER);

		// Set colors
		//
		textSelectionColor = Style.SELECTION_ACTIVE_TEXT_COLOR;
		textSelectionWithoutFocusColor = Style.SELECTION_INACTIVE_TEXT_COLOR;
		textNonSelectionColor = Style.TEXT_COLOR;

		backgroundSelectionColor =
			Style.SELECTION_ACTIVE_BACKGROUND_COLOR;
		backgroundSelectionWithoutFocusColor =
			Style.SELECTION_INACTIVE_BACKGROUND_COLOR;
	}

	/**
	 * Return a component that has been configured to display the specified
	 * value. This method is responsible for preparing the properties of this
	 * component before painting.
	 *
	 * @param list
	 *        the JList we're painting
	 * @param value
	 *        the value returned by list.getModel().getElementAt(index).
	 * @param index
	 *        the cell index
	 * @param isSelected
	 *        true if the specified cell is selected
	 * @param cellHasFocus
	 *        focus
	 * @return this cell's renderer component component
	 */
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus)
	{
		// The focus flag passed in by the list is replaced by the value from getCellHasFocus,
		// which subclasses may override.
		cellHasFocus = getCellHasFocus(list, index, cellHasFocus);

		selected = isSelected;
		focused = cellHasFocus;
		listFocused = KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.getPermanentFocusOwner() == list;

		String toolTipText = null;
		IconObject iconObject = null;
		
		if (value instanceof IconObject)
		{
			// Only IconObject values carry a tooltip; any other value sets it to null, which
			// clears a tooltip left by the previous cell.
			toolTipText = (iconObject = (IconObject)value).getObjectToolTipText();
		}

		setIcon(createIcon(list, value, index, isSelected, cellHasFocus));
		// A null value shows as empty text rather than the string "null".
		setText(value != null ? value.toString() : ""); //$NON-NLS-1$
		setToolTipText(toolTipText);

		setEnabled(list.isEnabled());

		// Selected text uses the active colour only when the list owns permanent focus; both
		// unselected branches use the same colour.
		if (isSelected)
		{
			setForeground(listFocused ? textSelectionColor : textSelectionWithoutFocusColor);
		}
		else
		if (iconObject != null)
		{
			setForeground(textNonSelectionColor);
		}
		else
		{
			setForeground(textNonSelectionColor);
		}

		// The list font is used unless an IconObject supplies a non-null font of its own.
		Font retFont = list.getFont();
		
		if (iconObject != null)
		{
			Font objectFont = iconObject.getObjectFont();
			if (objectFont != null)
			{
				retFont = objectFont;
			}
		}
		
		setFont(retFont);

		return this;
	}

	/**
	 * The caller's cellHasFocus argument is ignored. The result is true only when the row is the
	 * lead selection and the list is the permanent focus owner.
	 */
	protected boolean getCellHasFocus(JList list, int index, boolean cellHasFocus)
	{
		// Check lead selection index and permanent focus owner only when making a call

		boolean rowIsLead = list.getSelectionModel().getLeadSelectionIndex() == index;
		cellHasFocus = rowIsLead &&
			KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getPermanentFocusOwner() == list;

		return cellHasFocus;
	}

	/**
	 * Always returns a CompoundIcon, which is empty for values that are not IconObject; null icons
	 * from the object are skipped.
	 */
	protected Icon createIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		CompoundIcon compIcon = new CompoundIcon();

		if (value instanceof IconObject)
		{
			IconObject ico = (IconObject)value;
			int iconCount = ico.getObjectIconCount();

			for (int i = 0; i < iconCount; i++)
			{
				Icon ret = ico.getObjectIcon(i, false);
				if (ret != null)
				{
					compIcon.addIcon(ret);
				}
			}
		}

		return compIcon;
	}

	/**
	 * Paint the component. Defines the colour for background. Defines the strip
	 * to allow better reading of the text.
	 *
	 * @param graphics
	 *        The Graphics object used for painting.
	 */
	public void paintComponent(Graphics graphics)
	{
		// The background is filled only for selected cells; unselected cells get no fill here.
		Color bColor = null;

		if (selected)
		{
			bColor = listFocused ? backgroundSelectionColor :
				backgroundSelectionWithoutFocusColor;
		}

		Icon icon = getIcon();
		// The fill starts after the icon so the icon is not highlighted; for example a 16-pixel
		// icon with a gap of 4 gives an offset of 16 + 4 - 1 = 19.
		int offset = icon != null && icon.getIconWidth() > 0 ?
			icon.getIconWidth() + getIconTextGap() - 1 : 0;

		if (bColor != null)
		{
			graphics.setColor(bColor);
			if (getText() != null)
			{
				graphics.fillRect(offset, 0, getWidth() - offset, getHeight());
			}
		}

		if (focused)
		{
			// The focus rectangle starts where the text begins; the gap term is clamped so a zero
			// gap cannot pull it left of the icon. For example width 16 with gap 4 gives 19.
			int imageOffset = getLabelStart();

			graphics.setColor(Color.BLACK);
			BasicGraphicsUtils.drawDashedRect(graphics, imageOffset, 0, getWidth() - 1 - imageOffset, getHeight());
		}

		// Called last, so the label's icon and text are drawn over the selection fill.
		super.paintComponent(graphics);
	}

	private int getLabelStart()
	{
		Icon im = getIcon();
		int imageOffset = 0;

		if (im != null && im.getIconWidth() > 0 && getText() != null)
		{
			imageOffset = im.getIconWidth() + Math.max(0, getIconTextGap() - 1);
		}

		return imageOffset;
	}

	/**
	 * Preferred size is extended with adwance for rectangles drawn in
	 * renderer.
	 *
	 * @return Preferred size for list renderer.
	 */
	public Dimension getPreferredSize()
	{
		Dimension retDimension = super.getPreferredSize();

		if (retDimension == null)
		{
			return null;
		}

		// Extra room for the selection fill and the dashed focus rectangle; for example 100x18
		// becomes 103x20.
		return new Dimension(retDimension.width+3, retDimension.height+2);
	}
}
