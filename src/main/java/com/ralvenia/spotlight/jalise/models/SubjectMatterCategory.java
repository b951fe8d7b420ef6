/*
 * Serializable CategoryBase that links a subject matter to a category, both by unique id, and also
 * holds a yp_cat_id. getCategoryUniqueID overrides the base accessor to return category_uniqueid,
 * the same value that getCategory_uniqueid returns.
 */
package com.ralvenia.spotlight.jalise.models;

import java.io.Serializable;

public class SubjectMatterCategory extends CategoryBase implements Serializable {
    private String category_uniqueid, subject_matter_uniqueid, yp_cat_id;

    public String getCategory_uniqueid() {
        return category_uniqueid;
    }

    public void setCategory_uniqueid(String category_uniqueid) {
        this.category_uniqueid = category_uniqueid;
    }

    public String getSubject_matter_uniqueid() {
        return subject_matter_uniqueid;
    }

    public void setSubject_matter_uniqueid(String subject_matter_uniqueid) {
        this.subject_matter_uniqueid = subject_matter_uniqueid;
    }

    public String getYp_cat_id() {
        return yp_cat_id;
    }

    public void setYp_cat_id(String yp_cat_id) {
        this.yp_cat_id = yp_cat_id;
    }

    @Override
    public String getCategoryUniqueID() {
        return category_uniqueid;
    }
}
