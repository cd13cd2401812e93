/*
 * Runs a vertical jumping mini-game with libGDX and Spine: each frame, update() reads touch or
 * tilt input, steps gravity and collisions, scrolls the camera, and draws the scene or an overlay.
 * The player bounces automatically on the ground and on platforms. Removing a platform spawns one
 * new platform above, and the platform count switches the scene to a heaven zone and later a space
 * zone. Two overlays, instructions and game over, fade in and out through setAlpha(), and clearing
 * their flags lets play continue. Platform and Coin are inner classes that read the outer delta,
 * batch and assets.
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

public class JumpGame {
	
	public boolean active;
	private boolean inHeaven, inSpace, jumpedOnFinalPlatform, instructions, gameOver;
	/**
	 * vSpeed and hSpeed are in world units per second. red, green and blue are 0–255 sky
	 * components that are divided by 255 when the screen is cleared. maxY is the highest point the
	 * player has reached, and platformY is where the next platform will be placed.
	 */
	float vSpeed, hSpeed, delta, red=178, green=224, blue=235, collisionT, maxY, platformY;
	private float[] cloudsY = new float[] {600, 400, 500};
	private float[] cloudsX = new float[] {-200, -200, -200};
	private float[] cloudsSpeed = new float[] {3, 5, 10};
	private float[] cloudsSize = new float[] {0.5f, 0.8f, 1};
	private float[] starX = new float[] {50, 150, 250, 350, 400, 20, 120, 220, 370, 410, 50, 150, 250, 350, 400, 20, 120, 220, 370, 410};
	private float[] starY = new float[] {40, 80, 230, 30, 50, 120, 690, 130, 490, 750, 530, 510, 480, 650, 500, 680, 755, 650, 600, 620};
	private float[] starSize = new float[starY.length];
	float starAlpha, vDelta;
	Random gen = new Random();
	private int score, platforms, record;
	/**
	 * vDelta holds the most recent rise of maxY.
	 */
	Platform pToBeRemoved;

	protected static final float groundY = -75;
	protected static final int PLATFORM_OFFSET = 260;
	protected static final int ALPHA_INSTR = 0,
							   ALPHA_OVER = 1;
	
	/**
	 * Fade speeds in alpha per second, indexed by ALPHA_INSTR and ALPHA_OVER. The game-over
	 * overlay fades in 0.5 seconds and the instructions overlay in 1 second.
	 */
	protected static final float[] ALPHA_SPEED = new float[] {1, 2};
	private float[] alpha = {1, 0};
	private float[] targetAlpha = {1, 0};
	/**
	 * Button hit areas in the 480×800 virtual screen space that update() maps touches into.
	 */
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);
	Vector3 camTarget = new Vector3();
	Vector2 player = new Vector2();
	Rectangle playerRect = new Rectangle();
	Rectangle groundRect = new Rectangle(0, groundY, 480, 60);
	ArrayList<Platform> platformArray = new ArrayList<Platform>();
	/**
	 * Items to delete are collected here and removed after the loop ends, because removing from an
	 * ArrayList inside its for-each loop throws ConcurrentModificationException.
	 */
	ArrayList<Platform> toBeRemoved = new ArrayList<Platform>();
	ArrayList<Coin> coinArray = new ArrayList<Coin>();
	ArrayList<Coin> cToRemove = new ArrayList<Coin>();
	
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	OrthographicCamera cam;
	
	Skeleton victorySkel;
	AnimationState victoryState;
	
	JumpGame(RenderGame game) {
		this.game = game;
		batch = game.batch;
		assets = game.assets;
		renderer = new SkeletonRenderer();
		cam = new OrthographicCamera();
		cam.setToOrtho(false, 480, 800);
		
		// Loads the saved best score. dispose() writes it back under the same key.
		record = game.prefs.getInteger("jump_record");
		
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
		
		for(int i = 0; i < starY.length; i++) {
			// Each star gets a random scale in [0.5, 1.0).
			starSize[i] = (gen.nextFloat() * 0.5f) + 0.5f;
		}
	}
	
	/**
	 * Starts a fresh round with the instructions overlay fully opaque. Play waits until that
	 * overlay fades out.
	 */
	public void reset() {
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		// Puts the world back to its starting state. newGame() places one fixed first platform and
		// three random ones 260 units apart, beginning at y 175. Clouds are pushed off-screen so
		// the next drawClouds() respawns them above.
		cam.position.set(240, 325, 0);
		score = 0;
		player.set(200, 100);
		maxY = 325;
		red = 178;
		green = 224;
		blue = 235;
		hSpeed = 0;
		vSpeed = 0;
		starAlpha = 0;
		inSpace = false;
		inHeaven = false;
		jumpedOnFinalPlatform = false;
		platformArray.clear();
		coinArray.clear();
		platforms = 0;
		platformY = 175;
		createFirstPlatform();
		createPlatform();
		createPlatform();
		createPlatform();
		resetClouds();
	}
	
	public void dispose() {
		game.prefs.putInteger("jump_record", record);
		active = false;
		assets.loadJumpGame(false);
		game.disposeMiniGame();
	}
	
	public void jump() {
		if(game.soundOn) assets.jumpS.play(0.2f);
		vSpeed = 780;
		// The collision sprite is shown for a quarter second after each bounce. From 780 units per
		// second against 1050 of gravity, a bounce rises about 780²/(2·1050) ≈ 290 units, which
		// clears the 260-unit platform spacing.
		collisionT = 0.25f;
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Maps the touch point into the 480×800 virtual space and flips y so it grows upward. For
		// example, on a 1080-pixel-wide screen a touch at x 540 maps to 240.
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f) / Gdx.graphics.getHeight();
		boolean touched = Gdx.input.justTouched();
		
		// Back exits only while game.delay is negative.
		if(Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0) {
			dispose();
			return;
		}
		setAlpha();
		
		Gdx.graphics.getGL20().glClearColor(red / 255, green / 255, blue / 255, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		
//		** Drawing Game **
		batch.begin();
			drawGame();
			// The physics below runs only when neither overlay is up. In that branch, drawGame()
			// has already ended the batch, which is why the branch returns early.
			if(!instructions && !gameOver) {
		
//		** Game **
		if(vSpeed > -600) vSpeed -= 1050 * delta;
		// On desktop the arrow keys set a fixed ±380 speed. Elsewhere the speed follows the device
		// tilt, negated and scaled by 110.
		if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
			if(Gdx.input.isKeyPressed(Input.Keys.DPAD_LEFT)) hSpeed = -380;
			else if(Gdx.input.isKeyPressed(Input.Keys.DPAD_RIGHT)) hSpeed = 380;
			else hSpeed = 0;
		} else {
			hSpeed = -Gdx.input.getAccelerometerX() * 110;
		}
		
		player.x += hSpeed * delta;
		player.y += vSpeed * delta;
		// The collision box is a 102×20 strip at the player's base, so only the feet register
		// landings.
		playerRect.set(player.x, player.y, 102, 20);
		
		// Landing counts only while falling (vSpeed ≤ 0), so the player passes up through things
		// from below.
		if(vSpeed <= 0 && Intersector.overlaps(playerRect, groundRect)) jump();
		
		// Wraps horizontally once the 102-wide sprite is fully off one edge, moving it to the
		// other edge.
		if(player.x < -102) player.x = 480;
		if(player.x > 480) player.x = -102;
		
		// The round ends when the player falls 500 units below the highest point reached.
		if(player.y < maxY - 500) loadGameOver();
		
		if(player.y > maxY) {
			vDelta = player.y - maxY;
			maxY = player.y;
		}
		// The camera follows only the maximum height and closes half the gap each frame, so it
		// never scrolls down after a fall.
		camTarget.set(240, maxY, 0);
		cam.position.lerp(camTarget, 0.5f);
		cam.update();
		
//		Changing Color
		if(inHeaven) {
			// The heaven sky brightens toward (207, 225, 252) at 10 units per second per channel.
			// The space sky below darkens toward (11, 11, 50) faster.
			if(red < 207) {
				red += 10 * delta;
				if(red > 207) red = 207;
			}
			if(green < 225) {
				green += 10 * delta;
			}
			if(green > 225) green = 225;
			if(blue < 252) {
				blue += 10 * delta;
				if(blue > 252) blue = 252;
			} 
		} else if(inSpace){
			if(red > 11) {
				red -= 50 * delta;
				if(red < 11) red = 11;
			}
			if(green > 11) {
				green -= 50 * delta;
			}
			if(green < 11) green = 11;
			if(blue > 50) {
				blue -= 40 * delta;
				if(blue < 50) blue = 50;
			} 
		}
		
		for(Platform p : platformArray) {
			p.update();
			
			// Touching the FINAL platform pays 30 points and 30 coins once per round. Every later
			// landing on it is a normal bounce.
			if(vSpeed <= 0 && Intersector.overlaps(playerRect, p.pRect)) {
				if(p.type == Platform.FINAL) {
					if(!jumpedOnFinalPlatform) {
						jumpedOnFinalPlatform = true;
						score += 30;
						game.coins += 30;
						if(game.soundOn) assets.heavenS.play(0.7f);
					}
					jump();
				} else jump();
				
				// A cracked platform breaks after one landing.
				if(p.type == Platform.CRACKED) toBeRemoved.add(p);
			}
			// Platforms more than 550 below maxY are discarded.
			if(p.pRect.y < maxY - 550) toBeRemoved.add(p);
		}
		
		for(Coin c : coinArray) {
			c.update();
			if(Intersector.overlaps(c.bounds, playerRect)) {
				if(game.soundOn) assets.coinS.play(0.6f);
				score += 5;
				game.coins += 5;
				cToRemove.add(c);
			}
		}
		// Counts down the collision-sprite timer that jump() set.
		collisionT -= delta;
		
//		Deleting Assets
		if(cToRemove.size() > 0) {
			for(Coin c : cToRemove) {
				coinArray.remove(c);
			}
			cToRemove.clear();
		}
		// Removing any number of platforms in one frame spawns exactly one new platform. The 51st
		// and 101st platforms are special: the 51st opens heaven and the 101st opens space.
		if(toBeRemoved.size() > 0) {
			for(Platform p : toBeRemoved) {
				platformArray.remove(p);
			}
			toBeRemoved.clear();
			if(platforms == 50) createHeavenPlatform();
			else if(platforms == 100) createSpacePlatform();
			else createPlatform();
		}
		// the batch was already ended in drawGame
		return;
		
//			** Game Over **
			}
			else if(!instructions){
		// Game-over overlay: a black backdrop and a Spine animation, both faded by the overlay
		// alpha.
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
		
		// The best score updates while the game-over screen is showing.
		if(score > record) record = score;
		
				// Play restarts with gameOver still true, so the overlay stays up while it fades
				// to 0. setAlpha() then clears gameOver and play continues.
				if(touched) {
					if(playCircle.contains(x, y)) {
						newGame(false, true);
						targetAlpha[ALPHA_OVER] = 0;
					}
					if(exitCircle.contains(x, y)) {
						dispose();
					}
				}
		
//			** Instructions **
			} else {
				// Instructions overlay. Tapping play fades it out, and setAlpha() hides it when
				// the fade ends.
				batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
				if(touched) {
					if(playCircle.contains(x, y)) targetAlpha[ALPHA_INSTR] = 0;
					if(exitCircle.contains(x, y)) {
						dispose();
						assets.loadInstructions(-1);
					}
				}
			}
		batch.setColor(1, 1, 1, 1);
		batch.end();
	}
	
	public void createSpacePlatform() {
		// The platform is built before the zone flags change. So it keeps the previous zone's
		// width and look, and only later platforms are narrowed to 100.
		platformArray.add(new Platform(112, platformY, Platform.ENTER_SPACE));
		platformY += PLATFORM_OFFSET;
		inHeaven = false;
		inSpace = true;
		platforms++;
	}
	
	public void createHeavenPlatform() {
		// A FINAL platform is 283 wide and its zone flag flips after it is built. It is the only
		// platform that pays the one-time bonus.
		platformArray.add(new Platform(112, platformY, Platform.FINAL));
		platformY += PLATFORM_OFFSET;
		inHeaven = true;
		platforms++;
	}
	
	public void drawGame() {
		cam.update();
		// World items are drawn with the camera's projection.
		batch.setProjectionMatrix(cam.combined);
		
		batch.draw(assets.jumpBk, 0, -80, assets.w(assets.jumpBk), assets.h(assets.jumpBk));
		
		// Stars are drawn with a fixed screen projection so they stay on screen as the camera
		// climbs. The camera projection is then restored for the world items that follow.
		if(inSpace) {
			batch.end();
			batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
			batch.begin();
			drawStars();
			batch.end();
			batch.begin();
			batch.setProjectionMatrix(cam.combined);
		}
		
		drawClouds();
		
		for(Platform p : platformArray) {
			p.draw();
		}
		
		for(Coin c : coinArray) {
			c.draw();
		}
		
		if(collisionT > 0) {
			batch.draw(assets.jumpCollisionR, player.x, player.y, assets.w(assets.jumpCollisionR), assets.h(assets.jumpCollisionR));
		} else {
			batch.draw(assets.jumpMoyR, player.x, player.y, assets.w(assets.jumpMoyR), assets.h(assets.jumpMoyR));
			// The eyes shift with velocity. At full sideways speed, 380/100 moves them 3.8 units.
			batch.draw(assets.jumpEyesR, player.x + 17 + (hSpeed / 100), player.y + 38 + (vSpeed / 150), assets.w(assets.jumpEyesR), assets.h(assets.jumpEyesR));
		}
		
		batch.end();
		// The HUD is drawn with a fixed 480×800 projection, and the overlays drawn afterwards use
		// it too.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);
		
		// overlays keep drawing after this, the running game does not
		if(!instructions && !gameOver) batch.end();
	}
	

	
	public void drawStars() {
		// Stars fade in at 0.08 alpha per second up to 0.5, which takes about 6.25 seconds. They
		// drift down 7 units per second and wrap from below −10 back to 820.
		if(starAlpha < 0.5f) {
			starAlpha += delta * 0.08f;
			if(starAlpha > 0.5f) starAlpha = 0.5f;
		}
		for(int i = 0; i < 20; i++) {
			batch.setColor(1, 1, 1, starAlpha);
			batch.draw(assets.jumpSpaceStarR, starX[i], starY[i], assets.w(assets.jumpSpaceStarR) / 2, assets.h(assets.jumpSpaceStarR) / 2, 
					assets.w(assets.jumpSpaceStarR), assets.h(assets.jumpSpaceStarR), starSize[i], starSize[i], 0);
			starY[i] -= delta * 7;
			if(starY[i] < -10) starY[i] = 820;
			batch.setColor(1, 1, 1, 1);
		}
	}
	
	private void resetClouds() {
		for(int i = 0; i < 3; i++) {
			// 500 is past the 485 threshold in drawClouds(), so every cloud respawns on the next
			// frame, provided neither zone flag is set.
			cloudsX[i] = 500;
		}
	}
	
	public void drawClouds() {
		for(int i = 0; i < 3; i++) {
			cloudsX[i] += cloudsSpeed[i] * delta;
			// Clouds drift right and respawn only outside heaven and space. A respawned cloud is
			// placed 400–1000 units above maxY, scaled 0.6–1.3, and moves at 2–22 units per
			// second.
			if((cloudsX[i] > 485 || cloudsY[i] < cam.position.y - 465) && !inHeaven && !inSpace) {
				cloudsX[i] = -200;
				cloudsY[i] = 400 + (gen.nextFloat() * 600) + maxY;
				cloudsSize[i] = (gen.nextFloat() * 0.7f) + 0.6f;
				cloudsSpeed[i] = gen.nextFloat() * 20 + 2;
			}
			batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR) * cloudsSize[i], assets.h(assets.blockCloudR) * cloudsSize[i]);
		}
	}
	
	/**
	 * Awards a diamond if anything was scored, then starts the looping "Rain" animation and fades
	 * the game-over overlay in from 0.
	 */
	private void loadGameOver() {
		if(game.soundOn) assets.victoryS.play();
		if(score > 0) game.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	
	public void createFirstPlatform() {
		// The ENTER_SPACE type is turned into SOLID by the constructor. So the first platform is
		// fixed, never moves and carries no coin.
		platformArray.add(new Platform(20, platformY, Platform.ENTER_SPACE));
		platformY += PLATFORM_OFFSET;
		platforms++;
	}
	
	public void createPlatform() {
		// x falls in [0, 333).
		float x = (gen.nextFloat() * 333);
		platformArray.add(new Platform(x, platformY, Platform.SOLID));
		platformY += PLATFORM_OFFSET;
		platforms++;
	}
	
	/**
	 * Moves each overlay alpha toward its target at its own speed and clamps it there. A finished
	 * fade-out clears that overlay's flag, which resumes play. Fade-ins only clamp.
	 */
	public void setAlpha() {
		for(int i = 0; i < ALPHA_SPEED.length; i++) {
			if(targetAlpha[i] < alpha[i]) {
				alpha[i] -= delta * ALPHA_SPEED[i];
				if(alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if(i == ALPHA_INSTR){
						assets.loadInstructions(-1);
						instructions = false;
					} else if(i == ALPHA_OVER) {
						gameOver = false;
					}
				}
			} else if(targetAlpha[i] > alpha[i]) {
				alpha[i] += delta * ALPHA_SPEED[i];
				if(alpha[i] >= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}
	
	
	/**
	 * A landing platform. Its type, size, motion range and coin are chosen once in the
	 * constructor. The zone flags are copied at construction, so the platform keeps its zone's
	 * look after the zone changes.
	 */
	private class Platform{
		
//		Platform Types
		protected static final int SOLID = 0,
								   MOVING = 1,
								   CRACKED = 2,
								   FINAL = 3,
								   ENTER_SPACE = 4;
		
		protected final float PLATFORM_HEIGHT = 40;
		
		float width = 180;
		Rectangle pRect = new Rectangle();
		boolean right;
		int type;
		boolean heaven, space;
		float startingPos, targetPos;
		
		Platform(float x, float y, int type) {
			// Widths are 180 by default, 283 for FINAL, and 100 while in space.
			if(type == FINAL) width = 283; if(inSpace) width = 100;
			heaven = inHeaven; space = inSpace;
			pRect.set(x, y, width, PLATFORM_HEIGHT);
			
			if(type == FINAL) this.type = type;
			else if(type == ENTER_SPACE) this.type = SOLID;
			else {
				// Above y 1000 the random type is SOLID, MOVING or CRACKED. Below that it is only
				// SOLID or MOVING.
				if(y > 1000) this.type = gen.nextInt(3);
				else this.type = gen.nextInt(2);
				
				if(this.type == MOVING) {
					if(heaven) {
						// A moving platform travels toward screen centre: 100 units normally, 150
						// in heaven, 180 in space. For example, x 300 in the normal zone gives a
						// target of 200 and right set to false.
						if(x > 240) targetPos = x - 150; else targetPos = x + 150;
					} else if(space) { 
						if(x > 240) targetPos = x - 180; else targetPos = x + 180;
					} else {
						if(x > 240) targetPos = x - 100; else targetPos = x + 100;
					}
					startingPos = x;
					if(targetPos > startingPos) right = true; else right = false;
				} else {
					// Non-moving platforms get a coin 60% of the time, placed 72 units up and
					// centred on the 180 or 100 width.
					if(gen.nextFloat() < 0.6f) {
						if(space) {
							coinArray.add(new Coin(x + 50, y + 72));
						} else {
							coinArray.add(new Coin(x + 90, y + 72));
						}
					}
				}
			}
		}
		
		public void update() {
			if(type == MOVING) {
				float speed = 60;
				if(heaven) speed = 180;
				else if(space) speed = 320;
				// Moves at 60, 180 or 320 units per second by zone. The direction flips after the
				// platform passes either end of its range.
				if(right) pRect.x += speed * delta; else pRect.x -= speed * delta;
				if(targetPos > startingPos) {
					if(pRect.x > targetPos) right = false;
					if(pRect.x < startingPos) right = true;
				} else if(targetPos < startingPos) {
					if(pRect.x < targetPos) right = true;
					if(pRect.x > startingPos) right = false;
				}
			}
		}
		
		public void draw() {
			if(type == CRACKED) {
				if(heaven) batch.draw(assets.jumpHeavenWeakR, pRect.x, pRect.y, assets.w(assets.jumpHeavenWeakR), assets.h(assets.jumpHeavenWeakR));
				else if(space) batch.draw(assets.jumpSpaceWeakR, pRect.x, pRect.y, assets.w(assets.jumpSpaceWeakR), assets.h(assets.jumpSpaceWeakR));
				else batch.draw(assets.jumpPlatformWeakR, pRect.x, pRect.y, assets.w(assets.jumpPlatformWeakR), assets.h(assets.jumpPlatformWeakR));
			} else if(type == FINAL) {
				batch.draw(assets.jumpGateR, pRect.x - 41, pRect.y - 56, assets.w(assets.jumpGateR), assets.h(assets.jumpGateR));
			} else if(heaven) {
				batch.draw(assets.jumpHeavenR, pRect.x, pRect.y, assets.w(assets.jumpHeavenR), assets.h(assets.jumpHeavenR));
			} else if(space) {
				batch.draw(assets.jumpSpaceR, pRect.x, pRect.y, assets.w(assets.jumpSpaceR), assets.h(assets.jumpSpaceR));
			} else {
				batch.draw(assets.jumpPlatformR, pRect.x, pRect.y, assets.w(assets.jumpPlatformR), assets.h(assets.jumpPlatformR));
			}
		}
	}
	
	/**
	 * A spinning coin collected by overlap with the player's strip. It cycles through ten
	 * animation frames and is drawn centred on its circle.
	 */
	private class Coin{
		private float coinT;
		private int coinF;
		Circle bounds = new Circle();
		
		Coin(float x, float y) {
			bounds.set(x, y, 25);
		}
		
		public void update() {
			coinT += delta;
			// Advances one frame every 0.08 seconds and wraps after frame 9.
			if(coinT > 0.08f) {
				coinT = 0;
				coinF++;
				if(coinF > 9) coinF = 0;
			}
		}
		
		public void draw() {
			batch.draw(assets.coinR[coinF], bounds.x - assets.w(assets.coinR[coinF]) / 2, bounds.y - assets.h(assets.coinR[coinF]) / 2, 
					assets.w(assets.coinR[coinF]), assets.h(assets.coinR[coinF]));
		}
	}
}
