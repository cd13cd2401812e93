/*
 * Runs a one-screen block-stacking mini game: a crane swings a block left and right, a tap drops
 * it, and each block must land on the one dropped just before it. update is the per-frame entry
 * point; it moves the overlay fades, draws the scene through drawGame, then handles one of three
 * states: instructions overlay, game-over overlay, or live play. Live play steps the crane, checks
 * landings, raises the camera as the stack grows and spawns the next block after a cooldown. The
 * inner Bopper class reports landings back by changing the outer score, crane speed and target
 * height.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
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

public class BlockGame {
	public boolean active;
	SpriteBatch batch;
	RenderGame renderGame;
	
	
	Skeleton victorySkel;
	AnimationState victoryState;
	
	private int score;
	
	float craneSpeed;
	float craneX;
	float craneDeg;
	private int dropsMade;
	/**
	 * True while the current block still hangs on the crane and can be dropped; a tap clears it.
	 */
	private boolean bopperAvailable;
	
	ArrayList<Bopper> bopperArray = new ArrayList<>();
	ArrayList<Bopper> toBeRemoved = new ArrayList<>();
	
	/**
	 * height eases toward newHeight; both are added to spawn, crane and camera heights so the
	 * scene climbs with the stack.
	 */
	float height, newHeight;
	float bopperCD;
	
	float deltaX;
	float prevX;
	
	float delta;
	
	Bopper currentBopper, prevBopper;
	
	private float[] cloudsY = {600, 400, 500};
	private float[] cloudsX = {-200, -200, -200};
	private float[] cloudsSpeed = {3, 5, 10};
	private float[] cloudsSize = {0.5f, 0.8f, 1.0f};

	Random gen = new Random();
	
	/**
	 * Index 0 of alpha and targetAlpha fades the instructions overlay and index 1 fades the
	 * game-over overlay, at ALPHA_SPEED units per second each.
	 */
	private boolean instructions, gameOver;
	protected static final float[] ALPHA_SPEED = {1, 2};
	protected static final int ALPHA_INSTR = 0;	//Instructions alpha
	protected static final int ALPHA_OVER = 1;	//Gameover 
	private float[] alpha = {1, 0};
	private float[] targetAlpha = {1, 0};
	
	//CIRCLES
	Circle playCircle = new Circle(328, 211, 60);
	Circle exitCircle = new Circle(139, 211, 60);
	Rectangle groundRect = new Rectangle(0,0,480,55);
	
	AssetLoader assets;
	
	SkeletonRenderer renderer;
	OrthographicCamera cam;
	
	private int record;
	
	BlockGame(RenderGame renderGame){
		this.renderGame = renderGame;
		batch = renderGame.batch;
		this.assets = renderGame.assets;
		
		renderer = new SkeletonRenderer();
		
		//Camera setup
		cam = new OrthographicCamera();
		cam.setToOrtho(false,480,800);
		
		record = renderGame.prefs.getInteger("block_record");		

		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		AnimationStateData stateData = new AnimationStateData(assets.victPortData);
		victoryState = new AnimationState(stateData);
	}
	
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean instructions, boolean gameOver){
		this.instructions = instructions;
		this.gameOver = gameOver;
		cam.position.set(240, 400, 0);
		
		score = 0;
		dropsMade = 0;
		height = 0;
		craneSpeed = 0;
		newHeight = 0;
		bopperCD = 0;
		craneX = 240;
		
		bopperArray.clear();
		createBopper();
		resetClouds();
	}
	
	/**
	 * Saves the record to preferences; it is only written here, so a best score reached in a
	 * session lasts only if this runs.
	 */
	public void dispose(){
		renderGame.prefs.putInteger("block_record", record);
		active = false;
		assets.loadBlockGame(false);	
		renderGame.disposeMiniGame();
	}
	
	public void createBopper(){
		if (currentBopper != null)
			prevBopper = currentBopper;
		bopperAvailable = true;
		// New blocks hang at 471 above the current camera lift, centred on the crane.
		currentBopper = new Bopper(craneX, 471 + height);
		
		bopperArray.add(currentBopper);
	}
	
	public void update(float delta){
		this.delta = delta;
		
		// Maps the touch into the fixed 480x800 space; on a 1080-wide screen a touch at x 540
		// becomes 240.
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight()-Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();
		
		//EXIT GAME
		if (Gdx.input.isKeyPressed(Keys.BACK) && renderGame.delay < 0){
			dispose();
			return;
		}
		setAlpha();
		
		GL20 gl = Gdx.graphics.getGL20();
		gl.glClearColor(178/255f, 224/255f, 235/255f, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		batch.begin();
		// drawGame leaves the batch open only in the instructions and game-over states, which end
		// it themselves below.
		drawGame();

		//INSTRUCTIONS
		if (instructions){
			batch.setColor(1,1,1,alpha[ALPHA_INSTR]);
			batch.draw(assets.blackR,0,0,480,800);
			batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
			
			if (justTouched){
				if (playCircle.contains(x,y))
					targetAlpha[ALPHA_INSTR] = 0;
				if (exitCircle.contains(x, y)){
					dispose();
					assets.loadInstructions(-1);
				}
			}
			batch.setColor(1,1,1,1);
			batch.end();
			return;
		}
		
		if (gameOver){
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

			if (score > record)
				record = score;
			
			if (justTouched){
				if (playCircle.contains(x,y)){
					// Starts the new board underneath while gameOver stays true, so this overlay
					// keeps drawing as it fades from 1 to 0 over half a second; setAlpha then
					// clears gameOver.
					newGame(false, true);
					targetAlpha[ALPHA_OVER] = 0;
				}
				if (exitCircle.contains(x, y))
					dispose();
			}
			
			batch.setColor(1,1,1,1);
			batch.end();
			return;
		}
		
		//GAME BEGINS
		if (height < newHeight){
			height += 150*delta;
			if (height > newHeight)
				height = newHeight;
			cam.position.set(240, 400+height, 0);
		}
		
		
		
		// Uses bounds from the previous frame's Bopper update. Touching the previous block counts
		// as a stack; touching any older block ends the game inside collided.
		for (Bopper b: bopperArray){
			if (!currentBopper.hasCollided && b != currentBopper){
				if (b.bounds.overlaps(currentBopper.bounds))
					currentBopper.collided(b == prevBopper, b);
			}
		}
		
		// cam.position.y - 400 is the bottom edge of the 800-tall view, so a block whose top has
		// fallen below it has missed.
		if (currentBopper != null)
			if (prevBopper != null)
				if ((currentBopper.pos.y + Bopper.HEIGHT < cam.position.y - 400) || 
					(prevBopper.pos.y + Bopper.HEIGHT < cam.position.y - 400)){
					//Failed to stack
					loadGameOver();
				}
		
		bopperCD -= delta;
		if (bopperCD < 0 && !bopperAvailable){
			createBopper();
		}
		
		// The crane's movement over the last frame is handed to the block as sideways drift, and
		// the 2-second cooldown delays the next spawn.
		if (justTouched && bopperAvailable){
			bopperCD = 2;
			bopperAvailable = false;
			currentBopper.drop(deltaX);
		}
		prevX = craneX;
		// Swing rate is 100 degrees per second plus 17 for each landing, so after three landings
		// it is 151; craneX stays within 90 to 390.
		craneDeg += (100+craneSpeed)*delta;
		craneX = 240 + MathUtils.sinDeg(craneDeg)*150;
		deltaX = craneX - prevX;
		
		for (Bopper b: bopperArray){
			b.update(delta);
		}
		
		if (toBeRemoved.size() > 0){
			for (Bopper p: toBeRemoved)
				bopperArray.remove(p);
			toBeRemoved.clear();
		}
	}
	
	public void drawGame(){
		cam.update();
		batch.setProjectionMatrix(cam.combined);
		
		batch.draw(assets.blockBkR, 0, 0, assets.w(assets.blockBkR), assets.h(assets.blockBkR));
		
		drawClouds();
		
		if (bopperCD > 0){
			batch.draw(assets.blockOpenR, craneX-0.8f - assets.w(assets.blockOpenR)/2, 571 + height, assets.w(assets.blockOpenR)/2, assets.h(assets.blockOpenR)/2, assets.w(assets.blockOpenR), assets.h(assets.blockOpenR), 1.1f, 1.1f, 0);
		} else
			batch.draw(assets.blockClosedR, craneX-assets.w(assets.blockClosedR)/2, 496.4f + height, assets.w(assets.blockClosedR)/2, assets.h(assets.blockClosedR)/2, assets.w(assets.blockClosedR), assets.h(assets.blockClosedR), 1.1f, 1.1f, 0);
		
		for (Bopper p: bopperArray)
			p.draw();

		// Restarts the batch with a fixed 480x800 projection so the record and score stay pinned
		// to the screen while the world camera rises.
		batch.end();
		batch.getProjectionMatrix().setToOrtho2D(0,0,480,800);
		batch.begin();
		batch.draw(assets.recordR,12,8,assets.w(assets.recordR),assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR,346,8,assets.w(assets.jumpScoreR),assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(0.8f);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);

		if (!instructions && !gameOver)
			batch.end();
	}
	
	private void resetClouds(){
		for (int i = 0; i < 3; i++){
			// Placing every cloud past the 485 limit forces all three to respawn with random
			// values on the next drawClouds.
			cloudsX[i] = 500;
		}
	}
	
	public void drawClouds(){
		for (int i = 0; i < 3; i++){
			cloudsX[i] += cloudsSpeed[i] * delta;
			// A cloud respawns once it leaves on the right or sinks 65 units below the view; new
			// ones get a height 400 to 1000 above the current lift, a scale 0.6 to 1.3 and a speed
			// 2 to 22 per second.
			if (cloudsX[i] > 485 || cloudsY[i] < cam.position.y-465){
				cloudsX[i] = -200;
				cloudsY[i] = 400 + (gen.nextFloat()*600) + height;
				cloudsSize[i] = gen.nextFloat()*.7f+.6f;
				cloudsSpeed[i] = gen.nextFloat()*20+2;
			}
			batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR)*cloudsSize[i], assets.h(assets.blockCloudR)*cloudsSize[i]);
		}
	}
	
	private void loadGameOver(){
		if (renderGame.soundOn)
			assets.victoryS.play();
		
		// Diamonds are awarded only when at least one block was stacked.
		if (score > 0)
			renderGame.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}
	
	/**
	 * Moves each alpha toward its target by delta times its speed and clamps at the target. A
	 * fade-out that reaches its target closes its overlay, which is how the instructions and
	 * game-over screens end.
	 */
	public void setAlpha(){
		for (int i = 0; i < ALPHA_SPEED.length; i++){
			if (targetAlpha[i] < alpha[i]){
				alpha[i] -= delta * ALPHA_SPEED[i];
				if (alpha[i] <= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
					if (i == ALPHA_INSTR){
						assets.loadInstructions(-1);
						instructions = false;		
					} else if (i == ALPHA_OVER){
						gameOver = false;
					}
				}
			} else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta * ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i])
					alpha[i] = targetAlpha[i];
			}
		}
	}
	
	/**
	 * A single block; pos is its bottom centre and bounds is rebuilt from it every update.
	 */
	private class Bopper {
		protected static final float WIDTH = 117;
		protected static final float HEIGHT = 120;
		float horizontalSpeed;
		float fallSpeed;
		boolean released;
		
		boolean hasCollided;
		
		Rectangle bounds = new Rectangle();
		Vector2 pos = new Vector2();
		
		float delta;
		
		Skeleton skeleton;
		AnimationState animState;
		Bopper(float x, float y){
			horizontalSpeed *= 0.5f;
			pos.x = x;
			pos.y = y;
			skeleton = new Skeleton(assets.blockData);
			skeleton.setX(x);
			skeleton.setY(y);
			animState = new AnimationState(new AnimationStateData(assets.blockData));
			animState.setAnimation(0, "Idle",true );
			switch (gen.nextInt(4)){
			case 0: skeleton.setSkin("Blue");break;
			case 1: skeleton.setSkin("Green");break;
			case 2: skeleton.setSkin("Pink");break;
			case 3: skeleton.setSkin("Red");break;
			}
			skeleton.setSlotsToSetupPose();
			bounds.set(pos.x - WIDTH/2, pos.y, WIDTH, HEIGHT);
		}
		
		/**
		 * speed is the crane's per-frame movement; 0.3 of it is added to pos.x each frame, not
		 * scaled by delta, so a crane step of 2 units gives 0.6 units per frame of drift.
		 */
		public void drop(float speed){
			horizontalSpeed = 0.3f * speed;
			released = true;
			animState.setAnimation(0, "Falling", true);
		}
		
		/**
		 * prevBopper says whether the landing is legal; b is null for a ground landing.
		 */
		public void collided(boolean prevBopper, Bopper b){
			if (renderGame.soundOn)
				assets.blockImpactS.play();
			hasCollided = true;
			animState.setAnimation(0, "Impact",false);
			animState.addAnimation(0, "Idle", true, 0);

			// dropsMade is checked before it is incremented, so the camera first rises by one
			// block height on the third successful landing.
			if (dropsMade >= 2)
				newHeight += 120;
			craneSpeed += 17;
			if (prevBopper){
				// Snaps onto the block below at 116, 4 units inside its 120 height, so the next
				// block reliably overlaps it; a ground landing sits at 59, just above the 55-high
				// ground.
				pos.y = ((b != null) ? b.pos.y + 116 : 59);
				dropsMade++;
				score += 8;
				renderGame.coins += 8;
			} else
				loadGameOver();
			
		}
		
		public void update(float delta){
			this.delta = delta;
			if (released && !hasCollided){
				// Adds 12 per 1/60 second, an acceleration of 720 units per second squared.
				fallSpeed += 12*delta*60;
				pos.y -= fallSpeed * delta;
			}
			
			bounds.set(pos.x - WIDTH/2, pos.y, WIDTH, HEIGHT);
			
			// Only the first drop may land on the ground; any later block reaching it calls
			// collided with false and ends the game.
			if (!hasCollided && 
					Intersector.overlaps(bounds, groundRect))
				collided(dropsMade == 0, null);
			
			if (!hasCollided){
				if (!released)
					pos.x = craneX;
				else
					pos.x += horizontalSpeed;
			}
			
			skeleton.setX(pos.x);
			skeleton.setY(pos.y);
		}
		
		public void draw(){
			// Advances the animation by the delta stored by the last update call.
			animState.update(delta);
			animState.apply(skeleton);
			skeleton.updateWorldTransform();

			renderer.draw(batch, skeleton);
		}
		
	}

}
