/*
 * Each test checks the canvas's media players: their content types and states after loading, and
 * how the start music and the sea music follow the credits and the saved sound option. Most checks
 * read the players' state right after GameHost.start, before any key is tapped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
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
		Player start = canvas.introPlayer;
		assertEquals(Player.STARTED, start.getState());
		assertEquals(Player.PREFETCHED, canvas.seaPlayer.getState());
		assertEquals(Player.PREFETCHED, canvas.planePlayer.getState());
		assertTrue(start != canvas.seaPlayer && start != canvas.planePlayer
				&& canvas.seaPlayer != canvas.planePlayer);
		assertEquals("audio/x-wav", canvas.gullPlayer.getContentType());
		assertEquals("audio/mpeg", canvas.splashPlayer.getContentType());
		assertEquals("audio/mpeg", canvas.kiiaaPlayer.getContentType());
		assertNotSame(canvas.splashPlayer, canvas.kiiaaPlayer);
		// The sneeze sound is AMR, so this host leaves its player null.
		assertNull("the host plays no AMR", canvas.sneezePlayer);

		// The credits' end closes the start music, and the sea music starts in the scene.
		GameHost.toScene(canvas);
		GameHost.waitFor(2000, () -> canvas.introPlayer == null);
		// The old reference still reaches the player after the field is cleared, and it reports
		// CLOSED.
		assertEquals(Player.CLOSED, start.getState());
		GameHost.waitFor(2000, () -> canvas.seaPlayer.getState() == Player.STARTED);
	}

	@Test
	public void startMusicPlaysOnlyWithTheSavedSoundOptionOn() throws Exception
	{
		BearCanvas canvas = GameHost.scene(false);
		GameHost.key(GameHost.LEFT_SOFT, GameHost.FIRE);
		GameHost.menu(2);
		GameHost.key(GameHost.FIRE);
		assertFalse(canvas.isSoundOn);

		// Restarting with the save kept brings back sound off, so the start music is loaded and
		// prefetched but not started.
		canvas = GameHost.start(true);
		assertFalse(canvas.isSoundOn);
		assertEquals(Player.PREFETCHED, canvas.introPlayer.getState());
		GameHost.toScene(canvas);
		GameHost.menu(2);
		GameHost.key(GameHost.FIRE);

		// With sound turned back on and saved, the restart plays the start music again.
		canvas = GameHost.start(true);
		assertEquals(Player.STARTED, canvas.introPlayer.getState());
	}
}
