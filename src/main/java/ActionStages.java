/**
 * Chooses the bear's action lists. Each entry is an action of the bear's action table; the
 * chosen list and its weights go to canvas.actionList and canvas.actionWeights.
 */
public class ActionStages
{
	/**
	 * The bear before its first juice, and again once the juice time is over.
	 */
	public int[] idleActions = {0, 1, 43, 2, 4, 5};
	/**
	 * The bear's life with juice, handed out in turn by show(): the actions of the bought items,
	 * newest item first, then the list's own actions. Only their last action makes BearCanvas
	 * call show() again.
	 */
	public int[] mainActions, secondaryActions;
	
	private static final int[] MAIN_OWN = {6, 7, 8, 14};
	private static final int[] SECONDARY_OWN = {9, 21, 22, 25, 28};
	/**
	 * Each item's actions in the order of the shop's chain: glasses, balalaika, kimono, CD player,
	 * then the five CDs.
	 */
	private static final int[][] ITEM_ACTIONS = {{11, 17}, {12, 13}, {3, 10, 24}, {26, 20}, {30, 31}, {32, 33},
			{34, 35, 36}, {37, 38, 39}, {27, 40, 15}};
	
	/**
	 * The lists of show(mode): glasses just bought (or a saved game with glasses at start), juice
	 * just given, juice time over, CD player just bought, and action 28 at the time-out.
	 */
	private int[] glassesActions = {11, 17, 19};
	private int[] juiceActions = {18, 16, 19};
	private int[] juiceOverActions = {14, 42, 23, 5};
	private int[] cdPlayerActions = {26, 20, 19};
	private int[] finaleActions = {29, 41};
	
	private BearCanvas canvas;
	private boolean secondaryNext;
	
	public ActionStages(BearCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	/**
	 * Hands out idleActions without juice, else mainActions and secondaryActions in turn, with
	 * weights that pick a first action among the list's own ones.
	 */
	public void show()
	{
		if(!canvas.hasJuice)
		{
			canvas.actionList = idleActions;
			canvas.actionWeights = null;
			return;
		}
		boolean[] bought = {canvas.hasGlasses, canvas.hasBalalaika, canvas.hasKimono, canvas.hasCdPlayer,
				canvas.hasPopMusic, canvas.hasRockNRoll, canvas.hasHipHop, canvas.hasJackson, canvas.hasBest};
		int[] own = secondaryNext ? SECONDARY_OWN : MAIN_OWN;
		int count = 0;
		for(int item = 0; item < ITEM_ACTIONS.length; item++)
		{
			if(bought[item]) count += ITEM_ACTIONS[item].length;
		}
		int[] list = new int[count + own.length];
		int at = 0;
		for(int item = ITEM_ACTIONS.length - 1; item >= 0; item--)
		{
			if(!bought[item]) continue;
			System.arraycopy(ITEM_ACTIONS[item], 0, list, at, ITEM_ACTIONS[item].length);
			at += ITEM_ACTIONS[item].length;
		}
		System.arraycopy(own, 0, list, count, own.length);
		// Every own action but the last, which ends the list.
		int[] weights = new int[own.length - 1];
		for(int i = 0; i < weights.length; i++)
		{
			weights[i] = count + i;
		}
		if(secondaryNext) secondaryActions = list;
		else mainActions = list;
		canvas.actionList = list;
		canvas.actionWeights = weights;
		secondaryNext = !secondaryNext;
	}
	
	public void show(int mode)
	{
		canvas.actionWeights = null;
		switch(mode)
		{
			case 1:
				canvas.actionList = glassesActions;
				break;
			case 2:
				canvas.actionList = juiceActions;
				break;
			case 3:
				canvas.actionList = juiceOverActions;
				break;
			case 5:
				canvas.actionList = cdPlayerActions;
				break;
			case 7:
				canvas.actionList = finaleActions;
				break;
			default:
				show();
				break;
		}
	}
	
}
