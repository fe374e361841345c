/*
 * Carries a set of String values as a mutable bean with one getter and one setter per field. There
 * is no constructor logic and no default value, so every field is null until set. Values pass
 * through unchanged, and checking, parsing and null handling happen in callers.
 */
package com.cyrano.jcrb.model;

public class MagazineArticle {

    /**
     * article_id, item_id, itemid and magitemid are four independent fields. A value written
     * through setItemid is not returned by getItem_id.
     */
    private String article_id;
    private String magazine_id;
    private String item_id;
    private String article_name;
    private String volume;
    private String dateline;
    /**
     * source_page_num and sourcepage are separate fields with their own accessors, and neither is
     * derived from the other.
     */
    private String source_page_num;
    private String favorite_id;
    /**
     * magazinename and magazine_name do not share storage, so reading the one that was never set
     * gives null.
     */
    private String magazinename;
    /**
     * Has no initial value, so getIsInEdit returns null until setIsInEdit is called. Callers
     * comparing it should put the literal on the left of equals.
     */
    private String isInEdit;
    /**
     * Any text is accepted, and this class assigns no meaning to particular values.
     */
    private String is_favorite;
    private String picid;
    private String sourceHao;
    private String sourcename;
    private String state_message;
    private String subject;
    private String message;
    private String magazine_name;
    private String magitemid;
    private String is_view;
    private String itemid;
    private String sourcepage;
    private String purview;

    public String getState_message() {
        return state_message;
    }

    public void setState_message(String state_message) {
        this.state_message = state_message;
    }

    public String getIs_view() {
        return is_view;
    }

    public void setIs_view(String is_view) {
        this.is_view = is_view;
    }

    public String getMagazine_name() {
        return magazine_name;
    }

    public void setMagazine_name(String magazine_name) {
        this.magazine_name = magazine_name;
    }
    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getMagazine_id() {
        return magazine_id;
    }

    public void setMagazine_id(String magazine_id) {
        this.magazine_id = magazine_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getArticle_name() {
        return article_name;
    }

    public void setArticle_name(String article_name) {
        this.article_name = article_name;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    /**
     * Stored as given, with no date parsing or format check.
     */
    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getSource_page_num() {
        return source_page_num;
    }

    public void setSource_page_num(String source_page_num) {
        this.source_page_num = source_page_num;
    }

    public String getFavorite_id() {
        return favorite_id;
    }

    public void setFavorite_id(String favorite_id) {
        this.favorite_id = favorite_id;
    }

    public String getMagazinename() {
        return magazinename;
    }

    public void setMagazinename(String magazinename) {
        this.magazinename = magazinename;
    }

    public String getIsInEdit() {
        return isInEdit;
    }

    public void setIsInEdit(String isInEdit) {
        this.isInEdit = isInEdit;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }


    public String getPicid() {
        return picid;
    }

    public void setPicid(String picid) {
        this.picid = picid;
    }

    public String getSourcename() {
        return sourcename;
    }

    public void setSourcename(String sourcename) {
        this.sourcename = sourcename;
    }

    public String getSourceHao() {
        return sourceHao;
    }

    public void setSourceHao(String sourceHao) {
        this.sourceHao = sourceHao;
    }

    /**
     * subject and message are stored without trimming or a length check.
     */
    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMagitemid() {
        return magitemid;
    }

    public void setMagitemid(String magitemid) {
        this.magitemid = magitemid;
    }

    public String getItemid() {
        return itemid;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }

    public String getSourcepage() {
        return sourcepage;
    }

    public void setSourcepage(String sourcepage) {
        this.sourcepage = sourcepage;
    }

    public String getPurview() {
        return purview;
    }

    /**
     * Any value or null is stored, and nothing here restricts what it may hold.
     */
    public void setPurview(String purview) {
        this.purview = purview;
    }
}
