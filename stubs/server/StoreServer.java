/*
 * Stand-in for the store's HTTP server (gl.magbook.example), on the JDK's own HTTP server.
 * It does the server's part for each request the app makes:
 *   /                      the site's start page (data/site/index.html)
 *   /home/version          version reply from data/version.properties (an error reply when it
 *                          holds "code"), with the push key last stored for the device_key
 *   /member/save-push-key  stores device_key -> push_key
 *   /paper/save            stores the query it gets, one line each
 *   /live-qc.xml           lists the images in data/qc
 *   anything else          a file under data/, with Range honoured
 * Usage: java stubs/server/StoreServer.java [port] [dataDir] [storeDir]
 * It listens on 127.0.0.1 only; the app reaches it through -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=<port>, so the app's fixed host needs no change.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Holds the data folder it reads and the store folder it writes; one instance serves every
 * request, so a push key saved by one request is read back by later /home/version calls.
 */
public class StoreServer {
	/**
	 * Used only by qcList, as the base of the contentUrl the app is told to fetch images from.
	 */
	static final String HOST = "http://gl.magbook.example";
	/**
	 * Copied in this order into the success object; a key that version.properties lacks becomes an
	 * empty string.
	 */
	static final String[] SUCCESS_KEYS = {"app_version", "app_update", "app_path", "delete_cache"};
	/**
	 * Used instead of SUCCESS_KEYS whenever version.properties has a code entry, even an empty one
	 * such as "code=".
	 */
	static final String[] ERROR_KEYS = {"code", "systemMessage", "displayMessage"};

	final File data;
	final File store;

	StoreServer(File data, File store) {
		this.data = data;
		this.store = store;
		// Creates the store folder up front so the later writes of push-keys.properties and
		// paper-save.log find it; the result is not checked.
		store.mkdirs();
	}

	public static void main(String[] args) throws IOException {
		// With no arguments: port 18080, data stubs/server/data and store target/server-store,
		// both relative to the working folder; a port that is not a number throws before anything
		// listens.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File store = new File(args.length > 2 ? args[2] : "target/server-store");
		StoreServer s = new StoreServer(data, store);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// One context on "/" catches every path, so handle does all routing; with no executor set,
		// the JDK runs requests one after another on the server's own thread.
		server.createContext("/", s::handle);
		server.start();
		System.out.println("StoreServer listening on 127.0.0.1:" + port + ", data " + data);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			System.out.println("StoreServer " + ex.getRequestMethod() + " " + ex.getRequestURI());
			if (path == null || path.isEmpty() || path.equals("/")) {
				sendFile(ex, new File(data, "site/index.html"));
			} else if (path.equals("/home/version")) {
				send(ex, 200, "application/json", version(q.getOrDefault("device_key", "")));
			} else if (path.equals("/member/save-push-key")) {
				Properties keys = load(new File(store, "push-keys.properties"));
				// A missing device_key or push_key is stored as an empty string, so such requests
				// all share the "" entry.
				keys.setProperty(q.getOrDefault("device_key", ""), q.getOrDefault("push_key", ""));
				// The whole properties file is rewritten on each save.
				try (OutputStream out = new FileOutputStream(new File(store, "push-keys.properties"))) {
					keys.store(out, null);
				}
				send(ex, 200, "text/plain", "OK");
			} else if (path.equals("/paper/save")) {
				// The raw, still percent-encoded query is logged; a request with no query logs the
				// word null.
				String line = ex.getRequestURI().getRawQuery() + "\n";
				Files.write(new File(store, "paper-save.log").toPath(), line.getBytes(StandardCharsets.UTF_8),
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
				send(ex, 200, "text/plain", "OK");
			} else if (path.equals("/live-qc.xml")) {
				send(ex, 200, "text/xml", qcList());
			} else {
				// Canonical paths resolve "..", and the prefix check below adds the separator so a
				// sibling folder such as data2 does not match; anything outside data, or not a
				// regular file, gets 404.
				File f = new File(data, path).getCanonicalFile();
				if (!f.getPath().startsWith(data.getCanonicalPath() + File.separator) || !f.isFile()) {
					send(ex, 404, "text/plain", "Not found");
				} else {
					sendFile(ex, f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e));
		} finally {
			// Closing in finally releases the exchange on every path, the error reply included.
			ex.close();
		}
	}

	/**
	 * Example: version.properties holding only app_version=2, with push key p1 stored for device
	 * d1, gives
	 * {"result":{"success":{"app_version":"2","app_update":"","app_path":"","delete_cache":"","push_key":"p1"}}}.
	 */
	String version(String deviceKey) throws IOException {
		Properties v = load(new File(data, "version.properties"));
		StringBuilder sb = new StringBuilder("{\"result\":{");
		if (v.getProperty("code") != null) {
			sb.append("\"error\":{");
			for (int i = 0; i < ERROR_KEYS.length; i++) {
				// The i > 0 guard puts commas only between pairs; the success branch instead ends
				// every pair with a comma and relies on push_key coming last.
				sb.append(i > 0 ? "," : "").append(pair(ERROR_KEYS[i], v.getProperty(ERROR_KEYS[i], "")));
			}
		} else {
			sb.append("\"success\":{");
			for (String k : SUCCESS_KEYS) {
				sb.append(pair(k, v.getProperty(k, ""))).append(",");
			}
			String pushKey = load(new File(store, "push-keys.properties")).getProperty(deviceKey, "");
			sb.append(pair("push_key", pushKey));
		}
		return sb.append("}}}").toString();
	}

	String qcList() {
		File dir = new File(data, "qc");
		// A missing qc folder gives null, treated as no files, so the reply lists no images and
		// has version 0.
		File[] files = dir.listFiles(File::isFile);
		if (files == null) {
			files = new File[0];
		}
		// Files sort by path, so the list order is stable between calls.
		Arrays.sort(files);
		long newest = 0;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<QC>\n");
		StringBuilder names = new StringBuilder();
		for (File f : files) {
			newest = Math.max(newest, f.lastModified());
			names.append("<imageName filename=\"").append(f.getName()).append("\"/>\n");
		}
		// The version follows the newest image, so a changed folder is fetched again.
		sb.append("<QCVersion ver=\"").append(newest / 1000).append("\"/>\n").append(names);
		sb.append("<QCUrl contentUrl=\"").append(HOST).append("/qc\"/>\n</QC>\n");
		return sb.toString();
	}

	void sendFile(HttpExchange ex, File f) throws IOException {
		long len = f.length();
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Content-Type", type(f.getName()));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		// Example with a 1000-byte file: "bytes=100-199" serves 100 to 199 with status 206,
		// "bytes=500-" serves 500 to 999, "bytes=-200" serves the last 200 (800 to 999), and
		// "bytes=1200-" gives 416.
		long start = 0, end = len - 1;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			start = se[0].isEmpty() ? Math.max(0, len - Long.parseLong(se[1])) : Long.parseLong(se[0]);
			if (!se[0].isEmpty() && se.length > 1 && !se[1].isEmpty()) {
				end = Math.min(end, Long.parseLong(se[1]));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", "");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		long count = end - start + 1;
		// For the JDK server a length of -1 means no body, while 0 would mean chunked, so an empty
		// file is sent with no body.
		ex.sendResponseHeaders(status, count > 0 ? count : -1);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(start);
			byte[] buf = new byte[8192];
			while (count > 0) {
				// The read size is capped at the buffer length, so the cast to int cannot
				// overflow; a file that shrinks ends the loop early.
				int n = in.read(buf, 0, (int) Math.min(buf.length, count));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				count -= n;
			}
		}
	}

	static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		// As in sendFile, an empty body is declared as -1, meaning no body.
		ex.sendResponseHeaders(status, b.length > 0 ? b.length : -1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/**
	 * Chosen only by the lower-cased suffix; unknown suffixes get application/octet-stream.
	 */
	static String type(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".html")) return "text/html; charset=utf-8";
		if (n.endsWith(".xml")) return "text/xml";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	static String pair(String k, String v) {
		// Backslashes are escaped before quotes; in the other order the backslash added for a
		// quote would be doubled again. Example: a"b becomes a\"b.
		return "\"" + k + "\":\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/**
	 * A missing file gives empty Properties, so /home/version before any save reports push_key "".
	 */
	static Properties load(File f) throws IOException {
		Properties p = new Properties();
		if (f.isFile()) {
			try (InputStream in = new FileInputStream(f)) {
				p.load(in);
			}
		}
		return p;
	}

	/**
	 * Example: "a=1&b&=x&a=2" gives {a=2}; an entry with no '=' or an empty name is dropped, a
	 * repeated name keeps its last value, and a '+' decodes to a space.
	 */
	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}
}
