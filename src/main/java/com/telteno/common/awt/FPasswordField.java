package com.telteno.common.awt;

import com.telteno.common.style.Style;

import javax.swing.JPasswordField;

/**
 * Password input field component.
 */
public class FPasswordField extends JPasswordField
{
	static
	{
		// Installs UI patches once, before any password field is created.
		UiUtils.installUiPatches();
	}

	/**
	 * Constructs a new blank password field.
	 */
	public FPasswordField()
	{
		super();
		// init runs after the superclass constructor so that the field exists when input methods
		// are disabled.
		init();
	}

	/**
	 * Constructs a new blank password field, with specified number of columns
	 *
	 * @param column the number of columns
	 */
	public FPasswordField(int column)
	{
		super(column);
		init();
	}

	private void init()
	{
		// Input methods are disabled for the password field
		UiUtils.disableInputMethod(this);
	}

	/**
	 * Updates UI. Sets selection color.
	 *
	 */
	public void updateUI()
	{
		super.updateUI();
		// A look-and-feel update resets the selection colour, so it is applied again after every
		// updateUI.
		setSelectionColor(Style.SELECTION_ACTIVE_BACKGROUND_COLOR);
	}
}
