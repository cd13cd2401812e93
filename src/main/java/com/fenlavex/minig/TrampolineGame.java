/*
 * A trampoline mini-game. Each update call reads the touch in a 480x800 space, advances the
 * overlay fades, draws the scene, then runs one of three modes: an instructions overlay, a
 * game-over overlay, or play. In play the character bounces off a floor at y 290, and each bounce
 * picks a random stunt type 0–3 that is shown in a bubble. Tapping the matching arrow in the
 * bottom strip while the bubble is mostly visible plays the stunt and adds 4 to score and coins. A
 * wrong arrow costs a life, and losing all three lives ends the game. The record is read from
 * preferences at construction and written back in dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class TrampolineGame {
	protected final static int ALPHA_INSTR = 0, ALPHA_OVER = 1;									// indices into alpha / targetAlpha
	Random gen = new Random();
	private float[] alpha = {1,0};																// alpha of various transitions : instructions, game over
	private float[] targetAlpha = {1,0};														// target alpha
	protected final static float[] ALPHA_SPEED = {1f,  2f};
	private int score;
	public boolean active;
	private boolean instructions;
	private boolean gameOver;
	Circle playCircle = new Circle(328, 211, 60), exitCircle = new Circle(139, 211, 60);		// buttons
	/**
	 * Four 120-wide hit columns that together cover x 0–480 and y 0–110; each index matches a
	 * stunt type checked in correctArrow.
	 */
	Rectangle type0Arrow = new Rectangle(0,0,120, 110), type1Arrow = new Rectangle(120,0,120, 110),
				type2Arrow = new Rectangle(240,0,120, 110), type3Arrow = new Rectangle(360,0,120, 110);
	/**
	 * Touch position in the virtual 480x800 space, with y pointing up.
	 */
	private float x,y;
	private boolean justTouched;
	float delta;
	
	/**
	 * Vertical speed in units per second; jump sets it to 590, and gravity lowers it by 660 each
	 * second.
	 */
	private float jumpVel;
	protected final static float GRAVITY = 11;
	private float moyY;
	private float bubbleAlpha;
	private float targetRotation;
	private float rotation;
	private float targetSize = 1;
	private float size = 1;
	private int lives;
	private float redOverlayT;
	/**
	 * Stunt chosen for the current bounce: 0 spin, 1 squash, 2 shake, 3 reverse spin.
	 */
	private int type;
	private boolean performedStunt;
	private int timesToShake;
	RenderGame game;		// the game to which this mini-game belongs
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	
	private int record;
	
	Skeleton victorySkel;
	AnimationState victoryState;
	
	TrampolineGame(RenderGame g){
		game = g;
		batch = game.batch;
		assets = game.assets;
		renderer = new SkeletonRenderer();
		
		// Preferences return 0 here when no record has been stored.
		record = game.prefs.getInteger("trampoline_record");

		// victory animation
				victorySkel = new Skeleton(assets.victPortData);
				victorySkel.setX(240);
				victorySkel.setY(400);
				victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	
	/**
	 * Starts with the instructions overlay fully opaque, so it must fade before play begins.
	 */
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean in, boolean over){
		instructions = in;
		gameOver = over;
		score = 0;
		lives = 3;
		moyY = 290;
		
		performedStunt = false;
		rotation = 0;
		size = 1;
		targetSize = 1;
	}
	
	/**
	 * The record must be saved here, because it is kept only in memory during play.
	 */
	public void dispose(){
		game.prefs.putInteger("trampoline_record", record);
		active = false;
		assets.loadTrampolineGame(false);
		game.disposeMiniGame();
	}
	
	public void update(float delta){
		this.delta = delta;
		
		// Maps screen pixels to 480x800 and flips y; on a 1080x1920 screen, a touch at (540, 480)
		// becomes (240, 600).
		x = Gdx.input.getX()*480f/Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY())*800f/Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		
		// The red flash timer counts down in every mode; a value of zero or less means no flash.
		redOverlayT -= delta;
		
		// android back button
		if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0){
			dispose();
			return;
		}
		
		// Runs before drawing, so a fade that completes this frame switches the mode at once.
		setAlpha();
		
		Gdx.graphics.getGL20().glClearColor(178/255f, 224/255f, 235/255f, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The batch opened here is closed by drawGame in play mode, and by the overlay branches
		// otherwise.
		batch.begin();
		drawGame();
		
		if (instructions){
			batch.setColor(1,1,1,alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			batch.draw(assets.instructionsR, 34, 152,
					assets.w(assets.instructionsR), assets.h(assets.instructionsR));
			if (justTouched){
				if (playCircle.contains(x, y)){
					// This only starts the fade; setAlpha clears the instructions flag once alpha
					// reaches 0, which takes about one second.
					targetAlpha[ALPHA_INSTR] = 0;
				}
				if (exitCircle.contains(x, y)){
					dispose();
					assets.loadInstructions(-1);
				}
			}
			batch.setColor(1,1,1,1);
			batch.end();
			
		}
		else if (gameOver){
			batch.setColor(1,1,1,alpha[ALPHA_OVER]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			
			victoryState.update(delta);
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			victorySkel.getColor().set(1,1,1,alpha[ALPHA_OVER]); 
			renderer.draw(batch, victorySkel);
			
			assets.font.setColor(1,1,1,alpha[ALPHA_OVER]);
			assets.font.getData().setScale(1.3f);
			assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
			assets.font.setColor(1,1,1,1);
			
			// The record follows the score while the game-over screen is shown.
			if (score > record) record = score;
			
			if (justTouched){
				if (playCircle.contains(x, y)){
					// gameOver stays true, so the overlay fades out over 0.5 s; setAlpha then
					// clears it and play resumes.
					newGame(false, true);
					targetAlpha[ALPHA_OVER] = 0;
				}
				if (exitCircle.contains(x, y)){
					dispose();
				}
			}
			
			batch.setColor(1,1,1,1);
			batch.end();
		}
		else {
			
			// Stunts and physics advance before the tap check; a tap counts only in the arrow
			// strip, with the bubble over half visible, and once per bounce.
			updateStunts();	
			updateJumping();
			
			// tap screen
			if (justTouched && y < 110 && bubbleAlpha > 0.5f && !performedStunt){
				// is correct arrow
				if (correctArrow()){
					performStunt();
					score += 4;
					game.coins += 4;
				}
				else{
					// Gives a red flash starting at full alpha (0.5 × 2) that fades out over half
					// a second.
					redOverlayT = 0.5f;
					lives--;
					
					if (lives <= 0){
						loadGameOver();
					}
				}
			}
		}
		
	}
	
	/**
	 * Eases rotation or size toward its target each frame, then returns it to rest. A spin at 600
	 * degrees per second finishes 360 degrees in 0.6 s.
	 */
	private void updateStunts(){
		switch (type){
		case 0:
			if (rotation < targetRotation){
				rotation += delta*600;
				if (rotation >= targetRotation){
					targetRotation = 0;
					rotation = 0;
				}
			}
			break;
		case 1:
			// The squash shrinks to 0.3 at 3 per second, resets the target to 1, then grows back
			// and snaps to 1.
			if (size > targetSize){
				size -= delta*3;
				if (size <= targetSize){
					targetSize = 1;
				}
			}
			else if (size < targetSize){
				size += delta*3;
				if (size >= targetSize){
					size = 1;
				}
			}
			break;
		case 2:
			// Both checks can run in one frame. Starting with timesToShake 3 and a target of 50,
			// rotation goes 0→50→-50→50→0.
			if (rotation < targetRotation){
				rotation += delta*550;
				if (rotation >= targetRotation){
					timesToShake--;
					rotation = targetRotation;
					targetRotation = 0;
					if (timesToShake > 0) targetRotation = -50;
				}
			}
			if (rotation > targetRotation){
				rotation -= delta*550;
				if (rotation <= targetRotation){
					timesToShake--;
					rotation = targetRotation;
					targetRotation = 0;
					if (timesToShake > 0) targetRotation = 50;
				}
			}
			break;
		case 3:
			if (rotation > targetRotation){
				rotation -= delta*600;
				if (rotation <= targetRotation){
					targetRotation = 0;
					rotation = 0;
				}
			}
			break;
		}
	}
	
	private void performStunt(){
		// Blocks further taps until jump starts the next bounce.
		performedStunt = true;
		switch (type){
		case 0:
			targetRotation = 360;
			break;
		case 1:
			targetSize = 0.3f;
			break;
		case 2:
			timesToShake = 3;
			targetRotation = 50;
			break;
		case 3:
			targetRotation = -360;
			break;
		}
	}
	

	/**
	 * Euler steps: from the 590 launch the apex is about 264 above the floor (y ≈ 554), and a
	 * bounce lasts about 1.8 s.
	 */
	public void updateJumping(){
		moyY += jumpVel*delta;
		jumpVel -= GRAVITY*delta*60;

		// Reaching the floor clamps the position and immediately bounces again, with a new stunt.
		if (moyY < 290){
			moyY = 290f;
			jump();
		}
	}
	
	public void jump(){
		type = gen.nextInt(4);
		performedStunt = false;
		jumpVel = 590;
		rotation = 0;
		targetRotation = 0;
		size = 1;
		targetSize = 1;
		
		if (game.soundOn){
			if (gen.nextBoolean())
				assets.happyS.play();
			else assets.yippieS.play();
		}
		
	}
	
	/**
	 * Returns true, and plays that arrow's sound, only when the touch falls in the rectangle for
	 * the current type.
	 */
	boolean correctArrow(){
		if (type == 0 && type0Arrow.contains(x,y)){
			if (game.soundOn) assets.arrow_l.play(0.7f);
		}
		else if (type == 1 && type1Arrow.contains(x,y)){
			if (game.soundOn) assets.arrow_d.play(0.7f);
		}
		else if (type == 2 && type2Arrow.contains(x,y)){
			if (game.soundOn) assets.arrow_u.play(0.7f);
		}
		else if (type == 3 && type3Arrow.contains(x,y)){
			if (game.soundOn) assets.arrow_r.play(0.7f);
		}
		else return false;
		
		return true;
	}
	
	/**
	 * Ends and restarts the batch, so the new 480x800 projection applies to everything after the
	 * opaque background. The character is drawn rotated about its centre and scaled vertically by
	 * size.
	 */
	public void drawGame(){
		batch.disableBlending();
		batch.draw(assets.trampolineBk, 0, 0, 480, 800);
		batch.enableBlending();
		batch.end();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		
		batch.draw(assets.recordR, 12, 110, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 110, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 153, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 153, 200, Align.center, true);
		
		// moy
		batch.draw(assets.trampolineMoy, 240-assets.w(assets.trampolineMoy)/2f,moyY,assets.w(assets.trampolineMoy)/2f, assets.h(assets.trampolineMoy)/2f,
				assets.w(assets.trampolineMoy), assets.h(assets.trampolineMoy), 1, size, rotation);
		
		// bubble
		if (moyY > 400 && jumpVel > -250){
			// The bubble fades in over y 400–450 and fades out as jumpVel falls from -150 to -250.
			// For example, y 425 gives 0.5, and jumpVel -200 also gives 0.5.
			bubbleAlpha = (moyY - 400)/50;
			if (bubbleAlpha > 1) bubbleAlpha = 1;
			if (jumpVel < -150){
				bubbleAlpha = (jumpVel + 250)/100;
				if (bubbleAlpha < 0) bubbleAlpha = 0;
			}
			
			batch.setColor(1,1,1,bubbleAlpha);
			batch.draw(assets.trampolineBubble, 290, moyY + 120, assets.w(assets.trampolineBubble), assets.h(assets.trampolineBubble));
			batch.draw(assets.trampolineBtn[type], 329, moyY + 151, assets.w(assets.trampolineBtn[type])*0.9f, assets.h(assets.trampolineBtn[type])*0.9f);
			batch.setColor(1,1,1,1);
		}
		
		// arrow buttons
		for (int i = 0; i < 4; i++)
			batch.draw(assets.trampolineBtn[i], 60 + i*120 - MathUtils.round(assets.w(assets.trampolineBtn[i])/2f), 15, assets.w(assets.trampolineBtn[i]), assets.h(assets.trampolineBtn[i]));
		
		// lives
		for (int i = 0; i < lives; i++){
			// Draws one icon per remaining life, at x 157, 217 and 277.
			batch.draw(assets.lifeR, 157 + i*60, 115, assets.w(assets.lifeR)*0.75f, assets.h(assets.lifeR)*0.75f);
		}
		
		if (redOverlayT > 0){
			batch.setColor(Color.RED.r, Color.RED.g,Color.RED.b, redOverlayT*2);
			batch.draw(assets.whiteR, 0, 0, 480, 800);
			batch.setColor(1,1,1,1);
		}
		
		// The batch is left open in the overlay modes, so update can draw over the scene.
		if (!instructions && !gameOver)
		batch.end();
	}
	
	/**
	 * A diamond is awarded only when the game ended with a score above zero; the overlay fades in
	 * over 0.5 s.
	 */
	private void loadGameOver(){
		if (game.soundOn){
			assets.victoryS.play();
		}
		if (score > 0) game.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	
	/**
	 * Moves each alpha toward its target at its own speed and clamps it. Reaching 0 ends the
	 * transition: the instructions are unloaded, or the game-over mode is left.
	 */
	public void setAlpha(){
		for (int i = 0; i < ALPHA_SPEED.length; i++){
			if (targetAlpha[i] < alpha[i]){
				alpha[i] -= delta*ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR){
						assets.loadInstructions(-1);
						instructions = false;
					}
					else if (i == ALPHA_OVER){	
						gameOver = false;
					}					
				}
			}
			else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}
}
