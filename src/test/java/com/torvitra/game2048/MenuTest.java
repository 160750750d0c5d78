/*
 * Drives the main menu through its side screens: language, sound, sharing, the rating prompt, the
 * back key and the info button, checking what each changes on screen and what survives a restart.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class MenuTest extends AppTestBase {

	/**
	 * Builds the end screen for a lost game of 36 points at level 2048 and reads its message, so
	 * the language check also covers a second activity.
	 */
	private String scoreScreenText() {
		GameScoreActivity score = scoreScreen(36, 2048, false);
		return ((TextView) score.findViewById(R.id.scoreText)).getText().toString();
	}

	@Test
	public void theChosenLanguageChangesTheTextsAndIsKept() {
		start();
		choose(R.id.btnLanguage, LanguageActivity.class, R.id.es);
		assertEquals("2048 - Difícil", text(R.id.eDificultat));
		assertEquals("Dificultad", text(R.id.labelDificultad));
		assertEquals("Nueva partida", text(R.id.btnPlay));
		assertEquals(R.drawable.idioma_es, image(activity.findViewById(R.id.btnLanguage)));
		assertEquals("Idioma Compartir Apps Sonido", text(R.id.txtLanguage) + " " + text(R.id.txtShare) + " " + text(R.id.txtApps) + " " + text(R.id.txtAudio));
		assertEquals("Fin de la partida. Has hecho 36 puntos jugando a 2048.", scoreScreenText());
		// Leaving the language screen with back keeps the language chosen before.
		choose(R.id.btnLanguage, LanguageActivity.class, 0);
		assertEquals("Dificultad", text(R.id.labelDificultad));
		// The restart recreates the activity, so the Spanish texts after it must come from what
		// was stored.
		restart(null);
		assertEquals("2048 - Difícil", text(R.id.eDificultat));
		choose(R.id.btnLanguage, LanguageActivity.class, R.id.pt);
		assertEquals("Novo jogo", text(R.id.btnPlay));
		assertEquals(R.drawable.idioma_pt, image(activity.findViewById(R.id.btnLanguage)));
	}

	@Test
	public void audioIsSwitchedForTheGameAndKept() {
		start();
		click(R.id.btnPlay);
		// Sound is switched off after the game has started, and the swipes that follow play
		// nothing.
		click(R.id.btnAudio);
		assertEquals(R.drawable.audio_off, image(activity.findViewById(R.id.btnAudio)));
		swipeUntilMoved();
		assertFalse(soundPlayed());
		restart(null);
		assertEquals(R.drawable.audio_off, image(activity.findViewById(R.id.btnAudio)));
		click(R.id.btnAudio);
		assertEquals(R.drawable.audio_on, image(activity.findViewById(R.id.btnAudio)));
	}

	/**
	 * Share goes out as a chooser wrapping the actual send intent; the text is read from that
	 * inner intent's extra.
	 */
	private static String shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theMenuAndTheScoreScreenShareTheirTexts() {
		start();
		click(R.id.btnShare);
		String store = "https://play.google.com/store/apps/details?id=com.torvitra.game2048";
		assertEquals("Play 2048: " + store, shared(shadowOf(activity).getNextStartedActivity()));
		GameScoreActivity score = scoreScreen(36, 2048, false);
		score.findViewById(R.id.btnShare).performClick();
		assertEquals("I scored 36 points in 2048! " + store, shared(shadowOf(score).getNextStartedActivity()));
	}

	@Test
	public void theRatingPromptComesEveryTenGamesUntilVoted() {
		// Counters of 4 and then 14, ten apart, both bring up the prompt on Play; after the store
		// button was pressed, 24 brings none.
		settings().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, 4).commit();
		start();
		click(R.id.btnPlay);
		GooglePlayVoteActivity vote = opened(GooglePlayVoteActivity.class);
		// Choosing another day returns to the board, which Play then shows.
		vote.findViewById(R.id.btnAnotherDay).performClick();
		returnFrom(vote);
		assertTrue(shown(R.id.gameSurface));

		restart(settings().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, 14));
		click(R.id.btnPlay);
		vote = opened(GooglePlayVoteActivity.class);
		vote.findViewById(R.id.btnGotoGoogle).performClick();
		Intent store = shadowOf(vote).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store button opens a view intent on the app's store address constant.
		assertEquals(MainActivity.GOOGLE_PLAY, store.getDataString());
		returnFrom(vote);

		restart(settings().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, 24));
		click(R.id.btnPlay);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backOnTheMenuClosesTheApp() {
		start();
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void adsAndAnalyticsRunThroughTheirStandIns() {
		assertNotNull(((MainApplication) RuntimeEnvironment.getApplication()).getAnalytics());
		start();
		click(R.id.btnApps);
		assertFalse(shown(R.id.btnPubliInfo));
		// Without a player name the info button stays hidden; after a restart with this name saved
		// it shows.
		restart(settings().edit().putString(MainActivity.SETTING_PLAYER_NAME, "devuser"));
		assertTrue(shown(R.id.btnPubliInfo));
		click(R.id.btnPubliInfo);
		// Pressing it logs the app's parameters under the AppParams tag; the first such entry must
		// list the banner, interstitial, popup, position and language values and the surfaces
		// flags.
		String variables = ShadowLog.getLogsForTag("AppParams").get(0).msg;
		assertTrue(variables, variables.contains("banner=3 interstitial=3 popup=3 position=1 language=en"));
		assertTrue(variables, variables.contains("surfaces=true,true"));
	}
}
