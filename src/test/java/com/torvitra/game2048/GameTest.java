/*
 * Exercises the game rules on boards built directly, without the app: merging, blocked moves, the
 * end test, and a save and load through Gson.
 */
package com.torvitra.game2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** Game's rules. Directions: 0 up, 1 right, 2 down, 3 left; boards are given row by row. */
public class GameTest {

	/**
	 * Fills a fresh game cell by cell, index i going to column i % 4 and row i / 4; the max score
	 * is zeroed after reset so that max score asserts count only this board's points.
	 */
	private static Game game(int... cells) {
		Game game = new Game();
		game.reset();
		game.setMaxScore(0);
		for (int i = 0; i < 16; i++) game.setBoard(i % 4, i / 4, cells[i]);
		return game;
	}

	private static int[] cells(Game game) {
		int[] cells = new int[16];
		for (int i = 0; i < 16; i++) cells[i] = game.getBoard(i % 4, i / 4);
		return cells;
	}

	/**
	 * Counts the occupied cells as 16 minus the free ones.
	 */
	private static int tiles(Game game) {
		return 16 - game.getFreeCells().size();
	}

	@Test
	public void aTileMergesAtMostOncePerMoveInEachDirection() {
		int[][] lines = {
				{ 4, 0, 0, 0, 4, 0, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 8, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
				{ 0, 0, 0, 0, 8, 0, 0, 0, 4, 0, 0, 0, 4, 0, 0, 0 },
				{ 4, 4, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 } };
		// Cell indexes that must each hold an 8 afterwards; for up, the 4, 4, 8 down column 0
		// become an 8 at index 0 and the slid 8 at index 4, which does not merge again with the
		// new one.
		int[][] merged = { { 0, 4 }, { 2, 3 }, { 8, 12 }, { 0, 1 } };
		for (int direction = 0; direction < 4; direction++) {
			Game game = game(lines[direction]);
			assertTrue(game.move(direction));
			assertEquals(8, game.getBoard(merged[direction][0] % 4, merged[direction][0] / 4));
			assertEquals(8, game.getBoard(merged[direction][1] % 4, merged[direction][1] / 4));
			assertEquals(8, game.getScore());
			assertEquals(8, game.getMaxScore());
			assertEquals("two tiles and the new one", 3, tiles(game));
			assertEquals(1, game.getMoves());
		}
	}

	@Test
	public void aBlockedMoveChangesNothing() {
		Game game = game(2, 4, 0, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		int[] before = cells(game);
		// Left finds 2, 4 and 8 already against the edge with no equal neighbours, and up finds 2
		// over 8 in column 0 and a lone 4 in column 1.
		assertFalse(game.move(3));
		assertFalse(game.move(0));
		assertArrayEquals(before, cells(game));
		assertEquals(0, game.getMoves());
		assertEquals(0, game.getScore());
	}

	@Test
	public void gameEndsWhenWonOrWhenNoMoveIsLeft() {
		Game won = game(2048, 2, 4, 8, 2, 4, 8, 16, 4, 8, 16, 32, 8, 16, 32, 64);
		// gameEnds gives 1 on a board holding the target, 0 while a move is left and -1 when none
		// is; with a 4096 target this full board has no equal neighbours.
		assertEquals(1, won.gameEnds());
		won.setMagicNumber(4096);
		assertEquals(-1, won.gameEnds());
		// The only equal neighbours are the two 4s ending the bottom row; an empty corner also
		// leaves a move, while an 8 there leaves none.
		Game pair = game(2, 4, 2, 4, 4, 2, 4, 2, 2, 4, 2, 4, 4, 2, 4, 4);
		assertEquals(0, pair.gameEnds());
		pair.setBoard(3, 3, 0);
		assertEquals(0, pair.gameEnds());
		pair.setBoard(3, 3, 8);
		assertEquals(-1, pair.gameEnds());
	}

	@Test
	public void aSavedGameComesBackTheSame() {
		Gson json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		Game game = game(2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4);
		game.setMagicNumber(512);
		assertTrue(game.move(3));
		Game back = json.fromJson(json.toJson(game), Game.class);
		assertArrayEquals(cells(game), cells(back));
		assertEquals(4, back.getScore());
		assertEquals(4, back.getMaxScore());
		assertEquals(512, back.getMagicNumber());
		assertEquals(1, back.getMoves());
		back.reset();
		assertEquals("a new game counts its own moves", 0, back.getMoves());
	}
}
