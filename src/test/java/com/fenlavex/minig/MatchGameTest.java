package com.fenlavex.minig;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MatchGameTest {

	static void color(Object candy, int color) throws Exception {
		// color is private and is looked up on the candy's own class only, not its superclasses.
		Field f = candy.getClass().getDeclaredField("color");
		f.setAccessible(true);
		f.setInt(candy, color);
	}

	/** A board with no line: neighbours always differ. */
	static void plainBoard(MatchGame m) throws Exception {
		for (int x = 0; x < MatchGame.GRID_WIDTH; x++)
			for (int y = 0; y < MatchGame.GRID_HEIGHT; y++)
				color(m.grid[x][y], (x + 3 * y) % 6);
	}

	/** The game opened on the plain board, every fruit settled. */
	static MatchGame plain(Harness h) throws Exception {
		MatchGame m = h.r.matchGame;
		// Play is tapped, then 2 s let the opening fall end before the board is recoloured.
		h.r.loadGame(22);
		h.tap(328, 211);
		h.frames(2);
		plainBoard(m);
		return m;
	}

	/** Two queued fruits that each complete a line as they land: both lines go, both score. */
	@Test
	public void twoLinesFormingAsFruitLandAreBothCleared() throws Exception {
		Harness h = Harness.fresh();
		MatchGame m = plain(h);
		Object[] top = { m.grid[0][11], m.grid[1][11], m.grid[2][11] };
		Object[] bottom = { m.grid[5][0], m.grid[6][0], m.grid[7][0] };
		for (Object c : top)
			color(c, 3);
		for (Object c : bottom)
			color(c, 5);
		// Only the middle fruit of each line is queued, as if each had just landed there.
		m.candyToCheck.clear();
		m.candyToCheck.add(m.grid[1][11]);
		m.candyToCheck.add(m.grid[6][0]);
		int coins = h.r.coins;
		h.frames(1.5f);
		for (Object c : top)
			assertFalse(m.candy.contains(c));
		for (Object c : bottom)
			assertFalse(m.candy.contains(c));
		// Two lines must pay together at least 9 coins.
		assertTrue(h.r.coins - coins >= 9);
	}

	/** A wildcard in a line clears the colour it matched, not its whole row and column. */
	@Test
	public void wildcardClearsItsColourNotItsRowAndColumn() throws Exception {
		Harness h = Harness.fresh();
		MatchGame m = plain(h);
		// The board is copied first, since the grid's cells change as fruit are cleared.
		Object[][] board = new Object[MatchGame.GRID_WIDTH][MatchGame.GRID_HEIGHT];
		for (int x = 0; x < MatchGame.GRID_WIDTH; x++)
			for (int y = 0; y < MatchGame.GRID_HEIGHT; y++)
				board[x][y] = m.grid[x][y];
		Object wildcard = m.grid[3][5];
		MiniGamesTest.set(wildcard, "type", MatchGame.COLOR_COMBO);
		color(wildcard, MatchGame.ALL_COLORS);
		m.candyToCheck.clear();
		m.candyToCheck.add(m.grid[3][5]);
		h.frame();
		assertFalse(m.candy.contains(wildcard));
		// Its line is completed by (4,5), colour 1, so only the fruit of colour 1 go.
		for (int x = 0; x < MatchGame.GRID_WIDTH; x++)
			for (int y = 0; y < MatchGame.GRID_HEIGHT; y++)
				assertEquals((x + 3 * y) % 6 == 1 || x == 3 && y == 5, !m.candy.contains(board[x][y]));
	}

	/**
	 * Both swapped fruits make a line; the fall after the first line leaves an unmatched fruit in
	 * the second one's cell.
	 */
	@Test
	public void secondSwappedLineTakesOnlyAFruitStillInALine() throws Exception {
		Harness h = Harness.fresh();
		MatchGame m = plain(h);
		// x, y, colour: swapping (2,4) down makes the lines 0-0-0 in row 3 and 3-3-3 in row 4;
		// once row 3's line goes, (2,5) falls beside (3,5), a pair of colour 5.
		int[][] colors = { { 2, 3, 3 }, { 2, 4, 0 }, { 3, 3, 0 }, { 4, 3, 0 }, { 3, 4, 3 }, { 4, 4, 3 },
				{ 2, 5, 5 }, { 3, 5, 5 } };
		for (int[] c : colors)
			color(m.grid[c[0]][c[1]], c[2]);
		Object unmatched = m.grid[2][5];
		// Pressing at (150, 270) and dragging 60 units down, with a frame between, makes the swap.
		h.press(150, 270);
		h.frame();
		h.drag(150, 210);
		h.release();
		// Waits until no fruit remain queued for checking, so both lines have been handled.
		MiniGamesTest.until(h, 2, () -> !(Boolean) MiniGamesTest.get(m, "gemsToCheck"));
		assertTrue(m.candy.contains(unmatched));
	}

	/** A board without a move is refilled when the hint is due. */
	@Test
	public void hintOnABoardWithoutAMoveRefillsIt() throws Exception {
		Harness h = Harness.fresh();
		MatchGame m = plain(h);
		Object corner = m.grid[0][0];
		// 3.5 s of play passes the time before the hint comes due.
		h.frames(3.5f);
		assertFalse(m.candy.contains(corner));
	}
}
