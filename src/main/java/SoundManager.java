import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Loads the game's sounds into the players of BearCanvas, and plays, queues and stops them.
 */
public class SoundManager
{
	private BearCanvas canvas;
	
	/**
	 * The player that queue started; null before that, or when the host gave no player for it.
	 */
	public Player activePlayer;
	
	public SoundManager(BearCanvas canvas,ActionStages stages)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Creates, realizes and prefetches the player of one sound and stores it in the field of
	 * BearCanvas that plays it. A sound that fails is left silent; the others still load.
	 */
	public void load(String path)
	{
		Player player = null;
		try
		{
			player = Manager.createPlayer(getClass().getResourceAsStream(path), contentType(path));
			if(player != null)
			{
				player.realize();
				player.prefetch();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(path.equals(canvas.introMidi)) canvas.introPlayer = player;
		else if(path.equals(canvas.seaMidi)) canvas.seaPlayer = player;
		else if(path.equals(canvas.planeMidi)) canvas.planePlayer = player;
		else if(path.equals(canvas.gullWav)) canvas.gullPlayer = player;
		else if(path.equals(canvas.splashMp3)) canvas.splashPlayer = player;
		else if(path.equals(canvas.kiiaaMp3)) canvas.kiiaaPlayer = player;
		// No event of BearCanvas plays this one; queue does.
		else if(path.equals(canvas.sneezeAmr)) canvas.sneezePlayer = player;
	}
	
	private static String contentType(String path)
	{
		if(path.endsWith(".mid")) return "audio/midi";
		if(path.endsWith(".wav")) return "audio/x-wav";
		if(path.endsWith(".mp3")) return "audio/mpeg";
		return "audio/amr";
	}
	
	public void play(Player player)
	{
		try
		{
			player.start();
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Plays the sound of the action at actionList[actionIndex]. Every action has the same one,
	 * sneezePlayer's, which becomes the active player.
	 */
	public void queue(int actionIndex,int[] actionList)
	{
		activePlayer = canvas.sneezePlayer;
		if(activePlayer != null)
		{
			play(activePlayer);
		}
	}
	
	public void stop()
	{
		if(activePlayer == null) return;
		try
		{
			activePlayer.stop();
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}
	}
	
}
