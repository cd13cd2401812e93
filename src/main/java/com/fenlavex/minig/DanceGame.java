/*
 * Runs a tap-along dance minigame on a 480x800 virtual screen: each frame, update reads the touch,
 * advances the fades, clears the screen and draws the scene through drawGame, then handles one of
 * three modes: the instructions overlay, the game-over overlay or live play. In play, an arrow of
 * random type slides right across the top. Tapping the matching button in the bottom strip while
 * the arrow is near the centre scores and strikes a pose, and any other tap in that strip costs a
 * life. The batch is begun once in update and ended either by drawGame during play or by the
 * overlay branch, so the two must stay in step. The best score is kept in record and written to
 * preferences on dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class DanceGame {
	
	public boolean active;
	
	private boolean justTouched, instructions, gameOver;
	/**
	 * redOverlayT counts down every frame; while it is positive the screen is tinted red with
	 * alpha redOverlayT*2, which fades from 1 at 0.5 down to 0.
	 */
	private float x, y, redOverlayT;
	private int score, lives;
	
	float delta;
	
	Random gen = new Random();
	/**
	 * type is the current arrow 0-3, picked by resetArrow; pose indexes danceMoyR and yOffset, 0
	 * for idle and type+1 after a hit, so both need five entries.
	 */
	private int type, pose;
	// Vertical offset of the character sprite for each pose
	private float[] yOffset = new float[]{0, -4, -4, -4, 1};
	
	/**
	 * Each timer runs from its positive bound down past zero to the negative bound, then jumps
	 * back, so the floor flips every 0.3 s and the ball every 0.2 s.
	 */
	private float flipFloorT, flipBallT;
	private float arrowX;
	
	/**
	 * While startT is positive after a hit, the arrow holds still and the pose stays shown; it
	 * starts at 0, so the first arrow moves at once.
	 */
	private float startT;
	
	// Alphas
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;	
	/**
	 * setAlpha moves each alpha toward its targetAlpha at ALPHA_SPEED per second, indexed by
	 * ALPHA_INSTR or ALPHA_OVER; the instructions start fully shown.
	 */
	private float [] alpha = new float[]{1,0};
	private float [] targetAlpha = new float[]{1,0};
	protected static final float[] ALPHA_SPEED = new float[]{1, 2};
	
	/**
	 * Button hit areas in virtual coordinates, shared by the instructions and game-over overlays.
	 */
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);
	
	/**
	 * Four 120-wide, 140-high tap zones side by side along the bottom, one per arrow type,
	 * matching the y < 140 test in update.
	 */
	Rectangle type0Arrow = new Rectangle(0,0,120,140);
	Rectangle type1Arrow = new Rectangle(120,0,120,140);
	Rectangle type2Arrow = new Rectangle(240,0,120,140);
	Rectangle type3Arrow = new Rectangle(360,0,120,140);
	
	RenderGame renderGame;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	
	private int record;
	
	Skeleton victorySkel;
	AnimationState victoryState;

	DanceGame(RenderGame renderGame){
		this.renderGame = renderGame;
		this.batch = renderGame.batch;
		this.assets = renderGame.assets;
		
		renderer = new SkeletonRenderer();
		
		// Reads the saved best score; dispose writes it back under the same key.
		record = renderGame.prefs.getInteger("dance_record");
		
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
		
	}
	
	/**
	 * Starts over with instructions shown at full opacity, skipping any fade-in.
	 */
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	/**
	 * Restores score, three lives and a fresh arrow; the replay in update passes gameOver true so
	 * the game-over overlay stays up while it fades out.
	 */
	public void newGame(boolean instructions, boolean gameOver){
		this.instructions = instructions;
		this.gameOver = gameOver;
		score = 0;
		lives = 3;
		
		resetArrow();
	}
	
	/**
	 * Saves record before unloading the dance assets and letting renderGame drop this minigame.
	 */
	public void dispose(){
		renderGame.prefs.putInteger("dance_record", record);
		active = false;
		assets.loadDanceGame(false);
		renderGame.disposeMiniGame();
	}
	
	public void update(float delta){
		this.delta = delta;
		// Maps the touch into the 480x800 space with y pointing up: on a 1080x1920 screen a touch
		// at (540, 960) gives x 240 and y (1920-960)*800/1920 = 400.
		x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
	    y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
	    justTouched = Gdx.input.justTouched();
	    
	    redOverlayT -= delta;
	    
		// Back only exits once renderGame.delay has gone negative; before that the frame runs as
		// normal.
		if (Gdx.input.isKeyPressed(Keys.BACK) && renderGame.delay < 0)
			dispose();
		else{
	    
		    setAlpha();
		    
		    Gdx.graphics.getGL20().glClearColor(178/255f, 224/255f, 235/255f, 1);
			Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
			
			// drawGame ends the batch itself only during play; each overlay branch below ends it
			// after drawing over the scene.
			batch.begin();
		    	drawGame();
	    		if (instructions){
	    			batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
	    			batch.draw(assets.blackR, 0, 0, 480, 800);
	    			batch.draw(assets.instructionsR, 34,152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
	    			if (justTouched){
	    				// Play starts the fade-out; setAlpha clears instructions when alpha
	    				// reaches 0, one second later at speed 1.
	    				if (playCircle.contains(x, y))
		    				targetAlpha[ALPHA_INSTR] = 0;
	        		    if (exitCircle.contains(x, y)){
	        		    	dispose();
	        		    	assets.loadInstructions(-1);
	        		    }
	    			}
	    			batch.setColor(1, 1, 1, 1);
	    			batch.end();
	    		}
	    		else if (gameOver){
	    			batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
	    			batch.draw(assets.blackR, 0, 0, 480, 800);
	    			victoryState.update(delta);
	    			victoryState.apply(victorySkel);
	    			victorySkel.updateWorldTransform();
	    			victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
	    			renderer.draw(batch, victorySkel);
	    			assets.font.setColor(1,1,1,alpha[ALPHA_OVER]);
	        		assets.font.getData().setScale(1.3f);
	        		assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
	    			assets.font.setColor(1, 1, 1, 1);
	    			// record is raised while the game-over screen shows, so a new best appears on
	    			// the next game's panel.
	    			if (score > record)
	    				record = score;
	    			if (justTouched){
	    				if (playCircle.contains(x, y)){
		    				// Resets play underneath while gameOver stays true until setAlpha
		    				// finishes the 0.5 s fade-out.
		    				newGame(false, true);
		    				targetAlpha[ALPHA_OVER] = 0;
	        		    }
	        		    if (exitCircle.contains(x, y))
	        		    	dispose();
	    			}
	    			batch.setColor(1, 1, 1, 1);
		    		batch.end();
	    		}
	    		else{
	    			flipFloorT -= delta;
	    			if (flipFloorT < -0.3f)
	    				flipFloorT = 0.3f;
	    			flipBallT -= delta;
	    			if (flipBallT < -0.2f)
	    				flipBallT = 0.2f;
	    			
	    			// Once startT runs out, the arrow moves 340 px per second and the character
	    			// returns to idle.
	    			startT -= delta;
	    			if (startT < 0){
	    				arrowX += 340*delta;
	    				if (pose != 0)
	    					pose = 0;
	    			}
	    				
	    			// An arrow that passes fully off the right edge is replaced without a life
	    			// lost.
	    			if (arrowX > assets.w(assets.danceArrowR[0])*0.75f/2 + 480){
	    				resetArrow();
	    			}
	    				
	    			// Any tap in the bottom 140 rows counts: a hit needs the matching button and
	    			// arrowX within 200-280, a window of about 80/340 = 0.24 s; everything else
	    			// costs a life.
	    			if (justTouched && y < 140){
	    				if (correctArrow() && arrowX > 200 && arrowX < 280){
	    					score += 4;
	    					renderGame.coins += 4;
	    					// Pauses the next arrow for 0.3 s so the pose can be seen.
	    					startT = 0.3f;
	    					pose = type+1;
	    					resetArrow();
	    				}
	    				else{
	    					redOverlayT = 0.5f;
	    					lives--;
	    					if (lives <= 0)
	    						loadGameOver();
	    				}
	    			}
	    		}	
		}
	}
	
	/**
	 * Places the new arrow so its 0.75-scaled width sits just off the left edge, using the width
	 * of arrow 0 for every type.
	 */
	void resetArrow(){
		arrowX = -assets.w(assets.danceArrowR[0])*0.75f/2;
		type = gen.nextInt(4);
	}
	
	/**
	 * True only when the touch lies in the zone for the current type, playing that arrow's sound
	 * if sound is on; a tap in another zone or elsewhere returns false.
	 */
	boolean correctArrow(){
		boolean correct = true;
		if (type == 0 && type0Arrow.contains(x, y)){
			if (renderGame.soundOn)
				assets.arrow_l.play(0.7f);
		}
		else if (type == 1 && type1Arrow.contains(x, y)){
			if (renderGame.soundOn)
				assets.arrow_d.play(0.7f);
		}
		else if (type == 2 && type2Arrow.contains(x, y)){
			if (renderGame.soundOn)
				assets.arrow_u.play(0.7f);
		}
		else if (type == 3 && type3Arrow.contains(x, y)){
			if (renderGame.soundOn)
				assets.arrow_r.play(0.7f);
		}
		else
			correct = false;
		return correct;
	}
	
	/**
	 * Draws the moving arrow centred on arrowX at height 743, scaled 0.75 about its centre.
	 */
	public void drawArrow() {
		batch.draw(assets.danceArrowR[type], arrowX - assets.w(assets.danceArrowR[type])/2, 743 - assets.h(assets.danceArrowR[type])/2, 
				assets.w(assets.danceArrowR[type])/2, assets.h(assets.danceArrowR[type])/2,
				assets.w(assets.danceArrowR[type]), assets.h(assets.danceArrowR[type]),
				0.75f, 0.75f, 0);
	}

	public void drawGame(){

		// A negative width drawn from the right edge mirrors the image horizontally.
		if (flipFloorT >= 0)
			batch.draw(assets.danceR, 0, 0, assets.w(assets.danceR), assets.h(assets.danceR));
		else
			batch.draw(assets.danceR, 480, 0, -assets.w(assets.danceR), assets.h(assets.danceR));
		
		if (flipBallT >= 0)
			batch.draw(assets.danceBallR, 290, 488, assets.w(assets.danceBallR), assets.h(assets.danceBallR));
		else
			batch.draw(assets.danceBallR, 290 + assets.w(assets.danceBallR), 488,
					-assets.w(assets.danceBallR), assets.h(assets.danceBallR));
		
		drawArrow();
		
		batch.draw(assets.danceOverlayR, 240 - assets.w(assets.danceOverlayR)/2, 692, assets.w(assets.danceOverlayR), assets.h(assets.danceOverlayR));
		
		batch.draw(assets.danceMoyR[pose], 240 - assets.w(assets.danceMoyR[pose])/2, 305 + yOffset[pose], assets.w(assets.danceMoyR[pose]), assets.h(assets.danceMoyR[pose]));
		
		// Interface
		
		batch.draw(assets.danceArrowR[0], 16, 14, assets.w(assets.danceArrowR[0]), assets.h(assets.danceArrowR[0]));
		batch.draw(assets.danceArrowR[1], 132, 14, assets.w(assets.danceArrowR[1]), assets.h(assets.danceArrowR[1]));
		batch.draw(assets.danceArrowR[2], 248, 14, assets.w(assets.danceArrowR[2]), assets.h(assets.danceArrowR[2]));
		batch.draw(assets.danceArrowR[3], 364, 14, assets.w(assets.danceArrowR[3]), assets.h(assets.danceArrowR[3]));
		
		batch.draw(assets.recordR, 12, 150, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 150, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 193, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 193, 200, Align.center, true);
		
		// Hearts sit 110 apart starting at x 99, one per remaining life.
		for (int i = 0; i < lives; i++)
			batch.draw(assets.lifeR, 99 + i*110, 225, assets.w(assets.lifeR), assets.h(assets.lifeR));
		
		if (redOverlayT > 0){
			batch.setColor(Color.RED.r, Color.RED.g, Color.RED.b, redOverlayT*2);
			batch.draw(assets.whiteR, 0, 0, 480, 800);
			batch.setColor(1, 1, 1, 1);
		}
		
		if (!instructions && !gameOver)
			batch.end();
	}
	
	/**
	 * Starts the game-over overlay fading in from 0 with the looping Rain animation; a diamond is
	 * given only for a nonzero score.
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
	 * Moves each alpha toward its target by delta times its speed, clamping at the target;
	 * reaching a lower target hides that overlay, which is how instructions and gameOver get
	 * cleared.
	 */
	public void setAlpha() {
		for (int i = 0; i < ALPHA_SPEED.length; i++){
			if (targetAlpha[i] < alpha[i]){
				alpha[i] -= delta*ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					if (i==ALPHA_INSTR){
						assets.loadInstructions(-1);
						instructions = false;
					}
					else if (i==ALPHA_OVER){
						gameOver = false;
					}
				}
			}
			else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i])
					alpha[i] = targetAlpha[i];
			}
		}
	}
}
