package com.selsavio.transactions;

import com.selsavio.db.DBConfig;
import com.selsavio.util.DBString;

import java.io.IOException;

/**
 * Base for factories that issue numbers from server-assigned ranges. The identifier, low, high and
 * current values are kept in the config table as getConfigPrefix() plus the setting name, so they
 * survive restarts.
 */
public abstract class TransactionNumberFactory
{
	public static final String IDENTIFIER = ""; // blank
	public static final String CURRENT = "CURRENT";
	public static final String HIGH ="HIGH";
	public static final String LOW = "LOW";

	protected DBString currentIdentifier = new DBString();

	protected long lowRange, highRange, current;
	
	
	
	protected abstract String getConfigPrefix();
	
	/**
	 *  access config table and load previously saved information
	 */
	public TransactionNumberFactory()
		{
		// The abstract getConfigPrefix() is called during construction, so subclasses must return
		// a constant that does not depend on their own fields.
		currentIdentifier = new DBString(restore(IDENTIFIER));
	
		// The numbers are read only when an identifier was saved. A saved identifier without
		// numeric values makes parseLong throw.
		if (!currentIdentifier.isEmpty())
			{
			lowRange = Long.parseLong(restore(LOW));
			highRange = Long.parseLong(restore(HIGH));
			current = Long.parseLong(restore(CURRENT));
			}
		}
	
	
	
	// synchronize this because I am reading and writing
	// attributes using DB calls
	protected synchronized void updateCurrent(String identifier)
			throws NoTrackingNumberException
		{
		///// Start: initializing values or checking out a new range
		if (identifier == null || identifier.equals(""))
			{
			throw new IllegalArgumentException("empty identifier not allowed");
			}
		else if (!currentIdentifier.toString().equals(identifier))
			{
			// Checks out a range if a different number is given.  Also checks
			// out a range for the first time during the session, when
			// initializing from the DB.
			try
				{
				// The identifier is updated only after a successful checkout. A failed request
				// clears it, so the next call tries again.
				checkOutNewRange(identifier);
				current = lowRange;
				setCurrentIdentifier(new DBString(identifier));
				}
			catch (IOException e)
				{
				// stop further values from being obtained under this number
				// until the cause is fixed
				setCurrentIdentifier(new DBString());
				NoTrackingNumberException ne = new NoTrackingNumberException
						("Unable to check out a new range.");
				ne.initCause(e);
				throw ne;
				}

			try
				{
				save(LOW, new DBString(Long.toString(lowRange)));
				save(HIGH, new DBString(Long.toString(highRange)));
				save(CURRENT, new DBString(Long.toString(current)));

				// now that data has been saved, we can use it
				updateCurrent(identifier);
				return;
				}
			catch (Exception e)
				{
				// stop further values from being obtained under this number
				// until the cause is fixed
				setCurrentIdentifier(new DBString());
				NoTrackingNumberException ne = new NoTrackingNumberException
					("Unable to save range.");
				ne.initCause(e);
				throw ne;
				}
			}
		///// End: initializing values or checking out a new range
		
		// NOTE: execution only reaches here if identifier has not
		// changed and currentIdentifier is not empty
	
		++current;
		
		// Saved on every call, so a restart continues after the last number issued.
		save(CURRENT, new DBString(Long.toString(current)));
		// The range is retired one short of highRange. Range 1000–2000 issues 1001 through 1999,
		// then the next call checks out a new range.
		if (current + 1>= highRange) // we are about to run out
			{
			// cause the next call to updateCurrent() to check out
			// a new range:
			setCurrentIdentifier(new DBString());
			}
		}
	
	
	
	protected abstract void checkOutNewRange(String identifier) throws NoTrackingNumberException, IOException;


	/**
	 * Sets the current identifier and saves it to the config table.
	 * @param v the new identifier
	 */
	public void setCurrentIdentifier(DBString v)
	{
		// Copies the value before storing and saving it.
		this.currentIdentifier = new DBString(v);
		save(IDENTIFIER, currentIdentifier);
	}


	public void save(String settingName, DBString value)
		{
		DBConfig.setConfig(getConfigPrefix()+settingName, value);
		}
	
	
	
	public String restore(String settingName)
		{
		return DBConfig.getConfig(getConfigPrefix()+settingName).toString(null);
		}
}
