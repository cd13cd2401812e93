/*
 * A side-scrolling submarine mini-game advanced once per frame by update. It maps touch input to
 * an 800x480 virtual screen and fades the instruction and game-over overlays through paired alpha
 * and targetAlpha arrays. Between overlays it moves the player, runs the spawners, steps the
 * entities and resolves collisions. update begins the batch, and drawGame ends it only during
 * play, so the overlay branches can draw on top before ending it themselves. Fish, Enemy, Shot and
 * Explosion are inner classes that share the outer batch, assets, random generator and delta,
 * which update sets first. The best score is read from preferences at construction and written
 * back on dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class SubmarineGame {
	Random gen = new Random();
	
	/**
	 * GRAVITY and ASCEND are velocity changes per frame at 60 fps, scaled by delta*60: at delta
	 * 1/60, holding a touch adds 18 to accY each frame until it reaches the 300 cap.
	 */
	protected static final float GRAVITY = -14f;
	protected static final float ASCEND = 18f;
	protected static final int ALPHA_INSTR = 0;
	protected static final int ALPHA_OVER = 1;

	/**
	 * Fade rates in alpha per second, indexed by ALPHA_INSTR and ALPHA_OVER, so the instruction
	 * overlay takes 1 s to fade fully and the game-over overlay 0.5 s.
	 */
	protected static final float[] ALPHA_SPEED = {1.0f, 2.0f};
	/**
	 * setAlpha moves each alpha toward its targetAlpha, and reaching a lower target is what closes
	 * the matching overlay.
	 */
	private float[] alpha = {1.0f, 0.0f};
	private float[] targetAlpha = {1.0f, 0.0f};
	private float accY;
	private float delta;

	public boolean active;
	private boolean instructions;
	private boolean gameOver;

	Vector2 player = new Vector2();
	Rectangle playerRect = new Rectangle();
	
	/**
	 * Button hit areas in virtual 800x480 coordinates, shared by the instruction and game-over
	 * overlays.
	 */
	Circle playCircle = new Circle(503, 75, 60);
	Circle exitCircle = new Circle(296, 75, 60);
	
	private int score;
	private int record;
	/**
	 * Counts live enemies and stops the enemy spawn timer while three are on screen.
	 */
	private int enemies;
	private int lives;
	
	private float shootCD;
	private float muzzleTimer;
	
	private float spawnEnemyCD;
	private float spawnFishCD;
	
	protected static final int SHOT_PLAYER = 0;
	protected static final int SHOT_ENEMY = 1;
	
	ArrayList<Enemy> enemyArray = new ArrayList<Enemy>();
	ArrayList<Enemy> toBeRemoved = new ArrayList<Enemy>();
	ArrayList<Shot> shotArray = new ArrayList<Shot>();
	ArrayList<Shot> shotToRemove = new ArrayList<Shot>();
	ArrayList<Fish> fishArray = new ArrayList<Fish>();
	ArrayList<Fish> fishToRemove = new ArrayList<Fish>();
	ArrayList<Explosion> explArray = new ArrayList<Explosion>();
	
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	Skeleton victorySkel;
	AnimationState victoryState;
	
	SubmarineGame(RenderGame game) {
		this.game = game;
		this.batch = game.batch;
		this.assets = game.assets;
		
		renderer = new SkeletonRenderer();
		
		// Preferences.getInteger returns 0 when the key has never been stored, so the first run
		// starts with a record of 0.
		record = game.prefs.getInteger("submarine_record");
		
		victorySkel = new Skeleton(assets.victLandData);
		victorySkel.setX(400);
		victorySkel.setY(240);
		
		victoryState = new AnimationState(new AnimationStateData(assets.victLandData));
	}
	
	/**
	 * A previous fade leaves the instruction alpha at 0, so it is forced back to opaque for the
	 * overlay to show again.
	 */
	public void reset() {
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1.0f;
		targetAlpha[ALPHA_INSTR] = 1.0f;
	}
	
	public void spawnFish() {
		// The next fish comes 3.8 to 9.3 s later, at a height between 40 and 440, starting
		// off-screen at x 950.
		spawnFishCD = 3.8f + gen.nextFloat() * 5.5f;
		float y = 40 + gen.nextFloat() * 400f;
		fishArray.add(new Fish(950, y, assets.submarineFishR));
	}
	
	public void spawnEnemy() {
		// The next enemy is scheduled 2.4 to 5.2 s later, though the timer only runs while fewer
		// than three enemies are alive.
		spawnEnemyCD = 2.4f + gen.nextFloat() * 2.8f;
		float y = 40 + gen.nextFloat() * 400f;
		enemyArray.add(new Enemy(950, y, assets.submarineEnemyR));
		enemies++;
	}
	
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		player.set(65, 240);
		score = 0;
		lives = 3;
		accY = 0;
		// Reset to 0 together with clearing enemyArray so the count matches the list.
		enemies = 0;
		explArray.clear();
		enemyArray.clear();
		shotArray.clear();
		fishArray.clear();
		spawnEnemyCD = 3.0f;
		spawnFishCD = 2.5f;
	}

	/**
	 * Saves the record, unloads the mini-game's assets and hands control back to the game.
	 */
	public void dispose() {
		game.prefs.putInteger("submarine_record", record);
		this.active = false;
		assets.loadSubmarine(false);
		game.disposeMiniGame();
	}

	public void update(float delta) {
		this.delta = delta;
		// Scales screen pixels to 800x480 and flips y, because input y runs downward; on a
		// 1600x960 screen a touch at (800, 240) becomes (400, 360).
		float x = Gdx.input.getX()*800f/Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight()-Gdx.input.getY())*480f/Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();

		// The back key acts only while game.delay is negative.
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0) { 
			dispose();
		}
		else {
			// Fades are advanced before drawing so this frame uses the new alpha values.
			setAlpha();
		    Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
		    Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
	 
		    batch.begin();
		    drawGame();
	
		    // Play sets the target to 0, and setAlpha clears instructions once the fade reaches
		    // it, which starts the game.
		    if (instructions) {
		    	batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
		    	batch.draw(assets.blackR, 0, 0, 800, 480);
		    	batch.draw(assets.instructionsR, 235, -65, assets.w(assets.instructionsR), 
			    		assets.h(assets.instructionsR));
		    	if(justTouched) {
		    		if(playCircle.contains(x, y)) {
		    			targetAlpha[ALPHA_INSTR] = 0;
		    		}
		    		if(exitCircle.contains(x,y)) {
		    			dispose();
		    			assets.loadInstructions(-1);
		    		}
		    	}
		    	batch.setColor(1, 1, 1, 1);
		    	batch.end();
		    }
		    else if (gameOver) {
		    	batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
		    	batch.draw(assets.blackR, 0, 0, 800, 480);
		    	victoryState.update(delta);
				victoryState.apply(victorySkel); 
				victorySkel.updateWorldTransform();
				victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
				renderer.draw(batch, victorySkel);
				assets.font.setColor(1,  1,  1,  alpha[ALPHA_OVER]);
				assets.font.getData().setScale(1.3f);
		    	assets.font.draw(batch, Integer.toString(score), 0,  231, 747, Align.center, true);
		    	assets.font.setColor(1, 1, 1, 1);
		    	
		    	// The record is updated while the overlay shows, so dispose saves it.
		    	if (score > record) { record = score; }
		    	
		    	if(justTouched) {
		    		if(playCircle.contains(x, y)) {
		    			// gameOver stays true so the overlay keeps drawing while it fades out;
		    			// setAlpha clears it at alpha 0, revealing the fresh game underneath.
		    			newGame(false, true);
		    			targetAlpha[ALPHA_OVER] = 0;
		    		}
		    		if(exitCircle.contains(x,y)) {
		    			dispose();
		    		}
		    	}
		    	
		    	batch.setColor(1, 1, 1, 1);
		    	batch.end();
		    }

		    else {

		    	// Holding a touch raises the sub and releasing lets it sink, with speed capped at
		    	// 300 in either direction.
		    	if (Gdx.input.isTouched()) {
					accY += ASCEND * delta * 60;
					if (accY > 300) { accY = 300; }
				}
				else {
					accY += GRAVITY * delta * 60;
					if (player.y > 20 && accY < -300) { accY = -300; }
				}
				player.y += accY * delta;
				// Height is held between 40 and 450, and velocity is zeroed at the edge so it does
				// not build up there.
				if (player.y < 40) { accY = 0; player.y = 40; }
				if (player.y > 450) { player.y = 450; accY = 0; }
				
				// Shots
				shootCD += delta;
				// The sub fires by itself every 0.4 s and shows a muzzle flash for 0.1 s.
				if (shootCD > 0.4f) {
					shotArray.add(new Shot(50 + player.x, player.y - 13, SHOT_PLAYER, assets.submarineShotR));
					muzzleTimer = 0.1f;
					shootCD = 0; }
				if (muzzleTimer > 0) { muzzleTimer -= delta; }
				
				//Game logic
				if (spawnEnemyCD >= 0) {
					if (enemies < 3) {
						spawnEnemyCD -= delta;
						if (spawnEnemyCD < 0) { spawnEnemy(); }
					}
				}
				if (spawnFishCD >= 0) {
					spawnFishCD -= delta;
					if (spawnFishCD < 0) { spawnFish();}
				}
				// The player's hitbox is a rectangle centred on the position and rebuilt each
				// frame before collisions are checked.
				playerRect.set(player.x - assets.w(assets.submarinePlayerR)/2, 
						player.y - assets.h(assets.submarinePlayerR)/2, 
						assets.w(assets.submarinePlayerR), assets.h(assets.submarinePlayerR));
				// lives is checked before this frame's hits, so losing the last life starts the
				// game-over on the following frame.
				if (lives <= 0) {
					loadGameOver();
				}
				// A fish that hits the sub costs a life, and it is marked inactive so it cannot
				// hit again before it is removed.
				for (Fish f : fishArray) {
					f.update();
					if (f.active && Intersector.overlaps(f.bounds, playerRect)) {
						lives--;
						explArray.add(new Explosion(player.x + 20, player.y, assets.submarineExplosionR));
						f.active = false;
						fishToRemove.add(f);
						if (game.soundOn) { assets.submarineExplosionS.play(0.7f); }
					}
				}
				// Explosions lose 2 alpha per second and are dropped once they are fully
				// transparent.
				for(int i = 0; i < explArray.size(); i++) {
					Explosion e = explArray.get(i);
					e.update();
					if (e.alpha <= 0) { explArray.remove(e); }
				}
				// Each player shot that hits scores 2 points and 2 coins and removes 1 health; an
				// enemy starts with 5, so sinking it yields 10. An enemy reaching 0 health is
				// queued on its next update.
				for (Enemy e : enemyArray) {
					e.update();
					if (e.health <= 0) {
						toBeRemoved.add(e);
					}
					for (Shot s : shotArray) {
						if (s.type == SHOT_PLAYER && s.active && Intersector.overlaps(s.bounds, e.bounds)) {
							score += 2;
							game.coins += 2;
							if (game.soundOn) { assets.submarineExplosionS.play(0.7f); }
							explArray.add(new Explosion(s.pos.x, s.pos.y, assets.submarineExplosionR));
							e.health--;
							s.active = false;
							shotToRemove.add(s);
						}
					}
				}
				// An enemy missile that hits the sub costs a life and leaves an explosion where it
				// struck.
				for (Shot s : shotArray) {
					s.update();
					if (s.active && s.type == SHOT_ENEMY && Intersector.overlaps(playerRect, s.bounds)) {
						explArray.add(new Explosion(s.pos.x, s.pos.y, assets.submarineExplosionR));
						lives--;
						s.active = false;
						shotToRemove.add(s);
					}
				}

				// Removals are queued during iteration and applied here, because removing from a
				// list inside its for-each loop throws ConcurrentModificationException.
				if (shotToRemove.size() > 0) {
					for (Shot s : shotToRemove) { shotArray.remove(s); }
					shotToRemove.clear();
				}
				if (toBeRemoved.size() > 0) {
					for (Enemy e : toBeRemoved) {
						enemyArray.remove(e);
						// Each removed enemy frees a slot below the cap of three.
						enemies--;
					}
					toBeRemoved.clear();
				}
				if (fishToRemove.size() > 0) {
					for (Fish f : fishToRemove) { fishArray.remove(f); }
					fishToRemove.clear();
				}
				
		    }
		}
	}
	
	public void drawGame() {
		// The background is drawn with blending off and blending is turned back on for the
		// sprites.
		batch.disableBlending();
		batch.draw(assets.submarineBk, 0, 0, 800, 480);
		batch.enableBlending();

		for (Fish f : fishArray) {
			f.draw();
		}
		for (Enemy e : enemyArray) {
			e.draw();
		}
		for (Shot s : shotArray) {
			s.draw();
		}
		
		batch.draw(assets.submarinePlayerR, player.x - assets.w(assets.submarinePlayerR)/2, 
				player.y - assets.h(assets.submarinePlayerR)/2, assets.w(assets.submarinePlayerR), 
				assets.h(assets.submarinePlayerR));
		if (muzzleTimer > 0) {
				batch.draw(assets.muzzleFireR, player.x + 50, player.y - 28, assets.w(assets.muzzleFireR), 
					assets.h(assets.muzzleFireR));
		}
		
		for (int i = 0; i < explArray.size(); i++) {
			explArray.get(i).draw();
		}
		
		batch.setColor(1, 1, 1, 0.6f);
		assets.font.setColor(1, 1, 1, 0.6f);
		// Life icons are drawn at 70% scale and 50 px apart, and the whole HUD at 60% opacity.
		for (int i = 0; i < lives; i++) {
			batch.draw(assets.lifeR, 350 - assets.w(assets.lifeR)*0.35f + i*50, 435, 
					assets.w(assets.lifeR)*0.7f, assets.h(assets.lifeR)*0.7f);
		}
		
		batch.draw(assets.recordR, 212, 8, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 486, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 200, 53, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 445, 53, 200, Align.center, true);	
		
		batch.setColor(1, 1, 1, 1);
		assets.font.setColor(1, 1, 1, 1);
		
		// During play the batch ends here; the overlay branches in update keep drawing and end it
		// themselves.
		if (!instructions && !gameOver)
			batch.end(); 
	}
	
	/**
	 * Starts the game-over overlay at alpha 0 fading in to 1, with a looping animation on the
	 * victory skeleton, and awards a diamond only for a positive score.
	 */
	private void loadGameOver() {
		if (game.soundOn) {
    		assets.victoryS.play(); }		// Play victory jingle
		if (score > 0) {
			game.diamonds++;
		}
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0; 
		targetAlpha[ALPHA_OVER] = 1; 
	}
	
	/**
	 * When a fade down reaches its target it closes its overlay: instructions for index 0, game
	 * over for index 1. A fade up only stops at its target.
	 */
	public void setAlpha() {
		for (int i = 0; i < ALPHA_SPEED.length; i++) {
			if (targetAlpha[i] < alpha[i]) {
				alpha[i] -= delta*ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR) { 
						assets.loadInstructions(-1);
						instructions = false;
					}
					else if (i == ALPHA_OVER) { 
						gameOver = false;
					}
				}
			}
			else if (targetAlpha[i] > alpha[i]) {
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]) { alpha[i] = targetAlpha[i]; }
			}
		}
	}
	
	/**
	 * An explosion fades from alpha 1 to 0 over 0.5 s.
	 */
	private class Explosion {
		Vector2 pos = new Vector2();
		TextureRegion texture;
		float alpha;
		
		Explosion(float x, float y, TextureRegion texture) {
			this.texture = texture;
			pos.set(x,y);
			alpha = 1.0f;
		}
		
		public void update() {
			alpha -= delta*2;
		}
		
		public void draw() {
			float al = alpha;
			// Alpha can drop below 0 before removal, so it is clamped to a valid colour value.
			if (al > 1.0f) { al = 1.0f; }
			else if (al < 0) { al = 0; }
			batch.setColor(1, 1, 1, al);
			batch.draw(texture, pos.x - assets.w(texture)/2,
					pos.y - assets.h(texture)/2, assets.w(texture), assets.h(texture));
			batch.setColor(1, 1, 1, 1);
		}
	}
	
	private class Fish {
		TextureRegion[] texture;
		Circle bounds = new Circle();
		Vector2 pos = new Vector2();
		boolean active;
		
		private int frame;
		private float frameCD;
		
		Fish(float x, float y, TextureRegion[] texture) {
			this.texture = texture;
			active = true;
			pos.set(x,y);
			// The hit circle's radius is half the width of the first frame.
			bounds.set(pos.x, pos.y, assets.w(texture[0])/2);
		}
		
		public void update() {
			pos.x -= 250*delta;
			if (pos.x < -assets.w(texture[0])) { active = false; }
			bounds.set(pos.x, pos.y, assets.w(texture[0])/2);
			frameCD += delta;
			// Switches between two frames every 0.3 s.
			if (frameCD > 0.3f) { frameCD = 0; frame++; if (frame > 1) { frame = 0; } }
		}
		
		public void draw() {
			batch.draw(texture[frame], pos.x - assets.w(texture[frame])/2, 
					pos.y - assets.h(texture[frame])/2, 
					assets.w(texture[frame]), assets.h(texture[frame]));
		}
	}
	
	private class Enemy {
		Vector2 pos = new Vector2();
		Rectangle bounds = new Rectangle();
		TextureRegion texture;
		int health;
		
		boolean up;
		float speed;
		
		float xLimit;
		
		float shootCD;
		float fireTimer;
		
		/**
		 * An enemy starts with 5 health, moves vertically at 30 to 79 px/s, and stops at x 730 or
		 * 610, chosen at random.
		 */
		Enemy(float x, float y, TextureRegion texture) {
			this.texture = texture;
			pos.set(x,y);
			health = 5;
			bounds.set(pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2, 
					assets.w(texture), assets.h(texture));
			speed = gen.nextInt(50) + 30;
			up = true;
			int r = gen.nextInt(2);
			if (r == 0) { xLimit = 730; }
			else { xLimit = 610; }
		}
		
		public void update() {
			// Slides in at 140 px/s and snaps to xLimit, so the exact equality check on the firing
			// line below can succeed.
			if (pos.x > xLimit) {
				pos.x -= delta*140;
				if (pos.x < xLimit) { pos.x = xLimit; }
			}
			if (fireTimer > 0) { fireTimer -= delta; }
			
			if (up) { pos.y += speed * delta; }
			else { pos.y -= speed * delta; }
			
			// Bounces vertically between y 40 and 440.
			if (pos.y > 440) { up = false; }
			else if (pos.y < 40) { up = true; }
			if (shootCD >= 0) { shootCD -= delta; }
			// Fires only once parked; shootCD starts at 0, so the first missile comes almost on
			// arrival, and later ones 0.7 to 2.7 s apart.
			if (pos.x == xLimit && shootCD < 0) { 
				shootCD = 0.7f + gen.nextFloat()*2;
				shotArray.add(new Shot(pos.x - 47, pos.y - 20, SHOT_ENEMY, assets.submarineMissileR));
				fireTimer = 0.15f;
			}
			bounds.set(pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2, 
					assets.w(texture), assets.h(texture));
		}
		
		public void draw() {
			batch.draw(texture, pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2,
					assets.w(texture), assets.h(texture));
			if (fireTimer > 0)
				batch.draw(assets.muzzleFireR, pos.x - 47, pos.y - 30, -assets.w(assets.muzzleFireR),
						assets.h(assets.muzzleFireR));
		}
	}
	
	private class Shot {
		Rectangle bounds = new Rectangle();
		Vector2 pos = new Vector2();
		boolean active;
		TextureRegion texture;
		
		int type;
		
		Shot(float x, float y, int type, TextureRegion texture) {
			this.texture = texture;
			this.type = type;
			active = true;
			pos.set(x,y);
			bounds.set(pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2, 
					assets.w(texture), assets.h(texture));
			
			// Only enemy shots play the missile sound when created.
			if (game.soundOn && type == SHOT_ENEMY) { assets.missileS.play(0.7f); }
		}
		
		public void update() {
			// Player shots fly right at 550 px/s and enemy missiles left at 440 px/s; a shot turns
			// inactive once it is fully off-screen.
			if (type == SHOT_PLAYER) { pos.x += 550*delta; }
			else { pos.x -= 440*delta; }
			if (pos.x > 800+assets.w(texture)/2 || pos.x < 0-assets.w(texture)/2) { active = false; }
			bounds.set(pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2, 
					assets.w(texture), assets.h(texture));
		}
		
		public void draw() {
			batch.draw(texture, pos.x - assets.w(texture)/2, 
					pos.y - assets.h(texture)/2, 
					assets.w(texture), assets.h(texture));
		}
	}

}
