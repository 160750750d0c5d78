package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import recordsserver.RecordsServer;

/** Runs the app as Android does, against the records stand-in reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected final Gson json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	protected RecordsServer server;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private Set<Thread> threadsBefore;

	@Before
	public void startServer() throws Exception {
		// Taken before anything starts, so joinThreadsSince can tell the threads the app starts
		// from those that already ran.
		threadsBefore = Thread.getAllStackTraces().keySet();
		// Port 0 lets the system pick a free port, so parallel or repeated runs never clash on a
		// fixed one.
		server = RecordsServer.start(0);
		useProxyPort(server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static void useProxyPort(int port) {
		// System properties are JVM-wide, so whatever the last caller set is what every later
		// request uses.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	protected static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}

	protected MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class);
		// setup runs create, start and resume; settle then waits for any records requests those
		// steps started.
		settle(() -> controller.setup());
		return activity = controller.get();
	}

	/** Closes the app as Android does, lets change its settings, and starts it again. */
	protected MainActivity restart(SharedPreferences.Editor change) {
		// The change is committed only after destroy, so nothing the app writes while closing can
		// overwrite it.
		controller.pause().stop().destroy();
		if (change != null) change.commit();
		return start();
	}

	/** A saved game of that target with the board given row by row, as the app keeps it. */
	protected String savedGame(int target, int... cells) {
		Game game = new Game();
		game.setMagicNumber(target);
		// The loop below writes all 16 cells, so whatever reset put on the board is replaced.
		game.reset();
		// Cell i is column i % 4, row i / 4; i = 5 is (1, 1). Needs at least 16 values.
		for (int i = 0; i < 16; i++) game.setBoard(i % 4, i / 4, cells[i]);
		return json.toJson(game);
	}

	/** Starts the app with that saved game and continues it. */
	protected void continueSaved(String game) {
		settings().edit().putString(MainActivity.SETTING_PARTIDA, game).commit();
		start();
		click(R.id.btnContinue);
	}

	/** Opens a choice screen from the menu, picks choice there (0: back) and hands its result back. */
	protected void choose(int button, Class<? extends Activity> type, int choice) {
		click(button);
		Activity screen = opened(type);
		// 0 presses back; any other value is a view id clicked on that screen.
		if (choice == 0) back(screen);
		else screen.findViewById(choice).performClick();
		returnFrom(screen);
	}

	/** Runs action, waits for the records requests the test started, then runs what they posted. */
	protected void settle(Runnable action) {
		action.run();
		joinThreadsSince(threadsBefore);
		// Posted callbacks run only after the joins, so results the threads posted are seen within
		// the same settle.
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the records requests started since those threads ran. */
	protected static void joinThreadsSince(Set<Thread> before) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads with the JVM's default "Thread-" names are joined; runner and named
			// pool threads are left alone.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				try {
					// A thread still alive after 15 seconds is left running and the loop goes on.
					thread.join(15000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	protected void click(int id) {
		settle(() -> activity.findViewById(id).performClick());
	}

	protected void back(Activity on) {
		settle(() -> on.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The records table as the menu shows it, a line of its texts each. */
	protected List<String> recordLines() {
		List<String> lines = new ArrayList<>();
		ViewGroup table = activity.findViewById(R.id.recordSurface);
		for (int i = 0; i < table.getChildCount(); i++) {
			View line = table.getChildAt(i);
			// An empty table is one TextView; a record line is a group of rank, name and points,
			// read as "#1 ann 300".
			if (line instanceof TextView) lines.add(((TextView) line).getText().toString());
			else lines.add(((TextView) ((ViewGroup) line).getChildAt(0)).getText() + " "
					+ ((TextView) ((ViewGroup) line).getChildAt(1)).getText() + " "
					+ ((TextView) ((ViewGroup) line).getChildAt(2)).getText());
		}
		return lines;
	}

	protected boolean shown(int id) {
		View view = activity.findViewById(id);
		// A missing view counts as not shown.
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	protected static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Opens the screen the app started last, as Android would. */
	protected <T extends Activity> T opened(Class<T> type) {
		// Peek leaves the intent queued, so returnFrom can still take it with
		// getNextStartedActivity.
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The score screen as the app opens it at a game's end. */
	protected static GameScoreActivity scoreScreen(int score, int level, boolean winner) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameScoreActivity.class)
				.putExtra("SCORE", score).putExtra("LEVEL", level).putExtra("WINNER", winner);
		return Robolectric.buildActivity(GameScoreActivity.class, intent).setup().get();
	}

	/** Hands the result of a finished screen back to the app. */
	protected void returnFrom(Activity screen) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		// The screen must have called finish before its result is handed back.
		assertEquals(true, screen.isFinishing());
		// Delivered inside settle, so requests the result triggers are waited for too.
		settle(() -> shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent()));
	}

	protected GameView gameView() {
		return (GameView) ((ViewGroup) activity.findViewById(R.id.gameSurface)).getChildAt(0);
	}

	protected Game board() {
		return json.fromJson(gameView().getJsonMapa(), Game.class);
	}

	/** A swipe of (dx, dy) pixels on the board, then its animation. */
	protected void swipe(float dx, float dy) {
		GameView view = gameView();
		long time = SystemClock.uptimeMillis();
		// Down at (150, 150), up at (150 + dx, 150 + dy) with no moves between; swipe(-100, 0)
		// ends at (50, 150), a left swipe.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
		// Runs the main looper a second ahead so the move animation ends before the board is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Whether the game's sound played since the app's sounds were loaded. */
	protected boolean soundPlayed() {
		// Reads the activity's field by the name "soundPool"; renaming it there breaks only this
		// helper.
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.boto);
	}

	/** Swipes up, right, down and left until the board moves. */
	protected void swipeUntilMoved() {
		int[][] swipes = { { 0, -100 }, { 100, 0 }, { 0, 100 }, { -100, 0 } };
		// Stops at the first swipe that raises the move count; if all four fail, direction reaches
		// 4 and the index throws.
		for (int direction = 0; board().getMoves() == 0; direction++) swipe(swipes[direction][0], swipes[direction][1]);
	}
}
