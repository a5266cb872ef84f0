/*
 * Base for the mapping wizards: it holds the map being built or edited, which each page reads
 * through getMappingModel, while subclasses supply the page list and the finish step. main opens a
 * new-map wizard with an empty-named order map in a debug environment.
 */
package com.selsavio.mapwizard;

import com.selsavio.base.SwtThread;
import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.util.gui.SwtWizard;

import org.eclipse.swt.widgets.Shell;

public abstract class MappingWizard extends SwtWizard {

    protected PickSourceController pickSourceController;
    private RSMap mappingModel;
    
    /**
     * Five date pattern strings, from month-first slash forms to a year-first form with 24-hour
     * time.
     */
    public static final String[] DATE_FORMATS = new String[] {
        "M/d/y",
        "M/d/y H:m",
        "M/d/y h:m:s aa",
        "MMM d, y h:m:s aa",
        "yyyy-M-d HH:mm:ss"
    };

    
    public MappingWizard(String title, boolean modal, Shell parent, RSMap mappingModel) {
        super(title, modal, parent);
        this.mappingModel = mappingModel;
    }

    public void setVisible(boolean vis) {
        super.setVisible(vis);
    }

    public static void main(String[] args) {
        SwtThread.launchInDebugEnvironment(new Runnable() {
            public void run() {
                MappingWizard wiz = new MapNewWizard("Map Wizard", false, null, new OrderMap(""));
                wiz.setVisible(true);
            }
        });
        try {
            // Joining the SWT thread keeps main running until that thread ends.
            SwtThread.getInstance().join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public RSMap getMappingModel() {
        return mappingModel;
    }
    
    public void setMappingModel(RSMap mappingModel) {
        this.mappingModel = mappingModel;
    }

}
