import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One flake of the snow splash. Splash moves it and keeps its counters.
 */
public class Snowflake extends Sprite
{
	/**
	 * Calls since the last sideways shift, and shifts since the last change of drift.
	 */
	public int tick, cycles;
	/**
	 * Sideways shift of every fourth call.
	 */
	public int dx;
	
	public Snowflake(Image image,int x,int y,int dx)
	{
		super(image);
		setPosition(x,y);
		this.dx = dx;
	}
	
	public void changeDrift()
	{
		dx = -dx;
	}
	
}
