/*
 * Serializable DbObject record that adds one field, the unique id of a subject matter. It starts
 * null and is read and written through a plain getter and setter.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class SubjectMatterLike extends DbObject implements Serializable {

    private String subject_matter_uniqueid;

    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }

    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }
}
