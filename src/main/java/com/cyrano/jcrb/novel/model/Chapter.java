/*
 * Plain data holder for one chapter list entry: an nc_id, a subject string and an integer is_view
 * value, each with a matching getter and setter.
 */
package com.cyrano.jcrb.novel.model;

public class Chapter {

    private String nc_id;
    private String subject;
    private int is_view;

    public String getNc_id() {
        return nc_id;
    }

    public void setNc_id(String nc_id) {
        this.nc_id = nc_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getIs_view() {
        return is_view;
    }

    public void setIs_view(int is_view) {
        this.is_view = is_view;
    }
}
