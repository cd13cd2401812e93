/*
 * A putting mini-game drawn in a fixed 480x800 virtual space. Each update call scales the touch
 * position into that space, advances the fades and draws the course, then runs one of three modes:
 * an instructions overlay, a game-over overlay with a looping skeleton animation, or play. In
 * play, a touch near the ball starts a drag, and releasing it launches the ball with a velocity
 * set by the drag offset; moveBall then bounces and slows the ball until it stops or rests in the
 * hole. A game has ten chances, and each miss or hole uses one. The best score is read from
 * preferences on construction and written back in dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class GolfGame {

    /**
     * Touch position in virtual units, refreshed at the start of every update.
     */
    private float x, y;
    /**
     * newY is the touch y, clamped so it never lies above the ball while dragging.
     */
    private float delta, newY;
    private boolean justTouched;
    private boolean isTouching;
    public boolean active;
    private boolean instructions;
    private boolean gameOver;
    private boolean scored;
    private int record;

    Skeleton victorySkel;
    AnimationState victoryState;

    private int score;

    private float[] cloudsY = {600,400,500};
    private float[] cloudsX = {-200, -200, -200};
    private float[] cloudsSpeed = {3,5,10};
    private float[] cloudsSize = {.5f, .8f, 1};

    private boolean grabbedBall;

    private float ballVelX;
    private float ballVelY;

    private boolean ballShot;
    private boolean ballRdy;
    /**
     * prevFrame keeps the ball position from the last frame so the distance moved per frame can be
     * measured; ball_origin is the tee that every new ball returns to.
     */
    Vector2 ball = new Vector2(240, 185);
    Vector2 prevFrame = new Vector2(ball.x,ball.y);
    Vector2 ball_origin = new Vector2(ball.x,ball.y);
    Circle goalCircle = new Circle(374, 521, 17);

    /**
     * A touch must start within 70 units of the tee to grab the ball.
     */
    Circle ballCirc = new Circle(ball.x,ball.y,70);
    Circle activeBallCirc = new Circle(ball.x,ball.y,1);
    Random gen = new Random();


    /** Instructions variables **/
    protected static final int ALPHA_INSTR = 0;
    protected static final int ALPHA_OVER = 1;
    protected static final float[] ALPHA_SPEED = {1f, 2f};

    /** Fade variables **/
    private float[] alpha = {1,0};
    /**
     * Both fade arrays are indexed by ALPHA_INSTR and ALPHA_OVER, and setAlpha moves each alpha
     * toward its target.
     */
    private float[] targetAlpha = {1,0};
    private float ballAlpha;

    Circle playCircle = new Circle(328, 211, 60);
    Circle exitCircle = new Circle(139, 211, 60);
    protected static final float BALL_VELOCITY = 5;
    private float ballDelta;

    RenderGame renderGame;
    SpriteBatch batch;
    AssetLoader assets;
    SkeletonRenderer renderer;

    GolfGame(RenderGame renderGame){
        this.renderGame = renderGame;
        batch = renderGame.batch;
        assets = renderGame.assets;
        renderer = new SkeletonRenderer();
        record = renderGame.prefs.getInteger("golf_record");
        victorySkel = new Skeleton(assets.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
    }

    /**
     * Same as newGame with instructions shown, but also puts the instructions fade back to fully
     * visible.
     */
    public void reset() {
        newGame(true, false);
        alpha[ALPHA_INSTR] = 1;
        targetAlpha[ALPHA_INSTR] = 1;
    }

    public void newGame(boolean instructions, boolean gameOver){
        this.instructions = instructions;
        this.gameOver = gameOver;
        chances = 10;
        score = 0;
        newBall();
    }

    public void dispose(){
        renderGame.prefs.putInteger("golf_record", record);
        active = false;
        assets.loadGolfGame(false);
        renderGame.disposeMiniGame();
    }

    public void update(float delta){
        this.delta = delta;
        // Screen pixels map to 480x800 with y flipped; on a 1080x1920 screen, a touch at (540,
        // 480) becomes x=240, y=(1920-480)*800/1920=600.
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouching = Gdx.input.isTouched();
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && renderGame.delay < 0) {
            dispose();
        } else {
            setAlpha();

            Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
            Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

            batch.begin();

            // drawGame leaves the batch open only when an overlay will be drawn, so each overlay
            // branch below ends the batch itself.
            drawGame();

            if (instructions) {
                batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
                batch.draw(assets.blackR, 0, 0, 480, 800);
                batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
                if (justTouched) {
                    if (playCircle.contains(x, y)) {
                        targetAlpha[ALPHA_INSTR] = 0;
                    }
                    if (exitCircle.contains(x, y)) {
                        dispose();
                        assets.loadInstructions(-1);
                    }
                }
                batch.setColor(1, 1, 1, 1);
                batch.end();
            } else if(gameOver){
                batch.setColor(1, 1, 1, alpha[GolfGame.ALPHA_OVER]);
                batch.draw(assets.blackR,0,0,480,800);

                victoryState.update(delta);
                victoryState.apply(victorySkel);
                victorySkel.updateWorldTransform();
                victorySkel.getColor().set(1,1,1,alpha[ALPHA_OVER]);
                renderer.draw(batch, victorySkel);

                assets.font.setColor(1,1,1,alpha[ALPHA_OVER]);
                assets.font.getData().setScale(1.3f);
                assets.font.draw(batch, Integer.toString(score), 0, 391, 411, Align.center, true);
                assets.font.setColor(1,1,1,1);

                // The record is raised on every game-over frame, so dispose always saves the
                // latest best.
                if(score > record) record = score;

                if(justTouched) {
                    if (playCircle.contains(x, y)) {
                        // gameOver stays true so the overlay keeps drawing while it fades out;
                        // setAlpha clears it once the fade reaches zero.
                        newGame(false, true);
                        targetAlpha[GolfGame.ALPHA_OVER] = 0;
                    }
                    if (exitCircle.contains(x, y)) {
                        dispose();
                    }
                }

                batch.setColor(1,1,1,1);
                batch.end();
            } else {
                if(ballCirc.contains(x,y) && justTouched && !grabbedBall && ballRdy) {
                    ballRdy = false;
                    grabbedBall = true;
                }
                if(grabbedBall) {
                    newY = y;
                    if(newY > ball.y) newY = ball.y;
                    // Velocity is five times the offset from the tee to the touch, so the ball
                    // goes away from the drag; a touch at (200, 100) gives (240-200)*5=200 and
                    // (185-100)*5=425 units per second.
                    ballVelX = (ballCirc.x - x) * BALL_VELOCITY;
                    ballVelY = (ballCirc.y - newY) * BALL_VELOCITY;
                }
                if(ballShot && !scored) {
                    moveBall();
                }
                // ballDelta is the distance moved since the last frame and serves as the stop
                // detector below.
                ballDelta = ball.dst(prevFrame);
                prevFrame.x = ball.x;
                prevFrame.y = ball.y;
                if(scored){
                    // A holed ball fades over about one second before the chance is used and 20
                    // points and coins are added.
                    ballAlpha -= delta;
                    if(ballAlpha < 0) {
                        ballAlpha = 0;
                        chances--;
                        newBall();
                        renderGame.coins += 20;
                        score += 20;
                    }
                }
                // The ball counts as holed only if its centre is inside the hole and it moved less
                // than 2.7 units this frame, so a fast ball rolls over.
                if(goalCircle.contains(ball) && ballDelta < 2.7f && !scored) {
                    if(renderGame.soundOn) assets.golf_goalS.play();
                    scored = true;
                }
                // A shot ball that moves under 0.1 units in a frame has stopped outside the hole
                // and costs a chance.
                if(ballShot && ballDelta < .1f && !scored) {
                    chances--;
                    newBall();
                }
                // Once loadGameOver sets gameOver, this branch no longer runs until newGame resets
                // chances to ten.
                if(chances <= 0){
                    loadGameOver();
                }
                // The launch is set after the stop checks, so moveBall runs on the next frame
                // before ballDelta is measured against a moving ball.
                if(!isTouching && grabbedBall) {
                    grabbedBall = false;
                    if(renderGame.soundOn) assets.golf_putS.play();
                    ballShot = true;
                }
            }
        }
    }

    /**
     * Walls sit at x 20 and 460 and at y 780, and each flips the matching velocity and pins the
     * ball to the wall; the bottom has no wall.
     */
    public void moveBall() {
        ball.x += ballVelX * delta;
        ball.y += ballVelY * delta;
        activeBallCirc.set(ball.x, ball.y, 1);
        if(ball.x > 460) {
            ballVelX *= -1;
            ball.x = 460;
            if(renderGame.soundOn) assets.golf_bounceS.play();
        }
        else if(ball.x < 20) {
            ballVelX *= -1;
            ball.x = 20;
            if(renderGame.soundOn) assets.golf_bounceS.play();
        }
        if(ball.y > 780){
            ballVelY *= -1;
            ball.y = 780;
            if(renderGame.soundOn) assets.golf_bounceS.play();
        }

        // Damping is applied per call and is not scaled by delta; after 100 calls the speed is
        // about 0.22 of its start.
        ballVelY *= .985f;
        ballVelX *= .985f;
    }

    public void newBall(){
        ballAlpha = 1;
        scored = false;
        ballRdy = true;
        grabbedBall = false;
        ballShot = false;
        ball.x = ball_origin.x;
        ball.y = ball_origin.y;
        ballCirc.set(ball.x,ball.y,70);
        activeBallCirc.set(ball.x, ball.y, 1);
        // The hole centre is random, with x in [72, 410) and y in [400, 643).
        goalCircle.set(gen.nextFloat()*338 + 72,gen.nextFloat()*243 + 400, 17);
    }

    public void drawGame(){
        // The background is opaque, so blending is turned off while it is drawn.
        batch.disableBlending();
        batch.draw(assets.golfBk,0,0,480,800);
        batch.enableBlending();
        batch.draw(assets.golfHoleR, goalCircle.x-assets.w(assets.golfHoleR)/2f, goalCircle.y-assets.h(assets.golfHoleR)/2f, assets.w(assets.golfHoleR), assets.h(assets.golfHoleR));
        batch.setColor(1,1,1,ballAlpha);
        batch.draw(assets.golfBallR, ball.x-assets.w(assets.golfBallR)/2f, ball.y-assets.h(assets.golfBallR)/2f, assets.w(assets.golfBallR), assets.h(assets.golfBallR));
        batch.setColor(1,1,1,1);
        if(grabbedBall) projectTrajectory();

        // One small ball icon, 38 units apart, for each chance left.
        for(int i = 0; i < chances; i++){
            batch.draw(assets.golfBallR, i*38 + 51, 90, assets.w(assets.golfBallR)*.8f, assets.h(assets.golfBallR)*.8f);
        }

        batch.end();
        // The batch is restarted with a 480x800 projection before the score panel is drawn.
        batch.getProjectionMatrix().setToOrtho2D(0,0,480,800);
        batch.begin();
        batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 346, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
        assets.font.getData().setScale(.8f);
        assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 305, 53, 200, Align.center, true);
        if(!instructions && !gameOver) batch.end();
    }

    public void projectTrajectory(){
        // Angle in degrees from the tee to the clamped touch point; adding 360 keeps it positive.
        float ang = 360 + MathUtils.radiansToDegrees * MathUtils.atan2(newY - ball_origin.y, x - ball_origin.x);
        // The arrow grows with drag distance and is capped at 1.5 once the distance reaches 200; a
        // distance of 100 gives 1.1.
        float magnitude = .7f + ball.dst(x,newY)*.004f;
        if(magnitude < .5f) magnitude = .5f;
        if(magnitude > 1.5f) magnitude = 1.5f;

        // The arrow sits 90 units from the tee on the side opposite the drag, which is the launch
        // direction, and is rotated to point that way.
        float trajX = MathUtils.cosDeg(ang)*-90;
        float trajY = MathUtils.sinDeg(ang)*-90;

        batch.draw(assets.golfArrowR, ball_origin.x + trajX - assets.w(assets.golfArrowR)/2f, ball_origin.y + trajY - assets.h(assets.golfArrowR)/2f, assets.w(assets.golfArrowR)/2f, assets.h(assets.golfArrowR)/2f, assets.w(assets.golfArrowR), assets.h(assets.golfArrowR), magnitude, magnitude, ang + 90);
    }

    private int chances;

    /**
     * A diamond is awarded only if the game scored anything, and the game-over fade runs from 0 to
     * 1.
     */
    private void loadGameOver() {
        if(renderGame.soundOn) assets.victoryS.play();
        if(score > 0) renderGame.diamonds++;
        gameOver = true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER] = 0;
        targetAlpha[ALPHA_OVER] = 1;
    }

    /**
     * Each fade moves at its ALPHA_SPEED per second, so the instructions take about one second and
     * the game-over overlay about half a second. When a fade reaches a lower target, its overlay
     * flag is cleared and that overlay stops drawing; reaching a higher target has no side effect.
     */
    public void setAlpha() {
        for (int i = 0; i < ALPHA_SPEED.length; i++) {
            if (targetAlpha[i] < alpha[i]) {
                alpha[i] -= delta * ALPHA_SPEED[i];
                if (alpha[i] <= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                    if (i == ALPHA_INSTR) {
                        assets.loadInstructions(-1);
                        instructions = false;
                    } else if (i == ALPHA_OVER) {
                        gameOver = false;
                    }
                }
            } else if (targetAlpha[i] > alpha[i]) {
                alpha[i] += delta * ALPHA_SPEED[i];
                if (alpha[i] >= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                }
            }
        }
    }
}
