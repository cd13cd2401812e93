package com.fenlavex.minig.desktop;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.fenlavex.minig.Game;

import org.lwjgl.glfw.GLFW;

/**
 * Desktop start: an 800x480 window running Game with the desktop Communicator. Escape is reported
 * as Android's BACK key, which the game polls for its exit prompt and to leave a minigame.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("MiniGames");
		config.setWindowedMode(800, 480);
		// The application builds each window's input through createInput, so the key mapping is
		// installed by overriding it here.
		new Lwjgl3Application(new Game(new DesktopCommunicator()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public int getGdxKeyCode(int lwjglKeyCode) {
						// Only Escape is remapped; every other key keeps the backend's own
						// mapping.
						if (lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE)
							return Keys.BACK;
						return super.getGdxKeyCode(lwjglKeyCode);
					}
				};
			}
		};
	}
}
