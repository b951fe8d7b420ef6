/*
 * Adds to the shared record fields the User who placed this mark.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class MaliceMark extends DbObject implements Serializable {
	private User markedBy;

	public User getMarkedBy() {
		return markedBy;
	}

	public void setMarkedBy(User markedBy) {
		this.markedBy = markedBy;
	}
}
