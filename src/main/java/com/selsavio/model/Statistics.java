/*
 * Holds one usage-statistics session row: whether it has been collected, its start and end times,
 * OS, program version and a JSON data string. StatisticsPeer maps these fields to the statistics
 * table. Each setter checks whether the value differs and calls set() only when it does, and save
 * writes only new or dirty rows.
 */
package com.selsavio.model;

import com.selsavio.base.Application;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBDate;
import com.selsavio.util.DBString;
import com.selsavio.util.Native;

import java.sql.SQLException;

public class Statistics extends DatabaseModelEntry {
	private static final long serialVersionUID = 1L;
	
	private DBBoolean collected = new DBBoolean();
	private DBDate sessionStart = new DBDate();
	private DBDate sessionEnd = new DBDate();
	private DBString os = new DBString();
	private DBString programVersion = new DBString();
	private DBString data = new DBString();
	
	/**
	 * The inner block runs after the field initializers and replaces collected, os, programVersion
	 * and data with defaults: false, the current OS, the running version and "{}". The session
	 * dates are left as empty DBDate objects.
	 */
	public Statistics() {
		super(StatisticsPeer.getInstance());
		{
			collected = new DBBoolean(false);
			os = new DBString(Native.getOs());
			programVersion = new DBString(Application.getVersionString());
			data = new DBString("{}");
		}
	}
	
	public DBBoolean getCollected() {
		return collected;
	}
	
	/**
	 * Same pattern as the other setters: an equal value returns early, so set() is not called and
	 * the row does not become dirty.
	 */
	public void setCollected(DBBoolean collected) {
		if (this.collected.equals(collected)) return;
		set(); this.collected = collected;
	}
	
	public void setCollected(boolean b) {
		setCollected(new DBBoolean(b));
	}
	
	public DBDate getSessionStart() {
		return sessionStart;
	}
	
	public void setSessionStart(DBDate sessionStart) {
		if (this.sessionStart.equals(sessionStart)) return;
		set(); this.sessionStart = sessionStart;
	}
	
	public DBDate getSessionEnd() {
		return sessionEnd;
	}
	
	public void setSessionEnd(DBDate sessionEnd) {
		if (this.sessionEnd.equals(sessionEnd)) return;
		set(); this.sessionEnd = sessionEnd;
	}
	
	public DBString getOs() {
		return os;
	}
	
	public void setOs(DBString os) {
		if (this.os.equals(os)) return;
		set(); this.os = os;
	}
	
	public DBString getProgramVersion() {
		return programVersion;
	}
	
	public void setProgramVersion(DBString programVersion) {
		if (this.programVersion.equals(programVersion)) return;
		set(); this.programVersion = programVersion;
	}
	
	public DBString getData() {
		return data;
	}
	
	public void setData(DBString data) {
		if (this.data.equals(data)) return;
		set(); this.data = data;
	}

	/**
	 * Skips the database write when the row already exists and nothing changed since loading.
	 */
	@Override
	public void save() throws SQLException
	{
		if (isNew() || isDirty())
			super.save();
	}

	@Override
	public void remove() throws SQLException
	{
		super.remove();
	}
	
	/**
	 * Built from data, os, sessionEnd and sessionStart only; collected, programVersion and the
	 * primary key play no part, which matches equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((os == null) ? 0 : os.hashCode());
		result = prime * result + ((sessionEnd == null) ? 0 : sessionEnd.hashCode());
		result = prime * result + ((sessionStart == null) ? 0 : sessionStart.hashCode());
		return result;
	}

	/**
	 * Two Statistics objects are equal when data, os, sessionEnd and sessionStart match, with null
	 * fields equal only to null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		Statistics other = (Statistics)obj;
		if (data == null) {
			if (other.data != null) return false;
		} else if (!data.equals(other.data)) return false;
		if (os == null) {
			if (other.os != null) return false;
		} else if (!os.equals(other.os)) return false;
		if (sessionEnd == null) {
			if (other.sessionEnd != null) return false;
		} else if (!sessionEnd.equals(other.sessionEnd)) return false;
		if (sessionStart == null) {
			if (other.sessionStart != null) return false;
		} else if (!sessionStart.equals(other.sessionStart)) return false;
		return true;
	}

	@Override
	public String toString() {
		return "Statistics " + getPk();
	}
}
