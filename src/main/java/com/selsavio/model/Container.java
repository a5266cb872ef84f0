/*
 * Models a stored package size with a name, a description and three lengths. Setters mark the
 * entry changed through the inherited set() only on a real difference, so save can skip stored
 * containers nobody touched. save and remove wrap the base persistence and broadcast the change
 * only after it succeeds. toRow and toString feed tables and choice lists, while equals and
 * hashCode compare the content.
 */
package com.selsavio.model;

import com.selsavio.config.Preferences;
import com.selsavio.events.ContainerEvent;
import com.selsavio.events.EventManager;
import com.selsavio.util.DBLength;
import com.selsavio.util.DBString;

import java.sql.SQLException;

/**
 * A named package size, stored in the containers table through ContainerPeer. The entry with key
 * 1 is the default package. Saving and removing send a ContainerEvent so open views can reload.
 */
public class Container extends DatabaseModelEntry {
	private static final long serialVersionUID = 1L;

	/**
	 * Every field starts as an empty value, not null, because the setters call equals on the
	 * current value and toRow reads all of them.
	 */
	private DBString name = new DBString();
	private DBString description = new DBString();
	private DBLength length = new DBLength();
	private DBLength width = new DBLength();
	private DBLength height = new DBLength();

	/**
	 * An unnamed container with no dimensions set.
	 */
	public Container() {
		// Hands the base class the shared ContainerPeer singleton, which reads and writes this
		// entry's row.
		super(ContainerPeer.getInstance());
	}

	public Container(DBString name, DBString description, DBLength length, DBLength width,
			DBLength height) {
		// Goes through the setters, so a container built with values starts marked changed unless
		// every value equals its empty default.
		this();
		setName(name);
		setDescription(description);
		setLength(length);
		setWidth(width);
		setHeight(height);
	}

	public DBString getName() {
		return name;
	}

	public void setName(DBString name) {
		// set() is called only when the value differs, so assigning an equal value does not mark
		// the entry changed. The same pattern applies to every setter below.
		if (this.name.equals(name)) return;
		set(); this.name = name;
	}

	public DBString getDescription() {
		return description;
	}

	public void setDescription(DBString description) {
		if (this.description.equals(description)) return;
		set(); this.description = description;
	}

	public DBLength getLength() {
		return length;
	}

	public void setLength(DBLength length) {
		if (this.length.equals(length)) return;
		set(); this.length = length;
	}

	public DBLength getWidth() {
		return width;
	}

	public void setWidth(DBLength width) {
		if (this.width.equals(width)) return;
		set(); this.width = width;
	}

	public DBLength getHeight() {
		return height;
	}

	public void setHeight(DBLength height) {
		if (this.height.equals(height)) return;
		set(); this.height = height;
	}

	/**
	 * Sends a ContainerEvent after a write: CREATE when the container was new, MODIFY otherwise.
	 * A stored container with no changes is not written and sends nothing.
	 */
	@Override
	public void save() throws SQLException {
		// Read before super.save, so the event action reflects whether the container was new
		// before this write.
		boolean wasNew = isNew();
		// A new container is always written, even with no field set; a stored one only when
		// isDirtySpecific reports changes.
		if (!wasNew && !isDirtySpecific())
			return;

		super.save();

		// Sent only after super.save returns; when the write throws, the exception propagates and
		// no event goes out.
		EventManager.sendEvent(new ContainerEvent(this,
				wasNew ? ContainerEvent.Action.CREATE : ContainerEvent.Action.MODIFY));
	}

	/**
	 * Sends a REMOVE ContainerEvent once the row is deleted. A container never stored is not
	 * removed and sends nothing.
	 */
	@Override
	public void remove() throws SQLException {
		if (isNew())
			return;

		// A failed delete throws before the event, so listeners never hear of a removal that did
		// not happen.
		super.remove();

		EventManager.sendEvent(new ContainerEvent(this, ContainerEvent.Action.REMOVE));
	}

	/**
	 * The table row shown for this container: name, length, width, height and description, with
	 * the dimensions in the preferred length units. Unset values show as empty cells.
	 */
	public String[] toRow() {
		// Units are read on every call, so a changed preference shows in the next row built.
		DBLength.Units units = Preferences.getInstance().getLengthUnits();
		return new String[] {
				name.getString(),
				length.toStringWithDecimals(units, ""),
				width.toStringWithDecimals(units, ""),
				height.toStringWithDecimals(units, ""),
				description.getString()
		};
	}

	@Override
	public int hashCode() {
		// Hashing and equality use the name and the three dimensions. The description and the pk
		// are ignored, so a stored container equals an unsaved one with the same values.
		final int prime = 31;
		int result = 1;
		// Null fields count as 0, so a container with all four fields null hashes to 31 to the
		// fourth power, 923521.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((length == null) ? 0 : length.hashCode());
		result = prime * result + ((width == null) ? 0 : width.hashCode());
		result = prime * result + ((height == null) ? 0 : height.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Compares exact classes rather than using instanceof, so a Container never equals a
		// subclass instance and equals stays symmetric.
		if (getClass() != obj.getClass()) return false;
		Container other = (Container)obj;
		if (name == null) {
			if (other.name != null) return false;
		} else if (!name.equals(other.name)) return false;
		if (length == null) {
			if (other.length != null) return false;
		} else if (!length.equals(other.length)) return false;
		if (width == null) {
			if (other.width != null) return false;
		} else if (!width.equals(other.width)) return false;
		if (height == null) {
			if (other.height != null) return false;
		} else if (!height.equals(other.height)) return false;
		return true;
	}

	/**
	 * The name, as offered in the package size choices.
	 */
	@Override
	public String toString() {
		return name.getString();
	}
}
