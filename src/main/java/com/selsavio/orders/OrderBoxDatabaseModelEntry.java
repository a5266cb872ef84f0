/*
 * Base for box-level entries that adds a box number and a renumbered flag. The flag is raised only
 * when an entry that is not new gets a different box number, and it is cleared when the entry is
 * marked clean.
 */
package com.selsavio.orders;

import com.selsavio.model.DatabaseModelEntryPeer;
import com.selsavio.util.DBInt;

public abstract class OrderBoxDatabaseModelEntry extends OrderDatabaseModelEntry {
	private transient boolean renumbered = false;
	private DBInt boxNumber = new DBInt();

	public OrderBoxDatabaseModelEntry(DatabaseModelEntryPeer peer) {
		super(peer);
	}

	public DBInt getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(DBInt boxNumber) {
		// Setting an equal number is a no-op that leaves the entry unchanged.
		if(this.boxNumber.equals(boxNumber))
			return;
		if(!isNew())
			renumbered = true;
		set();
		this.boxNumber = boxNumber;
	}

	@Override
	public void setDirty(boolean dirty) {
		super.setDirty(dirty);
		if(!dirty)
			renumbered = false;
	}

	protected boolean isRenumbered() {
		return renumbered;
	}
}
