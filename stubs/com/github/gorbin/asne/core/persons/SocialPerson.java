// Stand-in for the social sign-in library's person (com.github.gorbin.asne.core.persons.SocialPerson), which Maven
// Central does not serve. It is the profile a sign-in returns; it can travel as a Parcelable or Serializable extra.
package com.github.gorbin.asne.core.persons;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SocialPerson implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String email;
    public String avatarURL;
    public String profileURL;

    public SocialPerson() {
    }

    public static final Parcelable.Creator<SocialPerson> CREATOR = new Parcelable.Creator<SocialPerson>() {
        @Override
        public SocialPerson createFromParcel(Parcel in) {
            SocialPerson person = new SocialPerson();
            person.id = in.readString();
            person.name = in.readString();
            person.email = in.readString();
            person.avatarURL = in.readString();
            person.profileURL = in.readString();
            return person;
        }

        @Override
        public SocialPerson[] newArray(int size) {
            return new SocialPerson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(avatarURL);
        dest.writeString(profileURL);
    }

    @Override
    public String toString() {
        // Prints only id, name and email, leaving out avatarURL and profileURL, which the
        // library's own SocialPerson.toString also includes.
        return "SocialPerson{id=" + id + ", name=" + name + ", email=" + email + "}";
    }
}
