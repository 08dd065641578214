/*
 * Stand-in for the home-alarm service and its sign-in service.
 *
 * Neither service is rebuilt here. This small loopback HTTP server lets the app's own code run on
 * data we give it: every answer is built from the in-memory state loaded from ONE data file,
 * standin/data.json (a fresh copy at each start; changes are kept in memory while it runs).
 *
 * It answers by path whatever host the app names (the three api.* hosts share one path space),
 * matches literal path segments case-insensitively, keeps the case of variable segments, and
 * collapses a doubled slash. The README's section "Stand-ins (stubs/)" says how to start it by
 * hand and which users its data file holds.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import be.obnonia.homecontrol.ui.OCRA;

public class StandInServer {

	private static final String JSON = "application/json; charset=utf-8";
	private static final String XML = "text/xml; charset=utf-8";
	private static final String HTML = "text/html; charset=utf-8";
	/** Methods accepted by the body-less commands the app sends with FactoryClass.execute. */
	private static final String EXEC = "PUT POST GET";
	private static final ZoneId LONDON = ZoneId.of("Europe/London");

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final ExecutorService executor;
	private final byte[] thumb;
	private final byte[] clip;
	private volatile boolean log;

	// All state below is guarded by "this".
	private final JsonObject data;
	private final JsonObject settings;
	private final Map<String, String> challenges = new HashMap<>(); // identifier -> challenge
	private final Map<String, String[]> codes = new HashMap<>(); // code -> {client_id, user}
	private final Map<String, String[]> refreshTokens = new HashMap<>(); // token -> {client_id, user}
	private final Map<String, String> accessTokens = new HashMap<>(); // token -> user
	private final List<String> requests = new ArrayList<>(); // "METHOD /path?query body", in order

	private StandInServer(int port, JsonObject data) throws IOException {
		this.data = data;
		this.settings = data.getAsJsonObject("settings");
		thumb = resource("thumb.png");
		clip = resource("clip.mp4");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 (port 0 = a free port) with a fresh copy of standin/data.json. */
	public static StandInServer start(int port) throws IOException {
		return start(port, null);
	}

	/** Starts a server on 127.0.0.1 with a fresh copy of the given data file (null = standin/data.json). */
	public static StandInServer start(int port, Path dataFile) throws IOException {
		byte[] bytes = dataFile == null ? resource("data.json") : Files.readAllBytes(dataFile);
		JsonObject data = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
		prepare(data);
		return new StandInServer(port, data);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The requests answered so far, each as "METHOD /path?query" and the body, if any, after a space. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8093;
		StandInServer s = start(port, args.length > 1 ? Path.of(args[1]) : null);
		s.log = true;
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("Stand-in server running at " + s.url());
		Thread.currentThread().join();
	}

	/** A file of this package: from the class path, else from stubs/standin/ under the working directory. */
	private static byte[] resource(String name) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream(name);
		if (in != null) {
			try (in) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(Path.of("stubs", "standin", name));
	}

	/**
	 * Turns the data file's relative times into absolute ones: "minutesAgo" becomes "at" (epoch ms,
	 * rendered as /Date(ms+0000)/ at request time); a booking's "startInDays"/"days" become London
	 * day bounds. Bookings get the account and property they belong to.
	 */
	private static void prepare(JsonObject data) {
		long now = System.currentTimeMillis();
		relativeTimes(data, now);
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			for (JsonElement p : user.getAsJsonArray("properties")) {
				JsonObject prop = p.getAsJsonObject();
				for (JsonElement b : prop.getAsJsonArray("bookings")) {
					JsonObject booking = b.getAsJsonObject();
					if (booking.has("startInDays")) {
						LocalDate start = LocalDate.now(LONDON).plusDays(booking.remove("startInDays").getAsInt());
						LocalDate end = start.plusDays(booking.remove("days").getAsInt() - 1);
						booking.addProperty("StartDate", date(start.atStartOfDay(LONDON).toInstant().toEpochMilli()));
						booking.addProperty("EndDate", date(end.atTime(23, 59, 59).atZone(LONDON).toInstant().toEpochMilli()));
					}
					if (!booking.has("CreationDate")) {
						booking.addProperty("CreationDate", date(now));
					}
					booking.addProperty("AccountID", str(user, "AccountID"));
					booking.addProperty("PropertyID", str(prop, "PropertyID"));
				}
			}
		}
	}

	private static void relativeTimes(JsonElement e, long now) {
		if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				relativeTimes(x, now);
			}
		} else if (e.isJsonObject()) {
			JsonObject o = e.getAsJsonObject();
			if (o.has("minutesAgo")) {
				o.addProperty("at", now - o.remove("minutesAgo").getAsLong() * 60000L);
			}
			for (Map.Entry<String, JsonElement> x : o.entrySet()) {
				relativeTimes(x.getValue(), now);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP plumbing

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Req {
		final String method;
		final String[] segs;
		final Map<String, String> query;
		final byte[] body;
		final String auth;

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod().toUpperCase();
			// The URI as sent: getPath() would read a leading "//x" as an authority.
			String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "");
			segs = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty())
					.map(s -> URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8)).toArray(String[]::new);
			query = form(ex.getRequestURI().getRawQuery());
			body = ex.getRequestBody().readAllBytes();
			auth = ex.getRequestHeaders().getFirst("Authorization");
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				requests.add(r.method + " " + ex.getRequestURI() + (r.body.length > 0 ? " " + r.text() : ""));
				reply = route(r);
			}
		} catch (JsonParseException | IllegalStateException | IllegalArgumentException | UnsupportedOperationException e) {
			reply = error(400, "Bad request: " + e.getMessage());
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = error(500, "Stand-in failure: " + e);
		}
		if (log) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + reply.status);
		}
		if (reply.type != null) {
			ex.getResponseHeaders().set("Content-Type", reply.type);
		}
		if (reply.location != null) {
			ex.getResponseHeaders().set("Location", reply.location);
		}
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			ex.getResponseBody().write(reply.body);
		}
		ex.close();
	}

	private Reply json(int status, JsonElement body) {
		return new Reply(status, JSON, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
	}

	private Reply json(JsonElement body) {
		return json(200, body);
	}

	private static Reply text(int status, String type, String body) {
		return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply ok() {
		return new Reply(200, null, new byte[0]);
	}

	private Reply error(int status, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Message", message);
		return json(status, o);
	}

	private Reply notFound() {
		return error(404, "Not found");
	}

	/** Runs f if the request's method is one of the space-separated methods, else answers 405. */
	private Reply only(Req r, String methods, Supplier<Reply> f) {
		return Arrays.asList(methods.split(" ")).contains(r.method) ? f.get() : error(405, "Method not allowed");
	}

	/** True when the segments match the pattern; "*" matches any segment, literals ignore case. */
	private static boolean is(String[] s, String... p) {
		if (s.length != p.length) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (!p[i].equals("*") && !p[i].equalsIgnoreCase(s[i])) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	/** {name, secret} from an "Authorization: Basic ..." header, or null. */
	private static String[] basic(String header) {
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return null;
		}
		String s;
		try {
			s = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int c = s.indexOf(':');
		return c < 0 ? null : new String[] { s.substring(0, c), s.substring(c + 1) };
	}

	// ---------------------------------------------------------------------------------------------
	// JSON helpers

	private static String str(JsonObject o, String key) {
		return o.get(key).getAsString();
	}

	private static String date(long ms) {
		return "/Date(" + ms + "+0000)/";
	}

	/** A new object with the given keys of o; a missing key is a data-file error. */
	private static JsonObject pick(JsonObject o, String... keys) {
		JsonObject r = new JsonObject();
		for (String k : keys) {
			if (!o.has(k)) {
				throw new NoSuchElementException("data.json lacks " + k + " in " + o);
			}
			r.add(k, o.get(k).deepCopy());
		}
		return r;
	}

	private static JsonObject find(JsonArray a, String key, String value) {
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String newId(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return String.format("%0" + (bytes * 2) + "X", new BigInteger(1, b));
	}

	private JsonObject user(String name) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "UserName").equalsIgnoreCase(name)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Routing

	private Reply route(Req r) {
		String[] s = r.segs;
		if (is(s, "service.asmx", "ApplicationStatusUpdate")) {
			return only(r, "GET", this::platformStatus);
		}
		if (is(s, "oauth", "client", "challenge")) {
			return only(r, "GET", this::challenge);
		}
		if (is(s, "oauth", "client", "response")) {
			return only(r, "POST", () -> clientResponse(form(r.text())));
		}
		if (is(s, "oauth", "authorize")) {
			return only(r, "GET", () -> authorize(r.query));
		}
		if (is(s, "oauth", "token")) {
			return only(r, "POST", () -> token(r));
		}
		if (is(s, "tb", "html", "proxy", "udm")) {
			return only(r, "GET", () -> profile(r.auth));
		}
		if (is(s, "callbackmobile.aspx")) {
			return only(r, "GET", () -> text(200, HTML, "<html><body><p>Signed in.</p></body></html>"));
		}
		if (is(s, "thumbs", "*")) {
			return only(r, "GET", () -> media(s[1], ".png", "image/png", thumb));
		}
		if (is(s, "clips", "*")) {
			return only(r, "GET", () -> media(s[1], ".mp4", "video/mp4", clip));
		}
		if (is(s, "service.svc", "sso", "*")) {
			return only(r, "GET", () -> sso(s[2]));
		}
		if (is(s, "service.svc", "config", "aline", "*")) {
			return only(r, "GET", () -> aline(s[3]));
		}
		if (s.length >= 3 && is(Arrays.copyOf(s, 2), "service.svc", "users")) {
			return userRoute(r, Arrays.copyOfRange(s, 2, s.length));
		}
		return notFound();
	}

	/** t = {name, ...} after /service.svc/users/. */
	private Reply userRoute(Req r, String[] t) {
		JsonObject user = user(t[0]);
		String[] cred = basic(r.auth);
		boolean locked = user != null && user.get("LockedOut").getAsBoolean();
		boolean valid = user != null && cred != null && cred[0].equalsIgnoreCase(t[0])
				&& (cred[1].equals(str(user, "Password")) || cred[1].equals(str(user, "Gid")));
		if (locked || !valid) {
			JsonObject o = new JsonObject();
			o.addProperty("ErrorNumber", locked ? 30006 : 30004);
			o.addProperty("Message", locked ? "The user account is locked out." : "Invalid user name or password.");
			return json(401, o);
		}
		if (t.length == 1) {
			return only(r, "GET", () -> json(pick(user, "AccountID", "CountryCode", "Email", "UserName", "FirstName", "IsPermittedToViewCameras")));
		}
		if (is(t, "*", "properties")) {
			return only(r, "GET", () -> properties(user));
		}
		if (is(t, "*", "account")) {
			return only(r, "GET", () -> account(user));
		}
		if (is(t, "*", "audit", "*")) {
			return only(r, "GET", () -> audits(user, t[2]));
		}
		if (is(t, "*", "mobileinfo")) {
			return only(r, "POST", StandInServer::ok);
		}
		if (t.length >= 3 && is(Arrays.copyOf(t, 2), "*", "properties") || t.length >= 5 && is(Arrays.copyOf(t, 4), "*", "accountid", "*", "properties")) {
			boolean viaAccount = t[1].equalsIgnoreCase("accountid");
			if (viaAccount && !t[2].equals(str(user, "AccountID"))) {
				return notFound();
			}
			int at = viaAccount ? 4 : 2;
			JsonObject prop = find(user.getAsJsonArray("properties"), "PropertyID", t[at]);
			if (prop == null) {
				return notFound();
			}
			return propertyRoute(r, user, prop, Arrays.copyOfRange(t, at + 1, t.length));
		}
		return notFound();
	}

	/** p = the segments after .../properties/{pid}/ (the "properties" literal matched in any case). */
	private Reply propertyRoute(Req r, JsonObject user, JsonObject prop, String[] p) {
		if (p.length == 0) {
			return only(r, "PUT", () -> setCamerasArmed(prop, r.text()));
		}
		if (is(p, "Services")) {
			return only(r, "GET", () -> services(prop));
		}
		if (is(p, "devices")) {
			return only(r, "GET", () -> json(prop.getAsJsonArray("devices").deepCopy()));
		}
		if (is(p, "devices", "alarmpanels")) {
			return only(r, "GET", () -> alarmPanels(user, prop));
		}
		if (is(p, "devices", "alarmpanel")) {
			return only(r, "PUT", () -> putAlarmPanel(prop, r.text()));
		}
		if (is(p, "devices", "cameras")) {
			return only(r, "GET", () -> cameras(prop));
		}
		if (is(p, "devices", "cameras", "StreamingStatus")) {
			return only(r, "GET", () -> streamingStatus(prop));
		}
		if (is(p, "devices", "alarmmediadevices", "*") || is(p, "devices", "alarmmediadevices", "*", "event", "*")) {
			return only(r, "GET", () -> mediaDevices(prop, p[2]));
		}
		if (is(p, "camerathumbnails")) {
			return only(r, "GET", () -> thumbnails(prop));
		}
		if (is(p, "macaddress", "*", "streamingtimestamp")) {
			return only(r, "PUT", StandInServer::ok);
		}
		if (is(p, "devices", "*", "channels", "*", "setting", "*", "automationsettings")) {
			return only(r, EXEC, () -> setPlug(prop, p[1], p[3], p[5]));
		}
		if (is(p, "services", "*", "activealarm")) {
			return only(r, "GET", () -> activeAlarms(prop));
		}
		if (is(p, "services", "*", "history")) {
			return only(r, "GET", () -> history(prop, p[1], r.query.get("maxresults"), r.query.get("dateFrom")));
		}
		if (is(p, "respondtoalarm", "*")) {
			return only(r, EXEC, () -> respondToAlarm(prop, p[1]));
		}
		if (is(p, "PAYUbookings")) {
			return only(r, "GET POST", () -> r.method.equals("GET") ? bookings(prop) : postBooking(user, prop, r.text()));
		}
		if (is(p, "PAYUbookings", "*")) {
			return only(r, "DELETE", () -> deleteBooking(prop, p[1]));
		}
		if (p.length >= 3 && p[0].equalsIgnoreCase("devices")) {
			return deviceRoute(r, prop, p[1], Arrays.copyOfRange(p, 2, p.length));
		}
		return notFound();
	}

	/** d = the segments after .../devices/{seq}/. */
	private Reply deviceRoute(Req r, JsonObject prop, String seq, String[] d) {
		if (find(prop.getAsJsonArray("devices"), "DeviceSeq", seq) == null) {
			return notFound();
		}
		if (is(d, "zones")) {
			return only(r, "GET", () -> zones(prop));
		}
		if (is(d, "zones", "*", "currentusage") || is(d, "zones", "*", "CommsStatus")) {
			return only(r, "GET", () -> zoneStatus(prop, d[1], d[2].equalsIgnoreCase("CommsStatus")));
		}
		if (is(d, "teststatus")) {
			return only(r, "GET", () -> testStatus(prop));
		}
		if (is(d, "CreateCameraThumbnail")) {
			return only(r, EXEC, StandInServer::ok);
		}
		JsonObject camera = find(prop.getAsJsonArray("cameras"), "DeviceSeq", seq);
		if (camera == null) {
			return notFound();
		}
		if (is(d, "forceStream", "*", "startlivestreamv2") || is(d, "StartLiveStreamV2") || is(d, "livestream")) {
			return only(r, "GET", () -> startStream(camera));
		}
		if (is(d, "stoplivestream") || is(d, "StopLiveStreamV2")) {
			return only(r, EXEC, () -> {
				camera.addProperty("Streaming", false);
				return ok();
			});
		}
		if (is(d, "authtoken")) {
			return only(r, "GET", () -> authToken(camera));
		}
		if (is(d, "armDisarm", "*", "enablemotiondetection") || is(d, "armDisarm", "*", "disablemotiondetection")) {
			return only(r, EXEC, () -> motionDetection(prop, camera, d[2].equalsIgnoreCase("enablemotiondetection")));
		}
		if (is(d, "recordings")) {
			return only(r, "GET", () -> recordings(camera));
		}
		if (is(d, "recordings", "*", "video")) {
			return only(r, "GET", () -> video(prop, d[1]));
		}
		if (is(d, "startrecording")) {
			return only(r, EXEC, () -> startRecording(prop, camera));
		}
		return notFound();
	}

	// ---------------------------------------------------------------------------------------------
	// Status service, sign-in service, media

	private Reply platformStatus() {
		JsonObject ps = data.getAsJsonObject("platformStatus");
		StringBuilder x = new StringBuilder("<PlatformStatus>");
		for (String k : new String[] { "ApplicationName", "ContinueFlag", "Language1", "Language2", "Language3", "PlatformReadyFlag" }) {
			x.append('<').append(k).append('>').append(xml(str(ps, k))).append("</").append(k).append('>');
		}
		return text(200, XML, x.append("</PlatformStatus>").toString());
	}

	private Reply challenge() {
		String identifier = "id" + newId(8);
		String challenge = newId(8);
		challenges.put(identifier, challenge);
		JsonObject o = new JsonObject();
		o.addProperty("challenge", challenge);
		o.addProperty("identifier", identifier);
		return json(o);
	}

	/** The client registers when its response is the OCRA value of our challenge (this or the previous time step). */
	private Reply clientResponse(Map<String, String> f) {
		String challenge = challenges.remove(f.getOrDefault("identifier", ""));
		String response = f.get("response");
		if (challenge == null || response == null || !ocraMatches(challenge, response)) {
			JsonObject o = new JsonObject();
			o.addProperty("error", "invalid_response");
			return json(401, o);
		}
		JsonObject client = new JsonObject();
		client.addProperty("client_id", "client" + newId(6));
		client.addProperty("client_secret", newId(16));
		data.getAsJsonArray("clients").add(client);
		return json(client.deepCopy());
	}

	private boolean ocraMatches(String challenge, String response) {
		String suite = str(settings, "ocraSuite");
		StringBuilder key = new StringBuilder();
		for (byte b : str(settings, "ocraSecret").getBytes(StandardCharsets.UTF_8)) {
			key.append(String.format("%02x", b));
		}
		try {
			String now = OCRA.getTimeReference();
			String before = Long.toHexString(Long.parseLong(now, 16) - 1).toUpperCase();
			while (before.length() < now.length()) {
				before = "0" + before;
			}
			return response.equals(OCRA.generateOCRA(suite, key.toString(), "", challenge, "", "", now))
					|| response.equals(OCRA.generateOCRA(suite, key.toString(), "", challenge, "", "", before));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private JsonObject client(String id, String secret) {
		JsonObject c = id == null ? null : find(data.getAsJsonArray("clients"), "client_id", id);
		return c != null && (secret == null || secret.equals(str(c, "client_secret"))) ? c : null;
	}

	/** Signs in the data file's providerUser and redirects to redirect_uri with the code first. */
	private Reply authorize(Map<String, String> q) {
		String redirect = q.get("redirect_uri");
		if (!"code".equals(q.get("response_type")) || redirect == null || client(q.get("client_id"), null) == null) {
			return text(400, HTML, "<html><body><p>Unknown client or bad request.</p></body></html>");
		}
		String code = newId(12);
		codes.put(code, new String[] { q.get("client_id"), str(settings, "providerUser") });
		Reply reply = text(302, HTML, "<html><body><a href=\"" + xml(redirect) + "?code=" + code + "\">Continue</a></body></html>");
		// The redirect carries only the code: a state parameter in the request is not sent back,
		// unlike an OAuth 2.0 authorization server, which must return it unchanged when the client
		// sent one.
		reply.location = redirect + "?code=" + code;
		return reply;
	}

	private Reply token(Req r) {
		Map<String, String> f = form(r.text());
		String[] cred = basic(r.auth);
		if (cred == null) {
			cred = new String[] { f.get("client_id"), f.get("client_secret") };
		}
		if (cred[1] == null || client(cred[0], cred[1]) == null) {
			return oauthError(401, "invalid_client", "Unauthorized");
		}
		String grant = f.get("grant_type");
		String[] owner = null;
		String refresh = null;
		if ("authorization_code".equals(grant)) {
			// The code is redeemed without comparing a redirect_uri in the form with the one given
			// at authorization. An OAuth 2.0 token endpoint makes that check when the
			// authorization request included a redirect_uri.
			owner = codes.remove(f.getOrDefault("code", ""));
			refresh = newId(16);
		} else if ("refresh_token".equals(grant)) {
			refresh = f.getOrDefault("refresh_token", "");
			owner = refreshTokens.get(refresh);
		}
		if (owner == null || !owner[0].equals(cred[0])) {
			return oauthError(400, "invalid_grant", "Bad Request");
		}
		refreshTokens.put(refresh, owner);
		String access = newId(16);
		accessTokens.put(access, owner[1]);
		JsonObject o = new JsonObject();
		o.addProperty("access_token", access);
		o.addProperty("expires_in", str(settings, "tokenExpiresIn"));
		o.addProperty("refresh_token", refresh);
		o.addProperty("token_type", "Bearer");
		o.addProperty("StausCode", 200);
		o.addProperty("ReasonPhrase", "OK");
		return json(o);
	}

	private Reply oauthError(int status, String error, String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		o.addProperty("StausCode", status);
		o.addProperty("ReasonPhrase", reason);
		return json(status, o);
	}

	private Reply profile(String auth) {
		String name = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? accessTokens.get(auth.substring(7).trim()) : null;
		JsonObject user = name == null ? null : user(name);
		if (user == null) {
			return oauthError(401, "invalid_token", "Unauthorized");
		}
		JsonObject sub = new JsonObject();
		sub.addProperty("type", "UFS_MONITORING");
		sub.addProperty("ssid", str(user, "Ssid"));
		JsonArray subs = new JsonArray();
		subs.add(sub);
		JsonObject o = new JsonObject();
		o.addProperty("gid", str(user, "Gid"));
		o.add("subscriptions", subs);
		o.addProperty("StausCode", 200);
		o.addProperty("ReasonPhrase", "OK");
		return json(o);
	}

	private Reply sso(String gid) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			if (str(e.getAsJsonObject(), "Gid").equals(gid)) {
				return json(pick(e.getAsJsonObject(), "UserName"));
			}
		}
		return notFound();
	}

	private Reply aline(String zipDefNo) {
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject a = e.getAsJsonObject().getAsJsonObject("riskAddress");
			if (a != null && str(a, "ZipDefNo").equals(zipDefNo)) {
				return json(pick(a, "Address1", "City", "County", "Country", "ZipCode", "ZipDefNo"));
			}
		}
		return notFound();
	}

	/** thumbs/{MAC}.png for a known camera; clips/{ImageNo}.mp4 for a known image. */
	private Reply media(String file, String ext, String type, byte[] bytes) {
		if (!file.toLowerCase().endsWith(ext)) {
			return notFound();
		}
		String id = file.substring(0, file.length() - ext.length());
		for (JsonElement u : data.getAsJsonArray("users")) {
			for (JsonElement p : u.getAsJsonObject().getAsJsonArray("properties")) {
				JsonObject prop = p.getAsJsonObject();
				if (ext.equals(".png") ? find(prop.getAsJsonArray("cameras"), "MACAddress", id) != null : knownImage(prop, id)) {
					return new Reply(200, type, bytes);
				}
			}
		}
		return notFound();
	}

	// ---------------------------------------------------------------------------------------------
	// User and property reads

	private Reply properties(JsonObject user) {
		JsonArray a = new JsonArray();
		for (JsonElement p : user.getAsJsonArray("properties")) {
			JsonObject o = new JsonObject();
			o.addProperty("__type", "PropertyBCOM");
			o.addProperty("AccountID", str(user, "AccountID"));
			JsonObject prop = pick(p.getAsJsonObject(), "PropertyID", "PropertyName", "CamerasArmed", "Address1", "Address2", "Address3");
			prop.entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
			a.add(o);
		}
		return json(a);
	}

	private Reply account(JsonObject user) {
		JsonObject o = pick(user, "AccountID");
		JsonObject acc = pick(user.getAsJsonObject("account"), "ZipDefNo", "SiteName");
		acc.entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
		return json(o);
	}

	private Reply audits(JsonObject user, String type) {
		JsonArray a = new JsonArray();
		for (JsonElement e : user.getAsJsonArray("audits")) {
			JsonObject audit = e.getAsJsonObject();
			if (str(audit, "AuditType").equals(type)) {
				JsonObject o = pick(audit, "AuditID", "AuditType");
				o.addProperty("AccountID", str(user, "AccountID"));
				o.addProperty("PropertyID", str(audit, "PropertyID"));
				o.addProperty("DateEntered", date(audit.get("at").getAsLong()));
				a.add(o);
			}
		}
		return json(a);
	}

	private Reply services(JsonObject prop) {
		JsonArray a = new JsonArray();
		for (JsonElement e : prop.getAsJsonArray("services")) {
			int type = e.getAsInt();
			JsonObject t = data.getAsJsonObject("serviceTypes").getAsJsonObject(String.valueOf(type));
			JsonObject o = new JsonObject();
			o.addProperty("__type", "SubscriptionBCOM");
			o.addProperty("Cost", t.get("Cost").getAsInt());
			o.addProperty("MaxBaseDevices", str(t, "MaxBaseDevices"));
			o.addProperty("PropertyID", str(prop, "PropertyID"));
			o.addProperty("SubscriptionID", t.has("SubscriptionID") ? t.get("SubscriptionID").getAsInt() : type); // the type unless the data file gives one
			o.addProperty("SubscriptionLinkID", 100 + type);
			o.addProperty("SubscriptionName", str(t, "SubscriptionName"));
			o.addProperty("SubscriptionType", type);
			o.addProperty("SubscriptionTypeDescription", str(t, "SubscriptionTypeDescription"));
			a.add(o);
		}
		return json(a);
	}

	private Reply alarmPanels(JsonObject user, JsonObject prop) {
		JsonArray a = new JsonArray();
		JsonObject device = find(prop.getAsJsonArray("devices"), "DeviceType", "AlarmPanel");
		if (prop.has("alarmPanel") && device != null) {
			JsonObject o = prop.getAsJsonObject("alarmPanel").deepCopy();
			o.addProperty("AccountID", str(user, "AccountID"));
			o.addProperty("PropertyID", str(prop, "PropertyID"));
			o.addProperty("DeviceID", str(device, "DeviceID"));
			o.addProperty("DeviceSeq", device.get("DeviceSeq").getAsInt());
			o.addProperty("DeviceType", str(device, "DeviceType"));
			a.add(o);
		}
		return json(a);
	}

	private Reply zones(JsonObject prop) {
		JsonArray a = new JsonArray();
		for (JsonElement z : prop.getAsJsonArray("zones")) {
			a.add(pick(z.getAsJsonObject(), "PropertyZoneNo", "PropertyZoneDescription", "SensorType", "RoomName"));
		}
		return json(a);
	}

	private Reply zoneStatus(JsonObject prop, String zoneNo, boolean comms) {
		JsonObject zone = find(prop.getAsJsonArray("zones"), "PropertyZoneNo", zoneNo);
		if (zone == null) {
			return notFound();
		}
		JsonObject o = new JsonObject();
		if (comms) {
			o.addProperty("Status", zone.get("CommsStatus").getAsBoolean());
		} else {
			o.addProperty("PowerStatus", str(zone, "PowerStatus"));
		}
		return json(o);
	}

	private Reply testStatus(JsonObject prop) {
		JsonObject t = prop.getAsJsonObject("testStatus");
		if (t == null) {
			return notFound();
		}
		return text(200, XML, "<SecuritasTestStatusBCOM><HasAnySuccessfulTest>" + str(t, "HasAnySuccessfulTest")
				+ "</HasAnySuccessfulTest><TestRequired>" + str(t, "TestRequired") + "</TestRequired></SecuritasTestStatusBCOM>");
	}

	private Reply activeAlarms(JsonObject prop) {
		JsonArray a = new JsonArray();
		for (JsonElement e : prop.getAsJsonArray("activeAlarms")) {
			JsonObject alarm = e.getAsJsonObject();
			JsonObject o = pick(alarm, "ActiveAlarmStatus", "EventSeq");
			o.addProperty("EventDateTime", date(alarm.get("at").getAsLong()));
			pick(alarm, "AlarmType", "AlarmZoneDescription", "SiaDescription", "AlarmNo").entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
			a.add(o);
		}
		return json(a);
	}

	private Reply mediaDevices(JsonObject prop, String alarmNo) {
		JsonObject alarm = find(prop.getAsJsonArray("activeAlarms"), "AlarmNo", alarmNo);
		JsonArray a = new JsonArray();
		if (alarm != null) {
			for (JsonElement m : alarm.getAsJsonArray("mediaDevices")) {
				a.add(pick(m.getAsJsonObject(), "DevicePosition", "RecordedImageNo", "DeviceID", "ZoneNumber"));
			}
		}
		return json(a);
	}

	/**
	 * Subscription 0: every event, oldest first. Any other subscription: that service's events,
	 * newest first, at most maxresults. An array of arrays: each run of one service is an inner array.
	 * Given dateFrom (local time, yyyy-MM-ddTHH:mm:ss), only events from then on.
	 */
	private Reply history(JsonObject prop, String subscription, String maxResults, String dateFrom) {
		long from = dateFrom == null ? Long.MIN_VALUE : LocalDateTime.parse(dateFrom).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<JsonObject> events = new ArrayList<>();
		for (JsonElement e : prop.getAsJsonArray("history")) {
			JsonObject ev = e.getAsJsonObject();
			if ((subscription.equals("0") || str(ev, "ServiceID").equals(subscription)) && ev.get("at").getAsLong() >= from) {
				events.add(ev);
			}
		}
		Comparator<JsonObject> oldestFirst = Comparator.comparingLong(ev -> ev.get("at").getAsLong());
		events.sort(subscription.equals("0") ? oldestFirst : oldestFirst.reversed());
		if (!subscription.equals("0") && maxResults != null && events.size() > Integer.parseInt(maxResults)) {
			events = events.subList(0, Integer.parseInt(maxResults));
		}
		JsonArray outer = new JsonArray();
		JsonArray inner = null;
		String service = null;
		for (JsonObject ev : events) {
			if (inner == null || !str(ev, "ServiceID").equals(service)) {
				inner = new JsonArray();
				outer.add(inner);
				service = str(ev, "ServiceID");
			}
			JsonObject o = new JsonObject();
			o.addProperty("EventDateTime", date(ev.get("at").getAsLong()));
			pick(ev, "AlarmZoneDescription", "AlarmUserDescription", "AlarmNo", "AlarmZone", "EventSeq", "ServiceID", "SiaDescription",
					"HasPictures", "HasStills", "AlarmType", "FirstRecordedImageNo", "FirstDeviceID").entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
			inner.add(o);
		}
		return json(outer);
	}

	private Reply bookings(JsonObject prop) {
		JsonArray a = new JsonArray();
		for (JsonElement b : prop.getAsJsonArray("bookings")) {
			a.add(pick(b.getAsJsonObject(), "BookingID", "StartDate", "EndDate", "AccountID", "PropertyID", "CreationDate"));
		}
		return json(a);
	}

	private Reply cameras(JsonObject prop) {
		JsonArray a = new JsonArray();
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			a.add(pick(c.getAsJsonObject(), "DeviceSeq", "DeviceType", "MACAddress", "DevicePosition", "SecondsToLastPoll", "PrivacyEnabled"));
		}
		return json(a);
	}

	private Reply streamingStatus(JsonObject prop) {
		int streaming = 0;
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			JsonObject camera = c.getAsJsonObject();
			if (camera.has("Streaming") && camera.get("Streaming").getAsBoolean()) {
				streaming++;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("NoOfCamerasStreaming", streaming);
		pick(prop.getAsJsonObject("streaming"), "TotalRequiredBandwidth", "SpeedTestResult", "BandwidthSufficient").entrySet().forEach(x -> o.add(x.getKey(), x.getValue()));
		return json(o);
	}

	private Reply startStream(JsonObject camera) {
		camera.addProperty("Streaming", true);
		camera.addProperty("AuthToken", "tok" + newId(8));
		JsonObject o = pick(camera, "AuthToken");
		o.addProperty("StreamName", str(camera, "MACAddress"));
		o.addProperty("StreamingServerAddress", str(settings, "streamingServer"));
		o.addProperty("SecondsSinceLastStartStreamCmd", camera.get("SecondsSinceLastStartStreamCmd").getAsInt());
		return json(o);
	}

	private Reply authToken(JsonObject camera) {
		if (!camera.has("AuthToken")) {
			camera.addProperty("AuthToken", "tok" + newId(8));
		}
		JsonObject o = pick(camera, "AuthToken");
		o.addProperty("TimeStamp", DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ZonedDateTime.now(ZoneOffset.UTC)));
		return json(o);
	}

	private Reply recordings(JsonObject camera) {
		List<JsonObject> list = new ArrayList<>();
		camera.getAsJsonArray("recordings").forEach(e -> list.add(e.getAsJsonObject()));
		list.sort(Comparator.comparingLong((JsonObject rec) -> rec.get("at").getAsLong()).reversed());
		JsonArray a = new JsonArray();
		for (JsonObject rec : list) {
			JsonObject o = pick(camera, "DevicePosition");
			o.addProperty("ImageDate", date(rec.get("at").getAsLong()));
			o.addProperty("ImageNo", str(rec, "ImageNo"));
			o.addProperty("DeviceSeq", str(camera, "DeviceSeq"));
			a.add(o);
		}
		return json(a);
	}

	/** An image the property knows: a camera recording, a history event's or an active alarm's media. */
	private static boolean knownImage(JsonObject prop, String imageNo) {
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			if (find(c.getAsJsonObject().getAsJsonArray("recordings"), "ImageNo", imageNo) != null) {
				return true;
			}
		}
		for (JsonElement a : prop.getAsJsonArray("activeAlarms")) {
			if (find(a.getAsJsonObject().getAsJsonArray("mediaDevices"), "RecordedImageNo", imageNo) != null) {
				return true;
			}
		}
		return !imageNo.equals("0") && find(prop.getAsJsonArray("history"), "FirstRecordedImageNo", imageNo) != null;
	}

	private Reply video(JsonObject prop, String imageNo) {
		if (!knownImage(prop, imageNo)) {
			return notFound();
		}
		JsonObject o = new JsonObject();
		o.addProperty("URL", str(settings, "mediaBase") + "/clips/" + imageNo + ".mp4");
		return json(o);
	}

	private Reply thumbnails(JsonObject prop) {
		StringBuilder x = new StringBuilder("<ArrayOfThumbnailImage>");
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			String mac = str(c.getAsJsonObject(), "MACAddress");
			x.append("<ThumbnailImage><CameraMACAddress>").append(xml(mac)).append("</CameraMACAddress><ThumbnailImagePath>")
					.append(xml(str(settings, "mediaBase") + "/thumbs/" + mac + ".png")).append("</ThumbnailImagePath></ThumbnailImage>");
		}
		return text(200, XML, x.append("</ArrayOfThumbnailImage>").toString());
	}

	// ---------------------------------------------------------------------------------------------
	// Writes

	private Reply setCamerasArmed(JsonObject prop, String body) {
		String v = body.trim().replace("\"", "").trim();
		if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) {
			return error(400, "Body must be true or false");
		}
		prop.addProperty("CamerasArmed", v.equalsIgnoreCase("true"));
		return ok();
	}

	private Reply putAlarmPanel(JsonObject prop, String body) {
		JsonObject panel = prop.getAsJsonObject("alarmPanel");
		if (panel == null) {
			return notFound();
		}
		JsonObject in = JsonParser.parseString(body).getAsJsonObject();
		if (in.has("PanelStatus")) {
			int status = in.get("PanelStatus").getAsInt();
			if (status < 0 || status > 2) {
				return error(400, "PanelStatus must be 0, 1 or 2");
			}
			panel.addProperty("PanelStatus", status);
		} else if (in.has("SirenAlarmLength")) {
			panel.addProperty("SirenAlarmLength", String.valueOf(in.get("SirenAlarmLength").getAsInt()));
		} else {
			return error(400, "Expected PanelStatus or SirenAlarmLength");
		}
		return ok();
	}

	/**
	 * Switches a smart plug (SensorType 29 or 46). The app puts the zone number in the channel
	 * segment; a plug zone named by the device segment is accepted too.
	 */
	private Reply setPlug(JsonObject prop, String device, String channel, String value) {
		JsonObject zone = plug(prop, channel);
		if (zone == null) {
			zone = plug(prop, device);
		}
		if (zone == null) {
			return notFound();
		}
		if (!value.equals("0") && !value.equals("1")) {
			return error(400, "Setting must be 0 or 1");
		}
		zone.addProperty("PowerStatus", value.equals("1") ? "true" : "false");
		return ok();
	}

	private static JsonObject plug(JsonObject prop, String zoneNo) {
		JsonObject zone = find(prop.getAsJsonArray("zones"), "PropertyZoneNo", zoneNo);
		return zone != null && (str(zone, "SensorType").equals("29") || str(zone, "SensorType").equals("46")) ? zone : null;
	}

	/** Removes the active alarm; it moves into the history as an event. */
	private Reply respondToAlarm(JsonObject prop, String alarmNo) {
		JsonArray alarms = prop.getAsJsonArray("activeAlarms");
		JsonObject alarm = find(alarms, "AlarmNo", alarmNo);
		if (alarm == null) {
			return notFound();
		}
		alarms.remove(alarm);
		JsonArray media = alarm.getAsJsonArray("mediaDevices");
		JsonObject first = media.size() > 0 ? media.get(0).getAsJsonObject() : null;
		JsonObject ev = pick(alarm, "at", "AlarmZoneDescription", "AlarmNo", "EventSeq", "ServiceID", "SiaDescription", "AlarmType");
		ev.addProperty("AlarmUserDescription", "");
		ev.addProperty("AlarmZone", alarm.has("AlarmZone") ? str(alarm, "AlarmZone") : "0");
		ev.addProperty("HasPictures", first != null ? "true" : "false");
		ev.addProperty("HasStills", "false");
		ev.addProperty("FirstRecordedImageNo", first != null ? str(first, "RecordedImageNo") : "0");
		ev.addProperty("FirstDeviceID", first != null ? str(first, "DeviceID") : "0");
		prop.getAsJsonArray("history").add(ev);
		return ok();
	}

	private Reply motionDetection(JsonObject prop, JsonObject camera, boolean enable) {
		camera.addProperty("MotionDetection", enable);
		boolean any = false;
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			any |= c.getAsJsonObject().get("MotionDetection").getAsBoolean();
		}
		prop.addProperty("CamerasArmed", any);
		return ok();
	}

	/** Adds a new recording (listed newest first), numbered one above the property's highest image number. */
	private Reply startRecording(JsonObject prop, JsonObject camera) {
		long max = 0;
		for (JsonElement c : prop.getAsJsonArray("cameras")) {
			for (JsonElement rec : c.getAsJsonObject().getAsJsonArray("recordings")) {
				max = Math.max(max, Long.parseLong(str(rec.getAsJsonObject(), "ImageNo")));
			}
		}
		JsonObject rec = new JsonObject();
		rec.addProperty("ImageNo", String.valueOf(max + 1));
		rec.addProperty("at", System.currentTimeMillis());
		camera.getAsJsonArray("recordings").add(rec);
		return ok();
	}

	/** BookingID 0 creates a booking with a new id; another id updates that booking. Dates are kept as sent. */
	private Reply postBooking(JsonObject user, JsonObject prop, String body) {
		JsonObject in = JsonParser.parseString(body).getAsJsonObject();
		String pattern = "/Date\\(\\d+(\\+\\d{4})?\\)/";
		if (!in.has("BookingID") || !in.has("StartDate") || !in.has("EndDate") || !str(in, "StartDate").matches(pattern) || !str(in, "EndDate").matches(pattern)) {
			return error(400, "Expected BookingID, and StartDate and EndDate as /Date(ms+hhmm)/");
		}
		JsonArray bookings = prop.getAsJsonArray("bookings");
		int id = in.get("BookingID").getAsInt();
		JsonObject booking;
		if (id == 0) {
			int max = 0;
			for (JsonElement b : bookings) {
				max = Math.max(max, b.getAsJsonObject().get("BookingID").getAsInt());
			}
			booking = new JsonObject();
			booking.addProperty("BookingID", max + 1);
			booking.addProperty("AccountID", in.has("AccountID") ? str(in, "AccountID") : str(user, "AccountID"));
			booking.addProperty("PropertyID", in.has("PropertyID") ? str(in, "PropertyID") : str(prop, "PropertyID"));
			bookings.add(booking);
		} else {
			booking = find(bookings, "BookingID", String.valueOf(id));
			if (booking == null) {
				return notFound();
			}
		}
		booking.addProperty("StartDate", str(in, "StartDate"));
		booking.addProperty("EndDate", str(in, "EndDate"));
		booking.addProperty("CreationDate", in.has("CreationDate") ? str(in, "CreationDate") : date(System.currentTimeMillis()));
		return ok();
	}

	private Reply deleteBooking(JsonObject prop, String id) {
		JsonArray bookings = prop.getAsJsonArray("bookings");
		JsonObject booking = find(bookings, "BookingID", id);
		if (booking == null) {
			return notFound();
		}
		bookings.remove(booking);
		return ok();
	}
}
