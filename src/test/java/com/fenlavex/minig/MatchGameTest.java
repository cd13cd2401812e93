package com.fenlavex.minig;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class MatchGameTest {

	static void color(Object candy, int color) throws Exception {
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

	/** Two queued fruits that each complete a line as they land: both lines go, both score. */
	@Test
	public void twoLinesFormingAsFruitLandAreBothCleared() throws Exception {
		Harness h = Harness.fresh();
		MatchGame m = h.r.matchGame;
		h.r.loadGame(22);
		h.tap(328, 211);
		h.frames(1.5f);
		plainBoard(m);
		Object[] top = { m.grid[0][11], m.grid[1][11], m.grid[2][11] };
		Object[] bottom = { m.grid[5][0], m.grid[6][0], m.grid[7][0] };
		for (Object c : top)
			color(c, 3);
		for (Object c : bottom)
			color(c, 5);
		m.candyToCheck.clear();
		m.candyToCheck.add(m.grid[1][11]);
		m.candyToCheck.add(m.grid[6][0]);
		int coins = h.r.coins;
		h.frames(1.5f);
		for (Object c : top)
			assertFalse(m.candy.contains(c));
		for (Object c : bottom)
			assertFalse(m.candy.contains(c));
		assertTrue(h.r.coins - coins >= 9);
	}
}
