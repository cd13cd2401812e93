/*
 * Runs a vertical dodging mini-game drawn in a 480x800 virtual space. Each frame, update reads
 * touch and keys, and drawGame draws the scrolling background, the items, the player and the HUD.
 * Update then shows the instruction overlay, advances play, or shows the game-over overlay. Items
 * scroll upward at the same speed as the background and are tested against the player's circle
 * each frame: obstacles cost a life and coins add score. Overlays fade through alpha/targetAlpha
 * pairs stepped in setAlpha, and the best score is loaded from and saved to prefs under
 * "ski_record".
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class SkiGame {

	Vector2 pos = new Vector2();
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	/**
	 * Index ALPHA_INSTR is the instruction overlay and ALPHA_OVER the game-over overlay; setAlpha
	 * moves each value toward targetAlpha at ALPHA_SPEED per second, so a full instruction fade
	 * takes 1 s and a game-over fade 0.5 s.
	 */
	private float[] alpha = new float[] { 1, 0 };
	private float[] targetAlpha = new float[] { 1, 0 };
	protected static final float[] ALPHA_SPEED = { 1f, 2f };
	private boolean gameOver, instructions;
	private float delta, hSpeed;
	private int lives, score;
	protected static final float SNOW_SPEED = 400;
	/**
	 * The two background tiles stay 800 apart; when one reaches y 800 it drops back by 1600,
	 * landing just below the other, so the screen stays covered.
	 */
	private float snow0, snow1 = -800;

	Random gen = new Random();
	/**
	 * moyCollider is the player's hit circle (radius 20), re-centred on pos each frame; playCircle
	 * and exitCircle are the overlay buttons in virtual coordinates.
	 */
	Circle moyCollider = new Circle(), playCircle = new Circle(328, 211, 60),
			exitCircle = new Circle(139, 211, 60);
	/**
	 * Inactive items are gathered in toBeRemoved and removed after the for-each loop, because
	 * removing from debris inside the loop would throw ConcurrentModificationException.
	 */
	ArrayList<Debris> debris = new ArrayList<Debris>(),
			toBeRemoved = new ArrayList<Debris>();

	private float spawnDebrisCD;
	/**
	 * update treats every type other than TYPE_DEBRIS as a collectible.
	 */
	protected static final int TYPE_DEBRIS = 0, TYPE_TREASURE = 3;

	public boolean active;
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	private int record;

	Skeleton victorySkel;
	AnimationState victoryState;

	/**
	 * Preferences.getInteger returns 0 when "ski_record" has never been saved, so the first record
	 * is 0.
	 */
	SkiGame(RenderGame game) {
		this.game = game;
		batch = game.batch;
		assets = game.assets;
		renderer = new SkeletonRenderer();
		record = game.prefs.getInteger("ski_record");

		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(
				new AnimationStateData(assets.victPortData));

	}

	/**
	 * The two flags pick which overlay update shows; the player restarts at (240, 600) with 3
	 * lives and the first item spawns after 1 s.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		pos.x = 240;
		pos.y = 600;

		debris.clear();
		toBeRemoved.clear();
		spawnDebrisCD = 1;
		score = 0;
		lives = 3;
		moyCollider.set(pos.x, pos.y, 20);
	}

	/**
	 * Forces the instruction overlay fully opaque so it fades out from 1 when play is tapped.
	 */
	public void reset() {
		newGame(true, false);

		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}

	public void update(float delta) {

		this.delta = delta;
		// Maps screen pixels to the 480x800 virtual space and flips y, since input y grows
		// downward; on a 960x1600 screen a touch at (480, 400) gives x 240, y (1600-400)*800/1600
		// = 600.
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f
				/ Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();

		if (Gdx.input.isKeyPressed(Keys.BACK) && game.delay < 0) {
			dispose();
		} else {

			// Fades are stepped before drawing so this frame already uses the new alpha.
			setAlpha();
			batch.begin();
			// drawGame ends the batch only during play; both overlay branches keep it open and end
			// it themselves.
			drawGame();
			if (instructions) {
				batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152,
						assets.w(assets.instructionsR),
						assets.h(assets.instructionsR));
				if (justTouched) {
					// Only the target changes here; setAlpha clears the instructions flag once the
					// fade reaches 0.
					if (playCircle.contains(x, y))
						targetAlpha[ALPHA_INSTR] = 0;
					if (exitCircle.contains(x, y)) {
						dispose();
						assets.loadInstructions(-1);
					}
				}
				batch.setColor(1, 1, 1, 1);
				batch.end();
			} else {
				if (!gameOver) {
					// the batch was already ended by drawGame()
					if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
						if (Gdx.input.isKeyPressed(Keys.LEFT))
							hSpeed = -380;
						else if (Gdx.input.isKeyPressed(Keys.RIGHT))
							hSpeed = 380;
						else
							hSpeed = 0;
					} else {
						// The sign of the accelerometer X reading is inverted; a reading of 2
						// gives a speed of -220 units per second.
						hSpeed = Gdx.input.getAccelerometerX() * -110;
					}
					pos.x += hSpeed * delta;
					moyCollider.set(pos.x, pos.y, 20);
					// Clamping keeps the player's centre within 30..450.
					if (pos.x < 30)
						pos.x = 30;
					if (pos.x > 450)
						pos.x = 450;

					// spawnDebris re-arms the countdown to 0.5–0.8 s, so after the first spawn it
					// stays non-negative and spawning repeats.
					if (spawnDebrisCD >= 0) {
						spawnDebrisCD -= delta;
						if (spawnDebrisCD < 0)
							spawnDebris();
					}
					for (Debris d : debris) {
						d.update();
						// Setting active false below makes each hit count once, whether it costs a
						// life or gives 10 points plus 10 coins.
						if (Intersector.overlaps(moyCollider, d.bounds)) {
							if (d.type == TYPE_DEBRIS) {
								lives--;
								if (game.soundOn)
									assets.boat_collision.play(0.7f);
								// The loop keeps running for the remaining items of this frame
								// after the game ends.
								if (lives <= 0) {
									loadGameOver();
								}
							} else {
								if (game.soundOn)
									assets.coinS.play(0.3f);
								score += 10;
								game.coins += 10;

							}
							d.active = false;
						}

						// Items that were hit or have left the top of the screen are queued for
						// removal.
						if (!d.active) {
							toBeRemoved.add(d);
						}
					}
					if (toBeRemoved.size() > 0) {
						for (Debris d : toBeRemoved) {
							debris.remove(d);
						}
						toBeRemoved.clear();
					}

					snow0 += SNOW_SPEED * delta;
					snow1 += SNOW_SPEED * delta;

					if (snow0 >= 800)
						snow0 -= 1600;
					if (snow1 >= 800)
						snow1 -= 1600;
				} else {
					// Game-over overlay: a black cover, the looping skeleton and the final score,
					// all faded in by alpha[ALPHA_OVER].
					batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
					batch.draw(assets.blackR, 0, 0, 480, 800);
					victoryState.update(delta);
					victoryState.apply(victorySkel);
					victorySkel.updateWorldTransform();
					victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
					renderer.draw(batch, victorySkel);
					assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
					assets.font.getData().setScale(1.3f);
					assets.font.draw(batch, Integer.toString(score), 0,
							391, 411, Align.center, true);
					assets.font.setColor(1, 1, 1, 1);
					// record is only raised here; it is written to prefs in dispose.
					if (score > record)
						record = score;

					if (justTouched) {
						if (playCircle.contains(x, y)) {
							// gameOver stays true so the overlay keeps drawing while it fades to
							// 0; setAlpha then clears gameOver and play resumes.
							newGame(false, true);
							targetAlpha[ALPHA_OVER] = 0;
						}
						if (exitCircle.contains(x, y))
							dispose();
					}
					batch.setColor(1, 1, 1, 1);
					batch.end();
				}
			}
		}

	}

	/**
	 * A diamond is awarded only for a non-zero score; the "Rain" animation loops on track 0 while
	 * the overlay fades in from 0 to 1.
	 */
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

	private void drawGame() {
		batch.disableBlending();
		// Drawing the background tiles with blending off treats them as opaque.
		batch.draw(assets.skiBk, 0, snow0, 480, 800);
		batch.draw(assets.skiBk, 0, snow1, 480, 800);
		batch.enableBlending();
		for (Debris d : debris)
			d.draw();
		// The player sprite is rotated about its centre by hSpeed/10 degrees, so full keyboard
		// speed of 380 tilts it 38 degrees.
		batch.draw(assets.skiMoyR, pos.x
				- assets.w(assets.skiMoyR) / 2, pos.y
				- assets.h(assets.skiMoyR) / 2,
				assets.w(assets.skiMoyR) / 2,
				assets.h(assets.skiMoyR) / 2,
				assets.w(assets.skiMoyR),
				assets.h(assets.skiMoyR), 1, 1, hSpeed / 10);
		// Lives are drawn at 80% size, 60 apart, starting near x 180.
		for (int i = 0; i < lives; i++)
			batch.draw(assets.lifeR, 180 - assets.w(assets.lifeR)
					* 0.4f + i * 60, 750, assets.w(assets.lifeR)
					* 0.8f, assets.h(assets.lifeR) * 0.8f);
		batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR),
				assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 8,
				assets.w(assets.jumpScoreR),
				assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147,
				Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200,
				Align.center, true);
		if (!instructions && !gameOver)
			batch.end();

	}

	/**
	 * r picks the item: 0 is a cabin obstacle at x 80..400, 1 is a tree, and 2 is a coin at x
	 * 100..380. Each call adds one item at y -150.
	 */
	public void spawnDebris() {
		spawnDebrisCD = 0.5f + 0.3f * gen.nextFloat();
		float x = gen.nextFloat() * 320 + 80;
		TextureRegion texture = assets.skiCabinR;
		int type = TYPE_DEBRIS;
		int r = gen.nextInt(3);
		if (r == 1) {
			texture = assets.skiTreeR;
			// Half the time a tree gets a second tree on the other side of the centre line,
			// shifted by its width plus up to 220 and spawned 150–250 below the screen.
			if (gen.nextInt(2) == 0) {
				if (x > 240)
					debris.add(new Debris(x
							- (gen.nextFloat() * 220 + assets
									.w(assets.skiTreeR)), -150
							- gen.nextFloat() * 100, type, texture));
				else
					debris.add(new Debris(x
							+ (gen.nextFloat() * 220 + assets
									.w(assets.skiTreeR)), -150
							- gen.nextFloat() * 100, type, texture));
			}
		} else if (r == 2) {
			x = gen.nextFloat() * 280 + 100;
			type = TYPE_TREASURE;
			texture = assets.skiCoinR;
		}

		debris.add(new Debris(x, -150, type, texture));
	}

	/**
	 * Saves the record, marks the game inactive, unloads its assets and hands control back to
	 * game.
	 */
	public void dispose() {
		game.prefs.putInteger("ski_record", record);
		active = false;
		assets.loadSkiGame(false);
		game.disposeMiniGame();
	}

	/**
	 * Example: with alpha 1, target 0, speed 1 and delta 0.016, alpha goes to 0.984. After about 1
	 * s it is clamped to 0, which also clears that overlay's flag. Fading in only clamps.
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
	 * A scrolling item whose bounds rectangle stays centred on pos, rebuilt on every update.
	 */
	private class Debris {
		Vector2 pos = new Vector2();
		Rectangle bounds = new Rectangle();
		TextureRegion texture;
		int type;
		boolean active;

		Debris(float x, float y, int type, TextureRegion texture) {
			this.texture = texture;
			this.type = type;
			pos.set(x, y);
			active = true;
			bounds.set(pos.x - assets.w(texture) / 2, pos.y
					- assets.h(texture) / 2,
					assets.w(texture), assets.h(texture));
		}

		public void update() {
			pos.y += SNOW_SPEED * delta;
			// An item turns inactive once its bottom edge has passed y 800.
			if (pos.y > 800 + assets.h(texture) / 2) {
				active = false;
			}
			bounds.set(pos.x - assets.w(texture) / 2, pos.y
					- assets.h(texture) / 2,
					assets.w(texture), assets.h(texture));
		}

		public void draw() {
			batch.draw(texture, pos.x - assets.w(texture) / 2, pos.y
					- assets.h(texture) / 2,
					assets.w(texture), assets.h(texture));
		}
	}
}
