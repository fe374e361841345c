/*
 * Mutable bean carrying one chapter's content: its nc_id, the ids stored as the entries before and
 * after it, an item id, an order index, a subject and the text. All seven fields stay null until a
 * setter fills them.
 */
package com.cyrano.jcrb.novel.model;

public class ChapterDetail {


    /**
     * Kept as a String, not a number, so code that orders chapters must parse it; compared as
     * text, "10" sorts before "9".
     */
    private String order_index;
    private String before_nc_id;
    private String after_nc_id;
    private String nc_id;
    private String item_id;
    private String subject;
    private String text;

    public String getOrder_index() {
        return order_index;
    }

    public void setOrder_index(String order_index) {
        this.order_index = order_index;
    }

    public String getBefore_nc_id() {
        return before_nc_id;
    }

    public void setBefore_nc_id(String before_nc_id) {
        this.before_nc_id = before_nc_id;
    }

    public String getAfter_nc_id() {
        return after_nc_id;
    }

    public void setAfter_nc_id(String after_nc_id) {
        this.after_nc_id = after_nc_id;
    }

    public String getNc_id() {
        return nc_id;
    }

    public void setNc_id(String nc_id) {
        this.nc_id = nc_id;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
