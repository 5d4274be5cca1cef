// Stand-in for the member club service at service.example:7900: /Metropolis/api/<cmd>.do (members,
// their session cookie and points, banners, coupon categories), /info/ (the club's info pages) and
// /img/ (banner and category images), and the terms page at terms.example:8086/app/. Members are
// keyed by account, the phone_enc of the taxi login; every reply has status "Success" or a message.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

	public static final class ClubMember {
		public final String account;
		public String password, name, email, gender;
		public LocalDate birthday;
		public int points;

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
	private int sessionSeq;

	Club(World w) {
		this.w = w;
		reset();
	}

	/** No members or sessions; the seeded banners and categories. */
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
	}

	private JsonObject banner(int linkType, String url) {
		return Http.obj("marqueeImgURL", SITE + "/img/banner-" + (banners.size() + 1) + ".png", "url", url,
				"couponID", null, "storeID", null, "categoryID", null, "subCategoryID", null, "activeID", null,
				"linkType", linkType);
	}

	ClubMember add(String account, String password, String name, String email, LocalDate birthday, String gender) {
		ClubMember m = new ClubMember(account);
		m.set(password, name, email, birthday, gender);
		m.points = WELCOME_POINTS;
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
		// Later issues: getCouponList, getStoreCoupons, getCouponInfo, exchangeCoupon,
		// getApplicableStoresInfo, getMemberCouponList, getMemberCouponInfo, getPointHistory.
		default:
		}
		ClubMember m = members.get(r.q("account"));
		if (m == null) return Reply.json(fail("查無此會員帳號"));
		switch (cmd) {
		case "getMemberPassword": return Reply.json(memberPassword(r, m));
		case "getMemberInfo":
			return Reply.json(ok("name", m.name, "email", m.email, "gender", m.gender,
					"birthdayDate", m.birthday.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"))));
		case "updateMemberInfo": return Reply.json(updateMemberInfo(r, m));
		case "getMemberPointInfo":
			// Later issues: points that expire, from the points history.
			return Reply.json(ok("membersPoints", String.valueOf(m.points), "expPoint", "0",
					"expPointDate", World.day(w.now()).substring(0, 4) + "/12/31"));
		default: return Reply.notFound(r.path);
		}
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
