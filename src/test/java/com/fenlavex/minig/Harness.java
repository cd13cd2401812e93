package com.fenlavex.minig;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the real Game frame by frame on the headless backend: doubles for the graphics card, the
 * screen, touches and keys, music, and the platform (Communicator). Coordinates are the code's
 * virtual units: the double screen is sized like the orientation the game asks for.
 */
class Harness {
	/**
	 * user.home points here so saved preferences land under target and never in the real home
	 * directory.
	 */
	static final File HOME = new File("target/test-home").getAbsoluteFile();
	/** Files served as the promotion, by name; an empty map answers 404. */
	static final Map<String, byte[]> promo = new HashMap<String, byte[]>();
	static {
		// This is set before any Game exists, so preferences read during create already use the
		// test home.
		System.setProperty("user.home", HOME.getPath());
		try {
			// Port 0 lets the system pick a free port; the chosen port is then written into
			// promo.url.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", exchange -> {
				// The request path without its leading slash is the key into promo: "/a.png" looks
				// up "a.png".
				byte[] body = promo.get(exchange.getRequestURI().getPath().substring(1));
				// A length of -1 tells HttpServer there is no body; with 200, exactly body.length
				// bytes follow.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null)
					exchange.getResponseBody().write(body);
				exchange.close();
			});
			server.start();
			System.setProperty("promo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	final Screen screen = new Screen();
	final Touch input = new Touch();
	final Platform platform = new Platform();
	final List<Music> music = new ArrayList<Music>();
	HeadlessApplication app;
	boolean exited;
	Game game;
	RenderGame r;

	/** A fresh start: no saved preferences. */
	static Harness fresh() {
		return fresh("en");
	}

	/** A fresh start on a platform that reports the given language. */
	static Harness fresh(String language) {
		// Removing the preferences file makes every fresh harness start like a first run; a
		// missing file is no error.
		new File(HOME, ".prefs/miniGames").delete();
		Harness h = new Harness();
		h.platform.language = language;
		return h.start();
	}

	/** Game.create, then frames through the loading screen until the world runs. */
	Harness start() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1;
		config.preferencesDirectory = ".prefs/";
		// The headless loop only drives this empty adapter; the real Game is created and rendered
		// by hand below, so frames happen only through frame().
		app = new HeadlessApplication(new ApplicationAdapter() {}, config) {
			@Override
			public ApplicationType getType() {
				return ApplicationType.Desktop;
			}

			@Override
			public void exit() {
				// Exit only records the request, so a test can check it and the JVM keeps running.
				exited = true;
			}
		};
		// The doubles go in after the application is built, because its constructor installs its
		// own mock graphics, input and audio in these fields.
		Gdx.gl = Gdx.gl20 = gl();
		Gdx.graphics = screen;
		Gdx.input = input;
		Gdx.audio = audio();
		game = new Game(platform);
		game.create();
		r = game.rendG;
		// Loading gets 30 s of wall-clock time, not game time, since frames run as fast as the
		// machine allows.
		long end = System.currentTimeMillis() + 30000;
		while (game.state == Game.STATE_LOADING && System.currentTimeMillis() < end)
			frame();
		if (game.state != Game.STATE_RUNNING)
			throw new IllegalStateException("loading did not finish");
		return this;
	}

	void frame() {
		// Runnables posted during the last frame run before this render.
		app.executeRunnables();
		game.render();
		// justTouched holds for exactly one frame, as on a device.
		input.justTouched = false;
	}

	void frames(float seconds) {
		// Steps by the current frame time: 1 s at 1/60 s is about 60 frames; float rounding can
		// add one.
		for (float t = 0; t < seconds; t += screen.delta)
			frame();
	}

	/** Press at (x, y), one frame, release, one frame. */
	void tap(float x, float y) {
		press(x, y);
		frame();
		release();
		frame();
	}

	void press(float x, float y) {
		// The polled state is set before the processor is told, so both input paths see the same
		// touch.
		input.move(x, y);
		input.touched = input.justTouched = true;
		if (input.processor != null)
			input.processor.touchDown(input.x, input.y, 0, 0);
	}

	void release() {
		input.touched = false;
		if (input.processor != null)
			input.processor.touchUp(input.x, input.y, 0, 0);
	}

	/** Drags the held touch to (x, y), one frame. */
	void drag(float x, float y) {
		input.move(x, y);
		if (input.processor != null)
			input.processor.touchDragged(input.x, input.y, 0);
		frame();
	}

	/** Holds a key for the given time. */
	void key(int key, float seconds) {
		input.keys.add(key);
		frames(seconds);
		input.keys.remove(key);
	}

	/** The screen: 800x480 or 480x800 as the game asks, a fixed frame time. */
	static class Screen extends MockGraphics {
		int width = 800, height = 480;
		/**
		 * Each frame advances the game by exactly this, whatever the wall time; tests raise it to
		 * 0.04 for long frames.
		 */
		float delta = 1 / 60f;

		@Override public int getWidth() { return width; }
		@Override public int getHeight() { return height; }
		@Override public int getBackBufferWidth() { return width; }
		@Override public int getBackBufferHeight() { return height; }
		@Override public float getDeltaTime() { return delta; }
		@Override public GL20 getGL20() { return Gdx.gl20; }
	}

	/** Touches and keys, given in virtual coordinates. */
	class Touch extends MockInput {
		int x, y;
		boolean touched, justTouched;
		Set<Integer> keys = new HashSet<Integer>();
		InputProcessor processor;

		void move(float vx, float vy) {
			// Virtual y grows upward and screen y downward: at 800x480, virtual y 100 becomes
			// screen y 380.
			x = Math.round(vx);
			y = Math.round(screen.height - vy);
		}

		@Override public int getX() { return x; }
		@Override public int getY() { return y; }
		/**
		 * Every pointer reports the same spot; only pointer 0 can be touched.
		 */
		@Override public int getX(int p) { return x; }
		@Override public int getY(int p) { return y; }
		@Override public boolean isTouched() { return touched; }
		@Override public boolean isTouched(int p) { return p == 0 && touched; }
		@Override public boolean justTouched() { return justTouched; }
		@Override public boolean isKeyPressed(int key) { return keys.contains(key); }
		@Override public void setInputProcessor(InputProcessor p) { processor = p; }
		@Override public InputProcessor getInputProcessor() { return processor; }
	}

	/** The platform: records what the game asks of it and answers prompts as the test says. */
	class Platform implements Communicator {
		String language = "en";
		/**
		 * Null leaves a prompt unanswered; TRUE or FALSE answers it at once, inside confirm.
		 */
		Boolean answer;
		List<String> prompts = new ArrayList<String>(), urls = new ArrayList<String>();
		int interstitials;
		boolean portrait;

		@Override
		public void setOrientation(boolean portrait) {
			this.portrait = portrait;
			// The double screen turns with the request, so later touches are mapped against the
			// new height.
			screen.width = portrait ? 480 : 800;
			screen.height = portrait ? 800 : 480;
		}

		@Override public void openURL(String urlStr) { urls.add(urlStr); }
		@Override public String getPackage() { return "com.fenlavex.minig"; }
		@Override public String getLanguage() { return language; }
		@Override public void showInterstitial() { interstitials++; }

		@Override
		public void confirm(ConfirmInterface ci, String message) {
			prompts.add(message);
			if (answer == Boolean.TRUE)
				ci.yes();
			else if (answer == Boolean.FALSE)
				ci.no();
		}
	}

	/** A graphics card that compiles and links every shader and reports no error. */
	static GL20 gl() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
				(proxy, method, args) -> {
					// Every IntBuffer argument gets 1 at index 0, so status queries such as
					// compile and link status read as success.
					if (args != null)
						for (Object a : args)
							if (a instanceof IntBuffer)
								((IntBuffer) a).put(0, 1);
					Class<?> type = method.getReturnType();
					// Every int result is 1, a usable handle for created objects, except
					// glGetError, whose 0 means no error.
					if (type == int.class)
						return method.getName().equals("glGetError") ? 0 : 1;
					if (type == String.class)
						return "";
					if (type == boolean.class)
						return false;
					return null;
				});
	}

	/** Sounds that play silently and music that keeps its volume and playing state. */
	Audio audio() {
		return (Audio) Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[] { Audio.class },
				(proxy, method, args) -> {
					if (method.getName().equals("newSound"))
						return Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
								(p, m, a) -> m.getReturnType() == long.class ? 1L : null);
					if (method.getName().equals("newMusic")) {
						// One-element arrays hold the state because the lambda can only capture
						// effectively final locals.
						float[] volume = { 1 };
						boolean[] playing = { false };
						Music m = (Music) Proxy.newProxyInstance(Music.class.getClassLoader(), new Class<?>[] { Music.class },
								(p, mm, a) -> {
									switch (mm.getName()) {
									case "play": playing[0] = true; return null;
									case "pause": case "stop": playing[0] = false; return null;
									case "isPlaying": return playing[0];
									case "setVolume": volume[0] = (Float) a[0]; return null;
									case "getVolume": return volume[0];
									}
									Class<?> t = mm.getReturnType();
									// Other boolean and float getters answer false and 0.
									return t == boolean.class ? false : t == float.class ? 0f : null;
								});
						// Every music is kept in creation order, so tests can inspect its volume
						// and playing state.
						music.add(m);
						return m;
					}
					return null;
				});
	}
}
