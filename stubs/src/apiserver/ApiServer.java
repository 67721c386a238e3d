// Stand-in for the app's REST API server, written for this project (loopback only).
// Serves the JSON Lines files of a data directory under /index.php/rest/ using only the JDK.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ApiServer {

	private static final String CONTEXT = "/index.php/rest/";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";
	private static final String[] FEEDBACK_FIELDS = {
		"id_category", "username", "mail", "text", "client_date_time", "urgent", "like", "approved" };

	/** GET methods answering the whole content of one data file as a JSON array. */
	private static final Map<String, String> ARRAYS = Map.of(
		"r_source/get", "source.jsonl",
		"r_text/category", "text_category.jsonl",
		"r_text/get", "text.jsonl",
		"r_hadith/category", "hadith_category.jsonl",
		"r_hadith/get", "hadith.jsonl",
		"r_quran/quran", "quran.jsonl",
		"r_quran/surah", "surah.jsonl",
		"r_quran/ayah", "ayah.jsonl",
		"r_quran/tefsir", "tefsir.jsonl");

	/** GET methods answering row counts: pairs of (JSON key, data file), in output order. */
	private static final Map<String, String[]> STATUSES = Map.of(
		"r_source/status", new String[] { "sources", "source.jsonl" },
		"r_text/status", new String[] { "categories", "text_category.jsonl", "texts", "text.jsonl" },
		"r_hadith/status", new String[] { "categories", "hadith_category.jsonl", "hadith", "hadith.jsonl" },
		"r_quran/status", new String[] { "quran", "quran.jsonl", "surah", "surah.jsonl",
			"ayah", "ayah.jsonl", "tefsir", "tefsir.jsonl" });

	private final HttpServer server;
	private final Path dataDir;
	private final Path feedbackFile;

	private ApiServer(HttpServer server, Path dataDir, Path feedbackFile) {
		this.server = server;
		this.dataDir = dataDir;
		this.feedbackFile = feedbackFile;
	}

	/** Starts a server on 127.0.0.1; port 0 picks a free port. */
	public static ApiServer start(int port, Path dataDir, Path feedbackFile) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ApiServer api = new ApiServer(http, dataDir, feedbackFile);
		http.createContext(CONTEXT, api::handle);
		http.start();
		return api;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestURI().getPath().substring(CONTEXT.length());
			if (method.equals("r_user/feedback") && "POST".equals(ex.getRequestMethod())) {
				feedback(ex);
			} else if (ARRAYS.containsKey(method)) {
				send(ex, 200, JSON, "[" + String.join(",", rows(ARRAYS.get(method))) + "]");
			} else if (STATUSES.containsKey(method)) {
				send(ex, 200, JSON, status(STATUSES.get(method)));
			} else if (method.equals("r_user/index")) {
				send(ex, 200, TEXT, "ok");
			} else {
				send(ex, 404, TEXT, "Nije pronađeno");
			}
		} finally {
			ex.close();
		}
	}

	/** Non-blank lines of a data file, each one JSON object. */
	private List<String> rows(String file) throws IOException {
		return Files.readAllLines(dataDir.resolve(file), StandardCharsets.UTF_8).stream()
			.map(String::trim).filter(line -> !line.isEmpty()).collect(Collectors.toList());
	}

	private String status(String[] pairs) throws IOException {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i == 0 ? "" : ",").append('"').append(pairs[i]).append("\":").append(rows(pairs[i + 1]).size());
		}
		return json.append('}').toString();
	}

	private void feedback(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		if (form.getOrDefault("text", "").isBlank()) {
			send(ex, 200, TEXT, "Greška: prazan tekst");
			return;
		}
		StringBuilder line = new StringBuilder();
		for (String field : FEEDBACK_FIELDS) {
			String value = form.getOrDefault(field, "").replaceAll("[\\r\\n\\t]+", " ");
			line.append(line.length() == 0 ? "" : "\t").append(field).append('=').append(value);
		}
		synchronized (this) {
			Path parent = feedbackFile.toAbsolutePath().getParent();
			if (parent != null) {
				Files.createDirectories(parent);
			}
			Files.writeString(feedbackFile, line.append('\n'), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		send(ex, 200, TEXT, "true");
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path dataDir = Paths.get(args.length > 1 ? args[1] : "stubs/data");
		Path feedbackFile = Paths.get(args.length > 2 ? args[2] : "target/feedback.txt");
		System.out.println(start(port, dataDir, feedbackFile).baseUrl());
	}
}
