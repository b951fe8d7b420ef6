/*
 * A Serializable DbObject subtype that adds one field, a subject matter unique id string, with a
 * plain getter and setter.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class SubjectMatterView extends DbObject implements Serializable {

    private String subject_matter_uniqueid;

    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }

    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }
}
