package com.telteno.common.awt;

import com.telteno.common.awt.FGridBagConstraints.Anchor;
import com.telteno.common.awt.FGridBagConstraints.Fill;
import com.telteno.common.lang.AssertUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.style.Style;
import com.telteno.common.util.ErrorLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SortingFocusTraversalPolicy;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A paned container which shows only one of its contained components at a
 * time. The user selects which component is selected by clicking on one of the
 * tab buttons. This component can be placed either on the top or on the left
 * side of the container. See {@link javax.swing.JTabbedPane} for documentation.
 * 
 */
public class FTabbedPane extends FPanel implements SwingConstants {
	private final int tabPlacement;
	private final boolean sameSizedTabs;
	private final boolean borderPainted;

	private FPanel buttonPanel;
	protected final FPanel contentPanel;

	private final List<TabButton> buttons = new ArrayList<TabButton>();
	private final List<JComponent> components = new ArrayList<JComponent>();
	private final WizardLayout wizardLayout = new WizardLayout();
	private final FButtonGroup buttonGroup;
	private final ItemListener buttonListener;
	private final FocusListener focusEventsRelay;
	private final int padding;

	static {
		UiUtils.installUiPatches();
	}

	/**
	 * Creates a new <code>FTabbedPane</code> that uses the top placement.
	 */
	public FTabbedPane() {
		this(TOP);
	}

	/**
	 * Creates a new <code>FTabbedPane</code> with custom <code>borderPainted</code> attribute.
	 * 
	 * @param borderPainted Flag indicating if a rounded border is painted around the content
	 */
	public FTabbedPane(final boolean borderPainted) {
		this(TOP, true, borderPainted);
	}

	/**
	 * Creates a new <code>FTabbedPane</code> with custom tab placement.
	 * 
	 * @param tabPlacement The tab placement (TOP or LEFT)
	 */
	public FTabbedPane(final int tabPlacement) {
		this(tabPlacement, true);
	}

	/**
	 * Creates a new <code>FTabbedPane</code> with custom tab placement and size
	 * policy. Supported placement values are <code>TOP</code> and
	 * <code>LEFT</code>.
	 * 
	 * @param tabPlacement The tab placement (TOP or LEFT)
	 * @param sameSizedTabs True if all the tab buttons should have the same size
	 */
	public FTabbedPane(final int tabPlacement, final boolean sameSizedTabs) {
		this(tabPlacement, sameSizedTabs, true);
	}

	/**
	 * Creates a new <code>FTabbedPane</code> with custom tab placement, size
	 * policy, and border painting.
	 * 
	 * @param tabPlacement The tab placement (TOP or LEFT)
	 * @param sameSizedTabs True if all the tab buttons should have the same size
	 * @param borderPainted Flag indicating if a rounded border is painted around the content
	 */
	public FTabbedPane(final int tabPlacement, final boolean sameSizedTabs, final boolean borderPainted) {
		this(tabPlacement, sameSizedTabs, borderPainted, 16);
	}

	/**
	 * Creates a new <code>FTabbedPane</code> with custom tab placement, size
	 * policy, and padding value.
	 * 
	 * @param tabPlacement The tab placement (TOP or LEFT)
	 * @param sameSizedTabs True if all the tab buttons should have the same size
	 * @param borderPainted Flag indicating if a rounded border is painted around the content
	 * @param padding Button padding
	 */
	public FTabbedPane(final int tabPlacement, final boolean sameSizedTabs, final boolean borderPainted,
			final int padding) {
		super(new FGridBagLayout());
		// Only TOP and LEFT are supported; every other placement is rejected here.
		AssertUtils.checkParam(tabPlacement == TOP || tabPlacement == LEFT);
		this.tabPlacement = tabPlacement;
		this.sameSizedTabs = sameSizedTabs;
		this.borderPainted = borderPainted;
		this.padding = padding;
		contentPanel = new FPanel(wizardLayout);

		// For same-sized tabs, GridLayout fixes one row (TOP) or one column (LEFT), and the other
		// count follows from the number of buttons. The -1 gaps make adjacent buttons overlap by
		// one pixel.
		buttonPanel = new FPanel(sameSizedTabs ? new GridLayout(tabPlacement == TOP ? 1 : -1, tabPlacement == TOP ? -1
				: 1, -1, -1) : new FGridBagLayout());

		// Must match the radius used in paintRoundedBorder, since the layout margins here are
		// derived from the same diameter.
		final int radius = 4;
		final int diameter = UiUtils.getRoundRectDiameter(radius);
		// With a rounded border, the content is inset by 3 pixels on each side so it stays inside
		// the painted outline.
		final int contentMargin = borderPainted ? 3 : 0;
		if (tabPlacement == TOP) {
			buttonGroup = new FButtonGroup(HORIZONTAL);
			add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.GB_NORTHWEST,
					Fill.GB_NONE, 0, (borderPainted ? 0 : diameter), 0, diameter, 1, 0));
			add(contentPanel,
					FGridBagLayout.getSharedConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_BOTH,
							contentMargin, contentMargin, contentMargin, contentMargin));
		} else {
			buttonGroup = new FButtonGroup(VERTICAL);
			add(buttonPanel, FGridBagLayout.getSharedConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.GB_NORTHWEST,
					Fill.GB_NONE, 35, 0, diameter, 0, 0, 1));
			add(contentPanel,
					FGridBagLayout.getSharedConstraints(1, 0, 1, 1, 1.0, 1.0, Anchor.GB_NORTHWEST, Fill.GB_BOTH,
							contentMargin, contentMargin, contentMargin, contentMargin));
		}

		setOpaque(false);
		buttonPanel.setOpaque(false);

		// Reacts only to a button becoming selected. Deselection events from the group are
		// ignored, and a button no longer in the list (index -1) is skipped.
		buttonListener = new ItemListener() {
			@Override
			public void itemStateChanged(final ItemEvent e) {
				final Object source = e.getSource();
				if (e.getStateChange() == ItemEvent.SELECTED && source instanceof TabButton) {
					final TabButton button = (TabButton) source;
					final int index = buttons.indexOf(button);
					if (index != -1) {
						showTab(index);
					}
				}
			}
		};

		// The button panel is its own focus cycle, so Tab and Shift+Tab visit only the selected
		// tab button and then leave the panel, rather than walking through every tab.
		buttonPanel.setFocusCycleRoot(true);
		buttonPanel.setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			@Override
			public Component getComponentAfter(final Container focusCycleRoot, final Component component) {
				// Because accept() admits one button, first and last component are the same, so
				// Tab from the selected button always leaves the cycle.
				if (component == getLastComponent(focusCycleRoot)) {
					// Traversal continues in the enclosing cycle from the component after the
					// button panel itself.
					final Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
					final FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
					SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
					boolean oldImplicitDownCycleTraversal = true;
					if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy) {
						sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy) focusTraversalPolicy;
						oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
						// Implicit down-cycle traversal is turned off temporarily so the ancestor
						// policy does not step straight back into the button panel. The previous
						// setting is restored right after the lookup.
						sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
					}

					final Component componentAfter = focusTraversalPolicy.getComponentAfter(focusCycleRootAncestor,
							focusCycleRoot);
					if (sortingFocusTraversalPolicy != null) {
						sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);
					}
					return componentAfter;
				} else {
					return super.getComponentAfter(focusCycleRoot, component);
				}
			}

			@Override
			public Component getComponentBefore(final Container focusCycleRoot, final Component component) {
				// Mirror of getComponentAfter for Shift+Tab: leaving from the first (and only)
				// accepted button goes to whatever precedes the button panel in the enclosing
				// cycle.
				if (component == getFirstComponent(focusCycleRoot)) {
					final Container focusCycleRootAncestor = focusCycleRoot.getFocusCycleRootAncestor();
					final FocusTraversalPolicy focusTraversalPolicy = focusCycleRootAncestor.getFocusTraversalPolicy();
					SortingFocusTraversalPolicy sortingFocusTraversalPolicy = null;
					boolean oldImplicitDownCycleTraversal = true;
					if (focusTraversalPolicy instanceof SortingFocusTraversalPolicy) {
						sortingFocusTraversalPolicy = (SortingFocusTraversalPolicy) focusTraversalPolicy;
						oldImplicitDownCycleTraversal = sortingFocusTraversalPolicy.getImplicitDownCycleTraversal();
						sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(false);
					}

					final Component componentBefore = focusTraversalPolicy
							.getComponentBefore(focusCycleRootAncestor, focusCycleRoot);
					if (sortingFocusTraversalPolicy != null) {
						sortingFocusTraversalPolicy.setImplicitDownCycleTraversal(oldImplicitDownCycleTraversal);
					}
					return componentBefore;
				} else {
					return super.getComponentBefore(focusCycleRoot, component);
				}
			}

			@Override
			protected boolean accept(final Component aComponent) {
				final int selectedIndex = getSelectedIndex();
				// Only the selected button is focusable through this policy. With no selection
				// nothing is accepted, so the panel contributes no focus stop.
				return selectedIndex != -1 && aComponent == buttons.get(selectedIndex) && super.accept(aComponent);
			}
		});

		// Forwards focus events from the tab buttons to this pane's own focus listeners, so
		// callers can listen on the pane instead of on each button.
		focusEventsRelay = new FocusListener() {
			@Override
			public void focusGained(final FocusEvent e) {
				fireFocusEvent(e);
			}

			@Override
			public void focusLost(final FocusEvent e) {
				fireFocusEvent(e);
			}
		};
	}

	@Override
	public void paintComponent(final Graphics g) {
		final Graphics2D g2 = (Graphics2D) g;
		final Color oldColor = g2.getColor();

		final Insets insets = getInsets();
		final int width = getWidth() - insets.left - insets.right;
		final int height = getHeight() - insets.top - insets.bottom;

		if (borderPainted) {
			paintRoundedBorder(g2, insets, width, height);
		} else {
			paintBackgroundAndLine(g2, insets, width, height);
		}

		g2.setColor(oldColor);
	}

	private void paintRoundedBorder(final Graphics2D g2, final Insets insets, final int width, final int height) {
		final int radius = 4;
		final int diameter = UiUtils.getRoundRectDiameter(radius);
		// The antialiasing hint is saved and restored so later painting on the same Graphics is
		// unaffected.
		final Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (tabPlacement == TOP) {
			final int buttonsHeight = buttonPanel.getHeight();
			// Last pixel row of the button panel. The content rectangle starts on that row, so the
			// border's top edge overlaps the bottom of the buttons.
			final int buttonsMaxY = buttonPanel.getY() + buttonsHeight - 1;

			g2.setColor(Style.getContainerBackground());
			g2.fillRoundRect(insets.left, buttonsMaxY, width - 1, height - buttonsHeight, diameter, diameter);

			g2.setColor(Style.BORDER_COLOR);
			g2.drawRoundRect(insets.left, buttonsMaxY, width - 1, height - buttonsHeight, diameter, diameter);

			// Covers the rounded top-left corner with background and a straight one-pixel border
			// line, so the content joins the first tab squarely. With radius 4 this is a 5x5
			// patch.
			g2.setColor(Style.getContainerBackground());
			g2.fillRect(insets.left, buttonsMaxY, radius + 1, radius + 1);
			g2.setColor(Style.BORDER_COLOR);
			g2.fillRect(insets.left, buttonsMaxY, 1, radius + 1);
		} else {
			final int buttonsWidth = buttonPanel.getWidth();
			final int buttonsMaxX = buttonPanel.getX() + buttonsWidth - 1;

			g2.setColor(Style.getContainerBackground());
			g2.fillRoundRect(buttonsMaxX, insets.top, width - buttonsWidth, height - 1, diameter, diameter);

			g2.setColor(Style.BORDER_COLOR);
			g2.drawRoundRect(buttonsMaxX, insets.top, width - buttonsWidth, height - 1, diameter, diameter);
		}

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
	}

	private void paintBackgroundAndLine(final Graphics2D g2, final Insets insets, final int width, final int height) {
		if (tabPlacement == TOP) {
			final int buttonsHeight = buttonPanel.getHeight();
			final int buttonsMaxY = buttonPanel.getY() + buttonsHeight - 1;

			g2.setColor(Style.getContainerBackground());
			// Background starts one row below the buttons; the row at buttonsMaxY is taken by the
			// separator line drawn next.
			g2.fillRect(insets.left, buttonsMaxY + 1, width, height - buttonsHeight);

			g2.setColor(Style.BORDER_COLOR);
			g2.fillRect(insets.left, buttonsMaxY, width, 1);
		} else {
			final int buttonsWidth = buttonPanel.getWidth();
			final int buttonsMaxX = buttonPanel.getX() + buttonsWidth - 1;

			g2.setColor(Style.getContainerBackground());
			g2.fillRect(buttonsMaxX + 1, insets.top, width - buttonsWidth, height);

			g2.setColor(Style.BORDER_COLOR);
			g2.fillRect(buttonsMaxX, insets.top, 1, height);
		}
	}

	private void fireFocusEvent(final FocusEvent event) {
		// The event's source is rewritten to this pane before listeners see it. Listeners are
		// called from last to first.
		event.setSource(this);
		final FocusListener[] focusListeners = getFocusListeners();
		for (int i = focusListeners.length; --i >= 0;) {
			final FocusListener focusListener = focusListeners[i];
			if (event.getID() == FocusEvent.FOCUS_GAINED) {
				focusListener.focusGained(event);
			} else if (event.getID() == FocusEvent.FOCUS_LOST) {
				focusListener.focusLost(event);
			}
		}
	}

	/**
	 * Adds a new component tab to the end of this <code>FTabbedPane</code>
	 * 
	 * @param title A tab title
	 * @param component A component for the tab
	 */
	public void addTab(final String title, final JComponent component) {
		insertTabAt(createButton(title, null), component, buttons.size());
	}

	/**
	 * Adds a new component tab to the end of this <code>FTabbedPane</code>
	 * 
	 * @param title A tab title
	 * @param icon A tab icon
	 * @param component A component for the tab
	 */
	public void addTab(final String title, final Icon icon, final JComponent component) {
		insertTabAt(createButton(title, icon), component, buttons.size());
	}

	/**
	 * Inserts a new component tab at a specified position of this
	 * <code>FTabbedPane</code>
	 * 
	 * @param title A tab title
	 * @param component A component for the tab
	 * @param buttonIndex Desired index for the tab button
	 */
	public void insertTabAt(final String title, final JComponent component, final int buttonIndex) {
		insertTabAt(createButton(title, null), component, buttonIndex);
	}

	/**
	 * Inserts a new component tab at a specified position of this
	 * <code>FTabbedPane</code>
	 * 
	 * @param title A tab title
	 * @param icon A tab icon
	 * @param component A component for the tab
	 * @param buttonIndex Desired index for the tab button
	 */
	public void insertTabAt(final String title, final Icon icon, final JComponent component, final int buttonIndex) {
		insertTabAt(createButton(title, icon), component, buttonIndex);
	}

	/**
	 * Index may equal the tab count, which appends. The buttons and components lists are kept
	 * parallel, so the same index addresses a tab's button and its content.
	 */
	private void insertTabAt(final TabButton button, final JComponent component, final int buttonIndex) {
		AssertUtils.checkParam(buttonIndex >= 0 && buttonIndex <= buttons.size());
		buttonGroup.add(button, buttonIndex);
		button.addItemListener(buttonListener);
		buttons.add(buttonIndex, button);
		components.add(buttonIndex, component);
		// Rebuild the button panel in tab order
		buttonPanel.removeAll();
		for (int i = 0; i < buttons.size(); ++i) {
			final TabButton aButton = buttons.get(i);
			if (sameSizedTabs) {
				buttonPanel.add(aButton);
			} else {
				// The -1 margin along the stacking direction overlaps neighbouring buttons by one
				// pixel, like the -1 gaps used for same-sized tabs.
				buttonPanel.add(aButton,
						FGridBagLayout.getSharedConstraints(tabPlacement == TOP ? i : 0, tabPlacement == TOP ? 0 : i,
								1, 1, 0.0, 0.0, Anchor.GB_CENTER, Fill.GB_BOTH, 0, 0, tabPlacement == TOP ? 0 : -1,
								tabPlacement == TOP ? -1 : 0));
			}
		}
		contentPanel.add(component);
		UiUtils.revalidateAndRepaint(this);

		// Select the first button
		if (buttons.size() == 1) {
			setSelectedIndex(0);
		}
	}

	private TabButton createButton(final String title, final Icon icon) {
		final TabButton button = new TabButton(tabPlacement, title, icon, padding);
		button.addFocusListener(focusEventsRelay);
		return button;
	}

	/**
	 * Checks if a point is located on any of this pane's tab buttons. The
	 * coordinates are relative to the tabbed pane.
	 * 
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @return True if a tab button is located at this point
	 */
	public boolean tabButtonsContain(final int x, final int y) {
		return getTabIndexContaining(x, y) != -1;
	}

	/**
	 * Gets tab index corresponding to the point. The coordinates are relative
	 * to the tabbed pane.
	 * 
	 * @param x X-coordinate
	 * @param y Y-coordinate
	 * @return Index of the tab button at this point, or -1 if there isn't such
	 *         button
	 */
	public int getTabIndexContaining(final int x, final int y) {
		// Button bounds are in button-panel coordinates.
		final Point p = SwingUtilities.convertPoint(this, x, y, buttonPanel);
		Rectangle r = null;
		for (int i = 0; i < buttons.size(); ++i) {
			final TabButton button = buttons.get(i);
			// The same Rectangle is reused for every button to avoid allocating one per call.
			r = button.getBounds(r);
			if (r.contains(p)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Selects the tab which index is given as parameter
	 * 
	 * @param index The index of the tab to be selected
	 */
	public void setSelectedIndex(final int index) {
		// Any out-of-range index, including -1 from setSelectedComponent with an unknown
		// component, clears the selection instead of failing. The item listener ignores
		// deselection, so showTab is not run for this.
		if (index >= 0 && index < components.size()) {
			final TabButton button = buttons.get(index);
			// Reselecting the current tab does nothing: no focus change and no change event.
			if (!button.isSelected()) {
				final Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				// Keep the focus inside this pane by moving it to the newly selected button
				if (focusOwner != null && isAncestorOf(focusOwner)) {
					button.requestFocusInWindow();
				}
				button.setSelected(true);
				// Points "focus.initial" at the selected tab's component; it is cleared when
				// nothing is selected.
				putClientProperty("focus.initial", components.get(index));
			}
		} else {
			buttonGroup.clearSelection();
			putClientProperty("focus.initial", null);
		}
	}

	/**
	 * Selects the given tab
	 * 
	 * @param component The component to be selected
	 */
	public void setSelectedComponent(final JComponent component) {
		setSelectedIndex(components.indexOf(component));
	}

	/**
	 * Returns the index of the tab with given title.
	 * 
	 * @param title The tab title
	 * @return Index of the tab, or -1 if such tab does not exist
	 */
	public int indexOfTab(final String title) {
		for (int i = 0; i < buttons.size(); ++i) {
			final TabButton button = buttons.get(i);
			if (ObjectUtils.equal(title, button.getText())) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Removes a tab, which index is given as parameter
	 * 
	 * @param index The index of the tab to be removed
	 */
	public void removeTabAt(int index) {
		// Out-of-range indexes are ignored silently.
		if (index < 0 || index >= getTabCount()) {
			return;
		}
		final TabButton button = buttons.get(index);
		button.removeItemListener(buttonListener);
		buttonGroup.remove(button);
		buttonPanel.remove(button);
		buttons.remove(index);

		final Component comp = components.remove(index);
		contentPanel.remove(comp);
		UiUtils.revalidateAndRepaint(this);

		// The tab now at the same index is selected, or the previous one if the last tab was
		// removed, whether or not the removed tab was the selected one. Example: with 3 tabs,
		// removing index 2 selects index 1.
		if (index >= buttons.size()) {
			--index;
		}
		if (index >= 0) {
			setSelectedIndex(index);
		} else {
			// Removing the only tab leaves no selection, so no item event will follow. Layout and
			// listeners are updated here directly.
			UiUtils.revalidateAndRepaint(this);
			fireTabChanged();
		}
	}

	/**
	 * Removes all tabs
	 */
	@Override
	public void removeAll() {
		// Removes from the end so the remaining indexes stay valid. Each removal reselects a
		// remaining tab, so change listeners see intermediate events.
		for (int i = getTabCount(); --i >= 0;) {
			removeTabAt(i);
		}
	}

	private void showTab(final int index) {
		wizardLayout.show(components.get(index));
		UiUtils.revalidateAndRepaint(this);
		fireTabChanged();
	}

	/**
	 * Returns the index of the currently selected tab
	 * 
	 * @return Index of the selected tab, or -1 if none of the tab is selected
	 */
	public int getSelectedIndex() {
		// Returns -1 when no button is selected, for example before any tab is added or after
		// clearSelection.
		for (int i = buttons.size(); --i >= 0;) {
			final TabButton button = buttons.get(i);
			if (button.isSelected()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the number of tab buttons in this tabbed pane
	 * 
	 * @return Number of tabs
	 */
	public int getTabCount() {
		return buttons.size();
	}

	/**
	 * Gets tab components
	 * 
	 * @return Tab components
	 */
	public List<JComponent> getTabs() {
		// Returns the internal list itself, not a copy. Changing it would break the pairing with
		// the tab buttons.
		return components;
	}

	/**
	 * Returns component of the tab at the given index
	 * 
	 * @param i Tab index
	 * @return Component of the tab
	 */
	public JComponent getTabAt(final int i) {
		return components.get(i);
	}

	/**
	 * Returns the title of the currently selected tab
	 * 
	 * @return Title of the selected tab, or null if none of tabs is selected
	 */
	public String getSelectedTabName() {
		final int i = getSelectedIndex();
		if (i != -1) {
			return getTitleAt(i);
		}
		return null;
	}

	/**
	 * Returns the component of the currently selected tab
	 * 
	 * @return Component of the selected tab, or null if none of tabs is selected
	 */
	public JComponent getSelectedComponent() {
		final int i = getSelectedIndex();
		if (i != -1) {
			return components.get(i);
		}
		return null;
	}

	/**
	 * Returns the title of the given tab
	 * 
	 * @param i Tab index
	 * @return Title of the tab
	 */
	public String getTitleAt(final int i) {
		return buttons.get(i).getText();
	}

	/**
	 * Sets the title of the given tab
	 * 
	 * @param i Tab index
	 * @param title New title for the tab
	 */
	public void setTitleAt(final int i, final String title) {
		buttons.get(i).setText(title);
	}

	/**
	 * Sets the keyboard mnemonic for the given tab
	 * 
	 * @param i Tab index
	 * @param mnemonicKey KeyCode for the mnemonic
	 */
	public void setMnemonicAt(final int i, final int mnemonicKey) {
		buttons.get(i).setMnemonic(mnemonicKey);
	}

	/**
	 * Provides a hint as to which character should be decorated to represent
	 * the mnemonic. This is usually the first instance of the character in the
	 * tab's label.
	 * 
	 * @param i Tab index
	 * @param mnemonicIndex Index for the mnemonic character
	 */
	public void setDisplayedMnemonicIndexAt(final int i, final int mnemonicIndex) {
		buttons.get(i).setDisplayedMnemonicIndex(mnemonicIndex);
	}

	/**
	 * Sets the enabled state for a tab button.
	 * 
	 * @param i Tab index
	 * @param b Enabled state for the tab
	 */
	public void setEnabledAt(final int i, final boolean b) {
		buttons.get(i).setEnabled(b);
	}

	/**
	 * Adds a listener for changes in the tabbed pane
	 * 
	 * @param listener Listener for changes
	 */
	public void addChangeListener(final ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Removes a listener for changes in the tabbed pane
	 * 
	 * @param listener Listener for changes
	 */
	public void removeChangeListener(final ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Adds a mouse listener for the tab button with given index
	 * 
	 * @param index Index of the tab
	 * @param l Mouse listener
	 */
	public void addTabMouseListener(final int index, final MouseListener l) {
		buttons.get(index).addMouseListener(l);
	}

	/**
	 * Removes a mouse listener for the tab button with given index
	 * 
	 * @param index Index of the tab
	 * @param l Mouse listener
	 */
	public void removeTabMouseListener(final int index, final MouseListener l) {
		buttons.get(index).removeMouseListener(l);
	}

	private void fireTabChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		final Object[] listeners = listenerList.getListenerList();
		// listenerList stores (class, listener) pairs, so the walk steps by 2 from the end and the
		// most recently added listener is notified first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				// A failing listener is logged so the remaining listeners are still notified.
				try {
					((ChangeListener) listeners[i + 1]).stateChanged(event);
				} catch (final RuntimeException ex) {
					ErrorLog.log(ex);
				}
			}
		}
	}
}
