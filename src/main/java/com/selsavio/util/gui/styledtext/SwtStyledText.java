/*
 * Wraps StyledText so it can show images inline, where each image sits on a one-character
 * placeholder whose style range carries an EmbeddedImage. Files that are dropped or pasted are
 * read into EmbeddedImages and inserted at the caret through addImage. The Painter draws each
 * image over its placeholder. Dropped text and non-file clipboard contents go through the normal
 * StyledText insert and paste.
 */
package com.selsavio.util.gui.styledtext;

import com.selsavio.util.gui.KeyboardShortcut;

import java.io.File;
import java.io.IOException;

import net.wireload.swtcallback.Callback;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * A StyledText that displays embedded images, accepts dropped or pasted image
 * files and supports the select-all shortcut.
 */
public class SwtStyledText extends StyledText implements DropTargetListener {
    Logger log = Logger.getLogger(SwtStyledText.class);

    public SwtStyledText(Composite parent, int style) {
        super(parent, style);
        // Without this listener, placeholder characters take up the image's space but nothing is
        // drawn there.
        addPaintObjectListener(new Painter());
        enableDropSupport();
        enableSelectAll();
    }

    private void enableSelectAll() {
        // handleKeyDown is named here as a string, so the method must stay public and its name
        // must match this string.
        Callback.add(this, SWT.KeyDown, this, "handleKeyDown");
    }
    
    /**
     * Inserts one character at the image offset and then covers it with a length-1 style range
     * whose glyph metrics match the image size. The character must exist first because the range
     * has to lie inside the text.
     */
    public void addImage(EmbeddedImage image) {
        replaceTextRange(image.offset, 0, "x");
        setStyleRange(SwtStyledTextModel.createStyleRangeForImage(image));
    }
    
    public void handleKeyDown(Event e) {
        if (KeyboardShortcut.SELECT_ALL.matches(e))
            selectAll();
    }
    
    /**
     * This class paints the embedded images in the styled text.
     */
    public class Painter implements PaintObjectListener {
        public void paintObject(PaintObjectEvent event) {
            StyleRange style = event.style;
            // Only ranges that carry an EmbeddedImage are drawn, and other paint-object ranges are
            // left alone.
            if (style.data instanceof EmbeddedImage) {
                paintImage(event, style);
            }
        }

        private void paintImage(PaintObjectEvent event, StyleRange style) {
            EmbeddedImage image = (EmbeddedImage)style.data;
            if (!image.image.isDisposed()) {
                int x = event.x;
                // event.y + event.ascent is the line baseline, and the glyph ascent is the image
                // height, so the image's bottom sits on the baseline. For example, top 10, ascent
                // 12 and image height 16 give y = 6.
                int y = event.y+event.ascent-style.metrics.ascent;
                event.gc.drawImage(image.image, x, y);
            }
        }
    }
    
    public void enableDropSupport() {
        // This accepts both file lists and plain text as drop data.
        DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_DEFAULT);
        target.setTransfer(new Transfer[] {FileTransfer.getInstance(), TextTransfer.getInstance()});
        target.addDropListener(this);
    }
    
    public void dragEnter(DropTargetEvent event) {
        // Only a default drop that the source allows as a copy becomes a copy, and any other
        // operation is set to none.
        if (event.detail == DND.DROP_DEFAULT && (event.operations & DND.DROP_COPY) != 0)
            event.detail = DND.DROP_COPY;
        else
            event.detail = DND.DROP_NONE;
        // When a file list is offered it is chosen over text. Otherwise the data type SWT picked
        // is kept.
        for (int i = 0; i < event.dataTypes.length; i++)
            if (FileTransfer.getInstance().isSupportedType(event.dataTypes[i])) {
                event.currentDataType = event.dataTypes[i];
                break;
            }
    }
    public void dragOver(DropTargetEvent event) {
        event.feedback = DND.FEEDBACK_SCROLL | DND.FEEDBACK_SELECT;
    }
    public void dragOperationChanged(DropTargetEvent event) {}
    public void dragLeave(DropTargetEvent event) {}

    public void drop(DropTargetEvent event) {
        if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
            // For FileTransfer the data is an array of file paths.
            String[] files = (String[])event.data;
            handleFilesDrop(files);
        } else if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
            String text = (String)event.data;
            handleTextDrop(text);
        }
    }
    
    private void handleFilesDrop(String[] files) {
        // Each file is read and inserted on its own, so one bad file does not stop the rest.
        for (String file : files)
            handleFileDrop(file);
    }
    private void handleTextDrop(String text) {
        insert(text);
    }
    private void handleFileDrop(String file) {
        EmbeddedImage image = null;
        try {
            // When the file can't be read, the error is logged and the drop of that file ends with
            // nothing inserted.
            image = EmbeddedImage.fromFile(new File(file));
        } catch (IOException e) {
            log.error("User attempted to drag a file that can't be read: "+file);
            return;
        }
        // A null image means the bytes could not be turned into an SWT Image.
        if (image.image == null) {
            log.error("User attempted to drag unsupported/unknown image type from file "+file);
        } else {
            // The image goes in at the caret, not at the point where it was dropped.
            image.offset = getCaretOffset();
            addImage(image);
        }
    }

    public void dropAccept(DropTargetEvent event) {}

    // We must override this so that subclassing is possible:
    protected void checkSubclass() {
    }
    
    /**
     * Inserts files from the Clipboard as embedded images at the current caret
     * offset; if the Clipboard holds no files, the default paste is used.
     */
    @Override
    public void paste() {
        checkWidget();
        FileTransfer fileTransfer = FileTransfer.getInstance();
        // The Clipboard holds native resources, so it is disposed at the end.
        Clipboard c = new Clipboard(getDisplay());
        boolean supportFilesTransfer = false;
        TransferData[] availableTransfers = c.getAvailableTypes();
        for (TransferData dataType : availableTransfers) {
            // Files are used if any type on the clipboard is a file transfer.
            if (fileTransfer.isSupportedType(dataType))
                supportFilesTransfer = true;
        }
        if (supportFilesTransfer) {
            // The pasted files go through the same path as dropped files and are inserted at the
            // caret.
            String[] files = (String[])c.getContents(fileTransfer);
            handleFilesDrop(files);
        } else
            super.paste();
        c.dispose();
    }

}
