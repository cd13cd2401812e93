/*
 * Runs a touch-driven gear shop overlay on an 800x480 virtual screen. It loads ten unlock flags
 * from preferences at construction. Each frame, update maps the touch into that space and tests it
 * against a close circle and ten slot circles. A slot tap unequips, equips or buys that gear.
 * loadShop and closeShop set a target that updateUISize moves size toward, and draw uses size to
 * scale, fade and spin the panel. Unlocks persist only when saveData is called.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.utils.Align;

public class Shop {

	  /**
	   * Unlock flag per slot; slot i holds gear number i + 1, and gear 0 means nothing equipped.
	   */
	  private boolean[] gearUnlocked = new boolean[10];
	  /**
	   * Coin price per slot, indexed like gearUnlocked; for example slot 6 (gear 7) costs 1500.
	   */
	  protected final static int[] gearCost = {6500, 2000, 3500, 2750, 4000, 5000,
	    1500, 2250, 3750, 4500};

	  RenderGame g;
	  Preferences prefs;
	  SpriteBatch batch;
	  AssetLoader assets;

	  private float x,y,targetSize;
	  float size;

	  public boolean active;
	  private boolean justTouched;

	  private float delta;

	  Shop(RenderGame g) {
	    this.g = g;
	    prefs = g.prefs;
	    batch = g.batch;
	    assets = g.assets;

	    setSlots();

	    for( int i = 0; i < 10; i++) {
	      // A missing key reads as false, so a fresh install starts with every slot locked.
	      gearUnlocked[i] = prefs.getBoolean("gearUnlocked" + i);
	    }
	  }

	  public void update(float delta) {
	    this.delta = delta;

	    // Pointer coordinates are scaled into 800x480 with y flipped to a bottom-left origin; on a
	    // 1600x960 screen a touch at (400,240) gives x=200, y=(960-240)*480/960=360.
	    x = (Gdx.input.getX() * 800f) / Gdx.graphics.getWidth();
	    y = ((Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f) / Gdx.graphics.getHeight();

	    justTouched = Gdx.input.justTouched();

	    updateUISize();

	    if(justTouched) {
	      if(closeShopCirc.contains(x,y)) {
		closeShop();
	      }

	      for(int i = 0; i < 10; i++) {
		if(slotCirc[i].contains(x, y)) {
		  // Tapping the slot that is already equipped unequips it.
		  if(g.moy.gear == i + 1) {
		    g.moy.setGear(0);
		  }else {
		    if(gearUnlocked[i]) {
		      g.moy.setGear(i + 1);
		    }else {
		      // A purchase deducts coins, unlocks and equips at once; with too few coins the tap
		      // does nothing.
		      if(g.coins >= gearCost[i]) {
			g.coins -= gearCost[i];
			gearUnlocked[i] = true;
			g.moy.setGear(i + 1);
		      }
		    }
		  }
		  // Only the first slot hit by a touch is handled.
		  return;
		}
	      }//for
	    }//just touched
	  }

	  /**
	   * Moves size toward targetSize at 1.5 per second and clamps so it never overshoots, so
	   * opening from 0 to 1 takes about 0.67 s. Only reaching a smaller target unloads the shop
	   * assets and clears active, so closing is what ends the shop.
	   */
	  private void updateUISize() {
	    if(size < targetSize) {
	      size += delta * 1.5f;
	      if(size >= targetSize) {
		size = targetSize;
	      }
	    }else if(size > targetSize) {
	      size -= delta * 1.5f;
	      if(size <= targetSize) {
		size = targetSize;
		assets.loadShop(false);
		active = false;
	      }
	    }
	  }

	  public void saveData() {
	    for( int i = 0; i < 10; i++) {
	      prefs.putBoolean("gearUnlocked" + i, gearUnlocked[i]);
	    }

	    prefs.flush();
	  }

	  public void closeShop() {
	    targetSize = 0;
	  }

	  public void loadShop() {
	    // Restarting from 0 makes the panel grow from nothing on every open.
	    size = 0f;
	    active = true;

	    assets.loadShop(true);

	    targetSize = 1f;
	  }

	  Circle closeShopCirc = new Circle(764,445,42);
	  public void draw() {
	    // size also serves as the panel's alpha.
	    batch.setColor(1,1,1,size);
	    // At full size the opaque panel is drawn with blending off, and blending is restored right
	    // after.
	    if(size == 1f) {
	      batch.disableBlending();
	    }
	    // Offset and rotation shrink to zero as size reaches 1; at size 0.5 the panel sits at
	    // (190,100), half scale, turned 90 degrees.
	    batch.draw(assets.shopR, 0+ (1f - size) * 380, 0 + (1f - size) * 200, assets.w(assets.shopR)/2f, assets.h(assets.shopR)/2f, assets.w(assets.shopR), assets.h(assets.shopR), size, size, (1f-size) * 180);
	    if(size == 1f) {
	      batch.enableBlending();
	    }
	    batch.setColor(1,1,1,1); 
	    // updateUISize clamps to targetSize exactly, so this equality is reached once fully open.
	    if(size == 1f) {
	      assets.font.getData().setScale(0.6f);
	      assets.font.setColor(1,1,1,1);

	      // k walks slots row by row: the top row is slots 0-4 and the bottom row 5-9, matching
	      // slotCirc.
	      int k = 0;
	      for( int i = 0; i < 2; i++ ) {
		for( int j = 0; j < 5; j++ ) {
		  if(gearUnlocked[k]) {
		    if(g.moy.gear == k + 1) {
		      batch.draw(assets.shopEquippedR, j * 147 + 88, 277 - 198 * i, assets.w(assets.shopEquippedR), assets.h(assets.shopEquippedR));
		    }
		  }else {
		    assets.font.draw(batch, Integer.toString(gearCost[k]), j * 147 - 22, 309 - 198 * i, 150, Align.right, true);
		    batch.draw(assets.coinR[0], j * 147 + 130, 280 - 198 * i, assets.w(assets.coinR[0]) * 0.7f, assets.h(assets.coinR[0]) * 0.7f); 
		  }
		  k++;
		}
	      }
	    }
	  }

	  Circle[] slotCirc = new Circle[10];
	  /**
	   * Hit circles of radius 50 in 800x480 space, top row at y=356 and bottom row at y=158.
	   */
	  private void setSlots() {
	    slotCirc[0] = new Circle(112,356, 50);
	    slotCirc[1] = new Circle(255,356, 50);
	    slotCirc[2] = new Circle(399,356, 50);
	    slotCirc[3] = new Circle(542,356, 50);
	    slotCirc[4] = new Circle(691,356, 50);

	    slotCirc[5] = new Circle(112,158, 50);
	    slotCirc[6] = new Circle(255,158, 50);
	    slotCirc[7] = new Circle(399,158, 50);
	    slotCirc[8] = new Circle(542,158, 50);
	    slotCirc[9] = new Circle(691,158, 50);
	  }

}
