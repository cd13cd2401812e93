/*
 * Moves and draws the player character in an overworld, driven by touches on three on-screen
 * buttons (left, right, up). The constructor installs an input processor that records which
 * pointer holds each button, and update turns those pointers into walking, jumping or gear-powered
 * flight. draw then renders the body and any equipped gear from the position, frame and facing
 * that update left. enterMiniGame fades alpha to zero, after which setAlpha asks renderGame to
 * load the chosen game; leftMiniGame fades back in and restores control. setGear picks the ground
 * height that update and drawing both use.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

public class Moy {
	RenderGame renderGame;
	SpriteBatch batch;
	AssetLoader assetLoader;
	/**
	 * Ceiling for pos.y while flying with gear; update clamps to it and zeroes accY on contact.
	 */
	protected final static float TOP_COLLISION = 964f;
	/**
	 * 0 means no gear, so the up button jumps; any positive value makes up fly instead. Assigning
	 * this field directly skips the ground change that setGear makes.
	 */
	public int gear;
	
	Vector2 pos = new Vector2();
	/**
	 * Either 1 or -1; used as the horizontal draw scale to mirror sprites, and to flip gear
	 * offsets.
	 */
	private int facingRight = 1;
	Random gen = new Random();
	private boolean jumping;
	private boolean flying;
	private float delta;
	private float jumpVel;
	private int frame;
	private boolean frameUp = true;
	private float frameCD;
	/**
	 * Frame index 0..3 shared by the wing and viking animations.
	 */
	private int wingF;
	private float wingT;
	private float haloDeg;
	private float floatDeg;
	/**
	 * Horizontal scale of the propeller sprite, swinging between 0 and 1 to fake rotation.
	 */
	private float propRot=0.8f;
	/**
	 * Vertical velocity per second; only moves the character when gear > 0.
	 */
	private float accY;
	private boolean propUp;
	private float propRotSpeed=18f;
	/**
	 * Seconds left before another propeller or flap sound may play.
	 */
	private float propCD;
	/**
	 * The velocities are per second; ASCEND and GRAVITY are per-frame steps at 60 fps, because
	 * update multiplies them by delta*60.
	 */
	protected final static float maxAcc=270f, terminalAcc=-180f, JUMP_FORCE=480f, SPEED=250f, ASCEND=14;
	protected final static float GRAVITY=-14, NORMAL_GROUND = 127, VEHICLE_GROUND=NORMAL_GROUND+28;
	private float ground = NORMAL_GROUND;
	/**
	 * Button areas in an 800x480 virtual space with its origin at the bottom left, matching the
	 * touch conversion below.
	 */
	Rectangle leftRect = new Rectangle(0, 0, 134, 130);
	Rectangle rightRect = new Rectangle(155, 0, 134, 130);
	Rectangle upRect = new Rectangle(662, 0, 134, 130);
	/**
	 * alpha moves toward targetAlpha at 0.8 per second, so a full fade takes 1.25 s.
	 */
	private float targetAlpha = 1, alpha=1;
	private int gameToLoad;
	private boolean moving;
	private boolean active;
	/**
	 * Pointer id holding each button, or -1 when the button is not held.
	 */
	private int leftPointer;
	private int rightPointer;
	private int upPointer;
	
	Moy(RenderGame renderGame) {
		this.renderGame = renderGame;
		batch = renderGame.batch;
		assetLoader = renderGame.assets;
		
		pos.x=100;
		pos.y=ground=NORMAL_GROUND;
		
		// Replaces whatever input processor was set before.
		handleMultiTouch();
		active = true;
	}
	
	private void handleMultiTouch() {
		leftPointer = -1;
		rightPointer = -1;
		upPointer = -1;

		// Set the input processor
		Gdx.input.setInputProcessor(new InputAdapter() {
			@Override
			public boolean touchDown(int screenX, int screenY, int pointer,
					int button) {
				// Only the first five pointers are tracked. While inactive, touches are ignored
				// but still reported as handled.
				if (active && pointer < 5) {
					// Example: on a 1600x960 screen, a touch at (400, 900) gives xx = 200 and yy =
					// (960-900)*480/960 = 30, which lies inside rightRect.
					float xx = screenX * 800f / Gdx.graphics.getWidth();
					float yy = (Gdx.graphics.getHeight() - screenY) * 480f
							/ Gdx.graphics.getHeight();

					if (leftRect.contains(xx, yy))
						leftPointer = pointer;
					if (rightRect.contains(xx, yy))
						rightPointer = pointer;
					if (upRect.contains(xx, yy))
						upPointer = pointer;
				}
				return true;
			}

			@Override
			public boolean touchUp(int screenX, int screenY, int pointer,
					int button) {
				if (active && pointer < 5) {
					// A release frees only the buttons that this same pointer holds.
					if (leftPointer == pointer)
						leftPointer = -1;
					if (rightPointer == pointer)
						rightPointer = -1;
					if (upPointer == pointer)
						upPointer = -1;
				}
				return true;
			}

			@Override
			public boolean touchDragged(int screenX, int screenY, int pointer) {
				if (active && pointer < 5) {
					float xx = screenX * 800f / Gdx.graphics.getWidth();
					float yy = (Gdx.graphics.getHeight() - screenY) * 480f
							/ Gdx.graphics.getHeight();

					// Sliding a finger from one arrow onto the other hands the pointer over. A
					// finger that slides off a button keeps it held until touchUp.
					if (pointer == leftPointer) {
						if (rightRect.contains(xx, yy)) {
							rightPointer = pointer;
							leftPointer = -1;
						}
					} else if (pointer == rightPointer) {
						if (leftRect.contains(xx, yy)) {
							leftPointer = pointer;
							rightPointer = -1;
						}
					}
				}
				return true;
			}
		});
	}

	/**
	 * Runs in this order: fade, input, vertical acceleration, x clamp, frame reset, then vertical
	 * movement.
	 */
	public void update(float delta) {
		this.delta = delta;
		propCD -= delta;

		setAlpha();
		// While fading in either direction, the character is frozen with no input or physics.
		if (alpha < 1)
			return;
		
		moving = false;
		flying = false;

		// Control input
		if (leftPointer > -1)
			moveLeft();
		// With both arrows held, x moves left and then back right, so it ends unchanged and the
		// character faces right.
		if (rightPointer > -1)
			moveRight();

		// With gear, up means fly; without gear, it jumps, and only from the ground.
		if (upPointer > -1) {
			if (gear > 0)
				flying = true;
			else if (pos.y <= ground)
				jump();
		}

		if (flying) {
			// Throttles sound. Gears 2, 3, 7 and 8 play one of three propeller clips every .15 s,
			// gears 1 and 9 flap every .3 s, and other gears stay silent.
			if (renderGame.soundOn && propCD<=0f) {
				if (gear == 2||gear==3||gear==7||gear==8) {
					assetLoader.propS[gen.nextInt(3)].play();
					propCD = .15f;
				} else if(gear==1||gear==9){
					assetLoader.flapS.play();
					propCD = .3f;
				}
			}
			// At 60 fps this adds 14 per frame, reaching the cap of 270 after about 20 frames.
			accY += ASCEND * delta * 60;
			if (accY > maxAcc)
				accY = maxAcc;
		} else {
			accY += GRAVITY * delta * 60;
			// The fall speed is capped only while above ground.
			if (pos.y > ground && accY < terminalAcc)
				accY = terminalAcc;
		}

		limitMovement();

		// Character animation
		if (frame != 0 && !moving)
			frame = 0;

		// Jumping/falling
		if (jumping || (gear == 0 && pos.y > ground)) {
			pos.y += jumpVel * delta;
			jumpVel += GRAVITY * delta * 60;
			if (pos.y <= ground) {
				pos.y = ground;
				jumping = false;
			}
		}
		// Jumping/falling with gear
		if (gear > 0) {
			pos.y += accY * delta;
			if (pos.y < ground) {
				accY = 0;
				pos.y = ground;
			}
			if (pos.y > TOP_COLLISION) {
				pos.y = TOP_COLLISION;
				accY = 0;
			}
		}
	}

	/**
	 * When a fade-out reaches its target, loadGame runs once; after that alpha equals targetAlpha,
	 * so neither branch runs again. A fade-in triggers no callback.
	 */
	private void setAlpha() {
		if (alpha < targetAlpha) {
			alpha += delta * .8f;
			if (alpha >= targetAlpha)
				alpha = targetAlpha;
		} else if (alpha > targetAlpha) {
			alpha -= delta * .8f;
			if (alpha <= targetAlpha) {
				alpha = targetAlpha;
				renderGame.loadGame(gameToLoad);
			}
		}
	}

	/**
	 * Disables touch and starts the fade-out. The mini-game itself is loaded by setAlpha when
	 * alpha reaches 0.
	 */
	public void enterMiniGame(int game) {
		active = false;
		renderGame.enteringMini = true;
		targetAlpha = 0;
		gameToLoad = game;
		if (renderGame.soundOn)
			assetLoader.portalS.play();
	}

	public void leftMiniGame() {
		active = true;
		// touchUp ignored releases while inactive, so buttons held on entry would otherwise stay
		// pressed.
		leftPointer = rightPointer = upPointer = -1;
		targetAlpha = 1;
		accY = 0;
		jumping = false;
		floatDeg = 0;
		// Uses the same gear-to-ground mapping as setGear, but sets only pos.y.
		if (gear == 4 || gear == 5 || gear == 6||gear==10)
			pos.y = VEHICLE_GROUND;
		else
			pos.y = NORMAL_GROUND;
	}

	public void setGear(int gear) {
		this.gear = gear;
		if (gear == 4 || gear == 5 || gear == 6 || gear == 10)
			ground = VEHICLE_GROUND;
		else {
			ground = NORMAL_GROUND;
			// Non-vehicle gears stop bobbing, so the sinDeg(floatDeg)*3 offset in draw returns to
			// 0.
			floatDeg = 0;
		}
	}

	/**
	 * Swings propRot between 0 and 1 at 18 per second (about .056 s per sweep), at half speed
	 * while descending. It is reset to 0.8 when on the ground. It is called from drawGear, so it
	 * advances only when draw runs.
	 */
	private void updatePropeller() {
		// Exact comparison works because update assigns ground to pos.y when clamping.
		if (pos.y == ground)
			propRot = 0.8f;
		else {
			float modifier = 1;
			if (accY < 0)
				modifier = .5f;
			if (propUp) {
				propRot += delta * propRotSpeed * modifier;
				if (propRot >= 1f) {
					propRot = 1f;
					propUp = false;
				}
			} else {
				propRot -= delta * propRotSpeed * modifier;
				if (propRot <= 0) {
					propRot = 0f;
					propUp = true;
				}
			}
		}
	}

	/**
	 * Horizontal world bounds.
	 */
	private void limitMovement() {
		if (pos.x < 48)
			pos.x = 48;
		if (pos.x > 4048)
			pos.x = 4048;
	}

	private void jump() {
		if (renderGame.soundOn)
			assetLoader.jumpS.play(.4f);
		jumpVel = JUMP_FORCE;
		jumping = true;
	}

	private void moveRight() {
		moving = true;
		// At 250 per second, a delta of .02 moves 5 units.
		pos.x += delta * SPEED;
		if (facingRight == -1)
			facingRight = 1;
		updateAnimation();
	}

	/**
	 * Walk cycle 0,1,2,1,0 stepping every .17 s. The frame is held at 0 while jumping, while
	 * airborne with gear, and on vehicle gears 4, 5, 6 and 10.
	 */
	private void updateAnimation() {
		if (!jumping && (!(gear > 0 && pos.y > ground)) && gear!=4&&gear!=5&&gear!=6&&gear!=10) {
			frameCD -= delta;
			if (frameCD <= 0) {
				frameCD = .17f;
				if (frameUp)
					frame++;
				else
					frame--;

				if (frame >= 2) {
					frame = 2;
					frameUp = false;
				} else if (frame <= 0) {
					frame = 0;
					frameUp = true;
				}
			}
		} else
			frame = 0;
	}

	private void moveLeft() {
		moving = true;
		pos.x -= delta * SPEED;
		if (facingRight == 1)
			facingRight = -1;
		updateAnimation();
	}

	/**
	 * Tints the whole batch with alpha, then resets it to opaque at the end so later drawing is
	 * not faded.
	 */
	public void draw() {
		batch.setColor(1, 1, 1, alpha);
		
		// Frame 3 is the rising-jump pose; it is chosen here rather than in update.
		if(jumpVel>0&&jumping)
			frame=3;
		
		// Draw behind the player
		if (gear == 5 || gear==10)
			drawGear();
		
		// The body is centred on pos and mirrored about its centre by facingRight, with a bob of
		// up to 3 units.
		batch.draw(assetLoader.moyR[frame], pos.x - assetLoader.w(assetLoader.moyR[frame])/2, pos.y-assetLoader.h(assetLoader.moyR[frame])/2+ MathUtils.sinDeg(floatDeg) * 3,
				assetLoader.w(assetLoader.moyR[frame])/2,assetLoader.h(assetLoader.moyR[frame])/2, assetLoader.w(assetLoader.moyR[frame]), assetLoader.h(assetLoader.moyR[frame]), facingRight, 1, 0);
		
		// Draw hat on top of the player
		if(gear==10)
			batch.draw(assetLoader.witch_hatR, pos.x-assetLoader.w(assetLoader.witch_hatR)/2-4*facingRight, pos.y+4+MathUtils.sinDeg(floatDeg)*3,
					assetLoader.w(assetLoader.witch_hatR)/2,assetLoader.h(assetLoader.witch_hatR)/2, assetLoader.w(assetLoader.witch_hatR), assetLoader.h(assetLoader.witch_hatR), facingRight, 1, 0);
		
		// Draw gear in front of the player
		if (gear != 5  && gear!=10)
			drawGear();
		batch.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Advances gear animation timers while drawing, using the delta saved by the last update.
	 */
	private void drawGear() {
		switch(gear) {
		case 1:
			// Wings flap only while airborne, at half rate when falling, moving to the next of
			// four frames every .1 s of accumulated time.
			if (pos.y > ground) {
				if (accY >= 0)
					wingT += delta;
				else
					wingT += delta * .5f;
			}
			if (wingT > .1f) {
				wingT = 0;
				wingF++;
				if (wingF > 3)
					wingF = 0;
			}

			// The halo bobs all the time at 80 degrees per second, completing a cycle every 4.5 s.
			haloDeg += delta * 80;
			batch.draw(assetLoader.haloR, pos.x - assetLoader.w(assetLoader.haloR)/2+3*facingRight, pos.y+40+MathUtils.sinDeg(haloDeg)*3,
					assetLoader.w(assetLoader.haloR)/2,assetLoader.h(assetLoader.haloR)/2, assetLoader.w(assetLoader.haloR), assetLoader.h(assetLoader.haloR), facingRight, 1, 0);

			switch (wingF) {
			case 0:
				batch.draw(assetLoader.wingR[0], pos.x-assetLoader.w(assetLoader.wingR[0])/2-32*facingRight, pos.y-3,
						assetLoader.w(assetLoader.wingR[0])/2,assetLoader.h(assetLoader.wingR[0])/2, assetLoader.w(assetLoader.wingR[0]), assetLoader.h(assetLoader.wingR[0]), facingRight, 1, 0);
				break;
			case 1:
				batch.draw(assetLoader.wingR[1], pos.x-assetLoader.w(assetLoader.wingR[1])/2-27*facingRight, pos.y-8,
						assetLoader.w(assetLoader.wingR[1])/2,assetLoader.h(assetLoader.wingR[1])/2, assetLoader.w(assetLoader.wingR[1]), assetLoader.h(assetLoader.wingR[1]), facingRight, 1, 0);
				break;
			case 2:
				batch.draw(assetLoader.wingR[2], pos.x-assetLoader.w(assetLoader.wingR[2])/2-27*facingRight, pos.y-29,
						assetLoader.w(assetLoader.wingR[2])/2,assetLoader.h(assetLoader.wingR[2])/2, assetLoader.w(assetLoader.wingR[2]), assetLoader.h(assetLoader.wingR[2]), facingRight, 1, 0);
				break;
			case 3:
				batch.draw(assetLoader.wingR[3], pos.x-assetLoader.w(assetLoader.wingR[3])/2-26*facingRight, pos.y-10,
						assetLoader.w(assetLoader.wingR[3])/2,assetLoader.h(assetLoader.wingR[3])/2, assetLoader.w(assetLoader.wingR[3]), assetLoader.h(assetLoader.wingR[3]), facingRight, 1, 0);
				break;
			}
			break;
		case 2:
			updatePropeller();
			batch.draw(assetLoader.steam_hatR, pos.x - assetLoader.w(assetLoader.steam_hatR)/2-3*facingRight, pos.y + 8,
					assetLoader.w(assetLoader.steam_hatR)/2,assetLoader.h(assetLoader.steam_hatR)/2, assetLoader.w(assetLoader.steam_hatR), assetLoader.h(assetLoader.steam_hatR), facingRight, 1, 0);
			// The scale x is propRot rather than facingRight, so the propeller squashes to mimic
			// spinning and is never mirrored.
			batch.draw(assetLoader.steam_propR, pos.x-assetLoader.w(assetLoader.steam_propR)/2+1.5f*facingRight, pos.y + 60,
					assetLoader.w(assetLoader.steam_propR)/2,assetLoader.h(assetLoader.steam_propR)/2, assetLoader.w(assetLoader.steam_propR), assetLoader.h(assetLoader.steam_propR), propRot, 1, 0);
			break;
		case 3:
			updatePropeller();
			batch.draw(assetLoader.potR, pos.x-assetLoader.w(assetLoader.potR)/2+8*facingRight, pos.y + 16,
					assetLoader.w(assetLoader.potR)/2,assetLoader.h(assetLoader.potR)/2, assetLoader.w(assetLoader.potR), assetLoader.h(assetLoader.potR), facingRight, 1, 0);
			batch.draw(assetLoader.pot_propR, pos.x-assetLoader.w(assetLoader.pot_propR)/2+2.5f*facingRight, pos.y + 74,
					assetLoader.w(assetLoader.pot_propR)/2,assetLoader.h(assetLoader.pot_propR)/2, assetLoader.w(assetLoader.pot_propR), assetLoader.h(assetLoader.pot_propR), propRot, 1, 0);
			break;
		case 4:
			// Vehicles bob only while resting on the ground; in the air floatDeg stays frozen.
			if(pos.y==ground)
				floatDeg+=delta*80;
			batch.draw(assetLoader.car_cloudR, pos.x-assetLoader.w(assetLoader.car_cloudR)/2-2*facingRight, pos.y - 75+MathUtils.sinDeg(floatDeg)*3,
					assetLoader.w(assetLoader.car_cloudR)/2,assetLoader.h(assetLoader.car_cloudR)/2, assetLoader.w(assetLoader.car_cloudR), assetLoader.h(assetLoader.car_cloudR), facingRight, 1, 0);
			break;
		case 5:
			if(pos.y==ground)
				floatDeg+=delta*80;
			batch.draw(assetLoader.rugR, pos.x-assetLoader.w(assetLoader.rugR)/2-2*facingRight, pos.y - 75+MathUtils.sinDeg(floatDeg)*3,
					assetLoader.w(assetLoader.rugR)/2,assetLoader.h(assetLoader.rugR)/2, assetLoader.w(assetLoader.rugR), assetLoader.h(assetLoader.rugR), facingRight, 1, 0);
			break;
		case 6:
			if(pos.y==ground)
				floatDeg+=delta*80;
			batch.draw(assetLoader.saucerR, pos.x-assetLoader.w(assetLoader.saucerR)/2-3*facingRight, pos.y - 75+MathUtils.sinDeg(floatDeg)*3,
					assetLoader.w(assetLoader.saucerR)/2,assetLoader.h(assetLoader.saucerR)/2, assetLoader.w(assetLoader.saucerR), assetLoader.h(assetLoader.saucerR), facingRight, 1, 0);
			break;
		case 7:
			updatePropeller();
			batch.draw(assetLoader.capR, pos.x-assetLoader.w(assetLoader.capR)/2+13*facingRight, pos.y + 19,
					assetLoader.w(assetLoader.capR)/2,assetLoader.h(assetLoader.capR)/2, assetLoader.w(assetLoader.capR), assetLoader.h(assetLoader.capR), facingRight, 1, 0);
			batch.draw(assetLoader.cap_propR, pos.x-assetLoader.w(assetLoader.cap_propR)/2-.5f*facingRight, pos.y + 57,
					assetLoader.w(assetLoader.cap_propR)/2,assetLoader.h(assetLoader.cap_propR)/2, assetLoader.w(assetLoader.cap_propR), assetLoader.h(assetLoader.cap_propR), propRot, 1, 0);
			break;
		case 8:
			updatePropeller();
			batch.draw(assetLoader.farmHatR, pos.x - assetLoader.w(assetLoader.farmHatR)/2+1*facingRight, pos.y + 2,
					assetLoader.w(assetLoader.farmHatR)/2,assetLoader.h(assetLoader.farmHatR)/2, assetLoader.w(assetLoader.farmHatR), assetLoader.h(assetLoader.farmHatR), facingRight, 1, 0);
			batch.draw(assetLoader.farmHat_propR, pos.x-assetLoader.w(assetLoader.farmHat_propR)/2-1.5f*facingRight, pos.y + 64,
					assetLoader.w(assetLoader.farmHat_propR)/2,assetLoader.h(assetLoader.farmHat_propR)/2, assetLoader.w(assetLoader.farmHat_propR), assetLoader.h(assetLoader.farmHat_propR), propRot, 1, 0);
			break;
		case 9:
			// Same wing timer as gear 1, here selecting the viking frame.
			if (pos.y > ground) {
				if (accY >= 0)
					wingT += delta;
				else
					wingT += delta * .5f;
			}
			if (wingT > .1f) {
				wingT = 0;
				wingF++;
				if (wingF > 3)
					wingF = 0;
			}
			batch.draw(assetLoader.vikingR[wingF], pos.x - assetLoader.w(assetLoader.vikingR[wingF])/2-7*facingRight, pos.y - 12,
					assetLoader.w(assetLoader.vikingR[wingF])/2,assetLoader.h(assetLoader.vikingR[wingF])/2, assetLoader.w(assetLoader.vikingR[wingF]), assetLoader.h(assetLoader.vikingR[wingF]), facingRight, 1, 0);
			break;
		case 10:
			if(pos.y==ground)
				floatDeg+=delta*80;
			batch.draw(assetLoader.witch_broomR, pos.x-assetLoader.w(assetLoader.witch_broomR)/2-28*facingRight, pos.y - 68+MathUtils.sinDeg(floatDeg)*3,
					assetLoader.w(assetLoader.witch_broomR)/2,assetLoader.h(assetLoader.witch_broomR)/2, assetLoader.w(assetLoader.witch_broomR), assetLoader.h(assetLoader.witch_broomR), facingRight, 1, 0);
			break;
		}
	}
}
