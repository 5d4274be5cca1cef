// Stand-in plumbing for the stand-in servers: reads a request the way the app sends it (form field
// json=..., query string, Host header) and writes JSON, HTML and PNG replies.
package standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

final class Http {
	/** The time the app's own parsers take for "not yet". */
	static final String NO_TIME = "1900-01-01 00:00:00";

	private Http() {
	}

	static final class Request {
		String method, host, path, rest = "", body, cookie;
		int port;
		/** The query string's fields and the form's. */
		final Map<String, String> query = new HashMap<>();
		/** The form field json, or an empty object. */
		JsonObject json = new JsonObject();

		static Request read(HttpExchange ex, int port) throws IOException {
			Request r = new Request();
			r.method = ex.getRequestMethod();
			r.port = port;
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			r.path = ex.getRequestURI().getRawPath();
			r.cookie = ex.getRequestHeaders().getFirst("Cookie");
			form(ex.getRequestURI().getRawQuery(), r.query);
			r.body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			form(r.body, r.query);
			// WebServiceThread sends spaces as literal spaces; URLDecoder leaves them alone.
			if (r.query.containsKey("json")) r.json = JsonParser.parseString(r.query.get("json")).getAsJsonObject();
			return r;
		}

		/** A JSON field as text; "" when missing or null. */
		String s(String key) {
			JsonElement e = json.get(key);
			return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String q(String key) {
			String v = query.get(key);
			return v == null ? "" : v;
		}

		private static void form(String s, Map<String, String> into) {
			if (s == null) return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) into.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
			}
		}
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		/** A Set-Cookie header, or null. */
		String cookie;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(JsonElement j) {
			return new Reply(200, "application/json; charset=UTF-8", j.toString().getBytes(UTF_8));
		}

		static Reply html(String s) {
			return new Reply(200, "text/html; charset=UTF-8", s.getBytes(UTF_8));
		}

		static Reply png(byte[] b) {
			return new Reply(200, "image/png", b);
		}

		static Reply notFound(String what) {
			return new Reply(404, "application/json; charset=UTF-8", error(404, "no such service: " + what).toString().getBytes(UTF_8));
		}

		void send(HttpExchange ex) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			if (cookie != null) ex.getResponseHeaders().set("Set-Cookie", cookie);
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			try (OutputStream o = ex.getResponseBody()) {
				o.write(body);
			}
		}
	}

	/** {"status":"OK", k1: v1, ...}. */
	static JsonObject ok(Object... kv) {
		JsonObject o = obj("status", "OK");
		put(o, kv);
		return o;
	}

	/** An error as CmdError reads it. */
	static JsonObject error(int code, String desc) {
		return obj("status", "ERROR", "code", code, "desc", desc);
	}

	static JsonObject obj(Object... kv) {
		return put(new JsonObject(), kv);
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int i = 0; i + 1 < kv.length; i += 2)
			o.add((String) kv[i], el(kv[i + 1]));
		return o;
	}

	static JsonArray arr(Object... v) {
		JsonArray a = new JsonArray();
		for (Object x : v)
			a.add(el(x));
		return a;
	}

	static JsonArray list(List<?> v) {
		return arr(v.toArray());
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		return new JsonPrimitive(v.toString());
	}

	/** "yyyy-MM-dd HH:mm:ss" in this JVM's zone, as the app formats and parses it. */
	static String time(long ms) {
		return ms <= 0 ? NO_TIME : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}
}
