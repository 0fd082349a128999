/*
 * The tests check the canvas's action lists, the timing of its frames, the effects overlay and the
 * intro bar. Several tests clear isCycleReady before reaching the scene, which in SceneTest is the
 * flag that lets the next event start, so the bear's list is checked with no event running. Tests
 * that call showStages or selectAction directly hold the canvas lock, so the game's loop cannot
 * change the list in between.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The bear's action lists, the frame timing, the effects overlay and the intro bar. */
public class StagesTest
{
	@Test
	public void bearStepsThroughItsListAndTheJuiceChangesIt() throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		canvas.isCycleReady = false;
		GameHost.toScene(canvas);
		assertSame(canvas.stages.idleActions, canvas.actionList);
		int[] idle = canvas.actionList;
		// The scene opens on the last idle action, so the next end of an action wraps round to
		// index 0.
		assertEquals(idle[idle.length - 1], BearCanvas.currentAction);
		GameHost.endAction(canvas);
		assertEquals(idle[0], BearCanvas.currentAction);
		GameHost.endAction(canvas);
		assertEquals(idle[1], BearCanvas.currentAction);

		GameHost.key(GameHost.LEFT_SOFT, GameHost.FIRE);
		int[] juice = canvas.actionList;
		assertEquals(juice[0], BearCanvas.currentAction);
		GameHost.endAction(canvas);
		assertEquals(juice[1], BearCanvas.currentAction);
	}

	@Test
	public void listsFollowWhatIsBoughtAndTheModeAskedFor() throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		ActionStages stages = canvas.stages;
		Set<Integer> reached = new HashSet<Integer>();
		synchronized (canvas)
		{
			canvas.showStages();
			assertSame(stages.idleActions, canvas.actionList);
			// An idle list has no weights.
			assertNull(canvas.actionWeights);
			add(reached, stages.idleActions);

			canvas.hasJuice = true;
			canvas.hasGlasses = true;
			canvas.hasKimono = true;
			// Juice, glasses and kimono together choose the main list.
			canvas.showStages();
			assertSame(stages.mainActions, canvas.actionList);
			int[] main = canvas.actionList;
			assertEquals("kimono, the newest item, first", 3, main[0]);
			assertEquals(11, main[3]);
			// Action 12 stands in neither slot 5 nor slot 6 of the main list.
			assertTrue(main.length > 5 && main[5] != 12 && main[6] != 12);
			for (int weight : canvas.actionWeights)
			{
				// Every weight is an index into the main list, from 5 up to its last slot.
				assertTrue(weight >= 5 && weight < main.length);
			}
			// Each further call alternates between the secondary list and the main list.
			canvas.showStages();
			assertSame(stages.secondaryActions, canvas.actionList);
			assertEquals(3, stages.secondaryActions[0]);
			canvas.showStages();
			assertSame(stages.mainActions, canvas.actionList);

			canvas.hasBalalaika = canvas.hasCdPlayer = canvas.hasPopMusic = canvas.hasRockNRoll = true;
			canvas.hasHipHop = canvas.hasJackson = canvas.hasBest = true;
			canvas.showStages();
			add(reached, canvas.actionList);
			canvas.showStages();
			add(reached, canvas.actionList);

			int[] modes = {1, 2, 3, 5, 7};
			int[] firstActions = {11, 18, 14, 26, 29};
			for (int i = 0; i < modes.length; i++)
			{
				// Each asked-for mode gives an unweighted list that starts with a fixed action;
				// mode 5, for example, starts with 26.
				canvas.showStage(modes[i]);
				assertEquals(firstActions[i], canvas.actionList[0]);
				assertNull(canvas.actionWeights);
				add(reached, canvas.actionList);
			}
		}
		// Every action that BearCanvas tests for stands in a list, so its trigger can fire.
		int[] tested = {3, 4, 5, 10, 11, 12, 13, 14, 15, 16, 17, 19, 20, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33,
				34, 35, 36, 37, 38, 39, 40, 41, 43};
		// The reached set holds every list shown above: idle, main, the two lists with everything
		// bought, and the five mode lists.
		for (int action : tested)
		{
			assertTrue("action " + action, reached.contains(action));
		}
	}

	private static void add(Set<Integer> reached, int[] list)
	{
		for (int action : list)
		{
			reached.add(action);
		}
	}

	@Test
	public void frameTimeGrowsWithRealTime() throws Exception
	{
		BearCanvas canvas = GameHost.start(false);
		canvas.isCycleReady = false;
		GameHost.toScene(canvas);
		long start;
		synchronized (canvas)
		{
			BearCanvas.frameTime = 0;
			start = System.currentTimeMillis();
		}
		Thread.sleep(1500);
		double ratio;
		synchronized (canvas)
		{
			// Frame time is expected to grow by 95000 per frame period. Dividing elapsed
			// milliseconds by FRAME_PERIOD gives the frame count: if the period were 50 ms, 1500
			// ms would be 30 frames, so 2850000 is expected, and the ratio must stay within 20
			// percent of that.
			ratio = BearCanvas.frameTime / (95000.0 * (System.currentTimeMillis() - start) / SmartBear.FRAME_PERIOD);
		}
		assertTrue("frame time against real time: " + ratio, ratio > 0.8 && ratio < 1.2);
	}

	@Test
	public void frameAdvanceMakesUpForLateAndEarlyFrames() throws Exception
	{
		Effects effects = new Effects();
		long before = System.currentTimeMillis();
		effects.update();
		Thread.sleep(150);
		long beforeLast = System.currentTimeMillis();
		effects.update();
		long most = System.currentTimeMillis() - before;
		int late = effects.frameAdvance;
		// The bounds treat 50 ms as one frame and 1900 as the worth of each millisecond beyond it.
		// A 150 ms sleep is therefore at least 100 ms late, so late must be at least 190000, and
		// at most (elapsed - 50) * 1900.
		assertTrue("late: " + late, late >= 100 * 1900 && late <= (most - 50) * 1900);
		effects.update();
		most = System.currentTimeMillis() - beforeLast;
		int early = effects.frameAdvance;
		// This update comes right after the last one, well under 50 ms later, so the advance goes
		// negative.
		assertTrue("early: " + early, early < 0 && early <= (most - 50) * 1900);
		effects.pause();
		Thread.sleep(150);
		effects.update();
		// pause makes the next update ignore the 150 ms spent hidden.
		assertEquals("time hidden is not a late frame", 0, effects.frameAdvance);
	}

	@Test
	public void overlayShowsWithTheEffectsOption() throws Exception
	{
		final BearCanvas canvas = GameHost.start(false);
		canvas.isCycleReady = false;
		GameHost.toScene(canvas);
		int flat = scenePixel(canvas);
		GameHost.menu(2);
		GameHost.row(1);
		GameHost.key(GameHost.FIRE, GameHost.RIGHT_SOFT, GameHost.RIGHT_SOFT);
		GameHost.waitFor(2000, () -> !canvas.menuActive);
		int overlaid = scenePixel(canvas);
		// Turning the effects on makes the scene pixel's red channel larger.
		assertTrue("lighter", (overlaid & 0xff0000) > (flat & 0xff0000));
		// The pixel must still differ from 0xe0f0ff, so the overlay does not fully cover the
		// scene.
		assertNotEquals("the scene shows through", 0xe0f0ff, overlaid);
	}

	/** A pixel in the scene, read once a whole frame has been drawn since the call. */
	private static int scenePixel(BearCanvas canvas) throws Exception
	{
		final int time = BearCanvas.frameTime;
		// A change of frameTime shows that at least one frame was drawn after the call started.
		GameHost.waitFor(2000, () -> BearCanvas.frameTime != time);
		return GameHost.pixel(canvas, 64, 40);
	}

	@Test
	public void introBarGrowsUntilTheOutro() throws Exception
	{
		final BearCanvas canvas = GameHost.start(false);
		final int first = canvas.intro.barWidth;
		GameHost.waitFor(2000, () -> canvas.intro.barWidth > first);
		GameHost.key(GameHost.FIRE);
		int last = canvas.intro.barWidth;
		Thread.sleep(300);
		// After the tap moves on to the outro, the bar keeps its width through 300 ms.
		assertEquals(last, canvas.intro.barWidth);
		assertNotEquals(0, last);
	}
}
