/*
 * Stand-in for the game's records server behind MainActivity.RECORDS_URL, which can't be had here.
 * It keeps the records of each game code in memory and answers the app's form POST to
 * /recordsweb2/apis (action getRecords or addRecord) with RecordTransport JSON.
 * Run it on its own with a port: see the README.
 */
package recordsserver;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvitra.game2048.score.Record;
import com.torvitra.game2048.score.RecordTransport;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class RecordsServer {

	private final Gson json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	private final Map<String, List<Record>> games = new HashMap<>();
	private final HttpServer server;
	private int lastId = 0;

	private RecordsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/recordsweb2/apis", this::handle);
		server.start();
	}

	/** Starts a server on 127.0.0.1 at port (0 for any free one). */
	public static RecordsServer start(int port) throws IOException {
		return new RecordsServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
		}
		if (exchange.getRequestHeaders().getFirst("Cookie") == null) {
			exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + UUID.randomUUID() + "; Path=/recordsweb2");
		}
		String action = params.getOrDefault("action", "");
		List<Record> game = games.computeIfAbsent(params.getOrDefault("game", ""), code -> new ArrayList<>());
		RecordTransport answer = new RecordTransport();
		answer.setApi(action);
		int status = 200;
		if (action.equals("addRecord")) {
			String score = CriptUtils.bookDecript(params.getOrDefault("sco", ""), new ErrorEx());
			if (score == null || !CriptUtils.md5Cript(score).equals(params.get("crc"))) {
				status = 403;
				answer.setResult("BAD_CRC");
			} else {
				Record record = new Record();
				record.setId(++lastId);
				record.setIdGame(params.get("game"));
				record.setNom(params.get("name"));
				record.setPunts(Integer.parseInt(score));
				record.setIdUser(params.get("idUser"));
				record.setData(LocalDate.now().toString());
				game.add(record);
				game.sort(Comparator.comparingInt(Record::getPunts).reversed());
				for (int rank = 0; rank < game.size(); rank++) game.get(rank).setPosicio(rank);
				answer.setRecord(record);
			}
		} else if (!action.equals("getRecords")) {
			status = 400;
			answer.setResult("UNKNOWN_ACTION");
		}
		if (status == 200) {
			int rows = Integer.parseInt(params.getOrDefault("rows", "20"));
			answer.setRecords(game.subList(0, Math.min(rows, game.size())).toArray(new Record[0]));
			answer.setResult("OK");
		}
		byte[] body = json.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		RecordsServer server = start(Integer.parseInt(args[0]));
		System.out.println("Records stand-in on 127.0.0.1:" + server.getPort() + "/recordsweb2/apis");
	}
}
