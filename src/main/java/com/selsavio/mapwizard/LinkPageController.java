/*
 * Runs one wizard page that links a set of destination fields to source headers. The constructor
 * expands the fields into one row per allowed repeat. prepare copies each row's current header
 * from the mapping model and, once the view exists, wires the table to those rows. next and
 * previous copy the rows back into the model. The same row list is shared by the table viewer, the
 * editing support and these copy steps.
 */
package com.selsavio.mapwizard;

import com.selsavio.util.gui.SwtWizardPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class LinkPageController extends SwtWizardPage {

    private static Logger log = Logger.getLogger(LinkPageController.class);

    private final LinkDestination mappingFields[];
    private final String title;

    private LinkPageComposite view;
    private final ArrayList<Link> links;
    private LinkEditingSupport linkEditingSupport;

    public class Link {
        private LinkDestination destinationLink;
        private String sourceHeader;
        /**
         * Zero-based copy number among the rows for a repeatable destination; zero for single
         * fields.
         */
        private final int repeat;

        public Link(LinkDestination destination, int repeat) {
            super();
            this.destinationLink = destination;
            this.sourceHeader = null;
            this.repeat = repeat;
        }

        public LinkDestination getDestinationLink() {
            return destinationLink;
        }

        public void setDestinationLink(LinkDestination destinationLink) {
            this.destinationLink = destinationLink;
        }

        public String getSourceHeader() {
            return sourceHeader;
        }

        public void setSourceHeader(String sourceHeader) {
            this.sourceHeader = sourceHeader;
        }

        public String toString() {
            // The first copy shows just the label; copy index 1 shows as "label #2".
            return destinationLink.toString() + (repeat > 0 ? " #" + (1+repeat) : "");
        }
    }

    public class LinkLabelProvider extends LabelProvider implements ITableLabelProvider {
        public Image getColumnImage(Object arg0, int arg1) {
            return null;
        }

        public String getColumnText(Object element, int col) {
            Link l = (Link) element;
            switch (col) {
                case 0:
                    return l.toString();
                default:
                    return l.sourceHeader != null ? l.sourceHeader : LinkEditingSupport.NONE_CHOICE;
            }
        }
    }

    public LinkPageController(MappingWizard wizard, LinkDestination fields[], String title) {
        super(wizard);
        this.mappingFields = fields;
        this.title = title;
        this.links = new ArrayList<Link>();
        boolean moreRepeat;
        int repeatLevel = 0;
        // Each pass adds every field allowed at least repeatLevel links, and the loop continues
        // while any field allows more. With A allowing 1 and B allowing 3, the rows are A, B, B
        // #2, B #3; a field allowing 0 gets no row.
        do {
            repeatLevel++;
            moreRepeat = false;
            for (LinkDestination old : mappingFields) {
                if (old.getRepeatsAllowed() > repeatLevel) {
                    moreRepeat = true;
                } else if (old.getRepeatsAllowed() < repeatLevel) {
                    continue;
                }
                links.add(new Link(old, repeatLevel-1));
            }
        } while (moreRepeat);
    }

    /**
     * Rebuilds the editing support from the model's headers on each call, so the drop-down lists
     * the headers present when the page is shown.
     */
    protected void prepare() {
        RSMap mappingModel = ((MappingWizard) wizard).getMappingModel();
        Iterator<Link> i;
        for (i=links.iterator(); i.hasNext(); ) {
            Link link = i.next();
            if (link.destinationLink.isRepeatable()) {
                // Repeatable rows are read by copy number, others by destination alone.
                link.sourceHeader = mappingModel.getRepeatLink(link.destinationLink, link.repeat);
            } else {
                link.sourceHeader = mappingModel.getLink(link.destinationLink);
            }
        }
        // Before getView has run, only the rows are updated.
        if (view != null) {
            String headers[] = mappingModel.getHeaders();
            view.getTableViewer().setContentProvider(new ArrayContentProvider());
            view.getTableViewer().setLabelProvider(new LinkLabelProvider());
            linkEditingSupport = new LinkEditingSupport(view.getTableViewer(), 1, headers);
            view.getSourceViewerColumn().setEditingSupport(linkEditingSupport);
            view.getTableViewer().setInput(links);
        }
    }

    protected void next() {
        // Committing an open cell edit first makes sure the last selection is included in what is
        // written.
        if (linkEditingSupport != null) {
            linkEditingSupport.deactivate();
        }
        RSMap mappingModel = ((MappingWizard) wizard).getMappingModel();
        Iterator<Link> i;
        // Clear out this page's repeat links first, then add them all back in.
        for (i=links.iterator(); i.hasNext(); ) {
            Link link = i.next();
            if (link.destinationLink.isRepeatable()) {
                mappingModel.clearRepeatLink(link.destinationLink);
            }
        }
        // Rows with no header are passed on with a null source.
        for (i=links.iterator(); i.hasNext(); ) {
            Link link = i.next();
            if (link.destinationLink.isRepeatable()) {
                mappingModel.addRepeatLink(link.destinationLink, link.sourceHeader);
            } else {
                mappingModel.define(link.destinationLink, link.sourceHeader);
            }
        }
    }

    protected void previous() {
        // Moving back also writes the page's edits into the model.
        next();
    }

    public Composite getView(Composite parent) {
        if (view == null) {
            view = new LinkPageComposite(parent, SWT.NONE);
        }
        return view;
    }

    public String getTitle() {
        return this.title;
    }
}
