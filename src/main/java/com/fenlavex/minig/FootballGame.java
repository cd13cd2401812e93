package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class FootballGame {
	//constants
	protected final static int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	protected final static float HEIGHT_STEP = 230;
	protected static final float GRAVITY = 980f;
	protected static final float BALL_VELOCITY = 3;
	protected static final float MAX_DOTS = 51;
	protected static final float []ALPHA_SPEED = {1, 2};

	//frame delta
	float delta;
	//touch x & y scaled to 480x800
	private float x, y;
	//just touched & currently touched flags
	private boolean justTouched, isTouched;
	//start and current position of the goal
	private float goalOrigX = 300, goalOrigY = 530;
	private float goalX = goalOrigX, goalY = goalOrigY;
	//goal image alpha (for fade in)
	private float goalAlpha = 1f;
	//target goal alpha
	private float goalTargetAlpha = 1f;
	//flags for game state
	private boolean bouncedLeft, bouncedRight, ballInAir, grabbedBall, scored, instructions, gameOver, ballRdy;
	//player score & height
	private int score;
	private float height;
	//values for parallax background
	private float[]cloudsY = {600, 400, 500};
	private float[]cloudsX = {-200,-200,-200};
	//cloud speed and scale
	private float[]cloudsSpeed = {3,5,10}, cloudsSize = {.5f,.7f,1};
	//random number generator for parallax loop
	Random gen = new Random();
	//variables for spikes (height specific hazard)
	private float spikesOffset, spikesY, newHeight, spikesDeg;
	//ball velocity
	private float ballVelX, ballVelY;
	//float array for alpha values
	private float []alpha = new float[]{1,0}, targetAlpha = new float[]{1,0};
	
	//collision rectangles
	Rectangle goalBottom = new Rectangle(goalX+10,goalY, 95, 10);
	Rectangle goalLeft = new Rectangle(goalX, goalY, 14, 30);
	Rectangle goalRight = new Rectangle(goalX+101, goalY, 14, 30);
	Rectangle spikesRect = new Rectangle(222.5f, spikesY, 35, 155);
	
	//ball is the hitbox for the player, ballCirc is the area where it can be grabbed
	Circle activeBall = new Circle(150, 350, 34);
	/**
	 * The grab area (radius 70) is wider than the hitbox (radius 34), making the ball easier to
	 * touch.
	 */
	Circle ballCirc = new Circle(activeBall.x, activeBall.y, 70);
	//buttons for the various menu screens
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);
	//various libgdx essentials
	RenderGame renderGame; SpriteBatch batch; AssetLoader assetLoader; SkeletonRenderer renderer; OrthographicCamera cam;
	//records
	private int record;
	//graphics
	Skeleton victorySkel; AnimationState victoryState;
	
	//create the football mini game
	FootballGame(RenderGame newRenderGame){
		//set from main
		renderGame = newRenderGame;
		batch = renderGame.batch;
		assetLoader = renderGame.assets;
		renderer = new SkeletonRenderer();
		//set up cam
		cam = new OrthographicCamera();
		// All world logic assumes a 480x800 view. Touch coordinates are scaled to match.
		cam.setToOrtho(false, 480, 800);
		//get record from preferences
		record = renderGame.prefs.getInteger("football_record");
		//victory skeleton translation
		victorySkel = new Skeleton(assetLoader.victPortData);
		// Centered on the 480x800 screen.
		victorySkel.setX(240); victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assetLoader.victPortData));
	}
	
	//restart with the instructions screen shown
	public void reset(){
		//reset game
		newGame(true, false);
		//reset alpha so instructions appear on reset
		alpha[ALPHA_INSTR] = 1; targetAlpha[ALPHA_INSTR] = 1;
	}

	public void newGame(boolean instr, boolean over){
		//set instructions 
		instructions = instr;
		//set game over
		gameOver = over;
		//reset camera
		cam.position.set(240, 400, 0);
		//goal fade is set to start being opaque
		goalAlpha = 1; goalTargetAlpha = 1;
		//re initialize player ball
		activeBall.set(150, 350, 34);				
		ballCirc.set(activeBall.x,activeBall.y,70);
		//initialize player score;
		score = 0;
		//initialize player height = 0
		height = 0;
		//initialize player target height (for camera scroll) = 0
		newHeight = 0;
		//initialize spikes = 0;
		spikesY = 0; 
		//initialize goal
		goalX = goalOrigX; goalY = goalOrigY;
		//initialize goal collision rectangles
		goalBottom.set(goalX+10,goalY, 95, 10);
		goalLeft.set(goalX, goalY, 14, 40);
		goalRight.set(goalX+101, goalY, 14, 40);
		//reset the ball and its bounce flags
		resetBall();
		//clear the clouds
		resetClouds();
	}
	
	//allow player to reclaim ball (player hasn't scored)
	public void resetBall(){
		//you are allowed to hit the goal
		scored = false;
		//set ball release flag so player can hit ball again
		ballRdy = true;
		//reset post bounce flags
		bouncedRight = false; bouncedLeft = false;
		//player isn't holding the ball
		grabbedBall = false;
		//ball is not in the air
		ballInAir = false;
		//reset collision circle for ball
		ballCirc.set(activeBall.x, activeBall.y, 70);
	}
	
	//initialize goal (on goal entered)
	public void moveGoal(){
		// The goal alternates between x = 300 and x = 50 on each move.
		if(goalX == goalOrigX){goalX = 50;}
		else{goalX = goalOrigX;}
		//offset to previous height
		goalY+=HEIGHT_STEP;
		//fade goal back in at new height
		goalTargetAlpha = 1;
		//spikes rise at this height
		if(height >= 690){spikesY = height+530;}
		//initialize goal collision rectangles
		goalBottom.set(goalX+10,goalY, 95, 10);
		goalLeft.set(goalX, goalY, 14, 40);
		goalRight.set(goalX+101, goalY, 14, 40);
		//set up new goal for player	
	resetBall();
	}

	//exit mini game
	public void dispose() {
		//set preference
		renderGame.prefs.putInteger("football_record", record);
		//deactivate football
		active = false;
		//dispose the football texture atlas from memory
		assetLoader.loadFootballGame(false);
		//return to main game
		renderGame.disposeMiniGame();
	}

	public boolean active;
	
	public void update(float delT) {
		delta = delT;
		//get touch coordinates scaled to 480x800
		x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		// Input y grows downward from the top. It is flipped so that y grows upward like the
		// 480x800 world.
		y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		//check if just touched and if touched
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		//back button press
		if(Gdx.input.isKeyPressed(Input.Keys.BACK) && renderGame.delay < 0){
			dispose();
		}
		else{
			//update alpha for any object drawn on screen
			setAlpha();
			Gdx.graphics.getGL20().glClearColor( 178/255f, 224/255f, 235/255f, 1 );
			Gdx.graphics.getGL20().glClear( GL20.GL_COLOR_BUFFER_BIT );
			batch.begin();
			drawGame();
			if(instructions){
				batch.setColor(1,1,1,alpha[ALPHA_INSTR]);
				batch.draw(assetLoader.blackR, 0, 0, 480, 800);
				batch.draw(assetLoader.instructionsR, 34, 152, assetLoader.w(assetLoader.instructionsR), assetLoader.h(assetLoader.instructionsR));
				if(justTouched){
					//if play touched
					if(playCircle.contains(x, y)){
						//initialize gameplay
						targetAlpha[ALPHA_INSTR] = 0;
					}
					//if exit touched
					if(exitCircle.contains(x, y)){
						//exit to main menu
						dispose();
						// dispose has already run, so this only affects the shared asset loader.
						assetLoader.loadInstructions(-1);
					}
				}
				batch.setColor(1,1,1,1);
				batch.end();
			}
			//game over screen
			else if(gameOver){
				batch.setColor(1,1,1,alpha[ALPHA_OVER]);
				batch.draw(assetLoader.blackR, 0, 0, 480, 800);
				victoryState.update(delta);
				victoryState.apply(victorySkel);
				victorySkel.updateWorldTransform();
				victorySkel.getColor().set(1,1,1, alpha[ALPHA_OVER]);
				renderer.draw(batch, victorySkel);
				//draw score
				assetLoader.font.setColor(1,1,1, alpha[ALPHA_OVER]);
				assetLoader.font.getData().setScale(1.3f);
				assetLoader.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
				assetLoader.font.setColor(1,1,1,1);
				//set and check to see if player has gone higher than before - if so beats record
				if(score > record){
					record = score;
				}
				//check if play or exit
				if(justTouched){
					//play pressed
					if(playCircle.contains(x, y)){
						//initialize gameplay
						newGame(false,true);
						//fade out the game over screen
						targetAlpha[ALPHA_OVER] = 0;
					}
					if(exitCircle.contains(x, y)){
						//exit mini game
						dispose();	
					}
				}
				//reset batch color
				batch.setColor(1,1,1,1);
				batch.end();
			}else{
			//grab the ball if touched inside its grab area
			if(ballCirc.contains(x, y + height)){
				// ballRdy is cleared on grab and only set again by resetBall, so each ball can be
				// grabbed and thrown once.
				if(justTouched && !grabbedBall && ballRdy){
					ballRdy = false;
					grabbedBall = true;
				}
			}
			//while the ball is held, aim from the touch point
			if(grabbedBall){
				//difference between touch x and ball center times basic velocity constant
				ballVelX = (ballCirc.x - x) * BALL_VELOCITY;
				// Aim opposite the drag. The ball flies away from the finger, with a 100-unit
				// upward bias, and the touch y is lifted into world space by height. Example: ball
				// at (150,350), height 0, touch at (100,300) gives velocity ((150-100)*3,
				// (450-300)*3) = (150, 450).
				ballVelY = (ballCirc.y + 100 - (y + height)) * BALL_VELOCITY;
			}
			
			//check if ball hit goal or posts (has to be scored while falling) first goal then posts
			if(Intersector.overlaps(activeBall, goalBottom)){
				// A goal counts only while the ball is falling from above and only once per ball. A
				// hit from below puts the ball back under the bottom, falling, instead.
				if(ballVelY < 0 && !scored && activeBall.y > goalBottom.y){
					//add coins
					renderGame.coins+=15;
					//increment score
					score+=15;
					//increment height
					newHeight+=HEIGHT_STEP;
					if(renderGame.soundOn){assetLoader.landS.play();}
					scored = true;
					goalTargetAlpha = 0;
				}
				else if(activeBall.y < goalBottom.y){
					activeBall.y = goalBottom.y - activeBall.radius;
					ballVelY = -Math.abs(ballVelY);
				}
				else{
					//invert y-velocity to initiate bounce
					ballVelY *= -1;
				}
			}
			else if(Intersector.overlaps(activeBall, goalLeft) && !bouncedLeft){
					bouncedLeft = true;
					bouncedRight = false;
					// bouncedLeft stops the ball from flipping again on every frame it stays
					// inside the post. Clearing the other flag lets a bounce between both posts
					// work. x flips when the ball is on the outer half or already moving left.
					if(activeBall.x < goalLeft.x+goalLeft.width/2 || ballVelX < 0){
						ballVelX *= -1;
					}
			}
			else if(Intersector.overlaps(activeBall, goalRight) && !bouncedRight){
					bouncedRight = true;
					bouncedLeft = false;
					// This mirrors the left post: x flips when the ball is on the outer half or
					// already moving right.
					if(activeBall.x > goalRight.x+goalRight.width/2 || ballVelX > 0){
						ballVelX *= -1;
					}
			}
			//else if overlaps spikes - die
			else if(!scored){
				if(Intersector.overlaps(activeBall, spikesRect)){loadGameOver();}
			}
			
			//gradually fade in / out the goal so that player doesn't become confused when new goal pops in
			if(goalAlpha < goalTargetAlpha){
				goalAlpha += delta*3;
				if(goalAlpha > goalTargetAlpha){
					goalAlpha = goalTargetAlpha;
				}	
			}
			else if(goalAlpha > goalTargetAlpha){
				goalAlpha -= delta*3;
				// The goal fades out only after goalTargetAlpha is set to 0 on scoring. Reaching 0
				// moves the goal, and moveGoal sets the target back to 1 so it fades in at its new
				// spot. At 3 per second each fade takes about a third of a second.
				if(goalAlpha <= goalTargetAlpha){
					goalAlpha = goalTargetAlpha;
					//move goal on fade out
					moveGoal();
				}					
			}
			
			
			//if game over occurs - fall too low
			if(activeBall.y < cam.position.y - 440){
				loadGameOver();
			}
		
			
			//gradually increase cam height if player has scored to follow the next goal
			if(height < newHeight){
				// The camera climbs at 350 units per second toward newHeight. One step of 230
				// takes about 0.66 s.
				height+=350 * delta;
				if(height > newHeight){height = newHeight;}
				//move cam up
				cam.position.set(240,400+height, 0);
			}
			
			//calculate spikes offset
			spikesDeg+=50 * delta;
			// Spikes sway ±150 around spikesY. At 50° per second, one full cycle takes 7.2 s.
			spikesOffset = MathUtils.sinDeg(spikesDeg) * 150;
			spikesRect.set(222.5f, spikesY + spikesOffset, 35, 155);
			
			//throw ball if finger is lifted and apply force to ball
			if(!isTouched && grabbedBall){
				//reset flag so player can interact with all objects again
				grabbedBall = false;
				//play throw sound
				if(renderGame.soundOn){assetLoader.throwS.play(0.7f);}					
				ballInAir = true;
			}
			
			//if ball is released get affected by gravity
			if(ballInAir && !scored){
				//move ball by its velocity
				activeBall.x += ballVelX * delta;
				activeBall.y += ballVelY * delta;
				//apply gravity
				ballVelY -= GRAVITY * delta;
			}
			}
		}
	}
	
	
	public void projectTrajectory(){
		//starting x,y
		float x = ballCirc.x, y = ballCirc.y;
		float tempVelY = ballVelY;
		for (int i = 0; i < MAX_DOTS; i++){
			// Simulates 51 steps of 1/60 s, about 0.85 s of flight, using the same gravity as
			// update.
			x += ballVelX * 1 / 60f;
			y += tempVelY * 1 / 60f;
			tempVelY -= GRAVITY  * (1/60f);
			// Draws every fifth step except the first, giving 10 dots at i = 5…50. Their alpha
			// falls from 45/51 ≈ 0.88 to 0 at the last dot.
			if(i%5 == 0 && i != 0){
				//fade out draw
				batch.setColor(1,1,1,(50 - i) / MAX_DOTS);				
				//draw trajectory dot
				batch.draw(assetLoader.footballDotR, x - assetLoader.w(assetLoader.footballDotR)/2, y - assetLoader.h(assetLoader.footballDotR)/2, assetLoader.w(assetLoader.footballDotR), assetLoader.h(assetLoader.footballDotR));
				batch.setColor(1,1,1,1);
			}
		}
	}
	
	//draw the game world and hud
	public void drawGame(){
		cam.update();
		batch.setProjectionMatrix(cam.combined);
		//draw parallax bg
		drawClouds();
		//draw bg
		batch.draw(assetLoader.footballBk, 0, 0, assetLoader.w(assetLoader.footballBk), assetLoader.h(assetLoader.footballBk));
		//draw ball
		if(!ballInAir){
			batch.draw(assetLoader.footballBopperR, activeBall.x - assetLoader.w(assetLoader.footballBopperR)/2, activeBall.y - assetLoader.h(assetLoader.footballBopperR)/2, assetLoader.w(assetLoader.footballBopperR), assetLoader.h(assetLoader.footballBopperR));
		}
		else{
			batch.draw(assetLoader.footballBopperAirR, activeBall.x - assetLoader.w(assetLoader.footballBopperAirR)/2, activeBall.y - assetLoader.h(assetLoader.footballBopperAirR)/2, assetLoader.w(assetLoader.footballBopperAirR), assetLoader.h(assetLoader.footballBopperAirR));			
		}
		//draw goal
		batch.setColor(1,1,1,goalAlpha);
		batch.draw(assetLoader.footballGoalR, goalX, goalY, assetLoader.w(assetLoader.footballGoalR), assetLoader.h(assetLoader.footballGoalR));
		//draw the spikes hazard
		if(spikesY > 0){			
			batch.draw(assetLoader.footballSpikesR, 240 - assetLoader.w(assetLoader.footballSpikesR)/2, spikesY + spikesOffset, assetLoader.w(assetLoader.footballSpikesR), assetLoader.h(assetLoader.footballSpikesR));
		}
		batch.setColor(1,1,1,1);
		//if player is dragging trajectory
		if(grabbedBall){	
			//project trajectory for reference
			projectTrajectory();
		}
		//reset projection matrix to screen space for the hud
		batch.end();
		// The world camera is applied to the batch first; the HUD is then drawn in fixed screen
		// coordinates. The camera projection is set again at the start of every drawGame.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		batch.begin();
		//draw score hud
		batch.draw(assetLoader.recordR, 12, 8, assetLoader.w(assetLoader.recordR), assetLoader.h(assetLoader.recordR));
		batch.draw(assetLoader.jumpScoreR, 346, 8, assetLoader.w(assetLoader.jumpScoreR), assetLoader.h(assetLoader.jumpScoreR));
		assetLoader.font.getData().setScale(.8f);
		assetLoader.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);	
		assetLoader.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);	
		//only end batch for main game instance of drawGame();
		if(!instructions && !gameOver){
			batch.end();
		}
	}
	
	private void resetClouds(){
		for (int i = 0; i < cloudsY.length; i++){
			// 500 is past the respawn limit of 485, so every cloud respawns at a random height on
			// the next drawClouds.
			cloudsX[i] = 500;
		}
	}
	
	public void drawClouds(){
		//cloud animation
		for (int i = 0; i < cloudsY.length; i++){
			//update clouds
			cloudsX[i] += cloudsSpeed[i] * delta;
			//respawn clouds that left the screen
			if(cloudsX[i]  > 485 || cloudsY[i] < cam.position.y - 465){
				cloudsX[i] = -200;
				// Respawned clouds start off the left edge, 400 to 1000 above the current height.
				// Size ranges from 0.2 to 1.0 and speed from 2 to 22.
				cloudsY[i] = 400 + gen.nextFloat() * 600 + height;
				//randomize cloud size length and velocity
				cloudsSize[i] = (gen.nextFloat() * .8f) + .2f;
				cloudsSpeed[i] = (gen.nextFloat() * 20) + 2;
			}
			//draw cloud scaled by its size
			batch.draw(assetLoader.blockCloudR, cloudsX[i], cloudsY[i], assetLoader.w(assetLoader.blockCloudR) * cloudsSize[i], assetLoader.h(assetLoader.blockCloudR) * cloudsSize[i]);
		}
	}
	
	private void loadGameOver(){
		if(renderGame.soundOn){assetLoader.victoryS.play();}
		//bonus diamond for any score
		if(score > 0){
			// Any nonzero score earns exactly one diamond, however high the score.
			renderGame.diamonds++;
		}
		gameOver = true;
		//alpha transition for game over items
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		// The game over overlay fades in from 0 at speed 2, which takes 0.5 s.
		alpha[ALPHA_OVER] = 0; targetAlpha[ALPHA_OVER] = 1;
	}
	
public void setAlpha(){
		for (int i = 0; i < ALPHA_SPEED.length; i++){
			// The step is clamped to the target, so alpha never overshoots even on a long frame.
			if(targetAlpha[i] < alpha[i]){
				alpha[i] -= delta * ALPHA_SPEED[i];
				// Reaching the target ends a fade. For the instructions (index 0) that starts
				// play; for game over (index 1) fading to 0 returns to play.
				if(alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					//instructions faded out: start the game
					if(i == ALPHA_INSTR){
						assetLoader.loadInstructions(-1);
						instructions = false;
					}
					//re initialize gameplay if game reset after game over
					else if (i == ALPHA_OVER){
						gameOver = false;
					}
				}
			}else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta * ALPHA_SPEED[i];
				if(alpha[i] >= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					}
				}
			}
	}
}
