import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas and runs the game loop on its own thread.
 */
public class SmartBear extends MIDlet implements Runnable
{
	/**
	 * Milliseconds the loop waits after each pass.
	 */
	public static final int FRAME_PERIOD = 50;
	
	BearCanvas canvas;
	private Thread loop;
	private volatile boolean running;
	
	protected void startApp()
	{
		if(canvas == null)
		{
			canvas = new BearCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		if(loop == null)
		{
			running = true;
			loop = new Thread(this);
			loop.start();
		}
	}
	
	protected void pauseApp()
	{
	}
	
	/**
	 * Stops the loop before anything else, so release() cannot run while a frame is drawn.
	 * The interrupt frees a loop that waits in flushGraphics for the event thread, which is the
	 * one calling this from the menu's exit row.
	 */
	public void destroyApp(boolean unconditional)
	{
		running = false;
		if(loop != null)
		{
			loop.interrupt();
			try
			{
				loop.join();
			}
			catch(InterruptedException e){}
		}
		canvas.save();
		canvas.release();
		notifyDestroyed();
	}
	
	/**
	 * Each pass runs the phase that the canvas flags name.
	 */
	public void run()
	{
		while(running)
		{
			if(canvas.introActive)
			{
				canvas.updateIntro();
				canvas.paintIntro();
				canvas.finishIntro();
			}
			else if(canvas.outroActive)
			{
				canvas.paintOutro();
			}
			else if(canvas.creditsActive)
			{
				canvas.paintCredits();
			}
			else if(canvas.helpActive)
			{
				canvas.paintHelp();
			}
			else if(canvas.aboutActive)
			{
				canvas.paintAbout();
			}
			else if(canvas.menuActive)
			{
				canvas.paintMenu();
			}
			else if(canvas.isLoaded())
			{
				canvas.renderFrame();
				canvas.flushGraphics();
			}
			try
			{
				Thread.sleep(FRAME_PERIOD);
			}
			catch(InterruptedException e){}
		}
	}
	
}
