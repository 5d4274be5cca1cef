// Stand-in for every server the app calls: binds one HTTP(S) server per port on 127.0.0.1, routes
// each request by port, Host and path to TaxiApi, Google, Ads or Club, and gives tests the stand-in's
// state to set up and the outside world to act as (calls, SMS, the passenger, the clock).
// Runs must map the hosts to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts) and trust
// stubs/standin.p12 (-Djavax.net.ssl.trustStore=..., password "standin", type PKCS12).
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.obtetec.net.Coder1;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.Http.Reply;
import standin.Http.Request;

public final class StandIn {
	/** The number that verifies the calling phone, and the number the registration SMS goes to. */
	public static final String DIAL_NUMBER = World.DIAL, SMS_NUMBER = World.SMS_I;
	static final int[] TLS_PORTS = { 443, 8087 };

	private static StandIn sInstance;

	private interface Handler {
		Reply handle(Request r) throws Exception;
	}

	private static final class Route {
		final int port;
		final String host, prefix;
		final Handler handler;

		Route(int port, String host, String prefix, Handler handler) {
			this.port = port;
			this.host = host;
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	private final World w = new World();
	private final Club club;
	private final List<Route> routes = new ArrayList<>();

	private StandIn() {
		w.reset();
		TaxiApi taxi = new TaxiApi(w);
		Google google = new Google(w);
		Ads ads = new Ads(w);
		club = new Club(w);
		route(8086, "www.taxi.example", "/api/index.py/", taxi::taxiService);
		route(8086, "icons.example", "/pngs/", ads::image);
		route(8087, "dispatch-api.example", "/api.20141020/index.py/", taxi::dispatchApi);
		route(8083, "pay-gw.example", "/paygw.20141020/act.do/", taxi::payGw);
		route(8084, "car-locator.example", "/locate/get.do/", taxi::locator);
		route(80, "ad-content.example", "/banner/", ads::banner);
		route(80, "ad-content.example", "/advertical/", ads::banner);
		route(80, "ad-content.example", "/dynamicicon/", ads::icons);
		route(443, "ad.taxi.example", "/dynamicicon/", ads::icons);
		route(443, "ad.taxi.example", "/", ads::fbimg);
		route(80, "banner.example", "/img/", ads::image);
		route(80, "banner.example", "/page/", ads::page);
		route(80, "banner.example", "/", ads::fbimg);
		route(80, "maps.google.com", "/maps/api/geocode/json", google::geocode);
		route(80, "maps.googleapis.com", "/maps/api/distancematrix/json", google::distance);
		route(443, "maps.googleapis.com", "/maps/api/place/search/json", google::placeSearch);
		route(443, "maps.googleapis.com", "/maps/api/place/details/json", google::placeDetails);
		route(443, "maps.googleapis.com", "/maps/api/place/autocomplete/json", google::autocomplete);
		route(443, "wallet.example", "/driver", taxi::wallet);
		route(7900, "service.example", "/Metropolis/api/", club::api);
		route(7900, "service.example", "/info/", club::info);
		route(7900, "service.example", "/img/", ads::image);
		route(8086, "terms.example", "/app/", club::terms);
	}

	private void route(int port, String host, String prefix, Handler h) {
		routes.add(new Route(port, host, prefix, h));
	}

	/** Binds every port once (127.0.0.1) and returns the one stand-in; later calls return it too. */
	public static synchronized StandIn start() {
		if (sInstance == null) {
			StandIn s = new StandIn();
			try {
				s.bind();
			} catch (Exception e) {
				throw new IllegalStateException("stand-in cannot start", e);
			}
			sInstance = s;
		}
		return sInstance;
	}

	private void bind() throws Exception {
		SSLContext tls = null;
		for (int port : ports()) {
			boolean secure = false;
			for (int p : TLS_PORTS)
				secure |= p == port;
			InetSocketAddress a = new InetSocketAddress("127.0.0.1", port);
			HttpServer server;
			if (secure) {
				if (tls == null) tls = tls();
				HttpsServer s = HttpsServer.create(a, 0);
				s.setHttpsConfigurator(new HttpsConfigurator(tls));
				server = s;
			} else {
				server = HttpServer.create(a, 0);
			}
			server.createContext("/", ex -> serve(ex, port));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "standin-" + port);
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
	}

	/** The bound ports, in routing order. */
	public int[] ports() {
		return routes.stream().mapToInt(r -> r.port).distinct().toArray();
	}

	private static SSLContext tls() throws Exception {
		String path = System.getProperty("standin.keystore", "stubs/standin.p12");
		char[] pw = "standin".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			ks.load(in, pw);
		}
		// JSSE itself, not a provider a test host may have put first.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(ks, pw);
		SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	private void serve(HttpExchange ex, int port) {
		try {
			Request r = Request.read(ex, port);
			Route route = null;
			for (Route rt : routes)
				if (route == null && rt.port == port && rt.host.equals(r.host) && r.path.startsWith(rt.prefix)) route = rt;
			Reply reply;
			if (route == null) {
				reply = Reply.notFound(r.host + ":" + port + r.path);
			} else {
				r.rest = r.path.substring(route.prefix.length());
				synchronized (w) {
					w.update();
					w.requests.add(r.host + "/" + r.rest);
					w.uris.add(ex.getRequestURI().toString());
					reply = route.handler.handle(r);
				}
			}
			reply.send(ex);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				Reply.json(Http.error(500, String.valueOf(e))).send(ex);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// ---- for tests ---------------------------------------------------------------------------

	/** Back to the seeded state: places, cars and banners; no members, club members, rides, handles or log. */
	public void reset() {
		synchronized (w) {
			w.reset();
			club.reset();
		}
	}

	/** The stand-in's clock (ms); it starts at the real time of reset() and moves only by advance. */
	public long now() {
		synchronized (w) {
			return w.now();
		}
	}

	/** Moves the clock on; cars drive and rides move on through their states. */
	public void advance(long seconds) {
		synchronized (w) {
			w.advance(seconds);
		}
	}

	/** A member with two coupons; an empty password makes the service issue one. */
	public Model.Member addMember(String phone, String password, boolean verified) {
		synchronized (w) {
			return w.addMember(phone, password, verified);
		}
	}

	/** A coupon the service gives out (on paper, as a QR code) for a member to activate: its code. */
	public String issueCoupon(String amt, String company) {
		synchronized (w) {
			String no = "TC" + (100001 + w.issued.size());
			w.issued.put(no, new Model.Coupon(no, amt, World.day(w.now() + 90L * 24 * 60 * Model.MIN), company));
			return no;
		}
	}

	public Model.Member member(String phone) {
		synchronized (w) {
			return w.members.get(phone);
		}
	}

	/** A member of the club, who joined with the phone of his taxi login (the account is its phone_enc). */
	public Club.ClubMember addClubMember(String phone, String password, String name) {
		synchronized (w) {
			return club.add(Coder1.Encode(phone), password, name, "member@mail.example", LocalDate.of(1980, 1, 1), "1");
		}
	}

	/** The club member exchanges num of the coupon (no mailing address); null, or why not. */
	public String clubExchange(String phone, String couponID, int num) {
		synchronized (w) {
			return club.exchange(club.members.get(Coder1.Encode(phone)), club.coupons.get(couponID), num, "", "", "");
		}
	}

	public Club.ClubMember clubMember(String phone) {
		synchronized (w) {
			return club.members.get(Coder1.Encode(phone));
		}
	}

	/**
	 * A call from fromPhone reaching toNumber: a call to DIAL_NUMBER verifies that phone (making
	 * it a member if new) and the device that last asked to log in with it. False for other numbers.
	 */
	public boolean phoneCall(String fromPhone, String toNumber) {
		synchronized (w) {
			return w.phoneCall(fromPhone, toNumber);
		}
	}

	/**
	 * An SMS from fromPhone: "認證密碼:"+Coder1.Encode(uuid) sent to SMS_NUMBER by a device whose
	 * login with no phone is pending verifies fromPhone on that device. False when nothing matches.
	 */
	public boolean sms(String fromPhone, String toNumber, String text) {
		synchronized (w) {
			return w.sms(fromPhone, toNumber, text);
		}
	}

	/** An account of the call-case service, with an empty wallet. */
	public Model.CallCaseAccount addCallCaseAccount(String account, String password) {
		synchronized (w) {
			Model.CallCaseAccount a = new Model.CallCaseAccount(password);
			w.callCase.put(account, a);
			return a;
		}
	}

	/** A new version of the app is out: older apps are told to update. */
	public void releaseVersion(int version) {
		synchronized (w) {
			w.latestVersion = version;
		}
	}

	/** The service takes no bookings for this reason ("": it takes them again). */
	public void blockBookings(String reason) {
		synchronized (w) {
			w.bookingBlock = reason;
		}
	}

	/**
	 * With false, no driver takes a call: the service keeps each new call without a car, as when
	 * no driver answers; with true, the drivers of the calls kept take them.
	 */
	public void driversAnswer(boolean answer) {
		synchronized (w) {
			w.driversAnswer = answer;
			w.update();
		}
	}

	/** What members did with the later version's ads, oldest first: "id|page|action". */
	public List<String> adLogs() {
		synchronized (w) {
			return new ArrayList<>(w.adLogs);
		}
	}

	/** The pins members corrected on the map, oldest first: address text, "lat,lng", the member's phone. */
	public List<String[]> pinFixes() {
		synchronized (w) {
			return new ArrayList<>(w.pinFixes);
		}
	}

	/** The taxi stand whose NFC tag carries this id, or null. */
	public Model.Stand stand(String tagId) {
		synchronized (w) {
			return w.stands.get(tagId);
		}
	}

	/** The passenger gets into the ride's car (now, or when the car arrives). */
	public boolean board(String workId) {
		synchronized (w) {
			Model.Ride r = w.ride(workId);
			if (r == null || !r.waiting()) return false;
			r.boardAt = w.now();
			r.update(w.now());
			return true;
		}
	}

	public Model.Ride ride(String workId) {
		synchronized (w) {
			return w.ride(workId);
		}
	}

	public List<Model.Ride> rides() {
		synchronized (w) {
			return new ArrayList<>(w.rides);
		}
	}

	public List<Model.Car> cars() {
		synchronized (w) {
			return new ArrayList<>(w.cars);
		}
	}

	/** The "log" values the app sent, oldest first. */
	public List<String> logs() {
		synchronized (w) {
			return new ArrayList<>(w.logs);
		}
	}

	/** What each request asked for, as host/command (the path after the service's prefix), oldest first. */
	public List<String> requests() {
		synchronized (w) {
			return new ArrayList<>(w.requests);
		}
	}

	/** Each request's path and query string, oldest first. */
	public List<String> uris() {
		synchronized (w) {
			return new ArrayList<>(w.uris);
		}
	}

	/** Starts the stand-in alone, with one verified member to log in as. */
	public static void main(String[] args) throws InterruptedException {
		StandIn s = start();
		s.addMember("0912345678", "1234", true);
		s.addCallCaseAccount("fex001", "1234");
		StringBuilder b = new StringBuilder("stand-in on 127.0.0.1, ports");
		for (int p : s.ports())
			b.append(' ').append(p).append(p == 443 || p == 8087 ? "(TLS)" : "");
		System.out.println(b);
		System.out.println("member 0912345678, password 1234; dial " + DIAL_NUMBER + ", SMS " + SMS_NUMBER
				+ "; call-case account fex001, password 1234");
		Thread.currentThread().join();
	}
}
