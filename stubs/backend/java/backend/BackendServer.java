// Stand-in for the advertiser's backend: a small working replacement of its server. It answers the paths the app
// calls (shared/notes/backend-api.md section 1) on port 80 and, with target/backend.jks, on 443, whatever the host
// (stubs/backend/hosts points the app's hosts here). Data comes from stubs/backend/data; users, keys, points, stock,
// comments, survey answers, analytics and mails live in memory for the life of the JVM.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's HTTP calls from in-memory state loaded from Data's JSON files, for tests that
 * reach it through static accessors. Each static method first finds the copy of this class defined
 * by the parent class loader and, if that copy is a different class, forwards to it by reflection,
 * so every sandbox shares one instance. start() creates and binds that instance once, under the
 * class lock. The accessors return copies taken while holding the instance's lock, which is the
 * same lock exchange holds while it sets apiKey, records plain-http paths that carried a key or
 * password, and runs the first route whose method and pattern match. A request that matches no
 * route is served as a file from Data if it is a GET, and otherwise gets a 404.
 */
public final class BackendServer {

	/** Tests call start() in a @BeforeClass; the first call binds 80 and 443, later ones return. */
	public static void start() {
		Class<?> home = home();
		if (home != BackendServer.class) {
			call(home, "start");
			return;
		}
		synchronized (BackendServer.class) {
			if (instance == null) {
				BackendServer s = new BackendServer();
				s.listen();
				instance = s;
			}
		}
	}

	/** Every appLog the app posted, in order: its form fields. */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> analytics() {
		Class<?> home = home();
		if (home != BackendServer.class) return (List<Map<String, String>>) call(home, "analytics");
		synchronized (running()) {
			return new ArrayList<>(instance.analytics);
		}
	}

	/** Every mail sent: sendmail's form fields, and the password-reset mails (destinatary, subject, content). */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> mails() {
		Class<?> home = home();
		if (home != BackendServer.class) return (List<Map<String, String>>) call(home, "mails");
		synchronized (running()) {
			return new ArrayList<>(instance.mails);
		}
	}

	/** Every API key handed out by getapikey or registration, with whom it was given to. */
	@SuppressWarnings("unchecked")
	public static Map<String, String> keys() {
		Class<?> home = home();
		if (home != BackendServer.class) return (Map<String, String>) call(home, "keys");
		synchronized (running()) {
			return new LinkedHashMap<>(instance.keys);
		}
	}

	/** The path of every request that carried an API key or a password over plain http (port 80), in order. */
	@SuppressWarnings("unchecked")
	public static List<String> plain() {
		Class<?> home = home();
		if (home != BackendServer.class) return (List<String>) call(home, "plain");
		synchronized (running()) {
			return new ArrayList<>(instance.plain);
		}
	}

	// ---- one server per JVM -----------------------------------------------------------------------------------

	private static BackendServer instance;

	/**
	 * Under Robolectric this class is loaded again by each sandbox's class loader. The server lives in the
	 * class that the sandbox's parent loader defines, so that there is one per JVM and it runs uninstrumented.
	 */
	private static Class<?> home() {
		ClassLoader parent = BackendServer.class.getClassLoader().getParent();
		try {
			return parent == null ? BackendServer.class : Class.forName(BackendServer.class.getName(), true, parent);
		} catch (ClassNotFoundException e) {
			return BackendServer.class;
		}
	}

	private static Object call(Class<?> home, String method) {
		try {
			return home.getMethod(method).invoke(null);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static BackendServer running() {
		if (instance == null) throw new IllegalStateException("BackendServer.start() has not been called");
		return instance;
	}

	private void listen() {
		try {
			String store = System.getProperty("javax.net.ssl.trustStore", "target/backend.jks");
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			try (InputStream in = Files.newInputStream(Path.of(store))) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, password);
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(kmf.getKeyManagers(), null, null);

			HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			for (HttpServer s : new HttpServer[] {http, https}) {
				s.createContext("/", this::exchange);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend-stand-in");
					t.setDaemon(true);
					return t;
				}));
			}
			// The servers' dispatcher threads take the daemon flag of the thread that starts them: daemon, so
			// that the server never keeps a finished test run or start command alive.
			Thread starter = new Thread(() -> {
				http.start();
				https.start();
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in could not listen on 80/443 (keystore "
					+ System.getProperty("javax.net.ssl.trustStore") + "): " + e, e);
		}
	}

	// ---- dispatcher -------------------------------------------------------------------------------------------

	private interface Handler {
		Reply handle(Matcher path, Map<String, String> form);
	}

	private static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private static final class Route {
		final String method;
		final Pattern path;
		final Handler handler;

		Route(String method, String path, Handler handler) {
			this.method = method;
			this.path = Pattern.compile(path);
			this.handler = handler;
		}
	}

	private final List<Route> routes = new ArrayList<>();
	/** The X-API-KEY header of the request being handled. */
	private String apiKey;

	private void route(String method, String path, Handler handler) {
		routes.add(new Route(method, path, handler));
	}

	private void exchange(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply = null;
			synchronized (this) {
				apiKey = ex.getRequestHeaders().getFirst("X-API-KEY");
				if (!(ex instanceof HttpsExchange) && (apiKey != null || form.containsKey("password"))) plain.add(path);
				for (Route r : routes) {
					Matcher m = r.path.matcher(path);
					if (r.method.equals(ex.getRequestMethod()) && m.matches()) {
						reply = r.handler.handle(m, form);
						break;
					}
				}
			}
			if (reply == null) reply = "GET".equals(ex.getRequestMethod()) ? file(path) : message(404, "No existe " + path);
		} catch (RuntimeException | IOException e) {
			reply = message(500, "Error interno: " + e);
		}
		if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	/** JSON with every non-ASCII character escaped, so the app reads it whatever its default charset. */
	private static Reply json(int status, JsonElement body) {
		StringBuilder sb = new StringBuilder();
		for (char c : GSON.toJson(body).toCharArray()) {
			if (c < 0x80) sb.append(c);
			else sb.append(String.format("\\u%04x", (int) c));
		}
		return new Reply(status, "application/json", sb.toString().getBytes(StandardCharsets.US_ASCII));
	}

	private static Reply text(int status, String body) {
		return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	/** A message the app may show as a toast (errors mostly): a JSON string. */
	private static Reply message(int status, String message) {
		return json(status, new JsonPrimitive(message));
	}

	private static Reply noContent() {
		return new Reply(204, null, new byte[0]);
	}

	private static Reply file(String path) throws IOException {
		Path f = Data.file(path.startsWith("/api/logo/index/") ? "img/logo.png" : path);
		if (f == null) return message(404, "No existe " + path);
		byte[] body = Files.readAllBytes(f);
		// Images are PNGs, whatever their name says (the YouTube thumbnails are .../0.jpg).
		String type = body.length > 3 && body[1] == 'P' && body[2] == 'N' && body[3] == 'G' ? "image/png"
				: f.toString().endsWith(".xml") ? "application/rss+xml; charset=utf-8" : "text/html; charset=utf-8";
		return new Reply(200, type, body);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	// ---- data and state ---------------------------------------------------------------------------------------

	private static final class User {
		String id, adv, email, password, udid, key, createdAt;
		int points;
		final Map<String, String> fields = new LinkedHashMap<>();
	}

	private final JsonObject config = Data.json("config.json");
	private final JsonObject notifications = Data.json("notifications.json");
	private final JsonObject loyalty = Data.json("loyalty.json");
	private final JsonObject surveys = Data.json("surveys.json");
	private final JsonObject shop = Data.json("shop.json");
	private final JsonObject maps = Data.json("maps.json");
	private final JsonObject youtube = Data.json("youtube.json");
	private final String adv = config.getAsJsonObject("config").get("idAdvertiser").getAsString();

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> keys = new LinkedHashMap<>();
	private final Map<String, String> resetHashes = new HashMap<>();
	private final Map<String, String> endpoints = new HashMap<>();
	private final Set<String> shares = new HashSet<>();
	private final Set<String> answered = new HashSet<>();
	private final List<Map<String, String>> surveyResults = new ArrayList<>();
	private final Map<String, List<JsonObject>> comments = new HashMap<>();
	private final Map<String, Integer> giftStock = new HashMap<>();
	private final Map<String, Integer> productStock = new HashMap<>();
	private final List<Map<String, String>> orders = new ArrayList<>();
	private final List<Map<String, String>> analytics = new ArrayList<>();
	private final List<Map<String, String>> mails = new ArrayList<>();
	private final List<String> plain = new ArrayList<>();
	private int userSeq, commentSeq;

	private BackendServer() {
		for (JsonElement g : loyalty.getAsJsonArray("gifts")) {
			giftStock.put(str(g, "id"), g.getAsJsonObject().get("stock").getAsInt());
		}
		for (JsonElement p : shop.getAsJsonArray("products")) {
			productStock.put(str(p, "id"), p.getAsJsonObject().get("stock").getAsInt());
		}
		route("GET", "/api/appchanges/adv/([^/]+)/vson/([^/]*)", this::appchanges);
		route("POST", "/api/login/getapikey", this::getapikey);
		route("POST", "/login/logindevice/format/json", this::logindevice);
		route("POST", "/login/regdevice", this::regdevice);
		route("POST", "/login/changepassword", this::changepassword);
		route("POST", "/login/editUser", this::editUser);
		route("POST", "/api/users/deleteUser", this::deleteUser);
		route("POST", "/api/sns/createEndPoint", this::createEndPoint);
		route("GET", "/api/notification/index/([^/]+)/([^/]+)", this::notificationIndex);
		route("GET", "/api/personalnotification/index/([^/]+)", this::personalNotification);
		route("GET", "/api/getcommentsofnotification/([^/]+)", this::commentList);
		route("POST", "/api/addcomment", this::addcomment);
		route("POST", "/api/points/sharenotification/format/json", this::sharenotification);
		route("POST", "/api/points/addPoints", this::addPoints);
		route("POST", "/api/points/ranking", this::ranking);
		route("GET", "/api/points/getitemstoexchange/idAdvertiser/([^/]+)/format/json", this::gifts);
		route("POST", "/api/points/purchaseitem/format/json", this::purchaseitem);
		route("GET", "/api/surveys/isavailable/idAdvertiser/([^/]+)/udid/([^/]*)/format/json", this::surveyAvailable);
		route("GET", "/api/surveys/getsurveys/idAdvertiser/([^/]+)/udid/([^/]*)(?:/idUserDevice/([^/]*))?/format/json",
				this::getsurveys);
		route("GET", "/api/surveys/getsurvey/idAdvertiser/([^/]+)/udid/([^/]*)(?:/idUserDevice/([^/]*))?/idsurvey/([^/]+)/format/json",
				this::getsurvey);
		route("POST", "/api/surveys/saveresult/format/json", this::saveresult);
		route("POST", "/api/mailing/sendmail/format/json", this::sendmail);
		route("GET", "/api/shop/categories/format/json/idAdvertiser/([^/]+)", this::shopCategories);
		route("GET", "/api/shop/productsbycat/format/json/id/([^/]+)/limit/([^/]+)/offset/([^/]+)/language/([^/]*)/format/json",
				this::productsbycat);
		route("GET", "/api/shop/productstockbyid/format/json/id/([^/]+)", this::productstock);
		route("GET", "/api/shop/deletedproducts/format/json/idAdvertiser/([^/]+)", this::deletedproducts);
		route("GET", "/api/shop/config/format/json/idAdvertiser/([^/]+)", this::shopConfig);
		route("POST", "/api/shop/saveOrder/format/json/?", this::saveOrder);
		route("GET", "/api/positions/getallalerts/format/json/idadvertiser/([^/]+)/versioncode/([^/]+)", this::alerts);
		route("GET", "/api/positions/getlistofgroupsbyadv/id/([^/]+)/format/json", this::groups);
		route("GET", "/api/positions/getpositiondatabyadv/id/([^/]+)/idgroup/([^/]+)/walerts/[^/]+/format/json", this::positions);
		route("POST", "/api/analytics/appLog/format/json", this::appLog);
		route("GET", "/feeds/api/users/([^/]+)/uploads", this::uploads);
	}

	private static String str(JsonElement o, String key) {
		JsonElement v = o.getAsJsonObject().get(key);
		return v == null || v.isJsonNull() ? "" : v.getAsString();
	}

	private String newKey(String owner) {
		String key = UUID.randomUUID().toString().replace("-", "");
		keys.put(key, owner);
		return key;
	}

	private User user(String id) {
		return id == null ? null : users.get(id);
	}

	private User userByEmail(String adv, String email) {
		for (User u : users.values()) {
			if (u.adv.equals(adv) && u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	private static JsonObject keyReply(String key, String idUserDevice) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("idUserDevice", idUserDevice);
		return o;
	}

	// ---- config ---------------------------------------------------------------------------------------------

	private Reply appchanges(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		int have = number(m.group(2), 0);
		if (have >= number(config.getAsJsonObject("config").get("version").getAsString(), 0)) {
			JsonObject no = new JsonObject();
			no.addProperty("update", "no");
			return json(200, no);
		}
		return json(200, config);
	}

	// ---- keys, users --------------------------------------------------------------------------------------------

	private Reply getapikey(Matcher m, Map<String, String> f) {
		if (f.containsKey("password")) {
			User u = userByEmail(f.getOrDefault("idAdvertiser", ""), f.getOrDefault("email", ""));
			if (u == null || !u.password.equals(f.get("password"))) return message(401, "Usuario o contraseña incorrectos");
			return json(200, keyReply(u.key, u.id));
		}
		if (f.containsKey("email")) {
			String email = f.get("email");
			if (!email.equalsIgnoreCase(config.getAsJsonObject("info").get("email").getAsString())) {
				return message(401, "Email desconocido");
			}
			return json(200, keyReply(newKey("app:" + email), ""));
		}
		if (empty(f.get("idAdvertiser"))) return message(400, "Faltan parámetros");
		if (!f.get("idAdvertiser").equals(adv)) return message(401, "Anunciante desconocido");
		return json(200, keyReply(newKey("install:" + adv), ""));
	}

	private JsonObject profile(User u) {
		JsonObject o = new JsonObject();
		for (String k : new String[] {"name", "surname", "email", "phone_number", "cp", "locality", "address", "city",
				"country", "dni"}) {
			o.addProperty(k, "");
		}
		u.fields.forEach(o::addProperty);
		o.addProperty("email", u.email);
		o.addProperty("idAdvertiser", u.adv);
		o.addProperty("idUserDevice", u.id);
		o.addProperty("currentPoints", String.valueOf(u.points));
		o.addProperty("created_at", u.createdAt);
		return o;
	}

	private Reply logindevice(Matcher m, Map<String, String> f) {
		if (empty(f.get("email")) || empty(f.get("password")) || empty(f.get("idAdvertiser"))) {
			return message(400, "Faltan parámetros");
		}
		User u = userByEmail(f.get("idAdvertiser"), f.get("email"));
		if (u == null || !u.password.equals(f.get("password"))) return message(401, "Usuario o contraseña incorrectos");
		return json(200, profile(u));
	}

	private Reply regdevice(Matcher m, Map<String, String> f) {
		String a = f.get("idAdvertiser");
		if (empty(a) || empty(f.get("email")) || empty(f.get("password"))) return message(400, "Faltan parámetros");
		if (!a.equals(adv)) return message(500, "Anunciante desconocido");
		if (userByEmail(a, f.get("email")) != null) return message(401, "El usuario ya existe");
		User u = new User();
		u.id = String.valueOf(++userSeq);
		u.adv = a;
		u.email = f.get("email");
		u.password = f.get("password");
		u.udid = f.getOrDefault("udid", "");
		u.createdAt = String.valueOf(System.currentTimeMillis() / 1000);
		u.points = loyalty.getAsJsonObject("points").get("register").getAsInt();
		f.forEach((k, v) -> {
			if (!Set.of("idAdvertiser", "password", "XID", "platform", "udid", "arn", "facebook").contains(k)) u.fields.put(k, v);
		});
		u.key = newKey("user:" + u.id);
		users.put(u.id, u);
		JsonObject result = new JsonObject();
		result.addProperty("idUserDevice", u.id);
		result.addProperty("points", String.valueOf(u.points));
		result.addProperty("pointsAdded", u.points > 0);
		JsonObject o = new JsonObject();
		o.add("result", result);
		return json(200, o);
	}

	private Reply changepassword(Matcher m, Map<String, String> f) {
		if (empty(f.get("email")) || empty(f.get("idAdvertiser"))) return message(400, "Faltan parámetros");
		User u = userByEmail(f.get("idAdvertiser"), f.get("email"));
		if (u == null) return message(404, "Email desconocido");
		String hash = UUID.randomUUID().toString().replace("-", "");
		resetHashes.put(hash, u.id);
		Map<String, String> mail = new LinkedHashMap<>();
		mail.put("destinatary", u.email);
		mail.put("subject", "Cambio de contraseña");
		mail.put("content", "hash=" + hash);
		mails.add(mail);
		return message(200, "Te hemos enviado un email para cambiar la contraseña");
	}

	private Reply editUser(Matcher m, Map<String, String> f) {
		if (f.containsKey("hash")) {
			if (empty(f.get("hash")) || empty(f.get("newpassword"))) return message(401, "Faltan datos");
			User u = user(resetHashes.remove(f.get("hash")));
			if (u == null) return message(403, "Código de cambio no válido");
			u.password = f.get("newpassword");
			return message(200, "Contraseña cambiada");
		}
		if (empty(f.get("email")) || empty(f.get("password")) || empty(f.get("idAdvertiser"))) return message(401, "Faltan datos");
		User u = userByEmail(f.get("idAdvertiser"), f.get("email"));
		if (u == null || !u.password.equals(f.get("password"))) return message(403, "Contraseña incorrecta");
		String hash = UUID.randomUUID().toString().replace("-", "");
		resetHashes.put(hash, u.id);
		return json(201, new JsonPrimitive(hash));
	}

	private Reply deleteUser(Matcher m, Map<String, String> f) {
		String udid = f.get("id");
		if (empty(udid)) return message(400, "Falta el identificador del dispositivo");
		List<User> gone = new ArrayList<>();
		for (User u : users.values()) {
			if (u.udid.equals(udid)) gone.add(u);
		}
		if (gone.isEmpty()) return message(400, "No hay ningún usuario registrado desde este dispositivo");
		for (User u : gone) {
			users.remove(u.id);
			keys.remove(u.key);
		}
		return message(200, "Baja realizada");
	}

	private Reply createEndPoint(Matcher m, Map<String, String> f) {
		if (empty(f.get("token"))) return message(400, "Falta el token");
		String arn = endpoints.computeIfAbsent(f.get("token"),
				t -> "arn:sns:endpoint/" + f.getOrDefault("platform", "") + "/" + f.getOrDefault("idAdvertiser", "") + "/"
						+ (endpoints.size() + 1));
		JsonObject o = new JsonObject();
		o.addProperty("arn", arn);
		return json(200, o);
	}

	// ---- notifications and comments -------------------------------------------------------------------------

	private JsonObject notification(String id) {
		for (String list : new String[] {"notifications", "personal"}) {
			for (JsonElement n : notifications.getAsJsonArray(list)) {
				if (str(n, "id").equals(id)) return n.getAsJsonObject();
			}
		}
		return null;
	}

	private Reply notificationsAbove(String list, int versionCode, boolean exact) {
		JsonArray out = new JsonArray();
		for (JsonElement n : notifications.getAsJsonArray(list)) {
			int v = n.getAsJsonObject().get("versionCode").getAsInt();
			if (exact ? v == versionCode : v > versionCode) out.add(n);
		}
		if (out.size() == 0) return exact ? message(404, "No existe") : noContent();
		JsonObject o = new JsonObject();
		o.add("notifications", out);
		return json(200, o);
	}

	private Reply notificationIndex(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		return notificationsAbove("notifications", number(m.group(2), 0), false);
	}

	private Reply personalNotification(Matcher m, Map<String, String> f) {
		return notificationsAbove("personal", number(m.group(1), -1), true);
	}

	private Reply commentList(Matcher m, Map<String, String> f) {
		if (notification(m.group(1)) == null) return message(404, "Notificación desconocida");
		JsonArray out = new JsonArray();
		comments.getOrDefault(m.group(1), List.of()).forEach(out::add);
		JsonObject o = new JsonObject();
		o.add("comments", out);
		return json(200, o);
	}

	private Reply addcomment(Matcher m, Map<String, String> f) {
		String id = f.get("idNotification");
		if (empty(id) || empty(f.get("comment"))) return message(400, "Faltan parámetros");
		if (notification(id) == null) return message(404, "Notificación desconocida");
		JsonObject c = new JsonObject();
		c.addProperty("id", String.valueOf(++commentSeq));
		c.addProperty("nickname", f.getOrDefault("nickname", ""));
		c.addProperty("comment", f.get("comment"));
		c.addProperty("created_at", String.valueOf(System.currentTimeMillis()));
		comments.computeIfAbsent(id, k -> new ArrayList<>()).add(c);
		return json(201, c);
	}

	// ---- points and gifts -----------------------------------------------------------------------------------

	private static JsonObject pointsReply(int points, boolean added) {
		JsonObject o = new JsonObject();
		o.addProperty("points", String.valueOf(points));
		o.addProperty("pointsAdded", added);
		return o;
	}

	private Reply sharenotification(Matcher m, Map<String, String> f) {
		String net = "1".equals(f.get("FB_shared")) ? "FB" : "1".equals(f.get("TW_shared")) ? "TW" : null;
		if (net == null || empty(f.get("idVersionCode"))) return message(400, "Faltan parámetros");
		User u = user(f.get("idUserDevice"));
		if (u == null) return message(404, "Usuario desconocido");
		boolean known = false;
		for (String list : new String[] {"notifications", "personal"}) {
			for (JsonElement n : notifications.getAsJsonArray(list)) {
				known |= str(n, "versionCode").equals(f.get("idVersionCode"));
			}
		}
		if (!known) return message(404, "Notificación desconocida");
		if (!shares.add(u.id + "|" + f.get("idVersionCode") + "|" + net)) {
			return message(405, "Ya has compartido esta notificación en esta red social");
		}
		int points = loyalty.getAsJsonObject("points").get("share").getAsInt();
		u.points += points;
		return json(200, pointsReply(points, points > 0));
	}

	private Reply addPoints(Matcher m, Map<String, String> f) {
		User u = user(f.get("idUserDevice"));
		if (u == null) return message(404, "Usuario desconocido");
		int points = number(f.getOrDefault("points", ""), Integer.MIN_VALUE);
		if (points == Integer.MIN_VALUE) return message(400, "Puntos no válidos");
		u.points += points;
		JsonObject o = new JsonObject();
		o.addProperty("points", u.points);
		return json(200, o);
	}

	private Reply ranking(Matcher m, Map<String, String> f) {
		List<User> list = new ArrayList<>();
		for (User u : users.values()) {
			if (u.adv.equals(f.get("idAdvertiser"))) list.add(u);
		}
		list.sort((a, b) -> Integer.compare(b.points, a.points));
		JsonArray out = new JsonArray();
		for (User u : list) {
			JsonObject o = new JsonObject();
			o.addProperty("id", u.id);
			o.addProperty("name", u.fields.getOrDefault("name", ""));
			o.addProperty("points", u.points);
			out.add(o);
		}
		return json(200, out);
	}

	private Reply gifts(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		JsonObject out = new JsonObject();
		for (JsonElement g : loyalty.getAsJsonArray("gifts")) {
			String id = str(g, "id");
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("itemName", str(g, "itemName"));
			o.addProperty("stock", String.valueOf(giftStock.get(id)));
			o.addProperty("points", str(g, "points"));
			o.addProperty("itemDescription", str(g, "itemDescription"));
			o.addProperty("idAdvertiser", adv);
			o.addProperty("imageUri", str(g, "imageUri"));
			out.add(id, o);
		}
		return out.size() == 0 ? message(404, "No hay regalos") : json(200, out);
	}

	private Reply purchaseitem(Matcher m, Map<String, String> f) {
		User u = user(f.get("idUserDevice"));
		String id = f.getOrDefault("idItemToExchange", "");
		if (!keys.containsKey(apiKey)) return message(403, "Invalid API key");
		if (u == null || !giftStock.containsKey(id)) return message(404, "Usuario o regalo desconocido");
		int cost = 0;
		for (JsonElement g : loyalty.getAsJsonArray("gifts")) {
			if (str(g, "id").equals(id)) cost = g.getAsJsonObject().get("points").getAsInt();
		}
		if (giftStock.get(id) <= 0) return message(409, "Regalo agotado");
		if (u.points < cost) return message(401, "No tienes puntos suficientes");
		u.points -= cost;
		giftStock.merge(id, -1, Integer::sum);
		JsonObject o = new JsonObject();
		o.addProperty("points", String.valueOf(u.points));
		return json(200, o);
	}

	// ---- surveys and mail -----------------------------------------------------------------------------------

	private boolean answeredBy(String survey, String udid, String idUserDevice) {
		return answered.contains(survey + "|udid:" + udid) || !empty(idUserDevice) && answered.contains(survey + "|user:" + idUserDevice);
	}

	private JsonObject surveyOut(JsonElement s) {
		JsonObject o = s.getAsJsonObject().deepCopy();
		o.remove("points");
		return o;
	}

	private Reply surveyAvailable(Matcher m, Map<String, String> f) {
		boolean any = false;
		if (m.group(1).equals(adv)) {
			for (JsonElement s : surveys.getAsJsonArray("surveys")) any |= !answeredBy(str(s, "id"), m.group(2), "");
		}
		return text(200, String.valueOf(any));
	}

	private Reply getsurveys(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		JsonObject out = new JsonObject();
		for (JsonElement s : surveys.getAsJsonArray("surveys")) {
			if (!answeredBy(str(s, "id"), m.group(2), m.group(3))) out.add(str(s, "id"), surveyOut(s));
		}
		return out.size() == 0 ? message(404, "No hay encuestas") : json(200, out);
	}

	private Reply getsurvey(Matcher m, Map<String, String> f) {
		for (JsonElement s : surveys.getAsJsonArray("surveys")) {
			if (m.group(1).equals(adv) && str(s, "id").equals(m.group(4)) && !answeredBy(m.group(4), m.group(2), m.group(3))) {
				return json(200, surveyOut(s));
			}
		}
		return message(404, "Encuesta no disponible");
	}

	private Reply saveresult(Matcher m, Map<String, String> f) {
		String id = f.get("idPoll");
		if (empty(id) || empty(f.get("answers"))) return message(400, "Faltan parámetros");
		JsonElement survey = null;
		for (JsonElement s : surveys.getAsJsonArray("surveys")) {
			if (str(s, "id").equals(id)) survey = s;
		}
		if (survey == null) return message(404, "Encuesta desconocida");
		String udid = f.getOrDefault("udid", "");
		String idUserDevice = f.getOrDefault("idUserDevice", "");
		if (answeredBy(id, udid, idUserDevice)) return message(401, "Ya has respondido a esta encuesta");
		try {
			JsonParser.parseString(f.get("answers")).getAsJsonObject();
		} catch (RuntimeException e) {
			return message(400, "Respuestas no válidas");
		}
		answered.add(id + "|udid:" + udid);
		if (!empty(idUserDevice)) answered.add(id + "|user:" + idUserDevice);
		surveyResults.add(new LinkedHashMap<>(f));
		int points = survey.getAsJsonObject().get("points").getAsInt();
		User u = user(idUserDevice);
		if (u != null) u.points += points;
		return json(200, pointsReply(points, u != null && points > 0));
	}

	private Reply sendmail(Matcher m, Map<String, String> f) {
		if (empty(f.get("destinatary")) || empty(f.get("content"))) return message(400, "Faltan parámetros");
		mails.add(new LinkedHashMap<>(f));
		return message(200, "Enviado");
	}

	// ---- shop -----------------------------------------------------------------------------------------------

	private Reply shopCategories(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		JsonObject c = shop.getAsJsonObject("categories");
		return c.size() == 0 ? message(404, "No hay categorías") : json(200, c);
	}

	private Reply shopConfig(Matcher m, Map<String, String> f) {
		return m.group(1).equals(adv) ? json(200, shop.getAsJsonObject("config")) : message(404, "Anunciante desconocido");
	}

	private Reply deletedproducts(Matcher m, Map<String, String> f) {
		return m.group(1).equals(adv) ? json(200, shop.getAsJsonArray("deletedProducts")) : message(404, "Anunciante desconocido");
	}

	/** A category lists its own products and those of its children. */
	private boolean inCategory(String productCategory, String category) {
		if (productCategory.equals(category)) return true;
		JsonElement top = shop.getAsJsonObject("categories").get(category);
		JsonElement children = top == null ? null : top.getAsJsonObject().get("children");
		return children != null && children.isJsonObject() && children.getAsJsonObject().has(productCategory);
	}

	private Reply productsbycat(Matcher m, Map<String, String> f) {
		int limit = number(m.group(2), 0), offset = number(m.group(3), 0);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement p : shop.getAsJsonArray("products")) {
			if (inCategory(str(p, "category"), m.group(1))) found.add(p.getAsJsonObject());
		}
		JsonObject out = new JsonObject();
		for (JsonObject p : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
			JsonObject o = new JsonObject();
			for (String k : new String[] {"id", "title", "sku", "description", "salePrice", "price"}) {
				o.addProperty(k, str(p, k));
			}
			o.addProperty("stock", String.valueOf(productStock.get(str(p, "id"))));
			o.addProperty("image", str(p, "image"));
			out.add(str(p, "id"), o);
		}
		return out.size() == 0 ? message(404, "No hay productos") : json(200, out);
	}

	private Reply productstock(Matcher m, Map<String, String> f) {
		Integer stock = productStock.get(m.group(1));
		return stock == null ? message(404, "Producto desconocido") : text(200, String.valueOf(stock));
	}

	private Reply saveOrder(Matcher m, Map<String, String> f) {
		if (!keys.containsKey(apiKey)) return message(403, "Invalid API key");
		for (String k : new String[] {"idAdvertiser", "firstname", "lastname", "email", "phone", "order_size"}) {
			if (empty(f.get(k))) return message(400, "Falta " + k);
		}
		int size = number(f.get("order_size"), 0);
		if (size <= 0) return message(400, "Pedido vacío");
		Map<String, Integer> wanted = new LinkedHashMap<>();
		for (int i = 1; i <= size; i++) {
			String id = f.getOrDefault("id_p" + i, "");
			int quantity = number(f.getOrDefault("quantity_p" + i, ""), 0);
			if (!productStock.containsKey(id) || quantity <= 0) return message(400, "Producto no válido: " + id);
			wanted.merge(id, quantity, Integer::sum);
		}
		for (Map.Entry<String, Integer> w : wanted.entrySet()) {
			if (w.getValue() > productStock.get(w.getKey())) return message(409, "No hay existencias del producto " + w.getKey());
		}
		wanted.forEach((id, quantity) -> productStock.merge(id, -quantity, Integer::sum));
		Map<String, String> order = new LinkedHashMap<>(f);
		order.put("id", String.valueOf(orders.size() + 1));
		orders.add(order);
		return text(200, order.get("id"));
	}

	// ---- maps, alerts, analytics, videos ------------------------------------------------------------------

	private JsonObject group(String id) {
		for (JsonElement g : maps.getAsJsonArray("groups")) {
			if (str(g, "id").equals(id)) return g.getAsJsonObject();
		}
		return null;
	}

	private Reply groups(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		JsonArray out = new JsonArray();
		for (JsonElement g : maps.getAsJsonArray("groups")) {
			JsonObject o = g.getAsJsonObject().deepCopy();
			o.addProperty("idAdvertiser", adv);
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("groups", out);
		return json(200, o);
	}

	private Reply positions(Matcher m, Map<String, String> f) {
		JsonObject group = group(m.group(2));
		if (!m.group(1).equals(adv) || group == null) return message(404, "Grupo desconocido");
		JsonArray out = new JsonArray();
		for (JsonElement p : maps.getAsJsonArray("positions")) {
			if (!str(p, "group").equals(m.group(2))) continue;
			JsonObject o = p.getAsJsonObject().deepCopy();
			JsonArray groupOut = new JsonArray();
			groupOut.add(group);
			o.add("group", groupOut);
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("positions", out);
		return json(200, o);
	}

	private Reply alerts(Matcher m, Map<String, String> f) {
		if (!m.group(1).equals(adv)) return message(404, "Anunciante desconocido");
		int above = number(m.group(2), 0);
		JsonArray out = new JsonArray();
		for (JsonElement a : maps.getAsJsonArray("alerts")) {
			if (a.getAsJsonObject().get("versioncode").getAsInt() <= above) continue;
			JsonObject o = a.getAsJsonObject().deepCopy();
			o.addProperty("versioncode", str(a, "versioncode"));
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.add("alerts", out);
		return json(200, o);
	}

	private Reply uploads(Matcher m, Map<String, String> f) {
		JsonElement items = youtube.getAsJsonObject("users").get(m.group(1));
		if (items == null) return message(404, "Usuario desconocido");
		JsonObject data = new JsonObject();
		data.add("items", items);
		JsonObject o = new JsonObject();
		o.add("data", data);
		return json(200, o);
	}

	private Reply appLog(Matcher m, Map<String, String> f) {
		if (empty(f.get("action")) || empty(f.get("idApplication"))) return message(400, "Faltan parámetros");
		analytics.add(new LinkedHashMap<>(f));
		return json(200, new JsonObject());
	}
}
