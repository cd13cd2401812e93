/*
 * Loads, stores and hands out the images, font, Spine skeletons, sounds and music that the rest of
 * the game reads straight from these package-private fields. The constructor loads a
 * loading-screen image at once and queues the shared assets in an AssetManager. update is then
 * called each frame: it advances the manager, draws a progress bar, and once loading ends and a
 * short fade has run, it resolves every queued asset into fields through createTextureRegions and
 * frees the loading-screen resources. Each mini-game's sheet is instead created by its loadX(true)
 * and disposed by loadX(false), so its regions are usable only between those two calls. loadMusic
 * swaps the active music track.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.ArrayList;

public class AssetLoader {

    /**
     * Scale factors from the 800x480 layout to the real screen, computed once when the class is
     * initialised, so Gdx.graphics must already exist by then; for example a 1600x960 screen gives
     * Sx = Sy = 2, and a later window resize does not change them.
     */
    protected static final float Sx = Gdx.graphics.getWidth() / 800f;
    protected static final float Sy = Gdx.graphics.getHeight() / 480f;

    /**
     * Set to true by update in the same step that fills the asset fields, so none of those fields
     * should be read before it is true.
     */
    public boolean done;
    /**
     * alpha is the loading screen's opacity, from 1 down to 0; alphaCD is the wait in seconds
     * between the end of loading and the start of the fade.
     */
    float alpha = 1, alphaCD = 0.5f;

    BitmapFont font;
    Texture fontT, blackT, whiteT;
    /**
     * Lengths here are the loop bounds used in createTextureRegions: moyR takes moy0..moy4, coinR
     * coin0..coin9 and iconGameR iconGame0..iconGame22, while the four worldR slots come from
     * world0.png to world3.png.
     */
    TextureRegion[] worldR = new TextureRegion[4], moyR = new TextureRegion[5],
            coinR = new TextureRegion[10], iconGameR = new TextureRegion[23];
    TextureRegion skyR, mountainsR, groundR, blackR, whiteR,
            portrait_frameR, portrait_closedR, portrait_lockR, portrait_propR,
            button_rightR, button_leftR, button_upR,
            icon_shopR, icon_rateR, haloR,
            witch_broomR, witch_hatR,
            farmHat_propR, farmHatR,
            cap_propR, capR,
            saucerR, rugR, car_cloudR,
            pot_propR, potR,
            steam_propR, steam_hatR,
            shopEquippedR,
            petHouseR,
            lifeR, basketScoreR, basketDotR, muzzleFireR, diamondR;
    TextureRegion[] fruitSplashR = new TextureRegion[5], vikingR = new TextureRegion[4],
            wingR = new TextureRegion[4], simonLidR = new TextureRegion[4];
    TextureRegion[] yellowPetR = new TextureRegion[5],redPetR = new TextureRegion[5],
            squarePetR = new TextureRegion[5], longPetR = new TextureRegion[5],
            pinkPetR = new TextureRegion[5], purplePetR = new TextureRegion[5];
    /**
     * Rows are the same array objects as the six pet fields, so filling those arrays fills this
     * table; the row order is yellow, square, long, red, pink, purple, which differs from the
     * order of the field declarations above.
     */
    TextureRegion[][] petTexture = {yellowPetR, squarePetR, longPetR, redPetR, pinkPetR, purplePetR};
    TextureAtlas items;
    Texture instructionsT, picT, drawT, danceT, danceMoyT, shopT,
            blockT, footballT, tileT, matchT, snakeT, fruitT,basketT,
            submarineT, pongT, skiT, beeT, wackT, wackOverlayT,golfT,
            mathT, falldownT,skatingT,jumpT,trampolineT,copterT,simonT,bubbleT;
    TextureRegion instructionsR, golfBallR,golfHoleR,golfArrowR,
            snakeBk, snakeHeadR, snakeBlinkR, snakeBodyR, snakeAppleR,
            danceBallR, danceOverlayR,
            danceScoreR, fruitBk, fruitScoreR, basketBk, basketHoopR,
            basketR,wackHammerR,wackGoodR,wackEvilR,pong_paddleR, pong_enemyR, pong_ballR,
            copterR, copterGroundR, copterPoleR, copterBkR, propellerR, simonBk,simonRedR, simonGreenR,
            footballBk, footballSpikesR, footballDotR, footballR, footballBopperR,footballBopperAirR,
            footballGoalR, footballScoreR, blockCloudR, recordR, danceMoyR[] = new TextureRegion[5],
            falldownBk, falldownPlatformR, falldownMoyR, falldownAirR,skatingSliderR, skatingConeR,
            wallR,floorR,handR,bodyR, danceArrowR[] = new TextureRegion[4];
    TextureRegion jumpHeavenR, jumpBk, jumpPlatformR;
    TextureRegion skatingOverlayR,mathTargetR,mathScoreR,mathBk;
    TextureRegion[] skatingCarR = new TextureRegion[2];
    TextureRegion golfBk;
    TextureRegion submarinePlayerR, submarineEnemyR, submarineBk, submarineExplosionR;
    TextureRegion submarineShotR;
    TextureRegion jumpScoreR,matchScoreR,tileScoreR,fortuneArrowR;
    TextureRegion fortuneIconR, jumpMoyR, jumpPlatformWeakR;
    TextureRegion bandageR;

    Sound flapS, arrow_d, arrow_l, arrow_r, arrow_u,crane_openS, yeahS,
            yippieS, landS, draw_correctS, pongS, mathS, blockImpactS;

    Texture customAdT;
    TextureRegion customAdR;

    Sound throwS;

    TextureRegion age_barR;

    TextureRegion matchBk, matchRainbowR,matchClockR;
    /**
     * Index i of matchGlowR is the glow cut for the fruit at index i of matchFruitR; both are
     * filled by loadMatchGame.
     */
    TextureRegion[] matchFruitR = new TextureRegion[6], matchGlowR = new TextureRegion[6];

    Music music, activeMusic;
    /**
     * Three mini-game tracks, queued as mg_music_0 to mg_music_2; loadMusic(1) picks one of them
     * at random.
     */
    Music[] mg_music = new Music[3];

    Sound submarineExplosionS, missileS, submarineLaserS;

    Sound[] fruitSplashS = new Sound[3],propS = new Sound[3], wackS = new Sound[2];

    TextureRegion age_bkR;

    Sound comboS, stoneS,treeS,happyS,heavenS,bee_smackS,coinS,jumpS,portalS,victoryS,
            golf_goalS,golf_bounceS,golf_putS,snake_biteS,boat_collision,buy_itemS;

    /**
     * Parsed in createTextureRegions from each skeleton.json against its atlas, which the manager
     * loads.
     */
    SkeletonData victLandData;
    SkeletonData victPortData;
    SkeletonData blockData;

    TextureRegion trampolineBk,trampolineScoreR;
    TextureRegion[] trampolineBtn = new TextureRegion[4];
    TextureRegion trampolineMoy, trampolineBubble;

    /**
     * g supplies the random generator gen that loadMusic uses.
     */
    Game g;
    SpriteBatch batch;
    /**
     * The loading image is made with new Texture and not through the manager, so it is ready at
     * once and can be drawn while the manager is still working; disposeLoading frees it.
     */
    Texture loadingScreenT;
    TextureRegion loadingScreenR, loadingProgressR;
    public AssetManager manager;

    ArrayList<Texture> activeTextures = new ArrayList<>();

    /**
     * Only the loading image and the batch are created here; each manager.load call just queues a
     * path and type, and the actual reading happens step by step in update.
     */
    public AssetLoader(Game g) {
        this.g = g;
        batch = new SpriteBatch();

        loadingScreenT = new Texture(Gdx.files.internal("loadingscreen.png"));
        loadingScreenT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The full-screen picture takes the top 800x480 of the sheet, and the 380x30 bar sits just
        // below it at y 482.
        loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 800, 480);
        loadingProgressR = new TextureRegion(loadingScreenT, 0, 482, 380, 30);


        manager = new AssetManager();

        // Linear filtering chosen at load time; only font.png is queued with this parameter, while
        // other textures keep their default filter unless set later.
        TextureLoader.TextureParameter param = new TextureLoader.TextureParameter();
        param.minFilter = Texture.TextureFilter.Linear;
        param.magFilter = Texture.TextureFilter.Linear;

        manager.load("world0.png", Texture.class);
        manager.load("world1.png", Texture.class);
        manager.load("world2.png", Texture.class);
        manager.load("world3.png", Texture.class);
        manager.load("sky.png", Texture.class);
        manager.load("ground.png", Texture.class);
        manager.load("mountains.png", Texture.class);

        // The three skeleton atlases are paired with their skeleton.json files in
        // createTextureRegions; the paths there must match these exactly, since manager.get throws
        // for a path that was never queued.
        manager.load("block/skeleton.atlas", TextureAtlas.class);

        manager.load("vict_portrait/skeleton.atlas", TextureAtlas.class);
        manager.load("vict_landscape/skeleton.atlas", TextureAtlas.class);

        manager.load("font.png", Texture.class, param);
        manager.load("blackT.png", Texture.class);
        manager.load("whiteT.png", Texture.class);

        manager.load("items.pack", TextureAtlas.class);

        manager.load("sounds/music.ogg", Music.class);
        // Builds mg_music_0.ogg to mg_music_2.ogg, matching the three slots of mg_music.
        for(int i=0;i<3;i++) {
            manager.load("sounds/mg_music_"+i+".ogg", Music.class);
        }

        manager.load("sounds/flap.ogg", Sound.class);

        manager.load("sounds/arrow_d.ogg", Sound.class);
        manager.load("sounds/arrow_l.ogg", Sound.class);
        manager.load("sounds/arrow_r.ogg", Sound.class);
        manager.load("sounds/arrow_u.ogg", Sound.class);

        manager.load("sounds/yippie.ogg", Sound.class);
        manager.load("sounds/happy.ogg", Sound.class);
        manager.load("sounds/portal.ogg", Sound.class);
        manager.load("sounds/draw_correct.ogg", Sound.class);
        manager.load("sounds/submarineExplosion.ogg", Sound.class);
        manager.load("sounds/golf_goal.ogg", Sound.class);
        manager.load("sounds/golf_put.ogg", Sound.class);
        manager.load("sounds/golf_bounce.ogg", Sound.class);
        manager.load("sounds/snake_bite.ogg", Sound.class);
        manager.load("sounds/boat_collision.ogg", Sound.class);
        manager.load("sounds/submarineLaser.ogg", Sound.class);

        manager.load("sounds/block/impact.ogg", Sound.class);
        manager.load("sounds/block/crane_open.ogg", Sound.class);

        manager.load("sounds/yeah.mp3", Sound.class);
        manager.load("sounds/football/ball_throw.ogg", Sound.class);
        manager.load("sounds/football/ball_land.ogg", Sound.class);

        manager.load("sounds/smack_bee_game.mp3", Sound.class);

        manager.load("sounds/platform/coin.ogg", Sound.class);
        manager.load("sounds/platform/heaven.ogg", Sound.class);
        manager.load("sounds/platform/jump.ogg", Sound.class);

        manager.load("sounds/victory.ogg", Sound.class);

        manager.load("sounds/pong.ogg", Sound.class);
        manager.load("sounds/math.ogg", Sound.class);

        manager.load("sounds/missile.ogg", Sound.class);

        manager.load("sounds/fruit/combo.mp3", Sound.class);
        manager.load("sounds/fruit/stone_hit.ogg", Sound.class);

        manager.load("sounds/copter/tree.ogg", Sound.class);

        // Queues splash0..2 and prop0..2, which fill the three slots of fruitSplashS and propS.
        for (int i = 0; i < 3; i++) {
            manager.load("sounds/fruit/splash" + i + ".ogg", Sound.class);
            manager.load("sounds/copter/prop" + i + ".ogg", Sound.class);
        }
        // wack0 and wack1 fill the two slots of wackS.
        for(int i=0;i<2;i++){
            manager.load("sounds/wack"+i+".ogg", Sound.class);
        }
    }

    /**
     * Called each frame while loading. After the manager reports that all assets are loaded, the
     * wait runs out and the fade starts. At delta = 1/60 s the 0.5 s wait lasts 30 frames, then
     * alpha falls by 0.02 per frame and goes below 0 after about 50 more frames. At that point the
     * fields are resolved, done becomes true, and the loading batch and texture are disposed. A
     * call after that would draw with the disposed batch.
     */
    public void update(float delta) {

        // Each AssetManager.update call loads a further step of the queue; the second call below
        // both loads more and reports whether the queue is finished.
        manager.update();
        renderLoadingScreen();

        if (manager.update()) {

            alphaCD -= delta;

            if (alphaCD <= 0) {

                // Fades at 1.2 per second, so the full fade from 1 to 0 takes about 0.83 s.
                alpha -= 1.2f * delta;

                if (alpha < 0) {

                    alpha = 0;
                    // Runs only once the manager reports it is finished, because manager.get
                    // throws for an asset that has not loaded yet.
                    createTextureRegions();
                    done = true;
                    disposeLoading();
                }
            }
        }
    }

    /**
     * Width of a region in source pixels, as a float for sizing draws; h below gives the height
     * the same way.
     */
    public float w(TextureRegion r) {
        return r.getRegionWidth();
    }

    public float h(TextureRegion r) {
        return r.getRegionHeight();
    }

    /**
     * Draws the loading picture stretched over the whole screen, then the bar. While alpha is 1
     * the opaque picture is drawn with blending off; during the fade the tint's alpha fades both
     * picture and bar. The bar's width grows with getProgress, from 0 to 1: at progress 0.5 on an
     * 800-wide screen it is 380 * 0.5 * 1 = 190 px wide, starting at x = 210.
     */
    public void renderLoadingScreen() {
        batch.begin();

        if (alpha == 1) {
            batch.disableBlending();
        } else {
            batch.setColor(1, 1, 1, alpha);
        }

        batch.draw(loadingScreenR, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // Blending is turned back on before the bar so its transparent edges mix with the picture,
        // and so later batch users do not inherit the disabled state.
        batch.enableBlending();
        batch.draw(loadingProgressR, 210 * Sx, 118 * Sy, 380 * manager.getProgress() * Sx, 30 * Sy);
        batch.setColor(1, 1, 1, alpha);

        batch.end();
    }

    /**
     * Same pattern for each loadX method below: true reads the sheet from internal files
     * synchronously and cuts regions at fixed pixel rectangles; false disposes the sheet. The
     * regions still point at it afterward, so they must not be drawn until the next load. Calling
     * false before any true throws NullPointerException, because the texture field is still null.
     */
    public void loadTileGame(boolean load){
        if(load){
            tileT = new Texture(Gdx.files.internal("tileGame.png"));
            tileT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The 480x800 portrait background sits at the sheet's origin, and the sprites lie
            // below it from y 800 down.
            tileBk= new TextureRegion(tileT, 0, 0, 480, 800);
            tileTouchedR= new TextureRegion(tileT, 171, 816, 124, 204);
            tileUntouchedR= new TextureRegion(tileT, 15, 816, 124, 204);
        }else{
            tileT.dispose();
        }
    }

    /**
     * Six 62x62 fruit cells lie in one row near y 927, indexed left to right 0..5; each glow cell
     * above that row has its own slightly different size.
     */
    public void loadMatchGame(boolean load){
        if(load){
            matchT = new Texture(Gdx.files.internal("matchGame.png"));
            matchT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            matchBk= new TextureRegion(matchT, 0, 0, 480, 800);
            matchRainbowR= new TextureRegion(matchT, 449, 929, 62, 62);
            matchFruitR[0] = new TextureRegion(matchT, 7, 925, 62, 62);
            matchFruitR[1] = new TextureRegion(matchT, 86, 927, 62, 62);
            matchFruitR[2] = new TextureRegion(matchT, 163, 927, 62, 62);
            matchFruitR[3] = new TextureRegion(matchT, 238, 927, 62, 62);
            matchFruitR[4] = new TextureRegion(matchT, 311, 927, 62, 62);
            matchFruitR[5] = new TextureRegion(matchT, 382, 927, 62, 62);
            matchGlowR[0] = new TextureRegion(matchT, 11, 824, 74, 72);
            matchGlowR[1] = new TextureRegion(matchT, 95, 818, 77, 79);
            matchGlowR[2] = new TextureRegion(matchT, 182, 824, 74, 75);
            matchGlowR[3] = new TextureRegion(matchT, 262, 820, 77, 78);
            matchGlowR[4] = new TextureRegion(matchT, 343, 817, 76, 78);
            matchGlowR[5] = new TextureRegion(matchT, 426, 819, 78, 77);
        }else{
            matchT.dispose();
        }
    }

    /**
     * No setFilter here, so the ski sheet keeps libGDX's default Nearest filtering and looks
     * blockier when scaled than the Linear sheets.
     */
    public void loadSkiGame(boolean load){
        if(load){
            skiT = new Texture(Gdx.files.internal("ski.png"));
            skiBk = new TextureRegion(skiT, 0, 0, 480, 800);
            skiMoyR = new TextureRegion(skiT, 420, 876, 59, 105);
            skiCoinR = new TextureRegion(skiT, 333, 915, 45, 28);
            skiTreeR = new TextureRegion(skiT, 219, 856, 79, 137);
            skiCabinR = new TextureRegion(skiT, 29, 856, 159, 142);
        }else{
            skiT.dispose();
        }
    }

    /**
     * Assigned only in loadSkiGame.
     */
    TextureRegion skiBk;
    TextureRegion skiMoyR;
    TextureRegion skiCabinR;
    TextureRegion skiTreeR;
    TextureRegion skiCoinR;

    TextureRegion blockBkR;
    TextureRegion blockOpenR;
    TextureRegion blockClosedR;
    public void loadBlockGame(boolean load){
        if(load){
            blockT = new Texture(Gdx.files.internal("blockGame.png"));
            blockT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // This background is only 338 px tall; the crane's open and closed frames sit lower on
            // the sheet.
            blockBkR = new TextureRegion(blockT, 0, 0, 480, 338);
            blockOpenR = new TextureRegion(blockT, 0, 473, 415, 239);
            blockClosedR = new TextureRegion(blockT, 14, 710, 333, 314);
        }else{
            blockT.dispose();
        }
    }

    /**
     * Disposes the current instructions texture if one exists, then loads
     * instructions/instructionsN.png for index N; an index of -1 only frees the old one. Only the
     * top-left 512x512 of the file is used.
     */
    public void loadInstructions(int index){
        if(instructionsT != null){
            instructionsT.dispose();
        }
        if(index != -1){
            instructionsT = new Texture(Gdx.files.internal("instructions/instructions"+index+".png"));
            instructionsR = new TextureRegion(instructionsT, 0, 0, 512, 512);
        }
    }
    /**
     * The shop screen is a single 800x480 landscape region covering the whole sheet area.
     */
    public void loadShop(boolean load){
        if(load){
            shopT = new Texture(Gdx.files.internal("shop.png"));
            shopT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            shopR = new TextureRegion(shopT, 0, 0, 800, 480);
        }else{
            shopT.dispose();
        }
    }

    TextureRegion shopR;
    TextureRegion[] fruitR = new TextureRegion[5];

    public void loadFruitGame(boolean load){
        if(load){
            fruitT = new Texture(Gdx.files.internal("fruitGame.png"));
            fruitT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            fruitBk = new TextureRegion(fruitT, 0, 0, 480, 800);
            // Five fruit kinds with different sizes, indexed 0..4; their splash images come from
            // the items atlas as fruitSplash0..4.
            fruitR[0] = new TextureRegion(fruitT, 101,804, 109,115);
            fruitR[1] = new TextureRegion(fruitT, 206,906, 90,113);
            fruitR[2] = new TextureRegion(fruitT, 297,803, 107,140);
            fruitR[3] = new TextureRegion(fruitT, 410,896, 100,126);
            fruitR[4] = new TextureRegion(fruitT, 2,911, 114, 110);
        }else{
            fruitT.dispose();
        }
    }

    public void loadBubble(boolean load){
        if(load){
            bubbleT = new Texture(Gdx.files.internal("bubble.png"));
            bubbleT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            bubbleBk = new TextureRegion(bubbleT, 0, 0, 480, 800);
            // Six 50x50 balls in two rows: indices 0-3 at y 855 and 4-5 at y 915, all fixed to the
            // sheet layout.
            bubbleBallR[0] = new TextureRegion(bubbleT, 249, 855, 50, 50);
            bubbleBallR[1] = new TextureRegion(bubbleT, 314,855, 50, 50);
            bubbleBallR[2] = new TextureRegion(bubbleT, 379,855, 50,50);
            bubbleBallR[3] = new TextureRegion(bubbleT, 449,855, 50, 50);
            bubbleBallR[4] = new TextureRegion(bubbleT, 249,915, 50, 50);
            bubbleBallR[5] = new TextureRegion(bubbleT, 314,915, 50,50);
            // The cannon comes in two layers, cut side by side at the same height.
            cannon_overR = new TextureRegion(bubbleT, 19, 816, 72, 104);
            cannon_underR = new TextureRegion(bubbleT, 114, 816, 72, 104);
            bubbleTrajDotR = new TextureRegion(bubbleT, 34, 938,17,17);
        }else{
            bubbleT.dispose();
        }
    }

    public void loadBasket(boolean load){
        if(load){
            basketT = new Texture(Gdx.files.internal("basket.png"));
            basketT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            basketBk = new TextureRegion(basketT, 0, 0, 480, 800);
            basketR = new TextureRegion(basketT, 49, 860, 65, 65);
            basketHoopR = new TextureRegion(basketT, 166, 845, 110, 87);
        }else{
            basketT.dispose();
        }
    }

    public void loadSubmarine(boolean load){
        if(load){
            submarineT = new Texture(Gdx.files.internal("submarine.png"));
            submarineT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Landscape 800x480 background; the sprites lie to its right from x 811, so the sheet
            // must be wider than 800 px.
            submarineBk = new TextureRegion(submarineT, 0, 0, 800, 480);
            submarinePlayerR = new TextureRegion(submarineT, 811, 8, 112, 88);
            submarineEnemyR = new TextureRegion(submarineT, 813, 114, 110, 91);
            submarineShotR = new TextureRegion(submarineT, 893, 388, 20, 13);
            submarineMissileR = new TextureRegion(submarineT, 832, 383, 31, 24);
            submarineExplosionR = new TextureRegion(submarineT, 815, 221, 144, 141);
        }else{
            submarineT.dispose();
        }
    }

    public void loadBeeGame(boolean load){
        if(load){
            beeT = new Texture(Gdx.files.internal("bee.png"));
            beeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            beeBk = new TextureRegion(beeT, 0, 0, 480, 800);
            // The plain and lit leaf are the same 53x95 size, so one can replace the other in the
            // same spot.
            beeLeafLightR = new TextureRegion(beeT, 9, 810, 53,95);
            beeLeafR = new TextureRegion(beeT, 74, 810, 53, 95);
            beeSmackR = new TextureRegion(beeT, 149,809, 107, 101);
        }else{
            beeT.dispose();
        }
    }

    /**
     * Uses two sheets, background and a separate dancer sheet, and false disposes both.
     */
    public void loadDanceGame(boolean load){
        if(load){
            danceT = new Texture(Gdx.files.internal("danceGame.png"));
            danceT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            danceMoyT = new Texture(Gdx.files.internal("danceMoy.png"));
            danceMoyT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            danceR = new TextureRegion(danceT, 0, 0, 480, 800);
            // Five dancer poses stacked down danceMoy.png; pose 2 is 173 px tall, shorter than the
            // others.
            danceMoyR[0] = new TextureRegion(danceMoyT, 16, 1,215,205);
            danceMoyR[1] = new TextureRegion(danceMoyT, 25,211, 215, 205);
            danceMoyR[2] = new TextureRegion(danceMoyT, 18,425, 215, 173);
            danceMoyR[3] = new TextureRegion(danceMoyT, 15,608, 219, 197);
            danceMoyR[4] = new TextureRegion(danceMoyT, 19, 820,219,197);
        }else{
            danceT.dispose();
            danceMoyT.dispose();
        }
    }

    public void loadSimon(boolean load) {
        if (load) {
            simonT= new Texture(Gdx.files.internal("simon.png"));
            simonT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            simonBk = new TextureRegion(simonT, 0, 0, 480, 800);
            // Red and green pads are cut at the same size from the same row.
            simonRedR = new TextureRegion(simonT, 212, 812, 156, 152);
            simonGreenR = new TextureRegion(simonT, 22, 812, 156, 152);
        }else{
            simonT.dispose();
        }
    }

    /**
     * Only the background comes from this sheet; the ball, goal, spikes and bopper regions come
     * from the items atlas.
     */
    public void loadFootballGame(boolean load){
        if(load){
            footballT = new Texture(Gdx.files.internal("football.png"));
            footballT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            footballBk = new TextureRegion(footballT, 0, 0, 480, 415);
        }else{
            footballT.dispose();
        }
    }

    /**
     * Landscape background only; paddles and ball come from the items atlas.
     */
    public void loadPong(boolean load){
        if(load){
            pongT= new Texture(Gdx.files.internal("pong.png"));
            pongT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            pongBk= new TextureRegion(pongT, 0, 0, 800, 480);
        }else{
            pongT.dispose();
        }
    }

    public void loadWackGame(boolean load){
        if(load) {
            wackT = new Texture(Gdx.files.internal("wack.png"));
            wackT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // The overlay is a second texture loaded without setFilter, so it keeps the default
            // filter; false disposes both sheets.
            wackOverlayT = new Texture(Gdx.files.internal("wackOverlay.png"));
            wackOverlayR = new TextureRegion(wackOverlayT, 0, 0, 476, 395);
            wackBk = new TextureRegion(wackT, 0, 0, 480, 800);
            wackHammerR = new TextureRegion(wackT, 313, 821, 175, 180);
            wackGoodR = new TextureRegion(wackT, 165, 816, 122, 108);
            wackEvilR = new TextureRegion(wackT, 16, 812, 122, 108);
        }else{
            wackT.dispose();
            wackOverlayT.dispose();
        }
    }

    public void loadSkatingGame(boolean load){
        if(load){
            skatingT = new Texture(Gdx.files.internal("skating.png"));
            skatingT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            skatingBk = new TextureRegion(skatingT, 0, 0, 480, 800);
            // The 484-px-wide overlay strip is a little wider than the 480 background.
            skatingOverlayR = new TextureRegion(skatingT, 9, 813, 484, 104);
            skatingSliderR = new TextureRegion(skatingT, 14, 928, 84, 83);
            skatingConeR = new TextureRegion(skatingT, 122, 934, 64, 77);
            skatingCoinR = new TextureRegion(skatingT, 204, 942, 53, 60);
        }else{
            skatingT.dispose();
        }
    }

    public void loadGolfGame(boolean load){
        if(load){
            golfT = new Texture(Gdx.files.internal("golf.png"));
            golfT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // Ball, hole and aiming arrow sit in one row under the background.
            golfBk = new TextureRegion(golfT, 0, 0, 480, 800);
            golfBallR = new TextureRegion(golfT, 16,826,43,42);
            golfHoleR = new TextureRegion(golfT, 81,823, 49, 49);
            golfArrowR = new TextureRegion(golfT, 156,814, 49,84);
        }else{
            golfT.dispose();
        }
    }

    public void loadMath(boolean load){
        if(load){
            mathT = new Texture(Gdx.files.internal("math.png"));
            mathT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            mathBk = new TextureRegion(mathT, 0, 0, 480, 800);
            // Balloon, target and score panel are cut from below the background.
            mathBalloonR = new TextureRegion(mathT, 10, 810, 131, 156);
            mathTargetR = new TextureRegion(mathT, 165, 929, 186, 89);
            mathScoreR = new TextureRegion(mathT, 167, 811, 122, 105);
        }else{
            mathT.dispose();
        }
    }

    public void loadFalldown(boolean load){
        if(load){
            falldownT = new Texture(Gdx.files.internal("falldown.png"));
            falldownT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            falldownBk= new TextureRegion(falldownT, 0, 0, 480, 800);
            // The air and standing frames are both 104x100, so they can swap in place.
            falldownAirR= new TextureRegion(falldownT, 279, 907,104,100);
            falldownMoyR= new TextureRegion(falldownT, 399, 907, 104, 100);
            falldownPlatformR= new TextureRegion(falldownT, 20, 816,  402, 65);
        }else{
            falldownT.dispose();
        }
    }

    public void loadJumpGame(boolean load){
        if(load){
            jumpT = new Texture(Gdx.files.internal("jumpGame.png"));
            jumpT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            // This background is cut from the middle of the sheet (y 311, 385 px high), with the
            // 370x253 gate above it at y 24 and the platform variants below.
            jumpBk = new TextureRegion(jumpT, 0, 311, 480, 385);
            jumpPlatformR= new TextureRegion(jumpT, 17, 728, 187, 40);
            jumpPlatformWeakR= new TextureRegion(jumpT, 15, 793,188,43);
            jumpHeavenR= new TextureRegion(jumpT, 250, 794, 187, 56);
            jumpHeavenWeakR= new TextureRegion(jumpT, 254, 729, 173, 46);
            jumpGateR = new TextureRegion(jumpT, 50, 24, 370, 253);
            jumpSpaceR = new TextureRegion(jumpT, 33, 913, 106,39);
            jumpSpaceWeakR = new TextureRegion(jumpT, 150, 909,99,35);
            jumpSpaceStarR = new TextureRegion(jumpT, 78, 863, 17, 16);
        }else{
            jumpT.dispose();
        }
    }

    /**
     * jumpEyesR and jumpCollisionR come from the items atlas; the gate and space regions are
     * filled by loadJumpGame.
     */
    TextureRegion jumpEyesR, jumpCollisionR;
    TextureRegion jumpGateR;
    TextureRegion jumpSpaceR, jumpSpaceWeakR, jumpSpaceStarR;

    public void loadTrampolineGame(boolean load){
        if(load){
            trampolineT = new Texture(Gdx.files.internal("trampolineGame.png"));
            trampolineT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            trampolineBk = new TextureRegion(trampolineT, 0, 0, 480, 800);
            // Four 81x81 buttons in a 2x2 grid, indexed clockwise: 0 top-left, 1 top-right, 2
            // bottom-right, 3 bottom-left.
            trampolineBtn[0] = new TextureRegion(trampolineT, 3, 812, 81, 81);
            trampolineBtn[1] = new TextureRegion(trampolineT, 98, 812, 81, 81);
            trampolineBtn[2] = new TextureRegion(trampolineT, 98, 915, 81, 81);
            trampolineBtn[3] = new TextureRegion(trampolineT, 3, 915, 81, 81);
            trampolineMoy = new TextureRegion(trampolineT, 195, 867, 152, 146);
            trampolineBubble = new TextureRegion(trampolineT, 359, 810, 148, 115);
        }else{
            trampolineT.dispose();
        }
    }

    public void loadCopterGame(boolean load){
        if(load){
            copterT = new Texture(Gdx.files.internal("copter.png"));
            copterT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            copterBkR = new TextureRegion(copterT, 0, 0, 480, 800);
            // Ground strip is as wide as the 480 background; the copter body and propeller follow
            // below.
            copterGroundR = new TextureRegion(copterT, 10, 810, 480, 68);
            copterR = new TextureRegion(copterT, 13, 907, 89, 100);
            propellerR = new TextureRegion(copterT, 127, 903, 74, 13);
        }else{
            copterT.dispose();
        }
    }

    public void loadSnakeGame(boolean load){
        if(load) {
            snakeT = new Texture(Gdx.files.internal("snake.png"));
            snakeT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            snakeBk = new TextureRegion(snakeT, 0, 0, 480, 800);
            // Body and apple are about 22 px square, while the head and its blink frame share a
            // 30x26 size.
            snakeBodyR = new TextureRegion(snakeT, 11, 818, 22, 22);
            snakeHeadR = new TextureRegion(snakeT, 49, 819, 30, 26);
            snakeBlinkR = new TextureRegion(snakeT, 49, 854, 30, 26);
            snakeAppleR = new TextureRegion(snakeT, 98, 818, 22, 23);
        }else{
            snakeT.dispose();
        }
    }

    /**
     * Sheet loaded without setFilter. Freeing the draw game also calls loadPicture(-1), so the
     * current picture texture is released with it.
     */
    TextureRegion drawBkR,smallDotR;
    public void loadDrawGame(boolean load){
        if(load){
            drawT = new Texture(Gdx.files.internal("draw.png"));
            drawBkR = new TextureRegion(drawT, 0, 0, 480, 800);
            smallDotR = new TextureRegion(drawT, 15, 824, 15, 15);
        }else{
            drawT.dispose();
            loadPicture(-1);
        }
    }

    /**
     * Same replace-or-free pattern as loadInstructions, for pics/picN.png; the region crops a
     * 462x462 square starting 50 px in from the top-left corner.
     */
    public void loadPicture(int index){
        if(picT != null){
            picT.dispose();
        }
        if(index != -1){
            picT = new Texture(Gdx.files.internal("pics/pic"+index+".png"));
            picR = new TextureRegion(picT, 50, 50, 462, 462);
        }
    }

    /**
     * Resolves every queued asset into fields; it needs the manager to be finished, since each
     * manager.get throws for an asset that is not loaded. Atlas lookups with findRegion return
     * null for a name the atlas lacks, so a misspelt name fails only later, when that region is
     * drawn.
     */
    public void createTextureRegions() {

        fontT = manager.get("font.png", Texture.class);
        fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        TextureRegion fontR = new TextureRegion(fontT, 0, 0, 512, 256);
        // The font reads its glyph layout from font.fnt and its pixels from the top 512x256 of
        // font.png; false means unflipped, y-up glyphs.
        font = new BitmapFont(Gdx.files.internal("font.fnt"), fontR, false);

        // Each world strip is 1024 px wide, with its own height from 390 to 540.
        worldR[0] = new TextureRegion(manager.get("world0.png", Texture.class), 0, 0, 1024, 390);
        worldR[1] = new TextureRegion(manager.get("world1.png", Texture.class), 0, 0, 1024, 450);
        worldR[2] = new TextureRegion(manager.get("world2.png", Texture.class), 0, 0, 1024, 440);
        worldR[3] = new TextureRegion(manager.get("world3.png", Texture.class), 0, 0, 1024, 540);

        skyR = new TextureRegion(manager.get("sky.png", Texture.class), 0, 0, 1024, 1024);
        mountainsR = new TextureRegion(manager.get("mountains.png", Texture.class), 0, 0, 1024, 512);
        groundR = new TextureRegion(manager.get("ground.png", Texture.class), 0, 0, 1024, 128);

        items = manager.get("items.pack", TextureAtlas.class);

        portrait_frameR = items.findRegion("portrait_frame");
        portrait_closedR = items.findRegion("portrait_closed");
        portrait_lockR = items.findRegion("portrait_lock");
        portrait_propR = items.findRegion("portrait_prop");
        button_rightR = items.findRegion("button_right");
        button_leftR = items.findRegion("button_left");
        button_upR = items.findRegion("button_up");
        icon_shopR = items.findRegion("icon_shop");
        icon_rateR = items.findRegion("icon_rate");
        haloR = items.findRegion("halo");
        witch_broomR = items.findRegion("witch_broom");
        witch_hatR = items.findRegion("witch_hat");
        farmHat_propR = items.findRegion("farmHat_prop");
        farmHatR = items.findRegion("farmHat");
        cap_propR = items.findRegion("cap_prop");
        capR = items.findRegion("cap");
        saucerR = items.findRegion("saucer");
        rugR = items.findRegion("rug");
        car_cloudR = items.findRegion("car_cloud");
        pot_propR = items.findRegion("pot_prop");
        potR = items.findRegion("pot");
        steam_propR = items.findRegion("steam_prop");
        steam_hatR = items.findRegion("steam_hat");
        shopEquippedR = items.findRegion("shopEquipped");
        petHouseR = items.findRegion("petHouse");
        lifeR = items.findRegion("life");
        basketScoreR = items.findRegion("basketScore");
        basketDotR = items.findRegion("basketDot");
        muzzleFireR = items.findRegion("muzzleFire");

        diamondR = items.findRegion("diamond");

        // Names are built by suffix, so "fruitSplash" with i = 0..4 must match five region names
        // in items.pack.
        for(int i=0;i<5;i++){
            fruitSplashR[i] = items.findRegion("fruitSplash"+i);
        }
        // Filling these six arrays in place also fills the rows of petTexture.
        for(int i=0;i<5;i++){
            yellowPetR[i] = items.findRegion("yellowPet"+i);
            redPetR[i] = items.findRegion("redPet"+i);
            squarePetR[i] = items.findRegion("squarePet"+i);
            longPetR[i] = items.findRegion("longPet"+i);
            pinkPetR[i] = items.findRegion("pinkPet"+i);
            purplePetR[i] = items.findRegion("purplePet"+i);
        }
        for(int i=0;i<5;i++){
            moyR[i] = items.findRegion("moy"+i);
        }
        for(int i=0;i<4;i++){
            wingR[i] = items.findRegion("wing"+i);
            vikingR[i] = items.findRegion("viking"+i);
            simonLidR[i] = items.findRegion("simonLid"+i);
        }
        // Two fish frames, submarineFish0 and submarineFish1, are looked up here rather than in
        // loadSubmarine.
        for(int i=0;i<2;i++){
            submarineFishR[i] = items.findRegion("submarineFish"+i);
        }

        danceBallR = items.findRegion("danceBall");
        danceOverlayR = items.findRegion("danceOverlay");

        footballBopperR = items.findRegion("footballBopper");
        footballBopperAirR = items.findRegion("footballBopperAir");
        footballGoalR = items.findRegion("footballGoal");
        footballSpikesR = items.findRegion("footballSpikes");

        blockCloudR = items.findRegion("blockCloud");

        recordR = items.findRegion("record");

        footballDotR = items.findRegion("footballDot");
        jumpScoreR = items.findRegion("jumpScore");
        jumpMoyR = items.findRegion("jumpMoy");
        jumpEyesR = items.findRegion("jumpEyes");
        jumpCollisionR = items.findRegion("jumpCollision");
        pong_paddleR = items.findRegion("pong_paddle");
        pong_enemyR = items.findRegion("pong_enemy");
        pong_ballR = items.findRegion("pong_ball");
        beeCenterR = items.findRegion("beeCenter");
        copterPoleR = items.findRegion("copterPole");
        soundOnR = items.findRegion("soundOn");
        soundOffR = items.findRegion("soundOff");

        skatingMoyR  = items.findRegion("skatingMoy");

        for(int i=0;i<2;i++){
            skatingCarR[i] = items.findRegion("skatingCar"+i);
        }
        matchClockR = items.findRegion("matchClock");

        // 23 game icons, iconGame0 to iconGame22; the bound matches the length of iconGameR.
        for(int i=0;i<23;i++) {
            iconGameR[i] = items.findRegion("iconGame" + i);
        }
        for(int i=0;i<4;i++) {
            danceArrowR[i] = items.findRegion("danceArrow" + i);
        }
        for(int i=0;i<10;i++) {
            coinR[i] = items.findRegion("coin" + i);
        }
        for(int i=0;i<3;i++){
            beeR[i] = items.findRegion("bee"+i);
        }
        for(int i=0;i<4;i++) {
            bombR[i] = items.findRegion("bomb" + i);
        }

        // SkeletonJson links each skeleton's attachments to regions of its atlas, so the atlas
        // must be loaded first; the JSON itself is read synchronously from internal files.
        TextureAtlas victPortAtlas = manager.get("vict_portrait/skeleton.atlas", TextureAtlas.class);
        SkeletonJson victPortJson = new SkeletonJson(victPortAtlas);
        victPortData = victPortJson.readSkeletonData(Gdx.files.internal("vict_portrait/skeleton.json"));

        TextureAtlas victLandAtlas = manager.get("vict_landscape/skeleton.atlas", TextureAtlas.class);
        SkeletonJson victLandJson = new SkeletonJson(victLandAtlas);
        victLandData = victLandJson.readSkeletonData(Gdx.files.internal("vict_landscape/skeleton.json"));
        
        TextureAtlas blockAtlas = manager.get("block/skeleton.atlas", TextureAtlas.class);
        SkeletonJson blockJson = new SkeletonJson(blockAtlas);
        blockData = blockJson.readSkeletonData(Gdx.files.internal("block/skeleton.json"));

        // Both are cut as 2x2 solid regions, to be stretched for plain black or white fills.
        blackT = manager.get("blackT.png", Texture.class);
        blackR = new TextureRegion(blackT, 0, 0, 2, 2);

        whiteT = manager.get("whiteT.png", Texture.class);
        whiteR = new TextureRegion(whiteT, 0, 0, 2, 2);

        // These Sound handles stay owned by the manager; dispose frees them through manager.clear.
        arrow_d = manager.get("sounds/arrow_d.ogg", Sound.class);
        arrow_l = manager.get("sounds/arrow_l.ogg", Sound.class);
        arrow_r = manager.get("sounds/arrow_r.ogg", Sound.class);
        arrow_u = manager.get("sounds/arrow_u.ogg", Sound.class);
        happyS = manager.get("sounds/happy.ogg", Sound.class);
        yippieS = manager.get("sounds/yippie.ogg", Sound.class);
        blockImpactS = manager.get("sounds/block/impact.ogg", Sound.class);
        crane_openS = manager.get("sounds/block/crane_open.ogg", Sound.class);
        throwS = manager.get("sounds/football/ball_throw.ogg", Sound.class);
        yeahS = manager.get("sounds/yeah.mp3", Sound.class);
        bee_smackS = manager.get("sounds/smack_bee_game.mp3", Sound.class);
        landS = manager.get("sounds/football/ball_land.ogg", Sound.class);
        draw_correctS = manager.get("sounds/draw_correct.ogg", Sound.class);
        boat_collision = manager.get("sounds/boat_collision.ogg", Sound.class);
        pongS = manager.get("sounds/pong.ogg", Sound.class);
        mathS = manager.get("sounds/math.ogg", Sound.class);
        portalS = manager.get("sounds/portal.ogg", Sound.class);
        flapS = manager.get("sounds/flap.ogg", Sound.class);
        golf_bounceS = manager.get("sounds/golf_bounce.ogg", Sound.class);
        golf_goalS = manager.get("sounds/golf_goal.ogg", Sound.class);
        golf_putS = manager.get("sounds/golf_put.ogg", Sound.class);
        coinS = manager.get("sounds/platform/coin.ogg", Sound.class);
        heavenS = manager.get("sounds/platform/heaven.ogg", Sound.class);
        jumpS = manager.get("sounds/platform/jump.ogg", Sound.class);
        victoryS = manager.get("sounds/victory.ogg", Sound.class);
        submarineLaserS = manager.get("sounds/submarineLaser.ogg", Sound.class);
        missileS = manager.get("sounds/missile.ogg", Sound.class);
        submarineExplosionS = manager.get("sounds/submarineExplosion.ogg", Sound.class);
        comboS = manager.get("sounds/fruit/combo.mp3", Sound.class);
        stoneS = manager.get("sounds/fruit/stone_hit.ogg", Sound.class);
        treeS = manager.get("sounds/copter/tree.ogg", Sound.class);
        snake_biteS = manager.get("sounds/snake_bite.ogg", Sound.class);

        // Paths here must repeat the constructor's loops exactly; a path that was never queued
        // makes manager.get throw.
        for (int i = 0; i < 3; i++) {
            fruitSplashS[i]= manager.get("sounds/fruit/splash"+i+".ogg", Sound.class);
            propS[i] = manager.get("sounds/copter/prop"+i+".ogg", Sound.class);
        }
        for(int i=0;i<2;i++){
            wackS[i] = manager.get("sounds/wack"+i+".ogg", Sound.class);
        }

        music = manager.get("sounds/music.ogg", Music.class);
        for(int i =0;i<3;i++) {
            mg_music[i]= manager.get("sounds/mg_music_"+i+".ogg", Music.class);
        }

        // Menu music becomes the active track at volume 0; nothing here starts playback.
        activeMusic = music;
        activeMusic.setVolume(0);
    }

    /**
     * Stops the current track, then type 0 selects the menu music and type 1 selects one of the
     * three mini-game tracks, with nextInt(3) giving index 0, 1 or 2. Any other type leaves
     * activeMusic as the track just stopped. The chosen track is set to volume 0 and is not
     * started here. It needs createTextureRegions to have run first, or activeMusic is null.
     */
    public void loadMusic(int type){
        activeMusic.stop();
        switch (type){
            case 0:
                activeMusic = music;
                activeMusic.setVolume(0);
                break;
            case 1:
                activeMusic = mg_music[g.gen.nextInt(3)];
                activeMusic.setVolume(0);
                break;
        }
    }

    /**
     * manager.clear unloads and disposes all assets the manager loaded; textures made with new
     * Texture in the loadX methods are not the manager's and are freed only by their own
     * loadX(false).
     */
    public void dispose() {
        manager.clear();
    }

    /**
     * Frees the loading image and the batch; update calls it once, after which renderLoadingScreen
     * can no longer draw.
     */
    public void disposeLoading() {
        loadingScreenT.dispose();
        batch.dispose();
    }

    TextureRegion jumpHeavenWeakR;
    TextureRegion blockScoreR;

    TextureRegion shopExitR;

    TextureRegion button_rateR;

    TextureRegion danceR;

    TextureRegion bubbleBk;

    TextureRegion age_bar_bkR;

    TextureRegion tileBk,tileTouchedR,tileUntouchedR;

    /**
     * beeR takes three frames, bee0 to bee2, from the items atlas, while beeBk comes from
     * loadBeeGame.
     */
    TextureRegion beeR[] = new TextureRegion[3], beeBk;

    TextureRegion soundOnR;
    TextureRegion soundOffR;

    TextureRegion beeCenterR;
    TextureRegion beeLeafLightR,beeLeafR;
    TextureRegion beeSmackR;

    TextureRegion submarineMissileR;

    TextureRegion cannon_overR, cannon_underR,bubbleTrajDotR;
    /**
     * Six ball colours filled by loadBubble, indices matching the two rows on the bubble sheet.
     */
    TextureRegion[] bubbleBallR = new TextureRegion[6];

    TextureRegion skatingBk,skatingCoinR;
    TextureRegion skatingMoyR;
    TextureRegion submarineFishR[] = new TextureRegion[2];

    TextureRegion wackBk,wackOverlayR;
    TextureRegion picR;

    TextureRegion arrow_leftR, arrow_rightR;

    TextureRegion mathBalloonR;
    TextureRegion pongBk;

    TextureRegion barR, firstAidBk, foodShortcutR, gardenR, gardenShopR, settingsR, shineR;
    Texture floorT, gardenT, needleT, pausedT, settingsT, wallT;

    TextureRegion[] cookieR = new TextureRegion[4];
    /**
     * Four bomb frames, bomb0 to bomb3, are looked up in createTextureRegions.
     */
    TextureRegion[] bombR = new TextureRegion[4];
}
