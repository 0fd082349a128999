/*
 * Animates a two-part logo and a growing dark fill for the credits screen. Each updateLogo call
 * advances one phase: the bottom half slides in, then the top half drops, bounces up and settles,
 * and then animationDone is set. drawFill paints onto the canvas's screenGraphics and widens by 5
 * pixels per call.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class Credits extends LayerManager
{
	
	private Sprite topLogo;
	private Sprite bottomLogo;
	private int dropSpeed;
	private boolean topLanded;
	private boolean topBounced;
	private boolean bounceFinished;
	public boolean animationDone;
	
	public BearCanvas canvas;
	
	public boolean bottomSlid = false;
	public boolean fillStarted = false;
	public boolean fillDone = false;
	public int fillWidth = 0;
	
	public Credits(BearCanvas canvas)
	{
		this.canvas = canvas;
		dropSpeed = 4;
		topLanded = false;
		topBounced = false;
		bounceFinished = false;
		animationDone = false;
	
		try
		{
			topLogo = new Sprite(Image.createImage("/bear/logo_top.png"));
			bottomLogo = new Sprite(Image.createImage("/bear/logo_bottom.png"));
		}
		catch(IOException e){}
		
		bottomLogo.setPosition(130, 100);
		topLogo.setPosition(6, -90);
		
		append(topLogo);
		append(bottomLogo);
	}
	
	/**
	 * The fill passes 130 on the 27th call (27 × 5 = 135), which sets fillDone.
	 */
	public void drawFill()
	{
		fillWidth += 5;
		
		if(fillWidth > 130)
		{
			fillDone = true;
		}
		
		canvas.screenGraphics.setColor(19, 34, 34);
		canvas.screenGraphics.fillRect(0, 0,fillWidth, 160);
	}
	
	public void updateLogo()
	{
		if(bottomSlid == false)
		{
			bottomLogo.move(-6, 0);
			if(bottomLogo.getX()<14)
			{
				bottomLogo.setPosition(14, 100);
				bottomSlid = true;
			}
		}
		else if(topLanded == false)
		{
			// Speed grows only once the top is below y 0: from -90 it falls 4 per call to 2, then
			// 7, 13, 20, 28, and 28 snaps back to 25.
			if(topLogo.getY() > 0)
			{
				dropSpeed++;
			}
			topLogo.move(0, dropSpeed);
			
			if(topLogo.getY() > 25)
			{
				topLogo.setPosition(6, 25);
				topLanded = true;
			}
		}
		else if(topBounced == false)
		{
			topLogo.move(0, -4);
			// Rising 4 per call from 25 reaches 13 exactly (25, 21, 17, 13).
			if(topLogo.getY()==13)
			{
				topBounced = true;
			}
		}
		else if(bounceFinished == false)
		{
			topLogo.move(0, 4);
			if(topLogo.getY()>25)
			{
				topLogo.move(0, -4);
				bounceFinished = true;
				animationDone = true;
			}
		}				
			
	}
	
}
