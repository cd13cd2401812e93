/*
 * Runs a fruit-swiping minigame on a 480x800 virtual screen, driven once per frame by update. Each
 * frame reads and rescales the pointer, advances two fade channels through setAlpha and draws the
 * playfield through drawGame. It then runs one of three modes: the instructions overlay, live
 * play, or the game-over screen. Fruit and Splash share the game's random generator, batch, assets
 * and frame delta, and fall under the same gravity. update opens the sprite batch; drawGame closes
 * it during live play, and the overlay branches close it themselves after drawing on top.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class FruitGame {
	protected static final int	ALPHA_INSTR			= 0;
	protected static final int	ALPHA_OVER			= 1;
	protected static final float	GRAVITY			= 9;
	/**
	 * RGB tints for splash pieces, indexed by fruit type 0 to 3 through FRUIT_COLOR; type 4 never
	 * splashes, so it needs no entry.
	 */
	protected static final float[]	APPLE			= new float[] { 0.7372549f, 0.827451f ,0.37254903f };
	protected static final float[]	RED_STUFF		= new float[] { 0.74509805f, 0.21176471f,0.2901961f };
	protected static final float[]	PINEAPPLE		= new float[] { 0.9764706f, 0.7058824f,0.21568628f };
	protected static final float[]  STRAWBERRY		= new float[] { 0.79607844f, 0.25882354f,0.25882354f };
	protected static final float  [][]FRUIT_COLOR	= new float[][] {APPLE,RED_STUFF,PINEAPPLE,STRAWBERRY};
	
	/**
	 * Fade speeds in alpha units per second for the two channels, so a full 0-to-1 change takes
	 * one second for instructions and half a second for game over.
	 */
	protected static final float[]	ALPHA_SPEED		        = new float[] { 1, 2 };
	float		x, y, delta;
	Vector2		loc			= new Vector2(),
				prevLoc		= new Vector2();
	Random		gen			= new Random();
	/**
	 * Current and goal opacity per channel, indexed by ALPHA_INSTR and ALPHA_OVER; setAlpha moves
	 * alpha toward targetAlpha each frame.
	 */
	private float[]		alpha			    = new float[] { 1, 0 },
						targetAlpha			= new float[] { 1, 0 };
												
	public boolean		active;
	/**
	 * Play and exit buttons in 480x800 virtual coordinates, shared by the instructions and
	 * game-over screens.
	 */
	Circle		playCircle	= new Circle(328, 211, 60), exitCircle = new Circle(139, 211, 60);
	
	ArrayList<Fruit> fruitArray = new ArrayList<Fruit>();
	/**
	 * Fruits and splashes to drop are collected here during iteration and removed afterwards,
	 * since removing from a list inside its for-each loop throws.
	 */
	ArrayList<Fruit> fToRemove = new ArrayList<Fruit>();
	ArrayList<Splash> splashArray = new ArrayList<Splash>();
	ArrayList<Splash> sToRemove = new ArrayList<Splash>();
	
	RenderGame	renderGame;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	
	/**
	 * fruit counts fruits on screen and is kept in step with fruitArray by spawnFruit and the
	 * removal loop; it caps spawning at five.
	 */
	private int combo, score,  fruit, lives;
	private boolean 	justTouched, instructions, recordingCombo, isTouched, gameOver;
	private String comboString;
	float spawnFruitCD, redOverlayT, swipeDelta, comboT;
	private int record;

	Skeleton victorySkel;
	AnimationState victoryState;
	FruitGame(RenderGame renderGame) {
		this.renderGame = renderGame;
		batch = renderGame.batch;
		assets = renderGame.assets;
		renderer = new SkeletonRenderer();
		// The best score persists in preferences under this key and is written back in dispose.
		record = renderGame.prefs.getInteger("fruit_record");
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240f);
		victorySkel.setY(400f);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	public void reset() {
		newGame(true,false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	/**
	 * Resets lives, score and all lists, then spawns the first fruit at once; both pointer
	 * positions are zeroed.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		lives = 3;
		score = 0;
		fruit = 0;
		fruitArray.clear();
		splashArray.clear();
		fToRemove.clear();
		sToRemove.clear();
		spawnFruit();

		loc.set(0,0);
		prevLoc.set(0,0);
	}
	
	/**
	 * Picks a type from 0 to 4, launches it from below the screen at an x between 90 and 390, and
	 * sets the next spawn countdown to under 0.8 seconds.
	 */
	public void spawnFruit() {
		int type= gen.nextInt(5);
		spawnFruitCD = 0.8f * gen.nextFloat();
		float x = gen.nextFloat() * 300 + 90;
		fruitArray.add(new Fruit(x, -130, assets.fruitR[type],type));
		fruit++;
	}
	
	public void dispose() {
		renderGame.prefs.putInteger("fruit_record", record);
		active = false;
		assets.loadFruitGame(false);
		renderGame.disposeMiniGame();
	}
	
	public void update(float delta) {
		this.delta = delta;
		// Maps the pointer to 480x800 virtual space with y flipped to grow upward; on a 1080x1920
		// screen, a touch at (540, 480) gives (240, 600).
		x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		redOverlayT-=delta;
		//Android specific.
		if(Gdx.input.isKeyPressed(Keys.BACK)&&renderGame.delay<0){
			// The back key leaves the minigame once renderGame.delay is below zero, and nothing is
			// drawn for this frame.
			dispose();
		}else{
		setAlpha();
		batch.begin();
		// drawGame runs before the mode logic, so the playfield shows the positions from the
		// previous frame's update.
		drawGame();
		
		if (instructions) {
			batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR),
					assets.h(assets.instructionsR));

			if (justTouched) {
				if (playCircle.contains(x, y)) {
					// Fades the overlay out; setAlpha clears instructions when the fade reaches
					// zero.
					targetAlpha[ALPHA_INSTR] = 0;
				}
				if (exitCircle.contains(x, y)) {
					dispose();
					assets.loadInstructions(-1);
				}
			}
			
			batch.setColor(1, 1, 1, 1);
			
			batch.end();
		} else {
			if (!gameOver) {

				//Spawn fruit if not at max on screen fruit
				if (spawnFruitCD >= 0 &&fruit<5) {
					// The countdown only runs while fewer than five fruits exist; spawnFruit
					// resets it to a non-negative value, so it starts over after each spawn.
					spawnFruitCD -= delta;
					if(spawnFruitCD<0){
						spawnFruit();
					}
				}
				
				if (lives <= 0) {
					loadGameOver();
				}
				
				// swipeDelta is the pointer's travel since the last frame in virtual units; a
				// value above 15 counts as a swipe.
				loc.set(x,y);
				swipeDelta = loc.dst(prevLoc);
				prevLoc.set(x,y);

				for(Splash splash:splashArray){
					splash.update();
					if(!splash.active){
						sToRemove.add(splash);
					}
				}
				
				//Recording combo
				if(swipeDelta>15&&!recordingCombo){
					recordingCombo = true;
					combo = 0;
				}
				
				//Ending combo send score
				if(recordingCombo&&swipeDelta<15){
					// A swipe ends when the pointer slows below 15. A combo of two or more adds
					// its length again as a bonus, so cutting three fruits in one swipe scores 3
					// plus 3.
					recordingCombo = false;
					if(combo>1){
						score+=combo;
						renderGame.coins+=combo;
						comboT = 1.5f;
						comboString = combo+"x Combo!";
					}
				}
				
				// The loop variable shadows the fruit counter field, which is why the removal loop
				// uses this.fruit.
				for (Fruit fruit : fruitArray) {
					fruit.update();
					if (fruit.active) {
						//Touching a fruit that is in a swipe
						if (fruit.bounds.contains(x, y) && isTouched && swipeDelta>15) {
						
							// Type 4 costs a life and flashes the red overlay instead of scoring.
							// Either way the fruit is deactivated, so it can be hit only once.
							if (fruit.type == 4) {
								lives--;
								redOverlayT = 0.5f;
								if (renderGame.soundOn)
									assets.stoneS.play();
							} else {
								combo++;
								score++;
								renderGame.coins++;
								spawnSplash(fruit.pos.x,fruit.pos.y,fruit.type);
								if (renderGame.soundOn)
									assets.fruitSplashS[gen.nextInt(3)].play();
							}
								fruit.active = false;
						}
					}
					if (!fruit.active) {
						fToRemove.add(fruit);
					}
				}

				// Each removed fruit lowers the on-screen count, which frees a spawn slot.
				if (fToRemove.size() > 0) {
					for (Fruit fruit : fToRemove) {
						fruitArray.remove(fruit);
						this.fruit--;
					}
					fToRemove.clear();
				}
				
				if (sToRemove.size() > 0) {
					for (Splash splash : sToRemove) {
						splashArray.remove(splash);
					}
					sToRemove.clear();
				}
				
			} else {
				// The game-over screen fades in over the frozen playfield, showing the looping
				// skeleton animation and the final score.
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
				
				//Saving the record
				if(score>record){
					// The record only updates here, while the game-over screen shows.
					record = score;
				}
				
				if (justTouched) {
					if (playCircle.contains(x, y)) {
						// Starts a fresh round but keeps gameOver true, so this screen fades out
						// over the new game; setAlpha clears gameOver when the fade reaches zero.
						newGame(false,true);
						targetAlpha[ALPHA_OVER] = 0;
					}
					if (exitCircle.contains(x, y)) {
						dispose();

					}
				}
				
				batch.setColor(1, 1, 1, 1);
				
				batch.end();
			}
			
		}
		}
	}
	
	public void drawGame(){
		// The background is drawn with blending off because it covers the whole screen.
		batch.disableBlending();
		batch.draw(assets.fruitBk, 0,0, 480, 800);
		batch.enableBlending();
		//Combo animation
		if(comboT>0){
			comboT-=delta;
			// Combo text stays fully opaque for the first half second of its 1.5 seconds, then
			// fades linearly; al is clamped to 0..1.
			float al = comboT;
			if(al>1){
				al = 1;
			}else{
				if(al<0){
					al = 0;
				}
			}
		assets.font.getData().setScale(1.2f);
		assets.font.setColor(1,1,1, al);
		assets.font.draw(batch, comboString, 0, 550, 480, Align.center, true);
		
		}
		
		for(Splash splash:splashArray){
			splash.draw();
		}
		
		for(Fruit fruit:fruitArray){
			fruit.draw();
		}
		
		assets.font.getData().setScale(0.8f);
		assets.font.setColor(1, 1, 1, 1);
		batch.draw(assets.recordR, 350, 800 - 59 - 17,assets.w(assets.recordR),assets.h(assets.recordR));	
		batch.draw(assets.jumpScoreR, 10,  800 - 59 - 17,assets.w(assets.jumpScoreR),assets.h(assets.jumpScoreR));		
		assets.font.draw(batch, Integer.toString(record), 203, 768, 120+200+90, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 16, 768, 100, Align.center, true);
		// Draws one life icon per remaining life, 60 units apart, each scaled to 0.8 around its
		// center.
		for(int i = 0;i<lives;i++){
			batch.draw(assets.lifeR, 180 - assets.w(assets.lifeR)/2 + i*60, 722, assets.w(assets.lifeR)/2, assets.h(assets.lifeR)/2, assets.w(assets.lifeR), assets.h(assets.lifeR), 0.8f, 0.8f,0);
		}
		// The red flash opacity equals the remaining time, so a hit starts it at 0.5 and it fades
		// out over half a second.
		if(redOverlayT>0){
			batch.setColor(Color.RED.r,Color.RED.g,Color.RED.b, redOverlayT);
			batch.draw(assets.whiteR,0,0,480,800);
			batch.setColor(1, 1, 1, 1);
		}
		// In the overlay modes, update keeps drawing after this call and ends the batch itself.
		if(!instructions&&!gameOver)
			batch.end();	
	}
	
	/**
	 * Emits five pieces, one per splash texture, tinted with the fruit's color; type must be 0 to
	 * 3 to index FRUIT_COLOR.
	 */
	public void spawnSplash(float x, float y,int type){
		for(int i =0;i<5;i++){
			splashArray.add(new Splash(x,y,assets.fruitSplashR[i],FRUIT_COLOR[type]));
		}
	}
	
	/**
	 * Reached from live play once lives hit zero. It awards one diamond only for a non-zero score,
	 * starts the looping animation and fades the game-over channel in from zero.
	 */
	private void loadGameOver() {
		if (renderGame.soundOn)
			assets.victoryS.play();
		if (score > 0)
			renderGame.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	
	/**
	 * Moves each channel toward its target at its ALPHA_SPEED rate and snaps to the target on
	 * overshoot. Reaching a lower target ends the matching mode: the instructions channel clears
	 * instructions and the game-over channel clears gameOver. Rising fades have no side effect.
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
	 * A thrown fruit whose pos is its center; bounds follows pos with a radius of half the texture
	 * width for hit tests.
	 */
	private class Fruit {
				Circle		bounds	= new Circle();
				Vector2		pos		= new Vector2(), vel	= new Vector2();
		boolean		active, clockwise;
				TextureRegion texture;
				private float rotationVel, rotation ;
				int type;
		Fruit(float x, float y, TextureRegion texture, int type) {
			this.type = type;
			this.texture = texture;
			active = true;
			pos.set(x, y);
			bounds.set(pos.x, pos.y, assets.w(texture) / 2);

			// Horizontal speed is 20 to 90 units per second in a random direction and upward speed
			// is 580 to 920. Under 540 units per second squared of gravity, a fruit launched at
			// 800 rises about 590 units.
			vel.x = gen.nextFloat() * 70 + 20;
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}
			
			vel.y = gen.nextFloat() * 340 + 580;
			if (gen.nextInt(2) == 0) {
				clockwise = true;
			}

			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void update() {
			// Multiplying GRAVITY by 60 gives a pull of 540 units per second squared, independent
			// of frame rate.
			vel.y -= GRAVITY * delta * 60;
			// The bound is checked before moving, so a fruit spawned at -130 survives its first
			// frame and is dropped one frame after it falls below -140.
			if (pos.y < -140) {
				active = false;
			}
			if (clockwise) {
				// Spin is 20 to 50 degrees per second, the unit SpriteBatch uses for rotation.
				rotation += delta * rotationVel;
			} else {
				rotation -= delta * rotationVel;
			}
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
			bounds.set(pos.x, pos.y, assets.w(texture) / 2);
		}
		
		public void draw() {
			//pos is the center of the fruit
			batch.draw(texture, pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2,
					assets.w(texture) / 2, assets.h(texture) / 2, assets.w(texture), assets
							.h(texture), 1, 1, rotation);
		}

	}
	
	/**
	 * A juice piece thrown from a cut fruit; it moves like Fruit but has no bounds and is only
	 * drawn tinted.
	 */
	private class Splash {
		Vector2		pos		= new Vector2(), vel	= new Vector2();
		boolean		active, clockwise;
		TextureRegion texture;
		private float rotationVel, rotation ;
		float[] color;
		Splash(float x, float y, TextureRegion texture, float[] color) {
			this.color = color;
			this.texture = texture;
			active = true;
			pos.set(x, y);

			// Pieces move faster sideways (60 to 230) and rise slower (120 to 300) than fruit,
			// then fall off the bottom.
			vel.x = gen.nextFloat() * 170 + 60;
			if (gen.nextInt(2) == 0) {
				vel.x *= -1;
			}
			
			vel.y = gen.nextFloat() * 180 + 120;
			if (gen.nextInt(2) == 0) {
				clockwise = true;
			}

			rotationVel = gen.nextFloat() * 30 + 20;
		}

		public void update() {
			vel.y -= GRAVITY * delta * 60;
			if (pos.y < -140) {
				active = false;
			}
			if (clockwise) {
				rotation += delta * rotationVel;
			} else {
				rotation -= delta * rotationVel;
			}
			pos.x += vel.x * delta;
			pos.y += vel.y * delta;
		}
		
		public void draw() {
			//pos is the center of the splash
			batch.setColor(color[0], color[1], color[2], 1);
			batch.draw(texture, pos.x - assets.w(texture) / 2, pos.y - assets.h(texture) / 2,
					assets.w(texture) / 2, assets.h(texture) / 2, assets.w(texture), assets
							.h(texture), 1, 1, rotation);
			// Restores white so later draws are not tinted.
			batch.setColor(1, 1, 1, 1);
		}
	}
}
