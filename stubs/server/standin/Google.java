// Stand-in for Google's web APIs the app calls: geocoding (maps.google.com/maps/api/geocode/json),
// the distance matrix (maps.googleapis.com/maps/api/distancematrix/json) and place search
// (https://maps.googleapis.com/maps/api/place/search/json) with its place details and
// autocomplete (.../place/details/json, .../place/autocomplete/json), answered from the stand-in's own place table; travel is a straight
// line at Model.SPEED.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.Http.Reply;
import standin.Http.Request;
import standin.Model.Place;

final class Google {
	private final World w;

	Google(World w) {
		this.w = w;
	}

	/**
	 * latlng=lat,lng gives the nearest place within 5 km, its location type ROOFTOP within 30 m
	 * of the point (APPROXIMATE farther); address=text the place it names.
	 */
	Reply geocode(Request r) {
		Place p = null;
		String type = "ROOFTOP";
		double[] ll = latLng(r.q("latlng"));
		// Gives at most one result, the nearest place in the table. Google's reverse geocoding
		// returns a list of results, and its location_type can also be RANGE_INTERPOLATED or
		// GEOMETRIC_CENTER, which this stub never gives.
		if (ll != null) {
			p = w.nearest(ll[0], ll[1]);
			if (p != null && Model.dist(ll[0], ll[1], p.lat, p.lng) > 5000) p = null;
			if (p != null && Model.dist(ll[0], ll[1], p.lat, p.lng) > 30) type = "APPROXIMATE";
		} else {
			p = w.find(r.q("address"));
		}
		if (p == null) return Reply.json(Http.obj("status", "ZERO_RESULTS", "results", new JsonArray()));
		return Reply.json(Http.obj("status", "OK", "results", Http.arr(result(p, type))));
	}

	/** placeid=an id from a place search: the place with its address. */
	Reply placeDetails(Request r) {
		Place p = w.place(r.q("placeid"));
		if (p == null) return Reply.json(Http.obj("status", "NOT_FOUND"));
		JsonObject result = result(p, "ROOFTOP");
		result.addProperty("name", p.name.length() > 0 ? p.name : p.route + p.number + "號");
		return Reply.json(Http.obj("status", "OK", "result", result));
	}

	/** A place as the geocoder and the place details give it. */
	private JsonObject result(Place p, String locationType) {
		JsonArray comps = new JsonArray();
		if (p.name.length() > 0) comps.add(comp(p.name, p.name, "establishment", "point_of_interest"));
		comps.add(comp(p.number, p.number, "street_number"));
		comps.add(comp(p.route, p.route, "route"));
		comps.add(comp(p.district, p.district, "administrative_area_level_3", "political"));
		comps.add(comp(p.city, p.city, "administrative_area_level_1", "political"));
		comps.add(comp("台灣", "TW", "country", "political"));
		return Http.obj("address_components", comps, "place_id", w.placeId(p),
				"formatted_address", "台灣" + p.address(),
				"geometry", Http.obj("location", Http.obj("lat", p.lat, "lng", p.lng), "location_type", locationType),
				"types", p.name.length() > 0 ? Http.arr("establishment", "point_of_interest") : Http.arr("street_address"));
	}

	private static JsonObject comp(String longName, String shortName, Object... types) {
		return Http.obj("long_name", longName, "short_name", shortName, "types", Http.arr(types));
	}

	/** origins and destinations: "|"-separated "lat,lng" or place names and addresses. */
	Reply distance(Request r) {
		String[] from = r.q("origins").split("\\|"), to = r.q("destinations").split("\\|");
		JsonArray rows = new JsonArray(), fromAddrs = new JsonArray(), toAddrs = new JsonArray();
		for (String d : to)
			toAddrs.add(name(d));
		for (String o : from) {
			fromAddrs.add(name(o));
			double[] a = point(o);
			JsonArray elements = new JsonArray();
			for (String d : to) {
				double[] b = point(d);
				if (a == null || b == null) {
					elements.add(Http.obj("status", "NOT_FOUND"));
					continue;
				}
				double m = Model.dist(a[0], a[1], b[0], b[1]);
				// Time is the straight-line distance divided by Model.SPEED. Google's distance
				// matrix measures both distance and duration along roads.
				int s = (int) Math.round(m / Model.SPEED);
				elements.add(Http.obj("status", "OK",
						"distance", Http.obj("text", String.format("%.1f 公里", m / 1000), "value", Math.round(m)),
						"duration", Http.obj("text", Math.max(1, Math.round(s / 60.0)) + " 分鐘", "value", s)));
			}
			rows.add(Http.obj("elements", elements));
		}
		return Reply.json(Http.obj("status", "OK", "origin_addresses", fromAddrs,
				"destination_addresses", toAddrs, "rows", rows));
	}

	/**
	 * Named places of the types asked for ("a|b"), within radius metres when one is given, nearest
	 * the location first (rankby=distance); 20 at most.
	 */
	Reply placeSearch(Request r) {
		double[] ll = latLng(r.q("location"));
		if (ll == null) return Reply.json(Http.obj("status", "INVALID_REQUEST", "results", new JsonArray()));
		List<String> types = Arrays.asList(r.q("type").split("\\|"));
		// Here a missing radius means no limit, and rankby is never read, so results are always
		// sorted by distance. Google's nearby search needs a radius unless rankby=distance is
		// given, and then it refuses a radius.
		double radius = r.q("radius").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(r.q("radius"));
		List<Place> found = new ArrayList<>();
		for (Place p : w.places)
			if (p.name.length() > 0 && (r.q("type").isEmpty() || !Collections.disjoint(types, p.types))
					&& Model.dist(ll[0], ll[1], p.lat, p.lng) <= radius)
				found.add(p);
		found.sort(Comparator.comparingDouble(p -> Model.dist(ll[0], ll[1], p.lat, p.lng)));
		JsonArray results = new JsonArray();
		// Cuts the list at 20 with no next_page_token, where Google would page through further
		// results.
		for (Place p : found.subList(0, Math.min(20, found.size())))
			results.add(Http.obj("name", p.name, "place_id", w.placeId(p), "vicinity", p.address(), "types", Http.list(p.types),
					"geometry", Http.obj("location", Http.obj("lat", p.lat, "lng", p.lng))));
		return Reply.json(Http.obj("status", results.size() > 0 ? "OK" : "ZERO_RESULTS", "results", results));
	}

	/**
	 * input=text: up to five predictions: the table's places whose name or address holds the text
	 * (with their place ids), then the roads whose name holds it or that it names (no place id:
	 * a road is placed by geocoding its name).
	 */
	Reply autocomplete(Request r) {
		String t = r.q("input").replace("臺北", "台北").trim();
		JsonArray predictions = new JsonArray();
		List<String> roads = new ArrayList<>();
		for (Place p : w.places) {
			if (t.isEmpty() || predictions.size() >= 5) break;
			String main = p.name.length() > 0 ? p.name : p.route + p.number + "號";
			if (main.contains(t) || p.address().contains(t))
				predictions.add(Http.obj("description", main + "，" + p.address(), "place_id", w.placeId(p),
						"reference", w.placeId(p), "structured_formatting", Http.obj("main_text", main, "secondary_text", p.address()),
						"types", p.name.length() > 0 ? Http.arr("establishment") : Http.arr("street_address")));
		}
		for (Place p : w.places) {
			String road = p.city + p.district + p.route;
			if (t.isEmpty() || predictions.size() >= 5 || roads.contains(road) || !(p.route.contains(t) || t.contains(p.route)))
				continue;
			roads.add(road);
			// Road predictions carry an empty place_id, unlike Google, whose predictions each
			// carry one.
			predictions.add(Http.obj("description", road, "place_id", "", "reference", "",
					"structured_formatting", Http.obj("main_text", p.route, "secondary_text", p.city + p.district),
					"types", Http.arr("route")));
		}
		return Reply.json(Http.obj("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS", "predictions", predictions));
	}

	private double[] point(String s) {
		double[] ll = latLng(s);
		if (ll != null) return ll;
		Place p = w.find(s);
		return p == null ? null : new double[] { p.lat, p.lng };
	}

	private String name(String s) {
		double[] ll = point(s);
		return ll == null ? "" : "台灣" + w.nearest(ll[0], ll[1]).address();
	}

	private static double[] latLng(String s) {
		String[] f = s.split(",");
		try {
			return f.length == 2 ? new double[] { Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
