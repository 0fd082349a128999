import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The game's sounds load into its players and play as the game goes. */
public class SoundTest
{
	@Test
	public void eachSoundLoadsIntoThePlayerThatPlaysIt() throws Exception
	{
		final BearCanvas canvas = GameHost.start(false);
		Player start = canvas.menuPlayer;
		assertEquals(Player.STARTED, start.getState());
		assertEquals(Player.PREFETCHED, canvas.bearPlayer.getState());
		assertEquals(Player.PREFETCHED, canvas.iceSoundPlayer.getState());
		assertTrue(start != canvas.bearPlayer && start != canvas.iceSoundPlayer
				&& canvas.bearPlayer != canvas.iceSoundPlayer);
		assertEquals("audio/x-wav", canvas.gullPlayer.getContentType());
		assertSame(canvas.gullPlayer, canvas.skyPlayer);
		assertEquals("audio/mpeg", canvas.seaPlayer.getContentType());
		assertEquals("audio/mpeg", canvas.planePlayer.getContentType());
		assertNotSame(canvas.seaPlayer, canvas.planePlayer);
		assertNull("the host plays no AMR", canvas.splashPlayer);

		// The credits' end closes the start music, and the sea music starts in the scene.
		GameHost.toScene(canvas);
		GameHost.waitFor(2000, () -> canvas.menuPlayer == null);
		assertEquals(Player.CLOSED, start.getState());
		GameHost.waitFor(2000, () -> canvas.bearPlayer.getState() == Player.STARTED);
	}

	@Test
	public void startMusicPlaysOnlyWithTheSavedSoundOptionOn() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.key(GameHost.LEFT_SOFT, GameHost.FIRE);
		GameHost.menu(2);
		GameHost.key(GameHost.FIRE);
		assertFalse(canvas.isGameActive);

		canvas = GameHost.start(true);
		assertFalse(canvas.isGameActive);
		assertEquals(Player.PREFETCHED, canvas.menuPlayer.getState());
		GameHost.toScene(canvas);
		GameHost.menu(2);
		GameHost.key(GameHost.FIRE);

		canvas = GameHost.start(true);
		assertEquals(Player.STARTED, canvas.menuPlayer.getState());
	}
}
