/*
 * A touch-driven dodging minigame drawn on a 480x800 virtual screen. Each update call scales the
 * touch position and fades the overlays through setAlpha. It then draws the scrolling water,
 * falling objects, boat and UI through drawGame, and runs one of three states: instructions
 * overlay, play, or game-over screen. During play the boat follows the finger along a bottom
 * strip, objects spawn on a random cooldown, cones and cars cost a life, and coins add score.
 * drawGame leaves the batch open only while an overlay flag is set, and the overlay branches then
 * close it.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class SkatingGame {
	/**
	 * Indices shared by alpha, targetAlpha and ALPHA_SPEED.
	 */
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	protected static final int TYPE_DEBRIS = 0, TYPE_TREASURE = 1;
	protected static final float WATER_SPEED = 480f;
	/**
	 * Fade rates per second: the instructions fade takes 1 s and the game-over fade takes 0.5 s.
	 */
	protected static final float[] ALPHA_SPEED = {1, 2};
	
	public boolean active;
	private boolean instructions, gameOver;
	/**
	 * ground0 and ground1 are the y positions of two stacked 800-tall water tiles; starting at 0
	 * and 800, together they cover the screen.
	 */
	private float delta,
		ground0, ground1 = 800,
		sliderX = 240, sliderDelta, prevSliderX,
		spawnDebrisCD;
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	
	/**
	 * Touch strip spanning x 40 to 480 and y 0 to 300 at the bottom of the virtual screen.
	 */
	Rectangle sliderAreaRect = new Rectangle(40, 0, 440, 300);
	Rectangle boatCollider = new Rectangle();
	
	ArrayList<Debris> debrisArray = new ArrayList<Debris>();
	/**
	 * Finished objects are collected here and removed after the loop, because removing from
	 * debrisArray while iterating it would throw ConcurrentModificationException.
	 */
	ArrayList<Debris> toBeRemoved = new ArrayList<Debris>();
	Random gen = new Random();
	
	private float[] alpha = {1f, 0f},
		targetAlpha = {1f, 0f};
	Circle playCircle = new Circle(328, 211, 60), exitCircle = new Circle(139, 211, 60);
	private int lives, score, record, boat;
	private float boatT;
	
	Skeleton victorySkel;
	AnimationState victoryState;
	
	SkatingGame(RenderGame game) {
		this.game = game;
		batch = game.batch;
		assets = game.assets;
		
		renderer = new SkeletonRenderer();
		
		// Preferences.getInteger returns 0 when no record has been saved yet.
		record = game.prefs.getInteger("skating_record");
		
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	
	public void reset() {
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		sliderX = 240;
		prevSliderX = sliderX;
		debrisArray.clear();
		toBeRemoved.clear();
		spawnDebrisCD = 1f;
		score = 0;
		lives = 3;
		
		// The collider is 42 wide, centred on sliderX, and vertically centred at y 200 where the
		// boat sprite is drawn.
		boatCollider.set(sliderX - 21, 200 - assets.h(assets.skatingMoyR) / 2,
				42, assets.h(assets.skatingMoyR));
	}
	
	public void dispose() {
		game.prefs.putInteger("skating_record", record);
		
		active = false;
		assets.loadSkatingGame(false);
		game.disposeMiniGame();
	}
	
	public void update(float delta) {
		this.delta = delta;
		
		// Converts screen pixels to virtual units and flips y, because input has its origin at the
		// top. For example, a touch at (540, 900) on a 1080x1800 screen becomes (240, 900).
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();
		
		// BACK exits only while game.delay is negative.
		if(Gdx.input.isKeyPressed(Keys.BACK) && game.delay < 0) dispose();
		
		else {
			setAlpha();
			
			Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
			Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
			batch.begin();
			drawGame();
			
			if(instructions) {
				batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
				
				if(justTouched) {
					// Play only starts the fade; instructions stays true until setAlpha brings the
					// alpha to 0.
					if(playCircle.contains(x, y)) targetAlpha[ALPHA_INSTR] = 0;
					if(exitCircle.contains(x, y)) {
						dispose();
						assets.loadInstructions(-1);
					}
				}
				batch.setColor(1, 1, 1, 1);
				batch.end();
			}
			
			// drawGame has already ended the batch while playing
			else if(!gameOver) {
				// The boat moves toward the touch at 900 units/s without overshooting. With delta
				// 0.016 the step is 14.4, so from 240 toward a touch at 250 it reaches 254.4 and
				// is clamped back to 250.
				if(sliderAreaRect.contains(x, y) && Gdx.input.isTouched()) {
					if(x > sliderX) {
						sliderX += 900 * delta;
						
						if(sliderX > x) sliderX = x;
						
						if(sliderX > 440) sliderX = 440;
					}
					
					else if(x < sliderX) {
						sliderX -= 900 * delta;
						
						if(sliderX < x) sliderX = x;
						
						if(sliderX < 40) sliderX = 40;
					}
					
					boatCollider.set(sliderX - 21, 200 - assets.h(assets.skatingMoyR) / 2,
							42, assets.h(assets.skatingMoyR));
				}
				
				// spawnDebris sets a fresh cooldown, so exactly one object spawns each time the
				// countdown crosses zero.
				if(spawnDebrisCD >= 0) {
					spawnDebrisCD -= delta;
					
					if(spawnDebrisCD < 0) spawnDebris();
				}
				
				// boatT starts at 0, so the first frame sets it to 0.1; after that boat flips
				// between 0 and 1 every 0.1 s.
				if(boatT >= 0) {
					boatT -= delta;
					
					if(boatT < 0) {
						boatT = .1f;
						boat = boat == 0 ? 1 : 0;
					}
				}
				
				// Positive when the boat moved left this frame; drawGame uses it as the boat's
				// rotation in degrees, so faster moves tilt it more.
				sliderDelta = prevSliderX - sliderX;
				prevSliderX = sliderX;
				
				for(Debris d : debrisArray) {
					d.update();
					
					if(Intersector.overlaps(d.bounds, boatCollider)) {
						if(d.type == TYPE_DEBRIS) {
							lives--;
							// The loop keeps going after game over, so the rest of this frame's
							// collisions still count, but the game ends only once.
							if(lives <= 0 && !gameOver) loadGameOver();
						}
						
						else {
							if(game.soundOn) assets.coinS.play(.8f);
							score += 10;
							game.coins += 10;
						}
						
						d.active = false;
					}
					
					if(!d.active) toBeRemoved.add(d);
				}
				
				if(toBeRemoved.size() > 0) {
					for(Debris d : toBeRemoved) debrisArray.remove(d);
					
					toBeRemoved.clear();
				}
				
				// Rounded so the tiles move in whole units (8 per frame at 60 fps). A tile that
				// has scrolled a full screen below the bottom jumps up 1600, for example from -804
				// to 796, landing back above the other tile.
				int rounded = MathUtils.round(WATER_SPEED * delta);
				ground0 -= rounded;
				ground1 -= rounded;
				
				if(ground0 <= -800) ground0 += 1600;
				if(ground1 <= -800) ground1 += 1600;
			}
			
			else {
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
				
				// The record is only kept in memory here; dispose writes it to preferences.
				if(score > record) record = score;
				
				if(justTouched) {
					if(playCircle.contains(x, y)) {
						// gameOver stays true so this screen keeps showing while it fades out over
						// a fresh game; setAlpha clears gameOver once the alpha reaches 0, and
						// play resumes only then.
						newGame(false, true);
						targetAlpha[ALPHA_OVER] = 0;
					}
					
					if(exitCircle.contains(x, y)) dispose();
				}
				
				batch.setColor(1, 1, 1, 1);
				batch.end();
			}
		}
	}
	
	public void spawnDebris() {
		// The next spawn comes 0.5 to 0.8 s later.
		spawnDebrisCD = .5f + .3f * gen.nextFloat();
		
		// Spawn x lies between 80 and 400.
		float x = gen.nextFloat() * 320 + 80;
		TextureRegion texture = assets.skatingConeR;
		// r picks cone, car or coin, each with a one-third chance.
		int type = TYPE_DEBRIS, r = gen.nextInt(3);
		
		if(r == 1) texture = assets.skatingCarR[gen.nextInt(2)];
		else if(r == 2) {
			type = TYPE_TREASURE;
			texture = assets.skatingCoinR;
		}
		 
		// Spawns at y 900, above the 800-tall screen, so objects slide in from the top.
		debrisArray.add(new Debris(x, 900, type, texture));
	}
	
	public void drawGame() {
		//Draw water
		batch.disableBlending();
		batch.draw(assets.skatingBk, 0, ground0, 480, 800);
		batch.draw(assets.skatingBk, 0, ground1, 480, 800);
		batch.enableBlending();
		
		for(Debris d : debrisArray) d.draw();
		
		//Draw other assets
		batch.draw(assets.skatingMoyR, sliderX - assets.w(assets.skatingMoyR) / 2,
				200 - assets.h(assets.skatingMoyR) / 2,
				assets.w(assets.skatingMoyR) / 2, assets.h(assets.skatingMoyR) * .3f,
				assets.w(assets.skatingMoyR), assets.h(assets.skatingMoyR), 1, 1, sliderDelta);
		batch.draw(assets.skatingOverlayR, -2, -2, assets.w(assets.skatingOverlayR), assets.h(assets.skatingOverlayR));
		batch.draw(assets.skatingSliderR, sliderX - assets.w(assets.skatingSliderR) / 2, 7.5f,
				assets.w(assets.skatingSliderR), assets.h(assets.skatingSliderR));
		
		//Draw UI
		
		batch.end();
		// The UI is drawn with a fresh 480x800 projection, so it does not depend on the projection
		// used for the scene.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		
		batch.begin();
		
		batch.draw(assets.recordR, 12, 733, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 733, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 778, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 778, 200, Align.center, true);
		
		// Hearts are scaled to 0.8, spaced 55 apart, and the first is centred on x 185.
		for(int i = 0; i < lives; i++) batch.draw(assets.lifeR, 185 - assets.w(assets.lifeR) * .4f + i * 55, 736,
				assets.w(assets.lifeR) * .8f, assets.h(assets.lifeR) * .8f);
		
		// While an overlay flag is set, the batch stays open for the overlay branch in update to
		// draw into and end.
		if(!instructions && !gameOver) batch.end();
	}
	
	private class Debris {
		Vector2 pos = new Vector2();
		float extraSpeed = 1;
		Rectangle bounds = new Rectangle();
		TextureRegion texture;
		int type;
		boolean active;
		
		Debris(float x, float y, int type, TextureRegion texture) {
			this.texture = texture;
			this.type = type;
			
			pos.set(x, y);
			
			active = true;
			
			// Cars fall 1.5 times faster than the water scrolls.
			if(texture == assets.skatingCarR[0] || texture == assets.skatingCarR[1]) extraSpeed = 1.5f;
			
			bounds.set(pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2, assets.w(texture), assets.h(texture));
		}
		
		public void update() {
			pos.y -= delta * WATER_SPEED * extraSpeed;
			
			// An object is deactivated once it is fully below the bottom edge.
			if(pos.y < -assets.h(texture) / 2) active = false;
			
			bounds.set(pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2, assets.w(texture), assets.h(texture));
		}
		
		public void draw() {
			batch.draw(texture, pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2, assets.w(texture), assets.h(texture));
		}
	}
	
	private void loadGameOver() {
		if(game.soundOn) assets.victoryS.play();
		// A diamond is awarded only when the round scored something.
		if(score > 0) game.diamonds++;
		
		gameOver = true;
		
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		// The game-over screen fades in from 0 to 1 at rate 2, which takes 0.5 s.
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	
	/**
	 * Moves each alpha toward its target by rate times delta and snaps it once it reaches or
	 * passes the target. Reaching a lower target clears the matching overlay flag, which ends the
	 * instructions fade or the game-over fade.
	 */
	public void setAlpha() {
		for(int i = 0; i < ALPHA_SPEED.length; i++) {
			if(targetAlpha[i] < alpha[i]) {
				alpha[i] -= delta * ALPHA_SPEED[i];
				if(alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if(i == ALPHA_INSTR) {
						assets.loadInstructions(-1);
						instructions = false;
					}
					else if(i == ALPHA_OVER) gameOver = false;
				}
			}
			
			else if(targetAlpha[i] > alpha[i]) {
				alpha[i] += delta * ALPHA_SPEED[i];
				if(alpha[i] >= targetAlpha[i]) alpha[i] = targetAlpha[i];
			}
		}
	}
}
