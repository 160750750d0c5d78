/*
 * Plays the game through the app: choosing a difficulty, swiping saved boards, leaving and
 * continuing a game, and reaching or missing the target, with the score screen that follows.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class PlayTest extends AppTestBase {

	@Test
	public void theChosenDifficultyIsShownAndKept() {
		start();
		choose(R.id.eDificultat, DifficultyActivity.class, R.id.very_easy);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		// Cancel and the back key both leave the chosen difficulty as it was.
		choose(R.id.eDificultat, DifficultyActivity.class, R.id.btnCancel);
		choose(R.id.eDificultat, DifficultyActivity.class, 0);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		restart(null);
		assertEquals("128 - Very easy", text(R.id.eDificultat));
		click(R.id.btnPlay);
		assertEquals(R.drawable.game_128, image(activity.findViewById(R.id.target_logo)));
	}

	@Test
	public void aSwipeMovesMergesScoresAndSounds() {
		// Row 0 holds 2 and 4 and row 1 a 2, so a left swipe is blocked and an up swipe merges the
		// two 2s into a 4 at the top of column 0.
		continueSaved(savedGame(2048, 2, 4, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		String before = gameView().getJsonMapa();
		swipe(-100, 0);
		assertEquals("a blocked swipe changes nothing", before, gameView().getJsonMapa());
		assertFalse(soundPlayed());

		swipe(0, -100);
		Game game = board();
		assertEquals(4, game.getBoard(0, 0));
		assertEquals(4, game.getBoard(1, 0));
		// Three tiles leave 13 of 16 cells free; score and record both read 4 from that one merge.
		assertEquals("two tiles and the new one", 13, game.getFreeCells().size());
		assertEquals("4", text(R.id.scoreTxt));
		assertEquals("4", text(R.id.recordTxt));
		assertTrue(soundPlayed());

		back(activity);
		click(R.id.btnPlay);
		// A new game starts with two tiles, 14 free cells and a score of 0, while the record keeps
		// 4.
		assertEquals(14, board().getFreeCells().size());
		assertEquals("0", text(R.id.scoreTxt));
		assertEquals("4", text(R.id.recordTxt));
		assertEquals(R.drawable.game_2048, image(activity.findViewById(R.id.target_logo)));
	}

	@Test
	public void aGameLeftIsContinuedAlsoAfterARestart() {
		start();
		click(R.id.btnPlay);
		swipeUntilMoved();
		String game = gameView().getJsonMapa();
		back(activity);
		assertTrue(shown(R.id.btnContinue));
		click(R.id.btnContinue);
		// The board is compared as its JSON, so continuing must restore every saved field, once
		// after back and again after a restart.
		assertEquals(game, gameView().getJsonMapa());
		back(activity);
		restart(null);
		click(R.id.btnContinue);
		assertEquals(game, gameView().getJsonMapa());
		back(activity);
		click(R.id.btnPlay);
		// Play instead of Continue starts afresh at zero moves.
		assertEquals(0, board().getMoves());
	}

	@Test
	public void reachingTheTargetOffersTheNextLevel() {
		continueSaved(savedGame(128, 64, 64, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
		// The two 64s merge into 128, the target, which opens the win screen; Continue there moves
		// on to level 512.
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
		continueSaved(savedGame(2048, RecordsTest.LOST));
		// The left swipe merges the leading 2s for 4 points and leaves no move, so the end screen
		// has no Continue and the menu no saved game.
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
		// Winning at 8192 gives no next level, so Continue is not shown.
		GameScoreActivity score = scoreScreen(16384, 8192, true);
		assertNotEquals(View.VISIBLE, score.findViewById(R.id.btnContinue).getVisibility());
	}
}
