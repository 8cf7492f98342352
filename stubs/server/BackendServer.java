// Stand-in for the app's backend (the fixed address in ApiController, RestApiService and HttpWebServiceImpl) and,
// under /twitter/, for Twitter's OAuth and REST servers: a small server on the JDK's HttpServer that answers from
// stubs/server/data.json and from the state the requests create. Contract: shared/backend.md.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Servidor que reemplaza al backend. Las rutas se normalizan ("//a/b/?" es "/a/b"); los datos salen de data.json y
 * de lo que crean los pedidos (cuentas, perfiles, reportes, dispositivos, tokens y estados de Twitter).
 * Note: the JDK server itself answers 404 to a target "//name" of one segment (it reads "name" as a host) before any
 * handler runs; Apache httpclient, which the app's HTTP layers use, sends such a path as "/name".
 */
public class BackendServer {

	private static final String REALM = "Exit";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	private static final DateTimeFormatter HTTP_DATE = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter TWITTER_DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^\\s,]+))");
	private static final Set<String> POST_ONLY = Set.of("/user/register", "/user/recover", "/traffic_state/user_report",
			"/twitter/oauth/request_token", "/twitter/oauth/access_token", "/twitter/1.1/statuses/update.json");

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject data;
	private final Path logo;
	private final long started = System.currentTimeMillis() / 1000 * 1000;
	private final Map<String, Long> modified = new HashMap<>();
	private final Set<String> nonces = new HashSet<>();
	/** token de pedido -> {callback, verifier} */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Map<String, JsonObject> accessTokens = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1000;

	private BackendServer(int port, Path dataFile) throws IOException {
		data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
		logo = dataFile.resolveSibling("logo.png");
		for (String list : new String[] {"user_reports", "devices", "statuses"}) {
			data.add(list, new JsonArray());
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-stand-in");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on the given port (0 = any free one) with stubs/server/data.json, relative to the working directory. */
	public static BackendServer start(int port) {
		return start(port, Paths.get("stubs/server/data.json"));
	}

	public static BackendServer start(int port, Path dataFile) {
		try {
			return new BackendServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** e.g. "http://127.0.0.1:8080", without a trailing slash. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			// The raw text: as a URI, "//metrobus/..." would read "metrobus" as a host.
			String raw = ex.getRequestURI().toString();
			int q = raw.indexOf('?');
			String path = ("/" + (q < 0 ? raw : raw.substring(0, q))).replaceAll("/+", "/");
			if (path.length() > 1 && path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			Map<String, String> p = form(q < 0 ? "" : raw.substring(q + 1), null);
			boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
			if (post) {
				Matcher charset = CHARSET.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
				p.putAll(form(new String(ex.getRequestBody().readAllBytes(), ISO_8859_1), charset.find() ? Charset.forName(charset.group(1)) : null));
			}
			if (!post && POST_ONLY.contains(path)) {
				fail(ex, 405);
				return;
			}
			synchronized (this) {
				route(ex, path, p, post);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fail(ex, 500);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> p, boolean post) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host != null ? "http://" + host : getUrl();
		switch (path) {
		case "/metrobus/all_routes" -> data(ex, "metrobus", list("metrobus"));
		case "/metrobus/eta" -> data(ex, "metrobus_eta", list("metrobus_eta"));
		case "/traffic_state" -> trafficState(ex, p);
		case "/traffic_state/user_report" -> userReport(ex, p);
		case "/subway/all_lines" -> data(ex, "subway", pick(list("subway"), "line_code", "line_color", "service_state", "frequency", "line_state", "interrupted"));
		case "/subway/all_routes" -> data(ex, "subway", list("subway"));
		case "/subway/lines" -> data(ex, "subway", pick(list("subway"), "line_code", "line_state", "interrupted"));
		case "/subway/line_route" -> data(ex, "subway", find(list("subway"), "line_code", p.get("line_code")));
		case "/subway/timetable" -> timetable(ex, p);
		case "/parking_lot" -> data(ex, "parking_lots", list("parking_lots"));
		case "/parking_street/parking_street_near" -> parkingMeters(ex, p);
		case "/bikepath" -> data(ex, "bike_paths", pick(list("bike_paths"), "bikepath_code"));
		case "/bikepath/route" -> data(ex, "bike_paths", find(list("bike_paths"), "bikepath_code", p.get("bikepath_code")));
		case "/bikepath/stations" -> data(ex, "bike_stations", list("bike_stations"));
		case "/bikepath/bikeRacks" -> data(ex, "bike_racks", list("bike_racks"));
		case "/serviceStation/stations" -> data(ex, "service_stations", list("service_stations"));
		case "/devices/newOrUpdateDevice" -> device(ex, p);
		case "/devices/lastFiveNotifications" -> data(ex, "notifications", first(list("notifications"), 5));
		case "/airlines/for_movements_airport" -> data(ex, "flights", filter(list("flights"), "arpt", p.get("airportId"), "mov", p.get("movement")));
		case "/airlines/for_airport" -> data(ex, "flights", filter(list("flights"), "arpt", p.get("airportId")));
		case "/airlines/airline_data" -> airline(ex, p, base);
		case "/user/register" -> register(ex, p);
		case "/user/data" -> userData(ex, p, post);
		case "/user/recover" -> recover(ex, p);
		case "/logo.png" -> send(ex, 200, Files.readAllBytes(logo), "image/png");
		case "/twitter/oauth/request_token" -> requestToken(ex, p);
		case "/twitter/oauth/authorize" -> authorize(ex, p);
		case "/twitter/oauth/access_token" -> accessToken(ex, p);
		case "/twitter/1.1/account/verify_credentials.json", "/twitter/1.1/statuses/update.json" -> twitter(ex, path, p, base);
		default -> fail(ex, 404);
		}
	}

	// ---- data resources ----

	/** Sends a resource with its Last-Modified; 304 when If-Modified-Since is not older; 404 for null. */
	private void data(HttpExchange ex, String resource, JsonElement body) throws IOException {
		if (body == null) {
			fail(ex, 404);
			return;
		}
		long last = modified.getOrDefault(resource, started);
		ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(last)));
		String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
		try {
			if (since != null && ZonedDateTime.parse(since.trim(), DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= last) {
				ex.sendResponseHeaders(304, -1);
				return;
			}
		} catch (RuntimeException e) {
			// an unreadable date is ignored
		}
		send(ex, 200, GSON.toJson(body), JSON);
	}

	/** Marks a resource changed now, at least one second after its last change (HTTP dates count seconds). */
	private void touch(String resource) {
		modified.put(resource, Math.max(System.currentTimeMillis() / 1000 * 1000, modified.getOrDefault(resource, started) + 1000));
	}

	private void trafficState(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonArray all = new JsonArray();
		JsonArray reports = list("user_reports");
		for (int i = reports.size() - 1; i >= 0; i--) {
			all.add(reports.get(i));
		}
		all.addAll(list("traffic"));
		data(ex, "traffic", first(all, p.containsKey("max") ? Integer.parseInt(p.get("max")) : all.size()));
	}

	/** POST latitude, longitude, interruption_type, incidence_type (stored as sent), with the reporter's credentials. */
	private void userReport(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject account = authenticated(ex, null);
		if (account == null) {
			challenge(ex);
			return;
		}
		if (blank(p.get("latitude")) || blank(p.get("longitude")) || blank(p.get("interruption_type")) || blank(p.get("incidence_type"))) {
			fail(ex, 400);
			return;
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", ++nextId);
		r.addProperty("type", "user_report");
		r.addProperty("incidence_type", p.get("incidence_type"));
		r.addProperty("interruption_type", p.get("interruption_type"));
		r.addProperty("latitude", String.valueOf(Double.parseDouble(p.get("latitude"))));
		r.addProperty("longitude", String.valueOf(Double.parseDouble(p.get("longitude"))));
		r.addProperty("street", "");
		r.addProperty("deleted", false);
		r.addProperty("certified", false);
		r.addProperty("user_email", account.has("email") ? str(account, "email") : "");
		r.addProperty("reported_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmm")));
		list("user_reports").add(r);
		touch("traffic");
		JsonObject id = new JsonObject();
		id.addProperty("id", r.get("id").getAsLong());
		send(ex, 200, GSON.toJson(id), JSON);
	}

	/** B.14 shape: days from data.json, route_start/route_end named after the line's first and last station. */
	private void timetable(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject line = find(list("subway"), "line_code", p.get("line_code"));
		JsonObject days = line == null ? null : data.getAsJsonObject("subway_timetables").getAsJsonObject(str(line, "line_code"));
		if (days == null) {
			fail(ex, 404);
			return;
		}
		JsonArray stations = line.getAsJsonArray("stations");
		JsonObject t = new JsonObject();
		JsonObject start = days.deepCopy(), end = days.deepCopy();
		start.add("name", stations.get(0).getAsJsonObject().get("name"));
		end.add("name", stations.get(stations.size() - 1).getAsJsonObject().get("name"));
		t.add("route_start", start);
		t.add("route_end", end);
		data(ex, "subway", t);
	}

	/** Parking meters within "meter" metres (default 400) of latitude/longitude, or all without a position. */
	private void parkingMeters(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonArray out = new JsonArray();
		for (JsonElement e : list("parking_meters")) {
			JsonObject c = e.getAsJsonObject().getAsJsonObject("coordenatePoi");
			if (blank(p.get("latitude")) || blank(p.get("longitude"))) {
				out.add(e);
				continue;
			}
			double lat = Double.parseDouble(p.get("latitude")), lon = Double.parseDouble(p.get("longitude"));
			double dy = (c.get("latitude").getAsDouble() - lat) * 111320;
			double dx = (c.get("longitude").getAsDouble() - lon) * 111320 * Math.cos(Math.toRadians(lat));
			if (Math.hypot(dx, dy) <= (blank(p.get("meter")) ? 400 : Double.parseDouble(p.get("meter")))) {
				out.add(e);
			}
		}
		data(ex, "parking_meters", out);
	}

	/** key, so, oldKey, id: updates the device whose id or key (old or current) matches, else adds one. */
	private void device(HttpExchange ex, Map<String, String> p) throws IOException {
		String key = p.get("key"), oldKey = p.get("oldKey"), id = p.get("id");
		if (blank(key)) {
			fail(ex, 400);
			return;
		}
		JsonObject device = null;
		for (JsonElement e : list("devices")) {
			JsonObject d = e.getAsJsonObject();
			if ((!blank(id) && id.equals(str(d, "id"))) || (!blank(oldKey) && oldKey.equals(str(d, "key"))) || key.equals(str(d, "key"))) {
				device = d;
			}
		}
		if (device == null) {
			device = new JsonObject();
			device.addProperty("id", ++nextId);
			list("devices").add(device);
		}
		device.addProperty("key", key);
		device.addProperty("so", p.getOrDefault("so", ""));
		JsonObject answer = new JsonObject();
		answer.add("id", device.get("id"));
		send(ex, 200, GSON.toJson(answer), JSON);
	}

	private void airline(HttpExchange ex, Map<String, String> p, String base) throws IOException {
		JsonObject airline = find(list("airlines"), "iata", p.get("iata"));
		JsonObject answer = null;
		if (airline != null) {
			airline = airline.deepCopy();
			if (str(airline, "logourl").startsWith("/")) {
				airline.addProperty("logourl", base + str(airline, "logourl"));
			}
			answer = new JsonObject();
			answer.add("airline", airline);
		}
		data(ex, "airlines", answer);
	}

	// ---- accounts ----

	/** email + password creates an account (409 if taken); fb_id + fb_token creates or renews a Facebook one. */
	private void register(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject account;
		if (!blank(p.get("email")) && !blank(p.get("password"))) {
			if (find(list("accounts"), "email", p.get("email")) != null) {
				fail(ex, 409);
				return;
			}
			account = newAccount();
			account.addProperty("email", p.get("email"));
			account.addProperty("password", p.get("password"));
		} else if (!blank(p.get("fb_id")) && !blank(p.get("fb_token"))) {
			account = find(list("accounts"), "fb_id", p.get("fb_id"));
			if (account == null) {
				account = newAccount();
				account.addProperty("fb_id", p.get("fb_id"));
			}
			account.addProperty("fb_token", p.get("fb_token"));
			account.addProperty("fb_expiration_date", p.get("fb_expiration_date"));
		} else {
			fail(ex, 400);
			return;
		}
		send(ex, 200, GSON.toJson(profile(account)), JSON);
	}

	private JsonObject newAccount() {
		JsonObject account = new JsonObject();
		account.addProperty("valid_email", true);
		list("accounts").add(account);
		return account;
	}

	/** GET reads, POST updates the caller's profile. An account whose password was reset answers 424 (must change it). */
	private void userData(HttpExchange ex, Map<String, String> p, boolean post) throws IOException {
		JsonObject account = authenticated(ex, null);
		if (account == null) {
			challenge(ex);
			return;
		}
		if (account.has("reset")) {
			fail(ex, 424);
			return;
		}
		if (post) {
			for (String k : new String[] {"name", "lastname", "birthday", "gender", "mobile", "pid", "password", "fb_token", "fb_expiration_date"}) {
				String v = p.get(k);
				// the app sends a null field as the text "null", and an empty password or Facebook field when it has none
				if (v != null && !v.equals("null") && !(v.isEmpty() && (k.equals("password") || k.startsWith("fb_")))) {
					account.addProperty(k, v);
				}
			}
		}
		send(ex, 200, GSON.toJson(profile(account)), JSON);
	}

	/**
	 * email alone: 200 (the recovery e-mail would go out), 404 when unknown. email + password: sets the password of
	 * the authenticated owner of that e-mail. LoginRecoveryUserActivity authenticates with the old password; an
	 * account waiting for a reset (424) also authenticates with the password it is setting.
	 */
	private void recover(HttpExchange ex, Map<String, String> p) throws IOException {
		String email = p.get("email"), password = p.get("password");
		JsonObject account = find(list("accounts"), "email", email);
		if (blank(password) && !blank(email)) {
			if (account == null) {
				fail(ex, 404);
			} else {
				System.out.println("Stand-in backend: recovery e-mail for " + email);
				send(ex, 200, "{}", JSON);
			}
			return;
		}
		JsonObject caller = authenticated(ex, password);
		if (caller == null) {
			challenge(ex);
		} else if (account == null) {
			fail(ex, 404);
		} else if (caller != account) {
			fail(ex, 401);
		} else {
			account.addProperty("password", password);
			account.remove("reset");
			send(ex, 200, "{}", JSON);
		}
	}

	private static JsonObject profile(JsonObject account) {
		JsonObject profile = new JsonObject();
		for (String k : new String[] {"name", "lastname", "email", "birthday", "mobile", "pid", "gender", "fb_token", "fb_id", "fb_expiration_date"}) {
			profile.add(k, account.get(k));
		}
		profile.addProperty("valid_email", !account.has("valid_email") || account.get("valid_email").getAsBoolean());
		return profile;
	}

	/**
	 * The account the request's Authorization names: Digest (realm "Exit", with or without qop) or Basic. The user
	 * name is an e-mail (its password) or a Facebook id (empty password); extra is also accepted for an account
	 * waiting for a reset.
	 */
	private JsonObject authenticated(HttpExchange ex, String extra) {
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h == null) {
			return null;
		}
		if (h.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair = new String(Base64.getDecoder().decode(h.substring(6).trim()), UTF_8);
			int c = pair.indexOf(':');
			JsonObject account = c < 0 ? null : user(pair.substring(0, c));
			String given = c < 0 ? null : pair.substring(c + 1);
			return account != null && (given.equals(secret(account, pair.substring(0, c))) || (account.has("reset") && given.equals(extra))) ? account : null;
		}
		if (!h.regionMatches(true, 0, "Digest ", 0, 7)) {
			return null;
		}
		Map<String, String> d = params(h.substring(7), false);
		String name = d.get("username");
		JsonObject account = user(name);
		if (account == null || !nonces.contains(d.get("nonce")) || d.get("response") == null) {
			return null;
		}
		String ha2 = md5(ex.getRequestMethod() + ":" + d.get("uri"));
		for (String password : new String[] {secret(account, name), account.has("reset") ? extra : null}) {
			if (password == null) {
				continue;
			}
			String ha1 = md5(name + ":" + REALM + ":" + password);
			String expected = d.containsKey("qop")
					? md5(ha1 + ":" + d.get("nonce") + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + d.get("qop") + ":" + ha2)
					: md5(ha1 + ":" + d.get("nonce") + ":" + ha2);
			if (expected.equalsIgnoreCase(d.get("response"))) {
				return account;
			}
		}
		return null;
	}

	private JsonObject user(String name) {
		if (name == null) {
			return null;
		}
		JsonObject account = find(list("accounts"), "email", name);
		return account != null ? account : find(list("accounts"), "fb_id", name);
	}

	private static String secret(JsonObject account, String name) {
		return name.equalsIgnoreCase(str(account, "email")) ? str(account, "password") : "";
	}

	private void challenge(HttpExchange ex) throws IOException {
		String nonce = hex(16);
		nonces.add(nonce);
		ex.getResponseHeaders().set("WWW-Authenticate", "Digest realm=\"" + REALM + "\", qop=\"auth\", nonce=\"" + nonce + "\"");
		fail(ex, 401);
	}

	// ---- Twitter (plain stand-in: no signature checks; the first data.json user signs in) ----

	private void requestToken(HttpExchange ex, Map<String, String> p) throws IOException {
		String token = hex(16);
		// Twitter refuses a request token without an oauth_callback, but this stub accepts one and
		// stores "oob" in its place.
		requestTokens.put(token, new String[] {oauth(ex, p).getOrDefault("oauth_callback", "oob"), null});
		send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + hex(16) + "&oauth_callback_confirmed=true", FORM);
	}

	private void authorize(HttpExchange ex, Map<String, String> p) throws IOException {
		String token = p.get("oauth_token");
		String[] request = requestTokens.get(token);
		if (request == null) {
			send(ex, 401, "Invalid request token.", "text/plain; charset=utf-8");
			return;
		}
		// Twitter's authorize page asks the user to sign in and approve. This stub approves the
		// token at once, makes a fresh verifier and redirects straight away. With an "oob"
		// callback, Twitter shows a PIN instead, while this stub still sends a Location of the
		// form "oob?oauth_token=…&oauth_verifier=…".
		request[1] = hex(10);
		ex.getResponseHeaders().set("Location", request[0] + (request[0].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + request[1]);
		send(ex, 302, new byte[0], "text/plain");
	}

	private void accessToken(HttpExchange ex, Map<String, String> p) throws IOException {
		Map<String, String> o = oauth(ex, p);
		String[] request = requestTokens.get(o.get("oauth_token"));
		if (request == null || request[1] == null || !request[1].equals(o.get("oauth_verifier"))) {
			send(ex, 401, "Invalid request token or verifier.", "text/plain; charset=utf-8");
			return;
		}
		requestTokens.remove(o.get("oauth_token"));
		JsonObject user = list("twitter_users").get(0).getAsJsonObject();
		String token = str(user, "id") + "-" + hex(16);
		accessTokens.put(token, user);
		send(ex, 200, "oauth_token=" + token + "&oauth_token_secret=" + hex(16) + "&user_id=" + str(user, "id") + "&screen_name=" + str(user, "screen_name"), FORM);
	}

	private void twitter(HttpExchange ex, String path, Map<String, String> p, String base) throws IOException {
		JsonObject me = accessTokens.get(oauth(ex, p).get("oauth_token"));
		if (me == null) {
			send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}", JSON);
			return;
		}
		if (path.endsWith("verify_credentials.json")) {
			send(ex, 200, GSON.toJson(twitterUser(me, base)), JSON);
		} else if (blank(p.get("status"))) {
			send(ex, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}", JSON);
		} else {
			// Twitter rejects a status that repeats the user's previous text or exceeds its length
			// limit. This stub stores and echoes back any non-empty status.
			JsonObject status = new JsonObject();
			status.addProperty("id", ++nextId);
			status.addProperty("id_str", String.valueOf(nextId));
			status.addProperty("text", p.get("status"));
			status.addProperty("created_at", ZonedDateTime.now(ZoneOffset.UTC).format(TWITTER_DATE));
			status.add("user", twitterUser(me, base));
			list("statuses").add(status);
			send(ex, 200, GSON.toJson(status), JSON);
		}
	}

	private static JsonObject twitterUser(JsonObject user, String base) {
		JsonObject u = user.deepCopy();
		u.addProperty("id_str", str(user, "id"));
		// Twitter gives each user a link to that user's own profile picture, but this stub gives
		// every user this server's /logo.png under the request's Host.
		u.addProperty("profile_image_url", base + "/logo.png");
		u.addProperty("profile_image_url_https", base + "/logo.png");
		return u;
	}

	/** OAuth parameters from the "Authorization: OAuth ..." header, over those of the query and body. */
	private static Map<String, String> oauth(HttpExchange ex, Map<String, String> p) {
		Map<String, String> o = new HashMap<>(p);
		String h = ex.getRequestHeaders().getFirst("Authorization");
		if (h != null && h.regionMatches(true, 0, "OAuth ", 0, 6)) {
			o.putAll(params(h.substring(6), true));
		}
		return o;
	}

	// ---- helpers ----

	private JsonArray list(String name) {
		return data.getAsJsonArray(name);
	}

	private static JsonArray first(JsonArray items, int max) {
		JsonArray out = new JsonArray();
		for (int i = 0; i < Math.min(max, items.size()); i++) {
			out.add(items.get(i));
		}
		return out;
	}

	/** Items whose keys equal (ignoring case) the given values; a null value does not filter. */
	private static JsonArray filter(JsonArray items, String... keysAndValues) {
		JsonArray out = new JsonArray();
		next: for (JsonElement e : items) {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				String v = keysAndValues[i + 1];
				if (v != null && !v.equalsIgnoreCase(str(e.getAsJsonObject(), keysAndValues[i]))) {
					continue next;
				}
			}
			out.add(e);
		}
		return out;
	}

	private static JsonObject find(JsonArray items, String key, String value) {
		return value == null || filter(items, key, value).isEmpty() ? null : filter(items, key, value).get(0).getAsJsonObject();
	}

	private static JsonArray pick(JsonArray items, String... keys) {
		JsonArray out = new JsonArray();
		for (JsonElement e : items) {
			JsonObject o = new JsonObject();
			for (String k : keys) {
				if (e.getAsJsonObject().has(k)) {
					o.add(k, e.getAsJsonObject().get(k));
				}
			}
			out.add(o);
		}
		return out;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	private static Map<String, String> form(String s, Charset charset) {
		Map<String, String> m = new HashMap<>();
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (!pair.isEmpty()) {
				m.put(decode(i < 0 ? pair : pair.substring(0, i), charset), i < 0 ? "" : decode(pair.substring(i + 1), charset));
			}
		}
		return m;
	}

	/**
	 * Percent-decodes in the given charset, or without one in UTF-8 when the bytes are UTF-8 and else in ISO-8859-1
	 * (HttpWebServiceImpl's UrlEncodedFormEntity encodes ISO-8859-1 without saying so).
	 */
	private static String decode(String s, Charset charset) {
		byte[] bytes = URLDecoder.decode(s, ISO_8859_1).getBytes(ISO_8859_1);
		try {
			return (charset != null ? charset : UTF_8).newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, ISO_8859_1);
		}
	}

	/** name=value and name="value" pairs of an Authorization header; OAuth values are percent-encoded. */
	private static Map<String, String> params(String header, boolean decode) {
		Map<String, String> m = new HashMap<>();
		Matcher matcher = AUTH_PARAM.matcher(header);
		while (matcher.find()) {
			String v = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
			m.put(matcher.group(1).toLowerCase(Locale.ROOT), decode ? URLDecoder.decode(v, UTF_8) : v);
		}
		return m;
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static void fail(HttpExchange ex, int code) throws IOException {
		send(ex, code, "{\"status\":" + code + "}", JSON);
	}

	private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
		send(ex, code, body.getBytes(UTF_8), type);
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}
}
