package com.telteno.common.awt;

import com.telteno.common.style.FontSpec;
import com.telteno.common.util.ResourceUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Font picker button component.
 */
public final class FontPicker {
	/*
	 * Various PLAF patches.
	 */
	static {
		// Runs once before any picker component is created.
		UiUtils.installUiPatches();
	}

	// fields
	/** Container (aggregated from panel). */
	private final FPanel container = new FPanel(new BorderLayout(8, 0));

	/** Sample font label. */
	private final FLabel sampleLabel = new FLabel();

	/** Change font button. */
	private final FButton changeButton = new FButton(
			ResourceUtils.getResourceString("font"),
			UiResourceUtils.getMnemonicFromResources(
				"fontMnemonic"));

	/** Font chooser dialog reused for different font choose purposes. */
	private FontChooser fontChooser = null;

	/** Max font size allowed or -1 if there is no limit. */
	private int maxSize = 36;

	/** Target font to display name and size. */
	Font targetFont = null;

	/** Flag indicating whether font has been changed by the user. */
	private boolean fontChanged;

	/**
	 * Constructor.
	 */
	public FontPicker() {
		uiInit();
		addListeners();

		// Starts from the look-and-feel label font. setFont dereferences its argument, so this
		// must not be null.
		setFont(UIManager.getFont("Label.font"));
	}

	/**
	 * Constructor.
	 * @param maxSize max allowed font size
	 */
	public FontPicker(int maxSize) {
		// Replaces the default limit of 36. Values of zero or below reach FontChooser as no limit.
		this.maxSize = maxSize;
		uiInit();
		addListeners();

		setFont(UIManager.getFont("Label.font"));
	}

	/**
	 * Constructor.
	 * @param targetFont target font to set initially
	 * @param maxSize max allowed font size
	 */
	public FontPicker(Font targetFont, int maxSize) {
		this.maxSize = maxSize;
		uiInit();
		addListeners();

		setFont(targetFont);
	}

	/**
	 * Sets target font for this component.
	 * @param targetFont target font to set
	 */
	public void setFont(Font targetFont) {
		this.targetFont = targetFont;

		updateSampleLabelFont();
		setFontNameText(targetFont.getName(), targetFont.getSize());

		// A font set from code never counts as a user change.
		fontChanged = false;
	}

	/**
	 * Sets target font for this component.
	 * @param fontSpec font spec
	 */
	public void setFontSpec(FontSpec fontSpec) {
		// Skips setFont when the spec already matches, so an unchanged spec does not clear
		// fontChanged.
		if (targetFont == null
				|| !(new FontSpec(targetFont).equals(fontSpec))) {
			setFont(fontSpec.createFont());
		}
	}

	/**
	 * Returns current font spec.
	 * @return font spec
	 */
	public FontSpec getFontSpec() {
		return new FontSpec(targetFont);
	}

	/**
	 * Returns target font.
	 * @return target font
	 */
	public Font getTargetFont() {
		return targetFont;
	}

	/**
	 * Returns target font name.
	 * @return target font name
	 */
	public String getTargetFontName() {
		return targetFont.getName();
	}

	/**
	 * Returns target font style.
	 * @return target font style
	 */
	public int getTargetFontStyle() {
		return targetFont.getStyle();
	}

	/**
	 * Returns target font size.
	 * @return target font size
	 */
	public int getTargetFontSize() {
		return targetFont.getSize();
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
	 * Method used for retrieving constructed component.
	 * @return component
	 */
	public JComponent getComponent() {
		return container;
	}

	/**
	 * Sets font label's text.
	 * @param fontName font name
	 * @param size font size in pixels
	 */
	private void setFontNameText(String fontName, int size) {
		// The leading space pads the text away from the border. The resource receives the size
		// first, then the name.
		sampleLabel.setText(' ' + ResourceUtils.getResourceString(
				"fontWithSize",
				new Object[] { String.valueOf(size), fontName }));
	}

	/**
	 * Creates font chooser if needed.
	 */
	private void createChooserIfNeeded() {
		// Built once, on the first click, and reused afterwards. maxSize is fixed at this point.
		if (fontChooser == null) {
			fontChooser = new FontChooser(
				UiUtils.getWindowForComponent(container), maxSize);
		}
	}

	/**
	 * Performs UI glueing.
	 */
	private void uiInit() {
		// Setup change button:

		changeButton.setFixedSize(false);

		// Setup label:

		sampleLabel.setBorder(UIManager.getBorder("TextField.border"));
		sampleLabel.setHorizontalAlignment(FLabel.CENTER);
		sampleLabel.setVerticalAlignment(FLabel.CENTER);

		container.add(sampleLabel, BorderLayout.CENTER);
		container.add(changeButton, BorderLayout.EAST);
	}

	/**
	 * Adds necessary listeners.
	 */
	private void addListeners() {
		// Add listeners:

		changeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createChooserIfNeeded();

				// Reloading the current font resets the chooser's changed flag for this session.
				fontChooser.setTargetFont(targetFont);
				fontChooser.show();

				if (fontChooser.isTargetFontChanged()) {
					targetFont = fontChooser.getTargetFont();
					updateSampleLabelFont();
					setFontNameText(targetFont.getName(), targetFont.getSize());
					fontChanged = true;
				}
			}
		});
	}

	/**
	 * Updates sample label's font.
	 */
	private void updateSampleLabelFont() {
		// The label keeps its own size and takes only name and style, so large fonts do not resize
		// the picker. The size appears in the text instead.
		sampleLabel.setFont(
			new Font(targetFont.getName(),
					 targetFont.getStyle(),
					 sampleLabel.getFont().getSize()));
	}
}
