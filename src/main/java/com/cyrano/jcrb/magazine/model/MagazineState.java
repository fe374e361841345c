/*
 * Carries two String status values, is_subcrite and is_favorite, each null until its setter runs;
 * nothing here converts or checks them.
 */
package com.cyrano.jcrb.magazine.model;

public class MagazineState {

    private String is_subcrite;
    private String is_favorite;
    public String getIs_subcrite() {
        return is_subcrite;
    }
    public void setIs_subcrite(String is_subcrite) {
        this.is_subcrite = is_subcrite;
    }
    public String getIs_favorite() {
        return is_favorite;
    }
    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

}
