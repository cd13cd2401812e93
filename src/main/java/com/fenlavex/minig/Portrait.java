/*
 * Draws one floating game-selection tile, showing the game's icon once the player's diamond count
 * reaches that game's threshold, and otherwise a closed image with the count needed and a lock.
 * update advances two animations, a vertical bob and a pair of props pulsing in width, and draw
 * reads the state that update leaves. The batch, assets and diamond count all come from the
 * RenderGame passed in.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;

public class Portrait {
    Vector2 pos = new Vector2();
    private float propRot;
    private float propRotSpeed = 10;
    private float floatDeg, floatOff;
    private boolean propUp;
    Circle bounds = new Circle();
    RenderGame renderGame;
    SpriteBatch batch;
    public int game;
    AssetLoader assetLoader;

    /**
     * Threshold per game index; game must be 0 to 25, or draw throws
     * ArrayIndexOutOfBoundsException. Game 3 needs 7, so with 6 diamonds it is drawn locked.
     */
    protected static final int[] DIAMONDS_NEEDED = new int[] {0, 2, 5, 7, 13, 18, 25, 31, 36, 42, 49, 55, 61, 67, 74, 
									80, 87, 97, 108, 116, 125, 137, 149, 160, 182, 199};
    
    Portrait(RenderGame renderGame, float x, float y, int game) {
    	this.renderGame = renderGame;
    	batch = renderGame.batch;
    	this.game = game;
    	assetLoader = renderGame.assets;

    	pos.x = x;
    	pos.y = y;

    	// x and y position need to match portrait location
    	bounds.set(x + 80, y + 99, 55);
    }

    public void update(float delta) {

    	floatDeg += 50 * delta;
    	// floatDeg grows 50 degrees per second, so the offset swings between -5 and 5 with a
    	// period of 7.2 seconds.
    	floatOff = MathUtils.sinDeg(floatDeg) * 5;

    	// update positions and rotations
    	// prop rotation
    	if (propUp) {
    		// propRot ping-pongs between 0 and 1, taking 0.1 seconds each way at speed 10;
    		// clamping stops a large delta from overshooting.
    		propRot += propRotSpeed * delta;
    		if (propRot >= 1) {
    			propRot = 1;
    			propUp = false;
    		}
    	} else {
    		propRot -= propRotSpeed * delta;
    		if (propRot <= 0) {
    			propRot = 0;
    			propUp = true;
    		}
    	}

    }

    public void draw() {
    	
    	// draw correct icon depending on if unlocked
    	if (renderGame.diamonds < DIAMONDS_NEEDED[game]){
        	batch.draw(assetLoader.portrait_closedR, pos.x + 25, pos.y + 10 + floatOff,
        	        assetLoader.w(assetLoader.portrait_closedR),
        	        assetLoader.h(assetLoader.portrait_closedR));
        	
        	// draw number of diamonds to unlock
    		batch.draw(assetLoader.diamondR, pos.x + 60, pos.y + 27 + floatOff, assetLoader.w(assetLoader.diamondR) * 0.8f,
                    assetLoader.h(assetLoader.diamondR) * 0.8f);
    		assetLoader.font.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    		// The shared font's scale is left at 0.8 after this call.
    		assetLoader.font.getData().setScale(0.8f);
		    // The text is centred in a 100-wide box that starts at pos.x + 31.
		    assetLoader.font.draw(batch, Integer.toString(DIAMONDS_NEEDED[game]), pos.x + 31, pos.y + 100 + floatOff, 100, Align.center, true); 
    	} else {
        	batch.draw(assetLoader.iconGameR[game], pos.x + 25, pos.y + 11 + floatOff,
                    assetLoader.w(assetLoader.iconGameR[game]),
                    assetLoader.h(assetLoader.iconGameR[game]));
    	}

    	// frame
    	batch.draw(assetLoader.portrait_frameR, pos.x, pos.y + floatOff,
    			assetLoader.w(assetLoader.portrait_frameR),
    			assetLoader.h(assetLoader.portrait_frameR));
    	
    	// The lock is drawn after the frame so that it sits on top of it.
    	if (renderGame.diamonds < DIAMONDS_NEEDED[game]){
    		// locks
    		batch.draw(assetLoader.portrait_lockR, pos.x + 12, pos.y + 102 + floatOff,
    				assetLoader.w(assetLoader.portrait_lockR),
    				assetLoader.h(assetLoader.portrait_lockR));

    	}
    	
    	
    	// props
    	batch.draw(assetLoader.portrait_propR, pos.x + 1, pos.y + 192 + floatOff, assetLoader.w(assetLoader.portrait_propR) / 2f,
    			assetLoader.h(assetLoader.portrait_propR) / 2f,
    			assetLoader.w(assetLoader.portrait_propR),
    			assetLoader.h(assetLoader.portrait_propR), propRot, 1, 0);
    	// In this batch.draw overload, propRot is the x scale about the centre, with y scale 1 and
    	// rotation 0, so both props squash and stretch horizontally rather than turning.
    	batch.draw(assetLoader.portrait_propR, pos.x + 103, pos.y + 192 + floatOff, assetLoader.w(assetLoader.portrait_propR) / 2f,
    			assetLoader.h(assetLoader.portrait_propR) / 2f,
    			assetLoader.w(assetLoader.portrait_propR),
    			assetLoader.h(assetLoader.portrait_propR), propRot, 1, 0);

    }

} // end Portrait
