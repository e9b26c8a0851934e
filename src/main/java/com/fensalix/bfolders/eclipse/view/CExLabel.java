package com.fensalix.bfolders.eclipse.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A label of an icon and a text; the text keeps its line breaks and can wrap to the width it is
 * given. The style takes SWT.WRAP and the text alignment (SWT.LEFT, SWT.CENTER, SWT.RIGHT).
 */
public class CExLabel extends Composite {

	private final Label iconLabel;

	private Label textLabel;

	private final int alignment;

	public CExLabel(Composite parent, int style) {
		super(parent, SWT.NONE);
		// Only the alignment bits are kept; the wrap bit is passed separately to createText.
		alignment = style & (SWT.LEFT | SWT.CENTER | SWT.RIGHT);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		// Forces the parent's background onto both child labels.
		setBackgroundMode(SWT.INHERIT_FORCE);

		iconLabel = new Label(this, SWT.NONE);
		GridData iconData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		// Excluded and hidden, so the icon takes no column space until setImage gives it one.
		iconData.exclude = true;
		iconLabel.setLayoutData(iconData);
		iconLabel.setVisible(false);
		createText(style & SWT.WRAP, "");
	}

	/**
	 * The text label is made again when the wrapping changes, since a label's style is fixed.
	 */
	private void createText(int wrap, String text) {
		if (textLabel != null) {
			// Disposes the old label first, or the composite would hold two text labels.
			textLabel.dispose();
		}
		textLabel = new Label(this, wrap | alignment);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Copies the composite's font, so a font set earlier survives a change of wrapping.
		textLabel.setFont(getFont());
		textLabel.setText(text);
		layout();
	}

	public void setText(String text) {
		textLabel.setText(text);
		layout();
	}

	/**
	 * A null image hides the icon and gives its place to the text.
	 */
	public void setImage(Image image) {
		iconLabel.setImage(image);
		iconLabel.setVisible(image != null);
		((GridData)iconLabel.getLayoutData()).exclude = image == null;
		layout();
	}

	public void setWrapped(boolean wrapped) {
		createText(wrapped ? SWT.WRAP : SWT.NONE, textLabel.getText());
	}

	public void setFont(Font font) {
		// super first, so a later createText picks up this font through getFont.
		super.setFont(font);
		textLabel.setFont(font);
		layout();
	}
}
