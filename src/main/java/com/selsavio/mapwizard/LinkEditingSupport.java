/*
 * Lets the user pick a link's source header from a read-only drop-down in a table column. The
 * choice list is the given headers with a "[Don't Import]" entry put in front. The editor works in
 * indexes into that list: index zero stands for no header (null on the link), and any other index
 * for the header at that position.
 */
package com.selsavio.mapwizard;

import com.selsavio.util.SUtility;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Event;

public class LinkEditingSupport extends EditingSupport {

    protected static final String NONE_CHOICE = "[Don't Import]";
    
    private final CellEditor editor;
    private final List<String> choices;
    
    /**
     * The combo and the lookup list both use the joined array, so index n means the same entry in
     * each; with headers Name and Zip, index 2 is Zip.
     */
    public LinkEditingSupport(ColumnViewer viewer, int column, String[] choices) {
        super(viewer);
        choices = SUtility.join(new String[] {NONE_CHOICE}, choices);
        this.choices = Arrays.asList(choices);
        this.editor = new ComboBoxCellEditor(((TableViewer) viewer).getTable(), choices, SWT.DROP_DOWN | SWT.READ_ONLY);
        ((CCombo) editor.getControl()).setVisibleItemCount(20);
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return editor;
    }

    @Override
    protected Object getValue(Object element) {
        LinkPageController.Link link = (LinkPageController.Link) element;
        // A header that is no longer in the list gives indexOf -1 rather than zero.
        if (link.getSourceHeader() == null) return 0;
        return choices.indexOf(link.getSourceHeader());
    }

    @Override
    protected void setValue(Object element, Object value) {
        LinkPageController.Link link = (LinkPageController.Link)element;
        Integer choice = (Integer)value;
        // Negative indexes, as when no item is selected, leave the link unchanged.
        if (choice < 0) return;
        link.setSourceHeader(choice == 0 ? null : choices.get(choice));
        getViewer().update(element, null);
    }

    public void deactivate() {
        // A synthetic focus-out lets the combo editor apply its pending selection before the page
        // copies the links into the model.
        if (editor.getControl() != null && !editor.getControl().isDisposed())
            editor.getControl().notifyListeners(SWT.FocusOut, new Event());
    }
}
