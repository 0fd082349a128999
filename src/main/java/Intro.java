import javax.microedition.lcdui.Graphics;

/**
 * The intro screen's loading bar, drawn over the intro image.
 */
public class Intro
{
	private static final int BAR_LENGTH = 100, BAR_HEIGHT = 4;
	
	private BearCanvas canvas;
	private long startTime;
	
	/**
	 * Filled length of the bar, from 0 to BAR_LENGTH over canvas.introDelay.
	 */
	public int barWidth;
	
	public Intro(BearCanvas canvas)
	{
		this.canvas = canvas;
		startTime = System.currentTimeMillis();
	}
	
	public void update()
	{
		barWidth = (int)((System.currentTimeMillis() - startTime) * BAR_LENGTH / canvas.introDelay);
		if(barWidth > BAR_LENGTH) barWidth = BAR_LENGTH;
	}
	
	public void paint()
	{
		Graphics g = canvas.screenGraphics;
		int x = (canvas.getWidth() - BAR_LENGTH) / 2;
		int y = canvas.getHeight() - 12;
		g.setColor(255, 255, 255);
		g.drawRect(x - 1, y - 1, BAR_LENGTH + 1, BAR_HEIGHT + 1);
		g.setColor(200, 140, 0);
		g.fillRect(x, y, barWidth, BAR_HEIGHT);
		canvas.flushGraphics();
	}
	
}
