package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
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

public class WackGame {
	
	public boolean active;
	
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	
	// Mole positions as x, y pairs: lowest row first, then middle row, then highest row
	protected static final float MOLE_HIGH = 423, MOLE_MID = 280, MOLE_LOW = 130;
	protected static final float[] MOLE_POS = {90, MOLE_LOW, 242, MOLE_LOW, 391, MOLE_LOW, 102, MOLE_MID, 243, MOLE_MID, 
		377, MOLE_MID, 116, MOLE_HIGH, 242, MOLE_HIGH, 365, MOLE_HIGH};
	
	protected static final float VERTICAL_SPEED = 120, SCALE_SPEED = 2;
	
	private int lives, molesAlive, score;
	private boolean[] molesActive = new boolean[9];
	private float spawnMoleCD;
	private boolean instructions, gameOver;
	ArrayList<Mole> moleArray = new ArrayList<Mole>();
	ArrayList<Mole> mToRemove = new ArrayList<Mole>();
	Random gen = new Random();
	
	private float[] alpha = {1, 0}; // alpha used for fade in fade out effect
	private float[] targetAlpha = {1, 0}; // alpha used for fade in fade out effect
	protected static final float[] ALPHA_SPEED = {1, 2}; // the speed of a moving alpha
	
	// Hammer vars
	private float hammerAlpha, hammerX, hammerY;
	
	// Delta time being set in the update function
	private float delta;
	
	RenderGame game;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	
	private int record;
	Skeleton victorySkel;
	AnimationState victoryState;
	
	// UI
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);
	
	WackGame(RenderGame game){
		this.game = game;
		batch = game.batch;
		assets = game.assets;
		renderer = new SkeletonRenderer();
		record = game.prefs.getInteger("wack_record");
		
		// Victory animation
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240); 
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	
	public void reset(){
		
		newGame(true, false);
		
		// The above will reset the variables, but these won't, so they need resetting outside
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean instructions, boolean gameOver) {
		
		this.instructions = instructions;
		this.gameOver = gameOver;
		lives = 3;
		molesAlive = 0;
		score = 0;
		moleArray.clear();
		mToRemove.clear();
		hammerAlpha = 0;
		
		spawnMoleCD = 0.5f;
		for (int i = 0; i < 9; i++)
			molesActive[i] = false;
		
	}

	// Spawn a random mole in a position not taken
	public void spawnMole(){
		
		int position = gen.nextInt(9);
		// This retry loop ends only because spawning stops at 7 live moles, so at least 2 of the 9
		// holes are always free.
		while (molesActive[position])
			position = gen.nextInt(9);
		
		molesActive[position] = true;
		
		// 0.3 chance to spawn a good mole
		int type = 0; // 0 evil mole, 1 good mole
		if (gen.nextFloat() < 0.3f)
			type = 1;
		
		// The next cooldown is uniform in [0, 0.8) seconds.
		spawnMoleCD = 0.8f * gen.nextFloat();
		
		// Set texture
		TextureRegion tr = assets.wackEvilR;
		if (type == 1)
			tr = assets.wackGoodR;
		
		// MOLE_POS holds x, y pairs, so hole n reads indices 2n and 2n + 1.
		moleArray.add(new Mole(MOLE_POS[position * 2], MOLE_POS[position * 2 + 1], tr, type, position));
		molesAlive++;
		
	}
	
	public void dispose(){
		// Save record
		game.prefs.putInteger("wack_record", record);
		active = false;
		assets.loadWackGame(false);
		game.disposeMiniGame();
	}
	
	public void update(float delta){
		
		this.delta = delta;
		
		// Touches and clicks
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();
		
		if(Gdx.input.isKeyPressed(Keys.BACK) && game.delay < 0) {
			dispose();
			return;
		}
		
		setAlpha();
		
		// Clear screen
		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		batch.begin();	
		
		drawGame();
		
		if (instructions){
			
			// Instructions screen
			batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			
			// UI Instructions
			batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
			
			if (justTouched){
				if (playCircle.contains(x, y))
					// Start game
					targetAlpha[ALPHA_INSTR] = 0;
				if (exitCircle.contains(x, y)){
					// Unload and full exit
					dispose();
					assets.loadInstructions(-1);
				}
			}
			
			batch.setColor(1, 1, 1, 1);
			batch.end();
			
		} else if (gameOver){
		
			// Game Over Image
			batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			
			// Victory animation
			victoryState.update(delta);
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
			renderer.draw(batch, victorySkel);
			
			assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
			assets.font.getData().setScale(1.3f);
			assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
			assets.font.setColor(1, 1, 1, 1);
			
			if (score > record)
				record = score;
			
			if (justTouched){
				if (playCircle.contains(x, y)){
					// Start game
					newGame(false, true);
					targetAlpha[ALPHA_OVER] = 0;
				}
				if (exitCircle.contains(x, y))
					dispose();
			}
			
			batch.setColor(1, 1, 1, 1);
			batch.end();
			
		} else{
			
			// Game
			
			// Spawn a mole only if there are not enough alive and cooldown is over
			if (spawnMoleCD >= 0 && molesAlive < 7){
				spawnMoleCD -= delta;
				if (spawnMoleCD < 0)
					spawnMole();
			}
			
			// If there are no more lives, then end game
			if (lives <= 0){
				loadGameOver();
			}
			
			// Update hammer
			if (hammerAlpha > 0){
				hammerAlpha -= ALPHA_SPEED[0] * 2 * delta;
				if (hammerAlpha < 0)
					hammerAlpha = 0;
			}
			if (justTouched && x > 10 && x < 480 - 10 && y > 77 && y < 800 - 286){
				hammerX = x;
				hammerY = y;
				// Starting above 1 keeps the hammer fully opaque for a moment: with a decay of 2
				// per second it stays at full alpha for 0.2 s, then fades out over 0.5 s.
				hammerAlpha = 1.4f;
			}
			
			// UPDATE
			for (Mole mole : moleArray){
				
				mole.update();
					
				// Check bounds
				if (mole.active && mole.bounds.contains(x, y) && justTouched && !mole.hit){
					if (mole.type == 1)
						lives--;
					else{
						score += 2;
						game.coins += 2;
					}
					if (game.soundOn)
						assets.wackS[gen.nextInt(2)].play();
					mole.hit = true;
				}
					
				if (!mole.active)
					mToRemove.add(mole);
			}
			
			// Remove moles 
			if (mToRemove.size() > 0){
				// Removal happens after the loop because removing from moleArray while iterating
				// over it would throw a ConcurrentModificationException.
				for (Mole m : mToRemove){
					// Freeing the hole here is what lets spawnMole pick it again.
					molesActive[m.position] = false;
					moleArray.remove(m);
					molesAlive--;
				}
				mToRemove.clear();
			}
		}
	}
	
	public void drawGame(){
		// Background
		batch.disableBlending();
		batch.draw(assets.wackBk, 0, 0, 480, 800);
		
		batch.enableBlending();
		for (Mole mole : moleArray)
			mole.draw();
		
		batch.draw(assets.wackOverlayR, 0, 70, assets.w(assets.wackOverlayR), assets.h(assets.wackOverlayR));
		
		// Hammer
		if (hammerAlpha > 0){
			float a = hammerAlpha;
			if (a > 1)
				a = 1;
			batch.setColor(1, 1, 1, a);
			batch.draw(assets.wackHammerR, hammerX - 83, hammerY - 80, assets.w(assets.wackHammerR), assets.h(assets.wackHammerR));
			batch.setColor(1, 1, 1, 1);
		}
		
		// The batch is restarted with a fresh 480x800 projection for the score UI; in the overlay
		// states it is left open for update to end.
		batch.end();
		
		// ----------------------------------------------
        // Upper UI - ignore game camera
        // ----------------------------------------------
		
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		
		// Record and current score
		batch.draw(assets.recordR, 52, 688, assets.w(assets.recordR), assets.h(assets.recordR));	
		batch.draw(assets.jumpScoreR, 306, 688, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));	
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 40, 733, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 265, 733, 200, Align.center, true);

		// Lives
		for (int i = 0; i < lives; i++)
			batch.draw(assets.lifeR, 180 - assets.w(assets.lifeR) / 2f + i * 60, 542, assets.w(assets.lifeR) * 0.8f, assets.h(assets.lifeR) * 0.8f);
		
		// End batch if game is running - others end it themselves
		if (!instructions && !gameOver)
			batch.end();
		
	}
	
	private void loadGameOver(){
		
		if (game.soundOn)
        	assets.victoryS.play();
		
		// Any score earns a diamond
		if (score > 0)
        	game.diamonds ++;
		
		gameOver = true;

		// Slots are reset to the setup pose so the looping animation starts cleanly on every game
		// over.
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();

		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
		
	}
	
	/**
	 * This moves each alpha toward its target at ALPHA_SPEED per second and clamps it on arrival.
	 * Finishing a fade-out of the instructions hides them, and finishing a fade-out of the
	 * game-over overlay ends that state.
	 */
	public void setAlpha(){
		
		for (int i = 0; i < ALPHA_SPEED.length; i++){
			
			if (targetAlpha[i] < alpha[i]){
				alpha[i] -= delta * ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR){
						// The instructions assets are released once their fade-out completes.
						assets.loadInstructions(-1);
						instructions = false;
					} else if (i == ALPHA_OVER){
						gameOver = false;
					}
				}
			} else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta * ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}
	
	private class Mole{
		
		Circle bounds = new Circle();
		Vector2 pos = new Vector2();
		boolean active, goingUp = true, hit;
		TextureRegion texture;
		float scale, originalY, stayUpT, maxScale;
		int type; // 0 evil mole, 1 good mole
		int position;
		
		Mole(float x, float y, TextureRegion tr, int type, int position){
			
			this.position = position;
			
			this.type = type;
			texture = tr;
			
			// This is the scale that the mole stays at - it is lower the higher its position
			if (position < 3)
				maxScale = 1;
			else if (position < 6)
				maxScale = 0.9f;
			else
				maxScale = 0.8f;
			
			originalY = y;
			active = true;
			scale = 0.3f;
			pos.set(x, y);
			// The hit circle sits 30 above the spawn point with radius 65 and does not follow the
			// mole as it rises.
			bounds.set(pos.x, pos.y + 30, 65);
		}
		
        public void update(){
        
        	// A hit cancels the wait at the top so the mole drops at once.
        	if (hit){
        		stayUpT = 0;
        		goingUp = false;
        	}
        	
        	if (stayUpT > 0)
        		stayUpT -= delta;
        	
        	// Goes up - scale up - stays for a while - goes down - scale down
        	if (goingUp){
        		pos.y += delta * VERTICAL_SPEED;
        		scale += delta * SCALE_SPEED;
        	} else if (stayUpT <= 0){
        		if (!hit){
        			pos.y -= delta * VERTICAL_SPEED;
            		scale -= delta * SCALE_SPEED;
        		}else{
        			// A hit mole sinks three times as fast.
        			pos.y -= delta * VERTICAL_SPEED * 3;
            		scale -= delta * SCALE_SPEED * 3;
        		}
        	}
        	
        	// Cap scale and up down
        	if (scale >= maxScale && goingUp){
        		scale = maxScale;
        		goingUp = false;
        		// The mole waits 0.6 s at its peak before sinking.
        		stayUpT = 0.6f;
        	}
        	
        	// When mole goes down again and it reaches its original position
        	if (scale <= 0.25f){
        		pos.y = originalY;
        		scale = 0.25f;
        		active = false;
        	}
        	
        }
        
        public void draw(){

        	batch.draw(texture, pos.x - assets.w(texture) / 2f, 
        			pos.y - assets.h(texture) / 2f, 
        			assets.w(texture) / 2f, assets.h(texture) / 2f, assets.w(texture), assets.h(texture), scale, scale, 0);
        	
        }
        
	}
	
}
