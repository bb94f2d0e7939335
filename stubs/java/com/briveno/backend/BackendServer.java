// Stand-in for the app's backend server, which can't be had here: answers the app's calls on loopback.
package com.briveno.backend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
	}

	private static final ObjectMapper JSON = new ObjectMapper();
	private final Map<String, User> usersByPhone = new ConcurrentHashMap<String, User>();
	private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
	// recipient uid -> sender uid -> contact row {uid, name, avatar, unread}
	private final Map<String, Map<String, Map<String, Object>>> contacts = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
	private final Map<String, BlockingQueue<Map<String, Object>>> pushQueues = new ConcurrentHashMap<String, BlockingQueue<Map<String, Object>>>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private volatile String newestVersion = "1.0", oldestSupportedVersion = "1.0", releaseNote = "", downloadUrl = "";

	public static BackendServer start() throws Exception {
		BackendServer backend = new BackendServer();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.httpPort", 80)), 0);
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
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("backend.httpsPort", 443)), 0);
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

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
			((ExecutorService) server.getExecutor()).shutdownNow();
		}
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

	/** The version the update check announces, and the oldest one that may still run. */
	public void announceVersion(String newest, String oldestSupported, String note, String url) {
		newestVersion = newest;
		oldestSupportedVersion = oldestSupported;
		releaseNote = note;
		downloadUrl = url;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object body;
		try {
			body = route(exchange, exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
					query(read(exchange.getRequestBody())));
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

	private Object route(HttpExchange exchange, String path, Map<String, String> query, Map<String, String> form) {
		User user = sessions.get(sessionOf(exchange.getRequestHeaders().getFirst("Cookie")));
		if (path.equals("/api/upgrade/android")) {
			return upgrade(query.get("v"));
		}
		if (path.equals("/api/auth/login")) {
			User found = usersByPhone.get(String.valueOf(form.get("username")));
			if (found == null || !found.password.equals(form.get("password"))) {
				return error(1, "用户名或密码错误");
			}
			String sid = UUID.randomUUID().toString();
			sessions.put(sid, found);
			// the app reads the session from a response header named Cookie
			exchange.getResponseHeaders().set("Cookie", "sid=" + sid);
			return ok(applicationModel(found));
		}
		boolean im = path.startsWith("/api/im/") && !path.equals("/api/im/push");
		if (user == null && (im || path.startsWith("/api/profile") || path.startsWith("/api/exchangetrav/"))) {
			return im ? im(2, "not logged in", null) : error(2, "not logged in");
		}
		if (path.equals("/api/im/contacts")) {
			Map<String, Map<String, Object>> peers = contactsOf(String.valueOf(user.uid));
			synchronized (peers) {
				return im(0, "", new ArrayList<Object>(peers.values()));
			}
		}
		if (path.equals("/api/im/send")) {
			Map<String, Object> message = new LinkedHashMap<String, Object>();
			message.put("id", String.valueOf(System.nanoTime()));
			message.put("from", String.valueOf(user.uid));
			message.put("text", form.get("text"));
			message.put("time", System.currentTimeMillis() / 1000);
			message.put("type", "chat");
			message.put("protocol", "im");
			message.put("nick", user.nick);
			Map<String, Map<String, Object>> peers = contactsOf(form.get("uid2"));
			synchronized (peers) {
				Map<String, Object> contact = peers.computeIfAbsent(String.valueOf(user.uid), k -> new LinkedHashMap<String, Object>());
				contact.put("uid", String.valueOf(user.uid));
				contact.put("name", URLEncoder.encode(user.nick, StandardCharsets.UTF_8));
				contact.put("avatar", user.avatar);
				contact.put("unread", (Integer) contact.getOrDefault("unread", 0) + 1);
			}
			pushQueue("tripapp_" + form.get("uid2")).add(message);
			return im(0, "", message);
		}
		if (path.equals("/api/im/push")) {
			List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
			BlockingQueue<Map<String, Object>> queue = pushQueue(query.get("uname"));
			try {
				Map<String, Object> first = queue.poll(Long.getLong("backend.pushWaitMillis", 30000), TimeUnit.MILLISECONDS);
				if (first != null) {
					messages.add(first);
					queue.drainTo(messages);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return im(0, "", messages);
		}
		if (path.equals("/api/profile/")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			Map<String, Object> profile = new LinkedHashMap<String, Object>();
			profile.put("FullName", user.nick);
			profile.put("Gender", user.gender);
			profile.put("Avatar", user.avatar);
			profile.put("Followers", 0);
			profile.put("Following", 0);
			data.put("profile", profile);
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("Memberflag", user.memberFlag);
			u.put("City", user.city);
			u.put("Gender", user.gender);
			data.put("user", u);
			return ok(data);
		}
		if (path.equals("/api/exchangetrav/payAccountQuery")) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("QueryPayAccount", null);
			return ok(data);
		}
		return null;
	}

	private Map<String, Map<String, Object>> contactsOf(String uid) {
		return contacts.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashMap<String, Map<String, Object>>());
	}

	private BlockingQueue<Map<String, Object>> pushQueue(String uname) {
		return pushQueues.computeIfAbsent(String.valueOf(uname), k -> new LinkedBlockingQueue<Map<String, Object>>());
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

	private static Map<String, Object> applicationModel(User user) {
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

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> body = envelope(0, "", 0);
		body.put("data", data);
		return body;
	}

	private static Map<String, Object> error(int status, String msg) {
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

	private static Map<String, Object> im(int errno, String errmsg, Object data) {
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

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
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
