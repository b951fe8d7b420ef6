/*
 * A photo with three URL sizes, a caption and a sort order, identified by the shared unique id.
 * The picture and XL getters step down one size when LowBandwidthUtils says low bandwidth should
 * be forced and the smaller URL is non-empty. Photos sort by sort order but are equal by class and
 * unique id. writeToParcel and readFromParcel must keep the same field order.
 */
package com.ralvenia.spotlight.jalise.models;

import android.os.Parcel;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralvenia.spotlight.jalise.utils.LowBandwidthUtils;

import java.io.Serializable;

public class Photo extends DbObject implements Serializable, Comparable<Photo> {

	protected String mXlPictureUrl;
	protected String mPictureUrl;
	protected String mThumbnailUrl;
	protected String mCaption;
	protected int mSortOrder;
	private boolean mMarkedForDeletion;

	/**
	 * Constructors are protected, so instances come from subclasses or classes in this package.
	 */
	protected Photo() {}
	
	protected Photo(String xlPictureUrl, String pictureUrl, String thumbnailUrl, String caption, int sortOrder, String Photo_UniqueID) {
		this();
		mXlPictureUrl = xlPictureUrl;
		mPictureUrl = pictureUrl;
		mThumbnailUrl = thumbnailUrl;
		mCaption = caption;
		mSortOrder = sortOrder;
        this.setUniqueID(Photo_UniqueID);
	}

	public String getCaption() {
		return mCaption;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	/**
	 * With low bandwidth forced, a non-empty thumbnail is returned in place of the picture; an
	 * empty or null thumbnail still gives mPictureUrl. getThumbnailUrl never substitutes.
	 */
	public String getPictureUrl() {
		return LowBandwidthUtils.getInstance().shouldForceLowBandwidth() && !TextUtils.isEmpty(mThumbnailUrl) ? mThumbnailUrl
				: mPictureUrl;
	}

	public String getXlPictureUrl() {
		return LowBandwidthUtils.getInstance().shouldForceLowBandwidth() && !TextUtils.isEmpty(mPictureUrl) ? mPictureUrl
				: mXlPictureUrl;
	}

	/**
	 * Reads values in exactly the order writeToParcel writes them; adding a field means changing
	 * both in step. Only the unique id is carried from the shared fields, and the deletion mark is
	 * not carried.
	 */
	public void readFromParcel(Parcel parcel) {
		mXlPictureUrl = parcel.readString();
		mPictureUrl = parcel.readString();
		mThumbnailUrl = parcel.readString();
		mCaption = parcel.readString();
		mSortOrder = parcel.readInt();

        this.setUniqueID(parcel.readString());
	}

	/**
	 * These annotations map the JSON keys caption, picture, sort_order, thumbnail and xl_picture
	 * onto the setters.
	 */
	@JsonProperty("caption")
	public void setCaption(String caption) {
		mCaption = caption;
	}

	@JsonProperty("picture")
	public void setPictureUrl(String pictureUrl) {
		mPictureUrl = pictureUrl;
	}

	@JsonProperty("sort_order")
	public void setSortOrder(int inSortOrder) {
		mSortOrder = inSortOrder;
	}

	@JsonProperty("thumbnail")
	public void setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	@JsonProperty("xl_picture")
	public void setXlPictureUrl(String xlPictureUrl) {
		mXlPictureUrl = xlPictureUrl;
	}

	@Override
	public int compareTo(Photo another) {
		// Ascending by sort order: 2 against 5 gives -1. Photos with equal sort orders compare as
		// 0 even when equals would say they differ.
		return mSortOrder == another.mSortOrder ? 0 : mSortOrder > another.mSortOrder ? 1
				: -1;
	}

	@Override
	public boolean equals(Object object) {
		// TextUtils.equals treats two null ids as equal, so two photos of the same class that both
		// lack an id are equal; an instance of a subclass never equals a plain Photo because the
		// classes are compared exactly.
		return this == object
				|| object != null
				&& getClass() == object.getClass()
				&& TextUtils.equals(this.getUniqueID(), ((Photo) object).getUniqueID());
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mXlPictureUrl);
		parcel.writeString(mPictureUrl);
		parcel.writeString(mThumbnailUrl);
		parcel.writeString(mCaption);
		parcel.writeInt(mSortOrder);
		parcel.writeString(this.getUniqueID());
	}
}
