/*
 * Models a postal address attached to an order, holding each part (names, company, street lines,
 * city, state, zip, country, phone, email, residential flag) as nullable-aware DBString/DBBoolean
 * values and registering with OrderAddressPeer through the superclass constructor. Every setter
 * calls set() before storing, and most behaviour reads through the getters, so subclasses can
 * redirect storage by overriding them. Country-dependent logic (state/zip validation,
 * abbreviations) goes through getCountry(), which falls back to the configured origin address when
 * no country is stored. Static FieldDescription objects describe each field for display and
 * validation and are assembled into the composite orderAddress descriptor.
 */
package com.selsavio.orders;

import com.selsavio.config.Preferences;
import com.selsavio.data.FieldDescription;
import com.selsavio.shipping.CanadaProvinces;
import com.selsavio.shipping.Country;
import com.selsavio.shipping.ISOCountry;
import com.selsavio.shipping.USStates;
import com.selsavio.util.DBBoolean;
import com.selsavio.util.DBString;
import com.selsavio.util.GeneralPropertyAccessor;
import com.selsavio.util.SUtility;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class represents an order address. The no-argument constructor creates
 * an "empty" OrderAddress with the country set to "United States".
 * </p>
 */
public class OrderAddress extends OrderDatabaseModelEntry implements
        Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from the address data: equals, hashCode, clone, naturalEquals and toJsonObject
     * all ignore it, and readObject replaces it with an empty value after deserialization.
     */
    private DBString type = new DBString();

    private DBString company;

    private DBString nameFirst;

    private DBString nameLast;

    private DBString address1; // mandatory

    private DBString addressApt;

    private DBString city; // mandatory

    private DBString state;

    private DBString zip;

    private DBString country; // default "United States"

    private DBString phone;

    private DBString email;

    /**
     * The only field whose setter rejects null.
     */
    private DBBoolean residential;

    /**
     * Every field starts as an empty value except country, which is "United States"; residential
     * gets a plain DBBoolean rather than the preference default used by the 11-argument
     * constructor.
     */
    public OrderAddress() {
        this(new DBString(), new DBString(), new DBString(), new DBString(),
                new DBString(), new DBString(), new DBString(), new DBString(),
                new DBString("United States"), new DBString(), new DBString(),
                new DBBoolean());
    }
    
    /**
     * Only registers with the peer; every address field stays null (type alone keeps its field
     * initializer), so a subclass using this must override all getters and setters before anything
     * reads them.
     */
    protected OrderAddress(boolean bypassInitialization) {
        super(OrderAddressPeer.getInstance()); 
    }

    private void readObject(ObjectInputStream aInputStream)
            throws ClassNotFoundException, IOException {
        // always perform the default de-serialization first
        aInputStream.defaultReadObject();
        // A stream with no residential value leaves it null, while toString, isSet and
        // setResidential all expect a non-null instance.
        if (residential == null) {
            residential = new DBBoolean();
        }
        // Any type value read from the stream is discarded and replaced with an empty one.
        type = new DBString();
        // Runs after the default read so the superclass sees fully restored fields.
        super.readObject(aInputStream, OrderAddressPeer.getInstance());
    }

    /**
     * True as soon as any text field is non-empty or residential has a value; type is not
     * considered. Because country is included, an address from the no-argument constructor counts
     * as set, while isEmpty reports it as empty.
     */
    public boolean isSet() {
        return !(getCompany().isEmpty() && getNameFirst().isEmpty()
                && getNameLast().isEmpty() && getAddress1().isEmpty()
                && getAddressApt().isEmpty() && getCity().isEmpty()
                && getState().isEmpty() && getZip().isEmpty()
                && getCountryString().isEmpty() && getPhone().isEmpty()
                && getEmail().isEmpty() && !getResidential().isSet());
    }

    /**
     * All DBString arguments are cloned before storing; each must be non-null or clone() throws a
     * NullPointerException.
     */
    public OrderAddress(DBString nCompany,
                        DBString nNameFirst,
                        DBString nNameLast,
                        
                        DBString nAddress1, 
                        DBString nApt,
                        DBString nCity,
                        DBString nState,
                        DBString nZip,
                        DBString nCountry,
                        DBString nPhone,
                        DBString nEmail,
                        
                        DBBoolean nResidential
    ) {
        super(OrderAddressPeer.getInstance());
        // store copies of the passed values
        this.setCompany((DBString) (nCompany.clone()));

        this.setNameFirst((DBString) (nNameFirst.clone()));
        this.setNameLast((DBString) (nNameLast.clone()));

        this.setAddress1((DBString) (nAddress1.clone()));
        this.setAddressApt((DBString) (nApt.clone()));
        // Example: address1 empty and apt "Suite 5" ends with address1 "Suite 5" and apt empty.
        // This must run after both street setters and works on the already cloned apt value.
        if(!getAddress1().isSet() && getAddressApt().isSet()) {
        	/*
        	 * Only apt/suite given: move it to address1
        	 */
        	setAddress1(getAddressApt());
        	setAddressApt(new DBString());
        }
        
        this.setCity((DBString) (nCity.clone()));
        this.setState((DBString) (nState.clone()));
        this.setZip((DBString) (nZip.clone()));
        this.setCountryString((DBString) (nCountry.clone()));
        this.setPhone((DBString) (nPhone.clone()));
        this.setEmail((DBString) (nEmail.clone()));
        // Not cloned, so the caller's DBBoolean instance is shared; a null argument makes
        // setResidential throw.
        this.setResidential(nResidential);
    }

    public OrderAddress(DBString nCompany,
                        DBString nNameFirst,
                        DBString nNameLast,
                        
                        DBString nAddress1, 
                        DBString nApt,
                        DBString nCity,
                        DBString nState,
                        DBString nZip,
                        DBString nCountry,
                        DBString nPhone,
                        DBString nEmail
    ) {
    	// Same as the full constructor, with residential taken from the import-as-residential
    	// preference at call time.
    	this
    	(
	        nCompany, 
	        nNameFirst, 
	        nNameLast, 
	        nAddress1, 
	        nApt, 
	        nCity, 
	        nState, 
	        nZip, 
	        nCountry, 
	        nPhone, 
	        nEmail,
	        new DBBoolean(Preferences.getInstance().isImportAsResidentalByDefault())
    	);
    }

    /**
     * Combines the same twelve fields that equals compares, reading the fields directly rather
     * than through the getters; null fields contribute 0, so equal objects hash alike.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((address1 == null) ? 0 : address1.hashCode());
        result = prime * result
                + ((addressApt == null) ? 0 : addressApt.hashCode());
        result = prime * result + ((city == null) ? 0 : city.hashCode());
        result = prime * result + ((company == null) ? 0 : company.hashCode());
        result = prime * result + ((country == null) ? 0 : country.hashCode());
        result = prime * result + ((email == null) ? 0 : email.hashCode());
        result = prime * result
                + ((nameFirst == null) ? 0 : nameFirst.hashCode());
        result = prime * result
                + ((nameLast == null) ? 0 : nameLast.hashCode());
        result = prime * result + ((phone == null) ? 0 : phone.hashCode());
        result = prime * result
                + ((residential == null) ? 0 : residential.hashCode());
        result = prime * result + ((state == null) ? 0 : state.hashCode());
        result = prime * result + ((zip == null) ? 0 : zip.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an OrderAddress never equals an instance of a subclass.
        if (getClass() != obj.getClass())
            return false;
        // Fields are compared with case-sensitive equals; use naturalEquals for a case-insensitive
        // comparison.
        OrderAddress other = (OrderAddress) obj;
        if (address1 == null) {
            if (other.address1 != null)
                return false;
        } else if (!address1.equals(other.address1))
            return false;
        if (addressApt == null) {
            if (other.addressApt != null)
                return false;
        } else if (!addressApt.equals(other.addressApt))
            return false;
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equals(other.city))
            return false;
        if (company == null) {
            if (other.company != null)
                return false;
        } else if (!company.equals(other.company))
            return false;
        if (country == null) {
            if (other.country != null)
                return false;
        } else if (!country.equals(other.country))
            return false;
        if (email == null) {
            if (other.email != null)
                return false;
        } else if (!email.equals(other.email))
            return false;
        if (nameFirst == null) {
            if (other.nameFirst != null)
                return false;
        } else if (!nameFirst.equals(other.nameFirst))
            return false;
        if (nameLast == null) {
            if (other.nameLast != null)
                return false;
        } else if (!nameLast.equals(other.nameLast))
            return false;
        if (phone == null) {
            if (other.phone != null)
                return false;
        } else if (!phone.equals(other.phone))
            return false;
        if (residential == null) {
            if (other.residential != null)
                return false;
        } else if (!residential.equals(other.residential))
            return false;
        if (state == null) {
            if (other.state != null)
                return false;
        } else if (!state.equals(other.state))
            return false;
        if (zip == null) {
            if (other.zip != null)
                return false;
        } else if (!zip.equals(other.zip))
            return false;
        return true;
    }

    /**
     * Shallow copy: the new object shares the same DBString and DBBoolean instances, so mutating
     * one in place shows in both. Type is not copied and stays empty.
     */
    public Object clone() {
        OrderAddress no = new OrderAddress();
        no.company = this.company;
        no.nameFirst = this.nameFirst;
        no.nameLast = this.nameLast;
        no.address1 = this.address1;
        no.addressApt = this.addressApt;
        no.city = this.city;
        no.state = this.state;
        no.zip = this.zip;
        no.country = this.country;
        no.phone = this.phone;
        no.email = this.email;
        no.residential = this.residential;
        return no;
    }

    /**
     * Example: first "Ann", last "Lee", city "Austin", state "TX", zip "78701", country "United
     * States", nothing else set gives "Ann Lee\nAustin, TX 78701\nUnited States".
     */
    public String toString() {
        String r = "";

        // <nameFirst> <nameLast> 
        // newLine
        // [attention: <company> newLine]
        // <address1> newLine
        // <addressApt> newLine
        // <city>, <state> <zip> newLine
        // <country>
        // newLine
        // [Phone number: <phone>. ][Email address: <email>.][ (Residential)]

        if (getNameFirst().isSet()) {
            r = r + getNameFirst() + " ";
        }

        if (getNameLast().isSet()) {
            r = r + getNameLast();
        }

        // The line break after the name is written even when both name parts are empty.
        r = r + "\n";

        if (getCompany().isSet()) {
            r = r + "Attention: " + getCompany() + "\n";
        }
        
        if (getAddress1().isSet()) {
            r = r + getAddress1() + "\n";
        }
        if (getAddressApt().isSet()) {
            r = r + getAddressApt() + "\n";
        }
        if (getCity().isSet()) {
            r = r + getCity();
        }
        // The comma appears only when there is something after it on the same line; "Austin" alone
        // yields no trailing comma.
        if (getCity().isSet() && (getState().isSet() || getZip().isSet())) {
            r = r + ", ";
        }

        if (getState().isSet()) {
            // The space is added even without a zip, so "TX " can end the line.
            r = r + getState() + " ";
        }
        if (getZip().isSet()) {
            r = r + getZip();
        }

        r = r + "\n";

        if (getCountryString().isSet()) {
            r = r + getCountryString();
        }

        // The contact line is started only when there is contact data, so an address without phone
        // or email ends at the country.
        if (getPhone().isSet() || getEmail().isSet()) {
            r = r + "\n";
        }
        
        if (getPhone().isSet()) {
            r = r + "Phone number: " + getPhone() + ". ";
        }

        if (getEmail().isSet()) {
            r = r + "Email address: " + getEmail() + ".";
        }

        // An unset residential flag reads as false, so the suffix appears only for an explicit
        // true.
        if (getResidential().asBoolean(false)) {
            r = r + " (Residential)";
        }

        return r;
    }

    public void setNameFirst(DBString nameFirst) {
        set();
        this.nameFirst = nameFirst;
    }

    /**
     * Example: first "Ann" only gives "Ann " with a trailing space; no name parts gives an empty
     * DBString instead of one holding "".
     */
    public DBString getName() {
        String r = "";

        if (getNameFirst().isSet()) {
            r = r + getNameFirst() + " ";
        }

        if (getNameLast().isSet()) {
            r = r + getNameLast();
        }

        if (!"".equals(r)) {
            return new DBString(r);
        } else {
            return new DBString();
        }
    }

    public void setName(DBString fullName) {
        setName(fullName, true);
    }

    /**
     * Splits on runs of whitespace; with firtNameFirst the last token is the last name and the
     * rest the first name ("Mary Ann Smith" gives first "Mary Ann", last "Smith"), otherwise the
     * first token is the last name ("Smith Mary Ann" gives last "Smith", first "Mary Ann"). An
     * empty fullName clears both parts.
     */
    public void setName(DBString fullName, boolean firtNameFirst) {
        if (!fullName.isEmpty()) {
            List<String> nameParts = Arrays.asList(fullName.toString().split("\\s+"));
            String lastName;
            String firstName;
            if(firtNameFirst) {
                lastName = nameParts.get(nameParts.size() - 1);
                firstName = SUtility.join(nameParts.subList(0, nameParts.size() - 1), " ");
            }
            else {
                lastName = nameParts.get(0);
                firstName = SUtility.join(nameParts.subList(1, nameParts.size()), " ");
            }

            setNameLast(new DBString(lastName));
            setNameFirst(new DBString(firstName));
        } else {
            setNameFirst(new DBString());
            setNameLast(new DBString());
        }
    }

    public DBString getNameFirst() {
        return nameFirst;
    }

    /**
     * These static descriptors name each property as a string; the names must match the
     * getter/setter pairs, since a misspelling would not be caught at compile time.
     */
    public static FieldDescription nameFirstFieldDescription = new FieldDescription()
            .setDisplayName("First Name").setProperty("nameFirst",
                    DBString.class);

    public void setNameLast(DBString nameLast) {
        set();
        this.nameLast = nameLast;
    }

    public DBString getNameLast() {
        return nameLast;
    }

    /**
     * Last name, address and city are the fields marked required; state and zip are checked by
     * condition instead.
     */
    public static FieldDescription nameLastFieldDescription = new FieldDescription()
            .setDisplayName("Last Name").setProperty("nameLast", DBString.class)
            .beRequired();

    public void setAddress1(DBString address1) {
        set();
        this.address1 = address1;
    }

    public DBString getAddress1() {
        return address1;
    }

    public static FieldDescription addressFieldDescription = new FieldDescription()
            .setDisplayName("Address").setProperty("address1", DBString.class)
            .beRequired();

    public void setAddressApt(DBString address2) {
        set();
        this.addressApt = address2;
    }

    public DBString getAddressApt() {
        return addressApt;
    }

    /**
     * The nature override strings select special handling for apt and state elsewhere; they are
     * matched as literal keys.
     */
    public static FieldDescription addressAptFieldDescription = new FieldDescription()
            .setDisplayName("Apt/Suite")
            .setProperty("addressApt", DBString.class)
            .setNatureOverride("OrderAddress.addressApt");

    public void setCity(DBString city) {
        set();
        this.city = city;
    }

    public DBString getCity() {
        return city;
    }

    public static FieldDescription cityFieldDescription = new FieldDescription()
            .setDisplayName("City").setProperty("city", DBString.class)
            .beRequired();

    public void setState(DBString state) {
        set();
        this.state = state;
    }

    /**
     * Only the US table is consulted, so a Canadian province abbreviation is turned into whatever
     * USStates returns for it.
     */
    public void setStateByAbbreviation(DBString abbreviation) {
        String stateName = USStates.getStateName(abbreviation.toString());
        setState(new DBString(stateName));
    }

    public DBString getState() {
        return state;
    }

    /**
     * Country comes from getCountry(), so an address with no country of its own is checked against
     * the origin's country. Elsewhere any state, including empty, is valid.
     */
    public Boolean isStateValid() {
        // state is only required for US and Canada
        if (getCountry().isUS() || getCountry().isCanada())
            return getState().isNotEmpty();

        return true;
    }

    public static FieldDescription stateFieldDescription = new FieldDescription()
            .setDisplayName("State / Province")
            .setProperty("state", DBString.class)
            .setNatureOverride("OrderAddress.state")
            .setValidationCondition(new GeneralPropertyAccessor("isStateValid", Boolean.class).asBoolCriterion());

    /**
     * Maps a full state or province name to its abbreviation for US and Canada; an empty state,
     * another country, or a name the table does not know returns the stored value unchanged, so an
     * already abbreviated value passes through.
     */
    public DBString getStateAbbreviated() {
        if (getState().isEmpty())
            return getState();
        String abbreviation = null;
        if (getCountry().isUS()) {
            abbreviation = USStates.getAbbreviation(getState().toString(""));
            if (abbreviation != null)
                return new DBString(abbreviation);
        }
        else if (getCountry().isCanada()) {
            abbreviation = CanadaProvinces.getAbbreviation(getState().toString(""));
            if (abbreviation != null)
                return new DBString(abbreviation);
        }
        return getState();
    }

    public void setZip(DBString zip) {
        set();
        this.zip = zip;
    }

    public DBString getZip() {
        return zip;
    }

    /**
     * Same rule as isStateValid: a non-empty zip is required only for US and Canada.
     */
    public Boolean isZipValid() {
        // zip is only required for US and Canada
        if (getCountry().isUS() || getCountry().isCanada())
            return getZip().isNotEmpty();

        return true;
    }

    public static FieldDescription zipFieldDescription = new FieldDescription()
            .setDisplayName("Zip")
            .setProperty("zip", DBString.class)
            .setValidationCondition(new GeneralPropertyAccessor("isZipValid", Boolean.class).asBoolCriterion());

    public void setCountryString(DBString country) {
        set();
        this.country = country;
    }

    public DBString getCountryString() {
        return country;
    }

    public static FieldDescription countryFieldDescription = new FieldDescription()
            .setDisplayName("Country")
            .setProperty("countryString", DBString.class);

    /**
     * With no country string, the current origin's address supplies the country, but only when the
     * origin, its address and its country field are all present; otherwise the empty string is
     * guessed like any other value.
     */
    public Country getCountry() {
        if (getCountryString().isEmpty()) {
            OriginDefinition origin = Preferences.getInstance().getOriginPanelCurrentOriginInstance();

            if (origin != null && origin.getAddress() != null && !origin.getAddress().country.isEmpty()) {
                return origin.getAddress().getCountry();
            }
        }

        // A string ISOCountry cannot recognize is wrapped as a plain Country, so this method never
        // returns null.
        Country g = ISOCountry.guess(getCountryString());
        if (g == null) {
            return new Country(getCountryString());
        }

        return g;
    }

    public void setPhone(DBString phone) {
        set();
        this.phone = phone;
    }

    public DBString getPhone() {
        return phone;
    }

    public static FieldDescription phoneFieldDescription = new FieldDescription()
            .setDisplayName("Phone").setProperty("phone", DBString.class);

    public void setEmail(DBString email) {
        set();
        this.email = email;
    }

    public DBString getEmail() {
        return email;
    }

    public static FieldDescription emailFieldDescription = new FieldDescription()
            .setDisplayName("Email").setProperty("email", DBString.class);

    public DBString getCompany() {
        return company;
    }

    public void setCompany(DBString company) {
        set();
        this.company = company;
    }

    public static FieldDescription companyFieldDescription = new FieldDescription()
            .setDisplayName("Company").setProperty("company", DBString.class);

    public DBBoolean getResidential() {
        return residential;
    }

    /**
     * Null is rejected before set() is called, leaving the object untouched on failure.
     */
    public void setResidential(DBBoolean residential) {
        if (residential == null) {
            throw new IllegalArgumentException("Null residential parameter.");
        }
        set();
        this.residential = residential;
    }

    public static FieldDescription residentialFieldDescription = new FieldDescription()
            .setDisplayName("Residential").setProperty("residential",
                    DBBoolean.class);

    /**
     * Unlike getCountry, returns the raw guess, which is null for an unrecognized country and
     * ignores the origin fallback.
     */
    public Object getAlphaCountryCode() {
        return ISOCountry.guess(getCountryString());        
    }

    /**
     * An unset zip is passed to ZipCode as null; the split into 5-digit and 4-digit parts is left
     * to ZipCode.
     */
    public DBString getZip5() {
        return new DBString(new ZipCode(getZip().toString(null)).getZip5());
    }

    public DBString getZip4() {
        return new DBString(new ZipCode(getZip().toString(null)).getZip4());
    }

    /**
     * Guards against a null type so callers always get an instance.
     */
    public DBString getType() {
        if (type == null) {
            type = new DBString();
        }
        return type;
    }

    public void setType(DBString newType) {
        if (newType == null) {
            throw new NullPointerException("null type");
        }
        if (type == null) {
            type = new DBString();
        }
        // Setting an equal value returns early without calling set(), unlike the other setters,
        // which call it on every assignment.
        if (type.equals(newType)) {
            return;
        }
        set();
        type = newType;
    }

    /**
     * True when nothing names the recipient: no company and no first or last name, whatever the
     * street data.
     */
    public boolean isIncomplete() {
        return getCompany().isEmpty() && getNameFirst().isEmpty() && getNameLast().isEmpty();
    }

    /**
     * Ignores country, phone, residential and type, so a default address with only "United States"
     * counts as empty.
     */
    public boolean isEmpty() {
        return getAddress1().isEmpty() && getAddressApt().isEmpty()
                && getCity().isEmpty() && getState().isEmpty()
                && getZip().isEmpty() && getNameFirst().isEmpty()
                && getNameLast().isEmpty() && getEmail().isEmpty()
                && getCompany().isEmpty();
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    /**
     * Case-insensitive version of equals over the same fields, except that residential and zip are
     * compared exactly. It reads other's fields directly, so other must not be null.
     */
    public boolean naturalEquals(OrderAddress other) {
        if (address1 == null) {
            if (other.address1 != null)
                return false;
        } else if (!address1.equalsIgnoreCase(other.address1))
            return false;
        
        if (addressApt == null) {
            if (other.addressApt != null)
                return false;
        } else if (!addressApt.equalsIgnoreCase(other.addressApt))
            return false;
        
        if (city == null) {
            if (other.city != null)
                return false;
        } else if (!city.equalsIgnoreCase(other.city))
            return false;
        
        if (company == null) {
            if (other.company != null)
                return false;
        } else if (!company.equalsIgnoreCase(other.company))
            return false;
        
        if (country == null) {
            if (other.country != null)
                return false;
        } else if (!country.equalsIgnoreCase(other.country))
            return false;
        
        if (email == null) {
            if (other.email != null)
                return false;
        } else if (!email.equalsIgnoreCase(other.email))
            return false;
        
        if (nameFirst == null) {
            if (other.nameFirst != null)
                return false;
        } else if (!nameFirst.equalsIgnoreCase(other.nameFirst))
            return false;
        
        if (nameLast == null) {
            if (other.nameLast != null)
                return false;
        } else if (!nameLast.equalsIgnoreCase(other.nameLast))
            return false;
        
        if (phone == null) {
            if (other.phone != null)
                return false;
        } else if (!phone.equalsIgnoreCase(other.phone))
            return false;
        
        if (residential == null) {
            if (other.residential != null)
                return false;
        } else if (!residential.equals(other.residential))
            return false;
        
        if (state == null) {
            if (other.state != null)
                return false;
        } else if (!state.equalsIgnoreCase(other.state))
            return false;
        
        if (zip == null) {
            if (other.zip != null)
                return false;
        } else if (!zip.equals(other.zip))
            return false;
        
        return true;
    }

    /**
     * Exact, case-sensitive match of the whole city value against "APO" or "FPO"; "apo" or "APO
     * AE" do not match.
     */
    public boolean isAPOFPO() {
    	return "APO".equals(getCity().toString()) || "FPO".equals(getCity().toString());
    }

    /**
     * Builds a single line in the order name, company, street, apt, city, state, zip, country,
     * using the separator passed with each part; an unset result becomes "".
     */
    public String toOneLine() {
        return getName().join(getCompany(), ", ").join(getAddress1(), ", ").join(getAddressApt(), " ")
                .join(getCity(), ", ").join(getState(), ", ").join(getZip(), " ")
                .join(getCountryString(), ", ").toString("");
    }

    /**
     * Child descriptors are copies, so the composite does not share instances with the individual
     * static descriptors; type is not among them.
     */
    public static FieldDescription orderAddress = new FieldDescription()
            .setDisplayName("Address").setChildren(
                            new FieldDescription[] {
                                    companyFieldDescription.copy(),
                                    nameFirstFieldDescription.copy(),
                                    nameLastFieldDescription.copy(),
                                    addressFieldDescription.copy(),
                                    addressAptFieldDescription.copy(),
                                    cityFieldDescription.copy(),
                                    stateFieldDescription.copy(),
                                    zipFieldDescription.copy(),
                                    countryFieldDescription.copy(),
                                    phoneFieldDescription.copy(),
                                    emailFieldDescription.copy(),
                                    residentialFieldDescription.copy() });

    public JSONObject toJsonObject() {
        // Unset parts are put as null, and org.json's put with a null value removes the key, so
        // only fields with values appear. The apt line is written under "address2", and
        // residential and type are not included.
        JSONObject o = new JSONObject();
        try {
            o.put("namefirst", getNameFirst().toString(null));
            o.put("namelast", getNameLast().toString(null));
            o.put("company", getCompany().toString(null));
            o.put("address1", getAddress1().toString(null));
            o.put("address2", getAddressApt().toString(null));
            o.put("city", getCity().toString(null));
            o.put("state", getState().toString(null));
            o.put("zip", getZip().toString(null));
            o.put("country", getCountryString().toString(null));
            o.put("email", getEmail().toString(null));
            o.put("phone", getPhone().toString(null));

            return o;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
