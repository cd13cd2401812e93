/*
 * Plays each minigame headlessly through Harness, as a player would. open(n) seeds every game's
 * random numbers, loads game n and taps Play. Each test then acts with touches, keys or by moving
 * private state through the reflective get and set helpers. exit waits for the game to end, checks
 * coins, the diamond and the saved record, and taps Exit. until advances frames against a
 * game-time limit, so a stuck game fails instead of hanging.
 */
package com.fenlavex.minig;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Test;

/**
 * One test a minigame: opened as the program opens it, Play tapped, one scoring action played
 * with touches or keys, the game brought to its end, then Exit. Private state of the games'
 * inner objects is read by reflection, since nothing else reaches it.
 */
public class MiniGamesTest {

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		// The cast is unchecked, so the caller's assignment decides T; a field of another type
		// fails with ClassCastException at the caller, for example when `int score = get(...)`
		// unboxes.
		try {
			return (T) field(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object o, String name, Object value) {
		try {
			// Field.set unwraps the boxed value, so primitive fields take their wrapper type, for
			// example 0f for a float field and 20000 for an int field.
			field(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	static Field field(Object o, String name) {
		// Walks from the runtime class up through its superclasses, so inherited private fields
		// are found too; the nearest declaration wins, and interfaces are not searched.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		// hasField relies on this exception type to report a missing field.
		throw new IllegalArgumentException(name);
	}

	/** Frames until the condition holds; fails after the given game time. */
	static void until(Harness h, float seconds, BooleanSupplier done) {
		// The condition is checked before each frame, so a condition that already holds costs no
		// frame. The delta is reread on every step, so at 1/60 s a limit of 2 s allows about 120
		// frames, and at 0.04 s only 50.
		for (float t = 0; !done.getAsBoolean(); t += h.screen.delta) {
			assertTrue("not reached in " + seconds + " s", t < seconds);
			h.frame();
		}
	}

	/** Opens game n through RenderGame.loadGame, taps Play and lets the instructions fade. */
	static Harness open(int n) {
		return open(Harness.fresh(), n);
	}

	/**
	 * Reuses the given harness, so a test can set state before the game is opened.
	 */
	static Harness open(Harness h, int n) {
		// Each game's random numbers are seeded, so that a run plays the same way every time.
		for (Field f : RenderGame.class.getDeclaredFields())
			if (f.getName().endsWith("Game") && f.getType() != boolean.class)
				((java.util.Random) get(get(h.r, f.getName()), "gen")).setSeed(n);
		h.r.loadGame(n);
		h.frame();
		// Games 5 and 11, the ones the pong and submarine tests check run in landscape, have Play
		// at another spot.
		if (n == 5 || n == 11)
			h.tap(503, 75);
		else
			h.tap(328, 211);
		h.frames(1.1f);
		return h;
	}

	/** The game is over: a diamond only for a score, then Exit writes the record. */
	static void exit(Harness h, Object game, String key) {
		// The score is read before the wait, so the checks below assume that nothing more is
		// scored while the game runs to its end.
		int score = get(game, "score");
		until(h, 5, () -> (Boolean) get(game, "gameOver"));
		assertEquals(score > 0 ? 1 : 0, h.r.diamonds);
		// The bubble game scores without paying coins; every other game pays exactly its score in
		// coins.
		assertEquals(game == h.r.bubbleGame ? 0 : score, h.r.coins);
		h.frames(0.2f);
		// The two landscape games place Exit elsewhere; every other game uses the portrait
		// position.
		if (game == h.r.pongGame || game == h.r.submarineGame)
			h.tap(296, 75);
		else
			h.tap(139, 211);
		assertFalse(h.r.miniGame);
		// A null key skips the record check; the math game passes null.
		if (key != null)
			assertEquals(score, h.game.prefs.getInteger(key));
	}

	/** The first object of the list whose int field has the value, or null. */
	static Object first(Iterable<?> list, String field, int value) {
		// An object with no active field always counts, while one whose active field is false is
		// skipped. Callers must handle the null that comes back when nothing matches.
		for (Object o : list)
			if ((Integer) get(o, field) == value && (!hasField(o, "active") || (Boolean) get(o, "active")))
				return o;
		return null;
	}

	static boolean hasField(Object o, String name) {
		try {
			field(o, name);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Test
	public void jumpCollectsACoinAndEndsOnAFall() {
		Harness h = Harness.fresh();
		JumpGame g = h.r.jumpGame;
		open(h, 0);
		// RIGHT held for 0.2 s must move the player about 76 units, within 8, which is roughly 380
		// units a second.
		float x = g.player.x;
		h.key(Keys.RIGHT, 0.2f);
		assertEquals(x + 76, g.player.x, 8);
		until(h, 20, () -> !g.coinArray.isEmpty());
		Circle coin = get(g.coinArray.get(0), "bounds");
		// The coin is moved onto the player, so the next frame collects it without waiting for the
		// player to reach it.
		coin.setPosition(g.player.x + 51, g.player.y + 10);
		h.frame();
		assertEquals(5, h.r.coins);
		// Dropping the player far below the screen ends the round on the next frame.
		g.player.y = -1000;
		h.frame();
		exit(h, g, "jump_record");
	}

	/** Steers the skier or the boat toward (or into) the first object of a type. */
	static void steer(Harness h, Iterable<?> objects, int type, boolean keys, BooleanSupplier done) {
		// Each frame first clears keys and the touch, so only the input for the current direction
		// is held. Keys mode reads skiGame's position, and a 5-unit dead zone stops it from
		// flipping between LEFT and RIGHT. Touch mode presses at the target's x.
		until(h, 120, () -> {
			h.input.keys.clear();
			h.release();
			Object o = first(objects, "type", type);
			if (o != null) {
				float target = ((Vector2) get(o, "pos")).x;
				if (keys) {
					float x = h.r.skiGame.pos.x;
					if (target > x + 5)
						h.input.keys.add(Keys.RIGHT);
					else if (target < x - 5)
						h.input.keys.add(Keys.LEFT);
				} else
					h.press(target, 150);
			}
			return done.getAsBoolean();
		});
		// Input is released after the loop, so later frames run with nothing held.
		h.input.keys.clear();
		h.release();
	}

	@Test
	public void skiCollectsCoinsAndEndsAfterThreeHits() {
		Harness h = open(1);
		SkiGame g = h.r.skiGame;
		steer(h, g.debris, SkiGame.TYPE_TREASURE, true, () -> h.r.coins > 0);
		assertEquals(10, h.r.coins);
		steer(h, g.debris, SkiGame.TYPE_DEBRIS, true, () -> (Boolean) get(g, "gameOver"));
		assertEquals(0, (int) (Integer) get(g, "lives"));
		exit(h, g, "ski_record");
	}

	/** Throws from the ball so that it falls through (x, y) after t seconds. */
	static void throwTo(Harness h, Circle ball, Circle grab, float x, float y, float t, float gravity, float power) {
		// From y = y0 + vy·t − g·t²/2, the throw needs vy = Δy/t + g·t/2. For t = 1.3 and g = 980
		// that adds 637 to Δy/1.3, while vx is simply Δx/t.
		float vx = (x - ball.x) / t, vy = (y - ball.y) / t + gravity * t / 2;
		h.press(ball.x, ball.y);
		h.frame();
		// The drag point lies opposite the wanted velocity, scaled down by power, so the game's
		// launch of power times the pull gives back vx and vy.
		h.drag(grab.x - vx / power, grab.y + 100 - vy / power);
		h.release();
		// One extra second lets the ball land and the score register before the caller checks
		// coins.
		h.frames(t + 1);
	}

	@Test
	public void basketScoresAThrowAndEndsAfterThreeMisses() {
		Harness h = open(2);
		BasketGame g = h.r.basketGame;
		throwTo(h, g.activeBall, g.ballCirc, 377.5f, 470, 1.3f, 980, 3);
		assertEquals(15, h.r.coins);
		// Tapping the ball without dragging throws nothing useful, so each tap counts as a miss.
		for (int i = 0; i < 3; i++) {
			h.tap(g.activeBall.x, g.activeBall.y);
			h.frames(2);
		}
		exit(h, g, "basket_record");
	}

	@Test
	public void footballScoresAGoalAndEndsOnAMiss() {
		Harness h = open(3);
		FootballGame g = h.r.footballGame;
		throwTo(h, g.activeBall, g.ballCirc, 357.5f, 560, 1.3f, 980, 3);
		assertEquals(15, h.r.coins);
		h.frames(1);
		float height = get(g, "height");
		assertEquals(230, height, 0);
		// The tap is placed height units below the ball's y, with height first checked to be 230.
		h.tap(g.activeBall.x, g.activeBall.y - height);
		h.frames(3);
		exit(h, g, "football_record");
	}

	@Test
	public void footballHitFromBelowBouncesWithoutAGoal() {
		Harness h = open(3);
		FootballGame g = h.r.footballGame;
		// The tap starts the round. The ball is then set just under the goal's bottom and moving
		// straight up at 300, so it would enter the goal from below on the next frame.
		h.tap(g.activeBall.x, g.activeBall.y);
		// Rising to just under the goal's bottom, then into it on the next frame.
		g.activeBall.setPosition(g.goalBottom.x + g.goalBottom.width / 2, g.goalBottom.y - g.activeBall.radius);
		set(g, "ballVelX", 0f);
		set(g, "ballVelY", 300f);
		h.frames(2);
		assertEquals(0, h.r.coins);
		// The ball ends below its starting point, showing that it bounced back instead of passing
		// up through the goal.
		assertTrue(g.activeBall.y < g.goalBottom.y - g.activeBall.radius);
	}

	/**
	 * Tap points for lights 0 to 3: two columns at x 129 and 352, with the row at y 321 above the
	 * row at 121, since Harness flips y so that it grows upward.
	 */
	static final float[][] SIMON_LIGHTS = { { 129, 321 }, { 352, 321 }, { 129, 121 }, { 352, 121 } };

	@Test
	public void simonRepeatsTheSequenceAndEndsOnAWrongTap() {
		Harness h = open(4);
		SimonGame g = h.r.simonGame;
		// The sequence has finished playing once currentLight reaches its length; taps made during
		// playback would not count as answers.
		until(h, 5, () -> (Integer) get(g, "currentLight") >= g.lights.size);
		assertEquals(2, g.lights.size);
		for (int light : g.lights.toArray(Integer.class)) {
			h.tap(SIMON_LIGHTS[light][0], SIMON_LIGHTS[light][1]);
			h.frames(0.1f);
		}
		until(h, 2, () -> h.r.coins == 30);
		assertEquals(3, g.lights.size);
		until(h, 5, () -> (Integer) get(g, "currentLight") >= g.lights.size);
		// This point lies on none of the four lights, so the tap is a wrong answer.
		h.tap(240, 700);
		exit(h, g, "simon_record");
	}

	@Test
	public void simonPlaysAgainWithEveryLightOff() {
		Harness h = open(4);
		SimonGame g = h.r.simonGame;
		until(h, 5, () -> (Integer) get(g, "currentLight") >= g.lights.size);
		int light = g.lights.get(0);
		h.tap(SIMON_LIGHTS[light][0], SIMON_LIGHTS[light][1]);
		// One right light followed by a wrong tap ends the round while a light may still be lit.
		h.tap(240, 700);
		assertTrue((Boolean) get(g, "gameOver"));
		h.frames(0.6f);
		h.tap(328, 211);
		// After Play restarts the round, all four timers must be zero, so no light stays on from
		// the lost round.
		assertArrayEquals(new float[4], g.timer, 0);
	}

	@Test
	public void pongScoresPastTheComputerAndEndsAfterThreeLostBalls() {
		Harness h = open(5);
		PongGame g = h.r.pongGame;
		assertFalse(h.platform.portrait);
		until(h, 120, () -> {
			// Hits with the paddle's edge, away from the computer's paddle.
			h.press(700, g.ball.y + ((Float) get(g, "computerY") > 240 ? 55 : -55));
			return h.r.coins > 0;
		});
		assertEquals(20, h.r.coins);
		// Holding the paddle at the top edge lets the balls past until three are lost.
		h.press(700, 470);
		until(h, 120, () -> (Boolean) get(g, "gameOver"));
		h.release();
		exit(h, g, "pong_record");
	}

	@Test
	public void falldownCollectsACoinAndEndsAboveTheScreen() {
		Harness h = open(6);
		Falldown g = h.r.falldownGame;
		h.key(Keys.DPAD_LEFT, 0.2f);
		// The coin list is private here, so it is read reflectively.
		until(h, 20, () -> !((java.util.List<?>) get(g, "coinArray")).isEmpty());
		Circle coin = get(((java.util.List<?>) get(g, "coinArray")).get(0), "bounds");
		coin.setPosition(g.player.x + 50, g.player.y + 50);
		h.frame();
		assertEquals(5, h.r.coins);
		// No input is given; the round must end on its own within 120 s.
		until(h, 120, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "falldown_record");
	}

	@Test
	public void mathPopsBalloonsUntilTheTarget() {
		Harness h = open(7);
		MathGame g = h.r.mathGame;
		int target = get(g, "target");
		// The target always falls between 10 and 29 inclusive.
		assertTrue(target >= 10 && target <= 29);
		until(h, 120, () -> {
			int gap = target - (Integer) get(g, "score");
			// A balloon is taken only if it brings the score closer to the target. With a gap of
			// 7, a 5 is taken because the gap becomes 2, while a 15 is skipped because the gap
			// would become 8.
			tapFirst(h, g.balloons, b -> Math.abs(gap - (Integer) get(b, "value")) < Math.abs(gap));
			return (Boolean) get(g, "gameOver");
		});
		assertEquals(target, h.r.coins);
		exit(h, g, null);
	}

	/** Taps the first object of the list whose bounds are on screen and that the filter takes. */
	static boolean tapFirst(Harness h, Iterable<?> objects, Predicate<Object> filter) {
		for (Object o : objects) {
			Circle c = get(o, "bounds");
			// The bounds are the on-screen area of a portrait screen, up to y 750. A tap costs two
			// frames, and the return value tells until whether anything was tapped.
			if (c.x > 0 && c.x < 480 && c.y > 0 && c.y < 750 && filter.test(o)) {
				h.tap(c.x, c.y);
				return true;
			}
		}
		return false;
	}

	/** Taps the first mole of the type that is up and not yet hit. */
	static boolean whack(Harness h, WackGame g, int type) {
		// A mole counts only once it is up, unhit and grown past a scale of 0.6.
		return tapFirst(h, g.moleArray, m -> (Integer) get(m, "type") == type && (Boolean) get(m, "active")
				&& !(Boolean) get(m, "hit") && (Float) get(m, "scale") > 0.6f);
	}

	@Test
	public void wackScoresEvilMolesAndLosesLivesOnGoodOnes() {
		Harness h = open(8);
		WackGame g = h.r.wackGame;
		// Type 0 pays 2 coins; the three type 1 taps below pay nothing and end the round.
		until(h, 30, () -> whack(h, g, 0));
		assertEquals(2, h.r.coins);
		for (int i = 0; i < 3; i++)
			until(h, 60, () -> whack(h, g, 1));
		assertEquals(2, h.r.coins);
		exit(h, g, "wack_record");
	}

	@Test
	public void golfSinksAPuttAndEndsAfterTenChances() {
		Harness h = open(9);
		GolfGame g = h.r.golfGame;
		// The ball runs 1/(60 * 0.015) of its speed, and the speed is 5 times the pull.
		float k = 5 / (60 * 0.015f);
		h.press(240, 185);
		h.frame();
		// Dividing by k, about 5.56, turns the distance to the hole into the pull, which points
		// away from the hole. A hole 200 units above the ball needs a pull of about 36 units
		// downward.
		h.drag(240 - (g.goalCircle.x - 240) / k, 185 - (g.goalCircle.y - 185) / k);
		h.release();
		until(h, 10, () -> h.r.coins == 20);
		// Nine taps without a pull use up the remaining chances, ten in all counting the putt.
		for (int i = 0; i < 9; i++) {
			h.tap(240, 185);
			h.frame();
		}
		exit(h, g, "golf_record");
	}

	@Test
	public void skatingCollectsCoinsAndEndsAfterThreeHits() {
		Harness h = open(10);
		SkatingGame g = h.r.skatingGame;
		steer(h, g.debrisArray, SkatingGame.TYPE_TREASURE, false, () -> h.r.coins > 0);
		assertEquals(10, h.r.coins);
		steer(h, g.debrisArray, SkatingGame.TYPE_DEBRIS, false, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "skating_record");
	}

	/** Holds to rise toward the first object of the list with the given type field value. */
	static void dive(Harness h, SubmarineGame g, Iterable<?> targets, String type, int value, BooleanSupplier done) {
		until(h, 120, () -> {
			// With no type given, the first target in the list is used. The sub rises while the
			// touch is held and sinks when it is released, so it holds only while the target is
			// above it.
			Object o = type == null ? (targets.iterator().hasNext() ? targets.iterator().next() : null)
					: first(targets, type, value);
			if (o != null && ((Vector2) get(o, "pos")).y > g.player.y)
				h.press(400, 240);
			else
				h.release();
			return done.getAsBoolean();
		});
		h.release();
	}

	@Test
	public void submarineHitsEnemiesAndEndsWhenHit() {
		Harness h = open(11);
		SubmarineGame g = h.r.submarineGame;
		assertFalse(h.platform.portrait);
		dive(h, g, get(g, "enemyArray"), null, 0, () -> h.r.coins > 0);
		assertEquals(2, h.r.coins);
		// The enemy shot type is read from the game's own constant, so the test follows whatever
		// value it has.
		dive(h, g, get(g, "shotArray"), "type", (Integer) get(g, "SHOT_ENEMY"), () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "submarine_record");
	}

	/** Swipes across the first fruit of the type that is on screen. */
	static void swipe(Harness h, FruitGame g, boolean stone, BooleanSupplier done) {
		until(h, 60, () -> {
			for (Object f : g.fruitArray) {
				Vector2 p = get(f, "pos");
				// Type 4 is the stone, which the stone flag selects for or against; targets at y
				// 50 or lower are ignored.
				if ((Boolean) get(f, "active") && ((Integer) get(f, "type") == 4) == stone && p.y > 50) {
					if (!h.input.touched)
						h.press(p.x - 20, p.y);
					h.drag(p.x, p.y);
					break;
				}
			}
			h.release();
			return done.getAsBoolean();
		});
	}

	@Test
	public void fruitSlicesFruitAndEndsOnStones() {
		Harness h = open(12);
		FruitGame g = h.r.fruitGame;
		swipe(h, g, false, () -> h.r.coins > 0);
		assertEquals(1, h.r.coins);
		swipe(h, g, true, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "fruit_record");
	}

	@Test
	public void beeSmacksBeesAndEndsOnABomb() {
		Harness h = open(13);
		BeeGame g = h.r.beeGame;
		until(h, 30, () -> {
			tapFirst(h, get(g, "beeArray"), b -> (Boolean) get(b, "alive"));
			return h.r.coins > 0;
		});
		assertEquals(3, h.r.coins);
		until(h, 60, () -> {
			tapFirst(h, g.bombArray, b -> true);
			return (Boolean) get(g, "gameOver");
		});
		exit(h, g, "bee_record");
	}

	@Test
	public void beesReachTheFlowersOnLongFrames() {
		Harness h = open(13);
		BeeGame g = h.r.beeGame;
		// Frames of 0.04 s, the longest the game takes, and a round with a bee fast enough to step
		// over a 5-unit circle.
		g.gen.setSeed(3);
		h.screen.delta = 0.04f;
		java.util.Map<Object, Float> distance = new java.util.HashMap<Object, Float>();
		until(h, 30, () -> {
			for (Object b : (Iterable<?>) get(g, "beeArray"))
				if ((Boolean) get(b, "alive")) {
					float d = ((Vector2) get(b, "pos")).dst(241, 364);
					Float before = distance.put(b, d);
					// Each bee's distance to the flowers at (241, 364) must never grow;
					// overshooting the point in one long step would make it grow.
					assertTrue("a bee flew past the flowers", before == null || d <= before);
				}
			return (Boolean) get(g, "gameOver");
		});
	}

	@Test
	public void bubblePopsThreeOfAColourAndEndsWhenTheBallsComeDown() {
		Harness h = open(14);
		BubbleGame g = h.r.bubbleGame;
		int color = get(g, "first_color");
		// Every ball gets the colour about to be fired, so any three-ball contact pops.
		for (BubbleGame.Ball b : g.balls)
			b.color = color;
		h.press(240, 700);
		h.frame();
		h.release();
		until(h, 5, () -> (Integer) get(g, "score") > 0);
		assertEquals(0, h.r.coins);
		// Long frames reach the end of the round within the 400-second limit in fewer frames.
		h.screen.delta = 0.04f;
		until(h, 400, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "bubble_game");
	}

	/** No ball left without its grid cell, which would block shots and never pop. */
	static void assertEveryBallOwnsItsCell(BubbleGame g) {
		for (BubbleGame.Ball b : g.balls)
			assertSame(b, g.grid[b.tileX][b.tileY]);
	}

	static void shoot(Harness h, BubbleGame g, float x, float y) {
		h.press(x, y);
		h.frame();
		h.release();
		h.frame();
		// The shot has parked once ballActive clears, and only then is the grid checked.
		until(h, 3, () -> !(Boolean) get(g, "ballActive"));
	}

	@Test
	public void bubbleShotParksInAFreeCellOnLongFramesAndAtTheTopRow() {
		Harness h = open(14);
		BubbleGame g = h.r.bubbleGame;
		h.screen.delta = 0.04f;
		shoot(h, g, 216, 700);
		assertEveryBallOwnsItsCell(g);

		// A clear path straight up from the cannon, through every row.
		h.screen.delta = 1 / 60f;
		for (int y = 0; y < BubbleGame.GRID_HEIGHT; y++)
			for (int x = 4; x <= 5 - y % 2; x++)
				if (g.grid[x][y] != null) {
					g.balls.remove(g.grid[x][y]);
					g.grid[x][y] = null;
				}
		shoot(h, g, 240, 700);
		assertEveryBallOwnsItsCell(g);
	}

	@Test
	public void bubbleFieldKeepsItsTopSpeedPastScore20000() {
		Harness h = open(14);
		BubbleGame g = h.r.bubbleGame;
		set(g, "score", 20000);
		BubbleGame.Ball top = g.grid[0][3];
		g.grid[0][3] = null;
		h.frame();
		// With that cell empty, vel_balls is 40 units a second times the delta.
		assertEquals(40 * h.screen.delta, (Float) get(g, "vel_balls"), 1e-6f);
		g.grid[0][3] = top;
		h.frame();
		// With the cell back, the speed is 7 units a second times the delta, even though the score
		// is past 20000.
		assertEquals(7 * h.screen.delta, (Float) get(g, "vel_balls"), 1e-6f);
	}

	@Test
	public void blockLandsOnTheTowerAndEndsOnTheGround() {
		Harness h = open(15);
		BlockGame g = h.r.blockGame;
		h.tap(240, 400);
		// A landed block pays 8 coins; the second brings the total to 16.
		until(h, 3, () -> h.r.coins == 8);
		Object first = get(g, "currentBopper");
		float x = ((Vector2) get(first, "pos")).x;
		h.frames(2);
		// The crane must come back within 20 units of the first block before the drop, so the
		// second block lands on it.
		until(h, 10, () -> Math.abs((Float) get(g, "craneX") - x) < 20);
		h.tap(240, 400);
		until(h, 3, () -> h.r.coins == 16);
		h.frames(2);
		float top = ((Vector2) get(get(g, "currentBopper"), "pos")).x;
		// More than 140 units off the top block, the third drop misses the tower.
		until(h, 10, () -> Math.abs((Float) get(g, "craneX") - top) > 140);
		h.tap(240, 400);
		exit(h, g, "block_record");
	}

	@Test
	public void danceScoresInTheWindowAndEndsOnMisses() {
		Harness h = open(16);
		DanceGame g = h.r.danceGame;
		until(h, 10, () -> {
			float x = get(g, "arrowX");
			return x > 220 && x < 260;
		});
		int type = get(g, "type");
		// The four columns are 120 units wide, so column type is centred at type × 120 + 60.
		h.tap(type * 120 + 60, 70);
		assertEquals(4, h.r.coins);
		for (int i = 0; i < 3; i++) {
			// An arrow under x 100 lies outside the 220 to 260 window, so each of these taps is a
			// miss.
			until(h, 10, () -> (Float) get(g, "arrowX") < 100);
			h.tap((Integer) get(g, "type") * 120 + 60, 70);
		}
		exit(h, g, "dance_record");
	}

	@Test
	public void trampolineDoesTheStuntAndEndsOnWrongButtons() {
		Harness h = open(17);
		TrampolineGame g = h.r.trampolineGame;
		BooleanSupplier bubble = () -> (Float) get(g, "bubbleAlpha") > 0.5f && !(Boolean) get(g, "performedStunt");
		until(h, 10, bubble);
		h.tap((Integer) get(g, "type") * 120 + 60, 50);
		assertEquals(4, h.r.coins);
		for (int i = 0; i < 3; i++) {
			until(h, 10, bubble);
			// Adding one modulo 4 always gives a button other than the wanted one.
			h.tap(((Integer) get(g, "type") + 1) % 4 * 120 + 60, 50);
		}
		exit(h, g, "trampoline_record");
	}

	@Test
	public void tileTapsTheLowestTileAndEndsOnAWrongColumn() {
		Harness h = open(18);
		TileGame g = h.r.tileGame;
		int column = get(g, "correctTile");
		h.tap(column * 120 + 60, 300);
		assertEquals(1, h.r.coins);
		h.tap(((Integer) get(g, "correctTile") + 1) % 4 * 120 + 60, 300);
		exit(h, g, "tile_record");
	}

	@Test
	public void copterPassesAPoleOnceAndEndsOnTheGround() {
		Harness h = open(19);
		CopterGame g = h.r.copterGame;
		Runnable fly = () -> {
			// A pole counts as ahead while its x + 78 exceeds 40; of two poles ahead, the one with
			// the smaller x is used.
			Vector2 next = g.pipe.x + 78 > 40 && (g.pipe.x < g.pipe2.x || g.pipe2.x + 78 <= 40) ? g.pipe : g.pipe2;
			// Aims for the middle of the gap a quarter of a second ahead.
			if ((Float) get(g, "copterY") + (Float) get(g, "accY") / 4 + 50 < next.y + 552)
				h.press(240, 400);
			else
				h.release();
		};
		until(h, 30, () -> {
			fly.run();
			return h.r.coins > 0;
		});
		// Flying on for thirty frames after the first coin checks that the same pole does not pay
		// twice, since the coins stay at 5.
		for (int i = 0; i < 30; i++) {
			fly.run();
			h.frame();
		}
		h.release();
		assertEquals(5, h.r.coins);
		until(h, 10, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "copter_record");
	}

	@Test
	public void drawTracesThePictureAndEndsWhenTimeIsUp() {
		Harness h = open(20);
		DrawGame g = h.r.drawGame;
		h.tap(240, 240);
		// The trace starts on the first control point and drags through each one in order, one
		// frame per point.
		h.press(g.cpCircle[0].x, g.cpCircle[0].y);
		for (Circle c : g.cpCircle)
			h.drag(c.x, c.y);
		h.release();
		until(h, 2, () -> h.r.coins == 15);
		h.screen.delta = 0.04f;
		until(h, 46, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "draw_record");
	}

	@Test
	public void snakeEatsAnAppleAndEndsBitingItself() {
		Harness h = open(21);
		SnakeGame g = h.r.snakeGame;
		until(h, 30, () -> {
			Object head = g.parts.get(0);
			int dx = (Integer) get(g, "appleX") - (Integer) get(head, "x");
			int dy = (Integer) get(g, "appleY") - (Integer) get(head, "y");
			int direction = get(g, "direction");
			// The headings are 0 right, 180 left, 90 for a larger y and 270 for a smaller one.
			int want = dx > 0 ? 0 : dx < 0 ? 180 : dy > 0 ? 90 : 270;
			// For a quarter turn, 100 turns by +90 and 380 by −90; from 0 toward 90 the difference
			// is 90, so 100 is tapped. Reversing needs two turns, so a single 100 tap starts one.
			if (want != direction % 360 && (want + 180) % 360 != direction % 360)
				h.tap((want - direction + 360) % 360 == 90 ? 100 : 380, 60);
			else if (want != direction % 360)
				h.tap(100, 60);
			else
				h.frame();
			return h.r.coins > 0;
		});
		assertEquals(5, h.r.coins);
		// Eating one apple pays 5 coins and leaves the snake with 4 parts.
		assertEquals(4, g.parts.size());
		// Two quarter turns between two steps send the head back into the body.
		h.frames(0.3f);
		h.tap(100, 60);
		h.tap(100, 60);
		until(h, 2, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "snake_record");
	}

	@Test
	public void matchSwapsIntoALineAndEndsWhenTimeIsUp() {
		Harness h = open(22);
		MatchGame g = h.r.matchGame;
		h.frames(1.5f);
		// getHint fills hintCandy1 and hintCandy2 with a pair whose swap makes a line; the press
		// and drag land 30 units inside each fruit's x and y.
		g.getHint();
		float x1 = get(g.hintCandy1, "x"), y1 = get(g.hintCandy1, "y");
		float x2 = get(g.hintCandy2, "x"), y2 = get(g.hintCandy2, "y");
		h.press(x1 + 30, y1 + 30);
		h.frame();
		h.drag(x2 + 30, y2 + 30);
		h.release();
		until(h, 3, () -> h.r.coins >= 3);
		h.screen.delta = 0.04f;
		until(h, 125, () -> (Boolean) get(g, "gameOver"));
		exit(h, g, "match_record");
	}

	@Test
	public void aRoundWithoutScoreGivesNoDiamond() {
		Harness h = open(18);
		TileGame g = h.r.tileGame;
		h.tap(((Integer) get(g, "correctTile") + 1) % 4 * 120 + 60, 300);
		exit(h, g, "tile_record");
		assertEquals(0, h.r.diamonds);
	}

	@Test
	public void snakeTurnsWrapsAroundAndSpeedsUpEveryThirdApple() {
		Harness h = open(21);
		SnakeGame g = h.r.snakeGame;
		assertEquals(0, (int) (Integer) get(g, "direction"));
		h.tap(380, 60);
		// The 380 tap turns 0 into 270, and two 100 taps then reach 90 by way of 0.
		assertEquals(270, (int) (Integer) get(g, "direction"));
		h.tap(100, 60);
		h.tap(100, 60);
		assertEquals(90, (int) (Integer) get(g, "direction"));
		Object head = g.parts.get(0);
		set(head, "y", 29);
		set(g, "move_t", -1f);
		h.frame();
		assertEquals(0, (int) (Integer) get(head, "y"));
		g.eatFruit();
		g.eatFruit();
		// After two apples the step delay is 0.24 s; the third apple drops it to 0.17 s.
		assertEquals(0.24f, (Float) get(g, "move_cd"), 1e-6f);
		g.eatFruit();
		assertEquals(0.17f, (Float) get(g, "move_cd"), 1e-6f);
	}

	@Test
	public void golfShotFollowsThePullAndBouncesOffTheWall() {
		Harness h = open(9);
		GolfGame g = h.r.golfGame;
		h.press(240, 185);
		h.frame();
		h.drag(140, 145);
		// The pull from (240, 185) to (140, 145) is (−100, −40), and the velocity is −5 times
		// that, giving (500, 200).
		assertEquals(500, (Float) get(g, "ballVelX"), 0.01f);
		assertEquals(200, (Float) get(g, "ballVelY"), 0.01f);
		h.drag(140, 300);
		// A pull above the press point would give a downward shot, but the vertical speed stays at
		// 0 instead.
		assertEquals(0, (Float) get(g, "ballVelY"), 0.01f);
		// A pull of −200 on x alone sends the ball right at 1000. A negative velocity then means
		// it bounced, near x 460, within 20.
		h.drag(40, 185);
		h.release();
		until(h, 2, () -> (Float) get(g, "ballVelX") < 0);
		assertEquals(460, g.ball.x, 20);
	}

	@Test
	public void matchSwapsBackWhenNoLineForms() throws Exception {
		Harness h = open(22);
		MatchGame g = h.r.matchGame;
		h.frames(1.5f);
		// On the plain board no neighbours share a colour, so swapping (2,3) with (3,3) cannot
		// make a line.
		MatchGameTest.plainBoard(g);
		Object left = g.grid[2][3], right = g.grid[3][3];
		h.press(150, 210);
		h.frame();
		h.drag(210, 210);
		h.release();
		h.frames(2);
		// After the swap back, each fruit must be the same object in its old cell, and no coins
		// are paid.
		assertSame(left, g.grid[2][3]);
		assertSame(right, g.grid[3][3]);
		assertEquals(0, h.r.coins);
	}
}
