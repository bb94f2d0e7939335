// Stand-in for the app's backend server, which can't be had here: answers the app's calls on loopback.
package com.briveno.backend;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (ports and key store from the system properties backend.httpPort,
 * backend.httpsPort, backend.keystore, backend.keystorePassword). The app's host names reach it through the hosts file
 * stubs/hosts (-Djdk.net.hosts.file). Data lives in memory; answers use the app's envelopes {status, data, error} and,
 * for /api/im/*, {errno, errmsg, data}.
 */
public class BackendServer {

	public static class User {
		public int uid;
		public String phone, password, nick, gender = "x", avatar = "";
		public int memberFlag;
		public Map<String, Object> city;
		/** the profile's other fields under the app's JSON names (FullName, Birthday, Introduction, BeenGo, IdentityCheckState, ...) */
		public final Map<String, Object> info = new ConcurrentHashMap<String, Object>();
		/** the uids this user follows */
		public final java.util.Set<Integer> following = ConcurrentHashMap.newKeySet();
		/** life photos {Id, Photo, ...} */
		public final List<Map<String, Object>> lifePhotos = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
		/** free-swap departure and destination cities, each {Id, Scity, Pcity} as FreeCityModel reads it */
		public final List<Map<String, Object>> startCities = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>(),
				purposeCities = new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>();
		/** the paid integrity-deposit order {Id, OrderNo, State, Rtype, Money, MemberPrice, RechargeOrderPay}, null while none is paid */
		public volatile Map<String, Object> deposit;
		/** the uid of the user whose invite code this user registered with (0: none), for the invites list */
		public int invitedBy;
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	/** the loopback address the stand-in listens on (system property backend.host) */
	private static final String HOST = System.getProperty("backend.host", "127.0.0.1");
	/** calls of the areas that need a login but that the app sends without its cookie */
	private static final java.util.Set<String> WITHOUT_COOKIE = java.util.Set.of("/api/exchangetrav/IntegralList",
			"/api/exchangetrav/freeuserlist", "/api/exchangetrav/exchangememberquery");
	private final Map<String, User> usersByPhone = new ConcurrentHashMap<String, User>();
	private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** text-message codes sent, by phone number */
	final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final List<Map<String, Object>> cities = cityTable("北京-1", "上海-2", "广州-3", "深圳-4", "杭州-5", "成都-6", "西安-7",
			"厦门-8", "南京-9", "苏州-10", "重庆-11", "三亚-12", "丽江-13", "拉萨-14");
	private final List<Object[]> activities = new java.util.concurrent.CopyOnWriteArrayList<Object[]>();
	private final Map<String, List<Map<String, Object>>> feeds = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	final MessageCalls messages = new MessageCalls(this);
	/** the points ledgers, cash-outs, Alipay accounts and wallets (seeding and reading for the tests) */
	public final PointsCalls points = new PointsCalls(this);
	private final DiscoverCalls discover = new DiscoverCalls(this);
	public final TrackCalls tracks = new TrackCalls(this);
	/** the local services and orders, for seeding and for tests */
	public final ServiceCalls services = new ServiceCalls(this);
	/** the free-swap calls, where a test marks a deposit paid */
	public final SwapCalls swaps = new SwapCalls(this);
	private final List<Area> areas = java.util.Arrays.asList(new AccountCalls(this), new ProfileCalls(this), discover,
			swaps, services, messages, tracks, points);
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private volatile String newestVersion = "1.0", oldestSupportedVersion = "1.0", releaseNote = "", downloadUrl = "";

	private static BackendServer running;

	/** Starts the stand-in, or answers the one this process already runs. */
	public static synchronized BackendServer start() throws Exception {
		if (running != null) {
			return running;
		}
		BackendServer backend = running = new BackendServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(HOST, Integer.getInteger("backend.httpPort", 80)), 0);
		backend.serve(http);
		String keystore = System.getProperty("backend.keystore");
		if (keystore != null) {
			char[] password = System.getProperty("backend.keystorePassword", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			// the JDK's own TLS, its tables set up with the JDK's providers: Robolectric puts Conscrypt first, which the JDK server can't drive
			java.security.Provider first = java.security.Security.getProviders()[0];
			boolean foreign = !first.getClass().getName().startsWith("sun.");
			if (foreign) {
				java.security.Security.removeProvider(first.getName());
			}
			SSLContext ssl;
			try {
				ssl = SSLContext.getInstance("TLS", "SunJSSE");
				ssl.init(kmf.getKeyManagers(), null, null);
				ssl.createSSLEngine();
			} finally {
				if (foreign) {
					java.security.Security.insertProviderAt(first, 1);
				}
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, Integer.getInteger("backend.httpsPort", 443)), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			backend.serve(https);
		}
		return backend;
	}

	private void serve(HttpServer server) {
		server.createContext("/", this::handle);
		// the IM push is a long poll: it must not hold up the other calls
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		servers.add(server);
	}

	/** Registers an account, as the app's registration would. */
	public User addUser(String phone, String password, String nick) {
		User user = new User();
		user.uid = 10000 + usersByPhone.size() + 1;
		user.phone = phone;
		user.password = password;
		user.nick = nick;
		usersByPhone.put(phone, user);
		return user;
	}

	/**
	 * Seeds a traveller (password 123456) with an avatar, two life photos, a home city and free-swap cities: startCities
	 * and purposeCities are names of the city table separated by spaces (e.g. "上海 广州"), or "".
	 */
	public User addTraveller(String phone, String nick, String homeCity, String startCities, String purposeCities, int memberFlag) {
		return discover.addTraveller(phone, nick, homeCity, startCities, purposeCities, memberFlag);
	}

	/** Adds a homepage banner: its picture (a URL, e.g. one storeFile answered) and the link it opens. */
	public void addBanner(String imageUrl, String link) {
		discover.addBanner(imageUrl, link);
	}

	/** Every registered user. */
	public java.util.Collection<User> users() {
		return usersByPhone.values();
	}

	/** The version the update check announces, and the oldest one that may still run. */
	public void announceVersion(String newest, String oldestSupported, String note, String url) {
		newestVersion = newest;
		oldestSupportedVersion = oldestSupported;
		releaseNote = note;
		downloadUrl = url;
	}

	/** One call of the app: method, path, query and form fields, uploaded files, the logged-in user. */
	public static class Call {
		public HttpExchange exchange;
		public String method, path;
		public Map<String, String> query, form = new HashMap<String, String>();
		/** multipart file parts by field name: the URL under which the stand-in keeps each */
		public Map<String, String> files = new HashMap<String, String>();
		/** every file part's URL by field name, in order (a repeated field such as photos keeps them all) */
		public Map<String, List<String>> fileLists = new HashMap<String, List<String>>();
		public User user;
	}

	/** The calls of one area of the app; route answers null for a path that isn't its own. */
	interface Area {
		Object route(Call call) throws IOException;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				serveFile(exchange, files.get(path.substring("/files/".length())));
				return;
			}
			Call call = new Call();
			call.exchange = exchange;
			call.method = exchange.getRequestMethod();
			call.path = path;
			call.query = query(exchange.getRequestURI().getRawQuery());
			call.user = sessions.get(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")));
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			byte[] content = exchange.getRequestBody().readAllBytes();
			if (type.startsWith("multipart/form-data")) {
				multipart(content, type.substring(type.indexOf("boundary=") + "boundary=".length()), call);
			} else {
				call.form = query(new String(content, StandardCharsets.UTF_8));
			}
			body = route(call);
		} catch (RuntimeException e) {
			body = error(1, String.valueOf(e.getMessage()));
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = JSON.writeValueAsBytes(body);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(Call call) throws IOException {
		if (call.path.equals("/api/upgrade/android")) {
			return upgrade(call.query.get("v"));
		}
		boolean im = call.path.startsWith("/api/im/") && !call.path.equals("/api/im/push");
		boolean visit = call.method.equals("GET") && call.path.matches("/api/profile/\\d+");
		if (call.user == null && (im || call.path.startsWith("/api/profile") && !visit || call.path.startsWith("/api/exchangetrav/")
				&& !WITHOUT_COOKIE.contains(call.path))) {
			return im ? im(2, "not logged in", null) : error(2, "not logged in");
		}
		for (Area area : areas) {
			Object body = area.route(call);
			if (body != null) {
				return body;
			}
		}
		return null;
	}

	/** Keeps an uploaded or seeded file and answers the URL that serves it back. */
	public String storeFile(String name, byte[] data) {
		String key = UUID.randomUUID().toString().replace("-", "") + "_" + name.replaceAll("[^A-Za-z0-9._]", "");
		files.put(key, data);
		return "http://www.server.example/files/" + key;
	}

	private static void serveFile(HttpExchange exchange, byte[] data) throws IOException {
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.sendResponseHeaders(200, data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	/** Splits a multipart/form-data body into its text fields and its files, which are kept under their URLs. */
	private void multipart(byte[] content, String boundary, Call call) {
		String body = new String(content, StandardCharsets.ISO_8859_1);
		for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String value = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			if (filename != null) {
				call.files.put(name, storeFile(filename, bytes));
				call.fileLists.computeIfAbsent(name, k -> new ArrayList<String>()).add(call.files.get(name));
			} else if (name != null) {
				call.form.put(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** A session for the user, as a login makes it; the app reads it from a response header named Cookie. */
	String openSession(Call call, User user) {
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, user);
		call.exchange.getResponseHeaders().set("Cookie", "sid=" + sid);
		return sid;
	}

	/** Ends the call's session, as a logout does. */
	void closeSession(Call call) {
		sessions.remove(sessionOf(call.exchange.getRequestHeaders().getFirst("Cookie")));
	}

	/** The text-message code last sent to the phone by /api/auth/verify_code, as the phone shows it (null if none). */
	public String textMessageCode(String phone) {
		return codes.get(phone);
	}

	public User userByPhone(String phone) {
		return usersByPhone.get(String.valueOf(phone));
	}

	public User userById(String uid) {
		for (User user : usersByPhone.values()) {
			if (String.valueOf(user.uid).equals(uid)) {
				return user;
			}
		}
		return null;
	}

	/** The cities of the app's hot_city array (name-id) and a few more: the table that /api/options/citys/ searches. */
	public List<Map<String, Object>> cities() {
		return cities;
	}

	public Map<String, Object> city(String name) {
		for (Map<String, Object> city : cities) {
			if (city.get("CityName").equals(name)) {
				return city;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> cityTable(String... namesAndIds) {
		List<Map<String, Object>> table = new ArrayList<Map<String, Object>>();
		for (String entry : namesAndIds) {
			Map<String, Object> city = new LinkedHashMap<String, Object>();
			city.put("CityId", Integer.parseInt(entry.substring(entry.indexOf('-') + 1)));
			city.put("CityName", entry.substring(0, entry.indexOf('-')));
			table.add(city);
		}
		return table;
	}

	/** Records that a user liked, commented, followed or posted (kinds like, comment, follow, post), for the daily tasks. */
	public void logActivity(User user, String kind) {
		activities.add(new Object[] { user.uid, kind, java.time.LocalDate.now() });
	}

	public int activitiesToday(User user, String kind) {
		int count = 0;
		for (Object[] a : activities) {
			if (a[0].equals(user.uid) && a[1].equals(kind) && a[2].equals(java.time.LocalDate.now())) {
				count++;
			}
		}
		return count;
	}

	/** Adds a row to one of a user's message feeds (comments, likes, orders), served by /api/im/<feed>. */
	public void feed(String feed, User to, Map<String, Object> row) {
		List<Map<String, Object>> rows = feeds.computeIfAbsent(feed + "/" + to.uid, k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, Object>>());
		rows.add(row);
		messages.pushFeed(feed, to, row);
	}

	public List<Map<String, Object>> feed(String feed, User of) {
		return feeds.getOrDefault(feed + "/" + of.uid, new ArrayList<Map<String, Object>>());
	}

	private Object upgrade(String version) {
		String state = compareVersions(version, newestVersion) >= 0 ? "NEWEST"
				: compareVersions(version, oldestSupportedVersion) >= 0 ? "SUPPORT" : "MUST_UPDATE";
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("downloadUrl", downloadUrl);
		info.put("newestVersion", newestVersion);
		info.put("releaseNote", releaseNote);
		info.put("versionState", state);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("mobileAppUpdateInfo", info);
		return ok(data);
	}

	static int compareVersions(String a, String b) {
		String[] x = String.valueOf(a).split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = number(x, i) - number(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int number(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, Object> applicationModel(User user) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("uid", user.uid);
		data.put("idcode", user.uid);
		data.put("nick", user.nick);
		data.put("avatar", user.avatar);
		data.put("memberFlag", user.memberFlag);
		data.put("sCityId", 0);
		data.put("pCityId", 0);
		data.put("sCityName", null);
		data.put("pCityName", null);
		return data;
	}

	static Map<String, Object> ok(Object data) {
		Map<String, Object> body = envelope(0, "", 0);
		body.put("data", data);
		return body;
	}

	static Map<String, Object> error(int status, String msg) {
		Map<String, Object> body = envelope(status, msg, status);
		body.put("data", null);
		return body;
	}

	private static Map<String, Object> envelope(int status, String msg, int code) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("status", status);
		Map<String, Object> error = new LinkedHashMap<String, Object>();
		error.put("msg", msg);
		error.put("code", code);
		body.put("error", error);
		return body;
	}

	static Map<String, Object> im(int errno, String errmsg, Object data) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("errno", errno);
		body.put("errmsg", errmsg);
		body.put("data", data);
		return body;
	}

	private static String sessionOf(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				if (part.trim().startsWith("sid=")) {
					return part.trim().substring(4);
				}
			}
		}
		return "";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}
}
