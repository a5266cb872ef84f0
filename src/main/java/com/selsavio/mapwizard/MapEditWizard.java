/*
 * Builds the edit wizard for an order map. It works on a clone of the given map and runs the
 * intro, source, five link pages and options in order. On finish it saves the clone through the
 * order map manager, whose addMap replaces an equal map in its list. A failed save shows an error
 * and returns false.
 */
package com.selsavio.mapwizard;

import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.util.Debug;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtWizardPage;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

/**
 * Wraps {@link MappingWizard} with order map wizard pages, editing a copy of an existing map.
 */
public class MapEditWizard extends MappingWizard {
    
    private final Logger trace = Logger.getLogger("trace");

    public MapEditWizard(String title, boolean modal, Shell parent, OrderMap ordermap) {
        // The pages edit the clone set as the model here, not the map object passed in.
        super(title, modal, parent, ordermap.clone());
    }

    @Override
    protected SwtWizardPage[] getPages() {
        return new SwtWizardPage[] { 
                new IntroPageController(this), 
                new PickSourceController(this),
                new LinkPageController(this, OrderMap.orderFields, "Orders"), 
                new LinkPageController(this, OrderMap.shipToFields, "Ship Address"), 
                new LinkPageController(this, OrderMap.billAddressFields, "Billing Address"), 
                new LinkPageController(this, OrderMap.itemDataFields, "Line Items"),
                new LinkPageController(this, OrderMap.customFields, "Custom Fields"),
                new OptionsController(this)
         };
    }

    @Override
    protected boolean finishWizard() {
        OrderMap orderMap = (OrderMap) getMappingModel();
        try {
            OrderMapManager.getInstance().addMap(orderMap, this);
        } catch (IOException e) {
            SStandardDialog.displayErrorDialog("The map couldn't be saved.", true);
            return false;
        }
        // The dump is built only when trace debug logging is on.
        if (trace.isDebugEnabled()) trace.debug("Created map " + Debug.dump(orderMap));
        return true;
    }
    
}
