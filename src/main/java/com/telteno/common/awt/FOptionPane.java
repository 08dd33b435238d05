package com.telteno.common.awt;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ResourceUtils;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * <code>FOptionPane</code> is used to create different dialogs.
 */

public class FOptionPane
{
	/**
	 * Option when no user selection <code>JOptionPane</code>.
	 * {@link javax.swing.JOptionPane}
	 */

	public static final int DEFAULT_OPTION = JOptionPane.DEFAULT_OPTION;

	/**
	 * Yes-No option <code>JOptionPane</code>. {@link javax.swing.JOptionPane}
	 */

	public static final int YES_NO_OPTION = JOptionPane.YES_NO_OPTION;

	/**
	 * Yes-No-Cancel Option <code>JOptionPane</code>.
	 * {@link javax.swing.JOptionPane}
	 */
	
	public static final int YES_NO_CANCEL_OPTION = JOptionPane.YES_NO_CANCEL_OPTION;

	/**
	 * OK-Cancel option <code>JOptionPane</code>. {@link
	 * javax.swing.JOptionPane}
	 */

	public static final int OK_CANCEL_OPTION = JOptionPane.OK_CANCEL_OPTION;

	/**
	 * Return value from class method when Yes is chosen
	 * <code>JOptionPane</code>. {@link javax.swing.JOptionPane}
	 */

	public static final int YES_OPTION = JOptionPane.YES_OPTION;

	/**
	 * Return value from class method when No is chosen <code>JOptionPane</code>
	 * . {@link javax.swing.JOptionPane}
	 */

	public static final int NO_OPTION = JOptionPane.NO_OPTION;

	/**
	 * Return value from class method when Cancel is chosen
	 * <code>JOptionPane</code>. {@link javax.swing.JOptionPane}
	 */

	public static final int CANCEL_OPTION = JOptionPane.CANCEL_OPTION;

	/**
	 * Return value from class method when OK is chosen <code>JOptionPane</code>
	 * . {@link javax.swing.JOptionPane}
	 */

	public static final int OK_OPTION = JOptionPane.OK_OPTION;

	/**
	 * Return value from class method when window is closed
	 * <code>JOptionPane</code>. {@link javax.swing.JOptionPane}
	 */

	public static final int CLOSED_OPTION = JOptionPane.CLOSED_OPTION;

	/**
	 * Type used for error messages. <code>JOptionPane</code>. {@link
	 * javax.swing.JOptionPane}
	 */

	public static final int ERROR_MESSAGE = JOptionPane.ERROR_MESSAGE;

	/**
	 * Type used for information message <code>JOptionPane</code>. {@link
	 * javax.swing.JOptionPane}
	 */

	public static final int INFORMATION_MESSAGE = JOptionPane.INFORMATION_MESSAGE;

	/**
	 * Type used for warning message <code>JOptionPane</code>. {@link
	 * javax.swing.JOptionPane}
	 */

	public static final int WARNING_MESSAGE = JOptionPane.WARNING_MESSAGE;

	/**
	 * Type used for question message <code>JOptionPane</code>.
	 * {@link javax.swing.JOptionPane}
	 */

	public static final int QUESTION_MESSAGE = JOptionPane.QUESTION_MESSAGE;

	/**
	 * Used for plain message <code>JOptionPane</code>. {@link
	 * javax.swing.JOptionPane}
	 */

	public static final int PLAIN_MESSAGE = JOptionPane.PLAIN_MESSAGE;

	/**
	 * Runs once, before any instance is created, so the UI patches are in place before the first
	 * dialog is built.
	 */
	static
	{
		UiUtils.installUiPatches();
	}

	private Component parentComponent;
	private String title;

	/**
	 * Creates <code>FOptionPane</code> object with parent and dialog title.
	 *
	 * @param parent
	 *            main window of the application
	 * @param title
	 *            of the dialog window
	 */

	public FOptionPane(Component parent, String title)
	{
		parentComponent = parent;
		this.title = title;
	}

	/**
	 * Returns the main window of the application <code>FOptionPane</code>.
	 *
	 * @return the main window of the application
	 */

	public final Component getParentComponent()
	{
		return parentComponent;
	}

	/**
	 * Sets the main window of the application, used as parent component for
	 * the dialog windows.
	 *
	 * @param parent
	 *            component
	 */

	public final void setParentComponent(Component parent)
	{
		parentComponent = parent;
	}

	/**
	 * Returns the dialog title.
	 *
	 * @return the dialog title <code>FOptionPane</code>.
	 */

	public final String getTitle()
	{
		return title;
	}

	/**
	 * Sets the dialog title <code>FOptionPane</code>.
	 *
	 * @param title
	 *            title for the dialog <code>FOptionPane</code>.
	 */

	public final void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * Shows an information message with an information icon, with Ok button
	 * under it.
	 *
	 * @param message
	 *            the message to be shown
	 */

	public void showInfoMessage(Object message)
	{
		// DEFAULT_OPTION with no options produces a single OK button.
		showOptionDialog(message, DEFAULT_OPTION, INFORMATION_MESSAGE, null, null, null);
	}

	/**
	 * Shows an error message with an error icon, with Ok button
	 * under it, sets focus to Ok button.
	 *
	 * @param message
	 *            the message to be shown
	 */

	public void showErrorMessage(Object message)
	{
		showOptionDialog(message, DEFAULT_OPTION, ERROR_MESSAGE, null, null, null);
	}

	/**
	 * Shows a warning message with a warning icon, with Ok button
	 * under it, sets focus to Ok button.
	 *
	 * @param message
	 *            the message to be shown
	 */
	
	public void showWarningMessage(Object message)
	{
		showOptionDialog(message, DEFAULT_OPTION, WARNING_MESSAGE, null, null, null);
	}

	/**
	 * Shows a message with a question icon, with the [Yes][No] buttons under
	 * it, sets focus to Yes button, [Yes] is used for acceptance, [No] for
	 * rejection.
	 *
	 * @param message
	 *            the message to be shown
	 * @return answer result([Yes] / [No])
	 */
	
	public int askConfirmation(Object message)
	{
		return askConfirmation(message, YES_NO_OPTION);
	}

	/**
	 * Shows a Yes/No question and tells whether Yes was chosen.
	 *
	 * @param message
	 *            the message to be shown
	 * @return true if [Yes] was chosen
	 */

	public boolean userConfirmed(Object message)
	{
		// If the dialog is closed without a choice, the fallback for YES_NO_OPTION is NO_OPTION,
		// so this returns false.
		return askConfirmation(message) == YES_OPTION;
	}

	/**
	 * Shows a Yes/No question with the given default button and tells whether
	 * Yes was chosen.
	 *
	 * @param message
	 *            the message to be shown
	 * @param defaultOption
	 *            the default button, YES_OPTION or NO_OPTION
	 * @return true if [Yes] was chosen
	 */

	public boolean userConfirmed(Object message, int defaultOption)
	{
		return askConfirmation(message, YES_NO_OPTION, defaultOption) == YES_OPTION;
	}

	/**
	 * Shows a Yes/No message of the given type with the given default button
	 * and tells whether Yes was chosen.
	 *
	 * @param message
	 *            the message to be shown
	 * @param defaultOption
	 *            the default button, YES_OPTION or NO_OPTION
	 * @param messageType
	 *            type of message
	 * @return true if [Yes] was chosen
	 */

	public boolean userConfirmed(Object message, int defaultOption, int messageType)
	{
		return askConfirmation(message, YES_NO_OPTION, defaultOption, messageType) == YES_OPTION;
	}

	/**
	 * Shows a message with a question icon, 
	 * with the [Yes] [No] buttons or more buttons under it,
	 * sets focus to Yes button, [Yes] is used for acceptance, [No] for
	 * rejection.
	 * 
	 * @param message message 
	 * @param optionType the set of buttons to be shown
	 * @return answer result([Yes-No-Cancel]/[Ok-Cancel])
	 */

	public int askConfirmation(Object message, int optionType)
	{
		return showOptionDialog(message, optionType,
				QUESTION_MESSAGE, null, null, null);
	}

	/**
	 * Shows a message with a question icon, with the buttons under
	 * it, sets focus to the selected button, [Yes] is used for acceptance, [No]
	 * for rejection.
	 *
	 * @param message
	 *            the message to be shown
	 * @param optionType the set of buttons to be shown
	 * @param defaultOption
	 *            the default button used for acceptance and rejection, possible
	 *            values : YES_OPTION or NO_OPTION.
	 * @return answer result([Yes-No-Cancel]/[Ok-Cancel])
	 */

	public int askConfirmation(Object message,
			int optionType,
			int defaultOption)
	{
		// The default button is boxed as an Integer. It is mapped to a button only when no
		// explicit options array is given.
		return showOptionDialog(message, optionType, QUESTION_MESSAGE, null, null,
				IntegerUtils.asInteger(defaultOption));
	}

	/**
	 * Shows a message with a question icon, with the buttons under
	 * it, sets focus to the selected button, [Yes] is used for acceptance, [No]
	 * for rejection, the same as JOptionPane.showConfirmDialog method.
	 * 
	 * @param message
	 *            the message to be shown
	 * @param optionType the set of buttons to be shown
	 * @param defaultOption
	 *            the default button used for acceptance and rejection, possible
	 *            values : YES_OPTION or NO_OPTION.
	 * @param messageType message, question or confirmation type
	 * @return answer result([Yes-No-Cancel] / [Ok-Cancel])
	 */

	public int askConfirmation(Object message,
			int optionType,
			int defaultOption, int messageType)
	{
		return showOptionDialog(message, optionType, messageType, null,
				null, IntegerUtils.asInteger(defaultOption));
	}

	/**
	 * Display a modal dialog with a dynamic set of buttons. The dialog's title
	 * is taken from this option pane's title.
	 *
	 * @param message
	 *            the message to be shown
	 * @param optionType
	 *            one of [YES-NO, YES-NO-CANCEL, OK-CANCEL or default]
	 * @param messageType
	 *            type of message, possible values : ERROR_MESSAGE,
	 *            INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *            PLAIN_MESSAGE
	 * @param icon
	 *            icon displayed in the dialog
	 * @param options
	 *            possible buttons to be shown, if null then depends on
	 *            optionType
	 * @param defaultOption
	 *            default button
	 * @return int which identifies the pressed button
	 */

	public int showOptionDialog(
			Object message, int optionType, int messageType, Icon icon,
			Object[] options, Object defaultOption)
	{
		return showOptionDialog(message, optionType, messageType, icon, options, defaultOption, false);
	}

	/**
	 * Display a modal dialog with a dynamic set of buttons. The dialog's title
	 * is taken from this option pane's title.
	 *
	 * @param message
	 *				the message to be shown
	 * @param optionType
	 *				one of [YES-NO, YES-NO-CANCEL, OK-CANCEL or default]
	 * @param messageType
	 *				type of message, possible values : ERROR_MESSAGE,
	 *				INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *				PLAIN_MESSAGE
	 * @param icon
	 *				icon displayed in the dialog
	 * @param options
	 *				possible buttons to be shown, if null then depends on
	 *				optionType
	 * @param defaultOption
	 *				default button
	 * @param invokeLater
	 *				If set TRUE, then dialog will be invoked asyncronously
	 * @return int which identifies the pressed button
	 */
	public int showOptionDialog(
			Object message, int optionType, int messageType, Icon icon,
			Object[] options, Object defaultOption, boolean invokeLater)
	{
		return showOptionDialog(message, optionType, messageType, icon, options, defaultOption, invokeLater, true);
	}


	/**
	 * Display a modal dialog with a dynamic set of buttons. The dialog's title
	 * is taken from this option pane's title.
	 *
	 * @param message
	 *				the message to be shown
	 * @param optionType
	 *				one of [YES-NO, YES-NO-CANCEL, OK-CANCEL or default]
	 * @param messageType
	 *				type of message, possible values : ERROR_MESSAGE,
	 *				INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *				PLAIN_MESSAGE
	 * @param icon
	 *				icon displayed in the dialog
	 * @param options
	 *				possible buttons to be shown, if null then depends on
	 *				optionType
	 * @param defaultOption
	 *				default button
	 * @param invokeLater
	 *				If set TRUE, then dialog will be invoked asyncronously
	 * @param closable
	 *				Defines whether the dialog is closable via the close button
	 * @return int which identifies the pressed button
	 */

	public int showOptionDialog(
			Object message, int optionType, int messageType, Icon icon,
			Object[] options, Object defaultOption, boolean invokeLater,
			boolean closable)
	{
		return showOptionDialog(message, optionType, messageType, icon, options, defaultOption, invokeLater, closable,
				null);
	}

	/**
	 * Display a modal dialog with a dynamic set of buttons. The dialog's title
	 * is taken from this option pane's title.
	 *
	 * @param message
	 *				the message to be shown
	 * @param optionType
	 *				one of [YES-NO, YES-NO-CANCEL, OK-CANCEL or default]
	 * @param messageType
	 *				type of message, possible values : ERROR_MESSAGE,
	 *				INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *				PLAIN_MESSAGE
	 * @param icon
	 *				icon displayed in the dialog
	 * @param options
	 *				possible buttons to be shown, if null then depends on
	 *				optionType
	 * @param defaultOption
	 *				default button
	 * @param invokeLater
	 *				If set TRUE, then dialog will be invoked asyncronously
	 * @param closable
	 *				Defines whether the dialog is closable via the close button
	 * @param createdDialog
	 *				Array to hold created (if any) dialog. Mainly to make dialog closable from elsewhere.
	 * @return int which identifies the pressed button
	 */

	public int showOptionDialog(
			Object message, int optionType, int messageType, Icon icon,
			Object[] options, Object defaultOption, boolean invokeLater,
			boolean closable, Dialog[] createdDialog)
	{
		return showOptionDialog(message, optionType, messageType, icon, options, defaultOption, invokeLater, closable,
				createdDialog, true);
	}

	/**
	 * Display a dialog with a dynamic set of buttons. The dialog's title
	 * is taken from this option pane's title.
	 *
	 * @param message
	 *				the message to be shown
	 * @param optionType
	 *				one of [YES-NO, YES-NO-CANCEL, OK-CANCEL or default]
	 * @param messageType
	 *				type of message, possible values : ERROR_MESSAGE,
	 *				INFORMATION_MESSAGE, WARNING_MESSAGE, QUESTION_MESSAGE,
	 *				PLAIN_MESSAGE
	 * @param icon
	 *				icon displayed in the dialog
	 * @param options
	 *				possible buttons to be shown, if null then depends on
	 *				optionType
	 * @param defaultOption
	 *				default button
	 * @param invokeLater
	 *				If set TRUE, then dialog will be invoked asyncronously
	 * @param closable
	 *				Defines whether the dialog is closable via the close button
	 * @param createdDialog
	 *				Array to hold created (if any) dialog. Mainly to make dialog closable from elsewhere.
	 * @param modal
	 *				Defines whether the dialog is modal or not
	 * @return int which identifies the pressed button
	 */

	public int showOptionDialog(
			Object message, int optionType, int messageType, Icon icon,
			Object[] options, Object defaultOption, boolean invokeLater,
			boolean closable, Dialog[] createdDialog, boolean modal)
	{
		// One-element arrays let convertOptions and the anonymous listeners below write and read
		// these values from inside other scopes.
		Object[] defaultValue = new Object[] { defaultOption };
		final AbstractButton[] yesButton = new AbstractButton[1];
		final AbstractButton[] noButton = new AbstractButton[1];
		Component[] finalOptions;
		if (options != null)
		{
			// With explicit options, optionType does not shape the buttons, and an Integer default
			// is not mapped; only a default that is the same object as a non-component option is
			// replaced by its button.
			finalOptions = convertOptions(options, defaultValue, yesButton, noButton);
		}
		else
		{
			switch (optionType)
			{
				case DEFAULT_OPTION:
					finalOptions = new Component[] { new FButton(ResourceUtils.getResourceString("ok")) }; //$NON-NLS-1$
					break;
				case YES_NO_OPTION:
					finalOptions = new Component[2];
					// The Yes and No buttons are remembered so that the Y and N keys can click
					// them.
					finalOptions[0] = yesButton[0] = new FButton(ResourceUtils
							.getResourceString("yes"), //$NON-NLS-1$
						UiResourceUtils.getMnemonicFromResources("yesMnemonic")); //$NON-NLS-1$

					finalOptions[1] = noButton[0] = new FButton(ResourceUtils.getResourceString("no"), //$NON-NLS-1$
						UiResourceUtils.getMnemonicFromResources("noMnemonic")); //$NON-NLS-1$
					break;
				case YES_NO_CANCEL_OPTION:
					finalOptions = new Component[3];
					finalOptions[0] = yesButton[0] = new FButton(ResourceUtils
							.getResourceString("yes"), //$NON-NLS-1$
						UiResourceUtils.getMnemonicFromResources("yesMnemonic")); //$NON-NLS-1$

					finalOptions[1] = noButton[0] = new FButton(ResourceUtils.getResourceString("no"), //$NON-NLS-1$
						UiResourceUtils.getMnemonicFromResources("noMnemonic")); //$NON-NLS-1$

					finalOptions[2] = new FButton(ResourceUtils.getResourceString("cancel")); //$NON-NLS-1$
					break;
				
				case OK_CANCEL_OPTION:
					finalOptions = new Component[] { 
							new FButton(ResourceUtils.getResourceString("ok")), //$NON-NLS-1$
							new FButton(ResourceUtils.getResourceString("cancel")) }; //$NON-NLS-1$
					break;
				default:
					finalOptions = convertOptions(options, defaultValue, yesButton, noButton);
					break;
			}

			// Set initial values.
			if (defaultOption instanceof Integer)
			{
				int defaultOptionInt = (Integer) defaultOption;
				switch (defaultOptionInt)
				{
					case YES_OPTION:
						defaultValue[0] = finalOptions[0];
						break;
					case NO_OPTION:
						defaultValue[0] = finalOptions[1];
						break;
					case CANCEL_OPTION:
						if (optionType == OK_CANCEL_OPTION)
						{
							defaultValue[0] = finalOptions[1];
						}
						else if (optionType == YES_NO_CANCEL_OPTION)
						{
							defaultValue[0] = finalOptions[2];
						}
				}
			}
		}

		// If no default was resolved, the first button becomes the default.
		if (defaultValue[0] == null && finalOptions != null && finalOptions.length > 0)
			defaultValue[0] = finalOptions[0];

		if (icon == null)
		{
			// With no icon given, a 32-pixel icon is chosen by message type; plain and unknown
			// types get none.
			icon = getIcon(messageType);
		}

		// The message passed to JOptionPane must be a component or a
		// simple value, so non-component messages are wrapped in a label.
		final JOptionPane pane = new JOptionPane(
			message instanceof Component ? (Component)message : new MultiLineLabel(message.toString()),
			messageType, JOptionPane.DEFAULT_OPTION, icon, finalOptions, defaultValue[0]);
		setBackground(pane); // Otherwise option pane and it's parents

		// have default colour
		pane.setBorder(BorderFactory.createEmptyBorder()); // default border
		// added on parent
		// panel.

		final Window owner = UiUtils.getNonBlockedWindowForComponent(parentComponent);

		// create a dialog box
		final PlainDialog dialog = new PlainDialog("messageBox", owner,
				title, false, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);

		/* Send created dialog, if set*/
		if (createdDialog != null && createdDialog.length > 0)
		{
			// The dialog is handed back before it is shown, so a caller holding the array can
			// close it even while show() is blocking.
			createdDialog[0] = dialog;
		}

		// Only the option pane's first child is placed in the dialog; the buttons are laid out
		// separately in the dialog's button panel below.
		dialog.insertContent(null, (JComponent) pane.getComponents()[0], new Insets(13, 13, 13, 13));

		// Fix buttons border
		//
		FPanel buttonsPanel = new FPanel(new GridLayout(1, -1, 8, 0));
		buttonsPanel.setOpaque(false);

		// GridLayout with one row gives every button the same width, with 8 pixels between
		// buttons.
		for (Component c : finalOptions)
		{
			buttonsPanel.add(c);
		}

		dialog.getDialogButtonPanel().add(buttonsPanel,
				FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0, 0,
						FGridBagConstraints.Anchor.GB_CENTER,
						FGridBagConstraints.Fill.GB_NONE, 0, 0, 0, 0));

		// Packing before show sizes the dialog to its message and buttons.
		dialog.pack();

		dialog.addWindowListener(new WindowAdapter()
		{
			@Override
            public void windowClosing(WindowEvent we)
			{	
				// Clearing the value on close lets the property listener dispose a closable
				// dialog. For a non-closable dialog nothing happens here.
				if (closable)
				{
					pane.setValue(null);
				}
			}
		});

		dialog.addComponentListener(new ComponentAdapter()
		{
			@Override
            public void componentShown(ComponentEvent e)
			{
				// Run on show so that the default button receives focus.
				pane.selectInitialValue();
			}
		});

		// When dialog is closed this listener obtains value from option pane
		// and returns value if not null.
		//
		final PropertyChangeListener propertyChangeListener = new PropertyChangeListener()
		{
			// Disposes only closable dialogs, then removes itself so later value changes have no
			// effect. Button presses dispose the dialog directly in the action listener.
			public void propertyChange(PropertyChangeEvent event)
			{
				// Close a closable, visible dialog when the option pane's
				// value or input value changes.
				//
				if (closable &&
						dialog.isVisible() &&
							event.getSource() == pane &&
								(event.getPropertyName().equals(
										JOptionPane.VALUE_PROPERTY) ||
							event.getPropertyName().equals(
									JOptionPane.INPUT_VALUE_PROPERTY)))
				{
				
					dialog.dispose();
					pane.removePropertyChangeListener(this);
				}
			}

		};

		pane.addPropertyChangeListener(propertyChangeListener);

		// register keyboard actions for "yes"/"no"
		//
		if (yesButton[0] != null)
		{
			// Registered only when a Yes button exists, from YES_NO options or from option strings
			// equal to the localized "yes"; doClick goes through the action listener, which sets
			// the value and closes the dialog.
			dialog.getRootPane().registerKeyboardAction(new ActionListener()
			{ // Pressing Y clicks the yes button.
				public void actionPerformed(ActionEvent e)
				{
					yesButton[0].doClick();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		if (noButton[0] != null)
		{
			dialog.getRootPane().registerKeyboardAction(new ActionListener()
			{ // Pressing N clicks the no button.
				public void actionPerformed(ActionEvent e)
				{
					noButton[0].doClick();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_N, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		}

		final ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The value becomes the pressed button component, which is turned into its index
				// after show returns.
				pane.setValue(event.getSource());
				dialog.dispose();
			}
		};
		
		final Object[] optionsForListener = finalOptions;
		KeyListener keyListener = new KeyAdapter()
		{
			public void keyPressed(KeyEvent keyEvent)
			{
				// Left and right arrows move focus between the buttons with wraparound. For
				// example, with three buttons and focus on the first, LEFT moves focus to the
				// third.
				int teller = 0;
				int optionsSize = optionsForListener.length;
				while (teller < optionsSize)
				{
					if (optionsForListener[teller] == keyEvent.getSource())
					{
						break;
					}
					teller++;
				}
				if (teller < optionsSize) // Must not be equal
				{
					if (keyEvent.getKeyCode() == KeyEvent.VK_LEFT)
					{
						do
						{
							if (teller == 0)
							{
								teller = optionsSize - 1;
							}
							else
							{
								teller--;
							}
						} while (!(optionsForListener[teller] instanceof Component));
						((Component) optionsForListener[teller]).requestFocus();
					}
					else if (keyEvent.getKeyCode() == KeyEvent.VK_RIGHT)
					{
						do
						{
							if (teller == optionsSize - 1)
							{
								teller = 0;
							}
							else
							{
								teller++;
							}
						} while (!(optionsForListener[teller] instanceof Component));
						((Component) optionsForListener[teller]).requestFocus();
					}
				}
			}
		};


		// Both Swing and AWT buttons close the dialog when pressed; other components only take
		// part in arrow-key navigation.
		for (int teller = 0, optionsSize = finalOptions.length; teller < optionsSize; teller++)
		{
			if (finalOptions[teller] instanceof Component)
			{
				finalOptions[teller].addKeyListener(keyListener);

				if (finalOptions[teller] instanceof AbstractButton)
				{
					((AbstractButton) finalOptions[teller]).addActionListener(actionListener);
				}
				else if (finalOptions[teller] instanceof Button)
				{
					((Button) finalOptions[teller]).addActionListener(actionListener);
				}
			}
		}

		Runnable dialogShower = new Runnable()
		{
			public void run()
			{
				dialog.show();
			}
		};

		// An asynchronous show returns at once, so the value read below is still the pane's
		// uninitialized value. It matches no button, and the method returns CLOSED_OPTION.
		if (invokeLater)
		{
			// Show the dialog asynchronously so that the calling
			// method can return right away.

			EventQueue.invokeLater(dialogShower);
		}
		else
		{
			if (modal)
			{
				// show() on a modal dialog returns only after the dialog closes, so the value read
				// below holds the user's choice.
				EventQueueUtilities.invokeAndWait(dialogShower);
			} else
			{
				dialogShower.run();
			}
		}

		// If pressed button was the dialog close button or 
		// pressed Esc key, then the selected value is null ...
		//
		Object selectedValue = pane.getValue();

		// A pressed button is returned as its index in finalOptions. For YES_NO_OPTION, pressing
		// No returns 1, which equals NO_OPTION. OK_CANCEL_OPTION has no No button, so its Cancel
		// returns CANCEL_OPTION.
		if (selectedValue != null &&
				(!(selectedValue instanceof Integer) ||
						((Integer) selectedValue).intValue() != JOptionPane.CLOSED_OPTION))
		{
			if (options != null || !(selectedValue instanceof Integer))
			{
				for (int count = finalOptions.length, i = 0; i < count; i++)
				{
					if (selectedValue.equals(finalOptions[i]))
					{
						return options == null && optionType == OK_CANCEL_OPTION && i == 1 ? CANCEL_OPTION : i;
					}
				}
				return JOptionPane.CLOSED_OPTION;
			}
			// Integer values other than CLOSED_OPTION are returned unchanged when no explicit
			// options were given.
			return ((Integer) selectedValue).intValue();

		}
		// Closing without a choice maps to NO_OPTION for Yes/No dialogs, to CANCEL_OPTION for the
		// two cancel types, and otherwise to CLOSED_OPTION.
		if (options == null)
		{
			switch (optionType)
			{
				case YES_NO_OPTION:
					return
							NO_OPTION;
				case YES_NO_CANCEL_OPTION:
				case OK_CANCEL_OPTION:
					return
							CANCEL_OPTION;
				default:
					break;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}

	private Icon getIcon(int messageType)
	{
		int size = 32;
		switch (messageType)
		{
			case FOptionPane.ERROR_MESSAGE:
				return Style.getCommonIcon("status-error", size);
			case FOptionPane.INFORMATION_MESSAGE:
				return Style.getCommonIcon("status-info", size);
			case FOptionPane.WARNING_MESSAGE:
				return Style.getCommonIcon("status-warning", size);
			case FOptionPane.QUESTION_MESSAGE:
				// Question messages use the "status-unknown" icon.
				return Style.getCommonIcon("status-unknown", size);
			case FOptionPane.PLAIN_MESSAGE:
				return null;
			default:
				return null;
		}
	}

	private void setBackground(JOptionPane pane)
	{
		pane.setBackground(Style.getContainerBackground());
		// The pane gets the container background first, and then the same colour is applied
		// through its child components.
		UiUtils.setBackgroundRecursively(pane);
	}

	private Component[] convertOptions(
			Object[] options,
			Object[] defaultValue,
			AbstractButton[] yesButton,
			AbstractButton[] noButton)
	{
		Component[] finalOptions = new Component[options.length];

		// The loop runs backwards, so if several entries match "yes" or "no", the lowest-index
		// match ends up as the remembered button.
		for (int i = options.length - 1; i >= 0; i--)
		{
			if (options[i] instanceof Component)
			{
				finalOptions[i] = (Component) options[i];
			}
			else
			{
				String str = options[i].toString();
				// Options are matched case-insensitively against the localized yes/no strings;
				// matches get mnemonics and the Y/N key bindings.
				if (str.equalsIgnoreCase(ResourceUtils.getResourceString("yes"))) //$NON-NLS-1$
				{
					finalOptions[i] = (yesButton[0] = new FButton(
						str, UiResourceUtils.getMnemonicFromResources("yesMnemonic"))); //$NON-NLS-1$
				}
				else if (options[i].toString().equalsIgnoreCase(
						ResourceUtils.getResourceString("no"))) //$NON-NLS-1$
				{
					finalOptions[i] = (noButton[0] = new FButton(
						str, UiResourceUtils.getMnemonicFromResources("noMnemonic"))); //$NON-NLS-1$
				}
				else
				{
					finalOptions[i] = new FButton(str);
				}

				// Identity comparison: the default must be the very object in the options array,
				// not just an equal string.
				if (defaultValue[0] == options[i])
				{
					defaultValue[0] = finalOptions[i];
				}
			}
		}
		return finalOptions;
    }
}
