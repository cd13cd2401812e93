/*
 * A timed drawing minigame: each round shows a random picture with ten checkpoint circles, and the
 * player traces over it, leaving colored dots. Touching every checkpoint earns 15 points and
 * coins, and the next picture loads after about a second. Each frame, update maps input to a
 * 480x800 virtual screen, advances the fades in setAlpha, renders the board in drawGame, then
 * handles the instructions overlay, the game-over overlay or play. Play lasts 45 seconds before
 * loadGameOver runs, and dispose saves the record and returns control to the owning game. The
 * batch is begun in update but ended either in drawGame (during play) or in update (under an
 * overlay), so that split must be kept in step.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class DrawGame{

	public boolean active;
	private boolean gameOver, instructions, canDraw;
	
	/**
	 * ALPHA_INSTR and ALPHA_OVER index alpha, targetAlpha and ALPHA_SPEED, so the instructions
	 * overlay fades at 1 per second and the game-over overlay at 2 per second.
	 */
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1, CHECKPOINTS = 10, MAX_DOTS = 1200, PICS_MADE = 11;
	protected static final float[] ALPHA_SPEED = {1, 2};
	private int score, record, counter, prevPic = -1;
	/**
	 * drawTimer is 0 while a picture is being traced, positive while counting down to the next
	 * picture, and starts at -1.
	 */
	float gameTimer, lastX, lastY, drawTimer = -1, delta;
	Color activeColor = Color.RED;
	private float[] alpha = {1, 0};
	private float[] targetAlpha = {1, 0};
	private boolean isTouched;
	private boolean[] cp = new boolean[CHECKPOINTS];
	Circle playCircle, exitCircle, cpCircle[] = new Circle[CHECKPOINTS];
	/**
	 * Dots form a ring buffer indexed by counter, so after 1200 dots the oldest ones are
	 * overwritten instead of allocating.
	 */
	Dot dot[] = new Dot[MAX_DOTS];
	Random gen = new Random();
	SkeletonRenderer renderer;
	Skeleton victorySkel;
	AnimationState victoryState;
	SpriteBatch batch;
	RenderGame game;
	AssetLoader assets;
	
	

	//Check points
	protected static final float[] PIC0 = {146, 281, 232, 303, 289, 324, 386, 282, 367, 235, 345, 191, 250, 173, 187, 202, 103, 209, 65, 276};
	protected static final float[] PIC1 = {424, 287, 397, 158, 283, 114, 109, 115, 56, 263, 173, 269, 252, 308, 258, 370, 306, 412, 363, 338};
	protected static final float[] PIC2 = {346, 217, 318, 140, 230, 120, 125, 137, 83, 229, 109, 311, 188, 278, 219, 323, 274, 398, 383, 323};
	protected static final float[] PIC3 = {221, 106, 181, 168, 135, 253, 135, 341, 162, 394, 233, 418, 322, 388, 353, 300, 331, 208, 282, 147};
	protected static final float[] PIC4 = {53, 210, 110, 279, 165, 370, 265, 370, 310, 308, 367, 272, 424, 192, 355, 178, 280, 145, 170, 143};
	protected static final float[] PIC5 = {88, 329, 196, 344, 311, 337, 360, 375, 398, 300, 329, 243, 265, 148, 179, 196, 95, 137, 63, 229};
	protected static final float[] PIC6 = {120, 351, 207, 377, 323, 327, 394, 355, 388, 236, 311, 169, 182, 154, 80, 258, 133, 284, 88, 308};
	protected static final float[] PIC7 = {357, 163, 254, 120, 110, 219, 97, 383, 251, 378, 156, 305, 267, 293, 296, 404, 377, 379, 376, 282};
	protected static final float[] PIC8 = {238, 219, 239, 95, 206, 171, 205, 304, 156, 308, 210, 412, 289, 362, 309, 273, 275, 237, 277, 111};
	protected static final float[] PIC9 = {183, 260, 173, 419, 231, 289, 319, 182, 300, 119, 275, 125, 247, 182, 222, 80, 193, 178, 161, 133};
	protected static final float[] PIC10 = {152, 326, 211, 362, 303, 355, 345, 345, 365, 269, 353, 181, 308, 144, 206, 150, 146, 193, 82, 248};
	/**
	 * Row r gives ten x,y pairs for picture r, and PIC_COLORS[r] its dot color; both need
	 * PICS_MADE entries.
	 */
	protected static final float[][] CP_COORDS = {PIC0, PIC1, PIC2, PIC3, PIC4, PIC5, PIC6, PIC7, PIC8, PIC9, PIC10};
	protected static final Color BROWN = new Color(0.627451f, 0.3529412f, 0.17254902f, 1); 
	protected static final Color[] PIC_COLORS = {Color.BLUE, Color.WHITE, Color.YELLOW, Color.RED, Color.BLUE, BROWN, Color.YELLOW, BROWN, Color.BLACK, Color.YELLOW, Color.GREEN}; 

	/**
	 * The victory skeleton and its animation state share assets.victPortData; the best score is
	 * read back from prefs under "draw_record".
	 */
	DrawGame(RenderGame game){
		batch = game.batch;
		this.game = game;
		assets = game.assets;
		instructions = true;
		renderer = new SkeletonRenderer();
		for (int i = 0; i < MAX_DOTS; i++){
			dot[i] = new Dot();
		}
		for (int i = 0; i < CHECKPOINTS; i++){
			cpCircle[i] = new Circle();
		}
		playCircle = new Circle(328,211,60);
		exitCircle = new Circle(139, 211, 60);
		record = game.prefs.getInteger("draw_record");
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
	}
	
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}
	
	public void newGame(boolean instructions, boolean gameOver){
		this.instructions = instructions;
		this.gameOver = gameOver;
		loadAnimal();
		gameTimer = 45;
		canDraw = false;
		score = 0;
	}
	
	/**
	 * Re-rolls until the index differs from prevPic, so the same picture never appears twice in a
	 * row. Setting drawTimer to 0 re-arms the completion check in update.
	 */
	public void loadAnimal(){
		int r = gen.nextInt(PICS_MADE);
		while (r == prevPic){
			r = gen.nextInt(PICS_MADE);
		}
		prevPic = r;
		assets.loadPicture(r);
		drawTimer = 0;
		activeColor = PIC_COLORS[r];
		for (int i = 0; i < MAX_DOTS; i++){
			dot[i].active = false;
		}
		for (int i = 0; i < CHECKPOINTS; i++){
			// Checkpoint i uses entries 2i and 2i+1; e.g. picture 0, i=3 gives a circle of radius
			// 20 at (386, 282).
			cpCircle[i].set(CP_COORDS[r][i*2], CP_COORDS[r][i*2+1], 20);
			cp[i] = false;
		}
	}
	
	public void update(float delta){
		this.delta = delta;
		
		// Scales to the 480x800 virtual screen and flips y, since input y grows downward; on a
		// 960x1600 screen a touch at (480, 400) maps to (240, 600).
		float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		boolean justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();
		
		if (Gdx.input.isKeyPressed(Keys.BACK) && game.delay < 0){
			dispose();
		} else {
		
			setAlpha();

			batch.begin();

			drawGame(x,y);

			if (instructions){
				// Draw instructions screen
				batch.setColor(1,1,1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
				if(justTouched){
					if (playCircle.contains(x,y)){
						// This only starts the fade-out; setAlpha clears instructions once the
						// alpha reaches 0.
						targetAlpha[ALPHA_INSTR] = 0;
					}
					if (exitCircle.contains(x,y)){
						dispose();
						assets.loadInstructions(-1);
					}
				}
				batch.setColor(1,1, 1, 1);
				batch.end();
			} else {
				if (gameOver){
					// Draw game over screen
					batch.setColor(1,1,1, alpha[ALPHA_OVER]);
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

					// The record is only raised here and is written to prefs in dispose.
					if (score > record){
						record = score;
					}

					if (justTouched){
						if (playCircle.contains(x, y)){
							// gameOver stays true so the overlay remains while it fades out at
							// speed 2; setAlpha sets it false when the alpha reaches 0, which
							// resumes play.
							newGame(false, true);
							targetAlpha[ALPHA_OVER] = 0;
						}
						if (exitCircle.contains(x,y)){
							dispose();
						}
					}

					batch.setColor(1,1,1,1);
					batch.end();
				} else {
					if (justTouched){
						System.out.println("x: " + x + "f, y: " + y + "f, ");
					}
					// canDraw is reset in newGame, so drawing starts only with a touch seen in the
					// play state, not the touch that dismissed an overlay.
					if (justTouched && canDraw == false){
						canDraw = true;
					}
					// The timer is only decremented while positive, so loadGameOver fires once per
					// game.
					if (gameTimer > 0){
						gameTimer -= delta;
						if (gameTimer <= 0){
							loadGameOver();
						}
					}
					// Draw dots
					if (canDraw && Gdx.input.isTouched() && (x != lastX || y != lastY) && y > 52 && y < 455 && x > 48 && x < 433){
						dot[counter].init(x, y, activeColor);
						counter ++;
						lastX = x;
						lastY = y;
						if (counter >= MAX_DOTS){
							counter = 0;
						}
						for (int i = 0; i < CHECKPOINTS; i++){
							if (cpCircle[i].contains(x,y)){
								cp[i] = true;
							}
						}
					}
					// After a completion sets drawTimer to 1, roughly one second of frames passes
					// before the next picture loads and 15 coins and 15 points are awarded.
					if (drawTimer > 0){						
						drawTimer -= delta;
						if (drawTimer <= 0){
							loadAnimal();
							game.coins += 15;
							score += 15; 
							if (game.soundOn){
								assets.draw_correctS.play();
							}
						}
					}
					// The exact 0 check makes completion trigger once per picture, because the
					// countdown keeps drawTimer positive until loadAnimal resets it.
					if (drawTimer == 0 && completedPicture()){
						drawTimer = 1;
					}
				}
			}
		}
	}
	
	/**
	 * A diamond is granted only for a positive score; the looping "Rain" animation plays while the
	 * overlay fades in from 0.
	 */
	private void loadGameOver() {
		if (game.soundOn){
			assets.victoryS.play();
		}
		if (score > 0){
			game.diamonds ++;
		}
		gameOver = true;	
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}

	/**
	 * The full-screen background is drawn with blending off, then the picture, the active dots,
	 * record, score and timer. The batch is ended here only during play; under an overlay, update
	 * draws on top and ends it.
	 */
	public void drawGame(float x, float y){
		batch.disableBlending();
		batch.draw(assets.drawBkR, 0,0,480,800);
		batch.enableBlending();
		if (assets.picR != null){
			batch.draw(assets.picR, 34,2, assets.w(assets.picR), assets.h(assets.picR));
		}
		for (int i = 0; i < MAX_DOTS; i++){
			Dot d = dot[i];
			if (d.active){
				batch.setColor(d.c);
				batch.draw(assets.smallDotR, d.x - 7.5f, d.y - 7.5f, 15, 15);
				batch.setColor(1,1,1,1);
			}
		}
		assets.font.setColor(1,1,1,1);
		batch.draw(assets.recordR, 32, 690, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 326, 690, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(.8f);
		assets.font.draw(batch, Integer.toString(record), 20, 734, 147, Align.center, true);
		
		assets.font.draw(batch, Integer.toString(score), 285, 734, 200, Align.center, true);
		assets.font.getData().setScale(1);
		assets.font.draw(batch, drawTimer(), 162, 596, 195, Align.center, true);
		if (!instructions && !gameOver){
			batch.end();
		}
	}
	
	/**
	 * Formats the rounded seconds as 0:SS, e.g. 7.4 gives "0:07" and 45 gives "0:45".
	 */
	public String drawTimer(){
		String t;
		int gtRounded = MathUtils.round(gameTimer);
		if (gtRounded >= 10){
			t = "0:"+gtRounded;
		} else {
			t = "0:0"+gtRounded;
		}
		return t;
	}

	/**
	 * Checkpoints may be touched in any order; all ten must be set.
	 */
	public boolean completedPicture(){
		for (int i = 0; i < CHECKPOINTS; i++){
			if (cp[i] == false){
				return false;
			}
		}
		return true;
	}

	public void dispose(){
		game.prefs.putInteger("draw_record", record);
		active = false;
		assets.loadDrawGame(false);
		game.disposeMiniGame();
	}

	/**
	 * Moves each alpha toward its target by delta times its speed and clamps it at the target.
	 * When a fade-out finishes, the matching flag is cleared: instructions (after releasing the
	 * instruction assets) or gameOver. For example, at delta 0.1 the game-over fade from 1 to 0
	 * takes five frames.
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
					} else if (i == ALPHA_OVER) {
						gameOver = false;
					}
				}
			} else if (targetAlpha[i] > alpha[i]){
				alpha[i] += delta*ALPHA_SPEED[i];
				if (alpha[i] >= targetAlpha[i]){
					alpha[i] = targetAlpha[i];
				}
			}
		}
	}

	/**
	 * A reusable dot slot; init marks it active and drawGame renders only active slots.
	 */
	public class Dot{
		public boolean active;
		public float x;
		public float y;
		public Color c;


		public void init(float x, float y, Color c){
			this.active = true;
			this.x = x;
			this.y = y;
			this.c = c;
		}
	}
}
