/*
 * Runs a balloon-tapping sum minigame: balloons rise from below the screen carrying values from -5
 * to 5, and each tap adds the tapped balloon's value to the score until the score exactly equals a
 * target of 10 to 29. update is called once per frame and reads input, advances state and draws.
 * It moves between an instructions overlay, play, and a game-over overlay using the instructions
 * and gameOver flags. The two alpha fades in setAlpha clear those flags when a fade-out finishes.
 * Rendering shares the parent's SpriteBatch and AssetLoader, and winning adds to the parent's
 * coins and diamonds.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class MathGame {
    //Alphas
    protected final static int ALPHA_INSTR = 0, ALPHA_OVER = 1;
    /**
     * Fade speeds in alpha units per second, indexed by the ALPHA_ constants, so the instructions
     * overlay fades out in 1 second and the game-over overlay in 0.5 seconds.
     */
    protected final static float[] ALPHA_SPEED = new float[]{1, 2};

    //Spawning rate
    private float spawnCD;

    //Is game running
    public boolean active;

    //Misc
    RenderGame renderGame;
    SpriteBatch batch;
    float delta;

    //Assets
    AssetLoader assetLoader;
    SkeletonRenderer renderer;

    //Clouds
    private float[] cloudsY = {600, 400, 500}, cloudsX = {-200, -200, -200}, cloudsSpeed = {3, 5, 10},
            cloudsSize = {.5f, .8f, 1};

    //Scoring
    private int score, target;

    //Random gen
    Random gen = new Random();

    //Screen check
    private boolean instructions, gameOver;
    private float[] alpha = {1, 0};
    private float[] targetAlpha = {1, 0};
    /**
     * Button hit areas in the 480x800 virtual coordinates with radius 60, shared by the
     * instructions screen and the game-over screen.
     */
    Circle playCircle = new Circle(328, 211, 60), exitCircle = new Circle(139, 211, 60);

    //Objects
    Array<Balloon> balloons = new Array<Balloon>();

    //Animations
    Skeleton victorySkel;
    AnimationState victoryState;

    MathGame (RenderGame renderGame){
        this.renderGame = renderGame;
        this.batch = renderGame.batch;
        this.assetLoader = renderGame.assets;

        renderer = new SkeletonRenderer();

        // The victory skeleton is placed at the centre of the 480x800 view, and its animation is
        // only set when the game is won.
        victorySkel = new Skeleton(assetLoader.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assetLoader.victPortData));
    }

    //Reset game
    public void reset(){
        // Restores the instructions overlay to fully opaque, because a finished fade leaves its
        // alpha at 0.
        newGame(true, false);
        alpha[ALPHA_INSTR] = 1;
        targetAlpha[ALPHA_INSTR] = 1;

    }

    //Setup game
    public void newGame(boolean instr, boolean gameOver){
        instructions = instr;
        this.gameOver = gameOver;

        //Remove all balloons
        balloons.clear();

        // The score is reset along with the target, so a new round always starts from 0.
        setNewTarget();

        score = 0;
    }

    //Dispose game
    public void dispose(){
        active = false;
        // Exit path used by the back key and both exit buttons: it marks the game inactive, calls
        // loadMath(false) and hands control back to renderGame.
        assetLoader.loadMath(false);
        renderGame.disposeMiniGame();
    }

    private void setNewTarget(){
        // nextInt(20) gives 0 to 19, so the target falls between 10 and 29.
        target = gen.nextInt(20) + 10;
    }

    //Update game
    public void update(float delta){
        this.delta = delta;

        //Get touch position
        float x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        // Converts the touch point into the 480x800 virtual space, flipping y because the input
        // origin is at the top; on a 1080x1920 screen a touch at (540, 960) becomes (240, 400).
        float y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
        boolean touch = Gdx.input.justTouched();

        //Check back button to close
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && renderGame.delay < 0){
            // The back key only closes the game once renderGame.delay has gone negative.
            dispose();
        }
        //Else... keep playing
        else {

            //Update alpha values
            setAlpha();

            //Clear screen
            Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
            Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

            //Render & draw
            batch.begin();
            // drawGame ends the batch and begins it again after resetting the projection, and it
            // only ends the batch itself during play; the instructions and game-over branches must
            // therefore call batch.end themselves.
            drawGame();

            //Draws instructions
            if (instructions) {
                batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);

                batch.draw(assetLoader.blackR, 0, 0, 480, 800);
                batch.draw(assetLoader.instructionsR, 34, 152, assetLoader.w(assetLoader.instructionsR), assetLoader.h(assetLoader.instructionsR));

                //Checks button click
                if (touch) {
                    // Starts the fade-out; setAlpha clears the instructions flag only once the
                    // alpha reaches 0, so play resumes after about one second.
                    if (playCircle.contains(x, y))
                        targetAlpha[ALPHA_INSTR] = 0;

                    //Exit
                    if (exitCircle.contains(x, y)){
                        dispose();
                        assetLoader.loadInstructions(-1);
                    }
                }
                batch.setColor(1, 1, 1, 1);

                batch.end();
            }
            //Checks to see if game over
            else if (!gameOver) {
                //Spawning
                spawnCD -= delta;
                // spawnCD starts at 0, so the first play frame spawns a balloon; if spawning is
                // blocked, the cooldown stays negative and the spawn is retried every frame.
                if (spawnCD < 0){
                    spawnBalloon();
                }

                //Update balloons
                for (int i = balloons.size - 1; i >= 0; i--){
                    // The loop walks backwards so that removeIndex does not shift balloons that
                    // are still to be visited. One tap can pop every balloon whose bounds contain
                    // the point.
                    Balloon b = balloons.get(i);
                    b.update(delta);

                    //Check touch
                    if (touch){
                        if (b.bounds.contains(x, y)){
                            if (renderGame.soundOn)
                                assetLoader.mathS.play();

                            score += b.value;

                            balloons.removeIndex(i);
                        }
                    }
                }

                //Checks scores and target
                if (target == score){
                    // Only exact equality wins, and values can be negative, so the score can
                    // overshoot and come back; with a target of 15 and a score of 12, tapping a +3
                    // balloon wins and adds 15 coins.
                    renderGame.coins += score;
                    loadGameOver();
                }
            }
            //Else it is game over
            else {
                //Draw game over screen
                batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
                batch.draw(assetLoader.blackR, 0, 0, 480, 800);
                //Update animations
                victoryState.update(delta);
                victoryState.apply(victorySkel);
                victorySkel.updateWorldTransform();
                victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);

                //Draw animations
                renderer.draw(batch, victorySkel);

                assetLoader.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
                assetLoader.font.getData().setScale(1.3f);
                assetLoader.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
                assetLoader.font.setColor(1, 1, 1, 1);
                //Check touch
                if (touch){
                    if (playCircle.contains(x, y)){
                        // newGame keeps gameOver true, so the overlay keeps drawing over a fresh
                        // cleared round while it fades out; setAlpha clears gameOver when the
                        // alpha hits 0, and play resumes.
                        newGame(false, true);
                        targetAlpha[ALPHA_OVER] = 0;
                    }
                    //Exit
                    if (exitCircle.contains(x, y)){
                        dispose();
                    }
                }
                batch.setColor(1, 1, 1, 1);
                batch.end();
            }
        }
    }

    //Spawns new balloon where there is a clear spot
    private void spawnBalloon(){
        //Random location
        float x = gen.nextFloat() * 380 + 50;
        // x is between 50 and 430, and y is between -300 and -100, below the visible area, so
        // balloons float into view from the bottom.
        float y = gen.nextFloat() * 200 - 300;

        boolean possibleLoc = true;

        //Check to make sure new pos. is clear
        for (Balloon b : balloons){
            // A position inside any existing balloon's 190-radius outer circle is rejected, which
            // keeps new balloons spaced from the ones already rising.
            if (b.outerBound.contains(x, y))
                possibleLoc = false;
        }

        //Spawn if possible
        if (possibleLoc){
            // The cooldown is set only after a successful spawn, limiting spawns to about one per
            // second.
            spawnCD = 1;
            balloons.add(new Balloon(x, y));
        }
    }

    //Draw game itself
    public void drawGame(){
        //Draws background
        batch.disableBlending();
        batch.draw(assetLoader.mathBk, 0, 0, 480, 800);
        batch.enableBlending();

        //Draws clouds
        drawClouds();

        //Draw balloons
        for (Balloon b : balloons)
            b.draw();

        // The batch is ended here so that the projection change takes effect on a new begin, which
        // leaves the labels drawn in the fixed 480x800 view.
        batch.end();

        //Reset the projection
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);

        batch.begin();

        //Draw labels for scoring
        batch.draw(assetLoader.mathScoreR, 240 - assetLoader.w(assetLoader.mathScoreR) / 2, 8,
                assetLoader.w(assetLoader.mathScoreR), assetLoader.h(assetLoader.mathScoreR));
        batch.draw(assetLoader.mathTargetR, 245 - assetLoader.w(assetLoader.mathTargetR) / 2, 710,
                assetLoader.w(assetLoader.mathTargetR), assetLoader.h(assetLoader.mathTargetR));

        //Draw target and scores
        assetLoader.font.getData().setScale(1);
        assetLoader.font.draw(batch, Integer.toString(target), 0, 773, 480, Align.center, true);
        assetLoader.font.draw(batch, Integer.toString(score), 0, 85, 480, Align.center, true);

        // The batch stays open on the overlay screens, because their branches in update still draw
        // onto it and then end it.
        if (!instructions && !gameOver)
            batch.end();

    }

    //Draws Clouds
    public void drawClouds(){
        for (int i = 0; i < 3; i++) {
            //Update cloud
            cloudsX[i] += cloudsSpeed[i]*delta;
            // A cloud that has moved past the right edge wraps to x = -200 with a new height, size
            // and speed, so each pass looks different.
            if (cloudsX[i] > 485){
                cloudsX[i] = -200;
                // The new height ranges from 400 to 1000, the scale from 0.6 to 1.3, and the speed
                // from 2 to 22 units per second.
                cloudsY[i] = 400 + gen.nextFloat() * 600;
                cloudsSize[i] = gen.nextFloat() * .7f + .6f;
                cloudsSpeed[i] = gen.nextFloat() * 20 + 2;
            }
            //Draw
            batch.draw(assetLoader.blockCloudR,
                    cloudsX[i], cloudsY[i],
                    assetLoader.w(assetLoader.blockCloudR) * cloudsSize[i],
                    assetLoader.h(assetLoader.blockCloudR) * cloudsSize[i]);
        }
    }

    //Spawn game over info
    private void loadGameOver(){
        if (renderGame.soundOn)
            assetLoader.victoryS.play();

        if (score > 0)
            renderGame.diamonds++;

        gameOver = true;

        // The "Rain" animation loops on track 0 for as long as the overlay is visible, and
        // resetting the slots clears any state left from an earlier win.
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();

        // The overlay starts transparent and fades in at ALPHA_SPEED; reaching the higher target
        // triggers no state change.
        alpha[ALPHA_OVER] = 0;
        targetAlpha[ALPHA_OVER] = 1;
    }

    //Update alphas
    public void setAlpha(){
        // Moves each alpha toward its target by delta times its speed and clamps it there; only
        // reaching a lower target switches screens.
        for (int i = 0; i < ALPHA_SPEED.length; i++){
            //Lower
            if (targetAlpha[i] < alpha[i]){
                alpha[i] -= delta * ALPHA_SPEED[i];
                // Reaching the lower target ends the instructions overlay, releases its assets and
                // clears its flag, or, for the game-over fade, clears gameOver so that play
                // continues.
                if (alpha[i] <= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                    if (i == ALPHA_INSTR){
                        assetLoader.loadInstructions(-1);
                        instructions = false;
                    }
                    else if (i == ALPHA_OVER)
                        gameOver = false;
                }
            }
            //Higher
            else if (targetAlpha[i] > alpha[i]){
                alpha[i] += delta * ALPHA_SPEED[i];
                if (alpha[i] >= targetAlpha[i])
                    alpha[i] = targetAlpha[i];
            }
        }
    }

    //Inner class to handle balloons
    private class Balloon{
        //Constants
        protected final static float OUTER_RAD = 190, RAD = 62;
        protected final float[] PINK = {211, 95, 141},
                BLUE = {55, 113, 200},
                RED = {200, 55, 55},
                YELLOW = {255, 221, 85},
                GREEN = {113, 200, 55};
        protected final float[][] COLORS = {PINK, BLUE, RED, YELLOW, GREEN};

        //Bounds
        Circle bounds = new Circle(), outerBound = new Circle();

        //Stats
        float origX;
        float[] color;
        int value;
        private float deg;

        Balloon(float x, float y){
            origX = x;
            bounds.set(x, y, RAD);
            // The tap area is the 62-radius circle, while the 190-radius outer circle only serves
            // as the spacing check in spawnBalloon.
            outerBound.set(x, y, OUTER_RAD);

            //Color & value
            this.color = COLORS[gen.nextInt(COLORS.length)];
            // nextInt(11) - 5 gives -5 to 5, and zero is rerolled, so every balloon changes the
            // score.
            this.value = gen.nextInt(11) - 5;
            while (value == 0)
                this.value = gen.nextInt(11) - 5;
        }

        public void update(float delta){
            deg += 70 * delta;
            // The sine sway moves the balloon up to 30 units either side of its spawn x, while it
            // rises 200 units per second; the outer circle is moved along so that spawn spacing
            // stays current.
            bounds.x = origX + MathUtils.sinDeg(deg) * 30;
            bounds.y += 200 * delta;
            outerBound.set(bounds.x, bounds.y, OUTER_RAD);
        }

        public void draw(){
            // The colour components are stored from 0 to 255 and divided by 255 for the batch
            // tint, which is reset to white before the value text is drawn.
            batch.setColor(color[0]/255f, color[1]/255f, color[2]/255f, 1);
            batch.draw(assetLoader.mathBalloonR, bounds.x - assetLoader.w(assetLoader.mathBalloonR) / 2,
                    bounds.y - assetLoader.h(assetLoader.mathBalloonR) / 2,
                    assetLoader.w(assetLoader.mathBalloonR), assetLoader.h(assetLoader.mathBalloonR));
            batch.setColor(1, 1, 1, 1);
            assetLoader.font.getData().setScale(1.1f);
            assetLoader.font.draw(batch, Integer.toString(value), bounds.x - 100, bounds.y + 37, 200, Align.center, true);
        }
    }
}
