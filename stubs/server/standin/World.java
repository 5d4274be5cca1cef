// Stand-in state shared by all the stand-in servers: the stand-in's clock, members with their
// handles and verified devices, cars, rides, places, taxi stands, banners and ads, the icon menu
// and the log, seeded by reset().
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.obtetec.net.Coder1;

import standin.Model.Banner;
import standin.Model.CallCaseAccount;
import standin.Model.Car;
import standin.Model.Coupon;
import standin.Model.Member;
import standin.Model.Place;
import standin.Model.Ride;
import standin.Model.Stand;
import standin.Model.State;

final class World {
	/** The number a new member dials to verify his phone, and the number the SMS goes to. */
	static final String DIAL = "025550123", DIAL_I = "+88625550123";
	static final String SMS = "0900000000", SMS_I = "+886900000000";
	static final String[] BANNER_CMDS = { "queryvehicleout", "queryvehiclewait", "queryvehicleoutnew",
			"queryadhorizontalnew" };

	private long base, offset;
	private int seq, handleSeq;
	final Map<String, Member> members = new LinkedHashMap<>();
	final Map<String, String> handles = new HashMap<>();    // handle -> phone
	final Map<String, String> devices = new HashMap<>();    // verified device uuid -> phone
	final Set<String> smsPending = new HashSet<>();         // uuids that asked to log in with no phone
	final List<Car> cars = new ArrayList<>();
	final List<Ride> rides = new ArrayList<>();
	final List<Place> places = new ArrayList<>();
	final Map<String, Stand> stands = new HashMap<>();     // NFC tag id -> taxi stand
	final Map<String, List<Banner>> banners = new LinkedHashMap<>();
	/** The icon menu and when it last changed. */
	final List<Banner> icons = new ArrayList<>();
	long iconsAt;
	final Map<String, Coupon> issued = new LinkedHashMap<>();  // coupon code -> coupon, to activate
	final Map<String, String> enterprises = new HashMap<>();    // enterprise id (upper case) -> name
	final List<String> logs = new ArrayList<>();
	final Map<String, CallCaseAccount> callCase = new HashMap<>();
	final List<Model.Ad> ads = new ArrayList<>();
	/** What members did with ads: id, page, action. */
	final List<String> adLogs = new ArrayList<>();
	/** The newest version of the app out, 0 before any update. */
	int latestVersion;
	/** Why the service takes no bookings now, "" while it takes them. */
	String bookingBlock = "";
	/** False while no driver takes a call: the service keeps new calls without a car. */
	boolean driversAnswer = true;
	/** The pins members corrected on the map: address text, "lat,lng", the member's phone. */
	final List<String[]> pinFixes = new ArrayList<>();
	final List<String> requests = new ArrayList<>();
	/** Each request's path and query string, as the app sent them. */
	final List<String> uris = new ArrayList<>();

	void reset() {
		base = System.currentTimeMillis() / 1000 * 1000;
		offset = 0;
		seq = handleSeq = 0;
		members.clear();
		handles.clear();
		devices.clear();
		smsPending.clear();
		rides.clear();
		issued.clear();
		logs.clear();
		requests.clear();
		uris.clear();
		callCase.clear();
		pinFixes.clear();
		adLogs.clear();
		latestVersion = 0;
		bookingBlock = "";
		driversAnswer = true;
		ads.clear();
		ads.add(new Model.Ad("H1", "have_car", "http://banner.example/img/have-car-1.png", "http://banner.example/page/have-car-1.html", 24.95, 25.20, 121.40, 121.70));
		ads.add(new Model.Ad("H2", "have_car", "http://banner.example/img/have-car-2.png", "http://banner.example/page/have-car-2.html", 24.95, 25.20, 121.40, 121.70));
		ads.add(new Model.Ad("K1", "have_car", "http://banner.example/img/kaohsiung-1.png", "http://banner.example/page/kaohsiung-1.html", 22.50, 22.80, 120.20, 120.45));
		ads.add(new Model.Ad("K2", "have_car", "http://banner.example/img/kaohsiung-2.png", "http://banner.example/page/kaohsiung-2.html", 22.50, 22.80, 120.20, 120.45));
		ads.add(new Model.Ad("P1", "popup", "http://banner.example/img/popup-1.png", "http://banner.example/page/popup-1.html", 24.95, 25.20, 121.40, 121.70));

		places.clear();
		places.add(new Place("台北車站", "3", "北平西路", "中正區", 25.047760, 121.517050, "train_station", "subway_station"));
		places.add(new Place("中正紀念堂", "21", "中山南路", "中正區", 25.035218, 121.521866, "tourist_attraction"));
		places.add(new Place("總統府", "122", "重慶南路一段", "中正區", 25.040000, 121.511944, "tourist_attraction"));
		places.add(new Place("西門町", "50", "漢中街", "萬華區", 25.042100, 121.508200, "shopping_mall"));
		places.add(new Place("台北101", "7", "信義路五段", "信義區", 25.033964, 121.564468, "shopping_mall"));
		places.add(new Place("台北市政府", "1", "市府路", "信義區", 25.037600, 121.564500, "city_hall"));
		places.add(new Place("國父紀念館", "505", "仁愛路四段", "大安區", 25.040170, 121.560300, "museum"));
		places.add(new Place("", "100", "忠孝東路四段", "大安區", 25.041600, 121.545000));
		places.add(new Place("國立臺灣大學", "1", "羅斯福路四段", "大安區", 25.017340, 121.539750, "university", "school"));
		places.add(new Place("臺北小巨蛋", "2", "南京東路四段", "松山區", 25.051400, 121.549800, "stadium"));
		places.add(new Place("松山機場", "340", "敦化北路", "松山區", 25.069400, 121.552500, "airport"));
		places.add(new Place("行天宮", "109", "民權東路二段", "中山區", 25.063100, 121.533900, "place_of_worship"));
		places.add(new Place("士林夜市", "101", "基河路", "士林區", 25.088000, 121.524000, "tourist_attraction"));
		// The airports the app lists for a reservation (DispatchReserveDesLoc), at its coordinates.
		places.add(new Place("桃園市", "臺灣桃園國際機場", "9", "航站南路", "大園區", 25.0796562, 121.2320283, "airport"));
		places.add(new Place("台中市", "臺中清泉崗機場", "168", "中航路一段", "沙鹿區", 24.2549769, 120.5989179, "airport"));
		places.add(new Place("高雄市", "高雄國際航空站", "", "中山四路", "小港區", 22.5746339, 120.3426181, "airport"));
		places.add(new Place("臺東縣", "臺東航空站", "1100", "民航路", "臺東市", 22.7570882, 121.1038594, "airport"));

		stands.clear();
		stands.put("TPE0001", new Stand(places.get(0), "東三門計程車招呼站"));
		stands.put("TPE0002", new Stand(places.get(4), "信義路側排班區"));

		cars.clear();
		cars.add(new Car("B002", "1201", '1', 25.0501, 121.5182));
		cars.add(new Car("B002", "1202", '1', 25.0330, 121.5235));
		cars.add(new Car("B002", "1203", '2', 25.0355, 121.5620));
		cars.add(new Car("B002", "1204", '1', 25.0660, 121.5510));
		cars.add(new Car("B002", "1205", 'a', 25.0440, 121.5070));
		cars.add(new Car("B006", "6601", '1', 25.0420, 121.5580));
		cars.add(new Car("B006", "6602", '1', 25.0200, 121.5370));
		cars.add(new Car("B006", "6603", '1', 25.0610, 121.5320));
		cars.add(new Car("B006", "6604", '1', 25.0490, 121.5470));
		cars.add(new Car("B006", "6605", '2', 25.0385, 121.5135));

		enterprises.clear();
		enterprises.put("TMC0168", "台北車隊管理中心");
		enterprises.put("ENT5501", "東方商務股份有限公司");

		banners.clear();
		for (String cmd : BANNER_CMDS) {
			List<Banner> l = new ArrayList<>();
			l.add(new Banner("", "3", "http://banner.example/img/" + cmd + "-1.png",
					"http://banner.example/page/" + cmd + "-1.html"));
			// A page of the app (a PayDB PageMgr target).
			l.add(new Banner("", "1", "http://banner.example/img/" + cmd + "-2.png", "PaySigningMgrQuery"));
			banners.put(cmd, l);
		}
		List<Banner> ads = new ArrayList<>();
		ads.add(new Banner("ad1", "3", "http://banner.example/img/ad1.png", "http://banner.example/page/ad1.html"));
		ads.add(new Banner("ShareWithFriend", "1", "http://banner.example/img/ad2.png", "ShareWithFriend"));
		banners.put("queryadverticalnew", ads);

		icons.clear();
		for (String id : new String[] { "PayCardMgr", "PayCouponMgr", "PaySigningMgr", "Activity_Home", "CommercialMainPage" })
			icons.add(new Banner(id, "1", "http://icons.example:8086/pngs/menu_" + id + ".png", ""));
		Banner web = new Banner("news", "3", "http://icons.example:8086/pngs/menu_news.png", "http://banner.example/page/news.html");
		web.phone = "Y";
		web.gps = "N";
		icons.add(web);
		iconsAt = now();
	}

	long now() {
		return base + offset;
	}

	void advance(long seconds) {
		offset += seconds * 1000;
		update();
	}

	/** Brings every ride (and so every car on a ride) up to the clock. */
	void update() {
		long t = now();
		for (Ride r : rides) {
			// A call kept without a car is taken by its car's driver once drivers answer again.
			if (r.state == State.SEARCHING && driversAnswer)
				r.taken(t);
			r.update(t);
		}
	}

	/**
	 * A new member; the password is issued by the service when empty. Two coupons come with it,
	 * the second for 優良's activity (act id AB006).
	 */
	Member addMember(String phone, String password, boolean verified) {
		if (password == null || password.length() == 0)
			password = String.format("%06d", Math.floorMod((phone + "/" + members.size()).hashCode(), 1000000));
		Member m = new Member(phone, password, verified);
		String tail = phone.substring(Math.max(0, phone.length() - 4));
		m.coupons.add(new Coupon("CP" + tail + "01", "50", day(now() + 30L * 24 * 60 * Model.MIN), "大都會"));
		m.coupons.add(new Coupon("CP" + tail + "02", "100", day(now() + 60L * 24 * 60 * Model.MIN), "優良"));
		m.coupons.get(1).actId = "AB006";
		members.put(phone, m);
		return m;
	}

	String issueHandle(String phone) {
		String h = String.format("%08x%04d", (phone + "/" + handleSeq).hashCode(), ++handleSeq);
		handles.put(h, phone);
		return h;
	}

	/** The dial-to-verify call: a call to the service's number verifies the calling phone. */
	boolean phoneCall(String fromPhone, String toNumber) {
		if (!local(toNumber).equals(local(DIAL))) return false;
		String phone = local(fromPhone);
		Member m = members.get(phone);
		if (m == null) m = addMember(phone, "", true);
		m.verified = true;
		if (m.pendingUuid != null) devices.put(m.pendingUuid, phone);
		m.pendingUuid = null;
		return true;
	}

	/** The SMS registration: "認證密碼:"+Coder1.Encode(uuid) binds that device to the sender. */
	boolean sms(String fromPhone, String toNumber, String text) {
		String prefix = "認證密碼:";
		if (!local(toNumber).equals(local(SMS)) || text == null || !text.startsWith(prefix)) return false;
		String code = text.substring(prefix.length());
		String uuid = code.length() == 0 ? null : Coder1.Decode(code);
		if (uuid == null || !smsPending.remove(uuid)) return false;
		String phone = local(fromPhone);
		Member m = members.get(phone);
		if (m == null) m = addMember(phone, "", true);
		m.verified = true;
		devices.put(uuid, phone);
		return true;
	}

	/** "+886 2 5550-123" and "02-5550123" alike become "025550123". */
	static String local(String number) {
		String d = number == null ? "" : number.replaceAll("[^0-9]", "");
		return d.startsWith("886") ? "0" + d.substring(3) : d;
	}

	String workId(String group) {
		return new SimpleDateFormat("yyyyMMdd").format(new Date(now())) + group + String.format("%04d", ++seq);
	}

	Ride ride(String workId) {
		for (Ride r : rides)
			if (r.workId.equals(workId)) return r;
		return null;
	}

	/** The member's newest ride still waiting for its car or its passenger, or null. */
	Ride waitingRide(String phone) {
		for (int i = rides.size() - 1; i >= 0; i--) {
			Ride r = rides.get(i);
			if (r.phone.equals(phone) && r.waiting()) return r;
		}
		return null;
	}

	Car car(String mid) {
		for (Car c : cars)
			if (c.mid.equals(mid)) return c;
		return null;
	}

	/** The nearest free car of the group (any group when null) within 10 km, or null. */
	Car nearestFree(double lat, double lng, String group) {
		Car best = null;
		double bd = 10000;
		for (Car c : cars) {
			if (c.state != '1' || (group != null && !group.equals(c.group))) continue;
			double[] p = c.pos(now());
			double d = Model.dist(lat, lng, p[0], p[1]);
			if (d <= bd) {
				best = c;
				bd = d;
			}
		}
		return best;
	}

	Place nearest(double lat, double lng) {
		Place best = null;
		for (Place p : places)
			if (best == null || Model.dist(lat, lng, p.lat, p.lng) < Model.dist(lat, lng, best.lat, best.lng))
				best = p;
		return best;
	}

	/** A place's id in Google's place APIs. */
	String placeId(Place p) {
		return "P" + places.indexOf(p);
	}

	/** The place of an id placeId gave, or null. */
	Place place(String id) {
		try {
			return places.get(Integer.parseInt(id.substring(1)));
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The place whose name, street or address the text holds (or holds the text), or null. */
	Place find(String text) {
		if (text == null || text.trim().length() == 0) return null;
		String t = text.replace("臺北", "台北").trim();
		for (Place p : places)
			if ((p.name.length() > 0 && t.contains(p.name)) || t.contains(p.route + p.number) || p.address().contains(t))
				return p;
		return null;
	}

	static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}
}
