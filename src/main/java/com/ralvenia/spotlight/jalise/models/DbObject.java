/*
 * Base record shared by the synchronised models: unique id, creation and update times, last sync
 * time, a sequence number, a sync state, creator and updater ids, and GPS details. Apart from
 * getUpdatedDate, the accessors simply store and return their field. Unknown properties are
 * ignored when JSON is read into this type.
 */
package com.ralvenia.spotlight.jalise.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

import org.joda.time.DateTime;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DbObject implements Serializable {

	private String uniqueID;
	private DateTime createdDate;
	private DateTime updatedDate;
	private DateTime lastsynchedtime;
	private long updateSequenceNumber;
	private String gps_location;
	private String updated_by_user_id;
	private String created_by_user_id;
	private int sync_state;
	private String gps_lat_long;
	private String gps_full_address;
	private String YPID;

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public DateTime getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(DateTime createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * Returns the later of createdDate and updatedDate, so the result is never earlier than
	 * creation: created 10:00 with updated 09:00 gives 10:00, and a null updatedDate gives
	 * createdDate. When createdDate is null, Joda's isAfter(null) compares against the current
	 * time, so updatedDate is returned only if it lies in the future.
	 */
	public DateTime getUpdatedDate() {
		DateTime lastupdate = createdDate;
		if (updatedDate != null && updatedDate.isAfter(lastupdate)) {
			lastupdate = updatedDate;
		} 
		return lastupdate;
	}

	public void setUpdatedDate(DateTime updatedDate) {
		this.updatedDate = updatedDate;
	}

	public long getUpdateSequenceNumber() {
		return updateSequenceNumber;
	}

	public void setUpdateSequenceNumber(long updateSequenceNumber) {
		this.updateSequenceNumber = updateSequenceNumber;
	}

	public DateTime getLastsynchedtime() {
		return lastsynchedtime;
	}
	public void setLastsynchedtime(DateTime lastsynchedtime) {
		this.lastsynchedtime = lastsynchedtime;
	}
	
	public String getGps_location() {
		return gps_location;
	}
	public void setGps_location(String gps_location) {
		this.gps_location = gps_location;
	}
	
	public String getUpdated_by_user_id() {
		return updated_by_user_id;
	}
	public void setUpdated_by_user_id(String updated_by_user_id) {
		this.updated_by_user_id = updated_by_user_id;
	}
	
	public String getCreated_by_user_id() {
		return created_by_user_id;
	}
	public void setCreated_by_user_id(String created_by_user_id) {
		this.created_by_user_id = created_by_user_id;
	}

	public int getSync_state() {
		return sync_state;
	}

	public void setSync_state(int sync_state) {
		this.sync_state = sync_state;
	}

	public String getGps_lat_long() {
		return gps_lat_long;
	}

	public void setGps_lat_long(String gps_lat_long) {
		this.gps_lat_long = gps_lat_long;
	}

	public String getGps_full_address() {
		return gps_full_address;
	}

	public void setGps_full_address(String gps_full_address) {
		this.gps_full_address = gps_full_address;
	}

}
