import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game starts in the emulator and reaches its running scene. */
public class GameStartTest
{
	@Test
	public void keysLeadThroughIntroOutroAndCreditsToTheRunningScene() throws Exception
	{
		final BearCanvas canvas = GameHost.start(false);
		assertTrue(canvas.introActive);
		GameHost.key(GameHost.FIRE);
		assertTrue(canvas.outroActive);
		GameHost.key(GameHost.FIRE);
		assertTrue(canvas.creditsActive);
		// The loop may have picked the outro just before that key, and still draws its image.
		canvas.paintOutro();
		GameHost.key(GameHost.FIRE);
		assertTrue(canvas.credits.fillStarted);
		GameHost.waitFor(5000, () -> !canvas.creditsActive);

		// renderFrame runs: the bear's action time grows, and its action changes when it ends.
		GameHost.waitFor(3000, () -> BearCanvas.frameTime > 500000);
		final int first = BearCanvas.currentAction;
		synchronized (canvas)
		{
			BearCanvas.frameTime = 100000000;
		}
		GameHost.waitFor(3000, () -> BearCanvas.currentAction != first);
	}

	@Test
	public void introOutroAndCreditsAlsoEndByTime() throws Exception
	{
		final BearCanvas canvas = GameHost.start(false);
		canvas.introDelay = 300;
		canvas.outroDelay = 300;
		canvas.creditsDelay = 300;
		GameHost.waitFor(3000, () -> canvas.outroActive);
		GameHost.waitFor(3000, () -> canvas.creditsActive);
		GameHost.waitFor(5000, () -> !canvas.creditsActive);
		GameHost.waitFor(3000, () -> BearCanvas.frameTime > 0);
	}
}
