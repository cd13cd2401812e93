/*
 * Moves a pet around a large field by steering a drawn heading, newAng, toward a target and
 * playing a looping four-frame walk animation. Each update runs move, which picks the target:
 * game.moy, a random point, or this pet's sleep spot. Then angVelocity turns newAng toward the
 * bearing, and updateAnimations picks the frame. The timers moveRandomT and sleepT drive both the
 * choice of target and the turn rate.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Pet {
    Random generator = new Random();
    Vector2 pos = new Vector2();
    Vector2 target = new Vector2();
    Vector2 randomTar = new Vector2();
    Random gen = new Random();
    private int number;
    RenderGame game;
    SpriteBatch batch;
    AssetLoader assets;
    private float velocity;
    private float angVelLimit;
    /**
     * These are the sleep spots, indexed by number, so number must be 0 to 5.
     */
    protected static final float[] SLEEP_X = {2869, 2994, 2869, 2994, 2879, 2994};
    protected static final float[] SLEEP_Y = {140, 140, 230, 230, 310, 310};
    public boolean sleeping;
    private float delta;
    private float animT;
    private int frame;
    private float sleepT;
    private float remainder;
    private float moveRandomT;
    private float timeToMoveRandom;

    private float angle;
    private float newAng;

    private float angVel;

    TextureRegion[] petTexture;

    /**
     * Speed is rolled once, between 60 and 120 units/s. The turn limit is rolled between 0.7 and
     * 1.1 degrees per update, and the first random target lies in x 50-3950, y 100-900.
     */
    public Pet(RenderGame game, float x, float y, int number) {
        this.number = number;
        this.game = game;
        batch = game.batch;
        assets = game.assets;
        velocity = gen.nextFloat() * 60 + 60;
        angVelLimit = 0.7f + gen.nextFloat() * 0.4f;
        pos.set(x, y);
        randomTar.set(50 + gen.nextFloat() * 3900, 100 + gen.nextFloat() * 800);
        petTexture = assets.petTexture[number];
    }

    public void update(float delta) {
        this.delta = delta;
        move();
        updateAnimations();
    }

    /**
     * Frame 4 is the sleeping pose; frames 0-3 cycle every 0.1 s, so petTexture needs at least
     * five regions.
     */
    private void updateAnimations() {
        if (sleeping) {
            frame = 4;
        } else {
            animT += delta;
            if (animT > 0.1f) {
                animT = 0;
                frame++;
                if (frame > 3) {
                    frame = 0;
                }
            }
        }
    }

    /**
     * The turn rate is a tenth of the gap between angle and newAng, capped at angVelLimit, or at
     * twice that while sleepT runs. angle still holds the previous update's bearing here, because
     * move sets it after this call.
     */
    private void angVelocity() {
        angVel = (angle - newAng) / 10;
        if (angVel < 0) {
            angVel *= -1;
        }
        if (sleepT > 0) {
            if (angVel >= angVelLimit * 2) {
                angVel = angVelLimit * 2;
            }
        } else {
            if (angVel >= angVelLimit) {
                angVel = angVelLimit;
            }
        }
        //Si no son iguales
        if (newAng < angle - 0.1f || newAng > angle + 0.1f) {
            //Por defecto remainder (remanente) = 0
            if (angle + 180 > 360) {
                remainder = angle - 180;
            } else {
                remainder = 0;
            }
            //Si el angulo nuevo es mayor que el angulo al objetivo y
            //menor que el angulo<180 grados (en terminos trigonometricos)
            //O el nuevo angulo es menor al remainder (remanente solo si 180+angulo supera los 360 grados)
            if ((newAng > angle && newAng < angle + 180) || newAng < remainder) {
                newAng -= angVel;
                if (newAng < 0) {
                    newAng = 360;
                }
            } else {
                newAng += angVel;
                if (newAng > 360) {
                    newAng = 0;
                }
            }
        }
    }

    private void move() {
        // With a positive delta, both timers are negative on the first update, so a plan is rolled
        // at once.
        moveRandomT -= delta;
        sleepT -= delta;
        if (moveRandomT < 0 && sleepT < 0) {
            // There is a 30% chance of sleeping for 15-25 s. Otherwise a 17-34 s period starts,
            // whose last 5-10 s are spent walking to a fresh random point.
            if (gen.nextFloat() < 0.30f) {
                sleepT = 15 + gen.nextFloat() * 10;
            } else {
                moveRandomT = gen.nextFloat() * 17 + 17;
                timeToMoveRandom = gen.nextFloat() * 5 + 5;
                //Se randomiza un vector objetivo
                randomTar.set(50 + gen.nextFloat() * 3900, 100 + gen.nextFloat() * 800);
            }
        }
        if (sleepT > 0) {
            target.set(SLEEP_X[number], SLEEP_Y[number]);
        } else {
            // moveRandomT counts down, so the random point is used only in the final
            // timeToMoveRandom seconds; before that the pet follows game.moy.
            if (moveRandomT < timeToMoveRandom) {
                target.set(randomTar.x, randomTar.y);
            } else {
                target.set(game.moy.pos.x, game.moy.pos.y);
            }
        }
        // target becomes a unit direction from the pet, and its angle is the bearing in degrees.
        target.sub(pos).nor();
        angVelocity();
        //Angulo hacia el objetivo en grados
        angle = target.angle();
        float modifier = 1;
        // On the way to sleep the pet moves at 1.5x speed, slowing to 0.4x within 40 units so it
        // can land inside the 3-unit sleep radius.
        if (sleepT > 0) {
            if (pos.dst(SLEEP_X[number], SLEEP_Y[number]) < 40) {
                modifier = 0.4f;
            } else {
                modifier = 1.5f;
            }
        }
        if (sleeping) {
            if (sleepT < 0) {
                sleeping = false;
            }
        } else {
            pos.x += MathUtils.cosDeg(newAng) * velocity * delta * modifier;
            pos.y += MathUtils.sinDeg(newAng) * velocity * delta * modifier;
            //Si esta en su lugar para dormir
            if (pos.dst(SLEEP_X[number], SLEEP_Y[number]) < 3) {
                sleeping = true;
            }
        }
    }

    public void draw() {
        // Right-facing headings draw normally; otherwise scale x -1 mirrors the sprite about its
        // centre, which is the origin passed in.
        if (newAng < 90 || newAng > 270) {
            batch.draw(petTexture[frame], pos.x - assets.w(petTexture[frame]) / 2, pos.y - assets.h(petTexture[frame]) / 2, assets.w(petTexture[frame]) / 2, assets.h(petTexture[frame]) / 2, assets.w(petTexture[frame]), assets.h(petTexture[frame]), 1, 1, 0);
        } else {
            batch.draw(petTexture[frame], pos.x - assets.w(petTexture[frame]) / 2, pos.y - assets.h(petTexture[frame]) / 2, assets.w(petTexture[frame]) / 2, assets.h(petTexture[frame]) / 2, assets.w(petTexture[frame]), assets.h(petTexture[frame]), -1, 1, 0);
        }

    }
}
