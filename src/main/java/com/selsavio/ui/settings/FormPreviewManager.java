/*
 * Turns raw image bytes into a preview 250 pixels wide and shows it on an SWT label, using a
 * bundled placeholder image when no bytes are given. One lazily created instance reads the
 * placeholder once and fails with an AssertionError if it cannot be read. updateFormLabel decodes
 * and scales the bytes, disposes the unscaled copy and the label's old image, then resizes the
 * label and lays out its parent again.
 */
package com.selsavio.ui.settings;

import com.selsavio.base.SwtThread;
import com.selsavio.util.SUtility;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Label;

public class FormPreviewManager {
	private static final String NO_PREVIEW_PATH = "/com/selsavio/images/form_thumbnails/No-Preview.jpg";
	private static FormPreviewManager instance = null;
	private byte[] defaultPreviewBytes;
	
	private FormPreviewManager() {
		loadDefaultPreview();
	}
	
	/**
	 * Synchronized so that concurrent first calls cannot build two instances.
	 */
	protected static synchronized FormPreviewManager getInstance() {
		if (instance == null) {
			instance = new FormPreviewManager();
		}
		return instance;
	}
	
	private void loadDefaultPreview() {
		defaultPreviewBytes = SUtility.readFileFromJar(NO_PREVIEW_PATH);
		if (defaultPreviewBytes == null) {
			throw new AssertionError("Missing resource " + NO_PREVIEW_PATH);
		}
	}
	
	protected void updateFormLabel(byte[] previewBytes, Label formLabel) {
		if (previewBytes == null) {
			previewBytes = defaultPreviewBytes;
		}
		Image previewUnscaled = new Image(
				SwtThread.getDisplay(), 
				new ByteArrayInputStream(previewBytes)
		);
		
		Image preview = scaleImage(previewUnscaled);
		previewUnscaled.dispose();
		previewUnscaled = null;

		// The label's current image is disposed here, so any image placed on this label is treated
		// as owned by this method.
		if (formLabel.getImage() != null) {
			formLabel.getImage().dispose();
		}
		
		formLabel.setImage(preview);
		formLabel.setSize(
				preview.getBounds().width, 
				preview.getBounds().height
		);
		formLabel.getParent().layout(true);
		
	}
	
	private Image scaleImage(Image image) {
		// Specifying value of width may result in a change to height,
		// so the ratio for the resulting image must be maintained.
		float width = 250;
		// The float casts avoid integer division: a 500x300 image gives a ratio of 0.6 and a
		// height of 150, so it is scaled to 250x150.
		double ratio = (float)image.getBounds().height / (float)image.getBounds().width;
		double height = width * ratio;
				
		ImageData scaled = image.getImageData().scaledTo(
				(int)width, 
				(int)height
		);
		Image newImage = new Image(SwtThread.getDisplay(), scaled);
		return newImage;
	}
}
