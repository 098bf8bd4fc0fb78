/*
 * A small stand-in for the publisher's server, for running and testing the app here.
 * It answers the paths the app calls on publisher.example:
 *   GET  /mobile/android/etasbih/?version=N      update or news line (pipe-separated), or nothing
 *   GET  /mobile/android/etasbih/api/?version=N  the catalogue as JSON
 *   POST /mobile/android/etasbih/app/            register, login, backup, restore (form field "tag")
 * Release, news and catalogue come from stubs/publisher.properties; accounts and backups are kept
 * in memory only. It serves HTTPS with the self-signed key that the build makes in
 * target/publisher.p12, which the app's JVM trusts (-Djavax.net.ssl.trustStore). Run from the
 * project root after a build: java stubs/java/publisher/PublisherServer.java [port]
 * (port 443 by default), with the app's JVM given -Djdk.net.hosts.file=stubs/hosts.
 */
package publisher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PublisherServer {

	public static final Path DEFAULT_DATA = Path.of("stubs/publisher.properties");

	/** The key pair for publisher.example that the build makes with keytool (see pom.xml). */
	public static final Path KEYS = Path.of("target/publisher.p12");
	private static final char[] KEYS_PASSWORD = "publisher".toCharArray();

	/** The data file's keys; read on each request, so tests may change them after start. */
	public static final Properties DATA = new Properties();

	/** email -> {name, email, password, uid, created_at} */
	private static final Map<String, String[]> accounts = new HashMap<>();
	/** email -> {created_at, data, hash} of the last backup */
	private static final Map<String, String[]> backups = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
		start(port);
		System.out.println("Publisher stand-in on https://127.0.0.1:" + port + "/");
	}

	public static HttpServer start(int port) throws IOException {
		return start(port, DEFAULT_DATA);
	}

	/** Loads the data file, forgets all accounts and backups, and serves on 127.0.0.1:port. */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		DATA.clear();
		try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			DATA.load(in);
		}
		accounts.clear();
		backups.clear();
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", PublisherServer::handle);
		server.start();
		return server;
	}

	private static SSLContext tls() throws IOException {
		try (InputStream in = Files.newInputStream(KEYS)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, KEYS_PASSWORD);
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
			keyManagers.init(keys, KEYS_PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/mobile/android/etasbih/")) {
			send(ex, 200, "text/plain", news(query(ex)));
		} else if (path.equals("/mobile/android/etasbih/api/")) {
			send(ex, 200, "application/json", catalogue());
		} else if (path.equals("/mobile/android/etasbih/app/")) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			send(ex, 200, "application/json", app(form(body)));
		} else {
			send(ex, 404, "text/plain", "not found");
		}
	}

	/**
	 * eTasbihHTTP splits the answer on "|". Three to six fields: setUpdateVersion(field 1, field 2),
	 * where field 1 is the text the info panel shows as the new version and field 2 the release
	 * number. More than six: showNews(field 3 id, 4 title, 5 url, 6 button text); the button text
	 * must not be empty, or split drops it and the line counts as six fields.
	 */
	private static String news(Map<String, String> query) {
		int version = Integer.parseInt(query.getOrDefault("version", "0"));
		String number = DATA.getProperty("release.number", "0");
		String name = DATA.getProperty("release.name", number);
		if (version < Integer.parseInt(number)) {
			return "update|" + name + "|" + number;
		}
		String id = DATA.getProperty("news.id", "");
		if (id.isEmpty() || id.equals("0")) {
			return "";
		}
		return "news|" + name + "|" + number + "|" + id + "|" + DATA.getProperty("news.title", "")
				+ "|" + DATA.getProperty("news.url", "") + "|" + DATA.getProperty("news.button", "");
	}

	/** phrase.N.* and button.N.* for N = 1, 2, ... up to the first gap; the other arrays are empty. */
	private static String catalogue() {
		StringBuilder phrases = new StringBuilder();
		for (int i = 1; DATA.getProperty("phrase." + i + ".uid") != null; i++) {
			String p = "phrase." + i + ".";
			phrases.append(phrases.length() > 0 ? "," : "")
					.append("{\"uid\":").append(DATA.getProperty(p + "uid"))
					.append(",\"name\":").append(quote(DATA.getProperty(p + "name", "")))
					.append(",\"name_eng\":").append(quote(DATA.getProperty(p + "name_eng", "")))
					.append(",\"version\":").append(DATA.getProperty(p + "version", "0"))
					.append(",\"action\":").append(DATA.getProperty(p + "action", "0")).append("}");
		}
		StringBuilder buttons = new StringBuilder();
		for (int i = 1; DATA.getProperty("button." + i + ".id") != null; i++) {
			String b = "button." + i + ".";
			buttons.append(buttons.length() > 0 ? "," : "")
					.append("{\"id\":").append(DATA.getProperty(b + "id"))
					.append(",\"name\":").append(quote(DATA.getProperty(b + "name", "")))
					.append(",\"url\":").append(quote(DATA.getProperty(b + "url", "")))
					.append(",\"notify\":").append(quote(DATA.getProperty(b + "notify", "")))
					.append(",\"drawable\":").append(quote(DATA.getProperty(b + "drawable", ""))).append("}");
		}
		return "{\"phrases\":[" + phrases + "],\"groups\":[],\"themes\":[],\"buttons\":[" + buttons
				+ "],\"commands\":[]}";
	}

	private static String app(Map<String, String> form) {
		String tag = form.getOrDefault("tag", "");
		String email = form.getOrDefault("email", "");
		switch (tag) {
		case "register": {
			String name = form.getOrDefault("name", "");
			String password = form.getOrDefault("password", "");
			if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
				return error("Please fill in name, email and password");
			}
			if (accounts.containsKey(email)) {
				return error("An account with this email already exists");
			}
			String[] user = { name, email, password, "u" + (accounts.size() + 1), now() };
			accounts.put(email, user);
			return userAnswer(user);
		}
		case "login": {
			String[] user = accounts.get(email);
			if (user == null || !user[2].equals(form.getOrDefault("password", ""))) {
				return error("Wrong email or password");
			}
			return userAnswer(user);
		}
		case "backup": {
			String data = form.getOrDefault("data", "");
			if (!sha1(data).equalsIgnoreCase(form.getOrDefault("hash", ""))) {
				return error("The backup data does not match its hash");
			}
			String[] backup = { now(), data, form.get("hash") };
			backups.put(email, backup);
			return "{\"error\":false,\"created_at\":" + quote(backup[0]) + "}";
		}
		case "restore": {
			String[] backup = backups.get(email);
			if (backup == null) {
				return error("No backup found for this account");
			}
			return "{\"error\":false,\"created_at\":" + quote(backup[0]) + ",\"data\":" + quote(backup[1])
					+ ",\"hash\":" + quote(backup[2]) + "}";
		}
		default:
			return error("Unknown request");
		}
	}

	/** The shape the login and register screens read: uid at the top, the rest under "user". */
	private static String userAnswer(String[] user) {
		return "{\"error\":false,\"uid\":" + quote(user[3]) + ",\"user\":{\"name\":" + quote(user[0])
				+ ",\"email\":" + quote(user[1]) + ",\"created_at\":" + quote(user[4]) + "}}";
	}

	private static String error(String message) {
		return "{\"error\":true,\"error_msg\":" + quote(message) + "}";
	}

	/** SHA-1 of the UTF-8 bytes in hex, as Tab7Fragment.sha1Hash computes it. */
	private static String sha1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** A JSON string; everything outside printable ASCII as \\uXXXX, so the body is plain ASCII. */
	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private static Map<String, String> query(HttpExchange ex) {
		String q = ex.getRequestURI().getRawQuery();
		return form(q == null ? "" : q);
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
