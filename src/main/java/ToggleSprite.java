import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ToggleSprite extends Sprite
{	
	static int[]frameSequence = { 0,1 };
	public int state;
	
	public ToggleSprite(Image image) 
	{
		super(image,26,10);
		state = 0;
		setFrameSequence(frameSequence);
		// Frame 1 is the one GameMenu shows for a false option.
		setFrame(1);
	}

}
