/*
 * Holds one article's data as a mutable bean. Every field except is_page is a String, and each
 * getter returns exactly what its matching setter last stored, with no parsing, trimming or
 * checking. There is no constructor, so until a setter runs every String field reads null and
 * is_page reads 0. Fields that look alike, such as the two magazine names, the source fields and
 * the page fields, are separate storage that this class never keeps in step.
 */
package com.cyrano.jcrb.model;

/**
 * Only the implicit no-argument constructor exists, so callers create an empty instance and then
 * fill the fields they need through the setters.
 */
public class NewsArticle {

	/**
	 * Returns state_message unchanged; it stays null on a fresh instance until setState_message
	 * runs.
	 */
	public String getState_message() {
		return state_message;
	}
	public void setState_message(String state_message) {
		this.state_message = state_message;
	}
	/**
	 * volume, page_number, page_id, sourcepage and source_page_num are five independent fields.
	 * Setting one leaves the others as they were, so code that fills one must read that same one
	 * back.
	 */
	private String volume;//卷期
	private String page_number;
	private String message;//消息标题
	/**
	 * sourceHao and sourcename share a note but are separate fields with separate accessors;
	 * nothing here copies one into the other.
	 */
	private String sourceHao;//来源
	private String sourcename;//来源
	private String subject;//头标题
	private String state_message;/** 状态说明*/
	  private String article_name;  /** 文章名称*/

	  private String image;
	  private String picid;
	  /**
	   * magazinename and magazine_name are kept apart: setMagazinename does not change what
	   * getMagazine_name returns, and the reverse holds too.
	   */
	  private String magazinename;/** 杂志名称*/
	  private String is_view;
	  /**
	   * This is the only primitive field, so an unset value reads 0 instead of null, and a caller
	   * cannot tell an explicit 0 from a value that was never set.
	   */
	  private int is_page;/** 文章是否有页面排版数据区分目录和文章目录*/
	  private String article_id;/** 文章id*/
	  private String magazine_name;/** 杂志名称*/
	  private String magazine_id;/** 杂志id*/
	  /**
	   * The four corner values are held as raw strings. No coordinate parsing or ordering check
	   * happens here, so any format rule rests with whoever sets and reads them.
	   */
	  private String point_left_top;/** 文章左上*/
	  private String point_left_bottom;/** 文章左下*/
	  private String point_right_top;/** 文章右上*/
	  private String point_right_bottom;/** 文章右下*/
	  /**
	   * magitemid, item_id and itemid are three separate identifiers held side by side. Each has
	   * its own getter and setter, and setting one does not fill the others.
	   */
	  private String magitemid;//文章标识
	  private String dateline;//时间
	  /**
	   * isInEdit, is_favorite, read_flag and is_view are flags kept as text. Callers compare their
	   * string content with equals, since no boolean conversion is done here.
	   */
	  private String isInEdit;//是否在编辑
	  private String is_favorite;//是否是收藏
	  private String item_id;
	  private String favorite_id;
	  private String source_page_num;//页码
	private String itemid;//杂志标识
	  private String sourcepage;//页码
	  private String read_flag;//是否已读标志
	  private String page_id;/** 页码*/
	  private String page_name;/** 页码名称*/
	  private String purview;/** pdf用*/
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
	public String getRead_flag() {
		return read_flag;
	}
	public void setRead_flag(String read_flag) {
		this.read_flag = read_flag;
	}
	public String getPage_number() {
		return page_number;
	}
	public void setPage_number(String page_number) {
		this.page_number = page_number;
	}
	
	  
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	/**
	 * @return the is_page
	 */
	public int getIs_page() {
		// Returns the primitive directly, so callers need no null check; an unset article gives 0.
		return is_page;
	}
	/**
	 * @param is_page 文章是否有页面排版数据区分目录和文章目录
	 */
	public void setIs_page(int is_page) {
		this.is_page = is_page;
	}
	/**
	 * @return the page_id
	 */
	public String getPage_id() {
		return page_id;
	}
	/**
	 * @param page_id 页码
	 */
	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}


	/**
	 * @return the page_name
	 */
	public String getPage_name() {
		return page_name;
	}
	/**
	 * @param page_name 页码名称
	 */
	public void setPage_name(String page_name) {
		this.page_name = page_name;
	}


	/**
	 * @return the point_left_top
	 */
	public String getPoint_left_top() {
		return point_left_top;
	}
	/**
	 * @param point_left_top 文章左上
	 */
	public void setPoint_left_top(String point_left_top) {
		this.point_left_top = point_left_top;
	}
	/**
	 * @return the point_left_bottom
	 */
	public String getPoint_left_bottom() {
		return point_left_bottom;
	}
	/**
	 * @param point_left_bottom 文章左下
	 */
	public void setPoint_left_bottom(String point_left_bottom) {
		this.point_left_bottom = point_left_bottom;
	}
	/**
	 * @return the point_right_top
	 */
	public String getPoint_right_top() {
		return point_right_top;
	}
	/**
	 * @param point_right_top 文章右上
	 */
	public void setPoint_right_top(String point_right_top) {
		this.point_right_top = point_right_top;
	}
	/**
	 * @return the point_right_bottom
	 */
	public String getPoint_right_bottom() {
		return point_right_bottom;
	}
	/**
	 * @param point_right_bottom 文章右下
	 */
	public void setPoint_right_bottom(String point_right_bottom) {
		this.point_right_bottom = point_right_bottom;
	}
	public String getMagazine_id() {
		return magazine_id;
	}
	public void setMagazine_id(String magazine_id) {
		this.magazine_id = magazine_id;
	}
	
	  
	public String getArticle_id() {
		return article_id;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public String getMagazine_name() {
		return magazine_name;
	}
	public void setMagazine_name(String magazine_name) {
		this.magazine_name = magazine_name;
	}
	public String getPurview() {
		return purview;
	}
	public void setPurview(String purview) {
		// purview is stored and returned as given, with no check of its content.
		this.purview = purview;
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

	/**
	 * favorite_id is independent of is_favorite; setting either leaves the other unchanged.
	 */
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
	public String getItem_id() {
		return item_id;
	}
	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}
	public String getIs_view() {
		return is_view;
	}
	public void setIs_view(String is_view) {
		// Stores the value as given; passing null resets is_view to its fresh-instance state.
		this.is_view = is_view;
	}
}
