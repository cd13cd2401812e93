/*
 * Runs a snake mini-game on a 24x30 grid of 20-unit cells drawn from y 100 in a 480x800 virtual
 * space. update shows the same fading instruction and game-over overlays as the other mini-game.
 * During play, update turns the snake when the bottom strip is tapped and moves it one cell each
 * time move_t runs out. moveSnake shifts each part into the cell of the one ahead, moves the head
 * with wraparound, then checkTile eats the apple (grow, score, speed up) or checkBitten ends the
 * game when the head meets a body part. The best score is kept in prefs under "snake_record".
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class SnakeGame {
	protected static final int HEAD = 1, BODY = 2, APPLE = 3, LAST = 4;
	Vector2 pos = new Vector2();
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	private float[] alpha = new float[] { 1, 0 };
	private float[] targetAlpha = new float[] { 1, 0 };
	protected static final float[] ALPHA_SPEED = { 1f, 2f };
	private boolean gameOver, instructions;
	private float delta;
	/**
	 * direction is in degrees: 0 or 360 moves +x, 90 +y, 180 -x, 270 -y.
	 */
	private int score, direction;

	Random gen = new Random();
	ArrayList<SnakePart> parts = new ArrayList<SnakePart>();
	/**
	 * Tap zones along the bottom 120 units: the right half subtracts 90 from direction and the
	 * left half adds 90.
	 */
	Rectangle rightRect = new Rectangle(240, 0, 240, 120), leftRect = new Rectangle(
			0, 0, 240, 120);
	Circle playCircle = new Circle(328, 211, 60),
			exitCircle = new Circle(139, 211, 60);

	/**
	 * move_cd is the number of seconds between steps; move_t counts down to the next step.
	 */
	private float move_cd, move_t;
	/**
	 * applesEaten counts toward the next speed-up and goes back to 0 every third apple.
	 */
	private int appleX, appleY, applesEaten;

	public boolean active;
	SpriteBatch batch;
	RenderGame game;
	AssetLoader assets;
	SkeletonRenderer renderer;
	private int record;

	Skeleton victorySkel;
	AnimationState victoryState;

	SnakeGame(RenderGame game) {
		batch = game.batch;
		this.game = game;
		this.assets = game.assets;
		renderer = new SkeletonRenderer();

		record = game.prefs.getInteger("snake_record");
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(
				new AnimationStateData(assets.victPortData));

	}

	/**
	 * The snake restarts as three cells heading +x with the head at (12, 10), stepping every 0.24
	 * s.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		parts.clear();
		move_cd = 0.24f;
		score = 0;
		applesEaten = 0;
		direction = 0;
		// The head region's flip state lives in assets and persists, so it is reset to unflipped
		// here.
		if (assets.snakeHeadR.isFlipX())
			assets.snakeHeadR.flip(true, false);
		parts.add(new SnakePart(12, 10));// head
		parts.add(new SnakePart(11, 10));// body
		parts.add(new SnakePart(10, 10));
		placeFruit();
	}

	public void update(float delta) {
		this.delta = delta;
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f
				/ Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();

		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if (justTouched)
				System.out.println("x: " + x + " y: " + y);
		}

		if (Gdx.input.isKeyPressed(Keys.BACK) && game.delay < 0) {
			dispose();
		} else {
			setAlpha();
			batch.begin();

			drawGame();
			if (instructions) {
				batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152,
						assets.w(assets.instructionsR),
						assets.h(assets.instructionsR));
				if (justTouched) {
					if (playCircle.contains(x, y))
						targetAlpha[ALPHA_INSTR] = 0;
					if (exitCircle.contains(x, y)) {
						dispose();
						assets.loadInstructions(-1);
					}
				}
				batch.setColor(1, 1, 1, 1);
				batch.end();
			} else if (gameOver) {
				batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				victoryState.update(delta);
				victoryState.apply(victorySkel);
				victorySkel.updateWorldTransform();
				victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
				renderer.draw(batch, victorySkel);
				assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
				assets.font.getData().setScale(1.3f);
				assets.font.draw(batch, Integer.toString(score), 0, 391,
						411, Align.center, true);
				assets.font.setColor(1, 1, 1, 1);
				if (score > record)
					record = score;

				if (justTouched) {
					if (playCircle.contains(x, y)) {
						// gameOver stays true so the overlay fades out before setAlpha clears it
						// and play resumes.
						newGame(false, true);
						targetAlpha[ALPHA_OVER] = 0;
					}
					if (exitCircle.contains(x, y))
						dispose();
				}
				batch.setColor(1, 1, 1, 1);
				batch.end();
			} else {
				if (justTouched) {
					if (rightRect.contains(x, y)) {
						// Example: direction 0 plus a right tap gives -90, wrapped to 270. At 270
						// a left tap gives 360, which is kept and treated as 0; another left tap
						// gives 450, wrapped to 90.
						direction -= 90;
					} else if (leftRect.contains(x, y)) {
						direction += 90;
					}
					if (direction > 360)
						direction -= 360;
					if (direction < 0)
						direction += 360;
					// The head texture is flipped horizontally only while facing 180, because
					// drawMap draws it unrotated in that case.
					if (assets.snakeHeadR.isFlipX())
						assets.snakeHeadR.flip(true, false);
					if (direction == 180)
						assets.snakeHeadR.flip(true, false);
				}
				move_t -= delta;
				// The timer is reset to move_cd rather than carrying over the overshoot, so at
				// 0.24 the snake makes about four steps per second.
				if (move_t < 0) {
					move_t = move_cd;
					moveSnake();
				}
			}

		}
	}

	public void drawGame() {
		batch.disableBlending();
		batch.draw(assets.snakeBk, 0, 0, 480, 800);
		batch.enableBlending();
		drawMap();
		batch.draw(assets.recordR, 22, 723, assets.w(assets.recordR),
				assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 336, 723,
				assets.w(assets.jumpScoreR),
				assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 10, 768, 147,
				Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 295, 768, 200,
				Align.center, true);
		if (!instructions && !gameOver)
			batch.end();

	}

	/**
	 * Copying positions from the tail forward gives each part the old cell of the part ahead
	 * before the head moves; copying from the head backward would stack every part on one cell.
	 */
	public void moveSnake() {
		SnakePart head = parts.get(0);
		SnakePart before;
		SnakePart part;
		int len = parts.size() - 1;
		for (int i = len; i > 0; i--) {
			before = parts.get(i - 1);
			part = parts.get(i);
			part.x = before.x;
			part.y = before.y;
		}
		if (direction == 0 || direction == 360)
			head.x++;
		else if (direction == 90)
			head.y++;
		else if (direction == 180)
			head.x--;
		else if (direction == 270)
			head.y--;
		// Leaving one edge puts the head on the opposite edge: x wraps in 0..23 and y in 0..29, so
		// x 23 moving +x becomes 0.
		if (head.x > 23)
			head.x = 0;
		if (head.x < 0)
			head.x = 23;
		if (head.y > 29)
			head.y = 0;
		if (head.y < 0)
			head.y = 29;

		checkTile();
	}

	/**
	 * The apple is checked first, so a part added by eatFruit is already in the list when
	 * checkBitten runs.
	 */
	public void checkTile() {
		SnakePart head = parts.get(0);
		if (head.x == appleX && head.y == appleY)
			eatFruit();
		checkBitten();
	}

	public void checkBitten() {
		int len = parts.size();
		SnakePart part, head = parts.get(0);
		for (int i = 1; i < len; i++) {
			part = parts.get(i);
			if (part.x == head.x && part.y == head.y) {
				loadGameOver();
			}

		}

	}

	private void loadGameOver() {
		if (game.soundOn)
			assets.victoryS.play();
		if (score > 0)
			game.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}

	/**
	 * Cell (x, y) is drawn at (x*20, y*20+100). Body sprites are 23 units across, slightly
	 * overlapping. The head rotates by direction except at 180, where the flipped texture is drawn
	 * unrotated so it is not upside down.
	 */
	public void drawMap() {
		int x, y;
		for (int i = 1; i < parts.size(); i++) {
			x = parts.get(i).x;
			y = parts.get(i).y;
			batch.draw(assets.snakeBodyR, x * 20, y * 20 + 100, 23, 23);
		}
		x = parts.get(0).x;
		y = parts.get(0).y;
		if (direction == 180)
			batch.draw(assets.snakeHeadR, x * 20, y * 20 + 100, 26 / 2,
					28 / 2, 26, 28, 1, 1, 0);
		else
			batch.draw(assets.snakeHeadR, x * 20, y * 20 + 100, 26 / 2,
					12, 26, 28, 1, 1, direction);
		batch.draw(assets.snakeAppleR, appleX * 20, appleY * 20 + 100,
				assets.w(assets.snakeAppleR),
				assets.h(assets.snakeAppleR));

	}

	/**
	 * The new part copies the tail's cell, so on the next step it stays where the tail was and the
	 * snake is one cell longer.
	 */
	public void eatFruit() {
		SnakePart end = parts.get(parts.size() - 1);
		parts.add(new SnakePart(end.x, end.y));
		placeFruit();
		score += 5;
		game.coins += 5;
		if (game.soundOn)
			assets.snake_biteS.play();

		changeSpeed();
	}

	public void changeSpeed() {
		applesEaten++;
		// Each third apple cuts the step time by 0.07 while it is above 0.09: 0.24, then about
		// 0.17, then about 0.10, then about 0.03, where it stops.
		if (applesEaten >= 3) {
			applesEaten = 0;
			if (move_cd > 0.09f)
				move_cd -= 0.07f;
		}
	}

	public void placeFruit() {
		// The apple cell is chosen at random from the 24x30 grid, excluding cells occupied by the
		// snake.
		int x = gen.nextInt(24), y = gen.nextInt(30), x_, y_;
		for (int i = 0; i < parts.size(); i++) {
			x_ = parts.get(i).x;
			y_ = parts.get(i).y;
			// Rerolls until the apple is off the part currently being checked; a new place is then
			// checked against every part again.
			while (x == x_ && y == y_) {

				x = gen.nextInt(24);
				y = gen.nextInt(30);
				// Setting i to -1 makes the for loop restart at part 0 after its increment.
				i = -1;
			}
		}
		appleX = x;
		appleY = y;
	}

	/**
	 * Saves the record, marks the game inactive, unloads its assets and hands control back to
	 * game.
	 */
	public void dispose() {
		game.prefs.putInteger("snake_record", record);
		active = false;
		assets.loadSnakeGame(false);
		game.disposeMiniGame();
	}

	/**
	 * Forces the instruction overlay fully opaque so it fades out from 1 when play is tapped.
	 */
	public void reset() {
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}

	/**
	 * Same fade stepping as the other mini-game: at speed 2, the game-over overlay goes from 1 to
	 * 0 in 0.5 s and then clears gameOver.
	 */
	public void setAlpha() {

		for (int i = 0; i < ALPHA_SPEED.length; i++) {
			if (targetAlpha[i] < alpha[i]) {
				alpha[i] -= delta * ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR) {
						assets.loadInstructions(-1);
						instructions = false;
					} else if (i == ALPHA_OVER) {
						gameOver = false;
					}
				}
			} else if (targetAlpha[i] > alpha[i]) {
				alpha[i] += delta * ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}

	/**
	 * A part's grid cell, changed in place by moveSnake rather than replaced.
	 */
	private class SnakePart {
		public int x, y;

		public SnakePart(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}
}
