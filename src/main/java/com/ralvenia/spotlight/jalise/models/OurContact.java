/*
 * A contact taken from Facebook or the address book, holding its raw id, display name, owner id,
 * phone numbers and source type on top of the shared record fields. ContactType maps each source
 * to a label and an integer code, with lookups that fall back to facebook. Numbers can be replaced
 * as a whole list or appended one at a time; the list is created on first append.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_DEFAULT)
public class OurContact extends DbObject implements Serializable {
	/**
	 * Codes are 0 and 1, and lookups are exact: getValue(2) and getValue("Facebook") both fall
	 * back to facebook, since the label match is case-sensitive.
	 */
	public enum ContactType {
		facebook("facebook", 0),
		addressbook("addressbook", 1);

		private int value;
	    private String stringValue;
	    ContactType(String text, int val) {
	        this.value = val;
	        this.stringValue = text;
	    }

	    public boolean Compare(int i) {
	        return this.value == i;
	    }

	    public boolean Compare(String txt) {
	        return this.stringValue.equals(txt);
	    }

	    public static ContactType getValue(int val) {
	        for (ContactType p : ContactType.values()) {
	            if (p.Compare(val)) {
	                return p;
	            }
	        }
	        // Default:
	        return ContactType.facebook;
	    }

	    public static ContactType getValue(String txt) {
	        for (ContactType p : ContactType.values()) {
	            if (p.Compare(txt)) {
	                return p;
	            }
	        }
	        // Default:
	        return ContactType.facebook;
	    }

	    public int getValue() {
	        return value;
	    }

	    @Override
	    public String toString() {
	        return this.stringValue;
	    }
	}

	private List<String> mNumbers;

	/**
	 * Exposed as DisplayName and the user_id field below as OwnerID, so bean-based mappers see
	 * those accessor names rather than the field names.
	 */
	private String contactname;

	private String user_id;
	private ContactType contactType;
	private String contactRawID;

	public List<String> getNumbers() {
		return mNumbers;
	}

	public void setNumbers(List<String> mNumbers) {
		this.mNumbers = mNumbers;
	}

	public String getContactRawID() {
		return contactRawID;
	}

	public void setContactRawID(String contactRawID) {
		this.contactRawID = contactRawID;
	}

	public ContactType getContactType() {
		return contactType;
	}

	public void setContactType(ContactType contactType) {
		this.contactType = contactType;
	}

	/**
	 * Leaves every field null; Jackson needs a no-argument constructor to create instances when
	 * reading JSON.
	 */
	public OurContact()
	{
		
	}

	/**
	 * setNumbers stores the given list itself, so later addNumber calls append to the caller's
	 * list.
	 */
	public OurContact(String contactRawID, ArrayList<String> numbers, String displayName) {
		this.contactRawID = contactRawID;
		this.setNumbers(numbers);
		this.setDisplayName(displayName);
	}

	/**
	 * Creates the list on first use so it works on contacts made with the empty constructor;
	 * duplicates are appended without checking.
	 */
	public void addNumber(String s)
	{
		if (null == mNumbers)
		{
			this.mNumbers = new ArrayList<String>();
		}
		this.mNumbers.add(s);
	}

	public String getDisplayName() {
		return contactname;
	}

	public void setDisplayName(String mDisplayName) {
		this.contactname = mDisplayName;
	}

	public String getOwnerID() {
		return user_id;
	}

	public void setOwnerID(String ownerID) {
		this.user_id = ownerID;
	}
}
