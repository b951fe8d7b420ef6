/*
 * Records a like on a review, adding the liked review's unique id to the shared record fields.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class Like extends DbObject implements Serializable{
	private String review_uniqueid;

	public String getReview_uniqueid() {
		return review_uniqueid;
	}

	public void setReview_uniqueid(String review_uniqueid) {
		this.review_uniqueid = review_uniqueid;
	}

}
