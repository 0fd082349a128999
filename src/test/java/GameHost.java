import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host, one emulator for the whole test run, and
 * drives it with the phone's key codes as a player would.
 */
class GameHost
{
	static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	private static boolean hostStarted;

	/**
	 * Starts the MIDlet, ending the one before (which saves, as on exit). Without keepSave the
	 * saved game is deleted first, so the game starts new. Returns the MIDlet's canvas.
	 */
	static BearCanvas start(boolean keepSave) throws Exception
	{
		if (!hostStarted)
		{
			hostStarted = true;
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--resizableDevice", "128", "160", "SmartBear"});
		}
		else
		{
			MIDletAccess access = MIDletBridge.getMIDletAccess();
			if (access.midlet instanceof SmartBear)
			{
				access.destroyApp(true);
			}
			if (!keepSave)
			{
				try
				{
					MIDletBridge.getRecordStoreManager().deleteRecordStore(BearCanvas.saveStore);
				}
				catch (Exception noSaveYet)
				{
				}
			}
			((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		}
		return ((SmartBear) MIDletBridge.getCurrentMIDlet()).canvas;
	}

	/** Skips intro, outro and credits with keys and waits for the scene. */
	static BearCanvas toScene(final BearCanvas canvas) throws Exception
	{
		key(FIRE, FIRE, FIRE);
		waitFor(5000, () -> !canvas.creditsActive);
		return canvas;
	}

	static BearCanvas scene(boolean keepSave) throws Exception
	{
		return toScene(start(keepSave));
	}

	/**
	 * Taps each key: press and release reach the canvas before its keyPressed reads the key
	 * states, as on a phone's quick tap. Then waits until the event queue has handled it.
	 */
	static void key(int... codes) throws Exception
	{
		for (final int code : codes)
		{
			final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
			final boolean[] handled = {false};
			display.getDisplay().callSerially(() -> {
				display.keyPressed(code);
				display.keyReleased(code);
				display.getDisplay().callSerially(() -> handled[0] = true);
			});
			// The exit row ends the MIDlet and its event queue with it.
			waitFor(5000, () -> handled[0] || !(MIDletBridge.getCurrentMIDlet() instanceof SmartBear));
		}
	}

	/**
	 * Moves the menu's panel down to a row, waiting for it to arrive after each step; a step that
	 * came while the panel moved is ignored by the menu, and is sent again.
	 */
	static void row(int row) throws Exception
	{
		for (int step = 0; GameMenu.selectedItem != row; step++)
		{
			if (step == 10)
			{
				throw new AssertionError("the menu's panel does not reach row " + row);
			}
			final int from = GameMenu.selectedItem;
			key(DOWN);
			holds(1000, () -> GameMenu.selectedItem != from);
		}
	}

	/** Opens the main menu and activates one of its rows. */
	static void menu(int row) throws Exception
	{
		key(LEFT_SOFT);
		row(row);
		key(FIRE);
	}

	/** Opens the main menu, then the stock (or with cd the CD list), and activates a row. */
	static void buy(boolean cd, int row) throws Exception
	{
		menu(1);
		if (cd)
		{
			row(4);
			key(FIRE);
		}
		row(row);
		key(FIRE);
	}

	interface Condition
	{
		boolean holds() throws Exception;
	}

	/** Waits up to the given time for the condition, and tells whether it came. */
	static boolean holds(long millis, Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}

	static void waitFor(long millis, Condition condition) throws Exception
	{
		if (!holds(millis, condition))
		{
			throw new AssertionError("timed out waiting");
		}
	}

	/** Ends the bear's current action: its frame time passes the action's length. */
	static void endAction(BearCanvas canvas)
	{
		synchronized (canvas)
		{
			BearCanvas.frameTime = 100000000;
			canvas.renderFrame();
		}
	}

	/** The colour of one pixel of the canvas's screen, read between two frames. */
	static int pixel(BearCanvas canvas, int x, int y) throws Exception
	{
		Field buffer = GameCanvas.class.getDeclaredField("offscreenBuffer");
		buffer.setAccessible(true);
		int[] rgb = new int[1];
		synchronized (canvas)
		{
			((Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
		}
		return rgb[0] & 0xffffff;
	}
}
