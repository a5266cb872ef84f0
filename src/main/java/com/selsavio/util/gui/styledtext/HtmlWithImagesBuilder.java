/*
 * Builds HTML from plain text by swapping each image's placeholder character for an img tag that
 * points at the image's filename. build walks the images in list order, copying the text between
 * placeholders, and optionally adds tracking text at the end. Subclasses can change the src value
 * through prepareAndGetImageSrc.
 */
package com.selsavio.util.gui.styledtext;

import java.util.List;

/**
 * A tool to build a HTML representation of a text along with its embedded images.
 */
public class HtmlWithImagesBuilder {

	protected String text;
	protected List<EmbeddedImage> images;
	protected boolean includeTracking;

	public HtmlWithImagesBuilder(String text, boolean includeTracking, List<EmbeddedImage> images) {
		this.text = text;
		this.includeTracking = includeTracking;
		this.images = images;
	}

	public String build(String trackingNumbers) {
		StringBuffer finalHtml = new StringBuffer();
		int position = 0;
		// The images must be in ascending offset order and lie inside the text, or substring
		// throws.
		for (EmbeddedImage img : images) {
			String imageSrc = prepareAndGetImageSrc(img);

			int newPosition = img.offset;
			finalHtml.append(text.substring(position, newPosition));
			finalHtml.append("<img src='").append(imageSrc).append("'>");
			// Skips the one placeholder character. For example, with text "Hi x!" and an image at
			// offset 3, the output is "Hi ", then the tag, then "!".
			position = newPosition + 1; // jump beyond this tag
		}
		finalHtml.append(text.substring(position, text.length()));
		if (includeTracking && trackingNumbers != null)
			finalHtml.append("<br>").append(trackingNumbers);

		// This runs after the tracking text is appended, so newlines in the tracking text also
		// become line breaks.
		return finalHtml.toString().replaceAll("\n", "<br/>\n");
	}

	protected String prepareAndGetImageSrc(EmbeddedImage img) {
		return img.filename;
	}

}
