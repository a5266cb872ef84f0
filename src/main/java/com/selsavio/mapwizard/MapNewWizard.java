/*
 * Builds the wizard for a new order map with the same eight pages as the edit wizard, editing the
 * given map directly and saving it through the order map manager on finish. When the save throws
 * an IOException, an error dialog suggests another name and finishing returns false.
 */
package com.selsavio.mapwizard;

import com.selsavio.plugins.ordermaps.OrderMap;
import com.selsavio.plugins.ordermaps.OrderMapManager;
import com.selsavio.util.gui.SStandardDialog;
import com.selsavio.util.gui.SwtWizardPage;

import java.io.IOException;

import org.eclipse.swt.widgets.Shell;

/**
 * Wraps {@link MappingWizard} with add order wizard pages.
 */
public class MapNewWizard extends MappingWizard {

    public MapNewWizard(String title, boolean modal, Shell parent, OrderMap orderMap) {
        super(title, modal, parent, orderMap);
    }

    @Override
    protected SwtWizardPage[] getPages() {
        // The link pages take the orders, ship-to, billing, line item and custom field sets, in
        // that order, between source picking and options.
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
            SStandardDialog.displayErrorDialog("The map couldn't be saved. Try a different name.", true);
            return false;
        }
        return true;
    }

}
