/*
 * A tap-to-smash bee mini-game drawn on a 480x800 virtual screen. Each update reads touch input,
 * advances the overlay fades and draws the scene, then runs one of three branches: the instruction
 * overlay, live play, or the game-over overlay. During play, bees fly in from off-screen toward
 * the flower centre. Once a bee arrives it counts as eating, and eating bees drain the eight
 * flower pieces one at a time. Tapping a bee kills it for points; tapping a bomb, or losing every
 * piece, ends the game. update begins the SpriteBatch, and drawGame ends it only during play, so
 * each overlay branch draws on top and then ends the batch itself.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class BeeGame {

    /**
     * Touch position in virtual-screen units, recomputed at the start of every update and read by
     * the hit tests.
     */
    float x, y;
    private boolean justTouched;
    /**
     * Frame time kept in a field so the inner classes, setAlpha and drawClouds can use it without
     * taking a parameter.
     */
    float delta;
    /**
     * These flags pick the branch of update that runs; setAlpha clears each one when its overlay
     * has faded fully out.
     */
    private boolean gameOver, instructions;
    Random gen = new Random();
    /**
     * Opacity of each of the eight flower pieces, from 1 (whole) down to 0 (eaten); it is also the
     * draw alpha used in drawGame.
     */
    private float [] flowerA = new float[8];
    ArrayList<Bee> beeArray = new ArrayList<>();
    /**
     * Bees are queued here during the iteration over beeArray and removed afterwards, so the list
     * is not changed while the for-each runs.
     */
    ArrayList<Bee> toBeRemoved = new ArrayList<>();
    ArrayList<Smash>  smashArray = new ArrayList<>(), smashToBeRemoved = new ArrayList<>();

    Circle playCircle, exitCircle;

    RenderGame renderGame;
    SpriteBatch batch;
    AssetLoader assets;
    protected static final int ALPHA_INSTR = 0;
    protected static final int ALPHA_OVER = 1;

    private int score;

    /**
     * bees counts live bees and limits spawning to fewer than 7; beesEating counts live bees that
     * reached the target and scales the drain rate.
     */
    private int bees, beesEating;
    /**
     * Pieces not yet fully eaten; when it reaches 0, eatFlowers ends the game.
     */
    private int flowers;
    private int record;

    /**
     * Starts a game with the instruction overlay fully opaque, so no fade-in is needed.
     */
    public void reset(){
        newGame(true, false);
        alpha[ALPHA_INSTR] = 1; targetAlpha[ALPHA_INSTR] = 1;
    }

    /**
     * Clears every entity list and counter; bombT = 5 gives five seconds before the first bomb
     * appears.
     */
    public void newGame(boolean instr, boolean gameOver){
        instructions = instr;
        this.gameOver = gameOver;
        beesEating = 0;
        flowers = 8; bees = 0;
        bombArray.clear();
        beeArray.clear(); toBeRemoved.clear();
        smashArray.clear(); smashToBeRemoved.clear();
        score = 0; bombT = 5f;

        for(int i = 0; i < 8; i++){
            flowerA[i] = 1;
        }
    }

    /**
     * Stores the best score under "bee_record", releases the game assets and hands control back to
     * renderGame.
     */
    public void dispose(){
        renderGame.prefs.putInteger("bee_record", record);
        active = false;
        assets.loadBeeGame(false);
        renderGame.disposeMiniGame();
    }

    /**
     * Alpha drained per second by each eating bee; with 2 bees eating, a piece lasts 1 / (2 * 1.4)
     * ≈ 0.36 s.
     */
    protected static final float EATING_VELOCITY = 1.4f;

    /**
     * Reads the stored record and builds the game-over Spine skeleton, centred at (240, 400).
     */
    BeeGame(RenderGame renderGame){
        this.renderGame = renderGame;
        playCircle = new Circle(328, 211, 60);
        exitCircle = new Circle(139, 211, 60);
        batch = renderGame.batch;
        assets = renderGame.assets;
        renderer = new SkeletonRenderer();
        record = renderGame.prefs.getInteger("bee_record");

        victorySkel = new Skeleton(assets.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
    }

    public void update(float delta){

        this.delta = delta;

        // map screen coordinates to the 480x800 virtual screen
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        // Screen Y grows downward, so it is flipped; on a 1080x1920 screen a touch at (540, 480)
        // maps to x = 240 and y = (1920 - 480) * 800 / 1920 = 600.
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();

        // BACK only closes the game once renderGame.delay has gone below zero.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && renderGame.delay < 0){
            dispose();
        }
        else{
            if (Gdx.app.getType() == Application.ApplicationType.Desktop && justTouched) {
                System.out.println("x: " + x + " y: " + y);
            }

            // Fades are advanced before drawing, so this frame already uses the new alphas and any
            // flag that setAlpha cleared.
            setAlpha();
            batch.begin();
            drawGame();

            if(instructions){

                batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
                batch.draw(assets.blackR, 0, 0, 480, 800);

                batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR),
                        assets.h(assets.instructionsR));

                if(justTouched){
                    if(playCircle.contains(x, y)){
                        // Play only starts the fade-out; setAlpha clears instructions when the
                        // alpha reaches 0, and taps keep being tested until then.
                        targetAlpha[ALPHA_INSTR] = 0;
                    }

                    if(exitCircle.contains(x, y)){
                        dispose(); assets.loadInstructions(-1);
                    }
                }

                batch.setColor(1, 1, 1, 1);
                batch.end();

            }
            else{
                if(!gameOver){
                    bombT -= delta;
                    if(bombT < 0) spawnBomb();
                    // spawnBeeCD starts at 0, so the first live frame spawns a bee at once. The
                    // countdown pauses while 7 bees are alive.
                    if(spawnBeeCD >= 0 && bees < 7){
                        spawnBeeCD -= delta;
                        if(spawnBeeCD < 0) spawnBee();
                    }

                    for(Bee bee: beeArray){
                        bee.update();

                        // The break lets a single tap kill at most one live bee per frame, but it
                        // also skips update for the rest of the bees this frame. An eating bee
                        // that is killed stops counting toward the drain.
                        if(justTouched && bee.bounds.contains(x, y) && bee.alive){
                            smashArray.add(new Smash(x, y));
                            if(renderGame.soundOn) assets.bee_smackS.play(.7f);
                            if(bee.eating) beesEating--;
                            bee.kill();
                            break;
                        }

                        // Dead bees fall until they pass y = -50; live bees head for the centre
                        // and never get there.
                        if(bee.pos.y <= -50){
                            toBeRemoved.add(bee);
                        }
                    }

                    // Iterating backwards lets removeIndex drop a bomb without skipping the next
                    // one. The !gameOver test stops a second bomb hit in the same loop from
                    // calling loadGameOver again.
                    for(int i = bombArray.size - 1; i >= 0; i--){
                        Bomb b = bombArray.get(i);
                        b.update();
                        if(justTouched && b.bounds.contains(x, y) && !gameOver) loadGameOver();
                        if(!b.active){
                            bombArray.removeIndex(i);
                        }
                    }

                    eatFlowers();

                    // Queued bees are removed only after both loops, so the for-each over beeArray
                    // never sees a change.
                    if(toBeRemoved.size() > 0){
                        for(Bee b: toBeRemoved) beeArray.remove(b);
                        toBeRemoved.clear();
                    }

                    // Smash marks lose 1 alpha per second and are dropped once fully clear.
                    for(Smash s: smashArray){
                        s.update();
                        if(s.alpha <= 0) smashToBeRemoved.add(s);
                    }

                    if(smashToBeRemoved.size() > 0){
                        for(Smash s: smashToBeRemoved) smashArray.remove(s);
                        smashToBeRemoved.clear();
                    }
                }
                else{

                    // The game-over overlay fades in at ALPHA_SPEED[ALPHA_OVER], taking half a
                    // second.
                    batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
                    batch.draw(assets.blackR, 0, 0, 480, 800);

                    victoryState.update(delta);
                    victoryState.apply(victorySkel);

                    victorySkel.updateWorldTransform();
                    victorySkel.getColor().set(1,1,1, alpha[ALPHA_OVER]);
                    renderer.draw(batch, victorySkel);

                    assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
                    assets.font.getData().setScale(1.3f);
                    assets.font.draw(batch, Integer.toString(score), 0, 399, 410, Align.center, true);
                    assets.font.setColor(1, 1, 1, 1);

                    // The record is raised here while the overlay shows and is written to
                    // preferences only in dispose.
                    if(score > record) record = score;

                    if(justTouched){
                        if(playCircle.contains(x, y)){
                            // gameOver stays true so the overlay keeps drawing while it fades out;
                            // setAlpha sets gameOver false at alpha 0, and play resumes.
                            newGame(false, true);
                            targetAlpha[ALPHA_OVER] = 0;
                        }
                        if(exitCircle.contains(x, y)){
                            dispose();
                        }
                    }
                    batch.setColor(1, 1, 1, 1);
                    batch.end();
                }
            }
        }
    }

    /**
     * Seconds left until the next bomb and the next bee spawn.
     */
    float bombT, spawnBeeCD;
    Array<Bomb> bombArray = new Array<>();

    /**
     * A hazard that crosses the screen horizontally on a sine wave, cycling through four animation
     * frames.
     */
    private class Bomb {
        Vector2 pos = new Vector2();
        Circle bounds = new Circle();
        float speed, deg, changeT, origY;
        TextureRegion texture;
        boolean active = true;
        int textF, textureInv;

        Bomb(float x, float y){
            texture = assets.bombR[0];
            pos.set(x,y);
            origY = y;
            // textureInv both mirrors the sprite and sets direction: the update uses speed *
            // -textureInv, so a bomb spawned on the left (-1) moves right.
            if(x < 240) textureInv = -1;
            else textureInv = 1;
            bounds.set(pos.x, pos.y, 45);
            // Speed is 100 to 249 units per second.
            speed = gen.nextInt(150)+100;
        }

        public void update(){
            // At 130 degrees per second the wave repeats about every 2.8 s, with an amplitude of
            // 40 units.
            deg += 130 * delta;
            pos.x += speed * delta * textureInv * -1;
            pos.y = origY + MathUtils.sinDeg(deg) * 40;

            changeT -= delta;
            // changeT starts at 0, so the first update sets the frame at once; frames 0 to 3 then
            // each show for 0.13 s.
            if(changeT <= 0){
                changeT = .13f;
                texture = assets.bombR[textF];
                textF ++;
                if(textF > 3) textF = 0;
            }

            // A bomb is deactivated only after it leaves the side opposite the one it came from.
            if(textureInv == 1 && pos.x < -100) active = false;
            else if(textureInv == -1 && pos.x > 480+70) active = false;
            bounds.set(pos.x, pos.y, 45);
        }

        public void draw(){
            batch.draw(texture, pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2,
                    assets.w(texture)/2, assets.h(texture)/2,
                    assets.w(texture), assets.h(texture), textureInv, 1, 0);
        }
    }

    private class Smash {
        Vector2 pos = new Vector2();
        TextureRegion texture;
        float alpha;

        Smash(float x, float y){
            texture = assets.beeSmackR;
            pos.set(x, y);
            alpha = 1;
        }

        public void update(){
            alpha -= delta;
            if(alpha < 0) alpha = 0;
        }

        public void draw(){
            batch.setColor(1, 1, 1, alpha);
            batch.draw(texture, pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2,
                    assets.w(texture), assets.h(texture));
            batch.setColor(1, 1, 1, 1);
        }

    }

    /**
     * x falls in [-120, -70) on the left or [560, 610) on the right, chosen by coin flip; y falls
     * in [30, 790).
     */
    private void spawnBomb(){
        bombT = 4;

        float x = gen.nextFloat() * 50 - 120;
        if(gen.nextInt(2)==0) x = gen.nextFloat() * 50 + 480+80;
        float y = gen.nextFloat() * 760 + 30;
        bombArray.add(new Bomb(x, y));

    }

    /**
     * The next spawn comes 0.4 to 0.9 s later. x falls in [-100, -50) or [530, 580), just off one
     * side of the screen.
     */
    public void spawnBee(){
        spawnBeeCD = .4f + .5f*gen.nextFloat();

        float x = gen.nextFloat() * 50 - 100;
        if(gen.nextInt(2)==0) x = gen.nextFloat() * 50 + 480+50;
        float y = gen.nextFloat() * 760 + 30;
        beeArray.add(new Bee(x, y));

        bees++;
    }


    private class Bee{
        TextureRegion texture;
        Vector2 pos = new Vector2();
        float changeT = .1f;
        boolean eating;
        int nextT;
        Circle bounds = new Circle();
        float targetX, targetY, angleToFly, speed, accY;
        boolean alive = true;
        int textureInv;

        Bee(float x, float y){
            texture = assets.beeR[0];
            pos.set(x, y);
            targetX = 241; targetY = 364;
            // atan2 of spawn minus target points away from (241, 364), so adding PI turns it
            // toward the target. From (-100, 364), atan2(0, -341) = PI gives 2PI, and the bee
            // moves straight right.
            angleToFly = MathUtils.atan2(y - targetY, x - targetX) + MathUtils.PI;
            if(x < 240) textureInv = -1;
            else textureInv = 1;

            bounds.set(pos.x, pos.y, 45);
            // Speed is 120 to 299 units per second.
            speed = gen.nextInt(180)+120;
        }

        /**
         * Awards 3 coins and 3 points and shows the dead frame. Decrementing bees frees a spawn
         * slot.
         */
        public void kill(){
            texture = assets.beeR[2];
            bees--;
            alive = false;
            renderGame.coins += 3;
            score += 3;
        }

        public void update(){

            if(!alive){
                // Dead bees accelerate downward at 700 units/s² from rest.
                accY += 700*delta;
                pos.y -= delta * accY;
            }
            else{
                // The wings alternate frames 0 and 1 every 0.1 s and stop flapping once the bee is
                // eating.
                if(changeT > 0 && !eating){
                    changeT -= delta;
                    if(changeT <= 0){
                        changeT = .10f;
                        texture = assets.beeR[nextT];
                        if(nextT == 1) nextT = 0; else nextT = 1;
                    }
                }


                // The arrival radius, 5 units or one step if that is longer, is needed because
                // the bee steps toward a point it may overshoot. A bee only moves while farther
                // than that.
                if(pos.dst(targetX, targetY) > Math.max(5, delta * speed)){
                    pos.x += MathUtils.cos(angleToFly) * delta * speed;
                    pos.y += MathUtils.sin(angleToFly) * delta * speed;
                }
                else if(!eating){
                    eating = true;
                    beesEating++;
                }

                bounds.set(pos.x, pos.y, 45);
            }
        }

        public void draw(){
            batch.draw(texture, pos.x - assets.w(texture)/2, pos.y - assets.h(texture)/2,
                    assets.w(texture)/2, assets.h(texture)/2,
                    assets.w(texture), assets.h(texture), textureInv,
                    1, 0);
        }

    }

    /**
     * Only the first piece with opacity left is drained each frame, so pieces are eaten in order 0
     * to 7. With 3 bees at 1/60 s, each frame removes 0.07, so a piece lasts about 15 frames.
     */
    public void eatFlowers(){
        if(beesEating > 0)
        for(int i = 0; i < 8; i++){
            if(flowerA[i] > 0){
                flowerA[i] -= delta * beesEating * EATING_VELOCITY;
                if(flowerA[i] < 0){
                    flowers--;
                    flowerA[i] = 0;
                    if(flowers <= 0) loadGameOver();
                }
                break;
            }
        }
    }

    /**
     * Plays the victory sound, grants a diamond only for a nonzero score, starts the looping
     * "Rain" animation and fades the overlay in from 0.
     */
    private void loadGameOver(){
        if(renderGame.soundOn) assets.victoryS.play();
        if(score > 0) renderGame.diamonds++;
        gameOver = true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER] = 0;
        targetAlpha[ALPHA_OVER] = 1;
    }

    Skeleton victorySkel;
    AnimationState victoryState;
    SkeletonRenderer renderer;

    /**
     * Per-cloud state for the three drifting clouds, re-randomised each time a cloud leaves the
     * screen.
     */
    private float [] cloudsY = {600, 400, 500};
    private float [] cloudsX = {-200, -200, -200};
    private float [] cloudsSpeed = {3, 5, 10};
    private float [] cloudsSize = {.5f, .7f, 1};

    /**
     * The background is drawn with blending off because it covers the whole screen.
     */
    public void drawGame(){
        batch.disableBlending();
        batch.draw(assets.beeBk, 0, 0, 480, 800);
        batch.enableBlending();

        drawClouds();

        // The eight pieces sit around the centre at 45° steps, each drawn with its flowerA
        // opacity.
        batch.setColor(1, 1, 1, flowerA[0]);
        batch.draw(assets.beeLeafR, 218, 405, assets.w(assets.beeLeafR) / 2, assets.h(assets.beeLeafR) / 2, assets.w(assets.beeLeafR),
                assets.h(assets.beeLeafR), 1.2f, 1.2f, 0);

        batch.setColor(1, 1, 1, flowerA[1]);
        batch.draw(assets.beeLeafLightR, 274, 380, assets.w(assets.beeLeafLightR) / 2, assets.h(assets.beeLeafLightR) / 2,
                assets.w(assets.beeLeafLightR),
                assets.h(assets.beeLeafLightR), 1.2f, 1.2f, -45);

        batch.setColor(1, 1, 1, flowerA[2]);
        batch.draw(assets.beeLeafR, 290, 320, assets.w(assets.beeLeafR) / 2, assets.h(assets.beeLeafR) / 2, assets.w(assets.beeLeafR),
                assets.h(assets.beeLeafR), 1.2f, 1.2f, -90);

        batch.setColor(1, 1, 1, flowerA[3]);
        batch.draw(assets.beeLeafLightR, 274, 261, assets.w(assets.beeLeafLightR) / 2, assets.h(assets.beeLeafLightR) / 2,
                assets.w(assets.beeLeafLightR),
                assets.h(assets.beeLeafLightR), 1.2f, 1.2f, -135);

        batch.setColor(1, 1, 1, flowerA[4]);
        batch.draw(assets.beeLeafR, 218, 240, assets.w(assets.beeLeafR) / 2, assets.h(assets.beeLeafR) / 2, assets.w(assets.beeLeafR),
                assets.h(assets.beeLeafR), 1.2f, 1.2f, -180);

        batch.setColor(1, 1, 1, flowerA[5]);
        batch.draw(assets.beeLeafLightR, 161, 261, assets.w(assets.beeLeafLightR) / 2, assets.h(assets.beeLeafLightR) / 2,
                assets.w(assets.beeLeafLightR), assets.h(assets.beeLeafLightR), 1.2f, 1.2f, -225);

        batch.setColor(1, 1, 1, flowerA[6]);
        batch.draw(assets.beeLeafR, 146, 320, assets.w(assets.beeLeafR) / 2, assets.h(assets.beeLeafR) / 2, assets.w(assets.beeLeafR),
                assets.h(assets.beeLeafR), 1.2f, 1.2f, -270);

        batch.setColor(1, 1, 1, flowerA[7]);
        batch.draw(assets.beeLeafLightR, 163, 380, assets.w(assets.beeLeafLightR) / 2, assets.h(assets.beeLeafLightR) / 2,
                assets.w(assets.beeLeafLightR),
                assets.h(assets.beeLeafLightR), 1.2f, 1.2f, -315);

        batch.setColor(1, 1, 1, 1);
        batch.draw(assets.beeCenterR, 196, 320, assets.w(assets.beeCenterR), assets.h(assets.beeCenterR));

        for(Bee bee: beeArray) bee.draw();
        for(Bomb b: bombArray) b.draw();
        for(Smash s: smashArray) s.draw();

        assets.font.getData().setScale(.8f);
        assets.font.setColor(1, 1, 1, 1);

        batch.draw(assets.recordR, 350, 14, assets.w(assets.recordR),
                assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 8, 14, assets.w(assets.jumpScoreR),
                assets.h(assets.jumpScoreR));

        assets.font.draw(batch, Integer.toString(record), 203, 58, 410, Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 14, 58, 100, Align.center, true);

        // During play the batch ends here; in the overlay branches update still has to draw on top
        // and ends the batch itself.
        if(!instructions && !gameOver) batch.end();

    }

    /**
     * A cloud past x = 485 returns to -200 with a new height (210 to 810), scale (0.2 to 1) and
     * speed (2 to 22).
     */
    public void drawClouds(){
        for(int i = 0; i < 3; i++){
            cloudsX[i] += cloudsSpeed[i] * delta;
            if(cloudsX[i] > 480+5){
                cloudsX[i] = -200;
                cloudsY[i] = 210 + gen.nextFloat() * 600;
                cloudsSize[i] = .2f + gen.nextFloat() * .8f;
                cloudsSpeed[i] = 2 + gen.nextFloat() * 20;
            }
            batch.draw(assets.blockCloudR, cloudsX[i], cloudsY[i], assets.w(assets.blockCloudR) * cloudsSize[i],
                    assets.h(assets.blockCloudR) * cloudsSize[i]);
        }
    }

    public boolean active;
    /**
     * Fade rates in alpha per second: the instructions fade in 1 s and the game-over overlay in
     * 0.5 s.
     */
    protected static final float [] ALPHA_SPEED = new float[]{1, 2};
    private float[] alpha = {1, 0}, targetAlpha = {1, 0};

    /**
     * Each alpha moves toward its target and is clamped there. Only a finished fade-down triggers
     * an action: the instruction fade releases its assets and leaves instructions, and the
     * game-over fade resumes play.
     */
    public void setAlpha(){
        for(int i = 0; i < ALPHA_SPEED.length; i++){
            if(targetAlpha[i] < alpha[i]){
                alpha[i] -= delta * ALPHA_SPEED[i];
                if(alpha[i] <= targetAlpha[i]){
                    alpha[i] = targetAlpha[i];
                    if(i == ALPHA_INSTR){
                        assets.loadInstructions(-1);
                        instructions = false;
                    }
                    else if(i == ALPHA_OVER){
                        gameOver = false;
                    }
                }
            }
            else if(targetAlpha[i] > alpha[i]){
                alpha[i] += delta * ALPHA_SPEED[i];
                if(alpha[i] >= targetAlpha[i]){
                    alpha[i] = targetAlpha[i];
                }
            }
        }
    }
}
