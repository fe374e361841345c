/*
 * Collects request values in one mutable object whose getters and setters return and store each
 * value unchanged, with no validation. Most fields start null, or 0 for the int and float fields.
 * platform, app_id, app_name, store_id, session_id, random_code, brower and category instead start
 * with fixed strings, so a new instance already holds those values until a setter replaces them.
 * Several fields are declared after the methods that use them, which Java allows, so their place
 * in the file has no effect. subitem_id and played_time each have two accessor pairs that share
 * one field.
 */
package com.cyrano.jcrb.model;

public class Param {

	private String favorite_id;//删除，获得收藏列表的目录
	/**
	 * perpage_count and page_no are ints, so an unset value reads 0 rather than null, and a caller
	 * cannot tell page 0 from a page that was never set.
	 */
	private int perpage_count;
	private int page_no;
	private String email;
	private String password;
	private String newpassword;
	private String item_id;//增加收藏需要小说ID;增加日志需要小说强勾ID
	/**
	 * Held as text, so the codes in the note must be set and compared as strings, for example "4"
	 * rather than the number 4.
	 */
	private String subcribe_type;//4是订阅小说，5是订阅杂志
	private String subcribe_id;//订阅小说ID;订阅杂志ID
	private String item_name;
	private String  article_id;
	/**
	 * platform_flag is an int, so it reads 0 until setPlatform_flag is called, separate from the
	 * platform string that has its own default.
	 */
	private int  platform_flag;
	private String  version_num;
	private String num;
	private String month;
	private String year;
	private String category_id;
	private String show_num;
	private String limit_cnt;
	private String cardtype_id;
	private String money;
	private String charge_type;
	private String nums;
	private String list_count;//电台播放用
	private String list_num;//电台播放用
	private String code;//电台播放用
	private String use_device_number;
	private String device_code;
	private String device_app_id;
	private String user_name;
	private String app_key;
	private String app_platform;
	/**
	 * page_num is the only float field. It defaults to 0.0 and keeps fractions, so 1.5 stays 1.5,
	 * unlike the int page_no.
	 */
	private float page_num;
	private String detail_id;
	private String day;
	private String column_id;
	private String magazine_id;
	private String magazine_article_id;
	private String resource_type;//资源类型
	private String resource_id;//资源id
	/**
	 * These initializers run on every new instance, so a caller that never calls the matching
	 * setter reads these fixed values back unchanged.
	 */
	private String platform = "android"; //平台android＿pad\iphone\web	
	private String app_id = "2";	//应用编号	
	private String app_name = "示例报android版";//应用名称	
	private String store_id = "1";//商场编号
	/**
	 * Because session_id starts with a fixed non-null string, code that treats null as "no
	 * session" will not see a missing session on a fresh instance.
	 */
	private String session_id = "1231231231"; //sessionid
	private String keywords; //关键字搜索词
	private String user_id;//用户id;
	private String comment_type;
	private String comment_rank;
	private String content;
	/**
	 * favorite_type, recentlyread_type and res_type are text, so their noted codes are compared as
	 * strings; "33" is a two-character value, not a number.
	 */
	private String favorite_type;/** ===0：文章，1: 播音，2：电子杂志，20期刊（文章只有来源）,33=小说*/
    private String recentlyread_type;/** 1, 播音，2文章3：杂志 */
    private String broadcaster_id; /** 主播ID*/
    private String res_type; /** 0 =mp3流，1= 精彩片段*/
	/**
	 * category starts as "audio" and keeps that value unless setCategory is called, so any other
	 * kind must be set explicitly.
	 */
	private String category = "audio";
    /**
     * subitem_id is reached through both getSubItem_id/setSubItem_id and
     * getSubitem_id/setSubitem_id. A write through either pair is visible through the other.
     */
    private String subitem_id;//播音
    /**
     * played_time is reached through both getPlay_time/setPlay_time and
     * getPlayed_time/setPlayed_time, which all touch this single field.
     */
    private String played_time;
    private String played_dateline;
    private String article_name;
    private String nc_id;
    private String display_standard;//文章返回的图片规格
    private String card_num;
    private String card_password;

	/**
	 * random_code and brower also start with fixed strings rather than null, so they are present
	 * even if their setters are never called.
	 */
	private String random_code = "123456789";
	private String brower = "Chrome";
	private String identify_key;
    private String share_type;//分享类型 0,文章分享，1,播音分享，2：电子杂志分享，3:专题
    private String image_quality;//文章和电子杂志图片的规格,0-原图，1-高清，2-普通 
    public int getPlatform_flag() {
		return platform_flag;
	}

	public void setPlatform_flag(int platform_flag) {
		this.platform_flag = platform_flag;
	}

	public String getDisplay_standard() {
		return display_standard;
	}

	public void setDisplay_standard(String display_standard) {
		this.display_standard = display_standard;
	}

	public String getShare_type() {
		return share_type;
	}

	public void setShare_type(String share_type) {
		this.share_type = share_type;
	}

	public String getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}

	public String getRecentlyread_type() {
		return recentlyread_type;
	}

	public void setRecentlyread_type(String recentlyread_type) {
		this.recentlyread_type = recentlyread_type;
	}

	public String getBrower() {
		return brower;
	}

	public void setBrower(String brower) {
		this.brower = brower;
	}

	public String getRandom_code() {
		return random_code;
	}

	public void setRandom_code(String random_code) {
		this.random_code = random_code;
	}

	public String getNewpassword() {
		return newpassword;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getFavorite_type() {
		return favorite_type;
	}

	public void setFavorite_type(String favorite_type) {
		this.favorite_type = favorite_type;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getComment_type() {
		return comment_type;
	}

	public void setComment_type(String comment_type) {
		this.comment_type = comment_type;
	}

	public String getComment_rank() {
		return comment_rank;
	}

	public void setComment_rank(String comment_rank) {
		this.comment_rank = comment_rank;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNums() {
		return nums;
	}

	public void setNums(String nums) {
		this.nums = nums;
	}

	//电台播放统计用
	private String log_type;//电台播放类型
	/**
	 * action_name is compared as text. Only "1" is described in the note, and any other value
	 * passes through here unchecked.
	 */
	private String action_name;//类型，是否新增1是新增
	
	
	public String getLog_type() {
		return log_type;
	}

	public void setLog_type(String log_type) {
		this.log_type = log_type;
	}

	public String getMagazine_id() {
		return magazine_id;
	}

	public void setMagazine_id(String magazine_id) {
		this.magazine_id = magazine_id;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getClass_id() {
		return class_id;
	}

	public void setClass_id(String class_id) {
		this.class_id = class_id;
	}

	/**
	 * class_id is declared after its accessors. Without an initializer it reads null until
	 * setClass_id runs.
	 */
	private String class_id;//收藏平台Id


	
	
	
	public String getNum() {
		return num;
	}


	public void setNum(String num) {
		this.num = num;
	}


	public String getAction_name() {
		return action_name;
	}


	public void setAction_name(String action_name) {
		this.action_name = action_name;
	}


	public String getMagazine_article_id() {
		return magazine_article_id;
	}

	public void setMagazine_article_id(String magazine_article_id) {
		this.magazine_article_id = magazine_article_id;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSubcribe_type() {
		return subcribe_type;
	}

	public void setSubcribe_type(String subcribe_type) {
		this.subcribe_type = subcribe_type;
	}

	public String getSubcribe_id() {
		return subcribe_id;
	}

	public void setSubcribe_id(String subcribe_id) {
		this.subcribe_id = subcribe_id;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getStore_id() {
		return store_id;
	}

	public void setStore_id(String store_id) {
		this.store_id = store_id;
	}

	public String getBroadcaster_id() {
		return broadcaster_id;
	}

	public void setBroadcaster_id(String broadcaster_id) {
		this.broadcaster_id = broadcaster_id;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	/**
	 * Same field as getSubitem_id; the two getters always return the same value.
	 */
	public String getSubItem_id() {
		return subitem_id;
	}

	public void setSubItem_id(String subitem_id) {
		this.subitem_id = subitem_id;
	}

	/**
	 * Same field as getPlayed_time, so setPlay_time and setPlayed_time overwrite each other.
	 */
	public String getPlay_time() {
		return played_time;
	}

	public void setPlay_time(String played_time) {
		this.played_time = played_time;
	}

	public String getPlayed_dateline() {
		return played_dateline;
	}

	public void setPlayed_dateline(String played_dateline) {
		this.played_dateline = played_dateline;
	}

	public String getRes_type() {
		return res_type;
	}

	public void setRes_type(String res_type) {
		this.res_type = res_type;
	}

	
	public String getCard_num() {
		return card_num;
	}

	public void setCard_num(String card_num) {
		this.card_num = card_num;
	}

	public String getCard_password() {
		return card_password;
	}

	public void setCard_password(String card_password) {
		this.card_password = card_password;
	}

	/**
	 * Returns 0 on a fresh instance, since page_no is an int with no initializer.
	 */
	public int getPage_no() {
		return page_no;
	}

	public void setPage_no(int page_no) {
		this.page_no = page_no;
	}

	public int getPerpage_count() {
		return perpage_count;
	}

	public void setPerpage_count(int perpage_count) {
		this.perpage_count = perpage_count;
	}

	public String getArticle_name() {
		return article_name;
	}

	public void setArticle_name(String article_name) {
		this.article_name = article_name;
	}

	public String getNc_id() {
		return nc_id;
	}

	public void setNc_id(String nc_id) {
		this.nc_id = nc_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public void setItem_name(String item_name) {
		this.item_name = item_name;
	}

	public String getResource_type() {
		return resource_type;
	}

	public void setResource_type(String resource_type) {
		this.resource_type = resource_type;
	}

	public String getList_count() {
		return list_count;
	}

	public void setList_count(String list_count) {
		this.list_count = list_count;
	}

	public String getList_num() {
		return list_num;
	}

	public void setList_num(String list_num) {
		this.list_num = list_num;
	}

	/**
	 * Returns subitem_id, which is also exposed through getSubItem_id.
	 */
	public String getSubitem_id() {
		return subitem_id;
	}

	public void setSubitem_id(String subitem_id) {
		this.subitem_id = subitem_id;
	}

	/**
	 * Returns played_time, which is also exposed through getPlay_time.
	 */
	public String getPlayed_time() {
		return played_time;
	}

	public void setPlayed_time(String played_time) {
		this.played_time = played_time;
	}

	public String getResource_id() {
		return resource_id;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getNewspaper_id() {
		return newspaper_id;
	}

	public void setNewspaper_id(String newspaper_id) {
		this.newspaper_id = newspaper_id;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getShow_num() {
		return show_num;
	}

	public void setShow_num(String show_num) {
		this.show_num = show_num;
	}

	public String getLimit_cnt() {
		return limit_cnt;
	}

	public void setLimit_cnt(String limit_cnt) {
		this.limit_cnt = limit_cnt;
	}

	public String getCardtype_id() {
		return cardtype_id;
	}

	public void setCardtype_id(String cardtype_id) {
		this.cardtype_id = cardtype_id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCharge_type() {
		return charge_type;
	}

	public void setCharge_type(String charge_type) {
		this.charge_type = charge_type;
	}

	public String getLogin_time() {
		return login_time;
	}

	public void setLogin_time(String login_time) {
		this.login_time = login_time;
	}

	/**
	 * newspaper_id and login_time come after their accessors and start null; their position does
	 * not change how the accessors behave.
	 */
	private String newspaper_id;//赠阅代码
	private String login_time;

	

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNew_pad() {
		return new_pad;
	}

	public void setNew_pad(String new_pad) {
		this.new_pad = new_pad;
	}

	public String getDetail_id() {
		return detail_id;
	}

	public void setDetail_id(String detail_id) {
		this.detail_id = detail_id;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getColumn_id() {
		return column_id;
	}

	public void setColumn_id(String column_id) {
		this.column_id = column_id;
	}
	
	public String getImage_quality() {
		return image_quality;
	}

	public void setImage_quality(String image_quality) {
		this.image_quality = image_quality;
	}

	/**
	 * mobile and new_pad have no initializer, so their getters return null until set.
	 */
	private String mobile ;
	private String new_pad;	
	

	public String getCopr() {
		return copr;
	}

	public void setCopr(String copr) {
		this.copr = copr;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getUse_device_number() {
		return use_device_number;
	}

	public void setUse_device_number(String use_device_number) {
		this.use_device_number = use_device_number;
	}

	public String getDevice_code() {
		return device_code;
	}

	public void setDevice_code(String device_code) {
		this.device_code = device_code;
	}

	public String getDevice_app_id() {
		return device_app_id;
	}

	public void setDevice_app_id(String device_app_id) {
		this.device_app_id = device_app_id;
	}

	/**
	 * copr and imei start null and are stored exactly as passed to their setters.
	 */
	private String copr;
	private String imei;

	/**
	 * Returns the float as stored, 0.0 if never set; a caller needing a whole page number must
	 * convert it.
	 */
	public float getPage_num() {
		return page_num;
	}

	public void setPage_num(float page_num) {
		this.page_num = page_num;
	}

	public String getIdentify_key() {
		return identify_key;
	}

	public void setIdentify_key(String identify_key) {
		this.identify_key = identify_key;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getApp_platform() {
		return app_platform;
	}

	public void setApp_platform(String app_platform) {
		this.app_platform = app_platform;
	}

	public String getVersion_num() {
		return version_num;
	}

	public void setVersion_num(String version_num) {
		this.version_num = version_num;
	}

	/**
	 * catalogid starts null and is returned unchanged by getCatalogid once set.
	 */
	private String catalogid;//期刊ID，查询过刊用

	public String getCatalogid() {
		return catalogid;
	}

	public void setCatalogid(String catalogid) {
		this.catalogid = catalogid;
	}

}
