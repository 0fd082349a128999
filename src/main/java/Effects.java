import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen effects: keeps the bear's actions at their speed in real time, and paints the
 * translucent overlay of the effects option.
 */
public class Effects
{
	/**
	 * The bear's base frame step, which frameAdvance scales.
	 */
	static final int BASE_STEP = 95000;
	/**
	 * Frosty white at a quarter opacity.
	 */
	private static final int OVERLAY_COLOR = 0x40e0f0ff;
	
	/**
	 * Added to the base step in BearCanvas.updateBear: positive when the last frame came late
	 * against the loop's frame period, negative when it came early.
	 */
	public int frameAdvance;
	/**
	 * Time of the previous update; 0 after pause(), so the next update counts as on time.
	 */
	private long lastUpdate;
	private Image overlay;
	
	public void update()
	{
		long now = System.currentTimeMillis();
		if(lastUpdate == 0)
		{
			frameAdvance = 0;
		}
		else
		{
			frameAdvance = (int)((now - lastUpdate - SmartBear.FRAME_PERIOD) * BASE_STEP / SmartBear.FRAME_PERIOD);
		}
		lastUpdate = now;
	}
	
	public void pause()
	{
		lastUpdate = 0;
	}
	
	public void paint(Graphics g)
	{
		if(overlay == null)
		{
			int width = g.getClipWidth();
			int height = g.getClipHeight();
			int[] pixels = new int[width * height];
			for(int i = 0; i < pixels.length; i++)
			{
				pixels[i] = OVERLAY_COLOR;
			}
			overlay = Image.createRGBImage(pixels, width, height, true);
		}
		g.drawImage(overlay, g.getClipX(), g.getClipY(), Graphics.TOP | Graphics.LEFT);
	}
	
}
