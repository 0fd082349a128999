import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.game.Layer;
import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The scene's cycle of events: gull, plane and snow splash. The test draws the frames itself
 * while it holds the canvas, so the game's loop draws none in between.
 */
public class SceneTest
{
	/** A quiet scene whose next event is the one after the given sequence index. */
	private static BearCanvas sceneBefore(int sequenceIndex) throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		canvas.isCycleReady = false;
		GameHost.toScene(canvas);
		synchronized (canvas)
		{
			canvas.sequenceIndex = sequenceIndex;
			// The next event starts on the next frame, even in the millisecond the last one ended.
			canvas.cycleDelay = -1;
			canvas.isCycleReady = true;
		}
		return canvas;
	}

	private static int framesWhile(BearCanvas canvas, GameHost.Condition condition) throws Exception
	{
		int calls = 0;
		while (condition.holds() && calls < 5000)
		{
			canvas.renderFrame();
			calls++;
		}
		return calls;
	}

	@Test
	public void gullLapTakes1281CallsThenTheNextEventWaitsForTheDelay() throws Exception
	{
		final BearCanvas canvas = sceneBefore(2);
		synchronized (canvas)
		{
			// The lap's counters are static: a lap that an earlier game left unfinished ends first.
			canvas.renderFrame();
			canvas.cycleDelay = 300;
			framesWhile(canvas, () -> canvas.isGullActive);
			canvas.cycleDelay = -1;
			canvas.sequenceIndex = 2;
			canvas.renderFrame();
			assertTrue(canvas.isGullActive);
			canvas.cycleDelay = 300;
			assertEquals(1281, framesWhile(canvas, () -> canvas.isGullActive));
			assertTrue(canvas.isCycleReady);
			canvas.renderFrame();
			assertTrue("no event before the delay", canvas.isCycleReady);
		}
		GameHost.waitFor(2000, () -> !canvas.isCycleReady);
	}

	@Test
	public void planeFlyByTakes122CallsWithItsMusic() throws Exception
	{
		final BearCanvas canvas = sceneBefore(0);
		synchronized (canvas)
		{
			canvas.renderFrame();
			assertTrue(canvas.isPlaneActive);
			canvas.cycleDelay = 15000;
			canvas.renderFrame();
			assertEquals(Player.STARTED, canvas.planePlayer.getState());
			assertEquals(121, framesWhile(canvas, () -> canvas.isPlaneActive));
			assertTrue(canvas.isCycleReady);
		}
	}

	@Test
	public void splashFlakesFallAndWrapThenFallOutAndTheSplashEnds() throws Exception
	{
		final BearCanvas canvas = sceneBefore(1);
		synchronized (canvas)
		{
			canvas.splashDuration = 60000;
			canvas.renderFrame();
			assertTrue(canvas.isSplashShown);
			Layer lowest = canvas.splash.getLayerAt(9);
			int y = lowest.getY();
			framesWhile(canvas, () -> lowest.getY() >= y);
			assertTrue("wrapped to the top", lowest.getY() < 0);
			canvas.cycleDelay = 15000;
			canvas.splashDuration = 0;
			assertTrue(framesWhile(canvas, () -> canvas.isSplashShown) < 400);
			assertTrue(canvas.isCycleReady && !canvas.splashDone);
			assertNull(canvas.splash);
		}
	}

	@Test
	public void everyFlakeMovesOnTheCallThatRemovesTheOneBeforeIt() throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		synchronized (canvas)
		{
			Splash splash = canvas.splash;
			canvas.splashDone = true;
			Layer first = splash.getLayerAt(0), second = splash.getLayerAt(1);
			first.setPosition(first.getX(), 300);
			int y = second.getY();
			splash.update();
			assertEquals(9, splash.getSize());
			assertEquals(y + 1, second.getY());
		}
	}

	@Test
	public void everyWeightCanStartTheList() throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		Set<Integer> started = new HashSet<Integer>();
		synchronized (canvas)
		{
			canvas.hasJuice = true;
			canvas.stages.show();
			for (int i = 0; i < 300; i++)
			{
				canvas.isFirstAction = true;
				canvas.selectAction();
				started.add(BearCanvas.actionIndex);
			}
			for (int weight : canvas.actionWeights)
			{
				assertTrue("weight " + weight, started.contains(weight));
			}
		}
	}
}
