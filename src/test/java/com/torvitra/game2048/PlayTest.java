package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class PlayTest extends AppTestBase {

	private void chooseDifficulty(int choice) {
		click(R.id.eDificultat);
		DifficultyActivity screen = opened(DifficultyActivity.class);
		if (choice == 0) back(screen);
		else screen.findViewById(choice).performClick();
		returnFrom(screen);
	}

	private boolean soundPlayed() {
		return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool")).wasResourcePlayed(R.raw.boto);
	}

	@Test
	public void theChosenDifficultyIsShownAndKept() {
		start();
		chooseDifficulty(R.id.very_easy);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		chooseDifficulty(R.id.btnCancel);
		chooseDifficulty(0);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		restart(null);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		click(R.id.btnPlay);
		assertEquals(R.drawable.game_128, image(activity.findViewById(R.id.target_logo)));
	}

	@Test
	public void aSwipeMovesMergesScoresAndSounds() {
		settings().edit().putString(MainActivity.SETTING_PARTIDA,
				savedGame(2048, 2, 4, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)).commit();
		start();
		click(R.id.btnContinue);
		String before = gameView().getJsonMapa();
		swipe(-100, 0);
		assertEquals("a blocked swipe changes nothing", before, gameView().getJsonMapa());
		assertFalse(soundPlayed());

		swipe(0, -100);
		Game game = board();
		assertEquals(4, game.getBoard(0, 0));
		assertEquals(4, game.getBoard(1, 0));
		assertEquals("two tiles and the new one", 13, game.getFreeCells().size());
		assertEquals("4", text(R.id.scoreTxt));
		assertEquals("4", text(R.id.recordTxt));
		assertTrue(soundPlayed());

		back(activity);
		click(R.id.btnPlay);
		assertEquals(14, board().getFreeCells().size());
		assertEquals("0", text(R.id.scoreTxt));
		assertEquals("4", text(R.id.recordTxt));
		assertEquals(R.drawable.game_2048, image(activity.findViewById(R.id.target_logo)));
	}

	@Test
	public void aGameLeftIsContinuedAlsoAfterARestart() {
		start();
		click(R.id.btnPlay);
		int[][] swipes = { { 0, -100 }, { 100, 0 }, { 0, 100 }, { -100, 0 } };
		for (int direction = 0; board().getMoves() == 0; direction++) {
			swipe(swipes[direction][0], swipes[direction][1]);
		}
		String game = gameView().getJsonMapa();
		back(activity);
		assertTrue(shown(R.id.btnContinue));
		click(R.id.btnContinue);
		assertEquals(game, gameView().getJsonMapa());
		back(activity);
		restart(null);
		click(R.id.btnContinue);
		assertEquals(game, gameView().getJsonMapa());
		back(activity);
		click(R.id.btnPlay);
		assertEquals(0, board().getMoves());
	}

	@Test
	public void reachingTheTargetOffersTheNextLevel() {
		settings().edit().putString(MainActivity.SETTING_PARTIDA,
				savedGame(128, 64, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0)).commit();
		start();
		click(R.id.btnContinue);
		swipe(-100, 0);
		GameScoreActivity score = opened(GameScoreActivity.class);
		assertEquals("You reached 128! You scored 128 points.",
				((TextView) score.findViewById(R.id.scoreText)).getText().toString());
		score.findViewById(R.id.btnContinue).performClick();
		returnFrom(score);
		assertEquals(512, gameView().getGameLevel());
		assertFalse(gameView().isGameOver());
		assertEquals(R.drawable.game_512, image(activity.findViewById(R.id.target_logo)));
	}

	@Test
	public void runningOutOfMovesEndsTheGame() {
		settings().edit().putString(MainActivity.SETTING_PARTIDA, savedGame(2048, RecordsTest.LOST)).commit();
		start();
		click(R.id.btnContinue);
		swipe(-100, 0);
		GameScoreActivity score = opened(GameScoreActivity.class);
		assertEquals("Game over. You scored 4 points playing for 2048.",
				((TextView) score.findViewById(R.id.scoreText)).getText().toString());
		assertFalse(score.findViewById(R.id.btnContinue).isShown());
		back(score);
		returnFrom(score);
		assertTrue(shown(R.id.btnPlay));
		assertFalse(shown(R.id.btnContinue));
		assertEquals("No records yet", recordLines().get(0));
	}

	@Test
	public void theLastLevelHasNoNextLevel() {
		Intent won = new Intent(RuntimeEnvironment.getApplication(), GameScoreActivity.class).putExtra("WINNER", true).putExtra("LEVEL", 8192);
		GameScoreActivity score = Robolectric.buildActivity(GameScoreActivity.class, won).setup().get();
		assertNotEquals(View.VISIBLE, score.findViewById(R.id.btnContinue).getVisibility());
	}
}
