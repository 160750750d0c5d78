/*
 * Checks the records table against the local records server: a table per level, sending the
 * player's own score, an answer arriving after the level changed, a server that never answers, and
 * picture downloads. The base class points the JVM's HTTP proxy at that server, so every app
 * request reaches it; one test puts a holding server in between.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.torvitra.game2048.score.Record;
import com.torvitra.game2048.utils.AppUtils;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.tcpIP.HttpUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class RecordsTest extends AppTestBase {

	/** A game one swipe left from running out of moves, with 4 points. */
	static final int[] LOST = { 2, 2, 16, 32, 64, 128, 64, 128, 128, 64, 128, 64, 64, 128, 64, 128 };

	/** Another player's record, sent as the app sends it. */
	private void addRecord(String game, String name, int score) throws Exception {
		// The parameters the app posts for a new record; the score goes both through
		// CriptUtils.bookCript and as an md5 of its text, and the user id is built from the name.
		Map<String, Object> params = new HashMap<>();
		params.put("action", "addRecord");
		params.put("name", name);
		params.put("sco", CriptUtils.bookCript(String.valueOf(score), new ErrorEx()));
		params.put("crc", CriptUtils.md5Cript(String.valueOf(score)));
		params.put("game", game);
		params.put("idUser", name + "-id");
		HttpURLConnection connection = HttpUtils.requestUrlConnection(MainActivity.RECORDS_URL + "/apis", 1,
				HttpUtils.encodeParams(params), null, null, 5000, new ErrorEx());
		assertEquals(200, connection.getResponseCode());
		connection.disconnect();
	}

	/**
	 * Reads a table line's background as its colour when it is a plain colour, otherwise as the
	 * drawable resource it was made from.
	 */
	private int background(int line) {
		View view = ((ViewGroup) activity.findViewById(R.id.recordSurface)).getChildAt(line);
		return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor()
				: shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void theMenuShowsTheTableOfItsLevel() throws Exception {
		// Records go into tables keyed by a game string; the menu at the default level shows only
		// the 2048 table, ranked by score, and the 128 entry appears once very easy is chosen.
		addRecord("2048v2_2048", "bob", 100);
		addRecord("2048v2_2048", "ann", 300);
		addRecord("2048v2_128", "cat", 50);
		start();
		assertEquals(Arrays.asList("#1 ann 300", "#2 bob 100"), recordLines());
		assertEquals(R.drawable.record_line_gray, background(0));
		assertEquals(Color.WHITE, background(1));

		choose(R.id.eDificultat, DifficultyActivity.class, R.id.very_easy);
		assertEquals(Arrays.asList("#1 cat 50"), recordLines());
	}

	@Test
	public void anAcceptedScoreIsSentAndShownAsTheOwnLine() throws Exception {
		addRecord("2048v2_2048", "ann", 300);
		continueSaved(savedGame(2048, LOST));
		swipe(-100, 0);
		GameScoreActivity score = opened(GameScoreActivity.class);
		((EditText) score.findViewById(R.id.eNewName)).setText("zoe");
		score.findViewById(R.id.btnAccept).performClick();
		returnFrom(score);
		assertEquals(Arrays.asList("#1 ann 300", "#2 zoe 4"), recordLines());
		assertEquals(R.drawable.record_line_red_1, background(1));
		assertEquals("zoe", settings().getString(MainActivity.SETTING_PLAYER_NAME, null));

		// Restarting with the lost board saved again still marks the own line, so the mark
		// outlives the activity's recreation.
		restart(settings().edit().putString(MainActivity.SETTING_PARTIDA, savedGame(2048, LOST)));
		assertEquals(R.drawable.record_line_red_1, background(1));
		click(R.id.btnContinue);
		swipe(-100, 0);
		score = opened(GameScoreActivity.class);
		EditText name = score.findViewById(R.id.eNewName);
		assertEquals("zoe", name.getText().toString());
		// An emptied name is sent as noname and leaves the saved player name as it was; the newest
		// own line now takes red_1 and the earlier one red_2.
		name.setText("");
		score.findViewById(R.id.btnAccept).performClick();
		returnFrom(score);
		assertEquals(Arrays.asList("#1 ann 300", "#2 zoe 4", "#3 noname 4"), recordLines());
		assertEquals(R.drawable.record_line_red_2, background(1));
		assertEquals(R.drawable.record_line_red_1, background(2));
		assertEquals("zoe", settings().getString(MainActivity.SETTING_PLAYER_NAME, null));
	}

	@Test
	public void aScoreAnsweredAfterALevelChangeStaysWithItsLevel() throws Exception {
		addRecord("2048v2_2048", "ann", 300);
		Record best = new Record();
		best.setPunts(100);
		settings().edit().putString(MainActivity.SETTING_MY_RECORD + "_2048v2_2048", json.toJson(best)).commit();
		continueSaved(savedGame(2048, LOST));
		swipe(-100, 0);
		GameScoreActivity score = opened(GameScoreActivity.class);
		score.findViewById(R.id.btnAccept).performClick();
		// Holds the app's addRecord until the menu has the table of the level chosen meanwhile.
		CountDownLatch arrived = new CountDownLatch(1), release = new CountDownLatch(1);
		// The holding server signals each request's arrival, waits up to 15 seconds for release,
		// then forwards the same body to the records URL and returns that answer.
		HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		gate.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			arrived.countDown();
			try {
				release.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// By the time this runs the proxy points back at the records server, so the forwarded
			// request goes there rather than into this handler again.
			byte[] answer = HttpUtils.requestUrlConnection(MainActivity.RECORDS_URL + "/apis", 1, body, null, null, 5000,
					new ErrorEx()).getInputStream().readAllBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		gate.start();
		useProxyPort(gate.getAddress().getPort());
		// The result is handed over without settle, which would wait on the held request until the
		// timeouts run out.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), shadowOf(score).getResultCode(),
				shadowOf(score).getResultIntent());
		// Only once the request is inside the holding server is the proxy switched back, so the
		// level change below reaches the records server directly.
		arrived.await(15, TimeUnit.SECONDS);
		useProxyPort(server.getPort());
		// Threads seen while the score request is held, so the join below waits only for those the
		// level change starts.
		Set<Thread> held = Thread.getAllStackTraces().keySet();
		activity.findViewById(R.id.eDificultat).performClick();
		DifficultyActivity level = opened(DifficultyActivity.class);
		level.findViewById(R.id.very_easy).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), shadowOf(level).getResultCode(), null);
		joinThreadsSince(held);
		// Release comes after the new level's table has loaded; settle then waits for the app's
		// request threads and runs what they posted.
		release.countDown();
		settle(() -> { });
		gate.stop(0);
		// The late answer must not show in the 128 table now on screen; the 2048 best stays 100
		// and no best exists for 128.
		assertEquals(Arrays.asList("No records yet"), recordLines());
		assertEquals(100, json.fromJson(settings().getString(MainActivity.SETTING_MY_RECORD + "_2048v2_2048", null),
				Record.class).getPunts());
		assertNull(settings().getString(MainActivity.SETTING_MY_RECORD + "_2048v2_128", null));
	}

	@Test
	public void anUnreachableServerEndsInAnEmptyTable() throws Exception {
		// A socket that accepts the app's connection but never answers; the ten-second accept
		// timeout keeps the test from hanging if no request comes.
		try (ServerSocket silent = new ServerSocket(0)) {
			silent.setSoTimeout(10000);
			useProxyPort(silent.getLocalPort());
			// Built directly rather than with start, since settle would block on the unanswered
			// request.
			activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			Socket request = silent.accept();
			ShadowLooper.idleMainLooper();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.progressSurface).getVisibility());
			// Closing both sockets makes the request fail; settle then waits for its thread and
			// runs what it posted.
			silent.close();
			request.close();
			settle(() -> { });
		}
		assertEquals(View.GONE, activity.findViewById(R.id.progressSurface).getVisibility());
		assertEquals(Arrays.asList("No records yet"), recordLines());
	}

	@Test
	public void aPictureIsDownloadedOrTheErrorSaysWhy() throws Exception {
		// Serves a bundled image at one path; the other path matches no context, so the JDK server
		// answers it with 404.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/game_2048.png"));
		HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pictures.createContext("/logo.png", exchange -> {
			exchange.sendResponseHeaders(200, png.length);
			exchange.getResponseBody().write(png);
			exchange.close();
		});
		pictures.start();
		String site = "http://127.0.0.1:" + pictures.getAddress().getPort();
		ErrorEx error = new ErrorEx();
		assertNotNull(AppUtils.getHttpImage(site + "/logo.png", "logo", error));
		assertNull(error.getError());
		assertNull(AppUtils.getHttpImage(site + "/missing.png", "missing", error));
		// The same error holder is reused: null after the success, HTTP_ERROR after the failed
		// download.
		assertEquals("HTTP_ERROR", error.getError());
		pictures.stop(0);
	}
}
