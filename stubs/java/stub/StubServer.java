package stub;

/*
 * The stand-in for the app's content service (newspaper, magazine, novel, audio, users) and for
 * the licence server, for the tests and the local start. Not part of the app.
 *
 * Every call is a POST to .../xxx?act=NAME with the form field param = JSON of model.Param; the
 * act, looked up in Store's table, reads or changes the store loaded from stubs/store.json. The
 * reply is {"result": ...} or {"error_msg": "..."}. Strings "/files/x" in replies become
 * url() + "/files/x", served from stubs/ with Range support. The licence acts always refuse.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer implements HttpHandler {

	private static final String DIR = "stubs/";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private HttpServer server;
	private ExecutorService executor;
	private Store store;

	public static StubServer start(int port) throws IOException {
		StubServer stub = new StubServer();
		stub.reset();
		stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		stub.server.createContext("/", stub);
		stub.executor = Executors.newCachedThreadPool();
		stub.server.setExecutor(stub.executor);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Reloads the store from stubs/store.json, dropping every change. */
	public synchronized void reset() throws IOException {
		store = new Store(DIR + "store.json");
	}

	public synchronized void setVersion(String version_num, int is_compel) {
		store.data.getAsJsonObject("version").addProperty("version_num", version_num);
		store.data.getAsJsonObject("version").addProperty("is_compel", is_compel);
	}

	/** The acts asked for since the last reset, in order. */
	public synchronized List<String> acts() {
		return new ArrayList<String>(store.acts);
	}

	public boolean serves(String act) {
		return Store.serves(act);
	}

	/** The rows of one store array, e.g. rows("favorites"), for a test to look at. */
	public synchronized JsonArray rows(String name) {
		return store.rows(name);
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				file(ex, path.substring(7));
				return;
			}
			Map<String, String> form = form(ex.getRequestURI().getRawQuery());
			form.putAll(form(new String(readAll(ex.getRequestBody()), "UTF-8")));
			String p = form.get("param");
			JsonObject reply;
			synchronized (this) {
				reply = store.answer(form.get("act"), p == null ? new JsonObject() : JsonParser.parseString(p).getAsJsonObject());
			}
			byte[] out = gson.toJson(reply).replace("\"/files/", "\"" + url() + "/files/").getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null && s.length() > 0) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					m.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** A file of stubs/, whole or the byte range asked for (206), since the downloader resumes. */
	private void file(HttpExchange ex, String name) throws IOException {
		File f = new File(DIR, name);
		if (name.contains("..") || !f.isFile()) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		int start = 0;
		int end = data.length - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", 2);
			start = Integer.parseInt(se[0].trim());
			if (se.length > 1 && se[1].trim().length() > 0) {
				end = Math.min(end, Integer.parseInt(se[1].trim()));
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
		ex.sendResponseHeaders(code, end - start + 1);
		OutputStream os = ex.getResponseBody();
		os.write(data, start, end - start + 1);
	}
}
