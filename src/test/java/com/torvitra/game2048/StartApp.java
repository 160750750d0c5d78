package com.torvitra.game2048;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import recordsserver.RecordsServer;

/**
 * The README's start command: runs the app as Android starts it (its application, then the
 * manifest's launcher activity through create, start and resume) against the records stand-in,
 * and prints what its main menu shows. Not picked up by the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		int port = Integer.getInteger("records.port", 0);
		if (port == 0) port = RecordsServer.start(0).getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.out.println("Records server: the stand-in on 127.0.0.1:" + port);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		View progress = activity.findViewById(R.id.progressSurface);
		// Up to 100 waits of 100 ms, about 10 seconds, for the progress view to hide; the menu is
		// printed either way.
		for (int wait = 0; wait < 100 && progress.getVisibility() == View.VISIBLE; wait++) {
			Thread.sleep(100);
			// Runs what the request threads posted in the meantime.
			ShadowLooper.idleMainLooper();
		}
		System.out.println("Main menu of " + activity.getClass().getSimpleName() + ":");
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) return;
		// Non-empty text wins; a view with empty text falls back to its content description.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view.getContentDescription() != null) {
			System.out.println("  [" + view.getContentDescription() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
