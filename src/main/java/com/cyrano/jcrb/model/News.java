/*
 * Holds a String-valued record that can also carry two lists: article_list of MagazineArticle
 * entries and pages_list of nested News objects. One News can therefore act as a container whose
 * pages are News too. Accessors store and return values as given, and the list getters hand back
 * the same list object that was passed to the setter, so changes made through either reference are
 * seen by both. isInEdit starts as "0" and is shared by two accessor pairs.
 */
package com.cyrano.jcrb.model;

import java.util.List;

public class News {

    /**
     * item_year, item_month and item_number are three separate Strings. Nothing here combines or
     * checks them, so building a date or label from them is up to callers.
     */
    private String item_year;
    private String item_number;
    private String item_month;
    /**
     * cover_img is a separate field from image, so setting one leaves the other null.
     */
    private String cover_img;
    /**
     * resource_id is stored apart from page_id, item_id and magazine_id, and no accessor fills one
     * from another.
     */
    private String resource_id;
    private String resource_name;

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getItem_month() {
        return item_month;
    }

    public void setItem_month(String item_month) {
        this.item_month = item_month;
    }

    public String getItem_number() {
        return item_number;
    }

    public void setItem_number(String item_number) {
        this.item_number = item_number;
    }

    public String getItem_year() {
        return item_year;
    }

    public void setItem_year(String item_year) {
        this.item_year = item_year;
    }

    public String getResource_name() {
        return resource_name;
    }

    public void setResource_name(String resource_name) {
        this.resource_name = resource_name;
    }

    public String getResource_id() {
        return resource_id;
    }

    public void setResource_id(String resource_id) {
        this.resource_id = resource_id;
    }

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
     * getIsInEdit and getInEdit both read isInEdit, so both return "0" until either setter stores
     * a new value.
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
     * Writes the same field as setIsInEdit, so the last call through either name wins.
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

    /**
     * The accessors appear before the store_id declaration further down, which Java allows for
     * instance fields used inside methods.
     */
    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    private String magazinename;
    /**
     * Null until setArticle_list runs, with no empty-list default, so callers must check for null
     * before iterating.
     */
    private List<MagazineArticle> article_list;
    /**
     * Each element is itself a News, so a page can hold its own page_id, page_name, article_list
     * and pages_list. A walk over the structure has to follow both lists at every level.
     */
    private List<News> pages_list;
    private String catid;
    private String orderNum;
    /**
     * Held as text like page_id and page_name, so any numeric use needs parsing by the caller.
     */
    private String page_number;
    private String item_name;
    private String image;
    private String item_id;
    private String subcribe_id;
    private String magazine_id;
    private String magazine_item_count;
    private String magazine_name;
    private String dateline;
    private String is_update;
    private String new_item_id;
    private String page_id;
    private String page_name;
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
    private String store_id;
    /**
     * This default is what both isInEdit getters return until a setter replaces it, and a setter
     * may replace it with null.
     */
    private String isInEdit = "0";

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    /**
     * Returns the stored reference itself, so adding or removing pages through the result changes
     * this News.
     */
    public List<News> getPages_list() {
        return pages_list;
    }

    public void setPages_list(List<News> pages_list) {
        this.pages_list = pages_list;
    }

    public String getPage_number() {
        return page_number;
    }

    public void setPage_number(String page_number) {
        this.page_number = page_number;
    }

    public List<MagazineArticle> getArticle_list() {
        return article_list;
    }

    /**
     * Stores the caller's list without copying it, so later changes to that list show up through
     * getArticle_list.
     */
    public void setArticle_list(List<MagazineArticle> article_list) {
        this.article_list = article_list;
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
     * Stored as given, with no date parsing, so sorting on it is by text.
     */
    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getIs_update() {
        return is_update;
    }

    public void setIs_update(String is_update) {
        this.is_update = is_update;
    }

    /**
     * Independent of item_id and magitemid, so setting it changes neither of them.
     */
    public String getNew_item_id() {
        return new_item_id;
    }

    public void setNew_item_id(String new_item_id) {
        this.new_item_id = new_item_id;
    }

}
