/*
 * Holds one reviewable record's profile text, per-star tallies, contact links and media lists as a
 * Jackson-mapped bean; JSON fields it does not declare are skipped. Plain getters and setters
 * carry the data. Two getters marked JsonIgnore build display values from the lists and are never
 * written to JSON. The Parcelable methods wrap Java serialization, so parcelling costs one full
 * serialization of the object graph.
 */
package com.ralvenia.spotlight.jalise.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

/**
 * A business or a person that can be reviewed, as stored in subject_matters and sent to and from
 * the server. It goes into intents both as Serializable (DbObject) and as Parcelable; the parcel
 * carries the serialized object, so subclasses keep their own fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubjectMatter extends DbObject implements Parcelable {

    /**
     * Shown as the listing title by ListingDetailsPresenter.
     */
    private String subjectmattername;
    private String photopath;
    /**
     * The accessors are named getIsBusiness and setIsBusiness, so Jackson maps this to a JSON
     * property called isBusiness.
     */
    private boolean isBusiness;
    /**
     * Per-star tallies; a JSON answer that leaves one out keeps it at the int default of 0.
     */
    private int all_five_star, all_four_star, all_three_star, all_two_star, all_one_star;
    private String email, address, description, yp_id, website, video, banner, title, nic, mapTooltip;
    /**
     * Coordinates stay text; ListingDetailsPresenter hides its map unless both latitude and
     * longitude are non-empty.
     */
    private String longitude, latitude, nExtras, logoUrl, logoFile, local;
    private String facebookpage, linkedIn, instagram, twitter;
    /**
     * Has no initializer, so it is null until set; getPhoneNumbers allows for that.
     */
    private List<PhoneNumber> phoneNumberList;
    /**
     * Starts as an empty list, so getCategories returns null only if setCategories was given null.
     */
    private List<? extends CategoryBase> categories = new ArrayList<>();
    /**
     * Views and likes have no initializer and stay null until set.
     */
    private List<SubjectMatterView> views;
    private List<SubjectMatterLike> likes;
    /**
     * The photo and picture URL lists start empty, not null, so callers can iterate them without a
     * null check unless a setter stored null.
     */
    private List<Photo> photos = new ArrayList<>();
    private List<String> pictureUrls = new ArrayList<>();
    private List<String> xlPictureUrls = new ArrayList<>();
    /**
     * Set on its own and never computed from the sizes of the lists above.
     */
    private int pictureCount;

    public String getSubjectmattername() { return subjectmattername; }
    public void setSubjectmattername(String subjectmattername) { this.subjectmattername = subjectmattername; }

    public String getPhotopath() { return photopath; }
    public void setPhotopath(String photopath) { this.photopath = photopath; }

    public boolean getIsBusiness() { return isBusiness; }
    public void setIsBusiness(boolean isBusiness) { this.isBusiness = isBusiness; }

    public int getAll_five_star() { return all_five_star; }
    public void setAll_five_star(int all_five_star) { this.all_five_star = all_five_star; }
    public int getAll_four_star() { return all_four_star; }
    public void setAll_four_star(int all_four_star) { this.all_four_star = all_four_star; }
    public int getAll_three_star() { return all_three_star; }
    public void setAll_three_star(int all_three_star) { this.all_three_star = all_three_star; }
    public int getAll_two_star() { return all_two_star; }
    public void setAll_two_star(int all_two_star) { this.all_two_star = all_two_star; }
    public int getAll_one_star() { return all_one_star; }
    public void setAll_one_star(int all_one_star) { this.all_one_star = all_one_star; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getYp_id() { return yp_id; }
    public void setYp_id(String yp_id) { this.yp_id = yp_id; }
    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }
    public String getVideo() { return video; }
    public void setVideo(String video) { this.video = video; }
    public String getBanner() { return banner; }
    public void setBanner(String banner) { this.banner = banner; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNic() { return nic; }
    public void setNic(String nic) { this.nic = nic; }
    public String getMapTooltip() { return mapTooltip; }
    public void setMapTooltip(String mapTooltip) { this.mapTooltip = mapTooltip; }

    /**
     * Coordinates are kept as text, as in the subject_matters table.
     */
    public String getLongitude() { return longitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public String getLatitude() { return latitude; }
    public void setLatitude(String latitude) { this.latitude = latitude; }

    public String getnExtras() { return nExtras; }
    public void setnExtras(String nExtras) { this.nExtras = nExtras; }
    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }
    public String getLogoFile() { return logoFile; }
    public void setLogoFile(String logoFile) { this.logoFile = logoFile; }
    public String getLocal() { return local; }
    public void setLocal(String local) { this.local = local; }

    public String getFacebookpage() { return facebookpage; }
    public void setFacebookpage(String facebookpage) { this.facebookpage = facebookpage; }
    public String getLinkedIn() { return linkedIn; }
    public void setLinkedIn(String linkedIn) { this.linkedIn = linkedIn; }
    public String getInstagram() { return instagram; }
    public void setInstagram(String instagram) { this.instagram = instagram; }
    public String getTwitter() { return twitter; }
    public void setTwitter(String twitter) { this.twitter = twitter; }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<PhoneNumber> getPhoneNumberList() { return phoneNumberList; }
    public void setPhoneNumberList(List<PhoneNumber> phoneNumberList) { this.phoneNumberList = phoneNumberList; }

    /**
     * The numbers of phoneNumberList as one comma-separated line, or "" when there are none.
     */
    @JsonIgnore
    public String getPhoneNumbers() {
        // The loop skips null entries and entries without a number. For example, "555", null and
        // "777" give "555, 777".
        StringBuilder sb = new StringBuilder();
        if (phoneNumberList != null) {
            for (PhoneNumber number : phoneNumberList) {
                if (number != null && number.getTelephonenumber() != null) {
                    // The separator goes in only before the second and later numbers kept, so
                    // skipped entries leave no stray commas.
                    if (sb.length() > 0) sb.append(", ");
                    sb.append(number.getTelephonenumber());
                }
            }
        }
        return sb.toString();
    }

    /**
     * CategoryBase is abstract, so the server's category links are read as SubjectMatterCategory,
     * the kind the database stores for a subject matter.
     */
    public List<? extends CategoryBase> getCategories() { return categories; }
    @JsonDeserialize(contentAs = SubjectMatterCategory.class)
    public void setCategories(List<? extends CategoryBase> categories) { this.categories = categories; }

    public List<SubjectMatterView> getViews() { return views; }
    public void setViews(List<SubjectMatterView> views) { this.views = views; }
    public List<SubjectMatterLike> getLikes() { return likes; }
    public void setLikes(List<SubjectMatterLike> likes) { this.likes = likes; }

    public List<Photo> getPhotos() { return photos; }
    public void setPhotos(List<Photo> photos) { this.photos = photos; }
    public List<String> getPictureUrls() { return pictureUrls; }
    public void setPictureUrls(List<String> pictureUrls) { this.pictureUrls = pictureUrls; }
    public List<String> getXlPictureUrls() { return xlPictureUrls; }
    /**
     * An independent value that need not match pictureUrls.size().
     */
    public int getPictureCount() { return pictureCount; }
    public void setPictureCount(int pictureCount) { this.pictureCount = pictureCount; }

    /**
     * The first picture URL, or null when there is none.
     */
    @JsonIgnore
    public String getPictureUrl() {
        // Works for both a null and an empty list: [] gives null, and ["a", "b"] gives "a".
        return pictureUrls != null && !pictureUrls.isEmpty() ? pictureUrls.get(0) : null;
    }

    /**
     * The parcel holds no file descriptors, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object goes in through Java serialization, so every object it references must
        // itself be serializable, or the write throws.
        dest.writeSerializable(this);
    }

    public static final Parcelable.Creator<SubjectMatter> CREATOR = new Parcelable.Creator<SubjectMatter>() {
        @Override
        public SubjectMatter createFromParcel(Parcel source) {
            // Reads back what writeToParcel wrote and casts it to SubjectMatter.
            return (SubjectMatter) source.readSerializable();
        }

        @Override
        public SubjectMatter[] newArray(int size) {
            // Makes an array of nulls, which Parcel fills when it reads typed arrays.
            return new SubjectMatter[size];
        }
    };
}
