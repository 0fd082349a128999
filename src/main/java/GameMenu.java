/*
 * Builds and drives a layered menu with main, stock, options and CD disc screens, reading and
 * writing the BearCanvas's points, ownership flags and sound settings. updateMenu runs each frame:
 * it slides the highlight panel 2 pixels toward the cursor's row, keeps the beer icon in step and
 * shows the points digit. moveCursor changes the cursor only while the panel is at rest.
 * selectedItem follows the cursor only once the panel lands, and activateItem acts on
 * selectedItem, so a press during a slide acts on the previous row. Each screen switch pairs
 * hideAllItems with showItemsForState, then resetCursor.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

public class GameMenu extends LayerManager
{
	private BearCanvas game;
	
	public Sprite menuBack, panel, menuSelect,menuMain,menuStock,menuCd,menuOptions;
	
	public Sprite beerIcon, glassesIcon, balalaikaIcon, kimonoIcon, cdPlayerIcon, cdDiscsIcon;
	public Sprite popMusicIcon, rockNRollIcon,hipHopIcon,jacksonIcon,bestIcon;
	
	/**
	 * Shows points divided by 10 as a single digit frame.
	 */
	private DigitSprite numberDisplay;
	private ToggleSprite soundToggle, effectsToggle;
	
	/**
	 * Counts presses of options row 2. hideAllItems sets it back to 0, so any screen switch
	 * restarts the count toward 15.
	 */
	private int clickCount;
	
	/**
	 * The CD disc screen is entered as menuState 5 in activateItem and goBack.
	 */
	private static int STATE_MAIN = 0,STATE_STOCK = 1,STATE_OPTIONS = 2,STATE_CD = 3;
	/**
	 * Panel y for rows 0 to 4, 16 pixels apart from the panel's starting y of 55. Each icon row
	 * sits 2 pixels below its target.
	 */
	private int[]targetYs = {55,71,87,103,119};
	/**
	 * Mirrors the panel sprite's y. Every direct panel placement also sets it, so the comparisons
	 * in updateMenu match where the panel really is.
	 */
	private static int panelY;
	/**
	 * Set true at the start of each updateMenu, and false only when the panel has reached its
	 * target.
	 */
	private boolean panelMoving;
	
	/**
	 * Static, so every GameMenu shares this menu state; the constructor resets it.
	 */
	public static int menuState,selectedItem;
	/**
	 * Row the panel is heading for. It stays within the rows moveCursor allows for the current
	 * screen.
	 */
	private static int cursor;
	private static boolean selectionChanged;
	private Image numbersImage,menuOnOffImage;
	/**
	 * Set when test mode is switched on.
	 */
	public boolean testLabelShown;
	
	public String testModeLabel = "Test mode - 10 min.";
	
	/**
	 * The shared static state is reset before the sprites load, so a new menu always starts on the
	 * main screen at row 0.
	 */
	public GameMenu(BearCanvas game,SoundManager controller)
	{

		this.game = game;
			
		try
		{
			menuState = STATE_MAIN;
			selectedItem = 0;
			cursor = 0;
			panelY = 55;
			selectionChanged = false;
			panelMoving = false;
			clickCount = 0;
					
			loadSprites();
			testLabelShown = false;
		}
		catch(Exception e){}

	}
	
	//load sprite resources
	
	public void loadSprites()
	{
		try
		{
			menuBack = new Sprite(Image.createImage("/bear/menu_back.png"));
			panel = new Sprite(Image.createImage("/bear/panel.png"));
			menuSelect = new Sprite(Image.createImage("/bear/menu_select.png"));
			menuMain = new Sprite(Image.createImage("/bear/menu_main.png"));
			menuStock = new Sprite(Image.createImage("/bear/menu_stock.png"));
			menuCd = new Sprite(Image.createImage("/bear/menu_cd.png"));
			menuOptions = new Sprite(Image.createImage("/bear/menu_options.png"));
		
			beerIcon = new Sprite(Image.createImage("/bear/beer_off.png"));
			glassesIcon = new Sprite(Image.createImage("/bear/glasses_off.png"));
			balalaikaIcon = new Sprite(Image.createImage("/bear/balalaika_off.png"));
			kimonoIcon = new Sprite(Image.createImage("/bear/kimono_off.png"));
			cdPlayerIcon = new Sprite(Image.createImage("/bear/cd_player_off.png"));
			cdDiscsIcon = new Sprite(Image.createImage("/bear/cd_discs_off.png"));
			popMusicIcon =  new Sprite(Image.createImage("/bear/pop_music_off.png"));
			rockNRollIcon = new Sprite(Image.createImage("/bear/rocknroll_off.png"));
			hipHopIcon = new Sprite(Image.createImage("/bear/hip_hop_off.png"));
			jacksonIcon = new Sprite(Image.createImage("/bear/jackson_off.png"));
			bestIcon = new Sprite(Image.createImage("/bear/best_off.png"));
			
			// One image serves both toggles, each keeping its own frame. The digits image is cut
			// into 10x10 frames by DigitSprite.
			numbersImage = Image.createImage("/bear/numers.png");
			numberDisplay = new DigitSprite(numbersImage);
			menuOnOffImage = Image.createImage("/bear/menu_on_off.png");
			soundToggle = new ToggleSprite(menuOnOffImage);
			effectsToggle = new ToggleSprite(menuOnOffImage);
		
			//positioning sprites
			
			menuBack.setPosition(0,0);
			// Centres on the canvas width. For example, a 128-wide canvas and a 100-wide panel
			// give x = 14.
			panel.setPosition((game.getWidth() - panel.getWidth()) / 2,55);
			menuSelect.setPosition(4,148);
			menuMain.setPosition((game.getWidth() - menuMain.getWidth()) / 2,57);
			menuStock.setPosition((game.getWidth() - menuStock.getWidth()) / 2,57);
			menuCd.setPosition((game.getWidth() - menuCd.getWidth()) / 2,57);
			menuOptions.setPosition(13,57);
			// Icons sit at y 57, 73, 89, 105 and 121, each 2 pixels below a row's panel target.
			beerIcon.setPosition((game.getWidth() - beerIcon.getWidth()) / 2+1,57);
			glassesIcon.setPosition((game.getWidth() - glassesIcon.getWidth()) / 2+1,57);
			balalaikaIcon.setPosition((game.getWidth() - balalaikaIcon.getWidth()) / 2+1, 73);
			kimonoIcon.setPosition((game.getWidth() - kimonoIcon.getWidth()) / 2+1,89);
			cdPlayerIcon.setPosition((game.getWidth() - cdPlayerIcon.getWidth()) / 2+1, 105);
			cdDiscsIcon.setPosition((game.getWidth() - cdDiscsIcon.getWidth()) / 2-11, 121);
			popMusicIcon.setPosition((game.getWidth() - popMusicIcon.getWidth()) / 2+2,57);
			rockNRollIcon.setPosition((game.getWidth() - rockNRollIcon.getWidth()) / 2+2,73);
			hipHopIcon.setPosition((game.getWidth() - hipHopIcon.getWidth()) / 2+2, 89);
			jacksonIcon.setPosition((game.getWidth() - jacksonIcon.getWidth()) / 2+2, 105);
			bestIcon.setPosition((game.getWidth() - bestIcon.getWidth()) / 2+2, 121);
			numberDisplay.setPosition(93,27);
			soundToggle.setPosition(88,57);
			effectsToggle.setPosition(88,73);
			
			// Only the main backdrop starts visible. Icons and toggles appear through
			// showItemsForState.
			menuMain.setVisible(true);
			menuStock.setVisible(false);
			menuCd.setVisible(false);
			menuOptions.setVisible(false);
			beerIcon.setVisible(false);
			glassesIcon.setVisible(false);
			balalaikaIcon.setVisible(false);
			kimonoIcon.setVisible(false);
			cdPlayerIcon.setVisible(false);
			cdDiscsIcon.setVisible(false);
			popMusicIcon.setVisible(false);
			rockNRollIcon.setVisible(false);
			hipHopIcon.setVisible(false);
			jacksonIcon.setVisible(false);
			bestIcon.setVisible(false);
			soundToggle.setVisible(false);
			effectsToggle.setVisible(false);
			
			//Put items in the right order!
			
			append(glassesIcon);
			append(balalaikaIcon);
			append(kimonoIcon);
			append(cdPlayerIcon);
			append(cdDiscsIcon);
			append(popMusicIcon);
			append(rockNRollIcon);
			append(hipHopIcon);
			append(jacksonIcon);
			append(bestIcon);
			append(beerIcon);
			append(menuMain);
			append(menuStock);
			append(menuCd);
			append(menuOptions);
			append(soundToggle);
			append(effectsToggle);
			// LayerManager paints earlier-appended layers on top. The icons, labels and toggles
			// therefore cover the panel, the highlight shows behind the selected row, and
			// menuBack, appended last, is the bottom layer.
			append(panel);
			append(numberDisplay);
			append(menuSelect);
			append(menuBack);

		}
				
		catch(IOException ioe)
		{
			System.out.println("Nicht Sprite gefunden!");
		}
	}
	
	/**
	 * Runs once per frame and moves the panel at most 2 pixels per call.
	 */
	public synchronized void updateMenu()
	{
		if(menuState == STATE_MAIN)
		{
			// Keeps the beer icon in step with hasJuice on the main menu, touching it only when
			// it differs.
			if(game.hasJuice & !beerIcon.isVisible())
			{
				beerIcon.setVisible(true);	
			}
			else if(!game.hasJuice & beerIcon.isVisible())
			{
				beerIcon.setVisible(false);
			}
		}
		
		//If the panel is moving, it will continue to move on every iteration until its y position matches the target y for the item selected
		
		panelMoving = true;
		
		// Targets differ by 16 and the panel moves in steps of 2, so it lands exactly. For
		// example, going from row 0 to row 2 (55 to 87) takes 16 calls.
		if(targetYs[cursor] > panelY)
		{
			panelY = panelY + 2;
			panel.move(0,2);
		}
		else if(targetYs[cursor] < panelY)
		{
			panelY = panelY - 2;
			panel.move(0,-2);
		}	
		else
		{
			selectedItem = cursor;
			panelMoving = false;
		}
					
		// When points are 0, the digit is hidden rather than showing 0.
		if(game.points == 0)
		{
			if(numberDisplay.isVisible()) numberDisplay.setVisible(false);
		}
		else
		{
			if(!numberDisplay.isVisible()) numberDisplay.setVisible(true);	
			// One digit shows points in tens, e.g. 40 shows 4, and values 1 to 9 show 0.
			if(game.points / 10 != numberDisplay.currentDigit)
			{
				numberDisplay.currentDigit  = game.points / 10;
				numberDisplay.setFrame(numberDisplay.currentDigit);
			}
		}
				
	}
	
	/**
	 * Draws the label in small white text, horizontally centred in the clip, with its bottom edge
	 * at y 48.
	 */
	public void drawTestLabel(Graphics graphics)
	{
		graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(0xffffff);
		graphics.drawString(testModeLabel,graphics.getClipWidth() / 2, 48,Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	/**
	 * The direction is added to the cursor. Going below row 0 jumps straight to the last row, and
	 * passing the last row snaps to row 0. Both jumps set panelY together with the sprite, so
	 * updateMenu sees no gap and the wrap has no animation. The moves of 32 and 64 rely on the
	 * panel resting at 55, which holds because the cursor can only go negative from row 0: 55 + 32
	 * = 87 and 55 + 64 = 119.
	 */
	public void moveCursor(int direction)
	{
		if(panelMoving) return; //can't open new menu item while the panel is still moving
		
		cursor = cursor + direction;
		
		if(menuState == STATE_OPTIONS)
		{
			// Until test mode sets isTestMode, the options menu offers only rows 0 to 2.
			if(!game.isTestMode)
			{
				if(cursor<0)
				{
					cursor = 2;
					selectedItem = 2;
					panelY = 87;
					panel.move(0,32);
				}
				if(cursor > 2)
				{
					resetCursor();
				}		
			}
			else
			{
				if(cursor<0)
				{
					cursor = 4;
					selectedItem = 4;
					panelY = 119;
					panel.move(0,64);
				}
				if(cursor > 4)
				{
					resetCursor();
				}	
			}
		}
		else
		{
			if(cursor<0)
			{
				cursor = 4;
				selectedItem = 4;
				panelY = 119;
				panel.move(0,64);
			}
			if(cursor > 4)
			{
				resetCursor();
			}
		}
	}
	
	/**
	 * Returns to the main screen with row 0 selected and shows the beer icon if hasJuice is set.
	 */
	public void showMainMenu()
	{
		menuState = STATE_MAIN;
		menuMain.setVisible(true);
		menuStock.setVisible(false);
		menuCd.setVisible(false);
		hideAllItems();
		showItemsForState();
		resetCursor();
	}
	
	/**
	 * Places the panel directly on row 0 without sliding and selects row 0 at once.
	 */
	public void resetCursor()
	{
		cursor = 0;
		selectedItem = 0;
		panelY = 55;
		panel.setPosition((game.getWidth() - panel.getWidth()) / 2,55);
	}
	
	/**
	 * Only turns icons on and never hides them, so callers run hideAllItems first. menuState 3 and
	 * 4 show nothing.
	 */
	public void showItemsForState()
	{
		switch(menuState)
		{
			case 0:
				if(game.hasJuice) beerIcon.setVisible(true);
				break;
			
			case 1:
				if(game.hasGlasses) glassesIcon.setVisible(true);
				if(game.hasBalalaika) balalaikaIcon.setVisible(true);
				if(game.hasKimono) kimonoIcon.setVisible(true);
				// The disc icon stands in for the CD player row until the player is owned.
				if(game.hasCdPlayer) {cdPlayerIcon.setVisible(true);cdDiscsIcon.setVisible(false);}
				else cdDiscsIcon.setVisible(true);
				break;
				
			case 2:
				// Frame 0 shows an option that is on and frame 1 one that is off.
				if(game.isSoundOn)soundToggle.setFrame(0);
				else soundToggle.setFrame(1);
				if(game.isEffectsOn)effectsToggle.setFrame(0);
				else effectsToggle.setFrame(1);
				soundToggle.setVisible(true);
				effectsToggle.setVisible(true);
				break;
				
			case 3: 
				break;		
				
			case 4: 
				break;
				
			case 5:
				if(game.hasPopMusic) popMusicIcon.setVisible(true);
				if(game.hasRockNRoll) rockNRollIcon.setVisible(true);
				if(game.hasHipHop) hipHopIcon.setVisible(true);
				if(game.hasJackson) jacksonIcon.setVisible(true);
				if(game.hasBest) bestIcon.setVisible(true);
				break;
			
		}
	}
	
	public void hideAllItems()
	{
		glassesIcon.setVisible(false);
		balalaikaIcon.setVisible(false);
		kimonoIcon.setVisible(false);
		cdPlayerIcon.setVisible(false);
		cdDiscsIcon.setVisible(false);
		popMusicIcon.setVisible(false);
		rockNRollIcon.setVisible(false);
		hipHopIcon.setVisible(false);
		jacksonIcon.setVisible(false);
		bestIcon.setVisible(false);
		beerIcon.setVisible(false);
		soundToggle.setVisible(false);
		effectsToggle.setVisible(false);
		clickCount = 0;
	}
	
	
	/**
	 * Acts on selectedItem within the current screen. A purchase needs enough points, the item not
	 * yet owned and the previous item in its chain. On success it deducts the cost, sets the flag,
	 * shows the matching stage and closes the menu.
	 */
	public void activateItem()
	{
		switch(menuState)
		{
			case 0:
				switch(selectedItem)
				{
					// Juice is free, can be taken only while hasJuice is false, and adds 10
					// points.
					case 0:
						if(!game.hasJuice)
						{
							game.hasJuice = true;
							// Adding only below 90 keeps points at most 99, so points/10 stays
							// within the ten digit frames.
							if(game.points < 90) game.points = game.points + 10; //capped at 90
							hideAllItems();
							showItemsForState();
							// The juice timer restarts here only once glasses are owned, since
							// buying glasses starts it too.
							if(game.hasGlasses)game.juiceStartTime = System.currentTimeMillis();
							game.showStage(game.stageJuice);
							game.save();
							game.menuActive = false;
							System.gc();
						}
						break;
					case 1:
						menuMain.setVisible(false);
						menuStock.setVisible(true);
						hideAllItems();
						menuState = STATE_STOCK;
						showItemsForState();
						resetCursor();
						break;
					case 2:
						menuMain.setVisible(false);
						menuOptions.setVisible(true);
						hideAllItems();
						menuState = STATE_OPTIONS;
						showItemsForState();
						resetCursor();
						break;
					case 3:
						game.menuActive = false;
						game.helpActive = true;
						break;
					case 4:
						break;
				}
				break;
				
			case 1:
				switch(selectedItem)
				{
					case 0:
						// Points are spent in steps of 10. Each stock item costs 10 more than the
						// one before and needs that one bought first.
						if(game.points >= 10 & !game.hasGlasses)
						{
							game.points = game.points - 10;
							game.hasGlasses = true;
							game.juiceStartTime = System.currentTimeMillis();
							glassesIcon.setVisible(true);
							game.showStage(game.stageGlasses);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 1:
						if(game.points >= 20 & !game.hasBalalaika & game.hasGlasses) //glasses must have been bought
						{
							game.points = game.points - 20;
							game.hasBalalaika = true;
							balalaikaIcon.setVisible(true);
							game.showStages();
							game.menuActive = false;
							System.gc();
						}
						break;
					case 2:
						if(game.points >= 30 & !game.hasKimono & game.hasBalalaika) //balalaika must have been bought
						{
							game.points = game.points - 30;
							game.hasKimono = true;
							kimonoIcon.setVisible(true);
							game.isFirstAction = false;
							game.showStages();
							game.menuActive = false;
							System.gc();
						}
						break;
					case 3:
						if(game.points >= 40 & !game.hasCdPlayer & game.hasKimono) //kimono must have been bought
						{
							game.points = game.points - 40;
							game.hasCdPlayer = true;
							game.reloadIceberg();
							cdPlayerIcon.setVisible(true);
							cdDiscsIcon.setVisible(false);
							game.isFirstAction = false;
							game.showStage(game.stageCdPlayer);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 4:
						// Without the CD player the call leaves with no change to state.
						if(!game.hasCdPlayer)return; //open CD disc menu only if the CD player has been bought
						menuStock.setVisible(false);
						menuCd.setVisible(true);
						hideAllItems();
						menuState = 5;
						showItemsForState();
						resetCursor();
						break;
				}
				
				break;
			case 2:
				switch(selectedItem)
				{
					case 0:
						// The flag and the toggle frame flip together. With sequence {0, 1},
						// nextFrame alternates between them, so the frame stays matched to what
						// showItemsForState set.
						game.isSoundOn = !game.isSoundOn;
						soundToggle.nextFrame();
						break;
					case 1:
						game.isEffectsOn = !game.isEffectsOn;
						effectsToggle.nextFrame();
						break;
					case 2:
						game.menuActive = false;
						game.aboutActive = true;
						clickCount++;
						if(clickCount >= 15)
						{
							// 10 × 60 × 1000 = 600,000 milliseconds, the 10 minutes named in
							// testModeLabel.
							game.juiceTimeout = 10*60*1000;
							testLabelShown = true;
							// isTestMode opens options rows 3 and 4 in moveCursor.
							game.isTestMode = true;
						}
						break;
					case 3:
						// Rows 3 and 4 are reachable only once test mode is on: this row sets
						// points to 90 and the next resets the game.
						game.points = 90;
						break;
					case 4:
						game.reset();
						game.showStages();
						break;
				}
				break;
			
			case 3: 
				break;		
				
			case 4:
				break;
			
			case 5:
				// CD discs cost 10 to 50 in steps of 10, each needing the one before. The first
				// needs the CD player.
				switch(selectedItem)
				{
					case 0:
						if(game.points >= 10 & !game.hasPopMusic & game.hasCdPlayer)
						{
							game.points = game.points - 10;
							game.hasPopMusic = true;
							game.isFirstAction = false;
							game.showStages();
							popMusicIcon.setVisible(true);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 1:
						if(game.points >= 20 & !game.hasRockNRoll & game.hasPopMusic)
						{
							game.points = game.points - 20;
							game.hasRockNRoll = true;
							game.isFirstAction = false;
							game.showStages();
							rockNRollIcon.setVisible(true);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 2:
						if(game.points >= 30 & !game.hasHipHop & game.hasRockNRoll)
						{
							game.points = game.points - 30;
							game.hasHipHop = true;
							game.isFirstAction = false;
							game.showStages();
							hipHopIcon.setVisible(true);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 3:
						if(game.points >= 40 & !game.hasJackson & game.hasHipHop)
						{
							game.points = game.points - 40;
							game.hasJackson = true;
							game.isFirstAction = false;
							game.showStages();
							jacksonIcon.setVisible(true);
							game.menuActive = false;
							System.gc();
						}
						break;
					case 4:
						if(game.points >= 50 & !game.hasBest & game.hasJackson)
						{
							game.points = game.points - 50;
							game.hasBest = true;
							game.isFirstAction = false;
							game.showStages();
							bestIcon.setVisible(true);
							game.menuActive = false;
							System.gc();
						}
						break;
				}
			break;

		}
	}
	
	/**
	 * Stock and options return to main, and the CD screen returns to stock. Main and menuState 3
	 * do nothing. Returning to main does not call showItemsForState, so the beer icon comes back
	 * through the next updateMenu call.
	 */
	public void goBack()
	{
		switch(menuState)
		{
			case 0:
				break;
			case 1:
				menuMain.setVisible(true);
				menuStock.setVisible(false);
				hideAllItems();
				menuState = STATE_MAIN;
				resetCursor();
				break;
			
			case 2:
				menuMain.setVisible(true);
				menuOptions.setVisible(false);
				hideAllItems();
				menuState = STATE_MAIN;
				resetCursor();
				break;
			
			case 3: 
				break;
				
			case 5:
				menuStock.setVisible(true);
				menuCd.setVisible(false);
				hideAllItems();
				menuState = STATE_STOCK;
				showItemsForState();
				resetCursor();
				break;
			
		}
	}
	
	
	
}
