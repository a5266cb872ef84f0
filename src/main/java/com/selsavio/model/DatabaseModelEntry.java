/*
 * Adds database identity to a model entry: a primary key that is unset until the first insert,
 * which is what makes the entry new. Property reads, field writes, save and remove are delegated
 * to the peer held in a transient field. Removed dependent children that are themselves stored
 * entries are recorded so they can be handled later.
 */
package com.selsavio.model;

import com.selsavio.util.DBLong;

import java.io.ObjectInputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A model entry stored in a database table through its peer.
 */
public abstract class DatabaseModelEntry extends ModelEntry implements
        Serializable {
    private static final long serialVersionUID = 1L;

    public DatabaseModelEntry(DatabaseModelEntryPeer peer) {
        setPeer(peer);
        // The key starts unset, so a freshly built entry reports isNew and its first save inserts.
        id = new DBLong();
    }

    public Object get(String property) {
        // Reads go through the peer's getter for the property, matched without regard to case.
        return getPeer().get(property, this);
    }

    public void set(String property, Object value) {
        // Writes go through the peer's setAttr, which assigns the field reflectively and does not
        // mark the entry dirty by itself.
        getPeer().setAttr(property, this, value);
    }

    private DBLong id;

    public DBLong getPk() {
        return id;
    }

    /**
     * Does nothing when old and new values are both null or equal. Otherwise set() checks the lock
     * and marks the entry dirty before the field changes, so a write without the lock leaves the
     * value untouched.
     */
    protected void setIfNeeded(String property, Object value) {
        Object current = get(property);

        if (current == null && value == null)
            return;

        if (current != null && current.equals(value))
            return;

        set();
        set(property, value);
    }

    public final void setPk(DBLong id) {
        if (this.id.equals(id))
            return;

        // Negative keys are rejected, and an unset key is accepted, which is how remove marks an
        // entry new again. An equal key returns early without marking dirty.
        if (id.isSet() && id.asLong(-1) < 0) {
            throw new IllegalArgumentException(
                    "Primary key must be positive.");
        }
        set();
        this.id = id;
    }

    public boolean isNew() {
        return !getPk().isSet();
    }

    private transient DatabaseModelEntryPeer peer;

    public void setPeer(DatabaseModelEntryPeer peer) {
        if (peer == null)
            throw new IllegalArgumentException("null peer");

        this.peer = peer;
    }

    public DatabaseModelEntryPeer getPeer() {
        return peer;
    }

    public void save() throws SQLException {
        getPeer().save(this);
    }

    public void remove() throws SQLException {
        // Unlike the peer's remove, which throws for new entries, this returns quietly.
        if (isNew()) {
            // Not stored yet, so there is nothing to delete.
            return;
        }

        getPeer().remove(this);
    }

    private transient ArrayList<DatabaseModelEntry> deletedModelEntryDependentChildren = new ArrayList<DatabaseModelEntry>();

    @Override
    protected void removeModelEntryDependentChild(ModelEntry child) {
        super.removeModelEntryDependentChild(child);

        if (child instanceof DatabaseModelEntry) {
            // Only stored entry types are recorded; plain ModelEntry children are detached without
            // being listed.
            deletedModelEntryDependentChildren.add((DatabaseModelEntry) child);
        }
    }

    public ArrayList<DatabaseModelEntry> getDeletedModelEntryDependentChildren() {
        return deletedModelEntryDependentChildren;
    }

    public void setDeletedModelEntryDependentChildren(
            ArrayList<DatabaseModelEntry> deletedModelEntryDependentChildren) {
        this.deletedModelEntryDependentChildren = deletedModelEntryDependentChildren;
    }

    public void readObject(ObjectInputStream inputStream,
            DatabaseModelEntryPeer peer) {
        setPeer(peer);
        // The key is reset to unset, so a deserialized entry reports isNew and its next save
        // inserts.
        id = new DBLong();
    }
}
