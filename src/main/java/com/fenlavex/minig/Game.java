/*
 * Serves as the application entry: it creates the shared resources, then each frame either
 * finishes asset loading or runs the main loop. Once loading completes, it switches to the running
 * state and hands updating and drawing to RenderGame. While running, it fades the active music
 * toward targetVolume, asks for confirmation before exiting on the back key, and shows a promotion
 * from Downloader once customAdLoaded reports its parts. pause and resume mute music, and pause
 * also saves through RenderGame.
 */
package com.fenlavex.minig;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Game implements ApplicationListener {

	public float	rumblePower, rumbleT, totalRumbleT;
	public boolean	resetScreen, menuOpen;
	SpriteBatch		batch;
	Communicator	communicator;
	Language		language;
	AssetLoader		assets;
	OrthographicCamera cam;
	/**
	 * render finishes loading in STATE_LOADING and runs the game in STATE_RUNNING; the state only
	 * moves forward.
	 */
	protected static final int	STATE_LOADING			= 0;
	protected static final int	STATE_RUNNING			= 1;
	Random gen = new Random();
	
	int				state			= STATE_LOADING;
	Preferences 	prefs;
	/**
	 * promptTimer holds back any promotion until four seconds of running time have passed.
	 */
	private float delta, x, y, promptTimer = 4;
	private boolean justTouched,  displayCustom,  customImageReady, customTextReady, customPackageReady;
	
	public float targetVolume = .6f;
	
	RenderGame rendG;
	Downloader downloader;
	/**
	 * Hit areas for the full-screen promotion in 800x480 space, with y written as 480 minus a
	 * top-down coordinate to match the upward y from render. The circle is excluded from the
	 * rectangle, so a tap on it just closes the promotion.
	 */
	Rectangle customAdRect = new Rectangle(91,480-418,599,356);
	Circle customAdCircle = new Circle(674,480-78,40);
	public Game(Communicator communicator) {
		this.communicator = communicator;
	}

	@Override
	public void create() {
		prefs = Gdx.app.getPreferences("miniGames");
		batch = new SpriteBatch();
		assets = new AssetLoader(this);
		language = new Language(communicator.getLanguage());
		downloader = new Downloader(this);
		cam = new OrthographicCamera();
		// The main screen uses an 800x480 landscape view.
		cam.setToOrtho(false, 800, 480);
		rendG = new RenderGame(this,communicator,assets,prefs,batch,language,cam);
		
		//Android specific code
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void dispose() {
		batch.dispose();
		assets.dispose();
	}

	@Override
	public void render() {
		x = Gdx.input.getX() * 800f / Gdx.graphics.getWidth();
		y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 480f / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		// The delay is reduced by the previous frame's delta, because delta is updated on the next
		// line.
		if(rendG.delay>=0){
			rendG.delay-=delta;
		}
		// Capped at 0.04 seconds, so a stall advances timers and fades by at most 40 ms.
		delta = Math.min(0.04f, Gdx.graphics.getDeltaTime());
		Gdx.graphics.getGL20().glClearColor(0f, 0f, 0f, 0f);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (state == STATE_RUNNING) {
			if( rendG.adTimer>=0)
			rendG.adTimer-=delta;
			if(promptTimer>0){
				promptTimer-=delta;
			}
			
			// Requires the package to be ready, the prompt delay to be over and the package not
			// yet recorded in preferences; on devices it must also differ from this app's own
			// package. The image form wins over the text dialog, and all three ready flags are
			// cleared either way, so each load is checked once.
			if(customPackageReady&&promptTimer<=0&&!prefs.contains(downloader.packageName)&&(Gdx.app.getType().equals(ApplicationType.Desktop)||!downloader.packageName.equals(communicator.getPackage()))){
				if(customImageReady){
					displayCustom = true;
				}else{
					if(customTextReady){
						showDownloadPrompt();
					}
				}
				customImageReady = false;
				customTextReady = false;
				customPackageReady = false;
			}

			if (assets.activeMusic != null) {
				if (rendG.soundOn) {
					// Fades up at 1/8 per second and down at 1/5 per second, so going from silence
					// to the default 0.6 takes 4.8 seconds.
					if (assets.activeMusic.getVolume() < targetVolume) {
						assets.activeMusic.setVolume(assets.activeMusic.getVolume() + delta / 8);
						if (assets.activeMusic.getVolume() > targetVolume) {
							assets.activeMusic.setVolume(targetVolume);
						}
					} else if (assets.activeMusic.getVolume() > targetVolume) {
						assets.activeMusic.setVolume(assets.activeMusic.getVolume() - delta / 5);
						if (assets.activeMusic.getVolume() < targetVolume) {
							assets.activeMusic.setVolume(targetVolume);
						}
					}
					if (!assets.activeMusic.isPlaying())
						assets.activeMusic.play();
				} else {
					if (assets.activeMusic.isPlaying())
						assets.activeMusic.pause();
				}
			}

			// The 0.5 s delay keeps one held press from reopening the exit dialog on the following
			// frames.
			if(!displayCustom&&!rendG.miniGame&&Gdx.input.isKeyPressed(Keys.BACK)&&rendG.delay<0){
				rendG.delay = 0.5f;
				communicator.confirm(new ConfirmInterface() {
					
					@Override
					public void yes() {
						Gdx.app.exit();
					}
					
					@Override
					public void no() {
						
					}
				}, language.exit);
			}
			
			//Update
			if(!displayCustom)
				rendG.update(delta);
			
			//Draw
			if(!rendG.miniGame)
				rendG.draw();
			// The promotion is drawn last, over RenderGame's screen, and RenderGame's update is
			// skipped while it shows.
			if (displayCustom)
				renderCustomAd();

		} else {
			
			//Finish loading assets
			if (state == STATE_LOADING) {
				// Asset loading advances each frame, and RenderGame is initiated once loading
				// reports done.
				assets.update(delta);
				if (assets.done) {
					state = STATE_RUNNING;
					rendG.initiate();
				}
			}
		}
		
	}

	/**
	 * Asks through a platform dialog with the promo text. Accepting records the package so it is
	 * not promoted again, grants 1000 coins and opens its store page.
	 */
	public void showDownloadPrompt() {
		downloader.dispose();
		communicator.confirm(new ConfirmInterface() {

			@Override
			public void yes() {
				prefs.putBoolean(downloader.packageName, true);
				rendG.coins+=1000;
				communicator.openURL("market://details?id=" + downloader.packageName);
				
			}

			@Override
			public void no() {

				
			}
		}, downloader.promoText);
	}

	public void renderCustomAd() {
		// Sets the projection to 800x480 so the drawn ad matches the coordinates of x, y and the
		// hit areas.
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 800, 480);
		batch.begin();
		batch.setColor(1, 1, 1, 1);
		batch.draw(downloader.blackR, 0, 0, 800, 480);
		batch.draw(downloader.customAdR, 90, 28, assets.w(downloader.customAdR) * 1.6f, assets
				.h(downloader.customAdR) * 1.6f);
		batch.end();
		
		// Any tap closes the ad; only a tap inside the rectangle but outside the close circle also
		// rewards the player and opens the store.
		if (justTouched) {
			if (customAdRect.contains(x,y)&&!customAdCircle.contains(x,y)) {
				prefs.putBoolean(downloader.packageName, true);
				rendG.coins+=1000;
				displayCustom = false;
				downloader.dispose();
				communicator.openURL("market://details?id=" + downloader.packageName);
			} else {
				displayCustom = false;
				downloader.dispose();
			}
		}
	}

	/**
	 * Marks which promotion part has arrived: 0 for image, 1 for package, 2 for text; other values
	 * are ignored.
	 */
	public void customAdLoaded(int type) {
		if (type == 0) {
			customImageReady = true;
		} else if (type == 1) {
			customPackageReady = true;
		} else if (type == 2) {
			customTextReady = true;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		// Skipped during loading. Otherwise it drops any pending promotion, mutes music and saves
		// through RenderGame.
		if (state != STATE_LOADING) {
			if (downloader != null) {
				downloader.dispose();
				displayCustom = false;
				customImageReady = false;
			}
			if (assets.music != null) {
				assets.music.setVolume(0);
			}
            rendG.saveData();
		}
	}

	@Override
	public void resume() {
		// Back-key catching is set again on every resume, and music stays muted.
		Gdx.input.setCatchBackKey(true);
		if (state != STATE_LOADING) {
			if (assets.music != null) {
				assets.music.setVolume(0);
			}
		}
	}

}
