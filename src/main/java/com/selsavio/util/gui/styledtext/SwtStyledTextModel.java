/*
 * Holds the text of an image-aware styled text along with its style ranges, and each image lives
 * in a range's data with the range start as its position. It can rebuild ranges from
 * EmbeddedImages and read the images back with their offsets refreshed from the range starts. For
 * output, asHTML first saves unsaved images under unique names and then renders HTML that points
 * at those names.
 */
package com.selsavio.util.gui.styledtext;

import com.selsavio.util.SUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An instance of this class keeps the state of a SwtStyledText control.
 */
public class SwtStyledTextModel {
    
    private String text;
    private StyleRange[] styleRanges;
    
    public SwtStyledTextModel() {
        this("", new StyleRange[0]);
    }
    
    public SwtStyledTextModel(String text, StyleRange[] styleRanges) {
        this.text = text;
        this.styleRanges = styleRanges;
    }
    
    /**
     * Each image's offset must already point at its placeholder character in bodyText.
     */
    public SwtStyledTextModel(String bodyText, List<EmbeddedImage> images) {
        this.text = bodyText;
        setStyleRanges(images);
    }

    private void setStyleRanges(List<EmbeddedImage> images) {
        ArrayList<StyleRange> styleRanges = new ArrayList<StyleRange>();
        for (EmbeddedImage im : images)
            styleRanges.add(createStyleRangeForImage(im));
        this.styleRanges = styleRanges.toArray(new StyleRange[0]);
    }

    public String getText() {
        return text;
    }
    public StyleRange[] getStyleRanges() {
        return styleRanges;
    }
    
    public int[] getImageOffsets() {
        ArrayList<Integer> offsets = new ArrayList<Integer>();
        // Ranges without an EmbeddedImage are skipped, so only image positions are returned.
        for (StyleRange each : getStyleRanges())
            if (each.data instanceof EmbeddedImage)
                offsets.add(each.start);
        return SUtility.toInt(offsets);
    }
    
    public List<EmbeddedImage> getEmbeddedImages() {
        ArrayList<EmbeddedImage> images = new ArrayList<EmbeddedImage>();
        for (StyleRange each : getStyleRanges()) {
            if (each.data instanceof EmbeddedImage) {
                EmbeddedImage im = ((EmbeddedImage)each.data);
                // This writes the range's current start back into the shared image object, so its
                // offset matches any later edits to the text.
                im.setOffset(each.start);
                images.add(im);
            }
        }
        return images;
    }
    
    public static StyleRange createStyleRangeForImage(EmbeddedImage taggedImage) {
        StyleRange style = new StyleRange();
        style.start = taggedImage.offset;
        style.length = 1;
        style.data = taggedImage;
        // here is where we create the "bounding box" for the image's location in the view
        Rectangle rect = taggedImage.image.getBounds();
        // Uses ascent equal to the image height, no descent and the image width as advance, so the
        // placeholder reserves the whole image above the baseline, matching the Painter's y.
        style.metrics = new GlyphMetrics(rect.height, 0, rect.width);
        return style;
    }
    
    /**
     * Saves every embedded image not yet saved for the autoemailer into the
     * given location under a new unique filename.<p>
     * 
     * This call changes the .filename property of each saved EmbeddedImage to
     * that new filename.
     */
    public void saveImagesForAutoEmailer(String location) {
        String timestamp = Long.toString(System.currentTimeMillis());
        int count = 0;
        for (EmbeddedImage im : getEmbeddedImages()) {
            
            // Images that were already saved keep their filename and are not written again.
            if (im.wasSavedByAutoEmailer)
                continue;
            
            // The count keeps names unique within one call. For example, with timestamp 1000,
            // a.png and b.png become 10000-a.png and 10001-b.png.
            String newUniqueFilename = timestamp +(count++) +"-"+ im.filename;
            im.filename = newUniqueFilename;
            // The location is joined directly to the name, so it has to end with a path separator.
            String outName = location + newUniqueFilename;
            SUtility.saveFileFromBytes(new File(outName), im.data);

            im.wasSavedByAutoEmailer = true;
        }
        
    }

    public String asHTML(String path) {
        // Saving first matters because it renames the shared images, and the HTML below then
        // refers to the saved names.
        saveImagesForAutoEmailer(path);
        HtmlWithImagesBuilder htmlBuilder = new HtmlWithImagesBuilder(getText(), false, getEmbeddedImages());
        String html = htmlBuilder.build(null);
        return html;
    }
    
}
