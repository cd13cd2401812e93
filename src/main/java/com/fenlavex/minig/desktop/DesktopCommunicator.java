package com.fenlavex.minig.desktop;

import com.badlogic.gdx.Gdx;
import com.fenlavex.minig.Communicator;
import com.fenlavex.minig.ConfirmInterface;

import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * The desktop host for the game. showInterstitial is a stand-in: ads are not rebuilt, so it only
 * prints a line where a phone would show a full-screen ad.
 */
public class DesktopCommunicator implements Communicator {

	/**
	 * A phone rotates for the minigames; here the window turns to 480x800 or 800x480.
	 */
	@Override
	public void setOrientation(boolean portrait) {
		// Any other size the window had is replaced, so switching back always restores exactly
		// 800x480.
		if (portrait)
			Gdx.graphics.setWindowedMode(480, 800);
		else
			Gdx.graphics.setWindowedMode(800, 480);
	}

	@Override
	public void openURL(String urlStr) {
		System.out.println("Open URL: " + urlStr);
		// The address is printed before the call, so it shows in the console even when no browser
		// can be opened.
		Gdx.net.openURI(urlStr);
	}

	@Override
	public String getPackage() {
		return "com.fenlavex.minig";
	}

	@Override
	public String getLanguage() {
		// Only the language code of the JVM's default locale, such as "en"; the country part is
		// dropped.
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void showInterstitial() {
		System.out.println("Interstitial ad (stand-in: no ad is shown on the desktop)");
	}

	/**
	 * The dialog runs off the render thread so the game keeps drawing; the answer is handed back
	 * to the render thread.
	 */
	@Override
	public void confirm(final ConfirmInterface ci, final String message) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog blocks this thread until it is answered; closing it counts as no,
				// since only YES_OPTION is yes.
				final boolean yes = JOptionPane.showConfirmDialog(null, message, "MiniGames",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				// The answer is posted back so that ci's callbacks run on the render thread, with
				// game state.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (yes)
							ci.yes();
						else
							ci.no();
					}
				});
			}
		}).start();
	}
}
