/*
 * Runs one mini-game screen per frame. Each frame, update scales the touch point into a 480 by 800
 * space, advances the fades, and draws the drifting clouds and the score bar. It then draws either
 * the instructions overlay or the victory overlay on top. An overlay stays up while its flag is
 * set, and setAlpha clears instructions or gameOver only once that overlay has faded to zero, so a
 * tap on play starts a fade-out instead of closing it at once. The best score is read from
 * preferences on construction and written back in dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class TEMPLATE {
    /**
     * Indexes into alpha and targetAlpha. ALPHA_SPEED gives opacity units per second for each, so
     * the instructions fade takes one second and the victory fade half a second.
     */
    protected static final int ALPHA_INSTR=0, ALPHA_OVER=1;
    protected static final float[] ALPHA_SPEED=  {1, 2};

    public boolean active;

    private boolean instructions, gameOver;
    private int score;
    private float delta;

    /**
     * Holds state for each of the three clouds. drawClouds replaces y, size and speed with random
     * values each time a cloud wraps.
     */
    private float[] cloudsY={600, 400, 500};
    private float[] cloudsX={-200, -200, -200}, cloudsSpeed={3, 5, 10}, cloudsSize={0.5f, 0.8f, 1};
    Random gen=new Random();
    /**
     * Current and target opacity of the instructions and victory overlays. setAlpha moves each
     * current value toward its target every frame.
     */
    private float[] alpha={1, 0}, targetAlpha={1, 0};

    /**
     * Play and exit buttons in the 480 by 800 space, shared by both overlays.
     */
    Circle playCircle=new Circle(328, 211, 60);
    Circle exitCircle=new Circle(139, 211, 60);

    RenderGame game;
    SpriteBatch batch;
    AssetLoader assets;
    SkeletonRenderer renderer;

    private int record;

    Skeleton victorySkel;
    AnimationState victoryState;

    // CHECK RESET WHEN ADDING NEW VARIABLES

    TEMPLATE(RenderGame game){
        this.game=game;
        batch=game.batch;
        assets=game.assets;
        renderer = new SkeletonRenderer();


        record=game.prefs.getInteger("");
        victorySkel=new Skeleton(assets.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
    }

    /**
     * Shows the instructions fully opaque at once, since newGame does not touch the fade values.
     */
    public void reset(){
        newGame(true, false);    // GAME_VARIABLE
        alpha[ALPHA_INSTR]=1;
        targetAlpha[ALPHA_INSTR]=1;
    }

    public void newGame(boolean instructions, boolean gameOver) {
        this.instructions=instructions;
        this.gameOver=gameOver;
        // GAME_VARIABLE
    }

    public void dispose(){
        game.prefs.putInteger("", record);
        active=false;
        assets.loadJumpGame(false);
        game.disposeMiniGame();
    }

    public void update(float delta){
        this.delta=delta;

        // Maps the touch into 480 by 800 with y pointing up. For example, on a 1080 by 1920 screen
        // a touch at (540, 480) gives x 240 and y (1920-480)*800/1920 = 600.
        float x=Gdx.input.getX()*480f/Gdx.graphics.getWidth();
        float y=(Gdx.graphics.getHeight()-Gdx.input.getY())*800f/Gdx.graphics.getHeight();
        boolean justTouched=Gdx.input.justTouched();

        // The back key leaves only while game.delay is negative, and the rest of the frame is
        // skipped.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay<0){
            dispose();
            return;
        }

        // Fades advance before drawing, so this frame's overlay already uses the new opacity.
        setAlpha();

        Gdx.gl.glClearColor( 0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        //drawing loop:
        drawGame();

        if(instructions) { // Instructions
            batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
            batch.draw(assets.blackR, 0, 0, 480, 800);
            batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));


            if(justTouched) { // Touch Controls
                // A play tap only starts the fade-out. instructions stays true until setAlpha sees
                // the opacity reach zero.
                if(playCircle.contains(x, y))
                    targetAlpha[ALPHA_INSTR]=0;
                if (exitCircle.contains(x, y)) {
                    dispose();
                    assets.loadInstructions(-1);
                }
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        }
        else if(gameOver) { // Victory scene
            batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            batch.draw(assets.blackR, 0, 0, 480, 800);

            // Spine info
            victoryState.update(delta);
            victoryState.apply(victorySkel);
            victorySkel.updateWorldTransform();
            victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
            renderer.draw(batch, victorySkel);

            // Score
            assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            assets.font.getData().setScale(1.3f);
            assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
            assets.font.setColor(1, 1, 1, 1);

            // The record is raised on the victory screen but reaches preferences only when dispose
            // runs.
            if(score>record)
                record=score;

            // Touch Controls
            if(justTouched) {
                if(playCircle.contains(x, y)) {
                    // Passing gameOver true keeps the victory overlay drawn while it fades out.
                    // setAlpha clears it at zero opacity.
                    newGame(false, true);
                    targetAlpha[ALPHA_OVER]=0;
                }
                if (exitCircle.contains(x, y))
                    dispose();
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        }
    }

    public void drawGame() {
        // GAME DRAWING (e.g. backgrounds that need to scroll)
        drawClouds();

        batch.end();
        // The batch is ended and begun again because SpriteBatch picks up an in-place change to
        // its projection matrix only in begin. This puts the score bar in the 480 by 800 space.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        batch.begin();
        batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
        assets.font.getData().setScale(0.8f);
        assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);

        // When an overlay is showing, the batch is left open so update can draw that overlay in
        // the same batch and end it there.
        if(!instructions && !gameOver)
            batch.end();
    }

    private void resetClouds(){
        // Setting every x past 485 makes the next drawClouds wrap each cloud with fresh random
        // values.
        for(int i=0; i<3; i++)
            cloudsX[i]=500;
    }

    public void drawClouds(){
        for(int i=0; i<3; i++) {
            cloudsX[i]+=cloudsSpeed[i]*delta;
            // A cloud past 485 restarts at -200 with y in 400 to 1000, scale 0.6 to 1.3 and speed
            // 2 to 22 units per second.
            if (cloudsX[i] > 485) {
                cloudsX[i] = -200;
                cloudsY[i] = 400 + gen.nextFloat() * 600;
                cloudsSize[i] = gen.nextFloat() * 0.7f + 0.6f;
                cloudsSpeed[i] = gen.nextFloat() * 20 + 2;
            }
            batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR) * cloudsSize[i], assets.h(assets.blockCloudR) * cloudsSize[i]);
        }
    }

    /**
     * Starts the victory overlay from transparent with a looping animation and optional sound.
     * Setting gameOver sends update to the victory branch from the next frame.
     */
    private void loadGameOver() {
        if(game.soundOn)
            assets.victoryS.play();
        gameOver=true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER]=0;
        targetAlpha[ALPHA_OVER]=1;
    }

    public void setAlpha(){ // First element is the latest to be activated, last is the first to be activated
        for (int i=0; i<ALPHA_SPEED.length; i++) {
            // Fading down clamps at the target and then closes the overlay. For example, the
            // instructions at opacity 1 with delta 0.5 reach 0 in two frames, after which
            // loadInstructions(-1) runs and instructions becomes false.
            if (targetAlpha[i] < alpha[i]) {
                alpha[i] -= delta * ALPHA_SPEED[i];
                if (alpha[i] <= targetAlpha[i]) {  // Action taken when done with fading in/out
                    alpha[i] = targetAlpha[i];
                    if (i == ALPHA_INSTR) {
                        assets.loadInstructions(-1);
                        instructions=false;
                    } else if (i == ALPHA_OVER) {
                        gameOver = false;
                    }
                }
            } else if (targetAlpha[i] > alpha[i]) {
                // Fading up only clamps at the target and triggers nothing else.
                alpha[i] += delta * ALPHA_SPEED[i];
                if(alpha[i] >= targetAlpha[i])
                    alpha[i]= targetAlpha[i];
            }
        }
    }
}
