/*
 * Holds a flat set of String values as a plain mutable bean. Each field has one getter and one
 * setter that store and return the value unchanged, with no validation, parsing or copying, so
 * callers handle null checks and any conversion themselves. Only isInEdit starts with a value.
 * Every other field stays null until its setter runs, and two accessor pairs read and write the
 * same isInEdit field.
 */
package com.cyrano.jcrb.magazine.model;

public class Magazine {
    /**
     * magazinename and magazine_name are separate fields with their own accessors, so code that
     * fills one and reads the other gets null.
     */
    private String magazinename;
    /**
     * item_id and magitemid do not share storage, and no accessor copies a value from one to the
     * other.
     */
    private String item_id;
    private String item_name;
    private String image;
    private String catid;
    private String orderNum;
    private String read_flag;
    private String subcribe_id;
    private String magazine_id;
    /**
     * Held as a String like every field here, so a caller that reads it as a number must parse it
     * and handle null or non-numeric text.
     */
    private String magazine_item_count;
    private String magazine_name;
    private String dateline;
    private String is_update;
    private String new_item_id;
    private String points;
    private String share_count;
    private String click_count;
    private String favorite_id;
    private String class_id;
    private String catalogid;
    private String sourcenum;
    private String volume;
    private String magitemid;
    private String collectArticleflag;
    private String favorite_count;
    private String shelfType;
    /**
     * Starts as an empty string rather than null, so both getIsInEdit and getInEdit return a
     * non-null value until a setter stores null.
     */
    private String isInEdit = "";

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public String getShelfType() {
        return shelfType;
    }

    public void setShelfType(String shelfType) {
        this.shelfType = shelfType;
    }

    public String getCollectArticleflag() {
        return collectArticleflag;
    }

    public void setCollectArticleflag(String collectArticleflag) {
        this.collectArticleflag = collectArticleflag;
    }

    /**
     * getIsInEdit and getInEdit read this one field, so whichever of setIsInEdit or setInEdit ran
     * last decides what both return.
     */
    public String getIsInEdit() {
        return isInEdit;
    }

    public void setIsInEdit(String isInEdit) {
        this.isInEdit = isInEdit;
    }

    public String getInEdit() {
        return isInEdit;
    }

    /**
     * Overwrites the same value that setIsInEdit stores, since there is one field and not two
     * flags.
     */
    public void setInEdit(String isInEdit) {
        this.isInEdit = isInEdit;
    }

    public String getMagazine_item_count() {
        return magazine_item_count;
    }

    public void setMagazine_item_count(String magazine_item_count) {
        this.magazine_item_count = magazine_item_count;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMagitemid() {
        return magitemid;
    }

    public void setMagitemid(String magitemid) {
        this.magitemid = magitemid;
    }

    public String getCatalogid() {
        return catalogid;
    }

    public void setCatalogid(String catalogid) {
        this.catalogid = catalogid;
    }

    public String getSourcenum() {
        return sourcenum;
    }

    public void setSourcenum(String sourcenum) {
        this.sourcenum = sourcenum;
    }

    public String getClick_count() {
        return click_count;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public String getShare_count() {
        return share_count;
    }

    public void setShare_count(String share_count) {
        this.share_count = share_count;
    }

    public String getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(String favorite_count) {
        this.favorite_count = favorite_count;
    }

    public String getMagazinename() {
        return magazinename;
    }

    public void setMagazinename(String magazinename) {
        this.magazinename = magazinename;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getRead_flag() {
        return read_flag;
    }

    public void setRead_flag(String read_flag) {
        this.read_flag = read_flag;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getSubcribe_id() {
        return subcribe_id;
    }

    public void setSubcribe_id(String subcribe_id) {
        this.subcribe_id = subcribe_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }

    /**
     * Stored as given, with no date parsing or format check. Any ordering or comparison on this
     * value is plain text unless a caller converts it.
     */
    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    /**
     * Any text or null is accepted, and the class checks it against no set of allowed values.
     */
    public String getIs_update() {
        return is_update;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    /**
     * Independent of item_id and magitemid: setting this field updates neither of them.
     */
    public String getNew_item_id() {
        return new_item_id;
    }

    public void setNew_item_id(String new_item_id) {
        this.new_item_id = new_item_id;
    }

}
