/*
 * Each test drives a running game through GameHost key taps, as a player would, and then checks
 * the canvas's fields, the menu's static state, its icons and screen pixels, and the saved record
 * store. Every test but the last starts a new game with the save deleted. The last test leaves
 * through the menu's exit row and restarts with the save kept, so what is restored can be compared
 * with what was set before exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu and the game share one state, which is saved and restored. */
public class MenuTest
{
	/**
	 * The phone key codes, copied under short names so the taps read like a player's key presses.
	 */
	private static final int UP = GameHost.UP, FIRE = GameHost.FIRE, LEFT_SOFT = GameHost.LEFT_SOFT,
			RIGHT_SOFT = GameHost.RIGHT_SOFT;

	@Test
	public void juiceGivesTenPointsOnceThenSavesAndClosesTheMenu() throws Exception
	{
		final BearCanvas canvas = GameHost.scene(false);
		GameHost.key(LEFT_SOFT);
		assertTrue(canvas.menuActive);
		// The digit of the points, a flat placeholder at 93,27, shows only with points.
		final int back = GameHost.pixel(canvas, 1, 1);
		// Pixel 1,1 is taken as the menu's background colour. The wait ends once 97,31, inside the
		// digit's placeholder, shows that background, because a new game starts with no points.
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 97, 31) == back);
		// The first row is selected when the menu opens, so this tap buys the juice.
		GameHost.key(FIRE);
		assertTrue(canvas.hasJuice);
		assertEquals(10, canvas.points);
		assertFalse(canvas.menuActive);
		assertTrue(canvas.menu.beerIcon.isVisible());
		assertEquals(18, BearCanvas.currentAction);
		// Opening with false does not create the store, so this call only succeeds if the juice
		// purchase saved the game.
		RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore(BearCanvas.saveStore, false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		GameHost.key(LEFT_SOFT);
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 97, 31) != back);
		// A second juice while the first still holds gives no points: they stay at 10.
		GameHost.key(FIRE);
		assertEquals(10, canvas.points);
		// Without glasses the juice clock does not run, however old juiceStartTime is.
		for (int i = 0; i < 4; i++)
		{
			GameHost.endAction(canvas);
		}
		assertTrue(canvas.hasJuice);
	}

	@Test
	public void withGlassesTheJuiceComesBackOnceItsTimeHasPassed() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		// The juice gives 10 points, and the glasses in stock row 0 spend them all, leaving 0.
		GameHost.key(LEFT_SOFT, FIRE);
		GameHost.buy(false, 0);
		assertTrue(canvas.hasGlasses);
		assertEquals(0, canvas.points);
		GameHost.endAction(canvas);
		GameHost.endAction(canvas);
		assertTrue(canvas.hasJuice);

		synchronized (canvas)
		{
			// Moving the start back by a whole timeout makes the juice's time already passed on
			// the next check.
			canvas.juiceStartTime -= canvas.juiceTimeout;
		}
		// The count of 5 only bounds the loop; it stops as soon as the juice is gone.
		for (int i = 0; i < 5 && canvas.hasJuice; i++)
		{
			GameHost.endAction(canvas);
		}
		assertFalse(canvas.hasJuice);
		assertEquals(14, BearCanvas.currentAction);
		GameHost.key(LEFT_SOFT, FIRE);
		// Once the juice has run out, buying it again gives 10 points from 0.
		assertEquals(10, canvas.points);
	}

	@Test
	public void stockSellsItemsAndCdsInChainForPoints() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameMenu menu = canvas.menu;
		GameHost.key(LEFT_SOFT, FIRE);
		canvas.points = 0;
		GameHost.buy(false, 0);
		assertFalse("no points", canvas.hasGlasses);
		// Two right-soft taps leave the stock and then the menu, so the next buy opens the menu
		// from the scene.
		GameHost.key(RIGHT_SOFT, RIGHT_SOFT);
		// Points as the test mode's row 3 gives them, the most the menu's digit shows.
		canvas.points = 90;
		GameHost.buy(false, 1);
		assertFalse("no glasses", canvas.hasBalalaika);
		GameHost.row(4);
		GameHost.key(FIRE);
		// Row 4 would open the CD list, but without a CD player the menu stays in state 1, the
		// stock.
		assertEquals("no CD player", 1, GameMenu.menuState);
		GameHost.key(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(90, canvas.points);

		GameHost.buy(false, 0);
		assertTrue(canvas.hasGlasses && menu.glassesIcon.isVisible() && !canvas.menuActive);
		assertEquals(11, BearCanvas.currentAction);
		GameHost.buy(false, 1);
		assertTrue(canvas.hasBalalaika && menu.balalaikaIcon.isVisible());
		GameHost.buy(false, 2);
		assertTrue(canvas.hasKimono && menu.kimonoIcon.isVisible());
		assertEquals(3, BearCanvas.currentAction);
		// Glasses, balalaika and kimono take 90 down to 30, so each of them costs 20.
		assertEquals(30, canvas.points);
		canvas.points = 90;
		GameHost.buy(false, 3);
		assertTrue(canvas.hasCdPlayer && menu.cdPlayerIcon.isVisible());
		assertEquals(26, BearCanvas.currentAction);
		// The CD player takes 90 down to 50, so it costs 40.
		assertEquals(50, canvas.points);

		int[] firstActions = {30, 32, 34, 37, 27};
		for (int cd = 0; cd < 5; cd++)
		{
			canvas.points = 90;
			GameHost.buy(true, cd);
			// Each CD costs 10 more than the one before: CD 0 leaves 80, CD 2 leaves 90 - 30 = 60,
			// and CD 4 leaves 40.
			assertEquals(80 - 10 * cd, canvas.points);
			assertEquals(firstActions[cd], BearCanvas.currentAction);
		}
		assertTrue(canvas.hasPopMusic && canvas.hasRockNRoll && canvas.hasHipHop && canvas.hasJackson
				&& canvas.hasBest && menu.bestIcon.isVisible());
	}

	@Test
	public void optionsFlipSoundAndEffectsAndAboutAndHelpReturnToTheMenu() throws Exception
	{
		final BearCanvas canvas = GameHost.scene(false);
		GameHost.menu(2);
		// Sound starts on, so the first tap turns it off and the second turns it back on.
		GameHost.key(FIRE);
		assertFalse(canvas.isSoundOn);
		GameHost.key(FIRE);
		assertTrue(canvas.isSoundOn);
		GameHost.row(1);
		GameHost.key(FIRE);
		assertTrue(canvas.isEffectsOn);

		GameHost.row(2);
		GameHost.key(FIRE);
		assertTrue(canvas.aboutActive && !canvas.menuActive);
		// The about screen is drawn once the pixel at 1,1 reads 0, which is black. Only after that
		// does the next tap return to the menu.
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 1, 1) == 0);
		GameHost.key(FIRE);
		assertTrue(canvas.menuActive && !canvas.aboutActive);

		GameHost.key(RIGHT_SOFT);
		GameHost.row(3);
		GameHost.key(FIRE);
		assertTrue(canvas.helpActive && !canvas.menuActive);
		GameHost.key(FIRE);
		assertTrue(canvas.menuActive && !canvas.helpActive);
	}

	@Test
	public void fifteenAboutPressesWithoutLeavingTheMenuTurnOnTestMode() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.menu(2);
		GameHost.row(2);
		// Each pair of taps opens the about screen and closes it again, which counts 14 presses.
		for (int i = 0; i < 14; i++)
		{
			GameHost.key(FIRE, FIRE);
		}
		GameHost.key(RIGHT_SOFT);
		GameHost.row(2);
		GameHost.key(FIRE);
		GameHost.row(2);
		for (int i = 0; i < 14; i++)
		{
			GameHost.key(FIRE, FIRE);
		}
		assertFalse("leaving the menu restarts the count", canvas.isTestMode);
		GameHost.key(FIRE, FIRE);
		assertTrue(canvas.isTestMode && canvas.menu.testLabelShown);
		// Test mode sets the juice timeout to ten minutes: 10 * 60 * 1000 = 600000 ms.
		assertEquals(10 * 60 * 1000, canvas.juiceTimeout);

		GameHost.row(3);
		GameHost.key(FIRE);
		assertEquals(90, canvas.points);
		GameHost.row(4);
		GameHost.key(FIRE);
		assertEquals(0, canvas.points);
	}

	@Test
	public void exitSavesAndARestartBringsTheGameBack() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.key(LEFT_SOFT, FIRE);
		// Each of the four stock items is bought from 90 points. The last one, the CD player,
		// costs 40, which leaves the 50 points checked after the restart.
		for (int item = 0; item < 4; item++)
		{
			canvas.points = 90;
			GameHost.buy(false, item);
		}
		GameHost.menu(2);
		GameHost.row(1);
		GameHost.key(FIRE, RIGHT_SOFT, RIGHT_SOFT);
		long juiceTime = canvas.juiceStartTime;

		// UP moves the selection from the first row to the exit row, and FIRE there ends the
		// MIDlet, which saves the game as on exit.
		GameHost.key(LEFT_SOFT, UP, FIRE);
		assertFalse(canvas.isLoaded());
		assertNull(canvas.sound);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SmartBear);

		BearCanvas again = GameHost.start(true);
		assertEquals(50, again.points);
		assertTrue(again.hasJuice && again.hasGlasses && again.hasBalalaika && again.hasKimono && again.hasCdPlayer);
		assertFalse(again.hasPopMusic);
		assertEquals(juiceTime, again.juiceStartTime);
		assertTrue(again.isSoundOn && again.isEffectsOn);
		// Action 11 is the one that buying the glasses started, so the restored game resumes that
		// action.
		assertEquals(11, BearCanvas.currentAction);
		GameHost.toScene(again);
		GameHost.key(LEFT_SOFT);
		assertTrue(again.menu.beerIcon.isVisible());
	}
}
