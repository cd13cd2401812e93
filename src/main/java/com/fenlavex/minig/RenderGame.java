/*
 * Runs the hub world of a minigame collection and hands frames to whichever minigame is running.
 * The hub holds the shared services, the player avatar, the portraits that lead into each
 * minigame, the pets and the shop. Each frame, update either forwards to the active minigame or
 * moves the hub, and draw renders the world through the camera and then the UI on a fixed 800x480
 * projection. Walking onto a portrait whose diamond threshold is met starts a camera zoom toward
 * it; loadGame then loads assets, sets the orientation and resets and activates one game, and
 * disposeMiniGame returns to the landscape hub. Counters and settings are read from Preferences in
 * the constructor and written back by saveData, and initiate must run before any minigame is
 * loaded or updated.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class RenderGame {
    String name = "";

    JumpGame jumpGame;
    SkiGame skiGame;
    BasketGame basketGame;
    FootballGame footballGame;
    SimonGame simonGame;
    PongGame pongGame;
    Falldown falldownGame;
    MathGame mathGame;
    WackGame wackGame;
    GolfGame golfGame;
    SkatingGame skatingGame;
    SubmarineGame submarineGame;
    FruitGame fruitGame;
    BeeGame beeGame;
    DanceGame danceGame;
    BubbleGame bubbleGame;
    BlockGame blockGame;
    TrampolineGame trampolineGame;
    TileGame tileGame;
    CopterGame copterGame;
    DrawGame drawGame;
    SnakeGame snakeGame;
    MatchGame matchGame;

    Skeleton sunSkel, moonSkel, washerSkel;
    AnimationState sunState, moonState, washerState;
    /**
     * showInterstitial shows an ad only while this is below zero, then resets it to ADS_CD.
     */
    float adTimer = 30;
    /**
     * Offset of the parallax mountain strip, moved by a quarter of each frame's camera movement in
     * drawParallaxMountains.
     */
    private float mountainX, mountainY;

    /**
     * Two fade channels that setAlpha eases toward targetAlpha, at 1.5 and 3 units per second, so
     * a full 0 to 1 fade takes about 0.67 s and 0.33 s.
     */
    private float[] alpha = { 0, 0 };
    private float[] targetAlpha = { 0, 0 };
    protected static final float[] ALPHA_SPEED = { 1.5f, 3 };

    Array<Portrait> portrait = new Array<Portrait>();
    Array<Pet> pet = new Array<Pet>();

    /**
     * tmp is scratch space for the camera lerp; zoomTar is the point the camera flies to while
     * entering a minigame.
     */
    Vector2 tmp = new Vector2(), zoomTar = new Vector2();
    Vector3 mouse = new Vector3();
    /**
     * Touch point in 800x480 UI coordinates, recomputed at the start of every update.
     */
    private float x, y;

    /**
     * Hit areas of the right-hand UI icons, radius 35, tested against x and y rather than world
     * coordinates.
     */
    Circle shopCirc = new Circle(750, 435, 35), soundCirc = new Circle(750, 361, 35), rateCirc = new Circle(750, 275, 35);

    Game game;
    OrthographicCamera cam;
    Preferences prefs;
    Communicator communicator;
    AssetLoader assets;
    SpriteBatch batch;
    Language lang;

    Moy moy;
    Shop shop;
    /**
     * Camera position at the previous draw, used to get per-frame camera movement for the
     * parallax; the constructor seeds it so the first frame moves nothing.
     */
    private float prevCam, prevCamY;

    SkeletonRenderer renderer;

    public boolean soundOn, ratedApp;
    private float delta;
    /**
     * Current frame of the spinning coin icon, cycling 0 to 9.
     */
    private int coinF;
    public int diamonds, coins;
    public float delay;
    /**
     * Read once per update so every check within one frame sees the same touch state.
     */
    public boolean justTouched;
    /**
     * enteringMini is tested to drive the zoom toward a portrait; miniGame is true from loadGame
     * until disposeMiniGame and switches update to minigame dispatch.
     */
    public boolean enteringMini, miniGame;

    /**
     * Seconds per coin frame; ten frames give one full spin every 0.8 s.
     */
    protected static final float COIN_CD = 0.08f;
    protected static final int ADS_CD = 200;
    protected static final int GAMES_MADE = 23;

    /**
     * Reads saved state; spawnPets runs last because its thresholds depend on the diamond count
     * loaded just before it.
     */
    public RenderGame(Game game, Communicator communicator, AssetLoader assets, Preferences prefs, SpriteBatch batch, Language lang,
            OrthographicCamera cam) {

        this.game = game;
        this.cam = cam;
        this.prefs = prefs;
        this.communicator = communicator;
        this.assets = assets;
        this.batch = batch;
        this.lang = lang;

        renderer = new SkeletonRenderer();
        moy = new Moy(this);
        shop = new Shop(this);
        prevCam = cam.position.x;
        prevCamY = cam.position.y;
        // An absent key would read as false in libGDX, so a first launch defaults to sound on
        // instead.
        if (!prefs.contains("soundOn"))
            soundOn = true;
        else
            soundOn = prefs.getBoolean("soundOn");

        moy.setGear(prefs.getInteger("gear"));
        spawnPortraits();

        ratedApp = prefs.getBoolean("ratedApp");

        diamonds = prefs.getInteger("diamonds");
        coins = prefs.getInteger("coins");

        spawnPets();
    }

    /**
     * Creates one instance of each minigame, each given this renderer; until this runs the game
     * fields are null, so loadGame and minigame updates depend on it having been called.
     */
    public void initiate() {
        jumpGame = new JumpGame(this);
        skiGame = new SkiGame(this);
        basketGame = new BasketGame(this);
        footballGame = new FootballGame(this);
        simonGame = new SimonGame(this);
        pongGame = new PongGame(this);
        falldownGame = new Falldown(this);
        mathGame = new MathGame(this);
        wackGame = new WackGame(this);
        golfGame = new GolfGame(this);
        skatingGame = new SkatingGame(this);
        submarineGame = new SubmarineGame(this);
        fruitGame = new FruitGame(this);
        beeGame = new BeeGame(this);
        danceGame = new DanceGame(this);
        bubbleGame = new BubbleGame(this);
        blockGame = new BlockGame(this);
        trampolineGame = new TrampolineGame(this);
        tileGame = new TileGame(this);
        copterGame = new CopterGame(this);
        drawGame = new DrawGame(this);
        snakeGame = new SnakeGame(this);
        matchGame = new MatchGame(this);
    }

    /**
     * Lays out 23 portraits: 8 on a row at y 175 spaced 350 apart, 8 at y 500 offset by 175, 6 at
     * y 800 spaced 600 apart, and one at 3200,350. The running index p passes 0 to 22, the same
     * numbers loadGame switches on.
     */
    private void spawnPortraits() {
        int p = 0;

        for (int i = 0; i < 8; i++) {
            portrait.add(new Portrait(this, 100 + i * 350, 175, p++));
        }
        for (int i = 0; i < 8; i++) {
            portrait.add(new Portrait(this, 275 + i * 350, 500, p++));
        }
        for (int i = 0; i < 6; i++) {
            portrait.add(new Portrait(this, 125 + i * 600, 800, p++));
        }
        portrait.add(new Portrait(this, 3200, 350, p++));
    }

    /**
     * Adds pets by diamond count, each step only when all earlier pets exist, so repeated calls
     * add only newly earned pets and never duplicates. With 12 diamonds the first call adds pets
     * 0, 1 and 2 and stops at the 15 needed for pet 3; if a later call sees 31 it adds pets 3 and
     * 4. Pets are never removed when diamonds drop.
     */
    private void spawnPets() {
        if (pet.size < 1)
            pet.add(new Pet(this, 100, 100, 0));
        if (pet.size < 2 && diamonds > 4)
            pet.add(new Pet(this, 300, 200, 1));
        if (pet.size < 3 && diamonds > 9)
            pet.add(new Pet(this, 1000, 200, 2));
        if (pet.size < 4 && diamonds > 14)
            pet.add(new Pet(this, 2000, 500, 3));
        if (pet.size < 5 && diamonds > 29)
            pet.add(new Pet(this, 3000, 200, 4));
        if (pet.size < 6 && diamonds > 49)
            pet.add(new Pet(this, 2500, 500, 5));
    }

    public void update(float delta) {
        this.delta = delta;

        // Scales screen pixels to the 800x480 virtual screen and flips y, since input y grows
        // downward. The x line uses integer division, so on a 1600 wide screen a touch at 801
        // gives 400, not 400.5; on a 1600x960 screen a touch at (800, 240) gives x 400, y 360.
        x = Gdx.input.getX() * 800 / Gdx.graphics.getWidth();
        y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();

        justTouched = Gdx.input.justTouched();

        // While a minigame runs, the hub's portraits, buttons and camera are not updated at all.
        if (miniGame)
            updateActiveMiniGame();
        else {
            mouse.set(x, Gdx.graphics.getHeight() - y, 0);
            cam.unproject(mouse);

            // On desktop only, prints the UI and world coordinates of each tap.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop && justTouched) {
                System.out.println("UI x: " + x + " y: " + y + "\nMouse x: " + mouse.x + " y: " + mouse.y);
            }

            // The coin animation runs in the hub and in the shop, but not during a minigame.
            updateCoin();
            // An open shop freezes the hub and only the shop is updated.
            if (!shop.active) {
                for (Portrait p : portrait) {
                    p.update(delta);
                    // Entry needs the avatar's position inside the portrait, enough diamonds for
                    // that game, and no zoom already in progress.
                    if (p.bounds.contains(moy.pos) && diamonds >= Portrait.DIAMONDS_NEEDED[p.game] && !enteringMini) {
                        moy.enterMiniGame(p.game);
                        // Aims the zoom at a fixed offset of 80,94 from the portrait's position.
                        zoomTar.set(p.pos.x + 80, p.pos.y + 94);
                    }
                }
                for (Pet p : pet) {
                    p.update(delta);
                }
                moy.update(delta);

                // Only the first circle containing the touch acts; the rate circle is ignored once
                // the app is rated, matching the icon being hidden in draw.
                if (justTouched) {
                    if (shopCirc.contains(x, y))
                        shop.loadShop();
                    else if (soundCirc.contains(x, y))
                        soundOn = !soundOn;
                    else if (rateCirc.contains(x, y) && !ratedApp) {
                        // On yes the flag is flushed at once so the prompt and icon stay gone even
                        // if saveData never runs; on no nothing changes and the icon remains.
                        communicator.confirm(new ConfirmInterface() {
                            @Override
                            public void yes() {
                                ratedApp = true;
                                prefs.putBoolean("ratedApp", true);
                                prefs.flush();
                                communicator.openURL("market://details?id=com.example.app");
                            }

                            @Override
                            public void no() {
                            }
                        }, lang.rate_game);
                    }
                }

                // Camera movement runs only in the hub with the shop closed.
                updateCamera();
            } else
                shop.update(delta);
        }
    }

    /**
     * Checks the games in a fixed order and updates only the first one found active; if none is
     * active the frame does nothing.
     */
    private void updateActiveMiniGame() {

        if (jumpGame.active)
            jumpGame.update(delta);
        else if (skiGame.active)
            skiGame.update(delta);
        else if (basketGame.active)
            basketGame.update(delta);
        else if (simonGame.active)
            simonGame.update(delta);
        else if (pongGame.active)
            pongGame.update(delta);
        else if (falldownGame.active)
            falldownGame.update(delta);
        else if (mathGame.active)
            mathGame.update(delta);
        else if (wackGame.active)
            wackGame.update(delta);
        else if (golfGame.active)
            golfGame.update(delta);
        else if (skatingGame.active)
            skatingGame.update(delta);
        else if (submarineGame.active)
            submarineGame.update(delta);
        else if (bubbleGame.active)
            bubbleGame.update(delta);
        else if (blockGame.active)
            blockGame.update(delta);
        else if (danceGame.active)
            danceGame.update(delta);
        else if (fruitGame.active)
            fruitGame.update(delta);
        else if (footballGame.active)
            footballGame.update(delta);
        else if (beeGame.active)
            beeGame.update(delta);
        else if (trampolineGame.active)
            trampolineGame.update(delta);
        else if (copterGame.active)
            copterGame.update(delta);
        else if (drawGame.active)
            drawGame.update(delta);
        else if (snakeGame.active)
            snakeGame.update(delta);
        else if (tileGame.active)
            tileGame.update(delta);
        else if (matchGame.active)
            matchGame.update(delta);
    }

    /**
     * Takes a game number 0 to 22, the same numbers the portraits are built with. miniGame is set
     * before the switch so the next update dispatches to the game. A number outside that range
     * loads instructions and music but activates no game.
     */
    public void loadGame(int game) {

        assets.loadInstructions(game);
        miniGame = true;
        assets.loadMusic(1);

        switch (game) {
        case 0:
            assets.loadJumpGame(true);
            // Every game but pong (5) and submarine (11) runs in portrait; reset comes before
            // active so state is cleared before its first update.
            setOrientation(true);
            jumpGame.reset();
            jumpGame.active = true;
            break;
        case 1:
            assets.loadSkiGame(true);
            setOrientation(true);
            skiGame.reset();
            skiGame.active = true;
            break;
        case 2:
            assets.loadBasket(true);
            setOrientation(true);
            basketGame.reset();
            basketGame.active = true;
            break;
        case 3:
            assets.loadFootballGame(true);
            setOrientation(true);
            footballGame.reset();
            footballGame.active = true;
            break;
        case 4:
            assets.loadSimon(true);
            setOrientation(true);
            simonGame.reset();
            simonGame.active = true;
            break;
        case 5:
            assets.loadPong(true);
            setOrientation(false);
            pongGame.reset();
            pongGame.active = true;
            break;
        case 6:
            assets.loadFalldown(true);
            setOrientation(true);
            falldownGame.reset();
            falldownGame.active = true;
            break;
        case 7:
            assets.loadMath(true);
            setOrientation(true);
            mathGame.reset();
            mathGame.active = true;
            break;
        case 8:
            assets.loadWackGame(true);
            setOrientation(true);
            wackGame.reset();
            wackGame.active = true;
            break;
        case 9:
            assets.loadGolfGame(true);
            setOrientation(true);
            golfGame.reset();
            golfGame.active = true;
            break;
        case 10:
            assets.loadSkatingGame(true);
            setOrientation(true);
            skatingGame.reset();
            skatingGame.active = true;
            break;
        case 11:
            assets.loadSubmarine(true);
            setOrientation(false);
            submarineGame.reset();
            submarineGame.active = true;
            break;
        case 12:
            assets.loadFruitGame(true);
            setOrientation(true);
            fruitGame.reset();
            fruitGame.active = true;
            break;
        case 13:
            assets.loadBeeGame(true);
            setOrientation(true);
            beeGame.reset();
            beeGame.active = true;
            break;
        case 14:
            assets.loadBubble(true);
            setOrientation(true);
            bubbleGame.reset();
            bubbleGame.active = true;
            break;
        case 15:
            assets.loadBlockGame(true);
            setOrientation(true);
            blockGame.reset();
            blockGame.active = true;
            break;
        case 16:
            assets.loadDanceGame(true);
            setOrientation(true);
            danceGame.reset();
            danceGame.active = true;
            break;
        case 17:
            assets.loadTrampolineGame(true);
            setOrientation(true);
            trampolineGame.reset();
            trampolineGame.active = true;
            break;
        case 18:
            assets.loadTileGame(true);
            setOrientation(true);
            tileGame.reset();
            tileGame.active = true;
            break;
        case 19:
            assets.loadCopterGame(true);
            setOrientation(true);
            copterGame.reset();
            copterGame.active = true;
            break;
        case 20:
            assets.loadDrawGame(true);
            setOrientation(true);
            drawGame.reset();
            drawGame.active = true;
            break;
        case 21:
            assets.loadSnakeGame(true);
            setOrientation(true);
            snakeGame.reset();
            snakeGame.active = true;
            break;
        case 22:
            assets.loadMatchGame(true);
            setOrientation(true);
            matchGame.reset();
            matchGame.active = true;
            break;
        }
    }

    /**
     * Returns to the hub: hub music, any pets newly earned with diamonds won, cleared flags,
     * landscape orientation, the avatar told it left, and a possible ad.
     */
    public void disposeMiniGame() {
        delay = 0.5f;
        assets.loadMusic(0);
        spawnPets();
        enteringMini = false;
        miniGame = false;
        setOrientation(false);
        moy.leftMiniGame();

        showInterstitial();
    }

    /**
     * Sets the batch to a 480x800 or 800x480 virtual screen and tells the platform through the
     * communicator to match.
     */
    private void setOrientation(boolean portrait) {
        if (portrait) {
            batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
        } else {
            batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        }
        communicator.setOrientation(portrait);
    }

    /**
     * While entering a minigame, zoom shrinks by 0.6 per second and the camera eases 4% of the way
     * to zoomTar each frame; otherwise zoom snaps back to 1 and the camera eases 8% toward the
     * avatar. The lerp factors are per frame, not scaled by delta.
     */
    private void updateCamera() {
        if (enteringMini)
            cam.zoom -= delta * 0.6f;
        else if (cam.zoom < 1)
            cam.zoom = 1;

        tmp.set(cam.position.x, cam.position.y);
        if (enteringMini)
            tmp.lerp(zoomTar, 0.04f);
        else
            tmp.lerp(moy.pos, 0.08f);

        // The visible half-width is 400 times zoom in a world 4096 wide, so x is kept within
        // 400*zoom and 4096 minus 400*zoom: 400 to 3696 at zoom 1, 200 to 3896 at zoom 0.5.
        cam.position.x = tmp.x;
        cam.position.y = tmp.y;

        // keep the camera inside the world bounds for the current zoom
        if (cam.position.x < cam.zoom * 400)
            cam.position.x = cam.zoom * 400;
        else if (cam.position.x > 400 - cam.zoom * 400 + 3696)
            cam.position.x = 400 - cam.zoom * 400 + 3696;

        // Same rule vertically in a world 1024 high with half-height 240 times zoom: y stays
        // within 240 to 784 at zoom 1.
        if (cam.position.y < cam.zoom * 240)
            cam.position.y = cam.zoom * 240;
        else if (cam.position.y > 240 - cam.zoom * 240 + 784)
            cam.position.y = 240 - cam.zoom * 240 + 784;

        // Rebuilds cam.combined, which draw uses for the world pass.
        cam.update();
    }

    /**
     * A full-size shop (size 1) draws only itself and the counters and returns. Otherwise the
     * world is drawn through the camera, then the controls, icons, shop overlay and counters on a
     * fixed 800x480 projection.
     */
    public void draw() {
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        batch.begin();
        if (shop.active && shop.size == 1) {
            shop.draw();
            drawCoins();
            batch.end();

            return;
        } else
            batch.end();
        batch.begin();
        batch.setProjectionMatrix(cam.combined);

        // The sky is opaque, so blending is off for its four 1024-wide tiles, which span the
        // 4096-wide world.
        batch.disableBlending();
        batch.draw(assets.skyR, 0, 0, assets.w(assets.skyR), assets.h(assets.skyR));
        batch.draw(assets.skyR, 1024, 0, assets.w(assets.skyR), assets.h(assets.skyR));
        batch.draw(assets.skyR, 2048, 0, assets.w(assets.skyR), assets.h(assets.skyR));
        batch.draw(assets.skyR, 3072, 0, assets.w(assets.skyR), assets.h(assets.skyR));
        batch.enableBlending();

        // Mountains go after the sky and before the world layers, so they sit between them.
        drawParallaxMountains();

        batch.draw(assets.worldR[0], 0, 42, assets.w(assets.worldR[0]), assets.h(assets.worldR[0]));
        batch.draw(assets.worldR[1], 1024, 30, assets.w(assets.worldR[1]), assets.h(assets.worldR[1]));
        batch.draw(assets.worldR[2], 2048, 33, assets.w(assets.worldR[2]), assets.h(assets.worldR[2]));
        batch.draw(assets.worldR[3], 3072, 59, assets.w(assets.worldR[3]), assets.h(assets.worldR[3]));

        batch.draw(assets.petHouseR, 2800, 90, assets.w(assets.petHouseR), assets.h(assets.petHouseR));

        batch.draw(assets.groundR, 0, -15, 1024, 128);
        batch.draw(assets.groundR, 1024, -15, 1024, 128);
        batch.draw(assets.groundR, 2048, -15, 1024, 128);
        batch.draw(assets.groundR, 3072, -15, 1024, 128);

        for (Portrait p : portrait)
            p.draw();

        // Sleeping pets are drawn behind the avatar, awake pets in front of it.
        for (Pet p : pet)
            if (p.sleeping)
                p.draw();

        moy.draw();

        for (Pet p : pet)
            if (!p.sleeping)
                p.draw();

        batch.end();
        // Ending the batch flushes the world sprites with the camera matrix; begin then uses the
        // fixed 800x480 matrix for the UI.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
        batch.begin();

        // Movement buttons are drawn half transparent; the colour is reset so the icons after them
        // are opaque.
        batch.setColor(1, 1, 1, 0.5f);
        batch.draw(assets.button_leftR, 5, 3, assets.w(assets.button_leftR) * .9f, assets.h(assets.button_leftR) * .9f);
        batch.draw(assets.button_rightR, 155, 3, assets.w(assets.button_rightR) * .9f, assets.h(assets.button_rightR) * .9f);
        batch.draw(assets.button_upR, 665, 3, assets.w(assets.button_upR) * .9f, assets.h(assets.button_upR) * .9f);
        batch.setColor(1, 1, 1, 1);

        batch.draw(assets.icon_shopR, 720, 410, assets.w(assets.icon_shopR), assets.h(assets.icon_shopR));
        if (soundOn)
            batch.draw(assets.soundOnR, 725, 336, assets.w(assets.soundOnR), assets.h(assets.soundOnR));
        else
            batch.draw(assets.soundOffR, 725, 336, assets.w(assets.soundOffR), assets.h(assets.soundOffR));
        if (!ratedApp)
            batch.draw(assets.icon_rateR, 724, 248, assets.w(assets.icon_rateR), assets.h(assets.icon_rateR));

        if (shop.active)
            shop.draw();
        drawCoins();
        batch.end();
    }

    /**
     * Shows coins and diamonds at the top left at font scale 0.8, with the coin icon on its
     * current frame.
     */
    private void drawCoins() {
        assets.font.getData().setScale(0.8f);
        assets.font.setColor(1, 1, 1, 1);
        assets.font.draw(batch, Integer.toString(coins), 58, 470);
        assets.font.draw(batch, Integer.toString(diamonds), 58, 420);

        batch.draw(assets.coinR[coinF], 5, 430, assets.w(assets.coinR[coinF]), assets.h(assets.coinR[coinF]));
        batch.draw(assets.diamondR, 5, 385, assets.w(assets.diamondR) * 0.8f, assets.h(assets.diamondR) * 0.8f);
    }

    /**
     * Moves the mountains a quarter as far as the camera, in the same direction, so on screen they
     * slide at three quarters of the ground's speed. If the camera moves 40 right, mountainX grows
     * by 10 and the mountains shift 30 left on screen against 40 for the ground. The offset
     * changes after drawing, so it shows on the next frame.
     */
    private void drawParallaxMountains() {
        float camDelta = cam.position.x - prevCam;
        prevCam = cam.position.x;
        float camDeltaY = cam.position.y - prevCamY;
        prevCamY = cam.position.y;

        batch.draw(assets.mountainsR, mountainX, mountainY, assets.w(assets.mountainsR), assets.h(assets.mountainsR));
        batch.draw(assets.mountainsR, mountainX + 1024, mountainY, assets.w(assets.mountainsR), assets.h(assets.mountainsR));
        batch.draw(assets.mountainsR, mountainX + 2048, mountainY, assets.w(assets.mountainsR), assets.h(assets.mountainsR));
        batch.draw(assets.mountainsR, mountainX + 3072, mountainY, assets.w(assets.mountainsR), assets.h(assets.mountainsR));
        mountainX += camDelta / 4;
        mountainY += camDeltaY / 4;
    }

    /**
     * Moves each channel toward its target by delta times its speed and clamps at the target so it
     * never overshoots. At delta 0.016, channel 1 gains 0.048 per call and reaches 1 from 0 in
     * about 21 calls.
     */
    public void setAlpha() {
        for (int i = 0; i < alpha.length; i++) {
            if (targetAlpha[i] < alpha[i]) {
                alpha[i] -= delta * ALPHA_SPEED[i];
                if (alpha[i] <= targetAlpha[i])
                    alpha[i] = targetAlpha[i];
            } else if (targetAlpha[i] > alpha[i]) {
                alpha[i] += delta * ALPHA_SPEED[i];
                if (alpha[i] >= targetAlpha[i])
                    alpha[i] = targetAlpha[i];
            }
        }
    }

    /**
     * Saves the shop first, then counters, gear and sound, and commits them all with one flush;
     * ratedApp is stored separately when the player agrees to rate.
     */
    public void saveData() {
        shop.saveData();
        prefs.putInteger("diamonds", diamonds);
        prefs.putInteger("coins", coins);
        prefs.putInteger("gear", moy.gear);
        prefs.putBoolean("soundOn", soundOn);
        prefs.flush();
    }

    /**
     * Time builds up until it passes COIN_CD, then resets to zero, dropping any leftover. At delta
     * 0.05 the frame advances every second call.
     */
    private void updateCoin() {
        coinT += delta;

        if (coinT > COIN_CD) {
            coinT = 0;
            coinF++;
            if (coinF > 9)
                coinF = 0;
        }
    }

    /**
     * Seconds since the coin frame last advanced.
     */
    private float coinT;

    /**
     * Shows an interstitial only when adTimer is below zero, then sets it back to ADS_CD.
     */
    public void showInterstitial() {
        if (adTimer < 0) {
            communicator.showInterstitial();
            adTimer = ADS_CD;
        }
    }
}
