/*
 * Runs a timed fruit-matching mini game on an eight-by-twelve board inside a host RenderGame;
 * update(delta) both advances and draws it each frame. Each frame maps the touch into a 480x800
 * view, fades the instructions and game-over layers, and draws the board. While play runs, it then
 * moves splashes, candies and score texts, and handles hints, swaps and streaks only once no candy
 * is tweening. A swap tweens two candies; when they land, checkSwappedCandy tests both cells, and
 * removeCandy scores the streak, fires special candies, collapses the columns and drops new
 * candies, which checkFallingCandy later tests for cascades. A candy's grid cell is rewritten when
 * its tween ends, so during a swap the grid still shows the old layout.
 */
package com.fenlavex.minig;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Cubic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class MatchGame {


	/**
	 * Wildcard color, one past the last fruit index 5; checkGem lets it match every color, and
	 * ScoreText clamps it and spawnSplash skips it because FRUIT_COLOR has six entries.
	 */
	protected static final int			ALL_COLORS					= 6;
	/**
	 * Indices into alpha, targetAlpha and ALPHA_SPEED: channel 0 fades the instructions layer and
	 * channel 1 the game-over layer.
	 */
	protected static final int			ALPHA_INSTR					= 0;
	protected static final int			ALPHA_OVER					= 1;
	protected static final int			COLOR_COMBO					= 4;
	/**
	 * Splash.update multiplies this by 60, so a splash loses 540 px/s of upward speed per second.
	 */
	protected static final float		GRAVITY						= 9f;
	protected static final int			GRID_HEIGHT					= 12;

	/**
	 * Columns are twice the board height, but the shown code places candies only in rows 0 to
	 * GRID_HEIGHT - 1; spawn heights above that exist only as pixel coordinates.
	 */
	protected static final int			GRID_TOP					= GRID_HEIGHT * 2;
	protected static final int			GRID_WIDTH					= 8;
	protected static final int			HORIZONTAL_COMBO			= 1;

	/**
	 * Candy.type values; NO_COMBO also serves as the zero of the combo counter. A five-streak
	 * picks gen.nextInt(2) + 3, which only works while X_COMBO and COLOR_COMBO are 3 and 4.
	 */
	protected static final int			NO_COMBO					= 0;
	protected static final int			VERTICAL_COMBO				= 2;
	protected static final int			X_COMBO						= 3;
	protected final static float[]		COLOR_CHOCOLATE				= { 0.470588f, 0.266666f, 0.129411f };
	protected final static float[]		COLOR_SUN					= { 1f, 0.964705f, 0.835294f };
	protected final static float[]		CORN						= { 0.9882353f, 0.79607844f, 0f };
	protected final static float[]		STRAWBERRY					= { 0.7882353f, 0.23137255f, 0.23137255f };
	protected final static float[]		APPLE						= { 0.7372549f, 0.827451f, 0.37254903f };
	protected final static float[]		GRAPES						= { 0.53333336f, 0.19607843f, 0.9098039f };
	protected final static float[]		PUMPKIN						= { 0.95686275f, 0.45882353f, 0.0627451f };
	protected final static float[]		MELON						= { 0.30980393f, 0.5019608f, 0.21960784f };

	/**
	 * RGB triples indexed by fruit color 0 to 5; its length also bounds the random colors in
	 * populateGrid and replaceCandy, so a dealt candy is never a wildcard.
	 */
	protected final static float[][] FRUIT_COLOR                = { CORN, STRAWBERRY, APPLE, GRAPES,
	                                                                    PUMPKIN, MELON
	};

	/**
	 * Alpha units per second per channel, so a full fade takes 1 s for the instructions and 0.5 s
	 * for the game-over layer.
	 */
	protected final static float[]		ALPHA_SPEED					= { 1f, 2f };
	public boolean						active;

	AssetLoader							assets;
	SpriteBatch							batch;

	float								delta;
	private boolean						justTouched;
	private boolean						hint_enlarge;
	/**
	 * Touch position in the 480x800 view, with y growing upward; rewritten at the start of every
	 * update.
	 */
	private float						x							= 0;
	private float						y							= 0;
	private int							score;
	/**
	 * Seconds left in the round; newGame sets it to 120 and the running game subtracts delta each
	 * frame.
	 */
	private float						time_remaining;
	private int							record;
	/**
	 * Streaks resolved since the last new touch; swapping resets it, removeCandy raises it, and
	 * addScore uses it as the multiplier.
	 */
	private int							combo;
	private boolean						showingHint;
	/**
	 * Half-cycles of the hint pulse; showHint stops after four, which is two grow-and-shrink
	 * cycles.
	 */
	private int							pulses;
	private boolean						swappingGem;
	private float						combo_alpha;

	/**
	 * Tile where the current touch began; swappingGem stays true until one swap happens, so a
	 * single touch swaps at most once.
	 */
	private int							firstX, firstY;
	private float[]						alpha						= { 1, 0 };
	private float[]						targetAlpha					= { 1, 0 };
	private float						combo_y;

	private String						tr;
	Circle								playCircle					= new Circle(328, 211, 60);
	Circle								exitCircle					= new Circle(139, 211, 60);
	RenderGame							g;
	private boolean						gameOver;
	Skeleton							victorySkel;
	/**
	 * Set with the toCheck coordinates by gemsToBeChecked, and cleared by checkSwappedCandy once
	 * both swapped candies have landed.
	 */
	private boolean						gemsToCheck;
	private int							toCheckTx;
	private int							toCheckTy;
	private int							toCheckFx;
	private int							toCheckFy;
	SkeletonRenderer					renderer;
	AnimationState						victoryState;
	/**
	 * Seconds the board has stood still without a new touch; a hint is sought once it passes 3.
	 */
	private float						user_t;
	ArrayList<Candy>					candy						= new ArrayList<Candy>();
	/**
	 * Candies whose cell must still be tested for a streak after they stop moving; filled by
	 * adjustCandy, replaceCandy and promoted specials.
	 */
	ArrayList<Candy>					candyToCheck				= new ArrayList<Candy>();
	/**
	 * Candies gathered by one removeCandy call; it is cleared before that call returns.
	 */
	ArrayList<Candy>					candyToRemove				= new ArrayList<Candy>();
	Candy								hintCandy1;
	Candy								hintCandy2;
	ArrayList<Candy>					hintArray					= new ArrayList<Candy>();
	ArrayList<ScoreText>				scoreTexts					= new ArrayList<ScoreText>();
	ArrayList<Splash>					splashArray					= new ArrayList<Splash>();
	ArrayList<Splash>					sToRemove					= new ArrayList<Splash>();
	private boolean						instructions;
	OrthographicCamera					cam;

	/**
	 * A board piece that animates its pixel position toward a target tile through its own
	 * TweenManager; tileX and tileY name the cell it owns in grid.
	 */
	private class Candy implements TweenAccessor<Candy> {

		private int						color;
		private int						type;

		private float					x;
		private float					y;
		float							scale						= 1f;
		private int						tileX;
		private int						tileY;
		private boolean					tweening;
		/**
		 * For a wildcard, the fruit color it was last matched against; checkGem and the all-colors
		 * streak counters write it, and a COLOR_COMBO clears that color when removed.
		 */
		private int						hiddenColor					= -1;
		TweenManager					manager						= new TweenManager();
		private int						targetTileX;
		private int						targetTileY;

		private Candy(int tileX, int tileY, int tarX, int tarY, int color,
		        int type) {

			// getValues and setValues act on their target argument, not on this, so whichever
			// instance registered last serves every Candy.
			Tween.registerAccessor(getClass(), this);
			this.color = color;
			this.type = type;
			this.tileX = tarX;
			this.tileY = tarY;

			// Pixel position starts at the spawn tile while the tile fields already hold the
			// target; each tile is 60 px, so 8 columns fill the 480 px width.
			this.x = tileX * 60;
			this.y = tileY * 60;

			// The grid cell is claimed at once, before any fall tween ends, so later streak tests
			// see the new candy in place.
			grid[tarX][tarY] = this;

			if (tileX != tarX || tileY != tarY) {

				tweenTo(tarX, tarY, 1);
			}
		}

		/**
		 * Moves grid ownership right away, clearing the old cell first; adjustCandy needs this so
		 * the same pass sees the cell above as empty.
		 */
		private void setTile(int tX, int tY) {

			grid[tileX][tileY] = null;

			this.tileX = tX;
			this.tileY = tY;
			grid[tX][tY] = this;

		}

		/**
		 * When the last tween of this candy ends, tileX and tileY take the stored target and the
		 * candy writes itself into that cell; for swaps this is the only point where the grid
		 * changes.
		 */
		private void update(float delta) {

			manager.update(delta);

			if (tweening && manager.getRunningTweensCount() == 0) {
				tileX = targetTileX;
				tileY = targetTileY;
				grid[tileX][tileY] = this;
				tweening = false;
			}
		}

		/**
		 * Tweens both pixel coordinates over 0.6 s with cubic easing and records the target tile
		 * for update to commit.
		 */
		private void tweenTo(int targetTileX, int targetTileY, int tween) {

			tweening = true;
			Tween.to(this, 0, 0.6f).target(targetTileX * 60, targetTileY * 60)
			        .ease(Cubic.INOUT).start(manager);

			this.targetTileX = targetTileX;
			this.targetTileY = targetTileY;

		}

		/**
		 * Tween type 0 is the only one started, and it carries two values, x and y.
		 */
		@Override
		public int getValues(Candy target, int tweenType, float[] returnValues) {

			returnValues[0] = target.x;
			returnValues[1] = target.y;
			return 2;
		}

		@Override
		public void setValues(Candy target, int tweenType, float[] newValues) {

			target.x = newValues[0];
			target.y = newValues[1];
		}

	}

	/**
	 * Indexed [x][y] with y = 0 as the bottom row; a null cell is empty.
	 */
	public Candy[][]					grid		= new Candy[GRID_WIDTH][GRID_TOP];
	Random								gen			= new Random();

	/**
	 * A floating label spawned over each removed candy that rises 70 px/s and fades 1.1 alpha per
	 * second, so it vanishes after about 0.9 s.
	 */
	private class ScoreText {

		private float	x;
		private float	y;
		public float	alpha		= 1f;
		float[]			activeColor	= new float[3];

		public ScoreText(float x, float y, int color) {

			this.x = 3 + x;
			this.y = 53 + y;

			int c = color;
			// Clamping keeps the wildcard color 6 inside the six-entry FRUIT_COLOR table.
			if (c > 5) {
				c = 5;
			}
			this.activeColor = FRUIT_COLOR[c];

		}

		public void update(float delta) {

			y += 70 * delta;
			alpha -= 1.1f * delta;

			if (alpha < 0f) {
				alpha = 0f;
			}
		}

		public void draw(SpriteBatch batch) {

			assets.font.getData().setScale(1.0f);
			assets.font.setColor(activeColor[0], activeColor[1],
			        activeColor[2], alpha);

			assets.font.draw(batch, "20", x, y);

		}

	}

	/**
	 * One particle of a fruit burst, flung up and sideways, pulled down by gravity and spun; it
	 * reads the outer delta and batch, so it only works during MatchGame.update.
	 */
	private class Splash {

		Vector2 pos = new Vector2();
		Vector2 vel = new Vector2();
		float[] color;
		TextureRegion texture;
		boolean active;
		private float rotation;
		private float rotationVel;
		boolean clockwise;

		Splash(float x, float y, TextureRegion texture, float[] color) {

			this.color = color;
			this.texture = texture;

			active = true;

			pos.set(x, y);
			// Horizontal speed is 60 to 230 px/s with a random sign, upward speed 120 to 300 px/s,
			// spin 20 to 50 degrees per second. At 300 px/s upward, the splash peaks after about
			// 0.56 s.
			vel.x = gen.nextFloat() * 170f + 60f;

			if (gen.nextInt(2) == 0) vel.x *= -1;

			vel.y = gen.nextFloat() * 180f + 120f;

			if (gen.nextInt(2) == 0) clockwise = true;

			rotationVel = gen.nextFloat() * 30f + 20f;
		}

		public void update() {

			vel.y -= GRAVITY * delta * 60f;

			// Below -140 the splash is off screen, so it is flagged for update to remove.
			if (pos.y < -140f) {
				active = false;
			}

			if (clockwise) {
				rotation += delta * rotationVel;
			}
			else {
				rotation -= delta * rotationVel;
			}

			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}

		public void draw() {

			batch.setColor(color[0], color[1], color[2], 1f);

			// Draws centered on pos and rotates about the region's center.
			batch.draw(texture,
			        pos.x - assets.w(texture) / 2f,
			        pos.y - assets.h(texture) / 2f,
			        assets.w(texture) / 2f,
			        assets.h(texture) / 2f,
			        assets.w(texture),
			        assets.h(texture), 1, 1, rotation);

			// The batch tint is shared, so it is restored for the drawing that follows.
			batch.setColor(1f, 1f, 1f, 1f);

		}

	}

	/**
	 * Takes the batch, assets and preferences from the host and loads the stored best score into
	 * record.
	 */
	MatchGame(RenderGame g) {

		this.g = g;
		batch = g.batch;
		assets = g.assets;
		renderer = new SkeletonRenderer();

		cam = new OrthographicCamera();
		// A fixed 480x800 view with y up; update scales touch input into the same space.
		cam.setToOrtho(false, 480, 800);
		record = g.prefs.getInteger("match_record");
		
		// Create and setup victory skeleton.
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		
		// Create animation state for victory animation.
		victoryState = new AnimationState(new AnimationStateData(
		        assets.victPortData));
		

	}

	/**
	 * Starts a fresh round behind a fully opaque instructions layer.
	 */
	public void reset() {

		// New start
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1f;
		targetAlpha[ALPHA_INSTR] = 1f;
	}

	/**
	 * Clears the board, lists and counters, then deals a new board that drops in from above; the
	 * flags decide whether the instructions or game-over overlay is still shown.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		
		this.instructions = instructions;
		this.gameOver = gameOver;

		cam.position.set(240, 400, 0);
		score = 0;
		time_remaining = 120f;
		combo_alpha = 0f;
		combo = NO_COMBO;
		user_t = 0;

		hintArray.clear();
		scoreTexts.clear();
		for (int x = 0; x < GRID_WIDTH; x++) {
			for (int y = 0; y < GRID_HEIGHT; y++) {
				grid[x][y] = null;
			}
		}

		candy.clear();
		candyToCheck.clear();
		candyToRemove.clear();
		splashArray.clear();
		sToRemove.clear();
		swappingGem = false;
		gemsToCheck = false;

		populateGrid();

	}

	/**
	 * Saves record to preferences before unloading the assets and handing control back to the
	 * host.
	 */
	public void dispose() {
		
		g.prefs.putInteger("match_record", record);
		active = false;
		assets.loadMatchGame(false);
		g.disposeMiniGame();

	}

	/**
	 * Draws as well as updates; the caller must not begin the batch, since this method begins it.
	 */
	public void update(float delta) {

		this.delta = delta;
		// On a 720x1280 screen a touch at (360, 320) maps to x = 360*480/720 = 240 and y =
		// (1280-320)*800/1280 = 600.
		x = (Gdx.input.getX() * 480f) / Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f
		        / Gdx.graphics.getHeight();

		justTouched = Gdx.input.justTouched();

		// Check key pressure, back key = dispose.
		if (Gdx.input.isKeyPressed(Keys.BACK) && g.delay < 0) {
			dispose();
		}
		else {

			// Handle alpha changes.
			setAlpha();

			// Begin spritebatch.
			batch.begin();

			// Draw game objects.
			drawGame();

			// Show instructions.
			if (instructions) {
				// The overlay covers a board that drawGame has already drawn; the game branch does
				// not run here, so the clock and candies stay frozen until the fade ends.
				batch.setColor(1f, 1f, 1f, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152,
				        assets.w(assets.instructionsR),
				        assets.h(assets.instructionsR));

				// Touched.
				if (justTouched) {
					// User touched play button.
					if (playCircle.contains(x, y)) {
						// Only the target changes here; setAlpha fades the layer out and then
						// clears instructions.
						targetAlpha[ALPHA_INSTR] = 0;
					}

					// User touched exit button.
					if (exitCircle.contains(x, y)) {
						dispose();
						assets.loadInstructions(-1);
					}

				}
				// drawGame leaves the batch open in this mode, so this branch must end it.
				batch.setColor(1f, 1f, 1f, 1f);
				batch.end();
			}
			// Master game here.
			else {
				// When game over, show game over screen.
				if (!gameOver) {

					// By now drawGame has already ended the batch, so everything below only
					// updates state.
					uiAnimations();

					// Adjust time remaining.
					time_remaining -= delta;

					// Check if time is out.
					if (time_remaining <= 0) {
						// Game over!
						loadGameOver();
					}

					// Dead splashes are gathered first and removed afterward, because removing
					// from splashArray inside this loop would break the iteration.
					for (Splash s : splashArray) {
						s.update();

						if (!s.active) {
							sToRemove.add(s);
						}
					}

					if (sToRemove.size() > 0) {

						for (Splash s : sToRemove) {
							splashArray.remove(s);
						}

						sToRemove.clear();
					}
					// Update all candy.
					for (Candy c : candy) {
						c.update(delta);
					}

					// Update score texts.
					for (int i = 0; i < scoreTexts.size(); i++) {
						ScoreText s = scoreTexts.get(i);
						s.update(delta);

						if (s.alpha <= 0f) {

							scoreTexts.remove(i);
						}
					}

					// Showing hint.
					if (showingHint) {
						showHint();
					}

					boolean isTweening = false;
					for (Candy c : candy) {
						if (c.tweening) {
							isTweening = true;
							break;
						}
					}
					// Nothing below runs while any candy moves: no idle time, no hints, no input,
					// no streak checks. The grid is therefore settled whenever swaps or streaks
					// are examined.
					if(isTweening) return;

					

					// Increment user time. We want to provide a hint after a
					// certain amount of time so the player doesn't get stuck.
					user_t += delta;
					// getHint reshuffles the board when no move exists, and hintArray stays empty
					// in that case, so the next line turns the hint off.
					if (user_t > 3f) {
						getHint();
						user_t = 0f;
						showingHint = !hintArray.isEmpty();
						hint_enlarge = true;
						pulses = 0;
					}

					// Touches above the 720 px board area are ignored.
					if (y <= GRID_HEIGHT * 60) {
						swapping(x, y, justTouched);
					}
					
					if (gemsToCheck) checkSwappedCandy();

					if (candyToCheck.size() > 0) {
						checkFallingCandy();
					}
				} else {
					
					// A full-screen black layer at the fade alpha, drawn over the board and topped
					// by the victory skeleton and the final score.
					batch.setColor(1f, 1f, 1f, alpha[ALPHA_OVER]);
					batch.draw(assets.blackR, 0, 0, 480, 800);
					
					victoryState.update(delta);
					
					victoryState.apply(victorySkel);
					
					victorySkel.updateWorldTransform();
					victorySkel.getColor().set(1f, 1f, 1f, alpha[ALPHA_OVER]);

					renderer.draw(batch, victorySkel);

					assets.font.setColor(1f, 1f, 1f, alpha[ALPHA_OVER]);
					assets.font.getData().setScale(1.3f);
					assets.font.draw(batch, Integer.toString(score), 0,
					        391, 411, Align.center, true);
					
					assets.font.setColor(1f, 1f, 1f, 1f);

					// Raising record here shows it at once in the header; dispose is what saves
					// it.
					if(score > record){
						record = score;
					}
					
					if (justTouched) {
						// The player wants to play again.
						if (playCircle.contains(x, y)) {

							// gameOver stays true so the overlay keeps drawing while it fades out
							// over the freshly dealt board; setAlpha then clears gameOver and play
							// resumes.
							newGame(false, true);
							targetAlpha[ALPHA_OVER] = 0;
							
						}

						if (exitCircle.contains(x, y)) {

							dispose();
						}

					}
					batch.setColor(1f, 1f, 1f, 1f);
					batch.end();
				}
			}
		}

	}

	/**
	 * The combo label fades 0.8 alpha per second (1.25 s) while rising 50 px/s.
	 */
	public void uiAnimations() {

		if (combo_alpha > 0) {
			combo_alpha -= delta * 0.8f;
			combo_y += 50 * delta;
			if (combo_alpha < 0) {
				combo_alpha = 0f;
			}
		}
	}

	/**
	 * The multiplier is the current combo capped at 3. The first streak of a move scores 1 per
	 * candy and the second 2; the fifth still scores 3. The same amount is added to the host's
	 * coins.
	 */
	public void addScore(int s) {

		int multiplier = combo;
		if (combo >= 3) {
			multiplier = 3;
		}

		score += (s * multiplier);
		g.coins += (s * multiplier);
	}

	/**
	 * Grows both hint candies by one scale unit per second until the first passes 1.3, then
	 * shrinks them back to 1. Each turn counts a pulse, and the hint stops after the fourth.
	 */
	public void showHint() {

		// Enlarging hint candy.
		if (hint_enlarge) {
			hintCandy1.scale += delta;
			hintCandy2.scale += delta;

			if (hintCandy1.scale > 1.3) {

				hint_enlarge = false;
				pulses += 1;
			}
		}

		// Shrinking hint candy.
		else {

			hintCandy1.scale -= delta;
			hintCandy2.scale -= delta;

			if (hintCandy1.scale <= 1f) {
				hintCandy1.scale = 1f;
				hintCandy2.scale = 1f;

				hint_enlarge = true;
				pulses += 1;

				if (pulses >= 4) {
					showingHint = false;
				}
			}
		}
	}

	/**
	 * Resolves at most one streak per call. removeCandy takes every removed candy out of
	 * candyToCheck itself, so the loop returns right after it. Candies still moving are kept for a
	 * later frame.
	 */
	public void checkFallingCandy() {

		for (int i = 0; i < candyToCheck.size(); i++) {

			Candy c = candyToCheck.get(i);

			// A candy still falling cannot be judged yet; it stays in the list for a later frame.
			if (!c.tweening) {

				if (isStreak(c.tileX, c.tileY)) {
					removeCandy(c.tileX, c.tileY);
					return;
				} else {
					candyToCheck.remove(i);
				}

			}

		}

	}

	/**
	 * Callers reach this only after isStreak succeeded for (x, y). It gathers the matching run
	 * through that cell and turns the cell into a special candy for runs of 4 or 5. It removes and
	 * scores the rest, fires specials among them, then collapses the columns and refills from
	 * above.
	 */
	public void removeCandy(int x, int y) {

		int candy_color;
		int tmp;

		Candy currCandy = grid[x][y];

		candyToRemove.add(currCandy);

		int color = grid[x][y].color;

		// Get streak counts.
		int vStreak = verticalStreak(x, y);
		int hStreak = horizontalStreak(x, y);
		// A wildcard collects its neighbours by the color its streak matched, since its own color
		// matches everything.
		if (color == ALL_COLORS) color = currCandy.hiddenColor;

		// Both counts include the cell itself, so 2 means one matching neighbour in that
		// direction.
		if (vStreak >= 2 || hStreak >= 2) {

			// Fruit type special gems.
			if (currCandy.type == NO_COMBO) {

				// 4 vertical in a row.
				if (vStreak == 4) {

					spawnSplash(currCandy.x + 30, currCandy.y + 30,
					        currCandy.color);

					// The promoted candy is kept on the board and queued for a later streak test
					// instead of being removed.
					candyToRemove.remove(currCandy);
					candyToCheck.add(currCandy);
					currCandy.type = VERTICAL_COMBO;
				}

				// 4 horizontal in a row.
				if (hStreak == 4) {
					candyToRemove.remove(currCandy);
					candyToCheck.add(currCandy);

					spawnSplash(currCandy.x + 30, currCandy.y + 30,
					        currCandy.color);

					currCandy.type = HORIZONTAL_COMBO;
				}

				// 5 in horizontal or vertical => color combo.
				if (hStreak == 5 || vStreak == 5) {
					candyToRemove.remove(currCandy);
					candyToCheck.add(currCandy);

					spawnSplash(currCandy.x + 30, currCandy.y + 30,
					        currCandy.color);

					// Picks X_COMBO or COLOR_COMBO with equal odds; a COLOR_COMBO becomes a
					// wildcard so it can join any color.
					final int t = gen.nextInt(2) + 3;
					currCandy.type = t;

					if (t == COLOR_COMBO) {
						currCandy.color = ALL_COLORS;
					}
				}
			}

			// Handle vertical spawning gems if vStreak > 2.
			if (vStreak > 2) {
				// Walks outward from the cell in both directions while checkGem matches,
				// collecting every candy of the run.
				tmp = y;
				while (checkGem(color, x, tmp - 1)) {
					tmp -= 1;
					candyToRemove.add(grid[x][tmp]);
				}
				tmp = y;
				while (checkGem(color, x, tmp + 1)) {
					tmp += 1;
					candyToRemove.add(grid[x][tmp]);
				}
			}
			// Handle horizontal spawning gems if hStreak > 2.
			if (hStreak > 2) {
				tmp = x;
				while (checkGem(color, tmp - 1, y)) {
					tmp -= 1;
					candyToRemove.add(grid[tmp][y]);
				}
				tmp = x;
				while (checkGem(color, tmp + 1, y)) {
					tmp += 1;
					candyToRemove.add(grid[tmp][y]);
				}
			}

			// Every resolved streak raises combo, so a cascade after a swap scores with a higher
			// multiplier; the sound and label start from the second streak.
			combo += 1;

			if (combo > 1) {
				combo_alpha = 1f;
				combo_y = 0;

				if (g.soundOn) assets.comboS.play();
			}

			if (g.soundOn)
				assets.fruitSplashS[gen.nextInt(3)].play();
			
			// A candy promoted above has left candyToRemove, so it does not fire now. Special
			// candies that are part of this run fire here, and the clear methods skip members of
			// the run so each is scored once, by this loop.
			for (Candy c : candyToRemove) {

				candy_color = c.color;
				if (c.type == HORIZONTAL_COMBO) {
					clearHorizontal(c.tileY);
				}
				if (c.type == VERTICAL_COMBO) {
					clearVertical(c.tileX);
				}
				if (c.type == X_COMBO) {
					clearHorizontal(c.tileY);
					clearVertical(c.tileX);
				}
				if (c.type == COLOR_COMBO) {
					candy_color = c.hiddenColor;
					clearColor(candy_color);

				}
				addScore(1);
				spawnSplash(c.x + 30, c.y + 30, candy_color);
				scoreTexts.add(new ScoreText(c.x, c.y, candy_color));
				// The cell, the pending-check list and the drawn list all drop the candy, so
				// nothing later tests or draws it.
				grid[c.tileX][c.tileY] = null;
				candyToCheck.remove(c);
				candy.remove(c);
			}

			candyToRemove.clear();
			// Columns must close up before refilling, so that replaceCandy only finds empty cells
			// at the top of each column.
			adjustCandy();
			replaceCandy();
		} else {

			// No run was found, so the candy is taken back out of the shared removal list.
			candyToRemove.remove(currCandy);
		}

	}

	/**
	 * Removes every settled candy of one fruit color that is not already in the current run,
	 * scoring and splashing each.
	 */
	public void clearColor(int color) {

		for (int i = 0; i < candy.size(); i++) {
			Candy c = candy.get(i);
			if (!candyToRemove.contains(c) && !c.tweening) {
				if (c.color == color) {

					spawnSplash(c.x + 30, c.y + 30, c.color);
					scoreTexts.add(new ScoreText(c.x, c.y, c.color));
					addScore(1);
					grid[c.tileX][c.tileY] = null;
					candy.remove(c);
					// Removing shifts the following candy into index i, so the index steps back to
					// test it.
					i--;
				}
			}

		}

	}

	/**
	 * Removes every candy in row y that is not already in the current run.
	 */
	public void clearHorizontal(int y) {

		for (int x = 0; x < GRID_WIDTH; x++) {
			if (grid[x][y] != null) {
				Candy c = grid[x][y];
				if (!candyToRemove.contains(c)) {
					spawnSplash(c.x + 30, c.y + 30, c.color);
					scoreTexts.add(new ScoreText(c.x, c.y, c.color));
					addScore(1);
					grid[x][y] = null;
					candy.remove(c);
				}
			}

		}
	}

	/**
	 * Removes every candy in column x that is not already in the current run.
	 */
	public void clearVertical(int x) {

		for (int y = 0; y < GRID_HEIGHT; y++) {
			if (grid[x][y] != null) {
				Candy c = grid[x][y];
				if (!candyToRemove.contains(c)) {

					spawnSplash(c.x + 30, c.y + 30, c.color);
					scoreTexts.add(new ScoreText(c.x, c.y, c.color));
					addScore(1);
					grid[x][y] = null;
					candy.remove(c);

				}
			}

		}

	}

	/**
	 * Fills each empty cell with a random plain candy that falls in from above the board and is
	 * queued for a streak test.
	 */
	public void replaceCandy() {

		int grid_y;
		for (int x = 0; x < GRID_WIDTH; x++) {
			grid_y = GRID_HEIGHT;
			for (int y = 0; y < GRID_HEIGHT; y++) {
				if (grid[x][y] == null) {
					// grid_y restarts at 12 per column, so the empties at rows 10 and 11 get
					// candies starting at rows 14 and 15 (840 and 900 px), which keeps their
					// stacking order as they fall.
					candy.add(new Candy(x, grid_y + 2, x, y,
					        gen.nextInt(FRUIT_COLOR.length),
					        NO_COMBO));
					grid_y += 1;
					candyToCheck.add(grid[x][y]);
				}
			}
		}
	}

	/**
	 * Bottom-up, each empty cell pulls down the nearest candy above it in the same column. If rows
	 * 0 and 1 are empty, row 2 moves to 0 and then row 3 to 1, leaving the top two rows empty.
	 */
	public void adjustCandy() {

		// Move down.
		for (int y = 0; y < GRID_HEIGHT; y++) {
			for (int x = 0; x < GRID_WIDTH; x++) {
				if (grid[x][y] == null) {
					for (int k = y; k < GRID_HEIGHT; k++) {
						if (grid[x][k] != null) {

							// The tween animates the drop, and setTile updates the grid at once so
							// the rest of the scan sees the new layout.
							grid[x][k].tweenTo(x, y, 0);
							grid[x][k].setTile(x, y);
							candyToCheck.add(grid[x][y]);
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Stops the pulse and restores normal size; callers must only use it after a hint pair was
	 * chosen.
	 */
	public void cancelHint() {

		showingHint = false;
		hintCandy1.scale = 1f;
		hintCandy2.scale = 1f;

	}

	/**
	 * A new touch records the start tile; while the touch is held, reaching an adjacent tile swaps
	 * once. The tile is floor(coordinate / 60), clamped to the board, so (250, 130) is tile (4,
	 * 2).
	 */
	public void swapping(float x, float y, boolean justTouched) {

		boolean isTouched = Gdx.input.isTouched();

		int tx = (int) Math.floor(x / 60);
		int ty = (int) Math.floor(y / 60);

		if (tx < 0) tx = 0;
		if (ty < 0) ty = 0;
		if (ty > GRID_HEIGHT - 1) ty = GRID_HEIGHT - 1;
		if (tx > GRID_WIDTH - 1) tx = GRID_WIDTH - 1;

		// Touched.
		if (isTouched) {
			// First fruit: user touched.
			if (justTouched) {

				// Cancel hint if present.
				if (showingHint) {
					cancelHint();

				}

				// Each new move starts the multiplier over, so only the streaks this swap causes
				// count as a combo.
				combo = NO_COMBO;

				user_t = 0f;
				firstX = tx;
				firstY = ty;
				swappingGem = true;

			}

			// Second fruit: user still touching screen. The fruits must be
			// adjacent.
			else if (isAdjacent(tx, ty, firstX, firstY) && swappingGem) {

				// User now stopped swapping.
				swappingGem = false;

				// Swap fruits.
				swapGem(tx, ty, firstX, firstY);
				
				// The swap is judged later by checkSwappedCandy, once both tweens have ended and
				// update has committed the new cells.
				gemsToBeChecked(tx, ty, firstX, firstY);

			}
		}

	}

	/**
	 * Tries every horizontal and downward swap in the grid array only, and undoes each one right
	 * after the test. Pairs are stored two entries at a time, so an even index is always the first
	 * of a pair. The x and y bounds keep x + 1 and y - 1 in range.
	 */
	public void getHint() {
		
		// Clear hint array.
		hintArray.clear();

		// Parse through grid.
		for (int y = GRID_HEIGHT - 1; y >= 0; y--) {
			for (int x = 0; x < GRID_WIDTH; x++) {

				// Switch horizontally.
				if (x < GRID_WIDTH - 1) {
					swapGrid(x, y, x + 1, y);

					// Add when there's a streak.
					if (isStreak(x, y) || isStreak(x + 1, y)) {

						hintArray.add(grid[x][y]);
						hintArray.add(grid[x + 1][y]);

					}

					swapGrid(x, y, x + 1, y);
				}
				if (y > 0) {
					swapGrid(x, y, x, y - 1);

					// Listen for new streaks.
					if (isStreak(x, y) || isStreak(x, y - 1)) {

						hintArray.add(grid[x][y]);
						hintArray.add(grid[x][y - 1]);
					}

					swapGrid(x, y, x, y - 1);
				}

			}
		}

		int size = hintArray.size();
		if(size == 0){
			// No move exists, so the board is dealt again rather than a hint shown.
			rePopulateGrid();
		}
		else {

			// Pairs sit at even/odd index pairs, so any random index maps to one pair: with six
			// entries, n = 3 selects entries 2 and 3.
			int n = gen.nextInt(size);

			if (n % 2 == 0) {
				hintCandy1 = hintArray.get(n);
				hintCandy2 = hintArray.get(n + 1);
			} else {
				hintCandy1 = hintArray.get(n - 1);
				hintCandy2 = hintArray.get(n);
			}
		}

	}

	/**
	 * Deals a fresh board while keeping score, time, combo and splashes.
	 */
	public void rePopulateGrid(){

		scoreTexts.clear();

		for (int x = 0; x < GRID_WIDTH; x++) {
			for (int y = 0; y < GRID_HEIGHT; y++) {

				grid[x][y] = null;
			}
		}

		candy.clear();

		user_t = 0f;

		candyToCheck.clear();
		candyToRemove.clear();

		swappingGem = false;
		gemsToCheck = false;

		populateGrid();
	}

	/**
	 * Exchanges only the grid entries; the candies' tile fields and positions are untouched, which
	 * is what lets getHint test a move and undo it.
	 */
	public void swapGrid(int x, int y, int tx, int ty) {

		Candy tmp = grid[x][y];
		grid[x][y] = grid[tx][ty];
		grid[tx][ty] = tmp;

	}
	
	/**
	 * Stores the two swapped cells and arms checkSwappedCandy for the next settled frame.
	 */
	public void gemsToBeChecked(int tx, int ty, int fx, int fy){
		
		toCheckTx = tx;
		toCheckTy = ty;
		toCheckFx = fx;
		toCheckFy = fy;
		
		gemsToCheck = true;

	}
	
	public void checkSwappedCandy(){
		
		// Returns until both cells hold landed candies.
		if(grid[toCheckTx][toCheckTy].tweening || grid[toCheckFx][toCheckFy].tweening){
			return;
		}
		
		gemsToCheck = false;
		
		boolean tarStreak = isStreak(toCheckTx, toCheckTy);
		boolean firstStreak = isStreak(toCheckFx, toCheckFy);
		
		// No Streak.
		if (!tarStreak && !firstStreak) {

			// Swap fruit back, no streak.
			swapGem(toCheckTx, toCheckTy, toCheckFx, toCheckFy);
			
		}
		// Streak found.
		else {
			
			// Target Fruit: streak - remove fruit.
			if (tarStreak) {
				// Removing the target's run can collapse columns, so the first cell is tested
				// again below before its own removal.
				removeCandy(toCheckTx, toCheckTy);
			}
			
			// First Fruit: streak - remove fruit, if the fruit now in its cell, after the target's
			// removal, is still in a streak.
			if (firstStreak && isStreak(toCheckFx, toCheckFy)) {
				removeCandy(toCheckFx, toCheckFy);
			}
		}
		
	}

	/**
	 * Starts tweens in both directions using each candy's current tile; the grid changes only when
	 * Candy.update commits each tween, and calling it again on the same two cells reverses the
	 * swap.
	 */
	public void swapGem(int x1, int y1, int x2, int y2) {

		int tmp_x = grid[x1][y1].tileX;
		int tmp_y = grid[x1][y1].tileY;
		grid[x1][y1].tweenTo(grid[x2][y2].tileX,
		        grid[x2][y2].tileY, 0);
		grid[x2][y2].tweenTo(tmp_x, tmp_y, 0);
	}

	/**
	 * True only when the cells differ by one step in exactly one axis: (2, 3) and (3, 3) are
	 * adjacent, (2, 3) and (3, 4) are not.
	 */
	public boolean isAdjacent(int x1, int y1, int x2, int y2) {

		return (((x1 - 1 == x2) || (x1 + 1 == x2)) && (y1 == y2))
		        || (((y1 - 1 == y2) || (y1 + 1 == y2)) && (x1 == x2));
	}

	/**
	 * Fills the board row by row from the bottom, so each new cell only has neighbours to its left
	 * and below. A color is rerolled until the cell starts no streak, so the dealt board has none.
	 * Candies start 14 rows higher and fall in.
	 */
	public void populateGrid() {

		int col;
		boolean isStreak;
		for (int y = 0; y < GRID_HEIGHT; y++) {
			for (int x = 0; x < GRID_WIDTH; x++) {

				do {
					col = gen.nextInt(FRUIT_COLOR.length);

					// A rerolled attempt first discards the previous candy from the list and the
					// cell.
					if (grid[x][y] != null) {
						candy.remove(grid[x][y]);
						grid[x][y] = null;
					}

					candy.add(new Candy(x, (y + GRID_HEIGHT) + 2, x, y,
					        col, NO_COMBO));

					isStreak = isStreak(x, y);
				} while (isStreak);

			}
		}
	}

	/**
	 * True when (x, y) is on the board, occupied, and its color equals color or either one is the
	 * wildcard.
	 */
	public boolean checkGem(int color, int x, int y) {

		boolean found = false;
		if (x < GRID_WIDTH && x >= 0 && y < GRID_HEIGHT && y >= 0) {

			if (grid[x][y] != null) {
				if (grid[x][y].color == ALL_COLORS) {
					// Side effect: a wildcard cell records the asked color as its hidden color,
					// even when that color is itself the wildcard.
					grid[x][y].hiddenColor = color;
				}

				if (grid[x][y].color == color
				        || grid[x][y].color == ALL_COLORS
				        || color == ALL_COLORS) {

					found = true;

				}
			}

		}
		return found;

	}

	/**
	 * Counts the run through (x, y) along its row, itself included. With colors 2, 2, 2, 2 at x =
	 * 0 to 3 and x = 2, the left walk adds 2 and the right walk adds 1, giving 4.
	 */
	public int horizontalStreak(int x, int y) {

		// Initialize streak counter.
		int streak = 1;

		// Declare color.
		int color;

		// Store x to avoid changing param value.
		int tmp;

		// Default colors.
		if (grid[x][y].color != ALL_COLORS) {

			color = grid[x][y].color;

			// Reset tmp to orig x
			tmp = x;

			// Look left for matches.
			while (checkGem(color, tmp - 1, y)) {
				tmp -= 1;
				streak += 1;
			}

			// Reset tmp to orig x
			tmp = x;

			// Look right for matches.
			while (checkGem(color, tmp + 1, y)) {
				tmp += 1;
				streak += 1;
			}
			return streak;
		} else {

			return horizontalAllColors(x, y);
		}
	}

	/**
	 * A wildcard takes its left neighbour's color for the left walk and its right neighbour's
	 * color for the right walk, and adds both counts. At x = 0 the color stays ALL_COLORS, and the
	 * left walk stops at once because x = -1 is off the board.
	 */
	public int horizontalAllColors(int x, int y) {

		// Initialize streak counter.
		int streak = 1;

		// Declare color.
		int color = ALL_COLORS;

		// Store x to avoid changing param value.
		int tmp;

		// Reset tmp to orig x
		tmp = x;
		// With fruit 1 at x = 1 and 2 and the wildcard at x = 3, the left walk gives 3, so
		// hiddenColor becomes 1.
		if (x > 0) color = grid[x - 1][y].color;

		// Look left for matches.
		while (checkGem(color, tmp - 1, y)) {
			tmp -= 1;
			streak += 1;
		}

		// Remember the matched color as hidden color.
		if (streak > 2) {
			grid[x][y].hiddenColor = color;
		}

		// Reset tmp to orig x
		tmp = x;

		if (x < GRID_WIDTH - 1) color = grid[x + 1][y].color;

		// Look right for matches.
		while (checkGem(color, tmp + 1, y)) {
			tmp += 1;
			streak += 1;
		}

		if (streak > 2) {
			grid[x][y].hiddenColor = color;
		}

		return streak;
	}

	/**
	 * Column counterpart of horizontalAllColors, using the neighbours below and above.
	 */
	public int verticalAllColors(int x, int y) {

		int streak = 1;
		// Declare color.
		int color = ALL_COLORS;

		// Store y to avoid changing param value.
		int tmp;

		// Reset tmp to orig y
		tmp = y;
		if (y > 0) color = grid[x][y - 1].color;

		// Look down for matches.
		while (checkGem(color, x, tmp - 1)) {
			tmp -= 1;
			streak += 1;
		}

		// Remember the matched color as hidden color.
		if (streak > 2) {

			grid[x][y].hiddenColor = color;
		}

		// Reset tmp to orig y
		tmp = y;

		if (y < GRID_HEIGHT - 1) color = grid[x][y + 1].color;

		// Look up for matches.
		while (checkGem(color, x, tmp + 1)) {
			tmp += 1;
			streak += 1;
		}

		// Remember the matched color as hidden color.
		if (streak > 2) {

			grid[x][y].hiddenColor = color;
		}

		return streak;
	}

	/**
	 * Column counterpart of horizontalStreak: walks down, then up, by the cell's own color.
	 */
	public int verticalStreak(int x, int y) {

		// Initialize streak counter.
		int streak = 1;

		// Declare color.
		int color;

		// Store y to avoid changing param value.
		int tmp;

		// Default colors.
		if (grid[x][y].color != ALL_COLORS) {

			color = grid[x][y].color;

			// Reset tmp to orig y
			tmp = y;

			// Look down for matches.
			while (checkGem(color, x, tmp - 1)) {
				tmp -= 1;
				streak += 1;
			}

			// Reset tmp to orig y
			tmp = y;

			// Look up for matches.
			while (checkGem(color, x, tmp + 1)) {
				tmp += 1;
				streak += 1;
			}
			return streak;
		} else {

			return verticalAllColors(x, y);
		}
	}

	/**
	 * A cell is in a streak when its row run or column run reaches 3; the streak counters may
	 * rewrite wildcard hidden colors along the way.
	 */
	public boolean isStreak(int x, int y) {

		return (horizontalStreak(x, y) > 2 || verticalStreak(x, y) > 2);
	}

	/**
	 * Bursts five particles, one per splash region, in the fruit's tint.
	 */
	public void spawnSplash(float x, float y, int color) {

		if (y > 760) {
			return;
		}
		
		// The wildcard color has no entry in FRUIT_COLOR, so it produces no burst.
		if(color <= 5){
		for (int i = 0; i < 5; i++) {
			splashArray.add(new Splash(x, y, assets.fruitSplashR[i],
			        FRUIT_COLOR[color]));
		}
		}

	}

	/**
	 * Draws the background, candies, splashes, header, score texts and combo label. The batch is
	 * ended here only during normal play; the instructions and game-over branches of update draw
	 * on top and end it themselves.
	 */
	public void drawGame() {

		cam.update();
		batch.setProjectionMatrix(cam.combined);
		// The background covers the whole 480x800 view, so blending is skipped for it.
		batch.disableBlending();
		batch.draw(assets.matchBk, 0, 0, 480, 800);
		batch.enableBlending();
		// Draw candy.
		for (Candy c : candy) {

			switch (c.type) {

			case NO_COMBO:
				// Each candy is centered on its tile (x + 30, y + 30) and scaled around that
				// center, which is how the hint pulse grows in place.
				batch.draw(assets.matchFruitR[c.color], c.x + 30
				        - assets.w(assets.matchFruitR[c.color]) / 2f,
				        c.y + 30
				                - assets.h(assets.matchFruitR[c.color]) / 2f,
				        assets.w(assets.matchFruitR[c.color]) / 2f,
				        assets.h(assets.matchFruitR[c.color]) / 2f,
				        assets.w(assets.matchFruitR[c.color]),
				        assets.h(assets.matchFruitR[c.color]),
				        c.scale, c.scale, 0f);
				break;

			case VERTICAL_COMBO:
				batch.draw(assets.matchGlowR[c.color], c.x
				        + 30
				        - assets.w(assets.matchGlowR[c.color]) / 2f,
				        c.y
				                + 30
				                - assets.h(assets.matchGlowR[c.color])
				                / 2f,
				        assets.w(assets.matchGlowR[c.color]) / 2f,
				        assets.h(assets.matchGlowR[c.color]) / 2f,
				        assets.w(assets.matchGlowR[c.color]),
				        assets.h(assets.matchGlowR[c.color]),
				        c.scale, c.scale, 0f);
				break;

			case HORIZONTAL_COMBO:
				batch.draw(assets.matchGlowR[c.color], c.x
				        + 30
				        - assets.w(assets.matchGlowR[c.color]) / 2f,
				        c.y
				                + 30
				                - assets.h(assets.matchGlowR[c.color])
				                / 2f,
				        assets.w(assets.matchGlowR[c.color]) / 2f,
				        assets.h(assets.matchGlowR[c.color]) / 2f,
				        assets.w(assets.matchGlowR[c.color]),
				        assets.h(assets.matchGlowR[c.color]),
				        c.scale, c.scale, 0f);
				break;
			case X_COMBO:
				batch.draw(assets.matchGlowR[c.color], c.x
				        + 30
				        - assets.w(assets.matchGlowR[c.color]) / 2f,
				        c.y
				                + 30
				                - assets.h(assets.matchGlowR[c.color])
				                / 2f,
				        assets.w(assets.matchGlowR[c.color]) / 2f,
				        assets.h(assets.matchGlowR[c.color]) / 2f,
				        assets.w(assets.matchGlowR[c.color]),
				        assets.h(assets.matchGlowR[c.color]),
				        c.scale, c.scale, 0f);
				break;
			case COLOR_COMBO:
				// A COLOR_COMBO has the wildcard color, so it uses a single region instead of the
				// per-color glow table.
				batch.draw(assets.matchRainbowR,
				        c.x + 30
				                - assets.w(assets.matchRainbowR) / 2f,
				        c.y + 30
				                - assets.h(assets.matchRainbowR) / 2f,
				        assets.w(assets.matchRainbowR) / 2f,
				        assets.h(assets.matchRainbowR) / 2f,
				        assets.w(assets.matchRainbowR),
				        assets.h(assets.matchRainbowR), c.scale,
				        c.scale, 0f);
				break;
			default:
				break;

			}

		}
		
		for (Splash s : splashArray) {
			s.draw();
		}

		// Draw window
		
		batch.draw(assets.recordR, 12, 733,
				assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 733,
		        assets.w(assets.jumpScoreR),
		        assets.h(assets.jumpScoreR));

		// Header text for record, score and clock.
		assets.font.getData().setScale(0.8f);
		assets.font.setColor(1f, 1f, 1f, 1f);

		// Record + Score
		assets.font.draw(batch, Integer.toString(record), 0,
		        778, 147, Align.center, true);
		
		assets.font.draw(batch, Integer.toString(score), 305,
		        778, 200, Align.center, true);
		
		batch.draw(assets.matchClockR, 260, 733,
				assets.w(assets.matchClockR), assets.h(assets.matchClockR));
		// The 0.5 thresholds follow Math.round, so a label never shows 60 seconds. For example,
		// 75.3 shows "1:15", 64.7 shows "1:05", and 9.4 shows "0:09".
		if(time_remaining >= 119.5){
			tr = "2:00";
		}
		else if(time_remaining >= 69.5){
			tr = "1:"+Integer.toString(Math.round(time_remaining - 60f));
		}
		else if(time_remaining >= 60.5){
			tr = "1:0"+Integer.toString(Math.round(time_remaining - 60f));
		}
		else if(time_remaining >= 59.5){
			tr = "1:00";
		}
		else if(time_remaining >= 9.5){
			tr = "0:"+Integer.toString(Math.round(time_remaining));
		}
		else {
			tr = "0:0"+Integer.toString(Math.round(time_remaining));
		}
		assets.font.draw(batch, tr, 50, 776, 200, Align.right, true);

		for (ScoreText s : scoreTexts) {
			if (s.alpha > 0f) s.draw(batch);
		}

		// The label depends on how many streaks this move has resolved; counts above 10 share the
		// last one.
		if (combo_alpha > 0 && combo > 1) {

			switch (combo) {

			case 2:
				tr = "Tasty!";
				break;
			case 3:
				tr = "Yummy!";
				break;
			case 4:
				tr = "Mhmhmm!";
				break;
			case 5:
				tr = "Luscious!";
				break;
			case 6:
				tr = "Exquisite!";
				break;
			case 7:
				tr = "Heavenly!";
				break;
			case 8:
				tr = "Choco-licious!";
				break;
			case 9:
				tr = "Outstanding!";
				break;
			case 10:
				tr = "Exceptional!";
				break;
			default:
				tr = "Sweetest Ever!";
				break;
			}

			assets.font.getData().setScale(1.2f, 1.2f);
			assets.font.setColor(COLOR_SUN[0], COLOR_SUN[1], COLOR_SUN[2],
			        combo_alpha);

			assets.font.draw(batch, tr, 0, 500 + combo_y, 480,
			        Align.center, true);
			assets.font.setColor(1, 1, 1, 1);
		}

		if (!instructions && !gameOver) {
			batch.end();
		}
	}

	/**
	 * Ends the round: awards a diamond when anything was scored, starts the looping victory
	 * animation, and fades the game-over layer in from 0.
	 */
	private void loadGameOver() {

		if(g.soundOn) assets.victoryS.play();
		if(score > 0) g.diamonds += 1;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;

	}

	/**
	 * Moves each channel toward its target by delta times its speed and clamps it there. At delta
	 * 0.016, the game-over channel needs about 31 frames from 1 to 0.
	 */
	public void setAlpha() {

		// Adjust alpha.
		for (int i = 0; i < ALPHA_SPEED.length; i++) {

			// Alpha must decrease.
			if (targetAlpha[i] < alpha[i]) {
				alpha[i] -= delta * ALPHA_SPEED[i];

				if (alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR) {

						// A finished instruction fade-out hides the instructions layer for good
						// and starts play.
						assets.loadInstructions(-1);
						instructions = false;
					}

					else if (i == ALPHA_OVER) {
						// A finished game-over fade-out resumes play on the board dealt by
						// newGame.
						gameOver = false;
					}
				}

			}
			// Alpha must increase.
			else if (targetAlpha[i] > alpha[i]) {
				alpha[i] += delta * ALPHA_SPEED[i];

				if (alpha[i] >= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}

}
