/*
 * Builds the status panel for one of the local player's tanks. The panel holds a tiled map that
 * follows the tank, four resource gauges, a name label and a health label. The constructor loads
 * the bitmaps, subscribes to the tank's model, and adds and lays out the widgets. It then fills
 * the displays once itself, because subscribing sends no first notification. After that,
 * NotifyPropChange sends each property change to makeHealthDisplay, makeGuageDisplay or the map
 * origin. makeHealthDisplay also tells the owning GameView when the tank crosses between alive and
 * not alive, using iCurrHealth as the remembered previous value.
 */
package syvatra;

import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.FATankModel;
import DraraVo.Engine.MFAPropModelWatcher;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.BitmapStore;
import IxvaLin.GCFrameWidget;
import IxvaLin.GFLabel;
import IxvaLin.GFOverlayLabel;
import IxvaLin.GFView;
import IxvaLin.GFViewManager;
import IxvaLin.GFWidgetLayoutScreen;

/**
 * Gets tank property changes as an MFAPropModelWatcher through the Subscribe call in the
 * constructor.
 */
public class FATankScreen extends GFWidgetLayoutScreen
    implements MFAPropModelWatcher
{
    
    /**
     * Fixed reserve sizes returned by reserveHeight and reserveWidth.
     */
    protected static final int kReserveHeight = 23;
    protected static final int kReserveWidth = 23;
    protected static final int kGaugeWidth = 100;
    protected static final int kGaugeHeight = 8;
    
    private boolean iFireOn = false;
    private TFAItemRef iCommandRef;
    private String iTitle;
    /**
     * Last health read by makeHealthDisplay, kept so the next read can tell whether the tank moved
     * between alive (above zero) and not.
     */
    protected int iCurrHealth;
    
  
    /**
     * The guage widgets holding the tank's resources.
     */
    
    protected GFOverlayLabel[] iGaugeWidgets;
    /**
     * Fill fractions in the same order as kGaugeLabels and iGaugeWidgets: 0 Mines, 1 Pods, 2 Ammo,
     * 3 Fuel, matching the fixed indices written by makeGuageDisplay.
     */
    protected float[] iGauges;
    
    protected final static String[] kGaugeLabels = {"Mines", "Pods",
                                                      "Ammo", "Fuel"};
    
    /**
     * Indexed directly by the health value, so health 0 shows tankStatusDead and 3 shows
     * tankStatusGood; each name must also be among those loaded in the constructor.
     */
    protected final static String[] kTankHealthBitmaps = {"tankStatusDead",
                                                            "tankStatusPoor",
                                                            "tankStatusFair",
                                                            "tankStatusGood"};
    
    protected final static int[] kTankHealthColors = {0xFF0000, 0xFF0000,
    													0xFFFF00, 0x00FF00};
    
    
    /**
     * The topographical display used to show the local tank.
     */
    
    protected TiledMapArea iMapArea;
    
    /**
     * The engine that is being looked at.
     */
    
    protected FAEngine iGameEngine;
    
    /**
     * The label naming this tank; changes bitmap when active.
     */
    
    protected GFLabel iActiveLabel;
    
    /**
     * Label showing the tank's general health level.
     */
    
    protected GFLabel iHealthLabel;
    
    
    
    /**
     * Set by setActive and only chooses the name label's background.
     */
    protected boolean iActive;
    
    /**
     * Also cast to GameView in makeHealthDisplay to report alive and dead changes, so the owner
     * passed in is expected to be a GameView.
     */
    GFView iOwningView;
    
    

    
    
    public FATankScreen(GFView aOwningView, FAEngine aEngine,
                        int aTileWidth, int aTileHeight, TFACoord aOrigin,
                        int aIndex)
    	throws FAException
    {
		   // Make sure we can load the bmps we need...
    	try
    	{
	        // Bitmaps are loaded before any fetch below; a load failure is only printed, and
	        // construction goes on.
	        BitmapStore.SHARED_INSTANCE.loadBitmap("shortMeterFull", false);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("shortMeterEmpty", false);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankBackgroundActive", true);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankBackgroundInactive", true);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankStatusGood", false);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankStatusFair", false);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankStatusPoor", false);
	        BitmapStore.SHARED_INSTANCE.loadBitmap("tankStatusDead", false);
    	}
    	catch (Exception e)
    	{
    		System.out.println("Error reading FATankScreen bmps: "
    		+ e.toString());
    	}
    	
    	iOwningView = aOwningView;
    	
    	// Seeded as dead so the first makeHealthDisplay call compares the real health against a
    	// dead state.
    	iCurrHealth = FATankModel.kHealthDead;
    	
    	iActive = false;
    	
    	iGameEngine = aEngine;
    	
        iMapArea = new TiledMapArea(aEngine, aTileWidth, aTileHeight, aOrigin);
        
        
        // Names this player's tank number aIndex; every engine lookup in this class goes through
        // this reference.
        iCommandRef = new TFAItemRef(aEngine.PlayerID(),
        		TFAItemRef.kItemTank, aIndex);

            // Set up constants for the widget.
            
        
        
        iGauges = new float[kGaugeLabels.length];
        // makeGuageDisplay writes indices 0 to 3 by hand, so the four labels and these two arrays
        // must stay in step.
        iGaugeWidgets = new GFOverlayLabel[kGaugeLabels.length];
        
        
        
        
            // Link all new gadgets;
            // note that we don't do a NotifyPropChange to get started.
            
        aEngine.Tank(iCommandRef).Subscribe(this);
        // Without this the map would keep aOrigin until the tank's location first changes.
        iMapArea.setOrigin(aEngine.Tank(iCommandRef)
							.GetCoordProp(FATankModel.kPropLocation));

        
        // Layout our system.
        
        GCFrameWidget firstFrame = new GCFrameWidget(aOwningView, "layoutTank", 0);
        GCFrameWidget secondFrame = new GCFrameWidget(aOwningView, "layoutTank", 2);
        

        
        // The map sits between the two layoutTank frame pieces, sub-indices 0 and 2.
        add(firstFrame);
        add(iMapArea);
        add(secondFrame);
        
        
        // Now run through and construct the appropriate
        // widgets with the correct labels.
        
        for (int i = 0; i < kGaugeLabels.length; i++)
        {
        		// Construct and add the Guage.
        	
        	iGaugeWidgets[i] = new GFOverlayLabel(kGaugeLabels[i],
        			aOwningView.iLayout.getFont("layoutTank"),
        			BitmapStore.SHARED_INSTANCE.fetch("shortMeterEmpty"),
                    BitmapStore.SHARED_INSTANCE.fetch("shortMeterFull"),
                    false);
        	
        	add(iGaugeWidgets[i]);
        }
        
        
        // Create and add the label naming this tank.
        
        iActiveLabel = new GFLabel("Tank " + Integer.toString(aIndex + 1),
                aOwningView.iLayout.getFont("layoutTank"),
                BitmapStore.SHARED_INSTANCE.fetch("tankBackgroundInactive"));
        // The label text is one-based, so aIndex 0 reads "Tank 1"; setActive later swaps only its
        // background.
        add(iActiveLabel);
        
        // Create and add the label detailing health.
        
        iHealthLabel = new GFLabel("",
                aOwningView.iLayout.getFont("layoutTank"),
                BitmapStore.SHARED_INSTANCE.fetch(kTankHealthBitmaps[0]));
        // Starts on the dead bitmap until makeHealthDisplay reads the real health below.
        add(iHealthLabel);
        
        
        
        
        // Run the layout group.
        
        doLayout(aOwningView.iLayout, "layoutTank", 0, 0);
        
        // Set-up 'guage' graphics.
        
        makeHealthDisplay();
        makeGuageDisplay();
                
    }
    
    
    /**
     * Only the name label's background bitmap changes; no draw is requested here.
     */
    public void setActive(boolean aVal)
    {
    		// Update internal state.
    	
    	iActive = aVal;
    	
    		// change the bitmap on the label.
    	
    	if (iActive)
    		iActiveLabel.setBitmap(BitmapStore.SHARED_INSTANCE.fetch("tankBackgroundActive"));
    	else iActiveLabel.setBitmap(BitmapStore.SHARED_INSTANCE.fetch("tankBackgroundInactive"));
    }
    
    

    
    /**
     * Returns kReserveWidth, 23; reserveHeight does the same with kReserveHeight.
     */
    protected int reserveWidth()
    {
        return kReserveWidth;
    }
    
    protected int reserveHeight()
    {
        return kReserveHeight;
    }

    /**
     * Called whenever particularly important FAItem aspects
     * change value, such as health, location, etc.
     */
    
    public void NotifyPropChange(int aPropId)
    {
        // Run through and deal with all sorts of properties.
        
        try
        {
            // A location change only moves the map origin so it follows the tank.
            if (aPropId == FATankModel.kPropLocation)
            {
                iMapArea.setOrigin(
                		iGameEngine.Tank(iCommandRef).GetCoordProp(
                FATankModel.kPropLocation));
            }
            else if (aPropId == FATankModel.kPropHealth)
            {
                // The label is updated first, then a redraw is requested so it shows.
                makeHealthDisplay();
                GFViewManager.instance().requestDraw();
            }
            else if (aPropId != FATankModel.kPropAll)
            {
            	 // Any other single property updates the gauges.
            	 makeGuageDisplay();
                 GFViewManager.instance().requestDraw();
            }
            else
            {
                // All properties changed.
                makeHealthDisplay();
                // kPropAll refreshes health, gauges and map origin together.
                makeGuageDisplay();
                iMapArea.setOrigin(
                		iGameEngine.Tank(iCommandRef).GetCoordProp(
                FATankModel.kPropLocation));
            }
        }
        catch (FAException e)
        {
            // An engine error from any lookup here is printed and that change is dropped.
            System.out.println("Error in NotifyPropChange Handling.");
        }

    }
    
    
    protected void makeHealthDisplay()
    {
    		try
    		{
    			// Compares the previous and new health with zero to detect a change of life state.
    			// Example: previous 0 and new 2 give wasAlive false and isAlive true, so GameView
    			// is told the tank lives.
    			boolean wasAlive = this.iCurrHealth > 0;
    			
    			this.iCurrHealth = iGameEngine.Tank(iCommandRef).GetIntProp(FATankModel.kPropHealth);
    			
    			// The health value indexes kTankHealthBitmaps directly; a value outside 0 to 3
    			// throws, the catch below swallows it, and no status report is made.
    			this.iHealthLabel.setBitmap(BitmapStore.SHARED_INSTANCE.fetch(kTankHealthBitmaps[this.iCurrHealth]));
    			
    			boolean isAlive = this.iCurrHealth > 0;
    			
    			if (isAlive != wasAlive)
    			{
    				// Tell the owning view the tank lived or died.
    				GameView parent = (GameView) iOwningView;
    				
    				// The report is keyed by the tank's uid from iCommandRef.
    				parent.notifyTankStatus(this.iCommandRef.iUid, isAlive);
    				
    			}
    		}
    		catch (Exception e)
    		{}
    }
    
    
    
    
    protected void makeGuageDisplay()
    {
    	try
    	{
    		// First Mines...
    		
    			int currMines =  iGameEngine.Tank(iCommandRef).GetIntProp(FATankModel.kPropMines)
    			;
    			// Each gauge is the count divided by its full value: 20 mines, 18 pods, 30 ammo,
    			// 500 fuel. Example: 10 mines gives 0.5 and 250 fuel gives 0.5.
    			this.iGauges[0] = currMines / 20.0F;
    			
    			this.iGaugeWidgets[0].setFillPercent(this.iGauges[0]);
    		
    		// Now Pods
    		
    			int currPods =  iGameEngine.Tank(iCommandRef).GetIntProp(FATankModel.kPropPods)
    			;
    			this.iGauges[1] = currPods / 18.0F;
    			
    			this.iGaugeWidgets[1].setFillPercent(this.iGauges[1]);
    			
    		
    		// Now Ammo
    			
    			int currAmmo =  iGameEngine.Tank(iCommandRef).GetIntProp(FATankModel.kPropAmmo)
    			;
    			this.iGauges[2] = currAmmo / 30.0F;
    			
    			this.iGaugeWidgets[2].setFillPercent(this.iGauges[2]);
    			
    		
    		// Finally, Fuel.
    			
    			int currFuel =  iGameEngine.Tank(iCommandRef).GetIntProp(FATankModel.kPropFuel)
    			;
    			this.iGauges[3] = currFuel / 500.0F;
    			
    			this.iGaugeWidgets[3].setFillPercent(this.iGauges[3]);
    			
    		
    		
    	}
    	catch (FAException e)
    	{}
    }
    
    

    
}
