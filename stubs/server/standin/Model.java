// Stand-in data for the taxi service servers (taxi service, dispatch API, pay gateway, car
// locator): members, cars, rides, places, coupons and banners, with the rules by which a car
// drives and a ride moves on through its states on the stand-in's clock.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Model {
	/** Car speed in metres per second: 30 km/h, for cars and for Google's travel times alike. */
	public static final double SPEED = 30 / 3.6;
	static final long MIN = 60_000L;

	private Model() {
	}

	/** A named place or street address around Taipei, as Google's geocoder would describe it. */
	public static final class Place {
		public final String name, number, route, district, city;
		public final double lat, lng;
		/** Google's place types, which a place search can ask for. */
		public final List<String> types;

		Place(String name, String number, String route, String district, double lat, double lng, String... types) {
			this("台北市", name, number, route, district, lat, lng, types);
		}

		Place(String city, String name, String number, String route, String district, double lat, double lng, String... types) {
			this.name = name;
			this.number = number;
			this.route = route;
			this.district = district;
			this.city = city;
			this.lat = lat;
			this.lng = lng;
			this.types = Arrays.asList(types);
		}

		public String address() {
			return city + district + route + (number.isEmpty() ? "" : number + "號");
		}
	}

	/** A taxi stand, known by the id on its NFC tag: where it is, and the note shown with it. */
	public static final class Stand {
		public final Place place;
		public final String memo;

		Stand(Place place, String memo) {
			this.place = place;
			this.memo = memo;
		}
	}

	/** An account of the call-case service ("fex"): its password and its wallet's balance. */
	public static final class CallCaseAccount {
		public final String password;
		public int balance;

		CallCaseAccount(String password) {
			this.password = password;
		}
	}

	/**
	 * A company's signing bill a member may sign rides to: its contract, title, whether it can be
	 * used (else why not), and the bank accounts it is paid through.
	 */
	public static final class SigningBill {
		public final String contract, title;
		public boolean available = true;
		public String message = "";
		public final List<String> banks = new ArrayList<>();

		public SigningBill(String contract, String title) {
			this.contract = contract;
			this.title = title;
		}
	}

	/** One of a member's five address slots. */
	public static final class Addr {
		public String type = "", addr = "", memo = "", lng = "", lat = "";
	}

	public static final class Coupon {
		/** flag: the letter of the calls the coupon may pay (its call flag). */
		public String no, amt, edate, company, usedDate = "", actId = "", flag = "A";
		public boolean used;
		/** The work id of the ride the coupon was chosen for, until the ride is paid or cancelled. */
		public String reservedBy;

		Coupon(String no, String amt, String edate, String company) {
			this.no = no;
			this.amt = amt;
			this.edate = edate;
			this.company = company;
		}
	}

	public static final class Member {
		public final String phone;
		public String password;
		public boolean verified;
		public String fmName = "", name = "", sex = "M", yearOfBirth = "", monthOfBirth = "",
				groupHunting = "1", mail = "", referee = "";
		public final Addr[] addrs = { new Addr(), new Addr(), new Addr(), new Addr(), new Addr() };
		public final List<Coupon> coupons = new ArrayList<>();
		/** Whether he has registered for bookings, his m-points, and the company signing bills he may sign rides to. */
		public boolean registered = true;
		public int mpoints;
		public final List<SigningBill> signingBills = new ArrayList<>();
		/** The device that last asked to log in with this phone before it was verified. */
		String pendingUuid;

		Member(String phone, String password, boolean verified) {
			this.phone = phone;
			this.password = password;
			this.verified = verified;
		}

		/** The app sends back the password of the login reply with "_-_" before it. */
		boolean passwordMatches(String pw) {
			return password.length() > 0 && (pw.equals(password) || pw.equals("_-_" + password));
		}

		Coupon coupon(String no) {
			for (Coupon c : coupons)
				if (c.no.equals(no)) return c;
			return null;
		}
	}

	/** A taxi. It stands still or drives in a straight line at SPEED towards one target. */
	public static final class Car {
		public final String group, no, mid, driverPhone, plate;
		/** '1' free, '2' busy, 'a' out of service: the car states carlist reports. */
		public char state;
		public Ride ride;
		double lat, lng, toLat, toLng;
		long departAt;
		boolean moving;

		Car(String group, String no, char state, double lat, double lng) {
			this.group = group;
			this.no = no;
			this.mid = "M" + group + no;
			this.driverPhone = "0955" + String.format("%06d", Integer.parseInt(no));
			this.plate = "TX-" + no;
			this.state = state;
			this.lat = lat;
			this.lng = lng;
		}

		/** {lat, lng} at time t. */
		public double[] pos(long t) {
			if (!moving) return new double[] { lat, lng };
			double d = dist(lat, lng, toLat, toLng);
			double f = d < 1 ? 1 : Math.min(1, SPEED * Math.max(0, t - departAt) / 1000 / d);
			return new double[] { lat + (toLat - lat) * f, lng + (toLng - lng) * f };
		}

		long arriveAt() {
			return moving ? departAt + (long) (dist(lat, lng, toLat, toLng) / SPEED * 1000) : departAt;
		}

		void go(double la, double ln, long t) {
			stopAt(t);
			toLat = la;
			toLng = ln;
			departAt = t;
			moving = true;
		}

		void stopAt(long t) {
			double[] p = pos(t);
			lat = p[0];
			lng = p[1];
			departAt = t;
			moving = false;
		}

		void free(long t) {
			stopAt(t);
			state = '1';
			ride = null;
		}
	}

	/** Ride states; code is the dispatch state ride_cep reports ("" once cancelled). */
	public enum State {
		RESERVED("100"), SEARCHING("1"), EN_ROUTE("2"), ARRIVED("3"), WAITED("4"), ON_BOARD("5"), PAID("5"),
		DONE("6"), LEFT("7"), CANCELLED("");

		public final String code;

		State(String code) {
			this.code = code;
		}
	}

	public static final class Ride {
		public final String workId, phone;
		public final Car car;
		public final double lat, lng;
		/** card: the last four digits of the card the ride is paid with, "" for other payments. */
		public String addr = "", memo = "", cond = "", parcel = "", payTitle = "", destination = "", card = "";
		/** The member's rating of the driver and of the car (1-6, "-1" none) and his comment. */
		public String rate = "", rateCar = "", comment = "";
		public double destLat, destLng;
		public Coupon coupon;
		public State state;
		public boolean agreed;
		public int carDelay, fare;
		/** Times on the stand-in's clock (ms); 0 = not yet. boardAt is when the passenger will get in. */
		public long createdAt, needAt, lockAt, lockedAt, arrivedAt, boardAt, boardedAt, endAt, doneAt;
		public final List<String> driverMsgs = new ArrayList<>();
		/** The trip's points as the later version sends them: origin, stops, destination. */
		public final List<String> points = new ArrayList<>();

		Ride(String workId, String phone, Car car, double lat, double lng) {
			this.workId = workId;
			this.phone = phone;
			this.car = car;
			this.lat = lat;
			this.lng = lng;
		}

		/** Still waiting for its car or for the passenger: the rides the in-dispatch list shows. */
		public boolean waiting() {
			return state.ordinal() <= State.WAITED.ordinal();
		}

		/** The car's number as the service gives it: none while no driver has taken the call. */
		public String carNo() {
			return state == State.SEARCHING ? "" : car.no;
		}

		/** "dispatch/pay/hurry" as ride_cep reports it. */
		public String cep() {
			if (state == State.CANCELLED) return "";
			return state.code + "/" + (state == State.PAID || state == State.DONE ? "1" : "0") + "/0";
		}

		/** Its car's driver takes the call: a booking is held for its time, else the car sets off. */
		void taken(long now) {
			if (needAt > 0) {
				state = State.RESERVED;
			} else {
				car.go(lat, lng, now);
				state = State.EN_ROUTE;
			}
		}

		void cancel(long now) {
			state = State.CANCELLED;
			car.free(now);
			if (coupon != null) coupon.reservedBy = null;
		}

		/**
		 * Moves the ride on to time now: the car leaves for the pickup (at lockAt for a
		 * reservation), arrives, the driver waits 3 minutes (state 4) and leaves after 5 unless the
		 * passenger has said when he gets in; on board the car drives to the destination, where the
		 * fare is paid, and a minute later the ride is done and the car free again.
		 */
		void update(long now) {
			for (;;) {
				switch (state) {
				case RESERVED:
					if (now < lockAt) return;
					lockedAt = lockAt;
					car.go(lat, lng, lockAt);
					state = State.EN_ROUTE;
					break;
				case EN_ROUTE:
					if (now < car.arriveAt()) return;
					arrivedAt = car.arriveAt();
					car.stopAt(arrivedAt);
					state = State.ARRIVED;
					break;
				case ARRIVED:
					if (boardAt > 0 && Math.max(boardAt, arrivedAt) <= now
							&& Math.max(boardAt, arrivedAt) < arrivedAt + 3 * MIN) {
						board(Math.max(boardAt, arrivedAt));
					} else if (now >= arrivedAt + 3 * MIN) {
						state = State.WAITED;
					} else {
						return;
					}
					break;
				case WAITED:
					if (boardAt > 0) {
						if (Math.max(boardAt, arrivedAt) > now) return;
						board(Math.max(boardAt, arrivedAt));
					} else {
						if (now < arrivedAt + 5 * MIN) return;
						doneAt = arrivedAt + 5 * MIN;
						car.free(doneAt);
						if (coupon != null) coupon.reservedBy = null;
						state = State.LEFT;
					}
					break;
				case ON_BOARD:
					if (now < car.arriveAt()) return;
					endAt = car.arriveAt();
					car.stopAt(endAt);
					// Paid to the driver at the end of the trip.
					fare = fare(dist(lat, lng, destLat, destLng));
					if (coupon != null) {
						coupon.used = true;
						coupon.usedDate = Http.time(endAt);
						coupon.reservedBy = null;
					}
					state = State.PAID;
					break;
				case PAID:
					if (now < endAt + MIN) return;
					doneAt = endAt + MIN;
					car.free(doneAt);
					state = State.DONE;
					break;
				default:
					return;
				}
			}
		}

		private void board(long t) {
			boardedAt = t;
			car.go(destLat, destLng, t);
			state = State.ON_BOARD;
		}
	}

	/** A banner, a vertical ad or an icon of the icon menu; id names an icon's or an ad's page. */
	public static final class Banner {
		public String id = "", type, img, link, alink = "", astore = "", openWindows = "N", phone = "", gps = "";

		Banner(String id, String type, String img, String link) {
			this.id = id;
			this.type = type;
			this.img = img;
			this.link = link;
		}
	}

	/** An ad of the later version's: its kind ("have_car" the home pager, "popup" at startup), image, link and the area it runs in. */
	public static final class Ad {
		public final String id, type, image, link;
		final double latMin, latMax, lngMin, lngMax;

		Ad(String id, String type, String image, String link, double latMin, double latMax, double lngMin, double lngMax) {
			this.id = id;
			this.type = type;
			this.image = image;
			this.link = link;
			this.latMin = latMin;
			this.latMax = latMax;
			this.lngMin = lngMin;
			this.lngMax = lngMax;
		}

		boolean runsAt(double lat, double lng) {
			return lat >= latMin && lat <= latMax && lng >= lngMin && lng <= lngMax;
		}
	}

	/** Great-circle distance in metres. */
	public static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.PI / 180;
		double a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
				+ Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Taipei meter: 70 for the first 1.25 km, then 5 for every 200 m begun. */
	public static int fare(double metres) {
		return 70 + 5 * (int) Math.ceil(Math.max(0, metres - 1250) / 200);
	}

	/** Whole minutes (at least 1) a car needs for the distance. */
	static int minutes(double metres) {
		return Math.max(1, (int) Math.ceil(metres / SPEED / 60));
	}
}
