/*
 * JUnit tests that drive the whole game through a Harness, which starts it, injects presses, taps
 * and keys, and advances time in seconds of frames. Each test then checks the world object, the
 * platform stub (its prompts, opened URLs, portrait flag and interstitial count) and the
 * preferences. Persistence tests call game.pause and start a second Harness, so progress must come
 * back from prefs. Promotion tests fill the static Harness.promo map before starting, wait for the
 * downloader, and clear the map again.
 */
package com.fenlavex.minig;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/** The world's jobs: start, Moy, portraits, shop, pets, sound, prompts, saving, promotion, ads. */
public class WorldTest {

	/** Walks Moy into portrait n and lets the fade run into the minigame. */
	static void enter(Harness h, int n) {
		// Putting Moy on the circle's centre makes him overlap it, and 1.5 seconds covers the
		// transition, so callers can assert miniGame at once.
		Portrait p = h.r.portrait.get(n);
		h.r.moy.pos.set(p.bounds.x, p.bounds.y);
		h.frames(1.5f);
	}

	@Test
	public void startShowsLoadingThenTheWorld() {
		Harness h = Harness.fresh();
		// fresh returns only after loading, so portraits, the pet and the match game already exist
		// and no minigame runs.
		assertTrue(h.game.assets.done);
		assertEquals(23, h.r.portrait.size);
		assertEquals(1, h.r.pet.size);
		assertNotNull(h.r.matchGame);
		assertFalse(h.r.miniGame);
		h.frames(1);
		assertEquals(0, h.r.coins);
	}

	@Test
	public void moyWalksWithinTheWorldJumpsAndFlies() {
		Harness h = Harness.fresh();
		Moy moy = h.r.moy;
		// Low presses steer Moy: holding x 200 for a second reaches about 350, while x 60 for two
		// seconds stops exactly at 48, a limit given the zero tolerance.
		h.press(200, 60);
		h.frames(1);
		h.release();
		assertEquals(350, moy.pos.x, 10);
		h.press(60, 60);
		h.frames(2);
		h.release();
		assertEquals(48, moy.pos.x, 0);

		// Holding x 720 jumps; sampling y every frame finds a peak near 268, and a second after
		// release Moy is back on the ground at 127.
		float peak = 0;
		h.press(720, 60);
		for (int i = 0; i < 60; i++) {
			h.frame();
			peak = Math.max(peak, moy.pos.y);
		}
		h.release();
		h.frames(1);
		assertEquals(268, peak, 10);
		assertEquals(127, moy.pos.y, 0);

		// With gear 1 the same press flies, ending exactly at 964 after six seconds.
		moy.setGear(1);
		h.press(720, 60);
		h.frames(6);
		h.release();
		assertEquals(964, moy.pos.y, 0);
	}

	@Test
	public void portraitOpensItsGameOnlyWithEnoughDiamonds() {
		Harness h = Harness.fresh();
		assertEquals(new com.badlogic.gdx.math.Circle(180, 274, 55), h.r.portrait.get(0).bounds);
		// Without diamonds the entry fails; exactly DIAMONDS_NEEDED[1] suffices, so the check is
		// at-least.
		enter(h, 1);
		assertFalse(h.r.miniGame);
		h.r.diamonds = Portrait.DIAMONDS_NEEDED[1];
		enter(h, 1);
		assertTrue(h.r.miniGame);
		assertTrue(h.r.skiGame.active);
		assertTrue(h.platform.portrait);
		// Tapping here leaves the ski game, clears the portrait flag and grounds Moy, while
		// loadGame(5) never sets the flag.
		h.tap(139, 211);
		assertFalse(h.r.miniGame);
		assertFalse(h.platform.portrait);
		assertEquals(127, h.r.moy.pos.y, 0);
		h.r.loadGame(5);
		assertFalse(h.platform.portrait);
	}

	@Test
	public void shopBuysEquipsAndUnequips() {
		Harness h = Harness.fresh();
		assertArrayEquals(new int[] { 6500, 2000, 3500, 2750, 4000, 5000, 1500, 2250, 3750, 4500 }, Shop.gearCost);
		h.r.coins = 2000;
		// With 2000 coins the 6500 slot at x 112 does nothing, and the slot at x 255 takes all
		// 2000 and equips gear 2. Further taps unequip and re-equip it for free.
		h.tap(750, 435);
		assertTrue(h.r.shop.active);
		h.frames(1);
		h.tap(112, 356);
		assertEquals(0, h.r.moy.gear);
		assertEquals(2000, h.r.coins);
		h.tap(255, 356);
		assertEquals(2, h.r.moy.gear);
		assertEquals(0, h.r.coins);
		h.tap(255, 356);
		assertEquals(0, h.r.moy.gear);
		h.tap(255, 356);
		assertEquals(2, h.r.moy.gear);
		assertEquals(0, h.r.coins);
		h.tap(764, 445);
		h.frames(1);
		assertFalse(h.r.shop.active);
	}

	@Test
	public void petsJoinAsDiamondsGrow() {
		Harness h = Harness.fresh();
		// Four diamonds add no pet, five and a proper exit add a second one, and 50 saved diamonds
		// give six pets on the next start.
		h.r.diamonds = 4;
		h.r.loadGame(0);
		h.r.disposeMiniGame();
		assertEquals(1, h.r.pet.size);
		h.r.diamonds = 5;
		enter(h, 0);
		h.tap(139, 211);
		assertEquals(2, h.r.pet.size);
		h.r.diamonds = 50;
		h.game.pause();

		Harness again = new Harness().start();
		assertEquals(6, again.r.pet.size);
		again.frames(2);
	}

	@Test
	public void soundButtonPausesAndResumesTheMusic() {
		Harness h = Harness.fresh();
		h.frames(1);
		assertTrue(h.game.assets.activeMusic.isPlaying());
		// This button toggles soundOn and pauses the music; after the second tap the volume is
		// back at 0.6 within six seconds.
		h.tap(750, 361);
		assertFalse(h.r.soundOn);
		assertFalse(h.game.assets.activeMusic.isPlaying());
		h.tap(750, 361);
		h.frames(6);
		assertTrue(h.game.assets.activeMusic.isPlaying());
		assertEquals(0.6f, h.game.assets.activeMusic.getVolume(), 0.001f);
	}

	@Test
	public void ratePromptStoresTheAnswerAndOpensTheStore() {
		Harness h = Harness.fresh();
		// Declining leaves ratedApp false; accepting stores it in prefs and opens the store page.
		h.platform.answer = false;
		h.tap(750, 275);
		assertEquals(1, h.platform.prompts.size());
		assertFalse(h.r.ratedApp);
		h.platform.answer = true;
		h.tap(750, 275);
		assertTrue(h.r.ratedApp);
		assertTrue(h.game.prefs.getBoolean("ratedApp"));
		assertEquals("market://details?id=com.example.app", h.platform.urls.get(0));
		h.tap(750, 275);
		assertEquals(2, h.platform.prompts.size());
	}

	@Test
	public void backAsksToExitInTheWorldAndLeavesAMinigame() {
		Harness h = Harness.fresh();
		h.platform.answer = false;
		// In the world BACK shows the language's exit prompt, but inside minigame 3 it only
		// leaves, adding no prompt.
		h.key(Keys.BACK, 0.1f);
		assertEquals(h.game.language.exit, h.platform.prompts.get(0));
		assertFalse(h.exited);
		h.r.loadGame(3);
		h.frames(0.6f);
		h.key(Keys.BACK, 0.1f);
		assertFalse(h.r.miniGame);
		assertEquals(1, h.platform.prompts.size());
		h.platform.answer = true;
		h.frames(0.6f);
		h.key(Keys.BACK, 0.1f);
		assertTrue(h.exited);
	}

	@Test
	public void upReleasedInAMinigameIsNotHeldBackInTheWorld() {
		Harness h = Harness.fresh();
		// Flying up from portrait 0's x enters its minigame; after release and BACK, up must not
		// stay held, or Moy would fly straight back in.
		h.r.moy.setGear(1);
		h.r.moy.pos.x = h.r.portrait.get(0).bounds.x;
		h.press(720, 60);
		h.frames(3);
		assertTrue(h.r.miniGame);
		h.release();
		h.frames(0.6f);
		h.key(Keys.BACK, 0.1f);
		assertFalse(h.r.miniGame);
		h.frames(2.5f);
		assertFalse(h.r.miniGame);
		assertFalse(h.r.enteringMini);
		assertEquals(127, h.r.moy.pos.y, 0);
	}

	@Test
	public void pauseSavesProgressForTheNextStart() {
		Harness h = Harness.fresh();
		h.r.coins = 5000;
		// Buying at x 542 costs 2750 of 5000, leaving 2250, equips gear 4 and records only
		// gearUnlocked3; everything must survive pause.
		h.tap(750, 435);
		h.frames(1);
		h.tap(542, 356);
		h.tap(764, 445);
		h.frames(1);
		h.tap(750, 361);
		h.r.diamonds = 7;
		h.game.pause();

		Harness again = new Harness().start();
		assertEquals(2250, again.r.coins);
		assertEquals(7, again.r.diamonds);
		assertEquals(4, again.r.moy.gear);
		assertFalse(again.r.soundOn);
		assertTrue(again.game.prefs.getBoolean("gearUnlocked3"));
		assertFalse(again.game.prefs.getBoolean("gearUnlocked0"));
	}

	static Harness promotion(boolean image) throws Exception {
		// The map is static and shared, so it is cleared on both sides of the start.
		Harness.promo.clear();
		if (image)
			Harness.promo.put("customAdLand.png", Files.readAllBytes(Paths.get("stubs/promo/customAdLand.png")));
		Harness.promo.put("promo.txt", "com.example.promoted".getBytes());
		Harness.promo.put("promoText.txt", "Try it".getBytes());
		Harness h = Harness.fresh();
		Downloader d = h.game.downloader;
		// Polls up to 500 times at 10 ms, running posted runnables so the downloader's results
		// reach the game, until name, text and, for an image, blackR are set.
		for (int i = 0; i < 500 && (d.packageName == null || d.promoText == null || image && d.blackR == null); i++) {
			Thread.sleep(10);
			h.app.executeRunnables();
		}
		Harness.promo.clear();
		return h;
	}

	@Test
	public void promotionImageAcceptedGivesCoinsOnce() throws Exception {
		Harness h = promotion(true);
		// A tap at 3.5 seconds pays nothing and one 0.6 seconds later pays 1000; after a restart
		// the same promotion pays nothing again.
		h.frames(3.5f);
		h.tap(300, 200);
		assertEquals(0, h.r.coins);
		h.frames(0.6f);
		h.tap(300, 200);
		assertEquals(1000, h.r.coins);
		assertEquals("market://details?id=com.example.promoted", h.platform.urls.get(0));
		h.game.pause();

		Harness again = promotion(true);
		again.frames(5);
		again.tap(300, 200);
		assertEquals(1000, again.r.coins);
	}

	@Test
	public void promotionCloseCircleOnlyDismisses() throws Exception {
		Harness h = promotion(true);
		h.frames(4.1f);
		// The close circle dismisses, so the later tap neither pays nor opens a URL.
		h.tap(674, 402);
		h.tap(300, 200);
		assertEquals(0, h.r.coins);
		assertTrue(h.platform.urls.isEmpty());
	}

	@Test
	public void promotionTextOnlyAsksFirst() throws Exception {
		Harness h = promotion(false);
		// Without an image, promoText becomes a prompt; accepting pays 1000 and marks the package
		// in prefs.
		h.platform.answer = true;
		h.frames(4.1f);
		assertEquals("Try it", h.platform.prompts.get(0));
		assertEquals(1000, h.r.coins);
		assertTrue(h.game.prefs.getBoolean("com.example.promoted"));
	}

	@Test
	public void promotionNotServedChangesNothing() throws Exception {
		Harness h = Harness.fresh();
		h.frames(5);
		h.tap(300, 200);
		assertNull(h.game.downloader.packageName);
		assertTrue(h.platform.prompts.isEmpty());
		assertEquals(0, h.r.coins);
	}

	@Test
	public void interstitialOnlyAfterTheTimerRanOut() {
		Harness h = Harness.fresh();
		// adTimer drops by one per second; leaving with 0.5 left shows nothing, but after it runs
		// out one interstitial shows and the timer becomes 200.
		assertEquals(30, h.r.adTimer, 0);
		h.frames(1);
		assertEquals(29, h.r.adTimer, 0.05f);
		h.r.adTimer = 0.5f;
		h.r.loadGame(0);
		h.tap(139, 211);
		assertEquals(0, h.platform.interstitials);
		h.r.adTimer = 0.01f;
		h.frames(0.1f);
		h.r.loadGame(0);
		h.tap(139, 211);
		assertEquals(1, h.platform.interstitials);
		assertEquals(200, h.r.adTimer, 0.1f);
	}

	@Test
	public void languagePicksThePromptsFromTheLocale() {
		// Locale strings pick the language; an empty one falls back to English, and fresh("es")
		// routes Spanish prompts to the platform.
		assertTrue(new Language("pt_BR").exit.startsWith("Gostaria de sair"));
		assertTrue(new Language("es").exit.contains("Quieres salir"));
		assertTrue(new Language("pl").exit.startsWith("Czy chcesz"));
		assertTrue(new Language("en").exit.startsWith("Would you like to exit"));
		assertTrue(new Language("").rate_game.startsWith("Would you like to rate"));
		String ru = new Language("ru").exit;
		assertNotEquals(new Language("en").exit, ru);
		assertNotEquals(new Language("es").exit, ru);

		Harness h = Harness.fresh("es");
		h.platform.answer = false;
		h.tap(750, 275);
		assertEquals(new Language("es").rate_game, h.platform.prompts.get(0));
	}
}
