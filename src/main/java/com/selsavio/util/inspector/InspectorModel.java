package com.selsavio.util.inspector;

import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides data model for the inspector
 * 
 * 
 */
public abstract class InspectorModel implements ITreeContentProvider {
    /** A name unique to this model */
    String identifier;
    
    /** Reused wrappers for the displayed row groups */
    private StableWrapperArray wrappers;


    /**
     * Creates a new inspector model.
     * 
     * @param identifier
     *            A name unique to this model
     */
    public InspectorModel(String identifier) {
        super();
        this.identifier = identifier;
        this.wrappers = new StableWrapperArray();
    }

    /**
     * Only wrappers are expected; null throws NullPointerException and any other type throws
     * IllegalArgumentException.
     */
    @Override
    public synchronized Object[] getChildren(Object parentElement) {
        if (parentElement == null)
            throw new NullPointerException("null argument");
        if (!(parentElement instanceof InspectorRowProviderWrapper))
            throw new IllegalArgumentException("only wrapped rows supported");
        return ((InspectorRowProviderWrapper) parentElement).getChildren();
    }

    @Override
    public synchronized Object getParent(Object element) {
        // A non-wrapper element throws ClassCastException here.
        InspectorRowProvider row = (InspectorRowProviderWrapper) element;
        return row.getParent();
    }

    @Override
    public synchronized boolean hasChildren(Object element) {
        if (element == null) {
            return false;
        }
        InspectorRowProvider row = (InspectorRowProviderWrapper) element;
        return row.hasChildren();
    }

    /**
     * Returns currently active rows according to this model.
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        ArrayList<ArrayList<InspectorRowProvider>> allGroups = getAllElements(inputElement);
        // Remove non-active rows from the display
        ArrayList<String> inactive = getInactiveViewTypes();
        // Walks backwards so remove(i) does not shift entries still to be visited.
        for (int i = allGroups.size()-1; i >= 0 ; i--) {
            ArrayList<InspectorRowProvider> inProvider = allGroups.get(i);
            if(inProvider.size() == 0)
                continue;
            if(inactive.contains(inProvider.get(0).getName())) {
                allGroups.remove(i);
            }
        }
        // The wrapper array is resized to the group count and each slot is pointed at its group by
        // position.
        wrappers.setSize(allGroups.size());
        for (int i = 0; i < allGroups.size(); i++) {
            wrappers.get(i).setActual(allGroups.get(i));
        }
        return wrappers.toArray();
    }

    @Override
    public void dispose() {

    }

    @Override
    public void inputChanged(Viewer viewer, Object arg1, Object arg2) {

    }
    
    /**
     * Returns whether the model allows editing.
     * 
     * @return {@code true} in the default implementation
     */
    public boolean isEditable() {
        return true;
    }
    
    /**
     * Returns all possible elements for this model
     * @param inputElement
     *      The input for the element
     */
    protected abstract ArrayList<ArrayList<InspectorRowProvider>> getAllElements(Object inputElement);

    /**
     * A list of available views
     */
    public abstract ArrayList<String> getAvailableViewTypes();
    
    /** 
     * A list of default active views
     */
    public ArrayList<String> getDefaultViewTypes() {
        return new ArrayList<String>();
    }
    
    /** 
     * A list of active views to render
     */
    public ArrayList<String> getActiveViewTypes() {
        // Stored per model identifier; with no entry for this model the defaults are used.
        HashMap<String, ArrayList<String>> rows = (HashMap<String,ArrayList<String>>)Preferences.get(RegistryKey.INSPECTOR_MODEL_ROWS);
        if(rows.containsKey(identifier)) {
            return rows.get(identifier);
        } else {
            return getDefaultViewTypes();
        }
    }
    
    /**
     * Returns the available types minus the active ones. It removes from the list
     * getAvailableViewTypes returns, so subclasses must hand back a new list on each call.
     */
    private ArrayList<String> getInactiveViewTypes() {
        ArrayList<String> available = getAvailableViewTypes();
        ArrayList<String> active = getActiveViewTypes();
        for (int i = available.size()-1; i >= 0; i--) {
            if(active.contains(available.get(i))) {
                available.remove(i);
            }
        }
        return available;
    }
    
    /**
     * Sets the current selected view 
     */
    public synchronized void setActiveViewTypes(ArrayList<String> options) {
        // Reads the whole map, changes this model's entry and writes it back so the choice
        // persists.
        HashMap<String, ArrayList<String>> rows = (HashMap<String,ArrayList<String>>)Preferences.get(RegistryKey.INSPECTOR_MODEL_ROWS);
        rows.put(identifier, options);
        Preferences.put(RegistryKey.INSPECTOR_MODEL_ROWS, rows);
    }
}
