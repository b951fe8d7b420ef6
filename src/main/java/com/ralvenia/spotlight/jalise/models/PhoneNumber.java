/*
 * A phone number record tied to a subject-matter id, with an optional phone type, built through
 * several constructor overloads.
 */
package com.ralvenia.spotlight.jalise.models;

import com.ralvenia.spotlight.jalise.contacts.Contact;

import java.io.Serializable;

public class PhoneNumber  extends DbObject implements Serializable {
	private String phonetype;
	private String subject_matter_uniqueid;
	private String telephonenumber;
	
	
	public String getPhonetype() {
		return phonetype;
	}
	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}
	public String getSubject_matter_uniqueid() {
		return subject_matter_uniqueid;
	}
	public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
		this.subject_matter_uniqueid = subject_matter_uniqueid;
	}
	public String getTelephonenumber() {
		return telephonenumber;
	}
	public void setTelephonenumber(String telephonenumber) {
		this.telephonenumber = telephonenumber;
	}
	
	public PhoneNumber ()
	{
		
	}

	public PhoneNumber (String number)
	{
		this();
		this.telephonenumber = number;
	}

	public PhoneNumber (Contact contact)
	{
		this();
		// Both Contact-based constructors take the stored number from contact.getName().
		this.telephonenumber = contact.getName();
	}

	public PhoneNumber (Contact contact, String type)
	{
		// Chains through the Contact constructor, then adds the type.
		this(contact);
		this.phonetype = type;
	}

	/**
	 * Sets the fields directly without this(), which is equivalent because the no-argument
	 * constructor is empty.
	 */
	public PhoneNumber (String telephonenumber, String type)
	{
		this.telephonenumber = telephonenumber;
		this.phonetype = type;
	}

	
}
