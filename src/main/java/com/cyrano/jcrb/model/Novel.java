/*
 * Holds one novel or shelf entry as a mutable bean of String fields, each returned as last stored
 * with no checking or conversion. isInEdit is the only field with an initializer, so it reads as
 * an empty string before any setter runs, while every other field reads null. Two accessor pairs,
 * getIsInEdit/setIsInEdit and getInEdit/setInEdit, read and write that same field, so either name
 * may be used.
 */
package com.cyrano.jcrb.model;

public class Novel {
  private String class_id;//赠阅代码
  private String item_id;
  private String item_name;//小说名字
  private String image;//图片
  /**
   * magazine_item_count and points carry the same note but are separate fields; each is read only
   * through its own accessor.
   */
  private String magazine_item_count;//收藏数
  private String points;//收藏数
  private String catid;//目录ID
  private String favorite_id;//收藏ID
  /**
   * new_item_id is stored apart from item_id and magitemid; setting one leaves the others
   * unchanged.
   */
  private String new_item_id;
  private String orderNum;//排序字段
  private String magitemid;//收藏夹时的itemid
  /**
   * The spelling subcribe_id is shared by getSubcribe_id and setSubcribe_id, so a rename must
   * change the field and both methods together.
   */
  private String subcribe_id;//订阅的ID
  private String catalogid;
  private String dateline;//收藏时候的时间

public String getCollectArticleflag() {
	return collectArticleflag;
}

public void setCollectArticleflag(String collectArticleflag) {
	this.collectArticleflag = collectArticleflag;
}

private String collectArticleflag;
  private String sourcenum;
  /**
   * The three counters are kept as text, not numbers. A caller that needs arithmetic must parse
   * them and handle null or non-numeric content itself.
   */
  private String click_count;
  private String share_count;
  private String favorite_count;
  private String volume;//卷期
  private String magazine_id;//杂志ID
  private String magazinename;//杂志名字
  /**
   * magazinename and magazine_name are two distinct fields; code must read whichever one the
   * setter filled.
   */
  private String magazine_name;//杂志名字
  public String getShelfType() {
	return shelfType;
}
public void setShelfType(String shelfType) {
	this.shelfType = shelfType;
}

private String shelfType;//书架类型
  /**
   * Because this starts as an empty string, a fresh instance returns "" from getIsInEdit and
   * getInEdit rather than null. Passing null to either setter makes both getters return null
   * afterwards.
   */
  private String isInEdit="";//是否在编辑状态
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

  public String getIsInEdit() {
	return isInEdit;
}
public void setIsInEdit(String isInEdit) {
	this.isInEdit = isInEdit;
}
  /**
   * Reads the same field as getIsInEdit, so a value set through setIsInEdit shows up here, and
   * setInEdit is likewise seen by getIsInEdit.
   */
  public String getInEdit() {
	return isInEdit;
}
public void setInEdit(String isInEdit) {
	this.isInEdit = isInEdit;
}
/**
 * is_update has no initializer, so it reads null, neither of the two noted values, until
 * setIs_update is called.
 */
private String is_update;/** 0表示没更新；1表示有更新*/
  
  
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
/**
 * orderNum is text, so sorting on it compares strings unless the caller parses it first; for
 * example "10" sorts before "9".
 */
public String getOrderNum() {
	return orderNum;
}
public void setOrderNum(String orderNum) {
	this.orderNum = orderNum;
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
public String getDateline() {
	return dateline;
}
public void setDateline(String dateline) {
	this.dateline = dateline;
}
public String getIs_update() {
	return is_update;
}
/**
 * Stores the flag exactly as passed, with no check that it is one of the two noted values.
 */
public void setIs_update(String is_update) {
	this.is_update = is_update;
}
public String getNew_item_id() {
	return new_item_id;
}
public void setNew_item_id(String new_item_id) {
	this.new_item_id = new_item_id;
}
}
