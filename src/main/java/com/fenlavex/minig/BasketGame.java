/*
 * A basketball throwing mini-game that runs entirely through update, called once per frame. update
 * maps touch input into a 480x800 virtual space, draws the scene and HUD, and then runs one of
 * three modes: the instructions overlay, the game-over overlay, or live play. In play, dragging
 * away from the ball's rest spot sets a launch velocity, which projectTrajectory previews as dots.
 * Releasing the touch starts gravity-driven flight, and rectangles around the hoop decide scoring
 * and rim bounces. Two alpha channels fade the overlays, and setAlpha clears an overlay's flag
 * once it has faded out.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class BasketGame {
	public boolean active;
	RenderGame renderGame;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	OrthographicCamera cam;
	private float x, y;
	/**
	 * ballRdy is set only by resetBall and cleared on grab, so each placed ball can be thrown just
	 * once.
	 */
	private boolean justTouched, isTouched, grabbedBall, scored, bouncedLeft, bouncedRight, gameOver, instructions, ballInAir, ballRdy;
	private int lives, score, record;
	float delta;
	/**
	 * Indexes into alpha and targetAlpha; ALPHA_SPEED gives each fade's rate in alpha per second,
	 * so the instructions take 1 s and the game-over overlay 0.5 s.
	 */
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	protected static final float[] ALPHA_SPEED = new float[] { 1f, 2f };
	protected static final float BALL_VELOCITY = 3f, HEIGHT_STEP = 230, GRAVITY = 980, MAX_DOTS = 51;

	private float goalX = 326, goalY = 442, ballVelX, ballVelY;
	private float[] cloudsY = new float[] { 600, 400, 500 }, cloudsX = new float[] { -200, -200, -200 },
					cloudsSpeed = new float[] { 3, 5, 10 }, cloudsSize = new float[] { 0.5f, .7f, 1f };

	Random gen = new Random();
	private float[] alpha = new float[] { 1f, 0f }, targetAlpha = new float[] { 1f, 0f };
	/**
	 * The bottom sensor spans x 336 to 423, between the left rim (326 to 340) and the right rim
	 * (415 to 429).
	 */
	Rectangle goalBottom = new Rectangle(goalX+10, goalY-10, 87, 17), goalLeft = new Rectangle(goalX, goalY, 14, 15),
			goalRight = new Rectangle(415, goalY, 14, 15);
	/**
	 * ballCirc is a 70-radius grab area around the ball's rest position; it stays put while
	 * activeBall flies, and the two 60-radius circles are the play and exit button hit areas.
	 */
	Circle activeBall = new Circle(150, 350, 32), ballCirc =  new Circle(activeBall.x, activeBall.y, 70),
			playCircle = new Circle(328, 211, 60), exitCircle = new Circle(139, 211, 60);
	Skeleton victorySkel;
	AnimationState victoryState;
	BasketGame(RenderGame renderGame) {
		this.renderGame = renderGame;
		batch = renderGame.batch;
		assets = renderGame.assets;
		renderer = new SkeletonRenderer();
		cam = renderGame.cam;
		record = renderGame.prefs.getInteger("basket_record");
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	public void reset() {
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1f;
		targetAlpha[ALPHA_INSTR] = 1f;
	}
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		cam.position.set(240, 400, 0);
		lives = 3;
		activeBall.set(150, 350, 32);
		ballCirc.set(activeBall.x, activeBall.y, 70);
		score = 0;
		resetBall();
		resetClouds();
	}

	public void resetBall() {
		scored = false;
		ballRdy = true;
		bouncedRight = false;
		bouncedLeft = false;
		grabbedBall = false;
		ballInAir = false;

		// Places the ball at a random rest spot with x in [120, 260) and y in [300, 550).
		activeBall.x = gen.nextFloat()*140+120;
		activeBall.y = 300 + gen.nextFloat()*250;
		ballCirc.set(activeBall.x, activeBall.y, 70);
	}
	
	public void dispose() {
		renderGame.prefs.putInteger("basket_record", record);
		active = false;
		assets.loadBasket(false);
		renderGame.disposeMiniGame();
	}
	
	public void update(float delta) {
		this.delta = delta;
		// map screen coordinates to the 480x800 virtual viewport
		x = Gdx.input.getX()*480f/Gdx.graphics.getWidth();
		// Screen y grows downward, so it is flipped before scaling.
		y = (Gdx.graphics.getHeight()-Gdx.input.getY())*800f/Gdx.graphics.getHeight();				
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		
		if (Gdx.app.getType() == Application.ApplicationType.Desktop && justTouched)
			System.out.println("x: "+x+" y: "+y);
		
		if (Gdx.input.isKeyPressed(Keys.BACK) && renderGame.delay < 0) {
			dispose();
			return;
		}
		setAlpha();
		Gdx.graphics.getGL20().glClearColor(178/255f, 224/255f, 235/255f, 1f);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);	
		// drawGame ends and reopens the batch, and closes it itself only during play, so each
		// overlay branch must end it.
		batch.begin();
		drawGame();
		if (instructions) {
			batch.setColor(1,1,1,alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
			if (justTouched) {
				if (playCircle.contains(x, y)){
					// Only starts the fade; setAlpha clears instructions once the alpha reaches 0.
					targetAlpha[ALPHA_INSTR] = 0;
				}
				if (exitCircle.contains(x, y)){
					dispose();
					assets.loadInstructions(-1);
				}
			}
			batch.setColor(1,1,1,1);
			batch.end();
		} else if (gameOver) {
			batch.setColor(1,1,1,alpha[ALPHA_OVER]);
			batch.draw(assets.blackR, 0, 0, 480, 800);
			victoryState.update(delta);
			victoryState.apply(victorySkel);
			victorySkel.updateWorldTransform();
			victorySkel.getColor().set(1f, 1f, 1f, alpha[ALPHA_OVER]);
			renderer.draw(batch, victorySkel);
			assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
			assets.font.getData().setScale(1.3f);
			assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
			assets.font.setColor(1, 1, 1, 1);
			// The record is only raised while the game-over overlay is showing, and it is saved in
			// dispose.
			if (score > record) {
				record = score;
			}
			if (justTouched) {
				if (playCircle.contains(x, y)){
					// gameOver stays true so the overlay keeps drawing while it fades out;
					// setAlpha clears it at alpha 0.
					newGame(false, true);
					targetAlpha[ALPHA_OVER] = 0;
				}
				if (exitCircle.contains(x, y))
					dispose();
			}
			batch.setColor(1,1,1,1);
			batch.end();
		} else {	
			if (ballCirc.contains(x, y) && justTouched && !grabbedBall && ballRdy) {
				ballRdy = false;
				grabbedBall = true;
			}
			if (grabbedBall) {
				// Launch velocity is three times the offset from a point 100 above the rest spot.
				// For a rest spot of (200, 400) and a touch at (150, 350), the velocity is (150,
				// 450): up and to the right.
				ballVelX = (ballCirc.x-x)*3;
				ballVelY = (ballCirc.y+100-y)*3;
			}
			// A basket counts only while the ball is falling, and only once per throw.
			if (Intersector.overlaps(activeBall, goalBottom) && ballVelY < 0 && !scored) {
				renderGame.coins += 15;
				score += 15;
				if (renderGame.soundOn)
					assets.yeahS.play();
				scored = true;
			} 
			// The two bounce flags alternate, so a rim can't flip the ball again on every frame of
			// overlap. The horizontal speed reverses if the ball's centre is outside the rim's
			// middle or it moves toward the outside; before a score the vertical speed reverses at
			// half strength.
			if (Intersector.overlaps(activeBall, goalLeft) && !bouncedLeft) {
				bouncedLeft = true;
				bouncedRight = false;	
				if ((activeBall.x < goalLeft.x+goalLeft.width/2) || ballVelX < 0)
					ballVelX *= -1;
				if (!scored)
					ballVelY *= -0.5f;
			}
			if (Intersector.overlaps(activeBall, goalRight) && !bouncedRight) {
				bouncedRight = true;
				bouncedLeft = false;	
				if ((activeBall.x > goalRight.x+goalRight.width/2) || ballVelX > 0)
					ballVelX *= -1;
				if (!scored)
					ballVelY *= -0.5f;
			}
			// Falling below y 100 ends the throw, and a miss costs a life.
			if (activeBall.y < 100) {
				if (!scored) {
					lives--;
					if (lives <= 0)
						loadGameOver();
				}
				resetBall();					
			}
			// Letting go of a grabbed ball launches it with the last computed velocity.
			if (!isTouched && grabbedBall) {
				grabbedBall = false;
				if (renderGame.soundOn)
			   		 assets.throwS.play(.7f);
				ballInAir = true;
			}
			if (ballInAir) {
				activeBall.x += ballVelX*delta;
				activeBall.y += ballVelY*delta;
				// Position moves before gravity is applied, matching the step order used by
				// projectTrajectory.
				ballVelY -= GRAVITY*delta;
			}
		}
	}
	public void projectTrajectory() {
		// Simulates 1/60 s steps from the rest spot with constant horizontal speed, the same model
		// update uses at 60 fps.
		float trajX = ballCirc.x, trajY = ballCirc.y, trajVelY = ballVelY;
		for (int i = 0; i < MAX_DOTS; i++) {
			trajX+=ballVelX*1/60f;
			trajY+=trajVelY*1/60f;
			trajVelY-=GRAVITY/60f;
			// Draws a dot on every fifth step (i = 5 to 50, ten dots). Alpha is (50 - i)/51, so it
			// goes from about 0.88 down to 0 at the last dot.
			if (i%5 == 0 && i != 0) {
				batch.setColor(1, 1, 1, (MAX_DOTS-1-i)/MAX_DOTS);
				batch.draw(assets.basketDotR, trajX-assets.w(assets.basketDotR)/2, trajY-assets.h(assets.basketDotR)/2, 
								assets.w(assets.basketDotR), assets.h(assets.basketDotR));
				batch.setColor(1, 1, 1, 1);
			}
		}
	}
	
	public void drawGame() {
		drawClouds();
		batch.draw(assets.basketBk, 0, 0, assets.w(assets.basketBk), assets.h(assets.basketBk));
		batch.draw(assets.basketR, activeBall.x-assets.w(assets.basketR)/2, activeBall.y-assets.h(assets.basketR)/2, 
				assets.w(assets.basketR), assets.h(assets.basketR));		
		batch.draw(assets.basketHoopR, 322, 375, assets.w(assets.basketHoopR), assets.h(assets.basketHoopR));
		if (grabbedBall)
			projectTrajectory();
	
		
		batch.end();
		// The HUD uses a fixed 480x800 projection, independent of the camera.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		
		
		batch.draw(assets.recordR, 12, 8, 
				assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 8, 
				assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);
		
		for (int i = 0; i < lives; i++) {
			// Life icons are drawn at 0.8 scale, 60 apart, centred on x 180 for the first one.
			batch.draw(assets.lifeR, 180-assets.w(assets.lifeR)*.4f+i*60, 5, 
					assets.w(assets.lifeR)*.8f, assets.h(assets.lifeR)*.8f);
		}
		// Leaves the batch open for the overlay branches in update, which draw into it and end it.
		if (!instructions && !gameOver)
			batch.end();
	}
	private void resetClouds() {
		// 500 is past the 485 wrap threshold, so the next drawClouds respawns every cloud at -200
		// with new random values.
		for (int i = 0; i < 3; i++)
			cloudsX[i] = 500;
	}
	public void drawClouds() {
		for (int i = 0; i < 3; i++) {
			cloudsX[i] += cloudsSpeed[i]*delta;
			if (cloudsX[i] > 485) {
				cloudsX[i] = -200;
				// Respawned clouds get y in [400, 1000), scale in [0.2, 1.0) and speed in [2, 22)
				// per second.
				cloudsY[i] = 400+gen.nextFloat()*600;
				cloudsSize[i] = gen.nextFloat()*.8f+.2f;
				cloudsSpeed[i] = gen.nextFloat()*20+2;
			}
			batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR)*cloudsSize[i], assets.h(assets.blockCloudR)*cloudsSize[i]);
		}
		
	}
	private void loadGameOver() {
		if (renderGame.soundOn)
			assets.victoryS.play();
		// A diamond is awarded only for a non-zero score.
		if (score > 0)
			renderGame.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		// The overlay starts invisible and fades in over 0.5 s.
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	/**
	 * Moves each alpha toward its target by delta times its speed and clamps it there. Reaching a
	 * lower target ends that overlay, and loadInstructions(-1) is called when the instructions
	 * fade out.
	 */
	public void setAlpha() {
		for (int i = 0; i < ALPHA_SPEED.length; i++) {
			if (targetAlpha[i]<alpha[i]) {
				alpha[i] -= delta*ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]) {
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR) {
						assets.loadInstructions(-1);
						instructions = false;
					}
					else if (i == ALPHA_OVER)
						gameOver = false;
				}
			} else if (targetAlpha[i] > alpha[i]) {
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i])
					alpha[i] = targetAlpha[i];
			}
		}
	}

}
