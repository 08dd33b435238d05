package com.telteno.common.awt;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Reusable font chooser dialog.
 */
public final class FontChooser extends AbstractPropertiesDialog {
	// Constants:

	/** Plain style (as in Font.PLAIN). */
	private static final int PLAIN = 0;

	/** Bold style (as in Font.BOLD). */
	private static final int BOLD = 1;

	/** Italic style (as in Font.ITALIC). */
	private static final int ITALIC = 2;

	/** Bold + italic style (as in Font.BOLD + Font.ITALIC). */
	private static final int BOLD_ITALIC = 3;

	/** Standard font style names. */
	private static final String[] styles = {
		ResourceUtils.getResourceString("PlainStyle"),
		ResourceUtils.getResourceString("BoldStyle"),
		ResourceUtils.getResourceString("ItalicStyle"),
		ResourceUtils.getResourceString("BoldItalicStyle")
	};

	/** Standard font sizes. */
	private static final int[] sizes = {
		8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72
	};

	/** Character used to detect glyph support of the font chosen. */
	private static final char FONTS_CAN_DISPLAY_CHAR =
		UiResourceUtils.getMnemonicFromResources("fontsCanDisplayChar");

	// General attributes:

	/** List box for font names. */
	private FontNameList namesList;

	/** List box for font styles. */
	private FontStyleList stylesList;

	/** List box for font sizes. */
	private FontSizeList sizesList;

	/** Sample panel for font preview. */
	private SamplePanel samplePanel;

	/** Currently selected font. */
	private Font font;

	/** Flag indicating whether font has been changed. */
	private boolean fontChanged;

	/** Maximum allowed font size or -1 if size is not limited. */
	private int maxSize = -1;

	/**
	 * Constructor.
	 * @param frame Parent frame.
	 * @param maxSize max allowed font size
	 */
	public FontChooser(Component frame, int maxSize) {
		// Passing a null font leaves the sample label without a font of its own until
		// setTargetFont is called with a real one.
		this(frame, ResourceUtils.getResourceString("title"),
			 null, maxSize);
	}

	/**
	 * Constructor.
	 * @param frame Parent frame.
	 * @param title Dialog title.
	 */
	public FontChooser(Component frame, String title) {
		this(frame, title, null, -1);
	}

	/**
	 * Constructor.
	 * @param frame Parent frame.
	 * @param font font to set initially
	 */
	public FontChooser(Component frame, Font font) {
		this(frame, ResourceUtils.getResourceString("title"),
			 font, -1);
	}
	/**
	 * Constructor.
	 * @param frame Parent frame.
	 * @param title Dialog title.
	 * @param font font to set initially
	 * @param maxSize max allowed font size
	 */
	public FontChooser(Component frame, String title, Font font,
			int maxSize) {
		super("fontChooserDialog", frame, title);

		// Must be set before init, because init cuts the size list at maxSize.
		this.maxSize = maxSize;

		init(font);
	}

	/**
	 * The method is supposed to be called before
	 * {@link #show()} method.
	 * @param font font to set initially
	 */
	public void setTargetFont(final Font font) {
		samplePanel.setTargetFont(font);
		// Sets the sample first, so the field always matches what the preview shows.
		this.font = font;

		// While the dialog is hidden, the componentShown listener syncs the lists when it opens.
		if (isVisible()) {
			updateLists();
		}

		// Resets the flag so it only reports a change accepted after this call.
		fontChanged = false;
	}

	/**
	 * @return target font
	 */
	public Font getTargetFont() {
		return font;
	}

	/**
	 * Returns <code>true</code> if the font has been changed by the
	 * user, <code>false</code> otherwise.
	 * @return <code>true</code> if the font has been changed by the
	 * user, <code>false</code> otherwise
	 */
	public boolean isTargetFontChanged() {
		return fontChanged;
	}

	/**
	 * Updates lists selections with actual fonts.
	 */
	void updateLists() {
		namesList.updateFromSample();
		stylesList.updateFromSample();
		sizesList.updateFromSample();
	}

	/**
	 * Initializes all internal fields.
	 * @param font font to show
	 */
	private void init(Font font) {
		setResizable(false);

		samplePanel = new SamplePanel();

		String[] familyNames = GraphicsEnvironment.
			getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

		// Falls back to the Toolkit font list when the environment reports no families.
		if (familyNames.length == 0) {
			familyNames = Toolkit.getDefaultToolkit().getFontList();
		}

		namesList = new FontNameList(samplePanel, familyNames);
		stylesList = new FontStyleList(samplePanel, styles);

		String[] sSizes;
		// The sizes array is ascending, so counting stops at the first size above maxSize. For
		// example, maxSize 20 keeps 9 entries (8 to 20). A maxSize below 8 gives an empty list.
		if (maxSize > 0) {
			int i = 0;
			for (; i < sizes.length && sizes[i] <= maxSize; i++);
			sSizes = new String[i];
			for (int k = 0; k < i; k++) {
				sSizes[k] = String.valueOf(sizes[k]);
			}
		} else {
			// A maxSize of zero or below means no limit, so every standard size is listed.
			sSizes = new String[sizes.length];
			for (int i = sizes.length; --i >= 0;) {
				sSizes[i] = String.valueOf(sizes[i]);
			}
		}
		
		sizesList = new FontSizeList(samplePanel, sSizes, maxSize);

		uiInit();
		pack();

		// Must follow uiInit, because SamplePanel.setTargetFont calls getParent(), which is null
		// until the panel has been added to the content.
		setTargetFont(font);
		
		// Reselects list entries on every show, since setTargetFont skips updateLists while
		// hidden.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent e) {
				updateLists();
			}
		});
	}

	/**
	 * UI initialization method.
	 */
	private void uiInit() {
		// All size lists have the same (maximum) dimensions:

		Dimension size = stylesList.getPreferredSize();
		// Fixing the minimum and maximum to the preferred size stops the grid bag from stretching
		// or shrinking these lists.
		sizesList.setPreferredSize(size);
		sizesList.setMinimumSize(size);
		sizesList.setMaximumSize(size);
		stylesList.setPreferredSize(size);
		stylesList.setMinimumSize(size);
		stylesList.setMaximumSize(size);

		size = namesList.getPreferredSize();
		namesList.setPreferredSize(size);
		namesList.setMinimumSize(size);
		namesList.setMaximumSize(size);

		// Place all items:

		FPanel content = new FPanel(new FGridBagLayout());

		// The three lists sit side by side in row 0. The sample spans all three columns in row 1
		// and takes no extra vertical space.
		content.add(namesList, FGridBagLayout.getSharedConstraints(
			0, 0, 1, 1, 0.0, 1.0,
			FGridBagConstraints.Anchor.GB_CENTER,
			FGridBagConstraints.Fill.GB_BOTH,
			0, 0, 0, 0));

		content.add(stylesList, FGridBagLayout.getSharedConstraints(
			1, 0, 1, 1, 0.0, 1.0,
			FGridBagConstraints.Anchor.GB_CENTER,
			FGridBagConstraints.Fill.GB_BOTH,
			0, 8, 0, 0));

		content.add(sizesList, FGridBagLayout.getSharedConstraints(
			2, 0, 1, 1, 0.0, 1.0,
			FGridBagConstraints.Anchor.GB_CENTER,
			FGridBagConstraints.Fill.GB_BOTH,
			0, 8, 0, 0));

		content.add(samplePanel,
					FGridBagLayout.getSharedConstraints(
						0, 1, 3, 1, 1.0, 0.0,
						FGridBagConstraints.Anchor.GB_CENTER,
						FGridBagConstraints.Fill.GB_BOTH, 8, 0,
						0, 0));

		insertContent(getTitle(), content);
	}

	/* (non-Javadoc)
	 * @see com.telteno.common.awt.AbstractPropertiesDialog#ok()
	 */
	protected void ok() {
		// The font is accepted only if the name field exactly matches a listed family (ignoring
		// case) and the font differs from the current one. Otherwise font and fontChanged stay as
		// they were.
		if (namesList.isFont() &&
			!samplePanel.getTargetFont().equals(font)) {
			font = samplePanel.getTargetFont();
			fontChanged = true;
		}

		super.ok();
	}

	/**
	 * Panel for previewing selected font state.
	 */
	private static final class SamplePanel extends FPanel {
		// Static fields:

		/** String used for sample rendering. */
		private static final String SAMPLE_STRING =
			ResourceUtils.getResourceString("sampleString");

		// Sample paint panel:

		/** Sample panel label. */
		private final FLabel samplePaintPanel =
			new FLabel(SAMPLE_STRING, FLabel.CENTER);

		// Methods:

		/**
		 * Constructor.
		 */
		SamplePanel() {
			super(new BorderLayout());

			FPanel borderedPanel = new FPanel(new BorderLayout());
			borderedPanel.add(samplePaintPanel, BorderLayout.CENTER);
			borderedPanel.setBorder(new CompoundBorder(
				BorderFactory.createEmptyBorder(0, 8, 0, 0),
				new FTitledBorder(null,
								  FTitledBorder.Renderers.
								  ROUND_CORNERED_RENDERER)));

			add(new FLabel(ResourceUtils.getResourceString("samplePanelTitle")),
				BorderLayout.WEST);
			add(borderedPanel, BorderLayout.CENTER);
			add(Box.createRigidArea(new Dimension(0, 35)),
				BorderLayout.EAST);
		}

		/**
		 * Sets new target font for this component. The layout is
		 * validated and repainted.
		 * @param font font to set
		 */
		public void setTargetFont(final Font font) {
			samplePaintPanel.setFont(font);
			// Requires the panel to have a parent, or this throws.
			getParent().validate();
			getParent().repaint();
		}

		/**
		 * Returns currently selected target font.
		 * @return currently selected target font.
		 */
		public Font getTargetFont() {
			return samplePaintPanel.getFont();
		}

		/**
		 * Returns an integer style for the specified style name.
		 * @param style the name of the style.
		 * @return <code>Font.PLAIN</code>, <code>Font.BOLD</code>,
		 * <code>Font.ITALIC</code> or <code>Font.BOLD+Font.ITALIC</code>
		 * or <code>-1</code>, if <code>style</code> is not recognized.
		 */
		private int getStyle(String style) {
			// Compares against the resource style names, ignoring case. Partial or unknown text
			// gives -1.
			if (styles[BOLD].equalsIgnoreCase(style)) {
				return Font.BOLD;
			} else if (styles[ITALIC].equalsIgnoreCase(style)) {
				return Font.ITALIC;
			} else if (styles[BOLD_ITALIC].equalsIgnoreCase(style)) {
				return Font.BOLD + Font.ITALIC;
			} else if (styles[PLAIN].equalsIgnoreCase(style)) {
				return Font.PLAIN;
			} else {
				return -1;
			}
		}

		/**
		 * Updates sample label font size.
		 * @param size New font size.
		 */
		public void setSize(int size) {
			// The float overload changes only the size. The int overload (used in setStyle)
			// changes only the style, so this cast matters.
			setTargetFont(getTargetFont().deriveFont((float) size));
		}

		/**
		 * Updates sample label font style.
		 * @param style New font style.
		 */
		public void setStyle(int style) {
			Font curFont = getTargetFont();
			setTargetFont(curFont.deriveFont(style));
		}

		/**
		 * Updates sample label font name.
		 * @param name New font name.
		 */
		public void setFontName(String name) {
			Font curFont = getTargetFont();
			// Keeps the current style and integer size and swaps only the name.
			setTargetFont(new Font(name, curFont.getStyle(),
								   curFont.getSize()));
		}
	}

	/**
	 * List box with text entry field.
	 */
	private abstract static class FontList extends FPanel {
		// List:

		/** Actual list. */
		protected FList list;

		// Sample:

		/** Font sample panel to update. */
		protected SamplePanel sample;

		/** Entry field. */
		protected FTextField field;

		/** Caption label. */
		protected FLabel label;

		/** Flag indicating whether font sample should be updated. */
		protected boolean updateSample = true;

		/** Flag indicating whether list should follow text field edits. */
		private boolean updateField = false;
		
		protected DefaultListModel model;

		/**
		 * Constructor.
		 * @param sample Font sample panel.
		 * @param data Name list.
		 * @param labelText caption label text.
		 * @param mnemonic caption label mnemonic.
		 */
		FontList(SamplePanel sample, String[] data,
				 String labelText, char mnemonic) {
			// Setup component:

			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			this.sample = sample;

			// List:

			int dataLength = data.length;

			model = new DefaultListModel();
			for (int i = 0; i < dataLength; i++) {
				model.addElement(data[i]);
			}

			list = new FList(model);
			// This row count is also the scroll span used by updateImpl.
			list.setVisibleRowCount(6);

			field = new FTextField();
			field.setAlignmentX(FList.LEFT_ALIGNMENT);
			list.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					String s = (String) list.getSelectedValue();

					if ((s != null) && (s.trim().length() > 0)) {
						// With updateField false, the edits caused by setText only refresh the
						// sample and do not search the list again.
						updateField = false;
						field.setText(s);
						updateField = true;
					}
				}
			});

			// Caption:

			label = new FLabel(labelText); 
			label.setAlignmentX(FList.LEFT_ALIGNMENT);
			label.setLabelFor(field);
			label.setDisplayedMnemonic(mnemonic);

			// Layout:

			Dimension rigidArea = new Dimension(0, 4);
			add(label);
			add(Box.createRigidArea(rigidArea));
			add(field);
			add(Box.createRigidArea(rigidArea));

			FScrollPane pane = new FScrollPane(list);
			pane.setAlignmentX(FScrollPane.LEFT_ALIGNMENT);
			add(pane);
		}

		/**
		 * Returns currently selected value.
		 */
		protected String getSelectedValue() {
			return field.getText();
		}

		/**
		 * Called after any list modification.
		 */
		void updateImpl() {
			// Update text field:

			String selectedValue = getSelectedValue();
			boolean sel = false;
			
			// Finds the first entry that starts with the field text (case-sensitive). An entry is
			// selected only when it equals the text, ignoring case. Empty text matches entry 0.
			if (updateField) {
				for (int i = 0; i < model.getSize(); i++) {
					String str = (String) model.get(i);

					if (str.startsWith(selectedValue)) {
						if (str.equalsIgnoreCase(selectedValue)) {
							list.setSelectedIndex(i);
						}

						// Scrolls so the match has up to visibleRowCount rows below it. For
						// example, match 10 with 6 rows in a 16-entry list clamps to index 15.
						int downIndex = i + list.getVisibleRowCount();

						if (downIndex >= model.getSize()) {
							downIndex = model.getSize() - 1;
						}

						if (i == 0) {
							list.ensureIndexIsVisible(0);
						} else {
							Rectangle cellBounds =
								list.getCellBounds(i, downIndex);

							if (cellBounds != null) {
								list.scrollRectToVisible(cellBounds);
							}
						}
						
						sel = true;
						break;
					}
				}
				// With no prefix match, the list returns to the top and nothing stays selected.
				if (!sel) {
					list.ensureIndexIsVisible(0);
					list.clearSelection();
				}
			}

			// Update font sample, unless the lists are being synced from it:

			if (updateSample) {
				updateSample();
			}
		}

		/**
		 * Updates corresponding font sample component.
		 */
		protected abstract void updateSample();

		/**
		 * Updates list selection from the font sample component.
		 */
		protected abstract void updateFromSample();
	}

	/**
	 * Font names list.
	 */
	private final class FontNameList extends FontList {
		/**
		 * Constructor.
		 * @param sample Font sample panel.
		 * @param data Name list.
		 */
		FontNameList(SamplePanel sample, String[] data) {
			super(sample, data,
				  ResourceUtils.getResourceString("fontNameTitle"),
				  UiResourceUtils.getMnemonicFromResources(
					  "fontNameMnemonic"));

			// Every insert or remove reruns the list search and the sample update. setText causes
			// both a remove and an insert.
			field.setDocument(new FPlainDocument() {
				public void insertString(int offs, String str,
					AttributeSet a) throws BadLocationException {
	
					super.insertString(offs, str, a);
	
					updateImpl();
				}
	
				public void remove(int offs, int len)
					throws BadLocationException {
					super.remove(offs, len);
					
					updateImpl();
				}
			});
		}

		/**
		 * Returns <code>true</code> if entry field contains
		 * not empty string and exactly the same string
		 * (case insensitive).
		 * @return <code>true</code> if entry field contains
		 * font name.
		 */
		boolean isFont() {
			// Blank text is never a font. Otherwise it must equal a listed name, ignoring case.
			String value = getSelectedValue();

			if ((value != null) && (value.trim().length() != 0)) {
				for (int i = 0; i < model.size(); i++) {
					String str = (String) model.elementAt(i);

					if (str.equalsIgnoreCase(value)) {
						return true;
					}
				}
			}

			return false;
		}

		/* (non-Javadoc)
		 * @see com.telteno.common.awt.FontChooser$FontList#updateSample()
		 */
		public void updateSample() {
			// Unknown names leave the preview and the OK button state unchanged.
			if (!isFont()) {
				return;
			}

			sample.setFontName(getSelectedValue());

			// Update OK button state:
	
			getOkButton().setEnabled(
				sample.getTargetFont().canDisplay(FONTS_CAN_DISPLAY_CHAR));
		}

		/* (non-Javadoc)
		 * @see com.telteno.common.awt.FontChooser$FontList#updateFromSample()
		 */
		public void updateFromSample() {
			Font font = sample.getTargetFont();
			DefaultListModel model = (DefaultListModel) list.getModel();
			
			String valueToSelect = font.getFamily();
			
			// Falls back to the font name when the family is not listed.
			if (!model.contains(valueToSelect)) {
				valueToSelect = font.getName();
			}
			
			updateSample = false;
			list.setSelectedValue(valueToSelect, true);
			updateSample = true;
		}
	}

	/**
	 * Font sizes list.
	 */
	private static class FontSizeList extends FontList {
		/**
		 * Constructor.
		 * @param sample Font sample panel.
		 * @param data Name list.
		 */
		FontSizeList(SamplePanel sample, String[] data, final int maxSize) {
			super(sample, data,
				  ResourceUtils.getResourceString("fontSizeTitle"),
				  UiResourceUtils.getMnemonicFromResources(
					  "fontSizeMnemonic"));

			field.setDocument(new FPlainDocument() {
				public void insertString(int offs, String str,
					AttributeSet a) throws BadLocationException {

					// The candidate value is the current text with the string inserted at its
					// offset. It is accepted only if it parses to a non-negative integer no larger
					// than maxSize (when maxSize > 0). Otherwise the insert is dropped. For example,
					// "3" then "7" with maxSize 36 gives 37, which is rejected.
					if (str != null) {
						int k = -1;
						try {
							k = IntegerUtils.parseInt(new StringBuilder(field.getText()).insert(offs, str).toString());
						} catch (FNumberFormatException nfe) {
						}
						
						if (k >= 0) {
							if (maxSize > 0) {
								if (maxSize >= k) {
									super.insertString(offs, str, a);
									updateImpl();
								}
							} else {
								super.insertString(offs, str, a);
								updateImpl();
							}
						}
					}
				}
	
				public void remove(int offs, int len)
					throws BadLocationException {
					// Removal is never blocked, so the field can become empty. updateSample then
					// ignores the parse failure.
					super.remove(offs, len);
					
					updateImpl();
				}
			});
		}

		public void updateSample() {
			try {
				sample.setSize(IntegerUtils.parseInt(getSelectedValue()));
			} catch (FNumberFormatException nfe) {
				// For example, "".
			}
		}

		/* (non-Javadoc)
		 * @see com.telteno.common.awt.FontChooser$FontList#updateFromSample()
		 */
		public void updateFromSample() {
			Font font = sample.getTargetFont();
			String sSize = String.valueOf(font.getSize());
			
			// Reset sample update flag as we have to do it in anyway in case of
			// selection change:
			updateSample = false;

			// A size missing from the list is shown only in the field, with no list selection.
			if (!((DefaultListModel)list.getModel()).contains(sSize)) {
				list.clearSelection();
				field.setText(sSize);
			} else {
				list.setSelectedValue(sSize, true);
			}
			
			updateSample = true;
		}

		/**
		 * Returns preferred height of the label.
		 * @return Preferred height of the label.
		 */
		public int getLabelHeight() {
			return label.getPreferredSize().height;
		}
	}

	/**
	 * Font style list.
	 */
	private static final class FontStyleList extends FontList {
		/**
		 * Constructor.
		 * @param sample Font sample panel.
		 * @param data Name list.
		 */
		FontStyleList(SamplePanel sample, String[] data) {
			super(sample, data,
				  ResourceUtils.getResourceString("fontStyleTitle"),
				  UiResourceUtils.getMnemonicFromResources(
					  "fontStyleMnemonic"));

			field.setDocument(new FPlainDocument() {
				public void insertString(int offs, String str,
					AttributeSet a) throws BadLocationException {
	
					super.insertString(offs, str, a);
	
					updateImpl();
				}
	
				public void remove(int offs, int len)
					throws BadLocationException {
					super.remove(offs, len);
					
					updateImpl();
				}
			});
		}

		/* (non-Javadoc)
		 * @see com.telteno.common.awt.FontChooser$FontList#updateSample()
		 */
		public void updateSample() {
			String value = getSelectedValue();
			
			// Blank text leaves the preview style unchanged.
			if ((value == null) || (value.trim().length() == 0)) {
				return;
			}
			
			int style = sample.getStyle(value);
			// Unrecognised text leaves the preview style unchanged.
			if (style != -1) {
				sample.setStyle(style);
			}
		}
		
		public void updateFromSample() {
			Font font = sample.getTargetFont();
			updateSample = false;

			int style = font.getStyle();
			
			String valueToSelect;
			
			if (style == Font.PLAIN) {
				valueToSelect = FontChooser.styles[FontChooser.PLAIN];
			} else if (style == Font.BOLD) {
				valueToSelect = FontChooser.styles[FontChooser.BOLD];
			} else if (style == Font.ITALIC) {
				valueToSelect = FontChooser.styles[FontChooser.ITALIC];
			} else {
				valueToSelect = FontChooser.styles[FontChooser.BOLD_ITALIC];
			}
			
			list.setSelectedValue(valueToSelect, true);
			
			updateSample = true;
		}
	}
}
