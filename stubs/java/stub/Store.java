package stub;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/*
 * The stand-in server's store and its acts. The store: named arrays of rows. np_issues,
 * np_pages, np_items (is_page 1 page headers and is_page 0 articles, in order), yq_classes,
 * yq_items, mag_classes, magazines (one row per issue; current "1" = a magazine's newest issue),
 * mag_articles, novel_classes, novels, chapters, audio_classes, broadcasters, audios, episodes,
 * users, favorites, subscriptions, shares, comments, readlogs (rows of the last five carry kind
 * and item_id), ads, hot_words; version is an object.
 */
class Store {

	private static final String LOCKED = "<p>激活之后才能阅读全文</p>";
	private static final String[] COPY = { "user_id", "user_name", "item_name", "content", "comment_rank",
			"subitem_id", "played_time", "played_dateline", "subcribe_id", "share_type" };

	/*
	 * act, operation, then its arguments. Filters: f=p (row field f equals param p, which must
	 * be given), f:v (equals v), f@date (f's yyyy-MM-dd matches those of the params year, month,
	 * day that are given), kw:f1,f2 (param keywords in one of the fields). join:COLL:f or
	 * join:COLL:rf=cf merges in the fields of the matching COLL row. list pages by
	 * perpage_count/page_no and cuts at show_num/list_num/list_count; nodata answers
	 * [{status_code}] for no rows; lock:f withholds the text unless f is 1. add/put COLL kind
	 * idParam records a row (put replaces the user's row for that item); inc COLL field counts
	 * on the matching rows (or:COLL, if none, on COLL's row of that item_id: the
	 * novel screens count through the magazine acts).
	 */
	private static final String[] ACTS = {
			// newspaper
			"get.homepage.npcolumn front np_issues",
			"get.homepage.nplists dates np_issues",
			"get.newspaper.ByMonth dates np_issues pub_date@date",
			"get.history.nplists list np_issues pub_date@date",
			"get.newspaper.bypaging list np_issues nodata",
			"get.newspaper.pagesByDate list np_pages join:np_issues:item_id pub_date@date nodata",
			"get.all.npimages list np_pages item_id=newspaper_id",
			"get.all.nparticles list np_items item_id=newspaper_id",
			"get.nppage.info list np_items item_id=item_id page_number=page_num nodata",
			"get.nparticle.info one np_items page_id=article_id lock:read_flag",
			"search.newspaper.byatitle list np_issues kw:item_name,volume,pub_date",
			"add.recentread.newpaper put readlogs newspaper item_id",
			"get.recentread.nplist list readlogs kind:newspaper user_id=user_id join:np_issues:item_id nodata",
			"add.share.newspaper add shares newspaper item_id",
			"add.share.nparticle add shares npart article_id",
			"add.favorite.newspaper put favorites newspaper item_id",
			"add.favorite.nparticle put favorites npart article_id",
			"get.favorite.nplist list favorites kind:newspaper user_id=user_id join:np_issues:item_id",
			"get.favorite.nparticlelist list favorites kind:npart user_id=user_id join:np_items:item_id=page_id",
			"cancel.favorite.newspaper del favorites kind:newspaper user_id=user_id item_id=item_id",
			"add.subscribe.newspaper put subscriptions newspaper item_id",
			"get.subscribe.nplist list subscriptions kind:newspaper user_id=user_id join:np_issues:item_id",
			"cancel.subscribe.newspaper del subscriptions kind:newspaper user_id=user_id item_id=item_id",
			"add.comment.newspaper add comments newspaper item_id",
			"get.comment.nplist list comments kind:newspaper item_id=item_id",
			"add.comment.nparticle add comments npart article_id",
			"get.comment.nparticlelist list comments kind:npart item_id=article_id",
			// public opinion
			"get.publicopinion.list list yq_classes",
			"get.homepage.poList latest",
			"get.latestnews.list latest",
			"get.allnews.list list yq_items class_id=class_id",
			"get.publicopinion.details one yq_items public_opinion_id=detail_id",
			// audio books
			"get.class.audio list audio_classes",
			"get.audio.class list audios catid=class_id",
			"get.recommend.audio list audios recommend:1",
			"get.broadcaster.audio list broadcasters catid=class_id",
			"get.audio.broadcaster list audios broadcaster_id=broadcaster_id",
			"get.detail.audio audio audios belongTo_id=item_id",
			"get.all.sub.audio list episodes belongTo_id=item_id",
			"get.search.audio list audios kw:belongTo_name,announcer",
			"get.comment.search.audio list hot_words",
			"get.audio.ad list ads",
			"get.comment.audio list comments kind:audio item_id=item_id",
			"add.comment.audio add comments audio item_id",
			"add.share.audio add shares audio item_id",
			"add.favorite.audio put favorites audio item_id",
			"delete.favorite.audio del favorites kind:audio user_id=user_id item_id=item_id",
			"get.audio.share list shares kind:audio user_id=user_id join:audios:item_id=belongTo_id",
			"get.audio.comment list comments kind:audio user_id=user_id join:audios:item_id=belongTo_id",
			"get.audio.favorite list favorites kind:audio user_id=user_id join:audios:item_id=belongTo_id",
			"add.audio.readcount inc audios read_count belongTo_id=item_id",
			"add.audio.download inc audios download_count belongTo_id=item_id",
			"add.audio.readlog put readlogs audio item_id",
			"update.audio.recentlyread put readlogs audio item_id",
			// magazines
			"get.magazine.class list mag_classes",
			"get.article.class list mag_classes",
			"get.class.magazine.item.list magclass magazines current:1",
			"get.recommend.magazine list magazines current:1 recommend:1",
			"get.free.magazine list magazines current:1 free:1",
			"get.magazine.item.info magazine magazines magitemid=item_id",
			"get.all.magarticles list mag_articles magitemid=item_id",
			"get.magarticle.info one mag_articles itemid=article_id lock:purview",
			"get.history.magazine.list list magazines catalogid=catalogid",
			"search.magazine.bytitle list magazines current:1 kw:magazinename,sourcenum",
			"add.magazine.clickcount inc magazines click_count magitemid=item_id",
			"add.magazine.sharecount inc magazines share_count magitemid=item_id or:novels",
			"add.magazine.favoritecount inc magazines favorite_count magitemid=item_id or:novels",
			"add.recentread.magazine put readlogs magazine item_id",
			"get.item.readlog.list list readlogs kind:magazine user_id=user_id join:magazines:item_id=magitemid",
			"get.magazine.status status",
			"add.share.magazine add shares magazine item_id reply:true",
			"add.share.magarticle add shares magarticle item_id reply:true",
			"add.subscribe.magazine put subscriptions magazine subcribe_id",
			"get.magazine.subcribe.list list subscriptions kind:magazine user_id=user_id join:magazines:item_id=magitemid",
			"add.favorite.magazine put favorites magazine item_id",
			"get.magazine.item.favorite.list list favorites kind:magazine user_id=user_id join:magazines:item_id=magitemid",
			// novels
			"get.novel.class list novel_classes",
			"get.class.novel.list list novels class_id=class_id wrap:novel_list",
			"get.novel.bypaging list novels class_id=class_id wrap:novel_list",
			"get.recommend.novel list novels recommend:1",
			"search.novel.bytitle list novels kw:item_name,author",
			"get.novel.item.info novel novels item_id=item_id",
			"get.novel.chapter.info chapter chapters nc_id=nc_id lock:is_view",
			"get.user.novel.readlog list readlogs kind:novel user_id=user_id join:novels:item_id",
			// users, licence, start
			"get.user.audio.info user",
			"login.user login",
			"register.user register",
			"update.user.password password",
			"update.user.mobile mobile",
			"get.device.activation device 0 该设备未激活",
			"activate.device.code device 1 激活码不存在",
			"activate.zycard card",
			"get.version version",
			"get.loading.ad ad" };

	private static final Map<String, String[]> TABLE = new HashMap<String, String[]>();
	static {
		for (String line : ACTS) {
			String[] t = line.split(" ");
			TABLE.put(t[0], Arrays.copyOfRange(t, 1, t.length));
		}
	}

	JsonObject data;
	final List<String> acts = new ArrayList<String>();
	private JsonObject param;
	private int nextId = 100000;

	Store(String file) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(new File(file).toPath()), "UTF-8")).getAsJsonObject();
	}

	static boolean serves(String act) {
		return TABLE.containsKey(act);
	}

	JsonArray rows(String name) {
		return data.getAsJsonArray(name);
	}

	/** The reply to an act for the request's param. */
	JsonObject answer(String act, JsonObject param) {
		this.param = param;
		acts.add(act);
		String[] a = TABLE.get(act);
		if (a == null) {
			return error("不支持的请求: " + act);
		}
		String op = a[0];
		if (op.equals("list")) {
			return ok(list(a));
		} else if (op.equals("one")) {
			JsonObject r = one(a);
			return r == null ? error("没有找到该内容") : ok(r);
		} else if (op.equals("add") || op.equals("put")) {
			return add(a);
		} else if (op.equals("del")) {
			for (JsonObject r : find(a, 2)) {
				rows(a[1]).remove(r);
			}
			return done();
		} else if (op.equals("inc")) {
			List<JsonObject> found = find(a, 3);
			if (found.isEmpty() && opt(a, "or:") != null) {
				found = find(new String[] { "", opt(a, "or:"), "item_id=item_id" }, 2);
			}
			for (JsonObject r : found) {
				r.addProperty(a[2], String.valueOf(num(r.get(a[2])) + 1));
			}
			return found.isEmpty() ? error("没有找到该内容") : done();
		} else if (op.equals("front")) {
			JsonArray issues = (JsonArray) list(a);
			for (JsonElement e : issues) {
				JsonObject issue = e.getAsJsonObject();
				issue.add("pages_list", plain("list", "np_pages", "item_id:" + str(issue.get("item_id"))));
			}
			return ok(issues);
		} else if (op.equals("dates")) {
			JsonArray out = new JsonArray();
			Set<String> seen = new HashSet<String>();
			for (JsonElement e : (JsonArray) list(a)) {
				String d = str(e.getAsJsonObject().get("pub_date"));
				if (seen.add(d)) {
					out.add(obj("pub_date", d));
				}
			}
			return ok(out);
		} else if (op.equals("latest")) {
			JsonArray out = new JsonArray();
			for (JsonElement e : rows("yq_classes")) {
				JsonObject c = e.getAsJsonObject().deepCopy();
				JsonArray items = plain("list", "yq_items", "class_id:" + str(c.get("class_id")));
				if (items.size() > 0) {
					c.add("latest", items.get(0));
					out.add(c);
				}
			}
			return ok(out);
		} else if (op.equals("magclass")) {
			String c = p("class_id");
			String f = "-1".equals(c) ? "recommend:1" : "-2".equals(c) ? "free:1" : "catid=class_id";
			String[] b = Arrays.copyOf(a, a.length + 1);
			b[a.length] = f;
			return ok(list(b));
		} else if (op.equals("audio")) {
			JsonObject r = one(a);
			if (r == null) {
				return error("没有找到该内容");
			}
			String id = str(r.get("belongTo_id"));
			r.addProperty("total_num", String.valueOf(count("episodes", "belongTo_id", id)));
			r.addProperty("commentCount", String.valueOf(count("comments", "kind", "audio", "item_id", id)));
			r.addProperty("favoriteCount", String.valueOf(count("favorites", "kind", "audio", "item_id", id)));
			r.addProperty("shareCount", String.valueOf(count("shares", "kind", "audio", "item_id", id)));
			return ok(r);
		} else if (op.equals("magazine")) {
			JsonObject r = one(a);
			if (r == null) {
				return error("没有找到该内容");
			}
			r.addProperty("magazine_item_count", String.valueOf(count("magazines", "catalogid", str(r.get("catalogid")))));
			return ok(r);
		} else if (op.equals("status")) {
			JsonObject r = new JsonObject();
			r.addProperty("is_favorite", count("favorites", "kind", "magazine", "user_id", p("user_id"), "item_id", p("item_id")) > 0 ? "1" : "0");
			r.addProperty("is_subcrite", count("subscriptions", "kind", "magazine", "user_id", p("user_id"), "item_id", p("item_id")) > 0 ? "1" : "0");
			return ok(r);
		} else if (op.equals("novel")) {
			JsonObject r = one(a);
			if (r == null) {
				return error("没有找到该内容");
			}
			r.add("chapter_list", plain("list", "chapters", "item_id:" + str(r.get("item_id"))));
			return ok(array(r));
		} else if (op.equals("chapter")) {
			JsonObject r = one(a);
			if (r == null) {
				return error("没有找到该内容");
			}
			List<JsonObject> all = find(new String[] { "list", "chapters", "item_id:" + str(r.get("item_id")) }, 2);
			int i = all.indexOf(find(a, 2).get(0));
			r.addProperty("before_nc_id", i > 0 ? str(all.get(i - 1).get("nc_id")) : "");
			r.addProperty("after_nc_id", i < all.size() - 1 ? str(all.get(i + 1).get("nc_id")) : "");
			return ok(array(r));
		} else if (op.equals("user")) {
			List<JsonObject> found = select(new String[] { "one", "users", "user_id=user_id" });
			if (found.isEmpty()) {
				return error("用户不存在");
			}
			JsonObject r = found.get(0);
			r.remove("password");
			r.addProperty("share_count", String.valueOf(count("shares", "user_id", p("user_id"))));
			r.addProperty("comment_count", String.valueOf(count("comments", "user_id", p("user_id"))));
			r.addProperty("favorite_count", String.valueOf(count("favorites", "user_id", p("user_id"))));
			return ok(r);
		} else if (op.equals("login")) {
			List<JsonObject> found = find(new String[] { "", "users", "user_name=user_name", "password=password" }, 2);
			if (found.isEmpty()) {
				return ok(obj("success", "false", "error", "用户名或密码错误"));
			}
			found.get(0).addProperty("login_time", now());
			return ok(account(found.get(0)));
		} else if (op.equals("register")) {
			if (count("users", "user_name", p("user_name")) > 0) {
				return ok(obj("success", "false", "error", "用户名已存在"));
			}
			JsonObject u = obj("user_id", String.valueOf(rows("users").size() + 1), "user_name", p("user_name"),
					"password", p("password"), "email", p("email"), "mobile", "", "login_time", now());
			rows("users").add(u);
			return ok(account(u));
		} else if (op.equals("password")) {
			List<JsonObject> found = find(new String[] { "", "users", "user_name=user_name", "password=password" }, 2);
			if (found.isEmpty()) {
				return ok(obj("success", "false"));
			}
			found.get(0).addProperty("password", p("newpassword"));
			return ok(obj("success", "true"));
		} else if (op.equals("mobile")) {
			List<JsonObject> found = find(new String[] { "", "users", "user_id=user_id", "password=password" }, 2);
			if (found.isEmpty()) {
				return ok(obj("status_code", "0", "status_message", "密码错误"));
			}
			found.get(0).addProperty("mobile", p("mobile"));
			return ok(obj("status_code", "1", "status_message", "修改成功"));
		} else if (op.equals("device")) {
			JsonObject r = obj("status_message", a[2]);
			r.addProperty("status_code", Integer.parseInt(a[1]));
			return ok(array(r));
		} else if (op.equals("card")) {
			return ok(obj("status_code", "0", "status_message", "阅读卡号或密码错误"));
		} else if (op.equals("version")) {
			return ok(data.getAsJsonObject("version").deepCopy());
		} else if (op.equals("ad")) {
			return rows("ads").size() == 0 ? obj("status_code", "0") : ok(rows("ads").deepCopy());
		}
		throw new IllegalStateException(op);
	}

	/** Matching rows, joined, without their text. */
	private JsonArray plain(String... a) {
		JsonArray out = new JsonArray();
		for (JsonObject r : select(a)) {
			r.remove("message");
			r.remove("text");
			out.add(r);
		}
		return out;
	}

	/** As plain, then paged and cut; maybe wrapped. */
	private JsonElement list(String[] a) {
		List<JsonElement> rows = plain(a).asList();
		int per = num(param.get("perpage_count"));
		if (per > 0) {
			int page = Math.max(num(param.get("page_no")), 1);
			rows = rows.subList(Math.min((page - 1) * per, rows.size()), Math.min(page * per, rows.size()));
		}
		String limit = p("show_num") != null ? p("show_num") : p("list_num") != null ? p("list_num") : p("list_count");
		if (limit != null) {
			rows = rows.subList(0, Math.min(Integer.parseInt(limit), rows.size()));
		}
		JsonArray out = new JsonArray();
		for (JsonElement r : rows) {
			out.add(r);
		}
		if (out.size() == 0 && Arrays.asList(a).contains("nodata")) {
			out.add(obj("status_code", "0", "status_message", "没有数据"));
		}
		String wrap = opt(a, "wrap:");
		if (wrap != null) {
			JsonObject w = new JsonObject();
			w.add(wrap, out);
			return w;
		}
		return out;
	}

	/** The first matching row, its text withheld when locked. */
	private JsonObject one(String[] a) {
		List<JsonObject> rows = select(a);
		if (rows.isEmpty()) {
			return null;
		}
		JsonObject r = rows.get(0);
		String lock = opt(a, "lock:");
		if (lock != null && !"1".equals(str(r.get(lock)))) {
			for (String f : new String[] { "message", "text" }) {
				if (r.has(f)) {
					r.addProperty(f, LOCKED);
				}
			}
		}
		for (String f : new String[] { "page_name", "title" }) {
			if (!r.has("subject") && r.has(f)) {
				r.add("subject", r.get(f));
			}
		}
		return r;
	}

	/** Records a row {kind, item_id, the COPY fields given, dateline, an id}, newest first. */
	private JsonObject add(String[] a) {
		JsonObject rec = obj("kind", a[2], "item_id", p(a[3]));
		for (String f : COPY) {
			if (p(f) != null) {
				rec.addProperty(f, p(f));
			}
		}
		rec.addProperty("dateline", now());
		rec.addProperty(a[1].equals("favorites") ? "favorite_id" : "id", String.valueOf(nextId++));
		JsonArray rows = new JsonArray();
		rows.add(rec);
		for (JsonElement e : rows(a[1])) {
			JsonObject r = e.getAsJsonObject();
			if (!(a[0].equals("put") && same(r.get("kind"), a[2]) && same(r.get("user_id"), p("user_id"))
					&& same(r.get("item_id"), p(a[3])))) {
				rows.add(r);
			}
		}
		data.add(a[1], rows);
		String reply = opt(a, "reply:");
		return reply != null ? ok(new JsonPrimitive(reply)) : done();
	}

	/** Copies of the rows of a[1], joined, that pass the filters in a[2..]. */
	private List<JsonObject> select(String[] a) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : rows(a[1])) {
			JsonObject r = e.getAsJsonObject().deepCopy();
			for (String t : a) {
				if (t.startsWith("join:")) {
					join(r, t.split(":"));
				}
			}
			if (matches(r, a, 2)) {
				out.add(r);
			}
		}
		return out;
	}

	/** The stored rows of a[1] that pass the filters in a[from..]. */
	private List<JsonObject> find(String[] a, int from) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : rows(a[1])) {
			if (matches(e.getAsJsonObject(), a, from)) {
				out.add(e.getAsJsonObject());
			}
		}
		return out;
	}

	private void join(JsonObject r, String[] j) {
		String[] k = j[2].split("=");
		for (JsonElement e : rows(j[1])) {
			JsonObject o = e.getAsJsonObject();
			if (same(o.get(k[k.length - 1]), str(r.get(k[0])))) {
				for (Map.Entry<String, JsonElement> m : o.entrySet()) {
					if (!r.has(m.getKey())) {
						r.add(m.getKey(), m.getValue().deepCopy());
					}
				}
				return;
			}
		}
	}

	private boolean matches(JsonObject r, String[] a, int from) {
		for (int i = from; i < a.length; i++) {
			String t = a[i];
			if (t.startsWith("join:") || t.startsWith("wrap:") || t.startsWith("lock:") || t.startsWith("reply:")
					|| t.startsWith("or:") || t.equals("nodata")) {
				continue;
			} else if (t.startsWith("kw:")) {
				String kw = p("keywords") == null ? "" : p("keywords").trim();
				boolean hit = false;
				for (String f : t.substring(3).split(",")) {
					hit |= kw.length() > 0 && str(r.get(f)) != null && str(r.get(f)).contains(kw);
				}
				if (!hit) {
					return false;
				}
			} else if (t.contains("@")) {
				String d = str(r.get(t.substring(0, t.indexOf('@'))));
				String[] ymd = d == null ? new String[0] : d.split("-");
				String[] keys = { "year", "month", "day" };
				for (int k = 0; k < 3; k++) {
					if (p(keys[k]) != null && (k >= ymd.length || !same(new JsonPrimitive(ymd[k]), p(keys[k])))) {
						return false;
					}
				}
			} else if (t.contains("=")) {
				String[] f = t.split("=");
				if (p(f[1]) == null || !same(r.get(f[0]), p(f[1]))) {
					return false;
				}
			} else {
				String[] f = t.split(":", 2);
				if (!same(r.get(f[0]), f[1])) {
					return false;
				}
			}
		}
		return true;
	}

	private int count(String coll, String... kv) {
		int n = 0;
		for (JsonElement e : rows(coll)) {
			boolean hit = true;
			for (int i = 0; i < kv.length; i += 2) {
				hit &= same(e.getAsJsonObject().get(kv[i]), kv[i + 1]);
			}
			n += hit ? 1 : 0;
		}
		return n;
	}

	/** Equal as text, or as numbers ("3" and 3.0); a missing field equals only a missing value. */
	private static boolean same(JsonElement a, String b) {
		String s = str(a);
		if (s == null || b == null) {
			return s == b;
		}
		if (s.equals(b)) {
			return true;
		}
		try {
			return Double.parseDouble(s) == Double.parseDouble(b);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String str(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int num(JsonElement e) {
		return e == null ? 0 : (int) Double.parseDouble(e.getAsString());
	}

	private String p(String name) {
		return str(param.get(name));
	}

	private static String opt(String[] a, String prefix) {
		for (String t : a) {
			if (t.startsWith(prefix)) {
				return t.substring(prefix.length());
			}
		}
		return null;
	}

	private static JsonObject obj(String... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.addProperty(kv[i], kv[i + 1]);
		}
		return o;
	}

	private static JsonArray array(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}

	private static JsonObject ok(JsonElement result) {
		JsonObject o = new JsonObject();
		o.add("result", result);
		return o;
	}

	private static JsonObject done() {
		return ok(obj("state_code", "1", "state_message", "操作成功"));
	}

	private static JsonObject error(String message) {
		return obj("error_msg", message);
	}

	private static JsonObject account(JsonObject user) {
		JsonObject r = user.deepCopy();
		r.remove("password");
		r.addProperty("success", "true");
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

}
