/*
 * Plays a memory-sequence game on a 480x800 portrait screen. Each update maps input, handles the
 * back key, advances the overlay fades and draws the board, then runs the instructions overlay,
 * the game-over overlay or play, in that priority. Play alternates between two phases. In
 * playback, currentLight steps through lights and each pad stays lit for 0.6 s. In input, each
 * correct tap blinks a pad and advances playerLight, and a wrong tap ends the game. Once the
 * player has matched the whole sequence and the blinks have died out, one light is added and
 * playback restarts.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class SimonGame {

  RenderGame g;
  SpriteBatch batch;
  AssetLoader assets;
  SkeletonRenderer renderer;

  private float x,y;
  /**
   * Seconds to wait before playback begins after newGame.
   */
  private float initial_cooldown;

  float delta;

  private boolean gameOver;
  private boolean instructions;

  private boolean justTouched;
  /**
   * Index of the next light to play back; it equals lights.size once the whole sequence has been
   * shown.
   */
  private int currentLight;
  /**
   * Index of the next light the player must tap.
   */
  private int playerLight;
  private int score;
  private int lives;

  public boolean active;

  private int record;

  protected final static float HEIGHT_STEP = 230f;

  /**
   * Pads 0 to 3, radius 70: top-left, top-right, bottom-left, bottom-right; these indices are the
   * values stored in lights and timer.
   */
  Circle light0 = new Circle(129,321, 70);
  Circle light1 = new Circle(352,321, 70);
  Circle light2 = new Circle(129,121, 70);
  Circle light3 = new Circle(352,121, 70);

  Array<Integer> lights = new Array<Integer>();
  
  /**
   * Remaining lit seconds per pad, where 0 means dark.
   */
  float[] timer = new float[4];

  Random gen = new Random();

  /**
   * Parallel per-cloud arrays; each index describes one of three clouds.
   */
  private float[] cloudsY = {600,400,500};
  private float[] cloudsX = {500,500,500};
  private float[] cloudsSpeed = {3,5,10};
  private float[] cloudsSize = {.5f,.7f,1f};

  SimonGame(RenderGame g) {
    this.g = g;
    this.batch = g.batch;
    this.assets = g.assets;
    
    this.renderer = new SkeletonRenderer();
    
    // A missing key reads as 0.
    record = g.prefs.getInteger("simon_record");
    
    victorySkel = new Skeleton(assets.victPortData);
    victorySkel.setX(240);
    victorySkel.setY(400);
    victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
  }

  /**
   * Fade rates per second, indexed by ALPHA_INSTR and ALPHA_OVER; at 2.0 the game-over overlay
   * fades fully in 0.5 s.
   */
  protected final static float[] ALPHA_SPEED = {1.0f,2.0f};
  public void reset() {
    newGame(true, false);
    alpha[ALPHA_INSTR] = 1f;
    targetAlpha[ALPHA_INSTR] = 1f;
  }
  
  /**
   * Starts every round with two random lights. Passing gameOver true, as the replay button does,
   * keeps the game-over overlay drawn while its alpha fades out.
   */
  public void newGame(boolean showInstructions, boolean gameOver) {
    instructions = showInstructions;
    this.gameOver = gameOver;

    currentLight = 0;
    playerLight = 0;
    initial_cooldown = .5f;
    
    lights.clear();
    score = 0;
    for(int i = 0; i < 4; i++) timer[i] = 0f;

    addLight();
    addLight();
  }

  public void addLight() {
    // Pad index from 0 to 3; consecutive repeats are allowed.
    lights.add(gen.nextInt(4));
  }

  public void dispose() {
	  g.prefs.putInteger("simon_record", record);
    active = false;
    assets.loadSimon(false);
    g.disposeMiniGame();
  }

  public void update(float delta) {
    this.delta = delta;

    // Scales the pointer into 480x800 with y flipped to a bottom-left origin.
    x = (Gdx.input.getX() * 480f) / Gdx.graphics.getWidth();
    y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f) / Gdx.graphics.getHeight();

    justTouched = Gdx.input.justTouched();

    if(Gdx.app.getType() ==  Application.ApplicationType.Desktop && justTouched) {
      System.out.println(  "x: " + x + " y: " + y );
    }

    // Back exits only while g.delay is negative.
    if(Gdx.input.isKeyPressed(Keys.BACK) && g.delay < 0) {
      dispose();
      return;
    }

    // Alphas are updated before drawing so the overlays use this frame's value.
    setAlpha();
    Gdx.graphics.getGL20().glClearColor(178f/255f, 224f/255f, 235f/255f, 1);
    Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

    // drawGame ends this batch only in normal play; the overlay branches draw on top and end it
    // themselves.
    batch.begin();


    drawGame();

    if(instructions) {
      batch.setColor(1,1,1,alpha[ALPHA_INSTR]);
      batch.draw(assets.blackR, 0, 0, 480, 800);
      batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));

      if(justTouched) {
	// Play fades the instructions out; setAlpha hides them when the alpha reaches 0.
	if(playCircle.contains(x,y)) {
	  targetAlpha[ALPHA_INSTR] = 0;
	}
	if(exitCircle.contains(x,y)) {
	  dispose();
	  assets.loadInstructions(-1);
	}
      }
      batch.setColor(1,1,1,1);
      batch.end();
      return;
    }else if(gameOver) {//gameover
      batch.setColor(1,1,1,alpha[ALPHA_OVER]);
      batch.draw(assets.blackR, 0, 0, 480, 800);

      // The victory animation is advanced, applied and transformed before drawing, and tinted with
      // the overlay alpha.
      victoryState.update(delta);

      victoryState.apply(victorySkel);
      victorySkel.updateWorldTransform();
      victorySkel.getColor().set(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, alpha[ALPHA_OVER]);
      renderer.draw(batch, victorySkel);

      assets.font.setColor(1,1,1,alpha[ALPHA_OVER]);
      assets.font.getData().setScale(1.3f);
      assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
      assets.font.setColor(Color.WHITE);

      // The record is raised here, but it is written to preferences only by dispose.
      if(score > record)
	record = score;

      if(justTouched) {
	if(playCircle.contains(x,y)) {
	  // Restarts the game and fades the overlay out; the game-over branch keeps returning until
	  // the fade ends.
	  newGame(false, true);
	  targetAlpha[ALPHA_OVER] = 0f;
	}
	if(exitCircle.contains(x,y)) {
	  dispose();
	}
      }
      batch.setColor(1,1,1,1);
      batch.end();
      return; 
    }

    // The half-second pause counts down only once no overlay is up.
    if(initial_cooldown > 0) {
      initial_cooldown -= delta;
      return;
    }

    if(currentLight >= lights.size) {//sequence shown, waiting for player input
      // Taps are ignored once the whole sequence is matched. Any tap that misses the expected pad,
      // even one on empty space, ends the game.
      if(justTouched && playerLight < currentLight) {
	if(light0.contains(x, y) && lights.get(playerLight) == 0) {
	  blink(0);
	}else if(light1.contains(x, y) && lights.get(playerLight) == 1) {
	  blink(1);
	}else if(light2.contains(x, y) && lights.get(playerLight) == 2) {
	  blink(2);
	}else if(light3.contains(x, y) && lights.get(playerLight) == 3) {
	  blink(3);
	}else{//end game
	 loadGameOver();
	}
      }

      // Counts down every lit pad; blinking stays true while any pad was lit at the start of the
      // frame.
      boolean blinking = false;
      for(int i = 0; i < 4; i++) {
	if(timer[i] > 0f) {
	  blinking = true;
	  timer[i] -= delta;
	  if(timer[i] < 0f) {
	    timer[i] = 0f;
	  }
	}
      }

      // A round completes only after the last blink ends. For example, two correct taps add a
      // third light, award 30 score and 30 coins, and restart playback from 0.
      if(playerLight >= currentLight && !blinking) {
	addLight();
	score+= 30;
	g.coins += 30;
	currentLight = 0;
	playerLight = 0;
      }
    }else {
      // Playback lights a dark pad for 0.6 s and counts it down; when it expires, the next light
      // starts on the following frame.
      if(timer[lights.get(currentLight)] == 0f) {
	timer[lights.get(currentLight)] = .6f;
      }else {
	timer[lights.get(currentLight)] -= delta;
	if(timer[lights.get(currentLight)] <= 0f) {
	  timer[lights.get(currentLight)] = 0f;
	  currentLight++;
	}
      }
    }
  }

  /**
   * Lights the tapped pad and counts one correct tap.
   */
  public void blink(int light) {
    timer[light] = .6f;
    playerLight++;
  }

  public void drawGame() {
    batch.draw(assets.simonBk, 0, 0, 480,800);

    drawClouds();
    // A lid shows only while its timer is above 0.2, so each 0.6 s blink is lit 0.4 s and dark 0.2
    // s, which separates repeats of the same pad.
    if(timer[0] > .2f) {
      batch.draw(assets.simonLidR[0],108.5f,313.5f, assets.w(assets.simonLidR[0]), assets.h(assets.simonLidR[0]));
    }else if(timer[1] > .2f) {
      batch.draw(assets.simonLidR[1],332.5f,313.5f, assets.w(assets.simonLidR[1]), assets.h(assets.simonLidR[1]));
    }else if(timer[2] > .2f) {
      batch.draw(assets.simonLidR[2],108.5f,115.5f, assets.w(assets.simonLidR[2]), assets.h(assets.simonLidR[2]));
    }else if(timer[3] > .2f) {
      batch.draw(assets.simonLidR[3],332.5f,115.5f, assets.w(assets.simonLidR[3]), assets.h(assets.simonLidR[3]));
    }

    batch.setColor(1,1,1,1);

    // Green means playback is finished and taps are expected; red means playback is running.
    if(currentLight == lights.size) {
      batch.draw(assets.simonGreenR, 240f - assets.w(assets.simonGreenR)/2f, 449f, assets.w(assets.simonGreenR), assets.h(assets.simonGreenR));
    }else {
      batch.draw(assets.simonRedR, 253f - assets.w(assets.simonRedR)/2f, 449f, assets.w(assets.simonRedR), assets.h(assets.simonRedR));
    }

    batch.end();
    // The HUD is drawn under a 480x800 orthographic projection, so the batch is restarted.
    batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
    batch.begin();

    batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
    batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));

    assets.font.getData().setScale(.8f);
    assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
    assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);

    for(int i = 0; i < lives; i++) {
      batch.draw(assets.lifeR, 180f - assets.w(assets.lifeR) * .4f + i * 60, 5, assets.w(assets.lifeR) * .8f, assets.h(assets.lifeR) * .8f);
    }
    
    // Overlay branches keep drawing on this batch, so it stays open for them.
    if(!instructions && !gameOver)
    	batch.end();
  }

  public void drawClouds() {
    for(int i = 0; i < 3; i++) {
      cloudsX[i] += cloudsSpeed[i] * delta;

      // A cloud past x 485 respawns off the left edge at x -300 to -200 and y 460 to 820, with
      // scale 0.2 to 1.0 and speed 2 to 22 per second.
      if(cloudsX[i] > 485) {
	cloudsX[i] = -200 - gen.nextFloat() * 100;
	cloudsY[i] = 460 + gen.nextFloat() * 360;
	cloudsSize[i] = gen.nextFloat() * 0.8f + 0.2f;
	cloudsSpeed[i] = gen.nextFloat() * 20 + 2;
      }
      batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR) * cloudsSize[i], assets.h(assets.blockCloudR) * cloudsSize[i]);
    }
  }
  
  Skeleton victorySkel;
  AnimationState victoryState;
  
  protected final static int ALPHA_INSTR = 0;
  protected final static int ALPHA_OVER = 1;
  
  /**
   * The instructions overlay starts opaque and the game-over overlay transparent.
   */
  private float[] alpha = {1f,0f};
  private float[] targetAlpha = {1f,0f};
  
  /**
   * Both overlays share these play and exit buttons.
   */
  Circle playCircle = new Circle(328, 211, 60);
  Circle exitCircle = new Circle(139, 211, 60);

  /**
   * Awards a diamond only for a positive score, starts the looping Rain animation and fades the
   * overlay in from 0.
   */
  private void loadGameOver() {
    if(g.soundOn) assets.victoryS.play();

    if(score > 0) {
      g.diamonds++;
    }
    
    gameOver = true;
    victoryState.setAnimation(0, "Rain", true);
    victorySkel.setSlotsToSetupPose();
    
    alpha[ALPHA_OVER] = 0f;
    targetAlpha[ALPHA_OVER] = 1f;
  }
  
  /**
   * Moves each alpha toward its target at its ALPHA_SPEED and clamps on arrival. Reaching a lower
   * target ends that overlay: the instructions assets are released and the flag is cleared, or the
   * game-over flag is cleared. Reaching a higher target only clamps.
   */
  public void setAlpha() {
    for(int i = 0; i < ALPHA_SPEED.length; i++) {
      if (targetAlpha[i] < alpha[i]) {
        alpha[i] -= delta * ALPHA_SPEED[i];
        if (alpha[i] <= targetAlpha[i]) {
          alpha[i] = targetAlpha[i];
          if (i == ALPHA_INSTR) {
            assets.loadInstructions(-1);
            instructions = false;
          }else if (i == ALPHA_OVER) {
        	  gameOver = false;
          }
        }
      }else if (targetAlpha[i] > alpha[i]) {
        alpha[i] += delta * ALPHA_SPEED[i];
        if (alpha[i] >= targetAlpha[i]) {
          alpha[i] = targetAlpha[i];
        }
      }
    }
  }

}
