/*
 * Checks a first launch with no saved settings: the manifest's launcher resolves to the main menu
 * activity, and the menu comes up with its default title, difficulty, buttons, icons and an empty
 * records table.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.torvitra.game2048.utils.FontsCache;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTestBase {

	@Test
	public void theManifestStartsTheAppOnTheMainMenu() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torvitra.game2048");
		assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
		assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);

		start();
		assertEquals("2048", text(R.id.actionBarAppName));
		// assertSame passes only if the title's typeface is the very object the font cache hands
		// out for that asset path, so the cache must keep one instance per path.
		assertSame(FontsCache.getTypeFace(activity.getAssets(), "fonts/myriad-pro.otf"),
				((TextView) activity.findViewById(R.id.actionBarAppName)).getTypeface());
		assertEquals("2048 - Hard", text(R.id.eDificultat));
		assertTrue(shown(R.id.btnPlay));
		// With no saved game in the settings, Continue stays hidden.
		assertFalse(shown(R.id.btnContinue));
		assertFalse(shown(R.id.btnPubliInfo));
		assertEquals(R.drawable.idioma_en, image(activity.findViewById(R.id.btnLanguage)));
		assertEquals(R.drawable.audio_on, image(activity.findViewById(R.id.btnAudio)));
		assertEquals(Arrays.asList("No records yet"), recordLines());
	}
}
