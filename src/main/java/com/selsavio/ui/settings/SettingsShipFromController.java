/*
 * A singleton controller owns the list of OriginDefinition ship-from entries loaded from
 * Preferences and keeps SettingsShipFromComposite in step with it. getView builds the view once,
 * seeds an empty list from the license address, renders it, then binds widget events to private
 * methods by name. Edits flow from view to model in doSave and from model to view in
 * update(boolean) and loadSelected. While widgets are being filled, the programaticChange flag is
 * set so that the Modify and Selection events they fire return early from doSave. List rows map
 * one-to-one to positions in origins, and the default origin is stored in Preferences as an index,
 * so add, delete and set-default all work by index.
 */
package com.selsavio.ui.settings;

import com.selsavio.base.MainFrame;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.orders.OrderAddress;
import com.selsavio.orders.OriginDefinition;
import com.selsavio.registration.KeyHandler;
import com.selsavio.registration.KeyInfoSet;
import com.selsavio.util.DBString;

import java.util.ArrayList;

import net.wireload.swtcallback.Callback;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

public class SettingsShipFromController {

    private SettingsShipFromComposite view = null;
    /**
     * Held for the controller's lifetime; every edit mutates this list, and doSave writes it back
     * under SETTINGS_ORIGINS.
     */
    private final ArrayList<OriginDefinition> origins;

    /** used to ensure that some operations (like save) aren't triggered during UI update */
    private boolean programaticChange = false;

    // Singleton use
    private static SettingsShipFromController instance;

    /**
     * Created on first call; later calls return the same controller, so its view and origins
     * persist between uses.
     */
    public static SettingsShipFromController getInstance() {
        if (instance == null) {
            instance = new SettingsShipFromController();
        }
        return instance;
    }

    private SettingsShipFromController() {
        origins = Preferences.getInstance().getOriginPanelOrigins();
    }

    /**
     * The view is built only once; on later calls the parent argument is ignored and the existing
     * view is returned.
     */
    public Composite getView(Composite parent) {
        if (view == null) {
            initView(parent);
        }
        return view;
    }

    private void initView(Composite parent) {
        view = new SettingsShipFromComposite(parent, SWT.NONE);
        // prepare runs before update so an empty list already holds the license entry when first
        // rendered. Listeners are bound only after this initial fill, so the fill triggers none of
        // them.
        prepare();
        update();

        // Handlers are named by string, so renaming any of the private methods below requires
        // changing the matching string here.
        Callback.add(view.getPlusButton(), SWT.Selection, this, "doNewAddress");
        Callback.add(view.getRemoveButton(), SWT.Selection, this, "doDeleteAddress");
        Callback.add(view.getSetAsDefaultButton(), SWT.Selection, this, "doSetAsDefault");
        Callback.add(view.getList(), SWT.Selection, this, "loadSelected");

        // Each keystroke in the label field raises Modify and so runs doSave. The address editor
        // saves when it loses focus or raises Selection.
        Callback.add(view.getCurrentAddressEntryText(), SWT.Modify, this, "doSave");
        Callback.add(view.getAddress(), SWT.FocusOut, this, "doSave");
        Callback.add(view.getAddress(), SWT.Selection, this, "doSave");
        Callback.add(view.getAlwaysOverrideButton(), SWT.Selection, this, "alwaysOverrideChanged");
    }

    private void alwaysOverrideChanged() {
        updateAlwaysOverrideFromView();
    }

    private void updateAlwaysOverrideFromView() {
        // Not guarded by programaticChange. That is not needed, because setSelection in
        // updateAlwaysOverrideFromModel does not raise a Selection event in SWT.
        Preferences.getInstance().setOriginPanelOverrideAlways(view.getAlwaysOverrideButton().getSelection());
    }

    private void doSave() {
        // Set while update or loadSelected fill widgets; without this check, their setText calls
        // would re-save and re-render mid-refresh.
        if (programaticChange) {
            return;
        }
        Preferences.put(RegistryKey.SETTINGS_ORIGINS, origins);

        int selectedId = view.getList().getSelectionIndex();
        // With no selected row, there is no origin to copy the editor contents into.
        if (selectedId == -1) {
            return;
        }
        OriginDefinition currentOrigin = origins.get(selectedId);
        String name = view.getCurrentAddressEntryText().getText();
        if (name.equals("")) {
            // An empty label is stored as "Unnamed", so the entry still has a name.
            name = "Unnamed";
        }
        currentOrigin.setOriginName(name);
        currentOrigin.setAddress(view.getAddress().getAddress());

        // Passes false so the list text and default marker refresh without reloading the editor,
        // which would overwrite what the user is typing.
        update(false);
    }

    public void update() {
        update(true);
    }

    private void update(boolean loadSelected) {
        programaticChange = true;

        updateAlwaysOverrideFromModel();

        OriginDefinition od = Preferences.getInstance().getOriginPanelCurrentOriginInstance();
        if (od == null) {
            view.getCurrentShipFromValueLabel().setText("<none selected>");
            view.getCurrentShipFromValueLabel().getParent().layout(true);
        } else {
            view.getCurrentShipFromValueLabel().setText(od.getOriginName());
            view.getCurrentShipFromValueLabel().getParent().layout(true);
        }

        List list = view.getList();
        // Read before removeAll, which discards the selection.
        int selectedId = list.getSelectionIndex();
        list.removeAll();
        for (OriginDefinition d : origins) {
            String desc = d.toString();
            // Identity comparison: only the exact default object in origins gets the " (Default)"
            // suffix.
            if (od == d) {
                desc += " (Default)";
            }
            list.add(desc);
        }

        // If nothing is selected, select the item that is marked default
        if (selectedId == -1 && od != null) {
            // Example: origins [A, B, C] with B as default and no row selected gives selectedId 1,
            // so B is selected.
            selectedId = origins.indexOf(od);
        }

        // keep the selection if it is still within the list
        if (selectedId > -1 && list.getItemCount() > selectedId) {
            // Example: a remembered index of 3 after the list shrinks to 3 rows fails the count
            // check, so row 0 is selected instead.
            list.select(selectedId);
        } else {
            // otherwise, make the first item selected.
            if (origins.size() > 0) {
                list.select(0);
            }
        }

        if (loadSelected) {
            loadSelected();
        }
        programaticChange = false;
    }

    private void updateAlwaysOverrideFromModel() {
        view.getAlwaysOverrideButton().setSelection(Preferences.getInstance().isOriginPanelOverrideAlways());
    }

    private void loadSelected() {
        // Enables the editors only when exactly one row is selected; with none selected they are
        // disabled but keep their last values.
        programaticChange = true;

        boolean gotOrigin = view.getList().getSelectionCount() == 1;

        view.getRemoveButton().setEnabled(gotOrigin);
        view.getAddress().setEnabled(gotOrigin);
        view.getCurrentAddressEntryText().setEnabled(gotOrigin);
        view.getSetAsDefaultButton().setEnabled(gotOrigin);

        if (gotOrigin) {
            int selectedId = view.getList().getSelectionIndex();
            OriginDefinition currentOrigin = origins.get(selectedId);
            view.getAddress().setAddress(currentOrigin.getAddress());
            view.getCurrentAddressEntryText().setText(currentOrigin.getOriginName());

            // The origin that is already the default cannot be set as default again.
            if (currentOrigin.equals(Preferences.getInstance().getOriginPanelCurrentOriginInstance())) {
                view.getSetAsDefaultButton().setEnabled(false);
            }
        }

        programaticChange = false;
    }

    private void doNewAddress() {
        OriginDefinition newA = new OriginDefinition("New Address", new OrderAddress());
        origins.add(newA);
        // update keeps the previous selection, so the new last row is selected explicitly and then
        // loaded into the editor.
        update();

        view.getList().setSelection(origins.size() - 1);
        loadSelected();
    }

    private void doDeleteAddress() {
        int selectedId = view.getList().getSelectionIndex();
        if (selectedId == -1) {
            return;
        }

        // Example: with the default at index 3, deleting index 1 stores 2, deleting index 3 stores
        // -1, and deleting index 5 leaves 3 unchanged.
        int currentId = Preferences.getInstance().getOriginPanelCurrentOrigin();
        if (currentId == selectedId) {
            Preferences.getInstance().setOriginPanelCurrentOrigin(-1);
        } else if (currentId > selectedId) {
            currentId--;
            Preferences.getInstance().setOriginPanelCurrentOrigin(currentId);
        }
        /*
        * Deleting the current origin clears the default. Deleting an address before the
        * current origin shifts the stored index so it still points at the same origin.
        */

        origins.remove(selectedId);

        update();
        // Example: deleting index 1 from five entries leaves indices 0 to 3, so row 1 (the entry
        // that moved up) is selected. Deleting the last entry selects the new last row instead.
        if (origins.size() - 1 > selectedId) {
            view.getList().select(selectedId);
        } else {
            if (origins.size() > 0) {
                view.getList().select(origins.size() - 1);
            }
        }
        loadSelected();
    }

    private void doSetAsDefault() {
        int selectedId = view.getList().getSelectionIndex();
        if (selectedId == -1) {
            return;
        }
        // The default is kept as a list index; update then moves the " (Default)" marker and
        // refreshes the status label.
        Preferences.getInstance().setOriginPanelCurrentOrigin(selectedId);
        update();
    }

    public void prepare() {
        // Seeds from the license only when no origins are stored.
        if (origins.size() == 0) {
            updateInitialLicenseAddressAndSave();
        }
    }

    public void updateInitialLicenseAddressAndSave() {
        updateLicenseDefault(origins);
        Preferences.getInstance().setOriginPanelOrigins(origins);
        // Index 0 is where updateLicenseDefault inserts the license entry.
        Preferences.getInstance().setOriginPanelCurrentOrigin(0);
    }

    private void updateLicenseDefault(ArrayList<OriginDefinition> origins) {
        KeyInfoSet addressKis = KeyHandler.getInstance().getKeyInfoSet("PRIMARY_ADDRESS");

        // Without a PRIMARY_ADDRESS key set, the list is left unchanged.
        if (addressKis == null) {
            // in cases where the license didn't have an address, don't display this origin
            return;
        }

        // remove any previous license default origins
        for (int i = 0; i < origins.size(); i++) {
            // Entries named "License Default" are removed so the freshly built one replaces them.
            if (origins.get(i).getOriginName().equals("License Default")) {
                origins.remove(i);
            }
        }

        OrderAddress oa = new OrderAddress();

        oa.setCompany(new DBString(addressKis.get("company")));
        String firstName = addressKis.get("namefirst");
        String lastName = addressKis.get("namelast");
        oa.setNameFirst(new DBString(firstName, true));
        oa.setNameLast(new DBString(lastName, true));
        oa.setAddress1(new DBString(addressKis.get("address1")));
        oa.setAddressApt(new DBString(addressKis.get("address2")));
        oa.setCity(new DBString(addressKis.get("city")));
        oa.setState(new DBString(addressKis.get("state")));
        oa.setZip(new DBString(addressKis.get("zip")));
        oa.setCountryString(new DBString(addressKis.get("country")));
        oa.setPhone(new DBString(addressKis.get("phone")));
        oa.setEmail(new DBString(addressKis.get("email")));

        OriginDefinition licenseDefault = new OriginDefinition("License Default", oa);
        // Inserted at the front, so the license entry is always at index 0 when it exists.
        origins.add(0, licenseDefault);
    }

    public void handleLink(String link) {
        // Only the link text "current" does anything; every other value is ignored.
        if (link.equals("current")) {
            openCurrentAddress();
        }
    }

    private void openCurrentAddress() {
        MainFrame.showSettingShipFromAddress();
        // Selects the stored default index; update then keeps that selection and loads it into the
        // editor.
        int selectionId = Preferences.getInstance().getOriginPanelCurrentOrigin();
        view.getList().setSelection(selectionId);
        update();
    }
}
