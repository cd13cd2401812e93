/*
 * Runs a pong mini-game laid out in 800x480 units. The player drags the right paddle and a
 * computer paddle on the left tracks the ball. A missed ball costs a life; a ball past the
 * computer adds 20 to score and coins. Each update scales input, eases the instruction and
 * game-over overlays via setAlpha and draws via drawGame. It then either handles an overlay's
 * buttons or moves the ball, paddles and trail. drawGame leaves the batch open only while an
 * overlay shows, so the overlay branches must end it.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.Random;

public class PongGame {
    RenderGame game;
    SpriteBatch batch;
    AssetLoader assets;
    public boolean active;
    SkeletonRenderer renderer;
    /**
     * The best score is loaded from prefs in the constructor and written back only in dispose.
     */
    private int record;
    /**
     * This indexes aiPaddleSpeed and ballSpeed; at 2 both factors are 1.
     */
    private int difficulty = 2;
    protected static final int ALPHA_INSTR = 0;
    protected static final int ALPHA_OVER = 1;
    protected static final float PADDLE_SPEED = 1800;
    protected static final int GHOSTS = 20;
    Skeleton victorySkel;
    AnimationState victoryState;
    private int score;
    private int lives;
    /**
     * Paddle touches count only in x 600-800.
     */
    Rectangle paddleAreaRect = new Rectangle(600, 0, 200, 480);
    Rectangle paddleCollisionRect = new Rectangle();
    Rectangle computerCollisionRect = new Rectangle();
    private boolean justTouched;
    private boolean isTouched;
    private float x, y, delta;
    private float ballAlpha = 1;
    private float paddleY = 240;
    private float computerY = 240;
    Vector2 ball = new Vector2(400, 240);
    float[] aiPaddleSpeed = new float[]{0.4f, 0.6f, 1f, 2.4f, 3.8f};
    float[] ballSpeed = new float[]{0.6f, 0.8f, 1, 2.2f, 3.1f};
    Vector2[] ghostBalls = new Vector2[GHOSTS];
    float[] ghostAlpha = new float[GHOSTS];
    private float ballVelX, ballVelY, ballVelocity;
    Circle ballCircle = new Circle(ball.x, ball.y, 9);
    /**
     * This is set true after the computer returns the ball. Each paddle's hit counts only while
     * the ball heads its way, so an overlap lasting several frames reverses the ball just once.
     */
    private boolean movingTowardPlayer;
    Random gen = new Random();

    private boolean instructions;
    private boolean gameOver;
    /**
     * Overlay opacities, index 0 for instructions and 1 for game over, each eased toward
     * targetAlpha by setAlpha.
     */
    private float[] alpha = {1, 0};
    private float[] targetAlpha = {1, 0};
    protected static final float[] ALPHA_SPEED = {1, 2};

    Circle playCircle = new Circle(503, 75, 60);
    Circle exitCircle = new Circle(296, 75, 60);

    /**
     * Loads the stored record, centres the victory skeleton, and allocates the ghost vectors once
     * for reuse.
     */
    PongGame(RenderGame game) {
        this.game = game;
        batch = game.batch;
        assets = game.assets;
        renderer = new SkeletonRenderer();
        record = game.prefs.getInteger("pong_record");
        victorySkel = new Skeleton(assets.victLandData);
        victorySkel.setX(400);
        victorySkel.setY(240);
        victoryState = new AnimationState(new AnimationStateData(assets.victLandData));
        for (int i = 0; i < GHOSTS; i++) {
            ghostBalls[i] = new Vector2(0, 0);
        }
    }

    public void reset() {
        newGame(true, false);
        alpha[ALPHA_INSTR] = 1;
        targetAlpha[ALPHA_INSTR] = 1;
    }

    /**
     * kickOff follows resetBall, so the new ball already has a velocity while it fades in.
     */
    public void newGame(boolean instructions, boolean gameOver) {
        this.instructions = instructions;
        this.gameOver = gameOver;
        score = 0;
        lives = 3;

        resetBall();
        updateComputerBounds();
        updatePaddleBounds();
        kickOff();
    }

    /**
     * Persists the record, then hands control back through game.disposeMiniGame.
     */
    public void dispose() {
        game.prefs.putInteger("pong_record", record);
        active = false;
        assets.loadPong(false);
        game.disposeMiniGame();
    }

    public void update(float delta) {
        this.delta = delta;
        // Input is scaled to the layout and y is flipped, because screen y grows downward; a touch
        // at the bottom of a 1600x960 screen gives y 0.
        x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
        justTouched = Gdx.input.justTouched();
        isTouched = Gdx.input.isTouched();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            if (justTouched) {
                System.out.println("x: " + x + " y: " + y);
            }
        }

        if (Gdx.input.isKeyPressed(Input.Keys.BACK) && game.delay < 0) {
            dispose();
            // Returning here stops the rest of the frame from running after dispose.
            return;
        }
        setAlpha();

        Gdx.graphics.getGL20().glClearColor(178 / 255f, 224 / 255f, 235 / 255f, 1);
        Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);
        // drawGame ends this batch and begins a UI pass; it closes that pass itself only during
        // play.
        batch.begin();
        drawGame();
        if (instructions || gameOver) {
            centerComputer();
            centerPaddle();
        }
        if (instructions) {
            batch.setColor(1, 1, 1, alpha[ALPHA_INSTR]);
            batch.draw(assets.blackR, 0, 0, 800, 480);
            batch.draw(assets.instructionsR, 235, -65, assets.w(assets.instructionsR), assets.h(assets.instructionsR));
            // Play only starts the fade; setAlpha clears instructions once alpha reaches 0.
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
        } else if (gameOver) {
            batch.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            batch.draw(assets.blackR, 0, 0, 800, 480);
            victoryState.update(delta);
            victoryState.apply(victorySkel);
            victorySkel.updateWorldTransform();
            victorySkel.getColor().set(1, 1, 1, alpha[ALPHA_OVER]);
            renderer.draw(batch, victorySkel);
            assets.font.setColor(1, 1, 1, alpha[ALPHA_OVER]);
            assets.font.getData().setScale(1.3f);
            assets.font.draw(batch, Integer.toString(score), 0, 231, 747, Align.center, true);
            assets.font.setColor(1, 1, 1, 1);
            // The record updates while the game-over screen shows and is saved on dispose.
            if (score > record) {
                record = score;
            }
            if (justTouched) {
                if (playCircle.contains(x, y)) {
                    // gameOver stays true so the overlay keeps drawing while it fades out;
                    // setAlpha clears it at alpha 0.
                    newGame(false, true);
                    targetAlpha[ALPHA_OVER] = 0;
                }
                if (exitCircle.contains(x, y)) {
                    dispose();
                }
            }
            batch.setColor(1, 1, 1, 1);
            batch.end();
        } else {
            // The trail records only while the ball is fully visible; during a fade-in it is wiped
            // and the computer recentres.
            if (ballAlpha == 1) {
                updateGhosts();
            } else {
                removeGhosts();
                centerComputer();
            }
            if (ballAlpha < 1) {
                //Aparece la pelota
                ballAlpha += 2 * delta;
                if (ballAlpha >= 1) {
                    ballAlpha = 1;
                    kickOff();
                }
            }
            moveBall();
            //Si se esta tocando la pantalla y el toque esta en el area del paddle
            if (isTouched && paddleAreaRect.contains(x, y)) {
                if (paddleY > y) {
                    paddleY -= PADDLE_SPEED * delta;
                    if (paddleY < y) {
                        paddleY = y;
                    }
                } else if (paddleY < y) {
                    paddleY += PADDLE_SPEED * delta;
                    if (paddleY > y) {
                        paddleY = y;
                    }
                }
                updatePaddleBounds();
            }
            //Si la pelota NO se mueve en direccion del jugador
            if (!movingTowardPlayer) {
                if (computerY > ball.y) {
                    computerY -= (270 * delta) * aiPaddleSpeed[difficulty];
                    if (computerY < ball.y) {
                        computerY = ball.y;
                    }
                } else if (computerY < ball.y) {
                    computerY += (270 * delta) * aiPaddleSpeed[difficulty];
                    if (computerY > ball.y) {
                        computerY = ball.y;
                    }
                }
            }
            updateComputerBounds();
        }
    }

    /**
     * The hit strip is 8 by 100, centred on paddleY at x 712-720, the inner face of the paddle
     * drawn around x 720.
     */
    public void updatePaddleBounds() {
        paddleCollisionRect.set(712, paddleY - 50, 8, 100);
    }

    public void updateComputerBounds() {
        computerCollisionRect.set(80, computerY - 50, 8, 100);
    }

    /**
     * Eases toward y 240 at 140 units/s times the difficulty factor, clamping so it never
     * overshoots.
     */
    public void centerComputer() {
        if (computerY > 240) {
            computerY -= (140 * delta) * aiPaddleSpeed[difficulty];
            if (computerY < 240) {
                computerY = 240;
            }
        } else if (computerY < 240) {
            computerY += (140 * delta) * aiPaddleSpeed[difficulty];
            if (computerY > 240) {
                computerY = 240;
            }
        }
        updateComputerBounds();
    }

    public void centerPaddle() {
        if (paddleY > 240) {
            paddleY -= (140 * delta) * aiPaddleSpeed[difficulty];
            if (paddleY < 240) {
                paddleY = 240;
            }
        } else if (paddleY < 240) {
            paddleY += (140 * delta) * aiPaddleSpeed[difficulty];
            if (paddleY > 240) {
                paddleY = 240;
            }
        }
        updatePaddleBounds();
    }

    /**
     * Leaves the ball centred, still and invisible until update fades it in.
     */
    public void resetBall() {
        ballAlpha = 0;
        ballVelX = 0;
        ballVelY = 0;
        ball.set(400, 240);
        ballCircle.set(ball.x, ball.y, 9);
    }

    /**
     * The speed is 500 times the factor. x and y each take their own 170-189 degree draw, so at
     * difficulty 2, x is -492 to -500, always toward the computer, and y is about -78 to 87.
     */
    public void kickOff() {
        ballVelocity = 500 * ballSpeed[difficulty];
        ballVelX = MathUtils.cosDeg(gen.nextInt(20) + 170) * ballVelocity;
        ballVelY = MathUtils.sinDeg(gen.nextInt(20) + 170) * ballVelocity;
        movingTowardPlayer = false;
    }

    public void moveBall() {
        // The walls sit one ball radius, 9 units, inside 0 and 480.
        if (ball.y > 471) {
            ball.y = 471;
            ballVelY *= -1;
        }
        if (ball.y < 9) {
            ball.y = 9;
            ballVelY *= -1;
        }
        //Si la pelota llega a la parte derecha de la mesa
        if (ball.x > 809) {
            lives--;
            if (lives <= 0) {
                loadGameOver();
            }
            resetBall();
        } else if (ball.x < -9) {
            //Si la pelota llega a la parte izquierda de la mesa
            score += 20;
            game.coins += 20;
            resetBall();
        }

        // The return depends on the hit point: y velocity is the offset from paddle centre times 7
        // times the speed factor. A hit 30 above centre sends it up at 210 units/s at difficulty
        // 2.
        if (Intersector.overlaps(ballCircle, paddleCollisionRect) && movingTowardPlayer) {
            ballVelX *= -1;
            ballVelY = (ball.y - (paddleCollisionRect.y + 50)) * 7 * ballSpeed[difficulty];
            movingTowardPlayer = false;
            if (game.soundOn) {
                assets.pongS.play();
            }
        }
        if (Intersector.overlaps(ballCircle, computerCollisionRect) && !movingTowardPlayer) {
            ballVelX *= -1;
            ballVelY = (ball.y - (computerCollisionRect.y + 50)) * 7 * ballSpeed[difficulty];
            movingTowardPlayer = true;
            if (game.soundOn) {
                assets.pongS.play();
            }
        }
        ball.x += ballVelX * delta;
        ball.y += ballVelY * delta;
        ballCircle.set(ball.x, ball.y, 9);
    }

    public void drawGame() {
        // The background is a full-screen layer, so it is drawn without blending.
        batch.disableBlending();
        batch.draw(assets.pongBk, 0, 0, 800, 480);
        batch.enableBlending();
        batch.draw(assets.pong_paddleR, 720 - assets.w(assets.pong_paddleR) / 2, paddleY - assets.h(assets.pong_paddleR) / 2, assets.w(assets.pong_paddleR), assets.h(assets.pong_paddleR));
        batch.draw(assets.pong_enemyR, 80 - assets.w(assets.pong_enemyR) / 2, computerY - assets.h(assets.pong_enemyR) / 2, assets.w(assets.pong_enemyR), assets.h(assets.pong_enemyR));
        if (ballAlpha == 1) {
            drawGhosts();
        }
        batch.setColor(1, 1, 1, ballAlpha);
        batch.draw(assets.pong_ballR, ball.x - assets.w(assets.pong_ballR) / 2, ball.y - assets.h(assets.pong_ballR) / 2, assets.w(assets.pong_ballR), assets.h(assets.pong_ballR));
        batch.setColor(1, 1, 1, 1);
        // The batch ends before the projection changes, since begin applies the matrix it will
        // use.
        batch.end();
        //Proyeccion para la interfaz (UI)
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        batch.begin();
        batch.setColor(1, 1, 1, 0.5f);
        assets.font.setColor(1, 1, 1, 0.5f);
        batch.draw(assets.recordR, 12, 8, assets.w(assets.recordR), assets.h(assets.recordR));
        batch.draw(assets.jumpScoreR, 661, 8, assets.w(assets.jumpScoreR), assets.h(assets.jumpScoreR));
        assets.font.getData().setScale(0.8f);
        assets.font.draw(batch, Integer.toString(record), 0, 53, 147, Align.center, true);
        assets.font.draw(batch, Integer.toString(score), 620, 53, 200, Align.center, true);
        // One life icon at 60% size is drawn per remaining life, 45 units apart.
        for (int i = 0; i < lives; i++) {
            batch.draw(assets.lifeR, 355 - assets.w(assets.lifeR) * 0.3f + i * 45, 5, assets.w(assets.lifeR) * 0.6f, assets.h(assets.lifeR) * 0.6f);
        }
        batch.setColor(1, 1, 1, 1);
        assets.font.setColor(1, 1, 1, 1);
        // The batch stays open during overlays so update can draw them in the same pass.
        if (!instructions && !gameOver) {
            batch.end();
        }
    }

    /**
     * Ghosts fade at 0.7 per second, and the first empty slot takes the ball's position at alpha
     * 0.2. Each ghost lasts about 0.29 s, and when all 20 slots are busy no ghost is added that
     * frame.
     */
    public void updateGhosts() {
        for (int i = 0; i < GHOSTS; i++) {
            if (ghostAlpha[i] > 0) {
                ghostAlpha[i] -= delta * 0.7f;
            }
        }

        for (int i = 0; i < GHOSTS; i++) {
            if (ghostAlpha[i] <= 0) {
                ghostAlpha[i] = 0.2f;
                ghostBalls[i].x = ball.x;
                ghostBalls[i].y = ball.y;
                break;
            }
        }
    }

    public void drawGhosts() {
        for (int i = 0; i < GHOSTS; i++) {
            if (ghostAlpha[i] > 0) {
                batch.setColor(1, 1, 1, ghostAlpha[i]);
                batch.draw(assets.pong_ballR, ghostBalls[i].x - assets.w(assets.pong_ballR) / 2, ghostBalls[i].y - assets.h(assets.pong_ballR) / 2, assets.w(assets.pong_ballR), assets.h(assets.pong_ballR));
            }
        }
        batch.setColor(1, 1, 1, 1);
    }

    public void removeGhosts() {
        for (int i = 0; i < GHOSTS; i++) {
            if (ghostAlpha[i] > 0) {
                ghostAlpha[i] = 0;
            }
        }
    }

    /**
     * A score above 0 earns a diamond. The overlay starts at alpha 0 and fades in while the Rain
     * animation loops.
     */
    private void loadGameOver() {
        if (game.soundOn) {
            assets.victoryS.play();
        }
        if (score > 0) {
            game.diamonds++;
        }
        gameOver = true;
        victoryState.setAnimation(0, "Rain", true);
        victorySkel.setSlotsToSetupPose();
        alpha[ALPHA_OVER] = 0;
        targetAlpha[ALPHA_OVER] = 1;
    }

    /**
     * Index 0 fades at 1 per second and index 1 at 2. Only reaching a lower target has side
     * effects: closing instructions, with loadInstructions(-1), or ending game-over mode.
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
