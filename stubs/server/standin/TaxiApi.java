// Stand-in for the taxi service's servers: www.taxi.example:8086/api/index.py (login, ed, up, log,
// nfc_check, query, cmd, abort, getcar, getcar2, param, validate, getcond, ciz, comment2, and the
// later version's callcase_login and addr_fix; the call-case wallet page at wallet.example),
// dispatch-api.example:8087/api.20141020/index.py (dispatch, verifycard),
// pay-gw.example:8083/paygw.20141020/act.do (qry_coupon, open_coupon, credit_log, pay_detail,
// driver_msg, fare_est) and car-locator.example:8084/locate/get.do (ride_cep, carlist). Every
// answer comes from World.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtetec.net.Coder1;
import com.obtetec.net.Coder2;

import standin.Http.Reply;
import standin.Http.Request;
import standin.Model.Addr;
import standin.Model.CallCaseAccount;
import standin.Model.Car;
import standin.Model.Coupon;
import standin.Model.Member;
import standin.Model.Place;
import standin.Model.Ride;
import standin.Model.Stand;
import standin.Model.State;

final class TaxiApi {
	static final String MBC_URL = "http://service.example:7900/Metropolis/api/";
	static final String MBC_INFO_URL = "http://service.example:7900/info/";
	static final String SERVICE_PHONE = "55688";

	private final World w;

	TaxiApi(World w) {
		this.w = w;
	}

	/** www.taxi.example:8086/api/index.py/<cmd>. */
	Reply taxiService(Request r) {
		switch (r.rest) {
		case "login": return Reply.json(login(r));
		case "log":
			w.logs.add(r.s("log"));
			return Reply.json(Http.ok());
		case "nfc_check": return Reply.json(nfcCheck(r));
		default:
		}
		Member m = member(r);
		if (m == null) return Reply.json(Http.error(2, "連線已逾時，請重新登入"));
		switch (r.rest) {
		case "ed": return Reply.json(profile(Http.ok(), m));
		case "query": return Reply.json(query(m));
		case "cmd": return Reply.json(cmd(r, m));
		case "abort": return Reply.json(abort(m));
		case "getcar": return Reply.json(getcar(r, m));
		case "getcar2": return Reply.json(getcar2(r, m));
		case "param": return Reply.json(param(m));
		case "up": return Reply.json(update(r, m));
		case "validate":
			return Reply.json(w.find(r.s("addr")) != null ? Http.ok() : Http.error(81, "無法確認此地址的位置。"));
		case "getcond": return Reply.json(getcond(r));
		case "ciz": return Reply.json(ciz(r));
		case "comment2": return Reply.json(comment(r, m));
		case "callcase_login": return Reply.json(callCaseLogin(r));
		case "mpoint_balance": return Reply.json(Http.ok("balance", m.mpoints));
		case "signing_bills": return Reply.json(signingBills(m));
		case "signing_url": return Reply.json(Http.ok("url", "http://banner.example/page/signing-apply.html"));
		case "card_auth": return Reply.json(cardAuth(r, m));
		case "booking_setting": return Reply.json(bookingSettings());
		case "booking_list": return Reply.json(bookings(m, true));
		case "booking_pending": return Reply.json(bookings(m, false));
		case "ad_list": return Reply.json(ads(r));
		case "ad_log":
			w.adLogs.add(r.s("id") + "|" + r.s("page") + "|" + r.s("action"));
			return Reply.json(Http.ok());
		case "update_alert": return Reply.json(updateAlert(r));
		case "addr_fix":
			w.pinFixes.add(new String[] { r.s("addr"), r.s("coor"), m.phone });
			return Reply.json(Http.ok());
		default: return Reply.notFound(r.path);
		}
	}

	/** The settings of the taxi business's booking forms. */
	private JsonObject bookingSettings() {
		JsonArray a = new JsonArray();
		for (com.google.gson.JsonElement f : businessInfo(null).getAsJsonArray("list").get(0).getAsJsonObject().getAsJsonArray("forms")) {
			String type = f.getAsJsonObject().get("type").getAsString();
			if (!type.equals("CallTaxi"))
				a.add(Http.obj("form_type", type, "title", f.getAsJsonObject().get("title").getAsString()));
		}
		return Http.ok("settings", a);
	}

	/** The member's reservations the service has confirmed (agreed), or those still waiting for it. */
	private JsonObject bookings(Member m, boolean confirmed) {
		JsonArray a = new JsonArray();
		for (Ride ride : w.rides)
			if (ride.phone.equals(m.phone) && ride.state == State.RESERVED && ride.agreed == confirmed)
				a.add(Http.obj("id", ride.workId, "state", confirmed ? "confirmed" : "pending", "time", Http.time(ride.needAt)));
		return Http.ok("bookings", a);
	}

	/** The ads of the kind that run where the member is. */
	private JsonObject ads(Request r) {
		JsonArray a = new JsonArray();
		double lat = Double.parseDouble(r.s("lat")), lng = Double.parseDouble(r.s("lng"));
		for (Model.Ad ad : w.ads)
			if (ad.type.equals(r.s("type")) && ad.runsAt(lat, lng))
				a.add(Http.obj("id", ad.id, "format", "image", "image_url", ad.image, "link", ad.link));
		return Http.ok("ads", a);
	}

	/** An app older than the newest version out is told to update: to the store, or later. */
	private JsonObject updateAlert(Request r) {
		if (Integer.parseInt(r.s("version")) >= w.latestVersion) return Http.ok();
		return Http.ok("alert", Http.obj("message", "新版本 " + w.latestVersion + " 已推出，請更新。", "buttons", Http.arr(
				Http.obj("title", "立即更新", "url", "https://play.google.com/store/apps/details?id=com.obtetec.GetTaxi"),
				Http.obj("title", "稍後", "url", ""))));
	}

	private JsonObject signingBills(Member m) {
		JsonArray a = new JsonArray();
		for (Model.SigningBill b : m.signingBills)
			a.add(Http.obj("contract_id", b.contract, "title", b.title, "member_id", m.phone, "payment_code", "S" + b.contract,
					"available", b.available ? "1" : "0", "message", b.message, "banks", Http.list(b.banks)));
		return Http.ok("bills", a);
	}

	/** The bank allows a ride on a bill the member has, that can be used now, through one of its accounts. */
	private JsonObject cardAuth(Request r, Member m) {
		for (Model.SigningBill b : m.signingBills)
			if (b.contract.equals(r.s("contract_id")))
				return !b.available ? Http.error(61, b.message)
						: b.banks.contains(r.s("account")) ? Http.ok() : Http.error(62, "此帳戶無法支付本簽單。");
		return Http.error(60, "查無此簽單。");
	}

	/** The call-case service takes a known account with its password; the extension is the caller's. */
	private JsonObject callCaseLogin(Request r) {
		CallCaseAccount a = w.callCase.get(r.s("account"));
		if (a == null || !a.password.equals(r.s("password"))) return Http.error(101, "帳號或密碼錯誤。");
		return Http.ok("account", r.s("account"), "ext", r.s("ext"));
	}

	/** wallet.example/driver?fexacc=&member=: the call-case account's wallet page. */
	Reply wallet(Request r) {
		CallCaseAccount a = w.callCase.get(r.q("fexacc"));
		if (a == null) return Reply.notFound(r.path);
		return Reply.html("<html><body><h1>錢包</h1><p id=\"account\">" + r.q("fexacc") + "</p><p id=\"member\">"
				+ r.q("member") + "</p><p id=\"balance\">" + a.balance + "</p></body></html>");
	}

	/** The texts a member shares with friends; @@COUPON_NO@@ stands for his recommend code. */
	private JsonObject param(Member m) {
		String text = "推薦你用叫車APP，註冊後輸入推薦碼@@COUPON_NO@@可得50元酬賓券。";
		return Http.ok("recomm_title", "推薦好友", "recomm_code", "R" + m.phone.substring(Math.max(0, m.phone.length() - 6)),
				"sms_body", text, "mail_subject", "推薦你用叫車APP", "mail_title", "推薦好友", "mail_mime_type", "text/plain",
				"mail_body", text, "fb_subject", "叫車APP", "fb_body", text,
				"fb_link", "http://banner.example/page/recommend.html?code=@@COUPON_NO@@");
	}

	/** dispatch-api.example:8087/api.20141020/index.py/<cmd>. */
	Reply dispatchApi(Request r) {
		if (!r.rest.equals("dispatch") && !r.rest.equals("verifycard")) return Reply.notFound(r.path);
		Member m = member(r);
		if (m == null) return Reply.json(Http.error(2, "連線已逾時，請重新登入"));
		return Reply.json(r.rest.equals("dispatch") ? dispatch(r, m) : verifycard(r, m));
	}

	/** pay-gw.example:8083/paygw.20141020/act.do/<cmd>. Later: use_coupon. */
	Reply payGw(Request r) {
		if (r.rest.equals("fare_est")) return Reply.json(fareEst(r));
		Member m = member(r);
		if (m == null) return Reply.json(Http.error(2, "連線已逾時，請重新登入"));
		switch (r.rest) {
		case "qry_coupon": return Reply.json(qryCoupon(r, m));
		case "open_coupon": return Reply.json(openCoupon(r, m));
		case "credit_log": return Reply.json(creditLog(m));
		case "pay_detail": return Reply.json(payDetail(r, m));
		case "driver_msg": return Reply.json(driverMsg(r, m));
		default: return Reply.notFound(r.path);
		}
	}

	/** car-locator.example:8084/locate/get.do/<cmd>. */
	Reply locator(Request r) {
		Member m = member(r);
		if (m == null) return Reply.json(Http.error(2, "連線已逾時，請重新登入"));
		switch (r.rest) {
		case "ride_cep": return Reply.json(rideCep(r, m));
		case "carlist": return Reply.json(carlist(r));
		default: return Reply.notFound(r.path);
		}
	}

	/** "0912***678": the phone as the login reply's phone_masked shows it. */
	static String masked(String phone) {
		return phone.length() > 7 ? phone.substring(0, 4) + "***" + phone.substring(7) : phone;
	}

	/** The member of the request's handle, or null. */
	private Member member(Request r) {
		String phone = w.handles.get(r.s("handle"));
		return phone == null ? null : w.members.get(phone);
	}

	// ---- login chain ------------------------------------------------------------------

	/**
	 * A verified phone logs in with its password (or "_-_" + password, as the app sends it back)
	 * or, with no password, from a device verified for it before. A new phone (no password) and an
	 * unverified one get code 199 with the numbers to dial or to SMS; an empty phone logs in from a
	 * device the SMS verified. A password for an unknown phone, or a wrong one, is refused with the
	 * same code 199 (the screens show the text of no other code) and a text of its own.
	 */
	private JsonObject login(Request r) {
		String phone = r.s("phone"), pw = r.s("password"), uuid = r.s("uuid");
		Member m;
		if (phone.length() == 0) {
			String bound = w.devices.get(uuid);
			if (bound == null) {
				w.smsPending.add(uuid);
				return verify("", null);
			}
			m = w.members.get(bound);
		} else {
			m = w.members.get(phone);
			if (m == null) {
				if (pw.length() > 0) return verify("", "此門號尚未註冊，請先完成手機門號認證。");
				m = w.addMember(phone, "", false);
			}
			if (!m.verified || (pw.length() == 0 && !phone.equals(w.devices.get(uuid)))) {
				m.pendingUuid = uuid;
				return verify(phone, null);
			}
			if (pw.length() > 0 && !m.passwordMatches(pw)) return verify("", "密碼錯誤，請重新註冊。");
			w.devices.put(uuid, phone);
		}
		return profile(Http.ok(
				"handle", w.issueHandle(m.phone),
				"phone", m.phone,
				"phone_enc", Coder1.Encode(m.phone),
				"phone_masked", masked(m.phone),
				"pending_dispatch", w.waitingRide(m.phone) != null ? "1" : "0",
				"is_member", "1",
				"ad", "0",
				"business", business(), "business1", business(),
				"business_info", businessInfo(m),
				"blocks", new JsonArray(),
				"taxi_near", "1",
				"welcome_title", "親愛的" + (m.name.length() > 0 ? m.fmName + m.name : "用戶"),
				"newsticker", "",
				"mbc_url", MBC_URL,
				"mbc_info_url", MBC_INFO_URL,
				"area_list_none", "未定",
				"mSvcPhone1", SERVICE_PHONE + ",9",
				"mSvcPhone2", SERVICE_PHONE + ",9",
				"longitude_span", "0.06372358",
				"map_gps_distance", "2000",
				"test_user", "0",
				"prompt_recomm_code", "0",
				"ridecep_dur", "10",
				"tip_enable", "0",
				"tip_list", Http.arr("0", "10", "20"),
				"safe_ride_subject", "安心乘車訊息發送方式:",
				"safe_ride_url", "http://track.example:8084/t/t.html",
				"booking_enable", "0",
				"safe_ride_enable", "0"), m);
	}

	/**
	 * Code 199: the phone (or, with no phone, this device) must be verified by a call or an SMS;
	 * desc, when given, says why instead.
	 */
	private JsonObject verify(String phone, String desc) {
		String dial = "請按『撥號註冊』鍵撥打02-5550-123進行手機認證，語音會告知您結果。通過後再開啟APP即可自動登入。";
		JsonObject o = Http.error(199, desc != null ? desc : phone.length() == 0
				? "為了確認這是您本人的手機，請以簡訊傳送認證密碼至" + World.SMS + "，或" + dial
				: "門號" + phone + "尚未認證。" + dial);
		return Http.put(o,
				"phone", World.DIAL, "phone_i", World.DIAL_I, "phone_cap1", "撥號認證",
				"sms_phone", World.SMS, "sms_phone_i", World.SMS_I, "sms_cap", "簡訊認證",
				"smsing", "等待中心驗證您的密碼，請稍候。",
				"add", Http.obj(
						"prompt", "登入連線中....", "abort_btn", "取消登入",
						"retry_dur", "5", "retry_max", "3",
						"sms_retry_first", "5", "sms_retry_dur", "5", "sms_retry_max", "12",
						"sms_help", "新會員請按『單鍵自動註冊』傳送認證密碼簡訊至" + World.SMS + "。\n\n不能傳簡訊請按『快速手動註冊』。",
						"sms_prompt", "等待中心驗證您的門號與裝置配對。",
						"sms_abort_btn", "取消登入",
						"first_sim", "請於下列門號欄位輸入您的手機門號，再按『下一步』。",
						"first_no_sim", "本裝置可能沒有SIM卡，請輸入您身邊可撥號的手機門號，再按『下一步』。",
						"new_sim", "舊會員請按『舊會員登入』直接登入。\n\n如不能登入，請重新註冊。",
						"upgrade_no_sim", "舊會員請按『舊會員登入』直接登入。\n如需重新註冊，請按『快速手動註冊』。",
						"prompt_phone", "\n" + dial + "\n",
						"first_no_binding_prompt", "您手機可能在飛航模式或沒有SIM卡，可按『重試』。\n\n如需其他手機認證，請按『繼續』。",
						"new_sim_prompt", "您的手機SIM卡門號有更改，需重新註冊。",
						"prompt_no_sim", "本裝置無法撥號認證，請用門號相同的手機撥打02-5550-123進行認證，通過後再按『完成』。"));
	}

	/**
	 * A taxi stand's tag (any device, no login): the stand's address, note and point (x lng,
	 * y lat). A tag the app found forged (vcOk "0") or no stand's gets code 199, the one code
	 * whose text TagViewer shows.
	 */
	private JsonObject nfcCheck(Request r) {
		Stand s = r.s("vcOk").equals("1") ? w.stands.get(r.s("tagId")) : null;
		if (s == null) return Http.error(199, "此標籤不是本車隊的招呼站，請改用地圖叫車。");
		return Http.ok("addr", s.place.address(), "memo", s.memo,
				"x", String.valueOf(s.place.lng), "y", String.valueOf(s.place.lat));
	}

	/** Profile and address slots at the top level, as EditResp reads them, with the options. */
	private JsonObject profile(JsonObject o, Member m) {
		JsonArray addrs = new JsonArray();
		for (Addr a : m.addrs)
			addrs.add(Http.obj("type", a.type, "addr", a.addr, "memo", a.memo, "coor", Http.arr(a.lng, a.lat)));
		JsonArray conds = Http.arr(
				Http.arr("normal", "一般叫車", "5", "", "", "", "0"),
				Http.arr("trunk", "大後車廂", "8", "可放輪椅或大型行李", "", "", "0"));
		return Http.put(o,
				"phone", m.phone, "fm_name", m.fmName, "name", m.name, "sex", m.sex,
				"year_of_birth", m.yearOfBirth, "month_of_birth", m.monthOfBirth,
				"group_hunting", m.groupHunting, "mail", m.mail, "password", m.password, "referee", m.referee,
				"addrs", addrs,
				"ui_option", "1", "ui_option1", "1",
				"geocode_names", Http.arr("establishment", "street_number", "route",
						"administrative_area_level_3", "administrative_area_level_2", "administrative_area_level_1"),
				"is_ent", "0", "cond_title", "叫車條件",
				"conditions", conds, "conditions1", conds);
	}

	/** Keeps the profile and up to five address slots, placed from the place table where it can. */
	private JsonObject update(Request r, Member m) {
		m.fmName = r.s("fm_name");
		m.name = r.s("name");
		m.sex = r.s("sex");
		m.yearOfBirth = r.s("year_of_birth");
		m.monthOfBirth = r.s("month_of_birth");
		m.groupHunting = r.s("group_hunting");
		m.mail = r.s("mail");
		JsonArray in = r.json.has("addrs") ? r.json.getAsJsonArray("addrs") : new JsonArray();
		for (int i = 0; i < m.addrs.length; i++) {
			Addr a = m.addrs[i] = new Addr();
			if (i >= in.size()) continue;
			JsonObject o = in.get(i).getAsJsonObject();
			a.type = o.get("type").getAsString();
			a.addr = o.get("addr").getAsString();
			a.memo = o.get("memo").getAsString();
			Place p = w.find(a.addr);
			if (p != null) {
				a.lat = String.valueOf(p.lat);
				a.lng = String.valueOf(p.lng);
			}
		}
		return Http.ok();
	}

	/** An enterprise id the stand-in knows (in any letter case) gets its name; others code 299. */
	private JsonObject getcond(Request r) {
		String name = w.enterprises.get(r.s("enterprise_id").toUpperCase());
		if (name == null) return Http.error(299, "查無此專戶號碼，請確認後再輸入。");
		JsonArray conds = Http.arr(Http.arr("normal", "一般叫車", "5", "", "", "", "0"));
		return Http.ok("info", "已設定專戶：" + name, "url", "", "url_title", "", "is_ent", "1",
				"conditions", conds, "conditions1", conds, "taxi_near", "1");
	}

	/**
	 * The cars within deltax/deltay degrees of the member's point (coor, else the place addr
	 * names; every car when it can place neither), level 0 free, 1 busy, 2 out of service; the
	 * app asks again after dur seconds.
	 */
	private JsonObject ciz(Request r) {
		if (!w.enterprises.containsKey(r.s("enterprise_id").toUpperCase()))
			return Http.error(299, "查無此專戶號碼，請確認後再輸入。");
		double lat = 0, lng = 0;
		try {
			lat = r.json.getAsJsonArray("coor").get(1).getAsDouble();
			lng = r.json.getAsJsonArray("coor").get(0).getAsDouble();
		} catch (RuntimeException e) {
		}
		Place place = w.find(r.s("addr"));
		if (lat == 0 && lng == 0 && place != null) {
			lat = place.lat;
			lng = place.lng;
		}
		double delta = lat == 0 && lng == 0 ? 180 : 0.05;
		long now = w.now();
		JsonArray cars = new JsonArray();
		for (Car c : w.cars) {
			double[] p = c.pos(now);
			if (Math.abs(p[0] - lat) > delta || Math.abs(p[1] - lng) > delta) continue;
			cars.add(Http.obj("gps_time", Http.time(now), "carx", String.valueOf(p[1]), "cary", String.valueOf(p[0]),
					"car_group", c.group, "level", c.state == '1' ? "0" : c.state == '2' ? "1" : "2",
					"mid", c.mid, "car_no", c.no));
		}
		return Http.ok("addrx", String.valueOf(lng), "addry", String.valueOf(lat),
				"deltax", String.valueOf(delta), "deltay", String.valueOf(delta), "dur", "30",
				"freeze_zone", "0", "tap_on_car", "0", "freeze_on_refresh", "0",
				"legend", Http.arr("空車", "載客中", "暫停服務"), "cars", cars);
	}

	/**
	 * The later version's businesses: calling a taxi in the fleets' range, with its booking forms
	 * (bookings need the member registered for them); airport rides; the call case; the service's
	 * news page; car rental (an outside link); calling a taxi in Kaohsiung.
	 */
	private JsonObject businessInfo(Member m) {
		return Http.obj("list", Http.arr(
				Http.obj("id", "taxi", "name", "叫車", "type", "1", "area", Http.arr(24.95, 25.20, 121.40, 121.70),
						"forms", Http.arr(Http.obj("type", "CallTaxi", "title", "叫車"),
								Http.obj("type", "AirportPickUp", "title", "機場接機"),
								Http.obj("type", "AirportSeeOff", "title", "機場送機"),
								Http.obj("type", "General", "title", "預約叫車")),
						"code", "pack-urgent", "conditions", Http.arr("fix0_urgent", "coupon_B_urgent"),
						"pay_methods", payMethods(), "pre_fare", "1", "coupon", "1",
						"register_status", m == null || m.registered ? "" : "noRegister"),
				Http.obj("id", "airport", "name", "機場接送", "type", "1", "area", Http.arr(24.95, 25.20, 121.40, 121.70),
						"code", "pack-gacha", "conditions", Http.arr("airport_b330"), "pay_methods", payMethods(),
						"pre_fare", "1", "coupon", "1"),
				Http.obj("id", "fex", "name", "代叫", "type", "3"),
				Http.obj("id", "news", "name", "最新消息", "type", "2", "url", "http://banner.example/page/news.html"),
				Http.obj("id", "rent", "name", "租車", "type", "4", "url", "http://banner.example/page/rent.html"),
				Http.obj("id", "kaohsiung", "name", "高雄叫車", "type", "1", "area", Http.arr(22.50, 22.80, 120.20, 120.45))),
				"multi_car", "1", "booking_blocked", w.bookingBlock.isEmpty() ? "0" : "1", "booking_message", w.bookingBlock,
				"region_flags", Http.obj("F", "此優惠券限台北市以外使用。", "G", "此優惠券限機場接送使用。"));
	}

	/** How the later version's bookings may be paid: cash, card, signing bill, m-points, the company account. */
	private static JsonArray payMethods() {
		return Http.arr(Http.obj("type", 0, "name", "現金"), Http.obj("type", 1, "name", "信用卡"), Http.obj("type", 4, "name", "簽單"),
				Http.obj("type", 5, "name", "M點"), Http.obj("type", 8, "name", "公司帳戶"));
	}

	/** The two fleets; the app picks business[1] by default. */
	private JsonArray business() {
		return Http.arr(fleet("大都會", "B002", "mtaxi", "55688", "100"), fleet("優良", "B006", "ytaxi", "55699", "85"));
	}

	private JsonObject fleet(String title, String group, String bfleet, String phone, String minimum) {
		return Http.obj("title", title, "desc", "上車地請說明明顯地標",
				"icon_url", "http://icons.example:8086/pngs/b_" + group.toLowerCase() + ".png",
				"range", Http.arr("24.95", "25.20", "121.40", "121.70"), "gps", "1",
				// Minimum charges: the amount (a number above 0 shows the row), then its terms.
				"doc", Http.arr(minimum, "低消" + minimum + "元", "乘客4人", "起步價70元", "每公里25元", "每分鐘5元"),
				"pay", Http.arr(
						pay("現金", "0", "下車時以現金付款", group),
						pay("信用卡", "1", "以登錄的信用卡付款", group),
						pay("悠遊卡", "2", "下車時以悠遊卡付款", group)),
				"fleet_id", group, "bfleet_id", bfleet, "phone", phone);
	}

	private JsonObject pay(String title, String ui, String desc, String group) {
		return Http.obj("title", title, "estimate_flag", "0", "ui", ui, "desc", desc, "cond", Http.arr(
				Http.obj("code", "normal", "title", "一般叫車", "desc", "照表收費",
						"in_dispatch", "照表收費，感謝您照顧司機", "coupon_allowed", "1",
						"base", "0", "currency", "0", "data_fleet", group, "act_id", ""),
				Http.obj("code", "trunk", "title", "大後車廂", "desc", "可放輪椅或大型行李",
						"in_dispatch", "大後車廂車輛較少，請耐心等候", "coupon_allowed", "0",
						"base", "0", "currency", "0", "data_fleet", group, "act_id", ""),
				// The fleet's activity: only its own coupons (act id "A" + group) go with it.
				Http.obj("code", "activity", "title", "活動叫車", "desc", "限用本活動酬賓券",
						"in_dispatch", "活動叫車，可用本活動酬賓券", "coupon_allowed", "1",
						"base", "0", "currency", "0", "data_fleet", group, "act_id", "A" + group)));
	}

	// ---- calling a taxi ---------------------------------------------------------------------

	/**
	 * Sends the nearest free car of the chosen fleet (of any fleet when group_hunting is "1").
	 * While the member has a ride waiting and the request has pending_check "1", it answers
	 * pending_check "1" with that ride instead. need_time (yyyyMMddHHmm) makes a reservation:
	 * the car leaves 30 minutes before.
	 */
	private JsonObject dispatch(Request r, Member m) {
		long now = w.now();
		Ride open = w.waitingRide(m.phone);
		if (open != null && r.s("pending_check").equals("1"))
			return Http.put(rideFields(Http.ok(), open), "pending_check", "1", "parcel", "");

		double lat = 0, lng = 0;
		try {
			lat = r.json.getAsJsonArray("coor").get(1).getAsDouble();
			lng = r.json.getAsJsonArray("coor").get(0).getAsDouble();
		} catch (RuntimeException e) {
		}
		// A typed, saved or past address comes with coor 0,0: the service places the address.
		if (lat == 0 && lng == 0) {
			Place p = w.find(r.s("addr"));
			if (p == null) return Http.error(11, "無法確認上車地點，請重新定位。");
			lat = p.lat;
			lng = p.lng;
		}
		long needAt = 0;
		if (r.s("need_time").length() > 0) {
			try {
				needAt = new SimpleDateFormat("yyyyMMddHHmm").parse(r.s("need_time")).getTime();
			} catch (Exception e) {
				return Http.error(12, "預約時間格式錯誤。");
			}
		}
		String fleet = r.s("fleet_id");
		Car car = w.nearestFree(lat, lng, fleet.length() > 0 ? fleet : null);
		if (car == null && r.s("group_hunting").equals("1")) car = w.nearestFree(lat, lng, null);
		if (car == null) return Http.error(10, "附近暫無空車，請稍候再叫車。");

		Ride ride = new Ride(w.workId(car.group), m.phone, car, lat, lng);
		ride.createdAt = now;
		ride.addr = r.s("addr");
		ride.memo = r.s("memo");
		ride.cond = r.s("condition");
		ride.parcel = r.s("parcel");
		String[] parcel = ride.parcel.split("@");
		ride.payTitle = parcel.length > 1 ? parcel[1] : r.s("pay_name").length() > 0 ? r.s("pay_name") : "現金";
		ride.destination = r.s("destination");
		if (r.json.has("points"))
			for (com.google.gson.JsonElement p : r.json.getAsJsonArray("points"))
				ride.points.add(p.getAsJsonObject().get("addr").getAsString());
		ride.card = r.s("card_no_4");
		// The trip goes to the destination's place, or three places on from the pickup's.
		Place dest = w.find(ride.destination);
		if (dest == null) dest = w.places.get((w.places.indexOf(w.nearest(lat, lng)) + 3) % w.places.size());
		ride.destLat = dest.lat;
		ride.destLng = dest.lng;
		Coupon c = m.coupon(r.s("coupon"));
		if (c != null && !c.used && c.reservedBy == null) {
			c.reservedBy = ride.workId;
			ride.coupon = c;
		}
		double[] p = car.pos(now);
		ride.carDelay = Model.minutes(Model.dist(p[0], p[1], lat, lng));
		car.state = '2';
		car.ride = ride;
		if (needAt > 0) {
			ride.needAt = needAt;
			ride.lockAt = Math.max(now, needAt - 30 * Model.MIN);
		}
		if (w.driversAnswer)
			ride.taken(now);
		else
			ride.state = State.SEARCHING;
		w.rides.add(ride);
		ride.update(now);
		return Http.put(rideFields(Http.ok(), ride), "pending_check", "0", "parcel", ride.parcel,
				"need_time", needAt > 0 ? Http.time(needAt) : "");
	}

	private JsonObject rideFields(JsonObject o, Ride ride) {
		return Http.put(o, "work_id", ride.workId, "car_group_name", groupName(ride.car.group),
				"car_group", ride.car.group, "car_no", ride.carNo(), "car_delay", ride.carDelay,
				"cond", ride.cond, "pick_flag", ride.needAt > 0 ? "FL" : "F1");
	}

	static String groupName(String group) {
		return group.equals("B002") ? "大都會衛星" : group.equals("B006") ? "優良衛星" : group;
	}

	/** The member's rides still waiting for car or passenger, newest first. */
	private JsonObject query(Member m) {
		JsonArray a = new JsonArray();
		long now = w.now();
		for (int i = w.rides.size() - 1; i >= 0; i--) {
			Ride ride = w.rides.get(i);
			if (!ride.phone.equals(m.phone) || !ride.waiting()) continue;
			int delay = ride.carDelay;
			if (ride.state == State.EN_ROUTE) delay = (int) Math.max(1, (ride.car.arriveAt() - now + Model.MIN - 1) / Model.MIN);
			else if (ride.state != State.RESERVED) delay = 0;
			a.add(Http.obj("work_id", ride.workId, "car_group_name", groupName(ride.car.group),
					"car_group", ride.car.group, "car_no", ride.carNo(), "flag", "00", "dynamic_flag", "",
					"car_delay", delay, "create_time", Http.time(ride.createdAt), "addr", ride.addr,
					"memo", ride.memo, "actual_time", Http.time(ride.arrivedAt), "agent_ph", SERVICE_PHONE,
					"driver_ph", ride.car.driverPhone, "mid", ride.car.mid, "chat", "1", "cond", ride.cond,
					"pick_flag", ride.needAt > 0 ? "FL" : "F1", "cepresult", ride.state.code,
					"lock_time", ride.needAt > 0 ? Http.time(ride.lockedAt) : Http.time(ride.createdAt),
					"forecast_time", ride.needAt > 0 ? Http.time(ride.needAt) : "",
					"destination", ride.destination));
		}
		return Http.ok("dispatches", a);
	}

	/** agree confirms the ride; disagree cancels it and frees the car. */
	private JsonObject cmd(Request r, Member m) {
		Ride ride = w.ride(r.s("work_id"));
		if (ride == null || !ride.phone.equals(m.phone)) return Http.error(3, "查無此派車單。");
		switch (r.s("decision")) {
		case "agree":
			ride.agreed = true;
			return Http.ok();
		case "disagree":
			if (!ride.waiting()) return Http.error(4, "此趟已無法取消。");
			ride.cancel(w.now());
			return Http.ok();
		default:
			return Http.error(5, "不明的指令。");
		}
	}

	/** The caller gave up waiting for the dispatch: its newest unconfirmed ride is cancelled. */
	private JsonObject abort(Member m) {
		Ride ride = w.waitingRide(m.phone);
		if (ride != null && !ride.agreed) ride.cancel(w.now());
		return Http.ok();
	}

	private JsonObject qryCoupon(Request r, Member m) {
		String flag = r.s("flag");
		String today = World.day(w.now());
		List<Object> rows = new ArrayList<>();
		for (Coupon c : m.coupons) {
			boolean show = flag.equals("1") ? c.used
					: !c.used && (!flag.equals("0C") || (c.reservedBy == null && c.edate.compareTo(today) >= 0));
			if (show)
				rows.add(Http.arr(c.no, c.amt, c.used ? "1" : "0", c.usedDate, "", c.edate, c.flag, "", c.company, c.actId));
		}
		return Http.ok("retid", "0", "retmsg", rows.isEmpty() ? "查無酬賓券" : "您有酬賓券,請選用", "pkt_o", Http.list(rows));
	}

	/** A code the service issued (StandIn.issueCoupon) becomes the member's coupon, once. */
	private JsonObject openCoupon(Request r, Member m) {
		Coupon c = w.issued.get(r.s("coupon"));
		boolean taken = false;
		for (Member x : w.members.values())
			taken |= x.coupons.contains(c);
		if (c == null || taken)
			return Http.ok("retid", c == null ? "-1" : "-2", "retmsg", "開通失敗", "msg_o",
					c == null ? "查無此酬賓券號碼，請確認後再輸入。" : "此酬賓券已開通，不能重複開通。");
		m.coupons.add(c);
		String today = World.day(w.now());
		return Http.ok("retid", "1", "retmsg", "開通成功", "msg_o", "酬賓券" + c.no + "開通成功！\n金額：" + c.amt
				+ "元\n使用期間：" + today + " 至 " + c.edate, "amt_o", c.amt, "sdate_o", today, "edate_o", c.edate,
				"com_o", c.company);
	}

	/**
	 * The reservation tariff (the fleets' docs): 70, then 25 a km and 5 a minute of the trip's time
	 * at Model.SPEED; a trip starting (from_time, yyyyMMddHHmm) from 23:00 to 06:00 costs 20 more.
	 */
	private JsonObject fareEst(Request r) {
		double metres;
		try {
			metres = Double.parseDouble(r.s("distance"));
		} catch (NumberFormatException e) {
			return Http.error(40, "無法估算車資。");
		}
		String t = r.s("from_time");
		int hour = t.length() >= 10 ? Integer.parseInt(t.substring(8, 10)) : 12;
		long fare = Math.round(70 + 25 * metres / 1000 + 5 * metres / Model.SPEED / 60) + (hour >= 23 || hour < 6 ? 20 : 0);
		return Http.ok("fare", String.valueOf(fare));
	}

	// ---- cards ---------------------------------------------------------------------------------

	/**
	 * card_no is Coder2 of "number/yyyyMM/" keyed by the member's phone: the number must pass the
	 * Luhn check and the card must not have expired before this month.
	 */
	private JsonObject verifycard(Request r, Member m) {
		String[] card = String.valueOf(Coder2.Decode(m.phone, r.s("card_no"))).split("/");
		if (card.length < 2 || !card[0].matches("\\d{13,19}") || !luhn(card[0]))
			return Http.error(30, "信用卡卡號有誤，請重新輸入。");
		if (card[1].compareTo(new SimpleDateFormat("yyyyMM").format(new Date(w.now()))) < 0)
			return Http.error(31, "信用卡已過期，請確認有效期限。");
		return Http.ok();
	}

	private static boolean luhn(String n) {
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = (n.charAt(n.length() - 1 - i) - '0') * (i % 2 + 1);
			sum += d > 9 ? d - 9 : d;
		}
		return sum % 10 == 0;
	}

	/** The member's paid rides with a card, newest first: [time, car no, plate, state, fare, work id]. */
	private JsonObject creditLog(Member m) {
		List<Object> rows = new ArrayList<>();
		for (int i = w.rides.size() - 1; i >= 0; i--) {
			Ride ride = w.rides.get(i);
			if (ride.phone.equals(m.phone) && ride.card.length() > 0 && ride.fare > 0)
				rows.add(Http.arr(Http.time(ride.endAt), ride.car.no, ride.car.plate, "授權成功",
						String.valueOf(ride.fare), ride.workId));
		}
		return Http.ok("available", "1", "pkt_o", Http.list(rows));
	}

	// ---- following the car ------------------------------------------------------------------

	private JsonObject getcar(Request r, Member m) {
		Ride ride = w.ride(r.s("work_id"));
		if (ride == null || !ride.phone.equals(m.phone)) return Http.error(3, "查無此派車單。");
		if (ride.state == State.CANCELLED) return Http.error(3, "此派車已取消。");
		JsonObject o = Http.ok("addrx", String.valueOf(ride.lng), "addry", String.valueOf(ride.lat),
				"deltax", "0.005", "deltay", "0.005", "freeze_zone", "0", "tap_on_car", "0",
				"freeze_on_refresh", "0", "legend", Http.arr("我的位置", "派遣車輛", "空車"),
				"work_id", ride.workId, "mid", ride.car.mid, "car_group_name", groupName(ride.car.group),
				"car_group", ride.car.group, "car_no", ride.car.no, "actualTime", Http.time(ride.arrivedAt),
				"maxTime", maxTime(ride));
		return carFields(o, ride.car, ride);
	}

	private JsonObject getcar2(Request r, Member m) {
		Car car = w.car(r.s("mid"));
		if (car == null) return Http.error(6, "查無此車輛。");
		Ride ride = car.ride != null && car.ride.phone.equals(m.phone) ? car.ride : null;
		for (int i = w.rides.size() - 1; ride == null && i >= 0; i--)
			if (w.rides.get(i).car == car && w.rides.get(i).phone.equals(m.phone)) ride = w.rides.get(i);
		if (ride == null) return Http.error(6, "查無此車輛。");
		return carFields(Http.ok(), car, ride);
	}

	/** Where the car is now; arrival_time (epoch seconds) stays 0 until it reached the pickup. */
	private JsonObject carFields(JsonObject o, Car car, Ride ride) {
		double[] p = car.pos(w.now());
		return Http.put(o, "gps_time", Http.time(w.now()), "carx", String.valueOf(p[1]), "cary", String.valueOf(p[0]),
				"dur", "10", "max_time", maxTime(ride), "arrival_time", String.valueOf(ride.arrivedAt / 1000));
	}

	/** When the car is (or was) expected at the pickup. */
	private String maxTime(Ride ride) {
		if (ride.arrivedAt > 0) return Http.time(ride.arrivedAt);
		if (ride.state == State.EN_ROUTE) return Http.time(ride.car.arriveAt());
		return Http.time(ride.needAt);
	}

	/** work_id "A,B" gives ["A", "d/p/h", "B", "d/p/h"]; an unknown or cancelled ride has "". */
	private JsonObject rideCep(Request r, Member m) {
		JsonArray a = new JsonArray();
		for (String id : r.s("work_id").split(",")) {
			if (id.length() == 0) continue;
			Ride ride = w.ride(id);
			a.add(id);
			a.add(ride != null && ride.phone.equals(m.phone) ? ride.cep() : "");
		}
		return Http.ok("ride_cep", a);
	}

	/**
	 * cmd "lat|lng|bfleet_id|fleet_id[|test_user]": the cars within 3 km (of that fleet when it is
	 * one), free ones first, nearest first, as "fleet|bfleet|1|N|grp,no,lat,lng,state,0^...".
	 */
	private JsonObject carlist(Request r) {
		String[] f = (r.s("cmd") + "||||").split("\\|", -1);
		double lat, lng;
		try {
			lat = Double.parseDouble(f[0]);
			lng = Double.parseDouble(f[1]);
		} catch (NumberFormatException e) {
			return Http.ok("res", f[3] + "|" + f[2] + "|-1|0|");
		}
		long now = w.now();
		List<Car> near = new ArrayList<>();
		for (Car c : w.cars) {
			double[] p = c.pos(now);
			if (Model.dist(lat, lng, p[0], p[1]) <= 3000 && (!f[3].matches("B\\d{3}") || f[3].equals(c.group)))
				near.add(c);
		}
		near.sort((a, b) -> {
			if ((a.state == '1') != (b.state == '1')) return a.state == '1' ? -1 : 1;
			double[] pa = a.pos(now), pb = b.pos(now);
			return Double.compare(Model.dist(lat, lng, pa[0], pa[1]), Model.dist(lat, lng, pb[0], pb[1]));
		});
		StringBuilder cars = new StringBuilder();
		for (Car c : near) {
			double[] p = c.pos(now);
			if (cars.length() > 0) cars.append('^');
			cars.append(c.group).append(',').append(c.no).append(',').append(p[0]).append(',').append(p[1])
					.append(',').append(c.state).append(",0");
		}
		return Http.ok("res", f[3] + "|" + f[2] + "|1|" + near.size() + "|" + cars);
	}

	/**
	 * Kept on the ride. "我在上車地了" and "我一分鐘內上車" / "我三分鐘內上車" tell the driver when
	 * the passenger gets in, so he waits for him.
	 */
	private JsonObject driverMsg(Request r, Member m) {
		Ride ride = w.ride(r.s("work_id"));
		if (ride == null || !ride.phone.equals(m.phone)) return Http.error(3, "查無此派車單。");
		String msg = r.s("msg");
		ride.driverMsgs.add(msg);
		long now = w.now();
		if (ride.waiting() && ride.boardAt == 0) {
			if (msg.contains("上車地")) ride.boardAt = now;
			else if (msg.contains("一分鐘")) ride.boardAt = now + Model.MIN;
			else if (msg.contains("三分鐘")) ride.boardAt = now + 3 * Model.MIN;
		}
		ride.update(now);
		return Http.ok();
	}

	/** The member rates the driver and the car of his ride ("-1" unrated) and comments on it. */
	private JsonObject comment(Request r, Member m) {
		Ride ride = w.ride(r.s("work_id"));
		if (ride == null || !ride.phone.equals(m.phone)) return Http.error(3, "查無此派車單。");
		ride.rate = r.s("rate");
		ride.rateCar = r.s("rate_car");
		ride.comment = r.s("comment");
		return Http.ok();
	}

	private JsonObject payDetail(Request r, Member m) {
		Ride ride = w.ride(r.s("work_id"));
		if (ride == null || !ride.phone.equals(m.phone)) return Http.error(3, "查無此派車單。");
		if (ride.state != State.PAID && ride.state != State.DONE) return Http.error(20, "本趟尚未完成付款。");
		String coupon = ride.coupon == null ? "" : "\n酬賓券折抵 " + ride.coupon.amt + " 元";
		return Http.ok("msg", "車號 " + ride.car.no + "\n車資 " + ride.fare + " 元\n付款方式 " + ride.payTitle + coupon
				+ "\n付款時間 " + Http.time(ride.endAt) + "\n感謝您的搭乘", "next", "", "phone", SERVICE_PHONE);
	}
}
