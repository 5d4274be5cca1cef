// Stand-in for the member club service at service.example:7900: /Metropolis/api/<cmd>.do (members,
// their session cookie and points, banners, coupon categories, a catalogue of stores with branches
// and coupons, exchanges into tickets, the points history), /info/ (the club's info pages) and /img/
// (images), and the terms page at terms.example:8086/app/. Members are keyed by account, the
// phone_enc of the taxi login; every reply has status "Success" or a message. Points expire at the
// end of the year after the one they were earned in, the oldest spent first.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtetec.net.Coder1;

import standin.Http.Reply;
import standin.Http.Request;

public final class Club {
	static final String SITE = "http://service.example:7900";
	static final String COOKIE = "JSESSIONID";
	/** Points a new member starts with. */
	static final int WELCOME_POINTS = 100;
	/** The sections of the info page, the anchors Activity_Setting's buttons open, with titles. */
	static final String[][] INFO = { { "bonus", "紅利說明" }, { "customer", "客服中心" }, { "terms", "會員條款" },
			{ "summary", "隱私權政策" }, { "qa", "常見問題" }, { "info", "關於紅利中心" }, { "howuse", "使用說明" } };

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	public static final class ClubMember {
		public final String account;
		public String password, name, email, gender;
		public LocalDate birthday;
		public int points;
		public final List<Ticket> tickets = new ArrayList<>();
		final List<PointEntry> history = new ArrayList<>();

		ClubMember(String account) {
			this.account = account;
		}

		void set(String password, String name, String email, LocalDate birthday, String gender) {
			this.password = password;
			this.name = name;
			this.email = email;
			this.birthday = birthday;
			this.gender = gender;
		}

		/** Points earned on that day, with their line in the points history. */
		public void earn(String title, int points, LocalDate day) {
			this.points += points;
			history.add(new PointEntry(title, SITE + "/img/points.png", points, 0, day));
		}

		/** Points that expire at the end of this year: those earned before it, less all spent. */
		int expiring(LocalDate today) {
			int earned = 0, spent = 0;
			for (PointEntry e : history)
				if (e.points < 0) spent -= e.points;
				else if (e.day.getYear() < today.getYear()) earned += e.points;
			return Math.max(0, Math.min(points, earned - spent));
		}
	}

	/** A line of the points history: points earned (type 0) or spent on a coupon (its type). */
	static final class PointEntry {
		final String title, imgURL;
		final int points, type;
		final LocalDate day;

		PointEntry(String title, String imgURL, int points, int type, LocalDate day) {
			this.title = title;
			this.imgURL = imgURL;
			this.points = points;
			this.type = type;
			this.day = day;
		}
	}

	static final class Branch {
		final String name, tel, address;
		final double lat, lng;

		Branch(String name, String tel, String address, double lat, double lng) {
			this.name = name;
			this.tel = tel;
			this.address = address;
			this.lat = lat;
			this.lng = lng;
		}
	}

	static final class Store {
		final String id, name, imgURL;
		final List<Branch> branches = new ArrayList<>();

		Store(String id, String name) {
			this.id = id;
			this.name = name;
			this.imgURL = SITE + "/img/store-" + id + ".png";
		}

		Store branch(String name, String tel, String address, double lat, double lng) {
			branches.add(new Branch(this.name + name, tel, address, lat, lng));
			return this;
		}

		/** The branches, nearest to lat/lng first. */
		List<Branch> near(double lat, double lng) {
			List<Branch> b = new ArrayList<>(branches);
			b.sort(Comparator.comparingDouble(x -> Model.dist(lat, lng, x.lat, x.lng)));
			return b;
		}
	}

	/** Coupon types: 1 shown at the counter, 2 mailed, 3/4 a pin code, 5 a barcode, 6 a QR code. */
	static final class Coupon {
		final String id, name, category, sub, description;
		final Store store;
		final int type, points, limit;
		final LocalDate expiry;   // null: no time limit
		int stock;

		Coupon(String id, Store store, String sub, String name, int type, int points, int stock, int limit,
				LocalDate expiry, String description) {
			this.id = id;
			this.store = store;
			this.sub = sub;
			this.category = sub.substring(0, 1);   // a sub-category's id begins with its category's
			this.name = name;
			this.type = type;
			this.points = points;
			this.stock = stock;
			this.limit = limit;
			this.expiry = expiry;
			this.description = description;
		}

		String imgURL() {
			return SITE + "/img/coupon-" + id + ".png";
		}

		String expiration() {
			return expiry == null ? null : expiry.format(DAY);
		}
	}

	/** One coupon a member got; an exchange of num coupons makes num tickets under one order. */
	public static final class Ticket {
		public final String ordersID, ticketID, codeSN;
		final Coupon coupon;
		/** 1 usable, 5 a mailed coupon not yet sent. */
		public int status;
		public String name, phone, address;

		Ticket(String ordersID, String ticketID, Coupon coupon) {
			this.ordersID = ordersID;
			this.ticketID = ticketID;
			this.coupon = coupon;
			this.codeSN = coupon.type < 3 ? null : (coupon.type == 5 ? "4710" : "MB") + ticketID.substring(1);
			this.status = coupon.type == 2 ? 5 : 1;
		}
	}

	static final class Category {
		final String id, name;
		/** Subcategories: {id, name}. */
		final List<String[]> subs = new ArrayList<>();

		Category(String id, String name, String... subs) {
			this.id = id;
			this.name = name;
			for (int i = 0; i + 1 < subs.length; i += 2)
				this.subs.add(new String[] { subs[i], subs[i + 1] });
		}
	}

	private final World w;
	final Map<String, ClubMember> members = new LinkedHashMap<>();
	final Map<String, String> sessions = new HashMap<>();   // cookie value -> account
	final List<JsonObject> banners = new ArrayList<>();
	final List<Category> categories = new ArrayList<>();
	final Map<String, Store> stores = new LinkedHashMap<>();
	final Map<String, Coupon> coupons = new LinkedHashMap<>();
	private int sessionSeq, orderSeq, ticketSeq;

	Club(World w) {
		this.w = w;
		reset();
	}

	/** No members, sessions or tickets; the seeded banners, categories, stores and coupons. */
	void reset() {
		members.clear();
		sessions.clear();
		banners.clear();
		banners.add(banner(0, SITE + "/info/index_info_new.html#bonus"));
		banners.add(banner(2, null));
		banners.add(banner(0, SITE + "/info/index_info_new.html#howuse"));
		categories.clear();
		categories.add(new Category("1", "美食", "11", "咖啡", "12", "速食"));
		categories.add(new Category("2", "生活", "21", "無"));
		categories.add(new Category("3", "交通"));
		stores.clear();
		Store cafe = store(new Store("S1", "晨光咖啡")
				.branch("站前店", "02-2311-0001", "台北市中正區館前路12號", 25.046600, 121.515500)
				.branch("信義店", "02-2722-0002", "台北市信義區松高路19號", 25.039100, 121.567300));
		Store burger = store(new Store("S2", "好味漢堡")
				.branch("中山店", "02-2521-0003", "台北市中山區南京西路8號", 25.052200, 121.520300));
		coupons.clear();
		LocalDate end = today().withDayOfYear(1).plusYears(2).minusDays(1);
		for (Coupon c : new Coupon[] {
				new Coupon("C1", cafe, "11", "美式咖啡一杯", 5, 300, 50, 5, end, "中杯美式咖啡一杯，冰熱皆可。"),
				new Coupon("C2", cafe, "11", "拿鐵買一送一", 6, 500, 20, 2, end, "購買任一杯拿鐵，第二杯免費。"),
				new Coupon("C3", cafe, "11", "咖啡豆禮盒", 2, 1200, 5, 1, null, "精選咖啡豆兩包，宅配到府。"),
				new Coupon("C4", burger, "12", "漢堡套餐", 3, 800, 10, 3, end, "經典漢堡、薯條與飲料各一。") })
			coupons.put(c.id, c);
		orderSeq = ticketSeq = 0;
	}

	private Store store(Store s) {
		stores.put(s.id, s);
		return s;
	}

	LocalDate today() {
		return Instant.ofEpochMilli(w.now()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private JsonObject banner(int linkType, String url) {
		return Http.obj("marqueeImgURL", SITE + "/img/banner-" + (banners.size() + 1) + ".png", "url", url,
				"couponID", null, "storeID", null, "categoryID", null, "subCategoryID", null, "activeID", null,
				"linkType", linkType);
	}

	ClubMember add(String account, String password, String name, String email, LocalDate birthday, String gender) {
		ClubMember m = new ClubMember(account);
		m.set(password, name, email, birthday, gender);
		m.earn("加入會員", WELCOME_POINTS, today());
		members.put(account, m);
		return m;
	}

	/** /Metropolis/api/<cmd>.do; the parameters come as a query string (GET) or a form (POST). */
	Reply api(Request r) {
		String cmd = r.rest.endsWith(".do") ? r.rest.substring(0, r.rest.length() - 3) : r.rest;
		switch (cmd) {
		case "getBannerList": return Reply.json(ok("indexBannerList", Http.list(banners)));
		case "getCouponCategoryList": return Reply.json(categoryList());
		case "insertMember": return Reply.json(insertMember(r));
		case "memberLogin": return memberLogin(r);
		case "isMemberSessionAlive":
			return Reply.json(session(r) != null ? ok() : fail("連線逾時，請重新登入"));
		case "getCouponList": return Reply.json(couponList(r));
		case "getStoreCoupons": return Reply.json(storeCoupons(r));
		case "getCouponInfo": return Reply.json(couponInfo(r));
		case "getApplicableStoresInfo": return Reply.json(applicableStores(r));
		case "exchangeCoupon": return Reply.json(exchangeCoupon(r));
		default:
		}
		ClubMember m = members.get(r.q("account"));
		if (m == null) return Reply.json(fail("查無此會員帳號"));
		switch (cmd) {
		case "getMemberPassword": return Reply.json(memberPassword(r, m));
		case "getMemberInfo":
			return Reply.json(ok("name", m.name, "email", m.email, "gender", m.gender,
					"birthdayDate", m.birthday.format(DAY)));
		case "updateMemberInfo": return Reply.json(updateMemberInfo(r, m));
		case "getMemberPointInfo":
			return Reply.json(ok("membersPoints", String.valueOf(m.points), "expPoint",
					String.valueOf(m.expiring(today())), "expPointDate", today().getYear() + "/12/31"));
		case "getMemberCouponList": return Reply.json(memberCoupons(m));
		case "getMemberCouponInfo": return Reply.json(memberCouponInfo(r, m));
		case "getPointHistory": return Reply.json(pointHistory(r, m));
		default: return Reply.notFound(r.path);
		}
	}

	/**
	 * One row per store with coupons of the category, sub-category ("" or "null": any) and points
	 * range asked: its cheapest such coupon and how many it has; nearest (branch) to lat/lng first.
	 */
	private JsonObject couponList(Request r) {
		Integer least = number(r.q("leastNeedPoint"), 0), most = number(r.q("maximumNeedPoint"), Integer.MAX_VALUE);
		if (least == null || most == null) return fail("兌換點數格式不正確");
		double lat = Double.parseDouble(r.q("lat")), lng = Double.parseDouble(r.q("lng"));
		List<JsonObject> rows = new ArrayList<>();
		for (Store s : stores.values()) {
			Coupon first = null;
			int n = 0;
			for (Coupon c : coupons.values()) {
				if (c.store != s || !any(r.q("categoryID"), c.category) || !any(r.q("subCategoryID"), c.sub)
						|| c.points < least || c.points > most) continue;
				n++;
				if (first == null || c.points < first.points) first = c;
			}
			if (first == null) continue;
			Branch b = s.near(lat, lng).get(0);
			rows.add(Http.obj("storeID", s.id, "storeName", s.name, "storeImgURL", s.imgURL, "storeCouponsCount",
					String.valueOf(n), "couponID", first.id, "couponCount", String.valueOf(first.stock),
					"couponExchangePoint", String.valueOf(first.points), "alwaysTop", false, "couponName", first.name,
					"storeBranchDistance", Math.round(Model.dist(lat, lng, b.lat, b.lng))));
		}
		rows.sort(Comparator.comparingDouble(o -> o.get("storeBranchDistance").getAsDouble()));
		return ok("couponsList", Http.list(rows));
	}

	private static boolean any(String asked, String value) {
		return asked.length() == 0 || asked.equals("null") || asked.equals(value);
	}

	/** A whole number of points, dflt when not given, null when not a number. */
	private static Integer number(String s, int dflt) {
		if (s.trim().length() == 0) return dflt;
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private JsonObject storeCoupons(Request r) {
		Store s = stores.get(r.q("storeID"));
		if (s == null) return fail("查無此商家");
		JsonArray a = new JsonArray();
		for (Coupon c : coupons.values())
			if (c.store == s)
				a.add(Http.obj("couponID", c.id, "couponImgURL", c.imgURL(), "couponName", c.name,
						"couponExchangePoint", String.valueOf(c.points), "couponCount", String.valueOf(c.stock)));
		return ok("storeName", s.name, "storeImgURL", s.imgURL, "storeCouponsList", a);
	}

	/** The coupon's page; couponCount is how many one exchange may take. */
	private JsonObject couponInfo(Request r) {
		Coupon c = coupons.get(r.q("couponID"));
		if (c == null) return fail("查無此優惠券");
		return couponPage(c, r, "couponCount", Math.min(c.stock, c.limit));
	}

	private static JsonObject couponPage(Coupon c, Request r, Object... kv) {
		Branch near = c.store.near(Double.parseDouble(r.q("lat")), Double.parseDouble(r.q("lng"))).get(0);
		return Http.put(ok("couponType", c.type, "couponID", c.id, "storeID", c.store.id, "couponName", c.name,
				"storeName", c.store.name, "nearbyStoreName", near.name, "couponExchangePoint", String.valueOf(c.points),
				"couponExpiration", c.expiration(), "couponDescription", c.description,
				"couponSpec", "每張限兌換一份，不得折現。", "couponNote", "請於使用期限內出示本券，逾期無效。",
				"couponImgURL", c.imgURL(), "couponClauseInfo", "本活動內容以店家公告為準。"), kv);
	}

	/** The store's branches, nearest to lat/lng first, under the key the app reads. */
	private JsonObject applicableStores(Request r) {
		Store s = stores.get(r.q("storeID"));
		if (s == null) return fail("查無此商家");
		double lat = Double.parseDouble(r.q("lat")), lng = Double.parseDouble(r.q("lng"));
		JsonArray a = new JsonArray();
		for (Branch b : s.near(lat, lng))
			a.add(Http.obj("applicableStoreName", b.name, "applicableStoreTEL", b.tel, "applicableStoreADD", b.address,
					"applicableStoreLatitude", String.valueOf(b.lat), "applicableStoreLongitude", String.valueOf(b.lng),
					"applicableStoreDistance", Math.round(Model.dist(lat, lng, b.lat, b.lng))));
		return ok("storeName", s.name, "storeImgURL", s.imgURL, "couponCategoryList", a);
	}

	/** For the member of the session: num of the coupon, and for a mailed one where to send it. */
	private JsonObject exchangeCoupon(Request r) {
		String account = session(r);
		if (account == null || !account.equals(r.q("account"))) return fail("連線逾時，請重新登入");
		Coupon c = coupons.get(r.q("couponID"));
		if (c == null) return fail("查無此優惠券");
		Integer num = number(r.q("num"), 0);
		if (num == null || num < 1 || num > c.limit) return fail("兌換數量不正確");
		if (c.type == 2 && (r.q("name").isEmpty() || r.q("phoneNumber").isEmpty() || r.q("address").isEmpty()))
			return fail("請填寫收件人資料");
		String error = exchange(members.get(account), c, num, r.q("name"), r.q("phoneNumber"), r.q("address"));
		return error == null ? ok() : fail(error);
	}

	/** Takes the points and the stock, issues the tickets and writes the points history; or why not. */
	String exchange(ClubMember m, Coupon c, int num, String name, String phone, String address) {
		if (c.stock < num) return "優惠券數量不足";
		if (m.points < c.points * num) return "點數不足，無法兌換";
		m.points -= c.points * num;
		c.stock -= num;
		String order = "O" + (++orderSeq);
		for (int i = 0; i < num; i++) {
			Ticket t = new Ticket(order, String.format("T%08d", ++ticketSeq), c);
			t.name = name;
			t.phone = phone;
			t.address = address;
			m.tickets.add(0, t);
		}
		m.history.add(new PointEntry(c.store.name, c.store.imgURL, -c.points * num, c.type, today()));
		return null;
	}

	private JsonObject memberCoupons(ClubMember m) {
		JsonArray a = new JsonArray();
		for (Ticket t : m.tickets)
			a.add(Http.obj("couponType", t.coupon.type, "couponExchangeStatus", t.status, "couponImgURL",
					t.coupon.imgURL(), "couponID", t.coupon.id, "storeName", t.coupon.store.name, "couponName",
					t.coupon.name, "couponExchangePoint", String.valueOf(t.coupon.points), "ticketID", t.ticketID,
					"ordersID", t.ordersID));
		return ok("searchMemberCouponList", a);
	}

	private JsonObject memberCouponInfo(Request r, ClubMember m) {
		for (Ticket t : m.tickets)
			if (t.ticketID.equals(r.q("ticketID")) && t.ordersID.equals(r.q("ordersID")))
				return couponPage(t.coupon, r, "codeSN", t.codeSN, "transportStatus", t.status == 5 ? "未出貨" : null);
		return fail("查無此兌換券");
	}

	/** The month's (queryMonth "yyyy-MM") points earned and spent, latest first. */
	private JsonObject pointHistory(Request r, ClubMember m) {
		JsonArray a = new JsonArray();
		for (int i = m.history.size() - 1; i >= 0; i--) {
			PointEntry e = m.history.get(i);
			if (e.day.toString().startsWith(r.q("queryMonth") + "-"))
				a.add(Http.obj("title", e.title, "pointHistory", (e.points > 0 ? "+" : "") + e.points,
						"date", e.day.format(DAY), "storeImgURL", e.imgURL, "exchangeType", e.type));
		}
		return ok("pointHistoryList", a);
	}

	private JsonObject categoryList() {
		JsonArray a = new JsonArray();
		for (Category c : categories) {
			JsonArray subs = new JsonArray();
			for (String[] s : c.subs)
				subs.add(Http.obj("subCategoryID", s[0], "subCategoryName", s[1]));
			a.add(Http.obj("categoryID", c.id, "categoryName", c.name,
					"categoryItemIMGURL", SITE + "/img/category-" + c.id + ".png", "couponSubCategoryList", subs));
		}
		return ok("count", a.size(), "couponCategoryList", a);
	}

	private JsonObject insertMember(Request r) {
		String account = r.q("account");
		if (account.length() == 0) return fail("請先登入叫車會員");
		if (members.containsKey(account)) return fail("此帳號已經是紅利會員，請直接登入");
		String error = profileError(r);
		if (error != null) return fail(error);
		add(account, r.q("password"), r.q("name"), r.q("email"), date(r.q("birthday")), r.q("gender"));
		return ok();
	}

	/** Success sets a new session cookie, which isMemberSessionAlive then knows. */
	private Reply memberLogin(Request r) {
		ClubMember m = members.get(r.q("account"));
		if (m == null) return Reply.json(fail("此帳號尚未加入紅利會員"));
		if (!m.password.equals(r.q("password"))) return Reply.json(fail("密碼錯誤，請重新輸入"));
		String id = String.format("%08x%04d", m.account.hashCode(), ++sessionSeq);
		sessions.put(id, m.account);
		Reply reply = Reply.json(ok("membersName", m.name));
		reply.cookie = COOKIE + "=" + id + "; Path=/Metropolis";
		return reply;
	}

	/** The password goes by SMS to the phone whose masked number (partial_id) the app shows. */
	private JsonObject memberPassword(Request r, ClubMember m) {
		String phone = Coder1.Decode(m.account);
		if (phone == null || !TaxiApi.masked(phone).equals(r.q("partial_id"))) return fail("會員資料不符");
		return ok();
	}

	private JsonObject updateMemberInfo(Request r, ClubMember m) {
		String error = profileError(r);
		if (error != null) return fail(error);
		m.set(r.q("password"), r.q("name"), r.q("email"), date(r.q("birthday")), r.q("gender"));
		return ok();
	}

	private static String profileError(Request r) {
		int pw = r.q("password").length();
		if (pw < 6 || pw > 12) return "密碼長度必需6~12碼";
		if (r.q("name").length() == 0) return "請輸入姓名";
		if (!r.q("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return "Email 格式不正確";
		if (date(r.q("birthday")) == null) return "生日格式不正確";
		if (!r.q("gender").matches("[01]")) return "請輸入性別";
		return null;
	}

	/** A birthday as register sends it ("yyyy-MM-dd", or "yyyy-M-d") or as update does ("yyyyMMdd"). */
	static LocalDate date(String s) {
		try {
			if (s.matches("\\d{8}"))
				return LocalDate.parse(s, DateTimeFormatter.BASIC_ISO_DATE);
			String[] p = s.split("-");
			return p.length == 3 ? LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])) : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The account of the request's session cookie, or null. */
	private String session(Request r) {
		if (r.cookie == null) return null;
		for (String c : r.cookie.split(";\\s*"))
			if (c.startsWith(COOKIE + "=")) {
				String account = sessions.get(c.substring(COOKIE.length() + 1));
				if (account != null) return account;
			}
		return null;
	}

	/** /info/index_info_new.html: one page with a section per INFO anchor. */
	Reply info(Request r) {
		if (!r.rest.equals("index_info_new.html")) return Reply.notFound(r.path);
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>紅利中心</title></head><body>");
		for (String[] s : INFO)
			b.append("<h2 id=\"").append(s[0]).append("\">").append(s[1]).append("</h2><p>").append(s[1])
					.append("的內容，詳見<a href=\"").append(SITE).append("/info/index_info_new.html#terms\">會員條款</a>與")
					.append("<a href=\"http://terms.example:8086/app/service-terms.html\">服務條款</a>。</p>");
		return Reply.html(b.append("</body></html>").toString());
	}

	/** terms.example:8086/app/service-terms.html, the page Activity_MemberRight shows before consent. */
	Reply terms(Request r) {
		if (!r.rest.equals("service-terms.html")) return Reply.notFound(r.path);
		return Reply.html("<html><head><meta charset=\"utf-8\"><title>服務條款</title></head><body><h1>服務條款</h1>"
				+ "<p>加入紅利會員即表示您同意本服務條款。</p></body></html>");
	}

	private static JsonObject ok(Object... kv) {
		return Http.put(Http.obj("status", "Success", "message", ""), kv);
	}

	private static JsonObject fail(String message) {
		return Http.obj("status", "Fail", "message", message);
	}
}
