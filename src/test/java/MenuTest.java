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
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 97, 31) == back);
		GameHost.key(FIRE);
		assertTrue(canvas.hasSave);
		assertEquals(10, canvas.gameMode);
		assertFalse(canvas.menuActive);
		assertTrue(canvas.menu.beerIcon.isVisible());
		assertEquals(18, BearCanvas.currentAction);
		RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore(BearCanvas.saveStore, false);
		assertEquals(1, store.getNumRecords());
		store.closeRecordStore();

		GameHost.key(LEFT_SOFT);
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 97, 31) != back);
		GameHost.key(FIRE);
		assertEquals(10, canvas.gameMode);
		// Without glasses the juice clock does not run, however old pauseStartTime is.
		for (int i = 0; i < 4; i++)
		{
			GameHost.endAction(canvas);
		}
		assertTrue(canvas.hasSave);
	}

	@Test
	public void withGlassesTheJuiceComesBackOnceItsTimeHasPassed() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.key(LEFT_SOFT, FIRE);
		GameHost.buy(false, 0);
		assertTrue(canvas.isLoggedIn);
		assertEquals(0, canvas.gameMode);
		GameHost.endAction(canvas);
		GameHost.endAction(canvas);
		assertTrue(canvas.hasSave);

		synchronized (canvas)
		{
			canvas.pauseStartTime -= canvas.actionTimeout;
		}
		for (int i = 0; i < 5 && canvas.hasSave; i++)
		{
			GameHost.endAction(canvas);
		}
		assertFalse(canvas.hasSave);
		assertEquals(14, BearCanvas.currentAction);
		GameHost.key(LEFT_SOFT, FIRE);
		assertEquals(10, canvas.gameMode);
	}

	@Test
	public void stockSellsItemsAndCdsInChainForPoints() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameMenu menu = canvas.menu;
		GameHost.key(LEFT_SOFT, FIRE);
		canvas.gameMode = 0;
		GameHost.buy(false, 0);
		assertFalse("no points", canvas.isLoggedIn);
		GameHost.key(RIGHT_SOFT, RIGHT_SOFT);
		// Points as the test mode's row 3 gives them, the most the menu's digit shows.
		canvas.gameMode = 90;
		GameHost.buy(false, 1);
		assertFalse("no glasses", canvas.hasScore);
		GameHost.row(4);
		GameHost.key(FIRE);
		assertEquals("no CD player", 1, GameMenu.menuState);
		GameHost.key(RIGHT_SOFT, RIGHT_SOFT);
		assertEquals(90, canvas.gameMode);

		GameHost.buy(false, 0);
		assertTrue(canvas.isLoggedIn && menu.glassesIcon.isVisible() && !canvas.menuActive);
		assertEquals(11, BearCanvas.currentAction);
		GameHost.buy(false, 1);
		assertTrue(canvas.hasScore && menu.balalaikaIcon.isVisible());
		GameHost.buy(false, 2);
		assertTrue(canvas.hasBottle && menu.kimonoIcon.isVisible());
		assertEquals(3, BearCanvas.currentAction);
		assertEquals(30, canvas.gameMode);
		canvas.gameMode = 90;
		GameHost.buy(false, 3);
		assertTrue(canvas.useMusicIceberg && menu.cdPlayerIcon.isVisible());
		assertEquals(26, BearCanvas.currentAction);
		assertEquals(50, canvas.gameMode);

		int[] firstActions = {30, 32, 34, 37, 27};
		for (int cd = 0; cd < 5; cd++)
		{
			canvas.gameMode = 90;
			GameHost.buy(true, cd);
			assertEquals(80 - 10 * cd, canvas.gameMode);
			assertEquals(firstActions[cd], BearCanvas.currentAction);
		}
		assertTrue(canvas.hasJuice && canvas.hasCredits && canvas.hasBoughtItem && canvas.hasUnlocked
				&& canvas.hasDance && menu.bestIcon.isVisible());
	}

	@Test
	public void optionsFlipSoundAndEffectsAndAboutAndHelpReturnToTheMenu() throws Exception
	{
		final BearCanvas canvas = GameHost.scene(false);
		GameHost.menu(2);
		GameHost.key(FIRE);
		assertFalse(canvas.isGameActive);
		GameHost.key(FIRE);
		assertTrue(canvas.isGameActive);
		GameHost.row(1);
		GameHost.key(FIRE);
		assertTrue(canvas.isTransparent);

		GameHost.row(2);
		GameHost.key(FIRE);
		assertTrue(canvas.optionActive && !canvas.menuActive);
		GameHost.waitFor(2000, () -> GameHost.pixel(canvas, 1, 1) == 0);
		GameHost.key(FIRE);
		assertTrue(canvas.menuActive && !canvas.optionActive);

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
		assertFalse("leaving the menu restarts the count", canvas.isNewGame);
		GameHost.key(FIRE, FIRE);
		assertTrue(canvas.isNewGame && canvas.menu.loaded);
		assertEquals(10 * 60 * 1000, canvas.actionTimeout);

		GameHost.row(3);
		GameHost.key(FIRE);
		assertEquals(90, canvas.gameMode);
		GameHost.row(4);
		GameHost.key(FIRE);
		assertEquals(0, canvas.gameMode);
	}

	@Test
	public void exitSavesAndARestartBringsTheGameBack() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.key(LEFT_SOFT, FIRE);
		for (int item = 0; item < 4; item++)
		{
			canvas.gameMode = 90;
			GameHost.buy(false, item);
		}
		GameHost.menu(2);
		GameHost.row(1);
		GameHost.key(FIRE, RIGHT_SOFT, RIGHT_SOFT);
		long juiceTime = canvas.pauseStartTime;

		GameHost.key(LEFT_SOFT, UP, FIRE);
		assertFalse(canvas.isLoaded());
		assertNull(canvas.sound);
		assertFalse(MIDletBridge.getCurrentMIDlet() instanceof SmartBear);

		BearCanvas again = GameHost.start(true);
		assertEquals(50, again.gameMode);
		assertTrue(again.hasSave && again.isLoggedIn && again.hasScore && again.hasBottle && again.useMusicIceberg);
		assertFalse(again.hasJuice);
		assertEquals(juiceTime, again.pauseStartTime);
		assertTrue(again.isGameActive && again.isTransparent);
		assertEquals(11, BearCanvas.currentAction);
		GameHost.toScene(again);
		GameHost.key(LEFT_SOFT);
		assertTrue(again.menu.beerIcon.isVisible());
	}
}
