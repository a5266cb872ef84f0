/*
 * Provides one shared peer that maps the containers table to Container objects, with columns and
 * properties paired by position. getExactMatchOrAdd looks up a container by name or, when it has
 * none, by its three dimensions, and saves it when nothing matches and it has some dimension.
 * Database failures in the lookup and save paths are rethrown as AssertionError with the
 * SQLException as cause, so callers need no checked-exception handling. maybeDisplayDialog opens
 * the container setup dialog through SwtThread only when the prompt preference is on.
 */
package com.selsavio.model;

import com.selsavio.base.MainFrame;
import com.selsavio.base.SwtThread;
import com.selsavio.config.Preferences;
import com.selsavio.config.RegistryKey;
import com.selsavio.orders.SearchSet;
import com.selsavio.ui.ContainerInitDialog;
import com.selsavio.util.DBLong;
import com.selsavio.util.DBString;

import java.sql.SQLException;
import java.util.ArrayList;

public class ContainerPeer extends DatabaseModelEntryPeer {
    private ContainerPeer() {
        // Index 0 is the primary key column for the base peer; "Pk" becomes getPk/setPk, which
        // DatabaseModelEntry provides, and the other names must match getters and setters on
        // Container.
        super("containers", new String[] { "containerid", "name", "description",
                "width", "height", "length" }, new String[] { "Pk", "name",
                "description", "width", "height", "length" }, Container.class);
    }

    public void maybeDisplayDialog() {
        // The preference value is cast and unboxed, so a null value throws NullPointerException
        // here.
        boolean showContainer = (Boolean) Preferences.getInstance().getValue(
                RegistryKey.CONTAINER_DIALOG_PROMPT);
        if (showContainer) {
            SwtThread.syncExec(new Runnable() {
                public void run() {
                    new ContainerInitDialog(MainFrame.getShell()).open();
                }
            });
        }
    }

    private static ContainerPeer instance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static ContainerPeer getInstance() {
        if (instance == null) {
            instance = new ContainerPeer();
        }

        return instance;
    }

    /**
     * @param comparison
     *            A container to look up. If it has a name, it is compared to
     *            the stored containers of that name; otherwise its dimensions
     *            are compared to those of all stored containers. If nothing
     *            matches and at least one dimension is set, it is saved, with
     *            a generated name if it had none.
     * @return The matching or newly saved container, or null.
     */
    public Container getExactMatchOrAdd(Container comparison) {
        Container exactMatch = null;
        boolean foundContainer = false;

        // A named comparison is matched only among stored containers with the same name, using
        // Container.equals; an unnamed one is matched on dimensions alone.
        if (!comparison.getName().isEmpty()) {
            Container[] existingContainers = null;
            try {
                existingContainers = ContainerPeer.getInstance()
                        .loadContainersByName(comparison.getName());
            } catch (SQLException e) {
                // The lookup's SQLException becomes an unchecked error with the original as its
                // cause.
                AssertionError err = new AssertionError(
                        "Unable to load containers.");
                err.initCause(e);
                throw err;
            }
            // The first stored container that equals the comparison wins; any later matches are
            // ignored.
            for (Container c : existingContainers) {
                if (c.equals(comparison)) {
                    exactMatch = c;
                    foundContainer = true;
                    break;
                }
            }
        } else {

            // Every stored container is loaded, and the first whose length, width and height all
            // equal the comparison's is returned. For example, an unnamed 10 x 20 x 30 comparison
            // returns a stored 10 x 20 x 30 container, whatever its name, and nothing is saved.
            Container[] existingContainers = getInstance().loadAllContainers();
            for (Container c : existingContainers) {
                if (c.getLength().equals(comparison.getLength())
                        && c.getWidth().equals(comparison.getWidth())
                        && c.getHeight().equals(comparison.getHeight())) {
                    exactMatch = c;
                    foundContainer = true;
                    break;
                }
            }
        }

        // With no match and no dimension set, nothing is saved and the method returns null.
        if (!foundContainer
                && (comparison.getLength().isSet()
                        || comparison.getWidth().isSet() || comparison
                        .getHeight().isSet())) {
            // A placeholder name is saved first because the number in the final name is the
            // primary key, which exists only after the first save. If the insert yields key 42,
            // the second save stores the name "Imported Container #42".
            boolean generateName = comparison.getName().isEmpty();
            if (generateName)
                comparison.setName(new DBString("Imported Container"));
            try {
                comparison.save();
            } catch (SQLException e) {
                AssertionError err = new AssertionError(
                        "Unable to save container.");
                err.initCause(e);
                throw err;
            }
            if (generateName) {
                comparison.setName(new DBString("Imported Container #"
                        + comparison.getPk().toString()));
                try {
                    comparison.save();
                } catch (SQLException e) {
                    AssertionError err = new AssertionError(
                            "Unable to save container.");
                    err.initCause(e);
                    throw err;
                }

            }
            // The comparison itself is returned, now carrying the key assigned by save.
            exactMatch = comparison;
        }
        return exactMatch;
    }

    public Container getContainerById(DBLong id) throws SQLException {
        // Returns null when no row has that key.
        return (Container) getEntryByPk(id);
    }

    public Container[] loadAllContainers() {
        try {
            // Any failure, checked or not, is rethrown as AssertionError, so this method declares
            // no SQLException.
            return loadContainers(new SearchSet("containers", "1"));
        } catch (Exception e) {
            AssertionError ae = new AssertionError(
                    "Could not connect to database.");
            ae.initCause(e);
            throw ae;
        }
    }

    public Container[] loadContainers(SearchSet ss) throws SQLException {
        ArrayList<DatabaseModelEntry> entries = loadEntries(ss);

        // The casts hold because create returns a Container for each loaded row.
        Container[] r = new Container[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            r[i] = (Container) entries.get(i);
        }

        return r;
    }

    @Override
    public DatabaseModelEntry create() {
        // loadEntries calls this once per result row before filling in the row's values.
        return new Container();
    }

    public Container[] loadContainersByName(DBString name) throws SQLException {
        // An empty name is rejected; getExactMatchOrAdd checks for this before calling.
        if (name.isEmpty()) {
            throw new IllegalArgumentException(
                    "Unable to load containers by name without a name.");
        }

        SearchSet ss = new SearchSet("containers", "1");

        // The name goes into the value list for the ? placeholder, not into the clause text.
        ArrayList<String> names = new ArrayList<String>(1);
        names.add(name.toString());
        ss.addHorizontalAndSet("containers.name = ?", names);

        Container[] containers = loadContainers(ss);

        return containers;
    }
}
