/*
 * Runs a bubble-shooter minigame in a 480x800 virtual screen, driven by one update call per frame.
 * update reads touch input, advances overlay fades, draws the board, and then handles either the
 * instructions screen, the game-over screen, or play. During play the player holds above y 227 to
 * aim, releases to fire, and the shot is stepped until it is parked into the grid. Runs of three
 * or more of the same colour are popped, and groups no longer tied to row 0 are dropped. The grid
 * array and the balls list hold the same Ball objects, since each Ball writes itself into grid
 * when built. The whole grid slides down steadily, and the game ends once a ball sinks to y 256.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class BubbleGame {
	
	private String achiString;
	private int first_color, second_color, score, color;
	/**
	 * D is the vertical spacing between rows and R the ball radius; even rows put cells at
	 * x*48+24, odd rows shift right by R and hold nine cells.
	 */
	protected static final float CANNON_CENTER_Y = 100, D = 41.8f, MAX_DOTS = 70, R = 24;
	/**
	 * GRID_MAX is used by parkBall to turn a height into a row index, counting rows downward from
	 * the top.
	 */
	protected static final int  GRID_HEIGHT = 19, GRID_MAX = GRID_HEIGHT + 2, GRID_WIDTH = 10;
	/**
	 * grid_offset is how far the grid has slid since the last two-row insertion and stays in [0,
	 * 2D); cannon_angle_degrees starts at 90, pointing straight up.
	 */
	private float first_alpha, second_alpha, velX, velY, cannon_angle_degrees = 90, grid_offset, vel_balls, BALL_SPEED = 730f, delta, x, y, combo_t, combo_offset, ballVelX, ballVelY;
	private boolean isTouched,  justTouched, ballActive, holdBall, gameOver, instructions;
	public boolean active;
	public Ball[][] grid = new Ball[GRID_WIDTH][GRID_HEIGHT];
	private int combo, record;
	Vector2 center, ball_pos, origin;
	Circle player_ball, swap, playCircle, exitCircle;
	/**
	 * balls holds every grid ball for drawing and collision, while the other three are scratch
	 * lists reused by the flood fills.
	 */
	ArrayList<Ball> balls, connArray, chainArray, linkedArray;
	Random gen = new Random();
	RenderGame renderGame;
	SpriteBatch batch;
	AssetLoader assets;
	SkeletonRenderer renderer;
	Particles particles;
	Skeleton victorySkel;
	AnimationState victoryState;
	/**
	 * These indexes select the instructions or game-over entry in alpha, targetAlpha and
	 * ALPHA_SPEED, whose speeds are in alpha units per second.
	 */
	protected static final int ALPHA_INSTR = 0, ALPHA_OVER = 1;
	protected static final float[] ALPHA_SPEED = {1, 2};
	private float animTimer, pausedDelay;
	/**
	 * The instructions overlay starts fully visible and stays so, while the game-over overlay
	 * starts hidden.
	 */
	private float[] alpha = {1,0}, targetAlpha = {1,0};
	private String combo_text;

	BubbleGame(RenderGame renderGame) {
		center = new Vector2(240, CANNON_CENTER_Y);
		ball_pos = new Vector2();
		origin = new Vector2(240, CANNON_CENTER_Y);
		player_ball = new Circle();
		swap = new Circle(405, 125, 70);
		playCircle = new Circle(328, 211, 60);
		exitCircle = new Circle(139, 211, 60);

		balls = new ArrayList<Ball>();
		connArray = new ArrayList<Ball>();
		chainArray = new ArrayList<Ball>(); 
		linkedArray = new ArrayList<Ball>();

		this.renderGame = renderGame;
		batch = renderGame.batch;
		assets = renderGame.assets;
		renderer = new SkeletonRenderer();
		record = renderGame.prefs.getInteger("bubble_game");
		particles = new Particles();
		
		victorySkel = new Skeleton(assets.victPortData);
		victorySkel.setX(240);
		victorySkel.setY(400);
		victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
		
		ball_pos.set(origin);
		player_ball.radius = 23;
		// The grid array is already all nulls from its initializer, so the first five rows can be
		// filled directly.
		populateGrid();

	}
	
	/**
	 * Restarts with the instructions overlay showing at full opacity.
	 */
	public void reset(){
		newGame(true, false);
		alpha[ALPHA_INSTR] = 1;
		targetAlpha[ALPHA_INSTR] = 1;
	}

	/**
	 * Clears both grid and balls before refilling, because every new Ball writes itself into grid;
	 * combo_t of -1 hides any combo text.
	 */
	public void newGame(boolean instructions, boolean gameOver) {
		this.instructions = instructions;
		this.gameOver = gameOver;
		cannon_angle_degrees = 90;
		ballActive = false;
		combo_t = -1;
		balls.clear();
		for (int y = 0; y < GRID_HEIGHT; y++) {
			for (int x = 0; x < GRID_WIDTH; x++) {
				grid[x][y] = null;
			}
		}
		grid_offset = 0;
		score = 0;
		populateGrid();
	}

	public void dispose() {
		// Saves the best score under the "bubble_game" preference key.
		renderGame.prefs.putInteger("bubble_game", record);
		active = false;
		assets.loadBubble(false);
		renderGame.disposeMiniGame();
	}

	public void update(float delta) {

		this.delta = delta;
		// Scales screen pixels to the 480x800 virtual space and flips y so it grows upward, e.g. a
		// touch at (540, 960) on a 1080x1920 screen gives (240, 400).
		x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth(); // virtual touch(x,y) coordinates
		y = (Gdx.graphics.getHeight() - Gdx.input.getY())* 800f / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		isTouched = Gdx.input.isTouched();

		// The back key is acted on only once renderGame.delay has gone negative.
		if(Gdx.input.isKeyPressed(Keys.BACK) && renderGame.delay < 0){
			dispose();
		}else{
			if(Gdx.app.getType() == ApplicationType.Desktop){
				if(justTouched) System.out.println("x: " + x + " y: " + y);
			}

			setAlpha();

			Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
			Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
			batch.begin();
			// During play drawGame ends the batch itself, while the overlay branches draw on top
			// and end it here.
			drawGame();
			if(instructions){
				batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
				batch.draw(assets.blackR, 0, 0, 480, 800);
				batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));

				if(justTouched){
					// Tapping play only starts the fade, and setAlpha clears instructions once
					// alpha reaches 0.
					if(playCircle.contains(x, y))targetAlpha[ALPHA_INSTR] = 0;
					if(exitCircle.contains(x, y)){
						dispose();
						assets.loadInstructions(-1);
					}
				}
				
				batch.setColor(1, 1, 1, 1);
				batch.end();
			}else if(gameOver){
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

				// The record is raised each frame while the game-over screen is up.
				if(score > record)
					record = score;

				if(justTouched){
					if(playCircle.contains(x, y)){
						// gameOver is kept true so the overlay can fade out over the fresh board,
						// and setAlpha clears it at alpha 0.
						newGame(false, true);
						targetAlpha[ALPHA_OVER] = 0;
					}
					if(exitCircle.contains(x, y)){	
						dispose();
					}
				}
				
				batch.setColor(1, 1, 1, 1);
				batch.end();
			}else{

				if(justTouched){

					if(swap.contains(x, y)){ // swap balls
						int t = first_color;
						first_color = second_color;
						second_color = t;
						first_alpha = 0;
						second_alpha = 0;
					}else if(y > 227){ //if touch cannon region
						if(!holdBall){
							holdBall = true;		
						}
					}
				}

				if(holdBall && isTouched && y > 227){
					// Aims from the cannon centre toward the touch; a touch at (240, 400) gives
					// atan2(300, 0) = 90 degrees, so velX 0 and velY 730.
					cannon_angle_degrees = MathUtils.radiansToDegrees * MathUtils.atan2(y - center.y, x - center.x);
					velX = BALL_SPEED * MathUtils.cosDeg(cannon_angle_degrees);
					velY = BALL_SPEED * MathUtils.sinDeg(cannon_angle_degrees);
				}

				//fire bubble
				if(!isTouched && holdBall && !ballActive){
					// The aim is copied into ballVel so wall bounces can flip ballVelX without
					// disturbing the aim; a release while a shot is in flight leaves holdBall set.
					holdBall = false;
					ballVelX = velX;
					ballVelY = velY;
					fireCannon(x,y);
				}

				// Combo text floats up 30 px per second while its timer runs down.
				if(combo_t >= 0){
					combo_offset += 30 * delta;
					combo_t -= delta;
				}
	
				if(ballActive){		
					shootBall();
				}

				ballsAlpha();
				moveBalls();
			}
		}
	}

	
	/**
	 * Fades each cannon ball in at 1.3 per second, about 0.77 s from 0 to full.
	 */
	public void ballsAlpha(){
		if(first_alpha < 1){
			first_alpha += delta * 1.3f;
			if(first_alpha > 1){
				first_alpha = 1;
			}
		}

		if(second_alpha < 1){
			second_alpha += delta * 1.3f;
			if(second_alpha > 1){
				second_alpha = 1;
			}
		}
	}


	/**
	 * The shot takes the loaded colour, then loadCannon moves the waiting ball up and draws a new
	 * random colour from six.
	 */
	public void fireCannon(float x, float y){

		color = first_color;
		ballActive = true;
		ball_pos.set(origin);
		loadCannon();
	}


	public void loadCannon(){	

		first_alpha = 0;
		first_color = second_color;
		second_color = gen.nextInt(6);
		ball_pos.set(origin);

	}

	public void moveBalls(){
 
		boolean top_empty = false;

		// A gap in the upper checked row makes the grid slide in fast; while offset is at most D
		// row 3 (nine cells) is checked, and after that row 2.
		if(grid_offset <= D){
			for(int x = 0; x < GRID_WIDTH - 1; x++){
				if(grid[x][GRID_HEIGHT - 16] == null){
					top_empty = true;
					break;
				}
			}
		}else{
			for(int x = 0; x < GRID_WIDTH; x++){
				if(grid[x][GRID_HEIGHT - 17] == null){
					top_empty = true;
					break;
				}
			}
		}

		if(top_empty){
			// Speeds are in pixels per second: 40 while there is a gap, otherwise 2.5 to 7 as the
			// score passes 1000, 5000 and 10000.
			vel_balls = 40 * delta;
		}else if(score < 1000){
			vel_balls = 2.5f * delta;
		}else if(score < 5000){
			vel_balls = 3.5f * delta;
		}else if(score < 10000){
			vel_balls = 5f * delta; 			
		}else{
			vel_balls = 7f * delta;
		}

		grid_offset += vel_balls;

		// After a slide of two rows (83.6 px) every ball's row index rises by two, which keeps row
		// parity, and rows 0 and 1 are refilled.
		if(grid_offset >= D * 2){
			grid_offset -= D * 2;	
			Iterator<Ball> itr = balls.iterator();
			while(itr.hasNext()) {
				Ball b = itr.next();	
				b.moveGridPosDown();
			}	
			insertNewRows();
		}

		// Every ball, including any rows just inserted, moves by the same amount, and this may
		// trigger game over.
		Iterator<Ball> itr = balls.iterator();
		while(itr.hasNext()) {
			Ball b = itr.next();
			b.moveBallsDown(vel_balls);
		}
	}

	public void insertNewRows(){

		int c;
		float pos_x, pos_y;
		for (int y = 0; y < 2; y++) {
			for (int x = 0; x < GRID_WIDTH ; x++) {
				c = gen.nextInt(6);
				// New rows are placed against the current offset so they line up with the slid
				// grid; row 0 sits at 901.8 minus offset, above the 800 top edge.
				pos_y = 877.8f - y * D + R - grid_offset;

				if(y % 2 == 0)
					pos_x = x * R * 2 + R; //even row grid shift
				else{
					if(x == GRID_WIDTH - 1) 
						break;
					pos_x = x * R * 2 + R * 2;
				}

				Ball b = new Ball(pos_x, pos_y, c, x, y);
				balls.add(b);
			}
		}	
	}

	public void shootBall(){

		// The shot moves in steps of at most 10 px, so that it stops at its first touch and never
		// sinks into the cell of the ball it hits.
		int steps = MathUtils.ceil(BALL_SPEED * delta / 10);
		for(int step = 0; step < steps && ballActive; step++){
			ball_pos.add(ballVelX * delta / steps, ballVelY * delta / steps);

			// The walls sit at x 25 and 455, one ball radius in from the screen edges; the shot is
			// clamped there and its x velocity reversed.
			if(ball_pos.x > 455){
				ball_pos.x = 455;
				ballVelX *= -1;
			}else if(ball_pos.x < 25){
				ball_pos.x = 25;
				ballVelX *= -1;
			}

			player_ball.set(ball_pos.x, ball_pos.y, 23);

			// The shot stops at the top edge, the height of row 0, or at the first overlap with
			// any grid ball.
			if(ball_pos.y + grid_offset >= 877.8f + R){
				parkBall();
				break;
			}
			// The break leaves only this loop, and the outer loop then stops because parkBall
			// cleared ballActive.
			for(int i = 0; i < balls.size(); i++){
				Ball b = balls.get(i);
				if(Intersector.overlaps(player_ball, b.circ)){
					parkBall();
					break;
				}
			}
		}
	}

	public void parkBall(){

		int tileX, tileY;
		// Counts rows down from the top, e.g. y plus offset of 700 gives floor(700 / 41.8) = 16,
		// so tileY is 21 - 16 = 5.
		tileY = (int)(GRID_MAX - Math.floor((ball_pos.y + grid_offset)/D));
		
		if(tileY % 2 == 0){
			// With x held in [25, 455], even rows give columns 0 to 9; odd rows are clamped to 0
			// to 8 because they hold one cell fewer.
			tileX = (int)Math.floor(ball_pos.x / (R * 2));
			ball_pos.x = R * 2 * tileX + R;
		}else{
			tileX = (int)Math.floor((ball_pos.x - R)/ (R * 2));
			if(tileX < 0)
				tileX = 0;
			if(tileX > 8)
				tileX = 8;
			ball_pos.x = R * 2 * tileX + R * 2;
		}

		ball_pos.y = 877.8f - tileY * D + R - grid_offset;
		balls.add(new Ball(ball_pos.x, ball_pos.y, color, tileX, tileY));

		chainArray.clear();	
		// The chain includes the parked ball itself, so a pop needs it plus at least two touching
		// balls of its colour.
		getChain(tileX, tileY, color);
		
		if(chainArray.size() > 2){
			combo = 0;		
			for(int i = 0; i < chainArray.size(); i++){
				int x = chainArray.get(i).tileX; //grid tile x index
				int y = chainArray.get(i).tileY; //grid tile y index

				particles.createParticle(grid[x][y].x, grid[x][y].y);

				balls.remove(grid[x][y]);
				grid[x][y] = null;
				combo++;
			}	
			// Balls left hanging are dropped and added to combo before showCombo scores the whole
			// move.
			removeUnlinked();
			showCombo();
		}	
		ballActive = false;
	}

	public void projectTrajectory(){
		float visualX;
		float trajX = origin.x;
		float trajY = origin.y;

		// Samples 70 points, each 0.01 s of flight apart, and mirrors x once at a wall instead of
		// stepping a real bounce.
		for(int i = 0; i < MAX_DOTS; i++){
			trajX += 0.01f * velX;
			visualX = trajX;

			if(visualX > 455){
				visualX = 455 - (visualX - 455);				
			}else if(visualX < 25 && visualX > 0){
				visualX = 25 + (25 - visualX);		
			}else if(visualX < 0){
				visualX = (visualX - 25) * -1 + 25;
			}

			trajY += 0.01f * velY;
			// Only every third point from i = 9 is drawn, fading from (69 - 9) / 70 = 0.86 down to
			// 0 at i = 69.
			if(i % 3 == 0 && i > 8){
				batch.setColor(1, 1, 1, (MAX_DOTS-1 - i)/MAX_DOTS);
				batch.draw(assets.bubbleTrajDotR, visualX - assets.w(assets.bubbleTrajDotR) / 2, trajY - assets.h(assets.bubbleTrajDotR) / 2, assets.w(assets.bubbleTrajDotR), assets.h(assets.bubbleTrajDotR));
				batch.setColor(1, 1, 1, 1);
			}
		}	
	}

	public void showCombo(){
		// Four or more cleared balls earn combo times 15 points and a message, e.g. six gives
		// "Smashing!" and 90; smaller moves score a flat 30.
		if(combo > 3){
			switch(combo){
			case 4:
				combo_text = "Good Job!";
				break;
			case 5:
				combo_text = "Heavenly!";
				break;
			case 6:
				combo_text = "Smashing!";
				break;
			case 7:	
				combo_text = "Unbelievable!";
				break;
			case 8:	
				combo_text = "Exquisite!";
				break;
			case 9:	
				combo_text = "Superb!";
				break;
			case 10:
				combo_text = "Awesome!";
				break;
			case 11:	
				combo_text = "Outstanding!";
				break;
			case 12:
				combo_text = "Incredible!";
				break;
			default:	
				combo_text = "Exceptional!";
				break;
			}
			score += combo * 15;
			combo_t = 1.5f;
			combo_offset = 0;
		}else{
			score += 30;
		}
	}

	/**
	 * Both tests treat an empty cell or an already collected ball as not new, using a linear scan
	 * of the list.
	 */
	public boolean isNewConnection(int tileX, int tileY){
		if(grid[tileX][tileY] != null && !connArray.contains(grid[tileX][tileY])){
			return true;
		}else{
			return false;
		}
	}

	public boolean isNewChain(int tileX, int tileY){
		if(grid[tileX][tileY] != null && !chainArray.contains(grid[tileX][tileY])){
			return true;
		}else{
			return false;
		}	
	}
	
	/**
	 * Depth-first search over the six hex neighbours: the 3x3 block minus the centre and the two
	 * right diagonals on even rows, or the two left diagonals on odd rows.
	 */
	private void getConnections(int tileX, int tileY){

		connArray.add(grid[tileX][tileY]);
		for (int y = tileY - 1; y < tileY + 2; y++) {
			for (int x = tileX - 1; x < tileX + 2; x++) {			
				if(y >= 0 && x >= 0 && x <= 9 && (x != tileX || y != tileY)){
					if(tileY % 2 == 0){
						if((x != tileX + 1 || y != tileY - 1) && (x != tileX + 1 || y != tileY + 1)){
							if(isNewConnection(x, y)){
								// Reaching a row-0 ball marks the group's first ball as anchored;
								// the return ends only this call, and the callers keep searching.
								if(y == 0){
									connArray.get(0).connected = true;
									return;
								}								
								getConnections(x, y);
							}
						}
					}else{
						if((x != tileX - 1 || y != tileY - 1) && (x != tileX - 1 || y != tileY + 1)){
							if(isNewConnection(x, y)){
								if(y == 0){
									connArray.get(0).connected = true;
									return;
								}
								getConnections(x, y);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Uses the same hex neighbourhood as getConnections, but follows only balls of the given
	 * colour and has no anchor test.
	 */
	public void getChain(int tileX, int tileY, int color){

		chainArray.add(grid[tileX][tileY]);
		for(int y = tileY - 1; y < tileY + 2; y++){
			for(int x = tileX - 1; x < tileX + 2; x++){
				if(y >= 0 && x >= 0 && x <= 9 && (x != tileX || y != tileY)){
					if(tileY % 2 == 0){
						if((x != tileX + 1 || y != tileY - 1) && (x != tileX + 1 || y != tileY + 1)){
							if(grid[x][y] != null && color == grid[x][y].color){
								if(isNewChain(x, y)){	
									getChain(x, y, color);
								}
							}
						}
					}else{
						if((x != tileX - 1 || y != tileY - 1) && (x != tileX - 1 || y != tileY + 1)){
							if(grid[x][y] != null && color == grid[x][y].color){
								if(isNewChain(x, y)){								
									getChain(x, y, color);
								}
							}
						}
					}
				}
			}
		}
	}


	public void removeUnlinked(){

		linkedArray.clear(); //what not to remove

		for(int y = 0; y < GRID_HEIGHT; y++){
			for(int x = 0; x < GRID_WIDTH; x++){
				// Rows 0 and 1 are never dropped, and balls already found in an anchored group are
				// skipped.
				if(grid[x][y] != null && y > 1 && !linkedArray.contains(grid[x][y])){

					connArray.clear();
					getConnections(x, y);			
					
					// A group that never reached row 0 is removed with particles and counted into
					// combo; otherwise its flag is reset and its members are remembered as linked.
					if(!connArray.get(0).connected){
						for(int i = 0; i < connArray.size() ; i++){	
							particles.createParticle(connArray.get(i).x, connArray.get(i).y);
							balls.remove(connArray.get(i));
							grid[connArray.get(i).tileX][connArray.get(i).tileY] = null;
							combo++;
						}
					}else{
						connArray.get(0).connected = false;
						for(int i = 0; i < connArray.size() ; i++){		
							linkedArray.add(connArray.get(i));							
						}
					}
				}
			}
		}	
	}

	/**
	 * Fills rows 0 to 4 at their unslid positions, with ten balls in even rows and nine in odd
	 * rows.
	 */
	public void populateGrid(){
		int c;
		float pos_x, pos_y;
		for (int y = 0; y < GRID_HEIGHT - 14; y++) {
			for (int x = 0; x < GRID_WIDTH ; x++) {
				c = gen.nextInt(6);
				pos_y = 877.8f - y * D + R;

				if(y % 2 == 0)
					pos_x = x * R * 2 + R; //even row grid shift
				else{
					if(x == GRID_WIDTH - 1) break;
					pos_x = x * R * 2 + R * 2;
				}	
				Ball b = new Ball(pos_x, pos_y, c, x, y);
				balls.add(b);
			}
		}	
	}

	public void drawGame() {

		float yOriginOffset = 16;
		batch.disableBlending();
		// The full-screen background is opaque, so it is drawn with blending off.
		batch.draw(assets.bubbleBk, 0, 0, 480, 800);		
		batch.enableBlending();

		//cannon under
		batch.draw(assets.cannon_underR, 240 - assets.w(assets.cannon_underR) / 2, 66.5f, assets.w(assets.cannon_underR)/2, assets.h(assets.cannon_underR)/2 - yOriginOffset, assets.w(assets.cannon_underR), assets.h(assets.cannon_underR), 1, 1, cannon_angle_degrees - 90);

		//cannon ball
		batch.setColor(1, 1, 1, first_alpha);
		batch.draw(assets.bubbleBallR[first_color], origin.x - 25, origin.y - 25, 25, 25, 50, 50, 1, 1, cannon_angle_degrees - 90);
		batch.setColor(1, 1, 1, second_alpha);
		batch.draw(assets.bubbleBallR[second_color], 381, 100, 50, 50);
		batch.setColor(1, 1, 1, 1);

		//bullet
		if(ballActive)
			batch.draw(assets.bubbleBallR[color], ball_pos.x - 25, ball_pos.y - 25, 50, 50);

		//grid with balls
		for (int i = 0; i < balls.size(); i++) {
			Ball b = balls.get(i);
			batch.draw(assets.bubbleBallR[b.color], b.circ.x - 25, b.circ.y - 25, 50, 50);
		}

		//cannon top
		batch.draw(assets.cannon_overR, 240 - assets.w(assets.cannon_overR) / 2, 66.5f, assets.w(assets.cannon_overR)/2, assets.h(assets.cannon_overR)/2 - yOriginOffset, assets.w(assets.cannon_overR), assets.h(assets.cannon_overR), 1, 1, cannon_angle_degrees - 90);

		particles.drawParticles(batch, delta);

		//trajectory
		if(holdBall )
			projectTrajectory();

		// combo_t starts at 1.5, and capping the alpha at 1 makes the text fade only over its last
		// second.
		if(combo_t > 0){
			float alpha = combo_t;
			if(alpha > 1)
				alpha = 1;
			assets.font.setColor(1, 1, 1, alpha);
			assets.font.getData().setScale(1f);
			assets.font.draw(batch, combo_text, 0, 600 + combo_offset, 480, Align.center, true);
		}
		
		//score+record
		batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
		batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
		assets.font.getData().setScale(.8f);
		assets.font.setColor(1,1,1,1);
		assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true); //record
		assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true); //current score
		if(!instructions && !gameOver)
			batch.end();
	}

	private void loadGameOver(){
		if(renderGame.soundOn) assets.victoryS.play();
		// A diamond is awarded only when the score is above zero, and the overlay fades in from 0.
		if(score > 0) renderGame.diamonds++;
		gameOver = true;
		victoryState.setAnimation(0, "Rain", true);
		victorySkel.setSlotsToSetupPose();
		alpha[ALPHA_OVER] = 0;
		targetAlpha[ALPHA_OVER] = 1;
	}

	/**
	 * Moves each overlay alpha toward its target; finishing a fade-out closes that overlay, taking
	 * 1 s for instructions and 0.5 s for game over.
	 */
	public void setAlpha(){
		for(int i = 0; i < ALPHA_SPEED.length; i++ ){
			if(targetAlpha[i] < alpha[i]){
				alpha[i] -= delta * ALPHA_SPEED[i];
				if(alpha[i] <= targetAlpha[i]){ //finish fading out
					alpha[i] = targetAlpha[i];
					if(i == ALPHA_INSTR){			
						assets.loadInstructions(-1);
						instructions = false;	
					}else if(i == ALPHA_OVER)
						gameOver = false;
				}
			}else if(targetAlpha[i] > alpha[i]){
				alpha[i] += delta * ALPHA_SPEED[i];
				if(alpha[i] >= targetAlpha[i]){
					alpha[i] = targetAlpha[i];					
				}
			}
		}
	}
	
	/**
	 * A ball registers itself in grid when constructed, but the caller must add it to balls; circ
	 * is used for both collision and drawing.
	 */
	public class Ball{

		Circle circ = new Circle();
		int color, tileX, tileY;
		float y, x;
		boolean connected;

		public Ball(float x, float y, int color, int tileX, int tileY){		
			this.color = color;
			this.tileX = tileX;
			this.tileY = tileY;
			this.y = y;
			this.x = x;
			grid[tileX][tileY] = this;
			circ.set(x, y, R);		
		}

		public void moveBallsDown(float ball_speed){
			this.y -= ball_speed;
			circ.set(x, y, R);

			// The !gameOver test makes the first ball reaching y 256 call loadGameOver just once.
			if(this.y <= 256 && !gameOver){ //game over              
				loadGameOver();
			}
		}

		public void moveGridPosDown(){
			// A ball moved earlier in the same pass may already own this cell, so it is cleared
			// only if it still points here.
			if(grid[tileX][tileY] == this)
				grid[tileX][tileY] = null;
			this.tileY += 2;
			grid[tileX][tileY] = this;
		}
	}

	
}
