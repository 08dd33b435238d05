/*
 * Turns a frame or dialog into an undecorated window that draws its own title bar, outline, resize
 * handles and, where possible, a drop shadow. decorate is called once per window and attaches
 * listeners that later recompute the window shape and root pane margin on every resize or state
 * change. It also installs a title bar whose preferred size becomes the window's minimum size,
 * keeps a frame's maximized bounds in line with the screen's usable area on Windows, and adds one
 * resize handle panel per ResizingControl constant. paint is called separately and draws a
 * one-pixel outline only while the window is not maximized.
 */
package com.telteno.common.awt;

import com.telteno.common.awt.titlebar.WindowTitleBar;
import com.telteno.common.style.Style;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ResourceUtils;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;

/**
 * Stateless singleton; all per-window state lives in the listeners and components created for each
 * decorated window.
 */
final class WindowDecorator {
	static final WindowDecorator INSTANCE = new WindowDecorator();

	private WindowDecorator() {
	}

	/**
	 * Custom decorations come first; the shadow is only an optional addition when the graphics
	 * configuration supports per-pixel translucency.
	 */
	void decorate(final FrameOrDialog frameOrDialog) {
		makeCustomDecorations(frameOrDialog);
		makeShadowIfSupported(frameOrDialog);
	}

	private void makeCustomDecorations(final FrameOrDialog frameOrDialog) {
		// AWT only accepts this while the window is not yet displayable, so decoration must happen
		// before the window is packed or shown.
		frameOrDialog.setUndecorated(true);

		initShapeUpdate(frameOrDialog);

		setWindowTitleBar(frameOrDialog);

		if (Platform.currentPlatform().isWindows()) {
			initMaximizedBoundsUpdate(frameOrDialog);
		}

		createResizingControls(frameOrDialog);
	}

	private void initShapeUpdate(final FrameOrDialog frameOrDialog) {
		// Starts with the non-maximized margin of 1 so the outline has room before the first
		// resize or state event reaches updateShape.
		updateRootPaneMargin(frameOrDialog, 1);

		//update round rect shape when size or state changes
		final Window window = frameOrDialog.asWindow();
		window.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(final ComponentEvent e) {
				updateShape(frameOrDialog);
			}
		});

		window.addWindowStateListener(new WindowAdapter() {
			@Override
			public void windowStateChanged(final WindowEvent e) {
				updateShape(frameOrDialog);
			}
		});
	}

	/**
	 * Picks the shape and root pane margin together. A 400x300 non-maximized window with support
	 * gets a 400x300 rounded rectangle and margin 1; when maximized it gets a plain rectangle and
	 * margin 0. Without per-pixel transparency no shape is set and only the margin changes.
	 */
	private void updateShape(final FrameOrDialog frameOrDialog) {
		int margin;
		final Window window = frameOrDialog.asWindow();

		if (roundCornersSupported(frameOrDialog)) {
			if (frameOrDialog.isMaximized()) {
				AWTUtilities.setWindowShape(window, new Rectangle(0, 0, window.getWidth(), window.getHeight()));
				margin = 0;
			} else {
				final int diameter = UiUtils.getRoundRectDiameter(8);
				AWTUtilities.setWindowShape(window, new RoundRectangle2D.Double(0, 0, window.getWidth(), window.getHeight(), diameter, diameter));
				margin = 1;
			}
		} else {
			margin = frameOrDialog.isMaximized() ? 0 : 1;
		}

		//keep the root pane margin in line with the current shape
		updateRootPaneMargin(frameOrDialog, margin);
		// Revalidates so the root pane is laid out again with the new border insets.
		frameOrDialog.asWindow().validate();
	}

	/**
	 * Round corners need a translucency-capable graphics configuration and per-pixel transparency;
	 * a missing AWTUtilities class raises NoClassDefFoundError, which counts as unsupported.
	 */
	private boolean roundCornersSupported(final FrameOrDialog frameOrDialog) {
		try {
			return AWTUtilities.isTranslucencyCapable(frameOrDialog.asWindow().getGraphicsConfiguration()) &&
					AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSPARENT);
		} catch (NoClassDefFoundError expected) {
			return false;
		}
	}

	private void setWindowTitleBar(final FrameOrDialog frameOrDialog) {
		final WindowTitleBar windowTitleBar = frameOrDialog.createWindowTitleBar();

		frameOrDialog.getRootPane().setWindowTitleBar(windowTitleBar);
		// The window cannot be resized below the title bar's preferred size.
		frameOrDialog.asWindow().setMinimumSize(windowTitleBar.getPreferredSize());
	}

	private void updateRootPaneMargin(final FrameOrDialog frameOrDialog, final int margin) {
		// Assumes the FrameOrDialog is also a RootPaneContainer whose root pane is an FRootPane;
		// otherwise the casts throw ClassCastException.
		final FRootPane rootPane = (FRootPane) ((RootPaneContainer) frameOrDialog).getRootPane();
		rootPane.setBorder(BorderFactory.createEmptyBorder(margin, margin, margin, margin));
	}

	private void initMaximizedBoundsUpdate(final FrameOrDialog frameOrDialog) {
		// Only a Frame has maximized bounds, so dialogs are skipped.
		if (frameOrDialog.asWindow() instanceof Frame) {
			updateMaximizedBounds(frameOrDialog);

			frameOrDialog.asWindow().addWindowStateListener(new WindowAdapter() {
				@Override
				public void windowStateChanged(final WindowEvent e) {
					updateMaximizedBounds(frameOrDialog);
				}
			});
		}
	}

	private void updateMaximizedBounds(final FrameOrDialog frameOrDialog) {
		final GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

		// The maximum window bounds leave out screen areas such as task bars.
		final Rectangle maximumWindowBounds = localGraphicsEnvironment.getMaximumWindowBounds();
		final Frame frame = (Frame) frameOrDialog.asWindow();

		// The equality check also ends the listener cycle: the state toggle below fires
		// windowStateChanged again, but by then the bounds already match, so nothing is toggled a
		// second time.
		if (!maximumWindowBounds.equals(frame.getMaximizedBounds())) {
			frame.setMaximizedBounds(maximumWindowBounds);

			//toggle state to apply the maximized bounds again
			if (frameOrDialog.isMaximized()) {
				final int extendedState = frame.getExtendedState();
				// Clearing the MAXIMIZED_BOTH bits and then restoring the saved state makes the
				// frame maximize again into the new bounds, e.g. state 6 goes to 0 and back to 6.
				frame.setExtendedState(extendedState & ~Frame.MAXIMIZED_BOTH);
				frame.setExtendedState(extendedState);
			}
		}
	}

	private void createResizingControls(final FrameOrDialog frameOrDialog) {
		final FRootPane rootPane = (FRootPane) ((RootPaneContainer) frameOrDialog).getRootPane();

		// Creates one transparent handle panel per constant, eight in all, each placed and kept in
		// place by its own listeners.
		for (final ResizingControl control : ResizingControl.values()) {
			final JComponent controlComponent = control.createResizingControlComponent(frameOrDialog);

			rootPane.addResizingControlComponent(controlComponent);
		}
	}

	private void makeShadowIfSupported(final FrameOrDialog frameOrDialog) {
		if (shadowSupported(frameOrDialog)) {
			// The WindowShadow is created only for its side effects; no reference to it is kept.
			new WindowShadow(frameOrDialog);
		}
	}

	/**
	 * The shadow needs per-pixel translucency, whereas round corners need per-pixel transparency,
	 * so each feature is checked separately.
	 */
	private boolean shadowSupported(final FrameOrDialog frameOrDialog) {
		try {
			return AWTUtilities.isTranslucencyCapable(frameOrDialog.asWindow().getGraphicsConfiguration()) &&
					AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.PERPIXEL_TRANSLUCENT);
		} catch (NoClassDefFoundError expected) {
			return false;
		}
	}

	void paint(final FrameOrDialog frameOrDialog, final Graphics g) {
		final Graphics2D g2 = (Graphics2D) g;

		// No outline is drawn when maximized, matching the zero margin set by updateShape.
		if (!frameOrDialog.isMaximized()) {
			paintBorder(frameOrDialog, g2);
		}
	}

	private void paintBorder(final FrameOrDialog frameOrDialog, final Graphics2D g2) {
		final Object oldAaValue = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		final Color oldColor = g2.getColor();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(Style.WINDOW_BORDER_COLOR);

		final Window window = frameOrDialog.asWindow();

		// drawRect covers width+1 pixels, so a 400-pixel-wide window is outlined from x 0 to 399.
		final int width = window.getWidth() - 1;
		final int height = window.getHeight() - 1;

		// Uses the same test and diameter as updateShape so the outline follows the window shape.
		if (roundCornersSupported(frameOrDialog)) {
			final int diameter = UiUtils.getRoundRectDiameter(8);

			g2.drawRoundRect(0, 0, width, height, diameter, diameter);
		} else {
			g2.drawRect(0, 0, width, height);
		}

		// Restores the caller's antialiasing hint and color so later painting on the same Graphics
		// is not affected.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAaValue);
		g2.setColor(oldColor);
	}

	/**
	 * Each constant defines a hit area in window coordinates and how a drag delta changes the
	 * window bounds. The top corners use 7x10 areas, SW uses 10x10 and SE 16x16. The edges are 5
	 * pixels thick and start 10 pixels in from the corners.
	 */
	private static enum ResizingControl {
		SW(Cursor.SW_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				return new Rectangle(0, frameOrDialog.asWindow().getHeight() - 10, 10, 10);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				// The left edge follows the pointer while the bottom edge grows: bounds
				// (100,100,400,300) with dx -20 and dy 10 become (80,100,420,310).
				windowBounds.setBounds(windowBounds.x + dx, windowBounds.y, windowBounds.width - dx, windowBounds.height + dy);
			}
		},
		SE(Cursor.SE_RESIZE_CURSOR) {
			@Override
			JComponent createResizingControlComponent(final FrameOrDialog frameOrDialog) {
				final JComponent controlComponent = super.createResizingControlComponent(frameOrDialog);

				//the SE control also shows the resize hint icon
				final ImageIcon hintIcon = ResourceUtils.getResourceIcon("resizable-window-hint.png");
				final FLabel hintLabel = new FLabel(hintIcon);

				controlComponent.add(hintLabel);
				hintLabel.setBounds(0, 0, hintIcon.getIconWidth(), hintIcon.getIconHeight());

				return controlComponent;
			}

			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				final Window window = frameOrDialog.asWindow();

				return new Rectangle(window.getWidth() - 16, window.getHeight() - 16, 16, 16);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x, windowBounds.y, windowBounds.width + dx, windowBounds.height + dy);
			}
		},
		NW(Cursor.NW_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				return new Rectangle(0, 0, 7, 10);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				// Moves the top-left corner and shrinks the size by the same amounts, so the
				// bottom-right corner stays fixed.
				windowBounds.setBounds(windowBounds.x + dx, windowBounds.y + dy, windowBounds.width - dx, windowBounds.height - dy);
			}
		},
		NE(Cursor.NE_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				return new Rectangle(frameOrDialog.asWindow().getWidth() - 7, 0, 7, 10);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x, windowBounds.y + dy, windowBounds.width + dx, windowBounds.height - dy);
			}
		},
		N(Cursor.N_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				final WindowTitleBar windowTitleBar = frameOrDialog.getRootPane().getWindowTitleBar();
				final int width;

				if (windowTitleBar != null) {
					//stop before the title bar buttons
					width = windowTitleBar.getButtonsX() - 10;
				} else {
					// Without a title bar, 10 pixels are left at each end for the corner handles.
					width = frameOrDialog.asWindow().getWidth() - 20;
				}

				return new Rectangle(10, 0, width, 5);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x, windowBounds.y + dy, windowBounds.width, windowBounds.height - dy);
			}
		},
		S(Cursor.S_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				final Window window = frameOrDialog.asWindow();

				// A 5-pixel strip along the bottom, inset 10 pixels from each side.
				return new Rectangle(10, window.getHeight() - 5, window.getWidth() - 20, 5);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x, windowBounds.y, windowBounds.width, windowBounds.height + dy);
			}
		},
		W(Cursor.W_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				return new Rectangle(0, 10, 5, frameOrDialog.asWindow().getHeight() - 20);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x + dx, windowBounds.y, windowBounds.width - dx, windowBounds.height);
			}
		},
		E(Cursor.E_RESIZE_CURSOR) {
			@Override
			Rectangle getControlArea(final FrameOrDialog frameOrDialog) {
				final Window window = frameOrDialog.asWindow();

				return new Rectangle(window.getWidth() - 5, 10, 5, window.getHeight() - 20);
			}

			@Override
			public void updateBounds(final Rectangle windowBounds, final int dx, final int dy) {
				windowBounds.setBounds(windowBounds.x, windowBounds.y, windowBounds.width + dx, windowBounds.height);
			}
		};

		private final int cursorType;

		ResizingControl(final int cursorType) {
			this.cursorType = cursorType;
		}

		/**
		 * Adjusts windowBounds in place by the pointer's screen movement since the previous event.
		 */
		abstract void updateBounds(final Rectangle windowBounds, final int dx, final int dy);

		abstract Rectangle getControlArea(final FrameOrDialog frameOrDialog);

		JComponent createResizingControlComponent(final FrameOrDialog frameOrDialog) {
			final Window window = frameOrDialog.asWindow();
			// A null layout lets the subclass place child components with absolute bounds.
			final FPanel component = new FPanel(null);

			component.setOpaque(false);
			component.setCursor(Cursor.getPredefinedCursor(cursorType));

			updateVisibility(component, frameOrDialog);

			final MouseAdapter mouseAdapter = new MouseAdapter() {
				private int mouseX;
				private int mouseY;
				// Snapshot of the window bounds taken on press, then changed step by step on each
				// drag.
				private final Rectangle windowBounds = new Rectangle();

				@Override
				public void mousePressed(final MouseEvent event) {
					frameOrDialog.setResizing(true);
					mouseX = event.getXOnScreen();
					mouseY = event.getYOnScreen();
					window.getBounds(windowBounds);
				}

				@Override
				public void mouseReleased(final MouseEvent event) {
					frameOrDialog.setResizing(false);
				}

				@Override
				public void mouseDragged(final MouseEvent event) {
					// Drags count only after a press on a handle has set the resizing flag;
					// release clears it.
					if (frameOrDialog.isResizing()) {
						// Deltas are taken from the last drag event, not from the press: pressing
						// at x 500 and dragging to 510 and then 515 applies 10 and then 5 to the
						// accumulated bounds.
						updateBounds(windowBounds, event.getXOnScreen() - mouseX, event.getYOnScreen() - mouseY);
						window.setBounds(windowBounds);
						mouseX = event.getXOnScreen();
						mouseY = event.getYOnScreen();
					}
				}
			};
			component.addMouseListener(mouseAdapter);
			component.addMouseMotionListener(mouseAdapter);

			window.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(final ComponentEvent e) {
					// Panels have no layout manager, so each handle is placed again from
					// getControlArea whenever the window is resized.
					component.setBounds(ResizingControl.this.getControlArea(frameOrDialog));
				}
			});

			// Shows or hides the handle when the window's resizable property changes.
			window.addPropertyChangeListener("resizable", new PropertyChangeListener() {
				@Override
				public void propertyChange(final PropertyChangeEvent event) {
					updateVisibility(component, frameOrDialog);
				}
			});

			final WindowAdapter windowAdapter = new WindowAdapter() {
				@Override
				public void windowOpened(final WindowEvent e) {
					updateVisibility(component, frameOrDialog);
				}

				@Override
				public void windowStateChanged(final WindowEvent e) {
					updateVisibility(component, frameOrDialog);
				}
			};

			window.addWindowListener(windowAdapter);
			window.addWindowStateListener(windowAdapter);

			return component;
		}

		private void updateVisibility(final FPanel component, final FrameOrDialog frameOrDialog) {
			// Handles are visible only for resizable windows that are not maximized.
			component.setVisible(frameOrDialog.isResizable() && !frameOrDialog.isMaximized());
		}
	}
}
