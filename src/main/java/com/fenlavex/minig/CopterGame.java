/*
 * A side-scrolling copter minigame in a 480x800 virtual space. Each update call reads touch input,
 * advances the fade alphas, clears the screen and draws the scene, then runs one of three modes:
 * instruction overlay, game-over overlay, or play. In play, holding a touch lifts the copter
 * against gravity while two pole pairs scroll left and recycle, and passing a pole adds score and
 * coins. A collision starts a crash fall that ends in loadGameOver, and setAlpha drives the
 * overlay fades that switch modes. The batch is begun in update and ended either in drawGame or in
 * the overlay branch.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class CopterGame {
    Random gen = new Random();

    /**
     * Horizontal scroll in units per second; the negative sign moves poles and ground left, about
     * 3.4 units per frame at 60 fps.
     */
    private float speed = -205f;
    private float copterY = 360;
    /**
     * Two ground tiles kept 480 apart so they tile seamlessly; each wraps forward by 960 once it
     * passes -480.
     */
    private float ground0;
    private float ground1 = 480;
    /**
     * Slot 0 fades the instruction overlay at 1 per second, slot 1 fades the game-over overlay at
     * 2 per second (a full fade takes 0.5 s).
     */
    protected static final int ALPHA_INSTR = 0;
    protected static final int ALPHA_OVER = 1;
    private float[] alpha = {1, 0};
    private float[] targetAlpha = {1, 0};
    protected static final float[] ALPHA_SPEED = {1, 2};

    public boolean active;
    private boolean instructions, gameOver;
    /**
     * Hit circles in virtual coordinates, shared by the instruction and game-over overlays.
     */
    Circle playCircle = new Circle(210+118, 211, 60);
    Circle exitCircle = new Circle(21+118, 211, 60);
    Rectangle type0Arrow = new Rectangle(0,0,120,110);
    Rectangle type1Arrow = new Rectangle(120,0,120,110);
    Rectangle type2Arrow = new Rectangle(240,0,120,110);
    Rectangle type3Arrow = new Rectangle(360,0,120,110);
    protected static final float BIRD_RAD = 30;

    protected static final float PIPE_HOR_DST = 290;
    protected static final float PIPE_START = 60*15;
    /**
     * Vertical offset from a bottom pole's y to its top pole's y; with 445-high bounds the open
     * gap is 660 - 445 = 215 units.
     */
    protected static final float PIPE_GAP = 44*15;
    /**
     * Added to accY once per 60 fps frame (scaled by delta*60), so falling and climbing feel the
     * same at any frame rate.
     */
    protected static final float GRAVITY = -12.6f;
    protected static final float ASCEND = 16;
    /**
     * Upward velocity given on a crash, so the copter bounces up before it falls.
     */
    protected static final float JUMP_FORCE = 406;
    /**
     * The copter is clamped at this height with its velocity zeroed; at the ground limit it
     * crashes instead.
     */
    protected static final float TOP_COLLISION = 710;
    protected static final float GROUND_COLLISION = 60;
    protected static final float ROT_SPEED_UP = 130;
    protected static final float ROT_SPEED_DOWN = 80;
    protected static final float MIN_ROT_SPEED = 8;
    protected static final float PROP_RET = 2;

    /**
     * Pole y is the bottom pole's lower edge; newGame and recycling pick it in [-250, 50).
     */
    Vector2 pipe = new Vector2(PIPE_START,-650);
    Vector2 pipe2 = new Vector2(PIPE_START+PIPE_HOR_DST,-650);

    Circle copterBounds = new Circle();
    Rectangle bottompipeBounds = new Rectangle();
    Rectangle toppipeBounds = new Rectangle();
    Rectangle bottompipe2Bounds = new Rectangle();
    Rectangle toppipe2Bounds = new Rectangle();
    /**
     * Touch position converted to virtual 480x800 coordinates with y pointing up.
     */
    float x, y;
    private boolean justTouched;
    private boolean isTouched;
    /**
     * Vertical velocity in units per second, integrated into copterY each frame.
     */
    private float accY;

    RenderGame game;
    SpriteBatch batch;
    AssetLoader assets;
    SkeletonRenderer renderer;
    OrthographicCamera cam;

    private int score;
    private int record;
    float delta;

    /**
     * Particles is built after game is assigned, because its field initializer reads game.batch.
     * The victory skeleton sits at the screen centre, and the best score is restored from
     * preferences.
     */
    CopterGame(RenderGame game){
        this.game = game;
        batch = game.batch;
        assets = game.assets;
        renderer = new SkeletonRenderer();
        cam = new OrthographicCamera();
        cam.setToOrtho(false, 480, 800);
        record = game.prefs.getInteger("copter_record");
        particles = new Particles();
        victorySkel = new Skeleton(assets.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assets.victPortData));

    }

    /**
     * Starts a round with instructions showing, and makes that overlay fully opaque again in case
     * an earlier fade left it at 0.
     */
    public void reset(){
        newGame(true, false);
        alpha[ALPHA_INSTR] = 1;
        targetAlpha[ALPHA_INSTR] = 1;
    }

    /**
     * Puts the poles, copter, score and propeller back at their start values; the flags decide
     * which overlay, if any, is drawn over the new round.
     */
    public void newGame(boolean instructions, boolean gameOver){
        this.instructions = instructions;
        this.gameOver = gameOver;
        cam.position.set(240, 400, 0);
        score = 0;
        pipe.x = PIPE_START;
        pipe2.x = PIPE_START+PIPE_HOR_DST;
        pipe.y = gen.nextFloat()*300-250;
        pipe2.y = gen.nextFloat()*300-250;
        clearedpipe = false;
        accY = 0;
        hatRot = 1;
        hatRotSpeed = MIN_ROT_SPEED;
        crashed = false;
        copterY = 360;
        updateBounds();
    }

    /**
     * Saves the best score before the minigame is marked inactive and its assets unloaded.
     */
    public void dispose(){
        game.prefs.putInteger("copter_record", record);
        active = false;
        assets.loadCopterGame(false);
        game.disposeMiniGame();
    }

    public void update(float delta){
        this.delta = delta;
        // Example on a 1080x1920 screen: a touch at (540, 480) gives x = 240 and y = (1920 - 480)
        // * 800 / 1920 = 600.
        x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();

        // The delay check keeps a Back press already held on entry from closing the game at once.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0){
            dispose();
            return;
        }

        // Runs before drawing; it may clear instructions or gameOver, which changes the branch
        // taken below in this same frame.
        setAlpha();

        Gdx.graphics.getGL20().glClearColor(178f/255f, 224f/255f, 235f/255f, 1);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();


        // drawGame leaves the batch open when an overlay is active, so each overlay branch below
        // ends it.
        drawGame();

        if (instructions){
            batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
            batch.draw(assets.blackR, 0, 0, 480, 800);
            batch.draw(assets.instructionsR, 152-118, 430 - 278, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
            if (justTouched){
                // Play only starts a fade-out; setAlpha clears the instructions flag when the
                // alpha reaches 0.
                if (playCircle.contains(x,y))
                    targetAlpha[ALPHA_INSTR] = 0;
                if (exitCircle.contains(x,y)) {
                    dispose();
                    assets.loadInstructions(-1);
                }
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        }
        else if (gameOver){
            batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            batch.draw(assets.blackR, 0, 0, 480, 800);

            victoryState.update(delta);
            victoryState.apply(victorySkel);
            victorySkel.updateWorldTransform();
            victorySkel.getColor().set(1,1,1, alpha[ALPHA_OVER]);
            renderer.draw(batch, victorySkel);
            assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            assets.font.getData().setScale(1.3f);
            assets.font.draw(batch, Integer.toString(score), 0, 432 - 41,411, Align.center, true);
            assets.font.setColor(1, 1, 1, 1);
            if (score > record)
                record = score;
            if (justTouched){
                if (playCircle.contains(x,y)) {
                    // gameOver stays true so the overlay keeps drawing while it fades; setAlpha
                    // clears it at alpha 0, and play resumes.
                    newGame(false, true);
                    targetAlpha[ALPHA_OVER] = 0;
                }
                if (exitCircle.contains(x,y)) {
                    dispose();
                }
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        }
        else {
            // After a crash the copter keeps its JUMP_FORCE kick, slows under gravity to a fall
            // speed of about -800, and loadGameOver runs on reaching the ground.
            if (crashed) {
                if (accY > -800)
                    accY += GRAVITY * delta * 60;
                if (copterY > GROUND_COLLISION) {
                    copterY += accY * delta;
                }
                if (copterY <= GROUND_COLLISION)
                    loadGameOver();
            }
            else {
                propCD-=delta;
                rotateHatPropeller();

                pipe.x += speed*delta;
                pipe2.x += speed*delta;
                // A pole that leaves at -100 reappears at the right edge with a new height and
                // re-arms scoring.
                if (pipe.x <= -100){
                    pipe.x = 480;
                    pipe.y = -250+gen.nextFloat()*300;
                    clearedpipe = false;
                }
                if (pipe2.x <= -100){
                    pipe2.x = 480;
                    pipe2.y = -250+gen.nextFloat()*300;
                    clearedpipe = false;
                }

                updateBounds();

                if (isTouched) {
                    // propCD limits the propeller sound to one of three random clips every 0.1 s.
                    if (game.soundOn && propCD <= 0) {
                        propCD = 0.1f;
                        assets.propS[gen.nextInt(3)].play();
                    }
                    particles.setSmokePos(110, copterY+20+75);
                    accY += ASCEND * delta * 60;
                    hatRotSpeed = 50;
                }
                else if (accY > -800){
                    accY += GRAVITY * delta * 60;
                    // Without a touch the propeller slows by 2 per frame back down to
                    // MIN_ROT_SPEED.
                    if (hatRotSpeed > MIN_ROT_SPEED)
                        if ((hatRotSpeed-=2) < MIN_ROT_SPEED)
                            hatRotSpeed = MIN_ROT_SPEED;
                }
                if (!isTouched)
                    particles.removeSmoke();

                copterY += accY * delta;
                if (copterY > TOP_COLLISION){
                    copterY = TOP_COLLISION;
                    accY = 0;
                }

                // Scores when a pole's centre passes x = 120. One flag covers both poles: it stays
                // set while the passed pole is still left of 120 and is reset only when a pole
                // recycles.
                if ((pipe.x+assets.w(assets.copterPoleR)/2 <= 120 || pipe2.x+assets.w(assets.copterPoleR)/2 <= 120) && !clearedpipe){
                    clearedpipe = true;
                    if (game.soundOn)
                        assets.coinS.play();
                    score+=5;
                    game.coins+=5;
                }

                // Touching the ground band within 10 units of the floor also counts as a crash.
                if (Intersector.overlaps(copterBounds, bottompipeBounds) || Intersector.overlaps(copterBounds, toppipeBounds)
                        || Intersector.overlaps(copterBounds, bottompipe2Bounds) || Intersector.overlaps(copterBounds, toppipe2Bounds)|| copterY <= GROUND_COLLISION+10) {
                    accY = JUMP_FORCE;
                    crashedT = 1.5f;
                    crashed = true;
                    hatRot = 0.5f;
                    if (game.soundOn)
                        assets.treeS.play(0.8f);

                }

                // Rounded to whole units, so at 60 fps -205/60 = -3.42 becomes -3 and the ground
                // drifts slightly slower than the poles.
                int grSpd = MathUtils.round(speed*delta);

                ground0 += grSpd;
                ground1 += grSpd;

                if (ground0 <= -480)
                    ground0+=960;
                if (ground1 <= -480)
                    ground1+=960;
            }
        }
    }

    /**
     * Pole rectangles are 78x445 whatever the texture size. The copter circle is centred on the
     * sprite drawn at x = 60.
     */
    public void updateBounds(){
        bottompipeBounds.set(pipe.x, pipe.y, 78, 445);
        toppipeBounds.set(pipe.x, pipe.y+PIPE_GAP, 78, 445);
        bottompipe2Bounds.set(pipe2.x, pipe2.y, 78, 445);
        toppipe2Bounds.set(pipe2.x, pipe2.y+PIPE_GAP, 78, 445);
        copterBounds.set(60+assets.w(assets.copterR)/2, copterY+assets.h(assets.copterR)/2, BIRD_RAD);
    }

    /**
     * The background is drawn opaque under the current matrix. The world is drawn with the camera
     * projection, then the HUD with a fixed 480x800 projection.
     */
    public void drawGame(){
        batch.disableBlending();
        batch.draw(assets.copterBkR, 0, 0, assets.w(assets.copterBkR), assets.h(assets.copterBkR));
        batch.enableBlending();
        batch.end();
        cam.update();
        batch.setProjectionMatrix(cam.combined);
        batch.begin();
        batch.draw(assets.copterPoleR, pipe.x, pipe.y, assets.w(assets.copterPoleR), assets.h(assets.copterPoleR));
        // Scale -1 on y about the sprite centre flips the pole to hang from the top.
        batch.draw(assets.copterPoleR, pipe.x, pipe.y+PIPE_GAP, assets.w(assets.copterPoleR)/2, assets.h(assets.copterPoleR)/2, assets.w(assets.copterPoleR), assets.h(assets.copterPoleR), 1, -1, 0);
        batch.draw(assets.copterPoleR, pipe2.x, pipe2.y, assets.w(assets.copterPoleR), assets.h(assets.copterPoleR));
        batch.draw(assets.copterPoleR, pipe2.x, pipe2.y+PIPE_GAP, assets.w(assets.copterPoleR)/2, assets.h(assets.copterPoleR)/2, assets.w(assets.copterPoleR), assets.h(assets.copterPoleR), 1, -1, 0);
        batch.draw(assets.copterGroundR, ground0, -5, assets.w(assets.copterGroundR), assets.h(assets.copterGroundR));
        batch.draw(assets.copterGroundR, ground1, -5, assets.w(assets.copterGroundR), assets.h(assets.copterGroundR));
        batch.draw(assets.copterR, 20+40, copterY, assets.w(assets.copterR), assets.h(assets.copterR));
        // hatRot is used as the x scale, so squeezing the propeller between 0 and 1 makes it look
        // as if it spins.
        batch.draw(assets.propellerR, 40+33, copterY+90, assets.w(assets.propellerR)/2, assets.h(assets.propellerR)/2, assets.w(assets.propellerR), assets.h(assets.propellerR), hatRot, 1, 0);
        particles.drawParticles(delta);
        batch.end();
        // Changes the projection matrix in place, so the HUD and the next frame's background use
        // plain virtual coordinates.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        batch.begin();
        batch.draw(assets.recordR, 12, 10, assets.w(assets.recordR), assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 346, 10, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
        assets.font.getData().setScale(.8f);
        assets.font.draw(batch, Integer.toString(record), 0, 45+8, 61+86,Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 305, 45+8, 185+15,Align.center, true);
        if (!instructions && !gameOver)
            batch.end();

    }

    Particles particles;
    private float hatRot;
    private boolean hatUp;
    private float hatRotSpeed;
    /**
     * Moves hatRot back and forth between 0 and 1 at hatRotSpeed. At 50 and 60 fps it moves 0.83
     * per frame, taking about 1.2 frames per sweep; at 8 a sweep takes about 7.5 frames.
     */
    public void rotateHatPropeller(){
        if (hatUp) {
            hatRot += delta * hatRotSpeed;
            if (hatRot >= 1) {
                hatRot = 1;
                hatUp = false;
            }
        }
        else {
            hatRot -= delta * hatRotSpeed;
            if (hatRot <= 0) {
                hatRot = 0;
                hatUp = true;
            }
        }
    }

    private float crashedT;
    private boolean clearedpipe;
    private boolean crashed;
    private float propCD;

    Skeleton victorySkel;
    AnimationState victoryState;

    /**
     * A diamond is awarded only when the round scored, and the looping rain animation plays under
     * a game-over overlay that fades in from 0.
     */
    private void loadGameOver(){
        if (game.soundOn)
            assets.victoryS.play();
        if (score > 0)
            game.diamonds++;
        gameOver = true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER] = 0;
        targetAlpha[ALPHA_OVER] = 1;
    }

    /**
     * Moves each alpha toward its target by its speed times delta, stopping exactly on the target.
     * Only reaching a lower target ends an overlay; a fade-in just stops.
     */
    public void setAlpha(){
        for (int i = 0; i < ALPHA_SPEED.length; i++) {
            if (targetAlpha[i] < alpha[i]) {
                if ((alpha[i] -= delta * ALPHA_SPEED[i]) <= targetAlpha[i]) {
                    alpha[i] = targetAlpha[i];
                    if (i == ALPHA_INSTR){
                        assets.loadInstructions(-1);
                        instructions = false;
                    }
                    else if (i == ALPHA_OVER){
                        gameOver = false;
                    }
                }
            }
            else if (targetAlpha[i] > alpha[i])
                if ((alpha[i] += delta * ALPHA_SPEED[i]) >= targetAlpha[i])
                    alpha[i] = targetAlpha[i];
        }
    }

    /**
     * Wraps one smoke effect, which is hidden by moving it off-screen rather than stopped.
     */
    public class Particles {
        protected static final int MAX_EFFECTS = 40;
        ParticleEffectPool effectPool;

        Array<ParticleEffectPool.PooledEffect> effects = new Array<>();
        /**
         * Taken from the outer game when the object is built, so it is the same batch CopterGame
         * draws with.
         */
        SpriteBatch batch = game.batch;
        ParticleEffect smoke = new ParticleEffect();

        public Particles(){
            // Loads the effect definition from the internal copter folder, which also holds its
            // images.
            smoke.load(Gdx.files.internal("copter/smoke"), Gdx.files.internal("copter"));
        }

        public void removeSmoke(){
            smoke.setPosition(-999, -999);
        }

        public void setSmokePos(float x, float y){
            smoke.setPosition(x, y);
        }

        /**
         * Must be called while the world batch is open, since it draws straight into the shared
         * batch.
         */
        public void drawParticles(float delta){
            smoke.draw(batch, delta);
        }
    }
}
