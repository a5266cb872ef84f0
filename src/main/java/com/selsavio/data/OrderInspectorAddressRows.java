/*
 * Supplies order-inspector rows for single fields of an order address, plus a tax ID row kept in
 * an order custom field. Each address row extends OrderInspectorRowAddressLine, which looks up its
 * address on every call by applying an AddressProvider to the row's current order.
 * TypeBasedAddressProvider picks the shipping, billing or from address by number. Rows show field
 * text with "<not set>" as the fallback and write DBString or DBBoolean values straight into the
 * looked-up address. setAddressProvider must be called before any value method, because getAddress
 * uses the provider without a null check.
 */
package com.selsavio.data;

import com.selsavio.data.criteria.Criteria;
import com.selsavio.orders.Order;
import com.selsavio.orders.OrderAddress;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;

public class OrderInspectorAddressRows
{
	
	/**
	 * Provides the address of an order that address rows refer to, together
	 * with a name and tool tip describing that address.
	 */
	public static interface AddressProvider
	{
		/**
		 * Returns the address that the rows read and write; TypeBasedAddressProvider returns null
		 * when the order is null.
		 */
		public OrderAddress getAddress(Order order);
		
		public String getName();
		
		public String getToolTip();
	}
	
	/** Implements AddressProvider, based on integer constants */
	public static class TypeBasedAddressProvider implements AddressProvider
	{
		/**
		 * 0 selects the shipping address, 1 the billing address, and any other number the from
		 * address, so 2 and -1 behave the same.
		 */
		private int type;
		
		public TypeBasedAddressProvider(int type)
		{
			this.type = type;
		}

		public OrderAddress getAddress(Order order)
		{
			if( order == null )
				return null;
			
			// Unknown numbers fall through to the from address, so no type value is rejected.
			switch( type ) {
			case 0: return order.getShippingAddress();
			case 1: return order.getBillingAddress();
			default: return order.getFromAddress(); 
			}
		}

		public String getName()
		{
			String name;
			switch( type ) {
			case 0: name = "Shipping Address"; break;
			case 1: name = "Billing Address"; break;
			default: name = "From Address"; break;
			}
			return name;
		}

		public String getToolTip()
		{
			switch( type ) {
			case 0: return "The address to which the order will be shipped";
			case 1: return "The address of the party billed for the order";
			default: return "The address from where the order will be shipped";
			}
		}
		
		/**
		 * Equality compares only the type number, so providers built with 5 and 7 are unequal even
		 * though both return the from address.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if(obj instanceof TypeBasedAddressProvider) {
				TypeBasedAddressProvider another = (TypeBasedAddressProvider)obj;
				return type == another.type;
			}
			
			return false;
		}
		
	}
	
	/** Abstract base table class for OrderAddress lines */
	public static abstract class OrderInspectorRowAddressLine extends OrderInspectorRow
	{
		/**
		 * Set through setAddressProvider; getAddress calls it directly, so it must be assigned
		 * before getValue, isSet or setValue run.
		 */
		private AddressProvider addressProvider;

		public OrderInspectorRowAddressLine()
		{
			// Address rows start editable through Criteria.TRUE, but OrderInspectorRow.isEditable
			// still returns false when the order is missing or not effectively editable.
			setEditableCondition(Criteria.TRUE);
		}
		
		protected void setAddressProvider(AddressProvider addressProvider) {
			this.addressProvider = addressProvider;
		}
		
		@Override
		public boolean hasChildren() {return false; }

		@Override
		public boolean equals(Object obj)
		{
			// super.equals has already required the same class, parent and order, so the cast
			// below cannot fail.
			if( !super.equals(obj) )
				return false;
			
			OrderInspectorRowAddressLine iobj = (OrderInspectorRowAddressLine)obj;
			// Rows match only when both addresses are null, or both are non-null and equal.
			if( (this.getAddress() == null) != (iobj.getAddress() == null) )
				return false;
			
			return this.getAddress() == null || this.getAddress().equals( iobj.getAddress() );
		}
		
		protected OrderAddress getAddress()
		{
			// Looked up on each call rather than stored, so the row follows whatever order and
			// address the provider currently returns; the result can be null when getOrder returns
			// null.
			return addressProvider.getAddress(getOrder());
		}		
	}

	/** First name row */
	public static class  OrderInspectorRowAddressLineFirst   extends OrderInspectorRowAddressLine
	{
		public String getName   ()  { return "First Name"  ; } // name shown 
		/**
		 * getValue yields display text, using "<not set>" as the argument to DBString.toString,
		 * while isSet reports whether the field itself is set.
		 */
		public Object getValue  ()  { return getAddress().getNameFirst().toString("<not set>");  } // value set 
		public Class  getValueClass ()                                   { return DBString.class;    } // value type
		public boolean isSet() { return getAddress().getNameFirst().isSet(); }
		/**
		 * The cast matches getValueClass; a value of any other type throws ClassCastException.
		 */
		public void setValue(Object value) { getAddress().setNameFirst( (DBString)value ); } 
	}	

	/** Last name row */
	public static class  OrderInspectorRowAddressLineLast   extends OrderInspectorRowAddressLine
	{
		public String getName   ()  { return "Last Name"  ; } // name shown 
		public Object getValue  ()  { return getAddress().getNameLast().toString("<not set>");  } // value set 
		public Class  getValueClass ()                                   { return DBString.class;    } // value type
		public boolean isSet() { return getAddress().getNameLast().isSet(); }
		public void setValue(Object value) { getAddress().setNameLast( (DBString)value ); } 
	}	

	/** Company row */
	public static class  OrderInspectorRowAddressLineCompany   extends OrderInspectorRowAddressLine
	{
		public String getName   ()  { return "Company"  ; } // name shown 
		public Object getValue  ()  { return getAddress().getCompany().toString("<not set>");  } // value set 
		public Class  getValueClass ()                                   { return DBString.class;    } // value type
		public boolean isSet() { return getAddress().getCompany().isSet(); }
		public void setValue(Object value) { getAddress().setCompany( (DBString)value ); } 
	}	
	
	/** Tax ID row */
	public static class  OrderInspectorRowAddressLineTaxID   extends OrderInspectorRowAddressLine
	{
		/** The name of the custom field that this row manages */
		private String customFieldName;
		
		/**
		 * customFieldName is the key of the order custom field that holds the tax ID, so this row
		 * reads and writes the order rather than the address, and its provider is not used.
		 */
		public OrderInspectorRowAddressLineTaxID(String customFieldName)
		{
			this.customFieldName = customFieldName;
		}
		
		public String getName   ()  { return "Tax ID"  ; } // name shown 
		public Object getValue  ()  { return getDBStringValue().toString("<not set>");  } // value set 

		private DBString getDBStringValue() {
			// A new DBString wraps the raw custom value on each call, so getValue and isSet
			// reflect the order's current contents.
			return new DBString(getOrder().getCustom(customFieldName));
		}
		
		public Class  getValueClass ()                                   { return DBString.class;    } // value type
		public boolean isSet() { return getDBStringValue().isSet(); }
		public void setValue(Object value) { 
			DBString v = (DBString)value;
			// Stores the DBString's text under the custom field name, passing null rather than
			// "<not set>" as the toString argument, so the placeholder shown by getValue is not
			// the value handed to setCustom.
			getOrder().setCustom(customFieldName, v.toString(null));
		} 
	}	

	/** Address row */
	public static class OrderInspectorRowAddressLineAddress1 extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Address";
		} // name shown

		public Object getValue()
		{
			return getAddress().getAddress1().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getAddress1().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setAddress1((DBString) value);
		}
	}

	/** Address Part 2 row */
	public static class OrderInspectorRowAddressLineAddress2 extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Apt/Suite";
		} // name shown

		/**
		 * Only this row and the State row override getNature here, returning a key that names the
		 * address field.
		 */
		public String getNature()
		{
			return "OrderAddress.addressApt";
		}
		
		public Object getValue()
		{
			return getAddress().getAddressApt().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getAddressApt().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setAddressApt((DBString) value);
		}
	}

	/** City row */
	public static class OrderInspectorRowAddressLineCity extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "City";
		} // name shown

		public Object getValue()
		{
			return getAddress().getCity().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type

		public boolean isSet()
		{
			return getAddress().getCity().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setCity((DBString) value);
		}
	}
	
	/** Country row */
	public static class OrderInspectorRowAddressLineCountry extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Country";
		} // name shown

		public Object getValue()
		{
			// Country is read and written through its string form, getCountryString and
			// setCountryString.
			return getAddress().getCountryString().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getCountryString().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setCountryString((DBString) value);
		}
	}

	/** State row */
	public static class OrderInspectorRowAddressLineState extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "State / Province";
		} // name shown

		public String getNature()
		{
			return "OrderAddress.state";
		}
		
		public Object getValue()
		{
			return getAddress().getState().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getState().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setState((DBString) value);
		}
	}

	/** Zip row */
	public static class OrderInspectorRowAddressLineZip extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Zip";
		} // name shown

		public Object getValue()
		{
			return getAddress().getZip().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getZip().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setZip((DBString) value);
		}
	}

	/** Phone row */
	public static class OrderInspectorRowAddressLinePhone extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Phone";
		} // name shown

		public Object getValue()
		{
			return getAddress().getPhone().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getPhone().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setPhone((DBString) value);
		}
	}

	/** Email row */
	public static class OrderInspectorRowAddressLineEmail extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Email";
		} // name shown

		public Object getValue()
		{
			return getAddress().getEmail().toString("<not set>");
		} // value set

		public Class getValueClass()
		{
			return DBString.class;
		} // value type
		public boolean isSet()
		{
			return getAddress().getEmail().isSet();
		}

		public void setValue(Object value)
		{
			getAddress().setEmail((DBString) value);
		}
	}

	/** Residential row */
	public static class OrderInspectorRowAddressLineResidential extends OrderInspectorRowAddressLine
	{
		public String getName()
		{
			return "Residential";
		} // name shown

		public Object getValue()
		{
			// Shown as a Boolean rather than text, with false passed to asBoolean as the default.
			return getAddress().getResidential().asBoolean(false);
		} // value set

		public Class getValueClass()
		{
			return Boolean.class;
		} // value type
		public boolean isSet()
		{
			// Always reports set, so the residential row never shows as unset; a missing flag is
			// shown as false by getValue.
			return true;
		}

		public void setValue(Object value)
		{
			// The incoming Boolean is wrapped in a new DBBoolean before it is stored in the
			// address.
			getAddress().setResidential(new DBBoolean((Boolean) value));
		}
	}

}
