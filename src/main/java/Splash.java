/*
 * Runs a snowfall of ten Snowflake sprites, each appended as a layer and also kept in a Vector
 * that update walks. Every update call moves each flake down one pixel, with a sideways step on
 * every fourth call. A flake that falls past the bottom wraps to the top until the canvas sets
 * splashDone, after which it is removed. Once no flakes remain, pendingSplashExit is set on the
 * canvas.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;

public class Splash extends LayerManager
{
	private BearCanvas game;
	
	private Vector flakes;
	private Snowflake flake1,flake2, flake3, flake4, flake5, flake6, flake7, flake8, flake9, flake10;
	
	private Image snowImage;
	private Image snowImageAlt;
	
	public Splash(BearCanvas game)
	{
		this.game = game;
		flakes = new Vector();
		
		try
		{
			snowImage = Image.createImage("/bear/snow.png");
		}
		catch(IOException ioe){}
		
		createFlakes();
	}
	
	public void createFlakes()
	{
		flake1 = new Snowflake(snowImage,145,15,1);
		append(flake1);
		flake2 = new Snowflake(snowImage,87,25,-1);
		append(flake2);
		flake3 = new Snowflake(snowImage,22,36,-1);
		append(flake3);
		flake4 = new Snowflake(snowImage,72,47,1);
		append(flake4);
		flake5 = new Snowflake(snowImage,130,58,1);
		append(flake5);
		flake6 = new Snowflake(snowImage,0,69,-1);
		append(flake6);
		flake7 = new Snowflake(snowImage,101,80,1);
		append(flake7);
		flake8 = new Snowflake(snowImage,51,90,-1);
		append(flake8);
		flake9 = new Snowflake(snowImage,138,101,-1);
		append(flake9);
		flake10 = new Snowflake(snowImage,73,112,1);
		append(flake10);
		
		registerFlakes();
	}
	
	public void registerFlakes()
	{
		flakes.addElement(flake1);
		flakes.addElement(flake2);
		flakes.addElement(flake3);
		flakes.addElement(flake4);
		flakes.addElement(flake5);
		flakes.addElement(flake6);
		flakes.addElement(flake7);
		flakes.addElement(flake8);
		flakes.addElement(flake9);
		flakes.addElement(flake10);
	}

	public void update()
	{
		if(flakes.size() == 0)
		{
			game.pendingSplashExit = true;
			return;
		}
		int f = 0;
		Snowflake flake;
		for(f=0;f<flakes.size();f++)
		{
			flake = (Snowflake)flakes.elementAt(f);
			flake.tick++;
			// Ticks 1 to 3 move a flake straight down, and the 4th moves it by (flake.dx, 1).
			// After 15 such steps, that is 60 calls, changeDrift runs.
			if(flake.tick == 4)
			{
				flake.move(flake.dx,1);
				flake.tick = 0;
				flake.cycles++;
				if(flake.cycles == 15)
				{
					flake.changeDrift();
					flake.cycles = 0;
				}
			}
			else
			{
				flake.move(0,1);
			}
			
			// A flake counts as gone once its y is 5 pixels past the clip height.
			if(flake.getY() > (game.screenGraphics.getClipHeight()+5))
			{
				if(game.splashDone)
				{
					remove(flake);
					// Removing shifts later flakes down an index, so the index steps back to move
					// the flake after this one in the same call.
					flakes.removeElement(flake);
					f--;
				}
				else
				{
					flake.setPosition(flake.getX(),-5);
				}	
			}	
		}
	}
	
}
