/*
 * A falling-platform minigame in which each update call reads input, draws the scene through
 * drawGame, then runs one of three modes: the instructions overlay, the game-over overlay, or
 * play. During play the camera scrolls downward at a growing speed while the player falls under
 * gravity, lands on platform rows, collects coins, and loses once the camera leaves them above the
 * top edge. Rows are spawned 270 units apart, and a new one is added below whenever one scrolls
 * off the top. Two alpha channels fade the overlays in and out, and a finished fade-out ends that
 * mode. The record is written to preferences on dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class Falldown {
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	OrthographicCamera cam;

	float delta;
	/**
	 * Clear colour as 0–255 channel values; update divides each by 255 before glClearColor.
	 */
	float red = 178, green = 224, blue = 235;

	private boolean gameOver, instructions;
	/**
	 * platformY is the y of the next row createPlatform will add; it drops by 270 per row.
	 */
	float hSpeed, vSpeed, vDelta, camSpeed, minY, maxY, collisionT, platformY;
	Platform pToBeRemoved;
	Skeleton victorySkel;
	AnimationState victoryState;

	/**
	 * ALPHA_INSTR and ALPHA_OVER index alpha, targetAlpha and ALPHA_SPEED.
	 */
	protected static final int PLATFORM_OFFSET = 260, ALPHA_INSTR = 0, ALPHA_OVER = 1;
	protected static final float groundY = -75f;
	/**
	 * Fade rates in alpha per second: the instructions overlay takes 1 s to fade fully and the
	 * game-over overlay 0.5 s.
	 */
	protected static final float[] ALPHA_SPEED = {1, 2};
	private int score, record;

	/**
	 * Parallel arrays for three clouds, indexed 0–2 by drawClouds.
	 */
	private float[] cloudsY = {600, 400, 500}, cloudsX = {-200, -200, -200},
			cloudsSpeed = {3, 5, 10}, cloudsSize = {0.5f, 0.8f, 1};

	Random gen = new Random();

	/**
	 * Current and target opacity per overlay; setAlpha moves alpha toward targetAlpha each frame.
	 */
	private float[] alpha = {1, 0}, targetAlpha = {1, 0};
	/**
	 * Button hit areas in the 480x800 virtual coordinates computed in update.
	 */
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);

	Vector3 v3 = new Vector3();
	Vector2 player = new Vector2();
	Rectangle playerRect = new Rectangle(), playerCoinRect = new Rectangle(), groundRect = new Rectangle(0, groundY, 480, 60);
	ArrayList<Platform> platformArray = new ArrayList<Platform>(), toBeRemoved = new ArrayList<Platform>();
	ArrayList<Coin> coinArray = new ArrayList<Coin>(), cToRemove = new ArrayList<Coin>();
	public boolean active;
	private boolean onPlatform;

	Falldown(RenderGame game){
		this.game = game;
		this.batch = game.batch;
		this.assets = game.assets;
		renderer = new SkeletonRenderer();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		record = game.prefs.getInteger("falldown_record");

		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}

	/**
	 * Forces the instructions overlay fully opaque so it appears at once instead of fading in.
	 */
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}

	/**
	 * The game-over Play button calls this with (false, true), so the game-over overlay stays
	 * drawn over the fresh level while it fades out; setAlpha clears gameOver when that fade ends.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;

		onPlatform = false;
		player.set(200, 500);
		cam.position.set(240, 325, 0);
		minY = 325;
		hSpeed = 0;
		score = 0;

		vSpeed = 0;

		platformArray.clear();
		coinArray.clear();
		camSpeed = 30;
		platformY = 300;
		// Four rows at y 300, 30, -240 and -510, leaving platformY at -780.
		createPlatform();
		createPlatform();
		createPlatform();
		createPlatform();
	}

	public void dispose() {
		game.prefs.putInteger("falldown_record", record);
		active = false;
		assets.loadFalldown(false);
		game.disposeMiniGame();
	}

	public void createPlatform() {
		// x falls in [-390, -130); with nextFloat 0.5, x = -130 - 130 = -260 and the partner
		// platform starts 540 further, at 280.
		float x = -PLATFORM_OFFSET * gen.nextFloat() - PLATFORM_OFFSET/2f;
		platformArray.add(new Platform(x, platformY));
		platformArray.add(new Platform(x + (PLATFORM_OFFSET + 280), platformY));
		platformY -= 270;
	}

	public void update(float delta) {
		this.delta = delta;
		// Scales the touch to 480x800 and flips y, since input y grows downward; a touch at (540,
		// 0) on a 1080x1920 screen gives (240, 800).
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth(), y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();

		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0) {
			dispose();
			return;
		}
		setAlpha();
		Gdx.graphics.getGL20().glClearColor(red / 255, green / 255, blue / 255, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		// drawGame leaves the batch open only in the overlay modes, so each overlay branch ends it
		// itself.
		drawGame();
		//instructions
		if (instructions) {
			batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
			if (justTouched) {
				if (playCircle.contains(x, y)) {
					// Starts the fade-out; setAlpha clears instructions once the alpha reaches 0.
					targetAlpha[ALPHA_INSTR] = 0;
				}
				if (exitCircle.contains(x, y)) {
					dispose();
					assets.loadInstructions(-1);
				}
			}
			batch.setColor(1, 1, 1, 1);
			batch.end();

			// game over
		} else if(gameOver) {
			batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			victoryState.update(delta);
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
			renderer.draw(batch, victorySkel);
			assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
			assets.font.getData().setScale(1.3f);
			assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
			assets.font.setColor(1, 1, 1, 1);
			if (score > record) record = score;
			if (justTouched) {
				if (playCircle.contains(x,y)) {
					newGame(false, true);
					targetAlpha[ALPHA_OVER] = 0;
				}
				if (exitCircle.contains(x,y)) {
					dispose();
				}
			}
			batch.setColor(1, 1, 1, 1);
			batch.end();

			// actual game logic
		} else {
			// Gravity adds -15 per 1/60 s (900 units/s²) until vSpeed passes -650; the last step
			// can overshoot, e.g. -645 becomes -660.
			if (vSpeed > -650) vSpeed -= 15 * delta * 60;

			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
		        /*
		            Use left and right keys to move
		         */
				if (Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT))
					hSpeed = -250;
				else if (Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT))
					hSpeed = 250;
				else hSpeed = 0;
			} else {
				// Tilt steering: an accelerometer reading of -3 gives 255 units/s to the right.
				hSpeed = Gdx.input.getAccelerometerX() * -85f;
			}
			player.x += hSpeed * delta;
			// While standing, vertical motion is frozen; onPlatform is recomputed by the collision
			// loop below.
			if(!onPlatform) player.y += vSpeed * delta;
			// playerRect is a thin strip at the feet used for landing, while playerCoinRect covers
			// the whole sprite for coin pickup.
			playerRect.set(player.x + 10, player.y, 80, 10);
			playerCoinRect.set(player.x, player.y, 104, 100);

			// Wraps horizontally, so leaving either edge reappears at the other.
			if (player.x < -96) player.x = 480;
			if (player.x > 480) player.x = -96;

			// The view is 800 tall and centred on position.y, so anything above position.y + 400
			// is off the top.
			if(player.y > cam.position.y + 400){
				loadGameOver();
			}

			// Grows by 0.07 per frame, 4.2 per second at 60 fps.
			camSpeed += 0.07f;
			cam.position.y -= camSpeed * delta;

			// If the player falls more than 270 below the camera centre, the camera moves halfway
			// toward player.y + 270 each frame.
			if(player.y < cam.position.y - 270) {
				v3.set(240, player.y + 270, 0);
				cam.position.lerp(v3, 0.5f);
			}

			onPlatform = false;
			for(Platform p : platformArray){
				if(vSpeed <= 0 && Intersector.overlaps(playerRect, p.pRect)){
					hitPlatform(p);
				}
				// Rows more than 459 above the camera centre are queued and removed after the
				// loop, since removing inside a for-each would throw
				// ConcurrentModificationException.
				if(p.pRect.y > cam.position.y + 459) toBeRemoved.add(p);
			}

			for(Coin c : coinArray){
				c.update(delta);
				if(Intersector.overlaps(c.bounds, playerCoinRect)){
					if(game.soundOn) assets.coinS.play();
					game.coins+=5;
					score+=5;
					cToRemove.add(c);
				}
			}
			if (cToRemove.size() > 0) {
				for (Coin c : cToRemove) coinArray.remove(c);
				cToRemove.clear();
			}

			if(toBeRemoved.size() > 0){
				for(Platform p : toBeRemoved) platformArray.remove(p);
				toBeRemoved.clear();
				// Adds one row per frame in which anything was removed; both halves of a row share
				// y, so they normally leave together.
				createPlatform();
			}
		}
	}

	/**
	 * pRect.y is the row y minus 20, so the player ends at the row y minus 4.
	 */
	public void hitPlatform(Platform p) {
		onPlatform = true;
		vSpeed = 0;
		player.y = p.pRect.y + 16;
	}

	public void drawGame() {
		// The background is drawn opaque with blending off, then blending is restored for the
		// sprites.
		batch.disableBlending();
		batch.draw(assets.falldownBk, 0, 0, assets.w(assets.falldownBk), assets.h(assets.falldownBk));
		batch.enableBlending();
		batch.end();
		cam.update();
		// The world is drawn through the scrolling camera, then the HUD through a fixed 480x800
		// projection.
		batch.setProjectionMatrix(cam.combined);
		batch.begin();
		drawClouds();
		for (Platform p : platformArray) p.draw();
		for (Coin c : coinArray) c.draw();
		// The standing sprite shows while vSpeed is above -1, the airborne one otherwise.
		if(vSpeed > -1) {
			batch.draw(assets.falldownMoyR, player.x, player.y, assets.w(assets.falldownMoyR), assets.h(assets.falldownMoyR));
		} else {
			batch.draw(assets.falldownAirR, player.x, player.y, assets.w(assets.falldownAirR), assets.h(assets.falldownAirR));
		}
		batch.end();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);

		if(!instructions && !gameOver) batch.end();
	}

	public void drawClouds() {
		for (int i = 0; i < 3; i++) {
			cloudsY[i] += cloudsSpeed[i] * delta * camSpeed/20;
			cloudsX[i] += cloudsSpeed[i] * delta;
			// Clouds drift up and right, rising faster as camSpeed grows; past x 500 or y 800 a
			// cloud respawns left and below with size 0.6–1.3 and speed 2–22.
			if (cloudsX[i] > 500 || cloudsY[i] > 800) {
				cloudsX[i] = gen.nextFloat() * -150;
				cloudsY[i] = -50 - gen.nextFloat() * 200;
				cloudsSize[i] = gen.nextFloat() * 0.7f + 0.6f;
				cloudsSpeed[i] = gen.nextFloat() * 20 + 2;
			}
			batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR) * cloudsSize[i],
					assets.h(assets.blockCloudR) * cloudsSize[i]);
		}
	}

	private void loadGameOver() {
		if (game.soundOn) assets.victoryS.play();
		// A diamond is awarded only if the run scored.
		if (score > 0) game.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}

	/**
	 * Moves each alpha toward its target at ALPHA_SPEED per second and clamps it; e.g.
	 * instructions at 1 with delta 0.5 drops to 0.5. Reaching a lower target ends that overlay's
	 * mode.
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
					} else if (i == ALPHA_OVER) gameOver = false;
				}
			} else if (targetAlpha[i] > alpha[i]) {
				alpha[i] += delta * ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]) alpha[i] = targetAlpha[i];
			}
		}
	}

	/**
	 * A platform's collision rectangle is 20 tall and ends at the row y, its sprite is drawn 30
	 * below the rectangle, and it has a 40% chance to spawn a coin.
	 */
	private class Platform {

		Rectangle pRect = new Rectangle();

		Platform(float x, float y) {
			pRect.set(x, y - 20, assets.w(assets.falldownPlatformR), 20);
			if (gen.nextFloat() < 0.4) {
				coinArray.add(new Coin(x + 33, y + 40));
			}
		}

		public void draw() {
			batch.draw(assets.falldownPlatformR, pRect.x, pRect.y - 30, assets.w(assets.falldownPlatformR),
					assets.h(assets.falldownPlatformR));
		}
	}

	/**
	 * Coins cycle 10 frames at 0.08 s each, and resetting coinT to 0 drops any overflow time.
	 */
	private class Coin {

		private float coinT;
		private int coinF;

		Circle bounds = new Circle();

		Coin(float x, float y) {
			// Clamps x to 5..400 so coins from off-screen platforms stay reachable.
			if (x > 480 - 80) x = 480 - 80;
			if (x < 5) x = 5;
			bounds.set(x, y, 25);
		}

		public void update(float delta) {
			coinT += delta;

			if (coinT > 0.08f) {
				coinT = 0;
				coinF++;
				if (coinF > 9) coinF = 0;
			}
		}

		public void draw() {
			batch.draw(assets.coinR[coinF], bounds.x, bounds.y, assets.w(assets.coinR[coinF]),
					assets.h(assets.coinR[coinF]));
		}
	}
}
