/*
 * Runs a timed tile-tapping game in a 480 by 800 space. Five rows, each 200 units tall, scroll
 * downward, and each row holds a tile in one of four 120-unit columns; the player must tap the
 * current row's column inside the band from y 160 to 460. A correct tap scores a point and a coin,
 * marks the tile, advances currentTile cyclically and queues 200 units of scrolling. A wrong tap,
 * or the 30-second clock running out once the first correct tap has started it, opens the victory
 * overlay. update draws the board through drawGame and then runs the instructions overlay, the
 * victory overlay or the play logic, while setAlpha drives the fades and clears each overlay's
 * flag once it has faded out. The best score is loaded from preferences and saved in dispose.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class TileGame {
    protected static final int ALPHA_INSTR=0, ALPHA_OVER=1;
    protected static final float[] ALPHA_SPEED=  {1, 2};

    public boolean active;

    private boolean instructions, gameOver;
    private int score;
    private float time_remaining;
    float delta;

    Random gen=new Random();
    private float backgroundY0, backgroundY1=800;
    private float[] alpha={1, 0}, targetAlpha={1, 0};

    boolean started;
    private float x, y;
    private boolean justTouched;

    /**
     * Bottom edge of each row. Rows sit 200 apart, and a row that scrolls to -200 jumps up by
     * 1000, back above the top.
     */
    float[] tileY= {0, 200, 400, 600, 800};
    /**
     * The column (0 to 3) of each row's tile, or -1 for no tile. newGame gives row 0 the -1, so
     * play starts at row 1.
     */
    int tilesUsed[]=new int[5];
    /**
     * Marks rows already tapped; drawGame uses it to choose the touched image.
     */
    boolean [] tileTapped=new boolean[5];
    boolean clickedTile;
    /**
     * Scrolling still owed from correct taps, 200 per tap, paid off over the following frames.
     */
    private float yDistanceToMove;
    /**
     * currentTile is the row to tap next and correctTile its column. Both are updated together on
     * every correct tap.
     */
    private int currentTile;
    private int correctTile;

    Circle playCircle=new Circle(328, 211, 60);
    Circle exitCircle=new Circle(139, 211, 60);

    Rectangle type0Arrow=new Rectangle(0, 0, 120, 110);
    Rectangle type1Arrow=new Rectangle(120, 0, 120, 110);
    Rectangle type2Arrow=new Rectangle(240, 0, 120, 110);
    Rectangle type3Arrow=new Rectangle(360, 0, 120, 110);

    RenderGame game;
    SpriteBatch batch;
    AssetLoader assets;
    SkeletonRenderer renderer;

    private int record;

    Skeleton victorySkel;
    AnimationState victoryState;

    /**
     * Shares the batch and assets of game and centres the victory skeleton at 240, 400.
     */
    TileGame(RenderGame game){
        this.game=game;
        batch=game.batch;
        assets=game.assets;
        renderer = new SkeletonRenderer();

        record=game.prefs.getInteger("tile_record");
        victorySkel=new Skeleton(assets.victPortData);
        victorySkel.setX(240);
        victorySkel.setY(400);
        victoryState = new AnimationState(new AnimationStateData(assets.victPortData));
    }

    public void reset(){
        newGame(true, false);
        alpha[ALPHA_INSTR]=1;
        targetAlpha[ALPHA_INSTR]=1;
    }

    /**
     * Restores the board, the score and the 30-second clock. The fade values are left to reset and
     * the other callers.
     */
    public void newGame(boolean instructions, boolean gameOver) {
        this.instructions=instructions;
        this.gameOver=gameOver;
        score=0;
        time_remaining=30;
        started=false;
        backgroundY0=0;
        backgroundY1=800;
        yDistanceToMove=0;
        for(int i=0; i<5; i++) {
            tileY[i] = i * 200;
            tileTapped[i] = false;
        }
        tilesUsed[0]=-1;
        for(int i=1; i<5; i++)
        {
            // gen.nextInt(4) yields 0 to 3, one of the four columns.
            tilesUsed[i]=gen.nextInt(4);
        }
        correctTile=tilesUsed[1];
        currentTile=1;
    }

    public void dispose(){
        game.prefs.putInteger("tile_record", record);
        active=false;
        assets.loadTileGame(false);
        game.disposeMiniGame();
    }

    public void update(float delta){
        this.delta=delta;

        // Kept in fields for use by the play logic. The value is scaled to 480 wide, so
        // floor(x/120) gives a column from 0 to 3.
        x=Gdx.input.getX()*480f/Gdx.graphics.getWidth();
        y=(Gdx.graphics.getHeight()-Gdx.input.getY())*800f/Gdx.graphics.getHeight();
        justTouched=Gdx.input.justTouched();

        if(Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay<0){
            dispose();
            return;
        }

        setAlpha();

        batch.begin();
        //drawing loop:
        drawGame();

        if(instructions) { // Instructions
            batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
            batch.draw(assets.blackR, 0, 0, 480, 800);
            batch.draw(assets.instructionsR, 34, 152, assets.w(assets.instructionsR), assets.h(assets.instructionsR));


            if(justTouched) { // Touch Controls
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

            if(score>record)
                record=score;

            // Touch Controls
            if(justTouched) {
                if(playCircle.contains(x, y)) {
                    // newGame resets the board but passes gameOver true, so the victory overlay
                    // keeps drawing while it fades out.
                    newGame(false, true);
                    targetAlpha[ALPHA_OVER]=0;
                }
                if (exitCircle.contains(x, y))
                    dispose();
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        }
        else // regular game
        {
            //Touch Controls
            if(justTouched) {

                // Taps outside the band from 160 to 460 are ignored. Inside it, the column must
                // match correctTile; for example, x 250 gives floor(250/120) = 2.
                if(y>160 && y<460){
                    int column= MathUtils.floor(x/120);
                    if(correctTile== column){
                        // The clock starts only at the first correct tap.
                        if(!started)
                            started=true;
                        score++;
                        game.coins++;
                        clickedTile=false;
                        yDistanceToMove+=200;
                        tileTapped[currentTile]=true;
                        currentTile++;
                        // Wraps from row 4 back to row 0, the same order in which rows recycle to
                        // the top.
                        if(currentTile>4)
                            currentTile=0;
                        correctTile=tilesUsed[currentTile];
                    }
                    else { // GAME OVER
                        loadGameOver();
                    }
                }
            }
            if(yDistanceToMove>0) {
                float tmpSpeed=1000;
                // Scrolling runs at 1000 units per second, scaled up when taps are queued. For
                // example, with 600 units owed it becomes 3000.
                if(yDistanceToMove>200)
                    tmpSpeed*=yDistanceToMove/200;
                float prevYDistance=yDistanceToMove;
                yDistanceToMove -= delta * tmpSpeed;
                if (yDistanceToMove < 0)
                    yDistanceToMove = 0;
                // The distance is taken from the clamped remainder, so a frame never scrolls past
                // what is owed.
                float dstToMove = prevYDistance - yDistanceToMove;
                backgroundY0 -= dstToMove;
                backgroundY1 -= dstToMove;
                // The two 800-tall background copies leapfrog: one that falls to -800 moves 1600
                // up, above the other.
                if (backgroundY0 <= -800)
                    backgroundY0 += 1600;
                if (backgroundY1 <= -800)
                    backgroundY1 += 1600;
                for(int i=0; i<5; i++)
                {
                    tileY[i]-=dstToMove;
                    // A row pushed fully below the screen returns 1000 higher with a new random
                    // column and an untapped tile.
                    if(tileY[i]<=-200)
                    {
                        tileY[i]+=1000;
                        tilesUsed[i]= gen.nextInt(4);
                        tileTapped[i]=false;
                    }
                }
            }

            if(started)
            {
                time_remaining-=delta;
                // After this call gameOver sends update to the victory branch, so the clock stops
                // counting from the next frame.
                if(time_remaining<=0)
                {
                    // runs out of time GAME OVER
                    loadGameOver();
                }
            }
        }
    }

    public void drawGame() {
        // GAME DRAWING (e.g. backgrounds that need to scroll)
        batch.draw(assets.tileBk, 0, backgroundY0, assets.w(assets.tileBk), assets.h(assets.tileBk));
        batch.draw(assets.tileBk, 0, backgroundY1, assets.w(assets.tileBk), assets.h(assets.tileBk));
        for(int i=0; i<5; i++)
        {
            // Rows with no tile are skipped. Tile images are offset two units left and down.
            if(tilesUsed[i]>-1)
            {
                if(tileTapped[i])
                    batch.draw(assets.tileTouchedR, tilesUsed[i]*120-2, tileY[i]-2, assets.w(assets.tileTouchedR), assets.h(assets.tileTouchedR));
                else
                    batch.draw(assets.tileUntouchedR, tilesUsed[i]*120-2, tileY[i]-2, assets.w(assets.tileUntouchedR), assets.h(assets.tileUntouchedR));
            }
        }

        batch.draw(assets.recordR, 12, 730, assets.w(assets.recordR), assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 346, 730, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
        batch.draw(assets.matchClockR, 260, 733, assets.w(assets.matchClockR), assets.h(assets.matchClockR));
        assets.font.getData().setScale(0.8f);
        // Remaining time is rounded up, so 29.3 seconds shows as 30.
        assets.font.draw(batch, Integer.toString(MathUtils.ceil(time_remaining)), 50, 776, 200, Align.right, true);
        assets.font.draw(batch, Integer.toString(record), 0, 773, 147, Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 305, 773, 200, Align.center, true);

        // When an overlay is showing, the batch stays open so update can draw that overlay and end
        // the batch.
        if(!instructions && !gameOver)
            batch.end();
    }

    private void loadGameOver() {
        if(game.soundOn)
            assets.victoryS.play();
        // A diamond is given only for a game with at least one point.
        if(score>0)
            game.diamonds++;
        gameOver=true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER]=0;
        targetAlpha[ALPHA_OVER]=1;
    }

    public void setAlpha(){ // First element is the latest to be activated, last is the first to be activated
        for (int i=0; i<ALPHA_SPEED.length; i++) {
            // Fading down clamps at the target and then closes the overlay. The instructions case
            // calls loadInstructions(-1) and clears instructions; the victory case clears
            // gameOver, letting update fall through to play.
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
                // Fading up only clamps. With ALPHA_SPEED 2, the victory overlay reaches full
                // opacity in half a second.
                alpha[i] += delta * ALPHA_SPEED[i];
                if(alpha[i] >= targetAlpha[i])
                    alpha[i]= targetAlpha[i];
            }
        }
    }
}
