/*
 * Sprite cut into 10x10 frames with sequence 0–9, so setFrame(n) shows frame n. The second
 * constructor also sets the reference pixel position to refX, refY.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DigitSprite extends Sprite
{
	static int[]digitFrames = {0,1,2,3,4,5,6,7,8,9};
	public int currentDigit, refX, refY;
	
	public DigitSprite(Image image) 
	{
		super(image,10,10);
		
		currentDigit = 0;
		setFrameSequence(digitFrames);
		setFrame(0);
	}
	
	public DigitSprite(Image image,int refX,int refY) 
	{
		super(image,10,10);
		
		currentDigit = 0;
		setFrameSequence(digitFrames);
		setFrame(0);
		this.refX = refX;
		this.refY = refY;
		setRefPixelPosition(refX,refY);
	}

}
