/*
 * Screen for one player's base: it shows a damage title, five fill gauges and a tiled map, and
 * lets the player steer the base weapon target. It subscribes to the base model, so any property
 * change rebuilds the title and gauges and requests a redraw. Targeting starts on the first
 * direction input by reading the base's stored target; each later input moves it and restarts a
 * 750 ms timer. When that timer fires, TargetTimeout sends the set-target command and ends
 * targeting. The timer task and checkAndSetTargetting share iTargetOn, iCurrTarget and the timer
 * fields under the screen's monitor.
 */
package syvatra;

import DraraVo.Engine.FABaseModel;
import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.MFAPropModelWatcher;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.BitmapStore;
import IxvaLin.GCFrameWidget;
import IxvaLin.GFOverlayLabel;
import IxvaLin.GFView;
import IxvaLin.GFViewManager;
import IxvaLin.GFWidgetLayoutScreen;

import java.util.Timer;
import java.util.TimerTask;

public class FABaseScreen extends GFWidgetLayoutScreen implements MFAPropModelWatcher {

    /**
     * One-shot task that commits the current target once input has paused for the timer delay.
     */
    protected static class TargetTimeout extends TimerTask {
        final FABaseScreen iScreen;

        protected TargetTimeout(FABaseScreen screen)
        {
            iScreen = screen; 
        }
        
        public void run(){ 
            // Locks the same monitor as the synchronized checkAndSetTargetting, so a move and a
            // commit never interleave.
            synchronized (iScreen) {
                // A newer input replaces iTargetTask, so a superseded task that still runs exits
                // here without sending anything.
                if (iScreen.iTargetTask != this)
                    return;
                try { 
                   // Sends the target to the engine; if it rejects the command, the exception is
                   // dropped and targeting still ends below.
                   iScreen.iGameEngine.ProcessUserCommand(new TFACommand(TFACommand.kCommandSetBaseTarget, iScreen.iCommandRef, iScreen.iCurrTarget));
                } catch (FAException e) {}           
                iScreen.iTargetOn = false; 
                // Cancelling from inside its own task makes this the timer's last run, so each
                // Timer serves one timeout.
                iScreen.iTargetTimer.cancel();
                iScreen.iTargetTimer = null;        
                iScreen.iTargetTask = null;
            }
            // Requested after leaving the lock so the redraw can show that targeting is off.
            GFViewManager.instance().requestDraw();
        }
    }
    
    protected static final int kReserveHeight = 23; 
    protected static final int kReserveWidth = 23; 

    protected static final int kGaugeWidth = 20; 
    protected static final int kGaugeHeight = 8; 
    /**
     * Order matches iGauges and iGaugeWidgets indices 0 to 4 and the property read for each in
     * makeGuageDisplay.
     */
    protected static final String kGaugeLabels[] = { "Lasers", "Nukes", "Seekers", "Shields", "Tanks" };
    
    private TFAItemRef iCommandRef;
    private String iTitle;
    private String iTargetTitle;
    private boolean iTargetOn;
    private char iTargetChar;
    private TFACoord iCurrTarget;
    private Timer iTargetTimer;
    private TargetTimeout iTargetTask;

    protected FAEngine iGameEngine;
    protected TiledMapArea iMapArea;
    protected float iGauges[];
    protected GFOverlayLabel iGaugeWidgets[];
    protected int iDamage;

    protected int reserveWidth(){
        return kReserveWidth;
    }

    protected int reserveHeight(){
        return kReserveHeight;
    }

    /**
     * With targeting off, the first call only loads the stored target and starts the timer; later
     * calls move it. A held key (fromRepeat) moves 5 steps per call instead of 1.
     */
    protected synchronized void checkAndSetTargetting(int direction, boolean fromRepeat){
        if (iTargetOn){
            int moveCnt = 1;
            if (fromRepeat)
                moveCnt = 5;
            for (int i = 0; i < moveCnt; i++){
                iCurrTarget.Move(direction);
            }
            // Replaces the pending timeout, so the commit happens 750 ms after the last input
            // rather than the first.
            iTargetTimer.cancel();
            iTargetTask = new TargetTimeout(this);
            iTargetTimer = new Timer();
            iTargetTimer.schedule(iTargetTask, 750);
            GFViewManager.instance().requestDraw();
        }
        else{
            
            try {
                // If the base or its property cannot be read, targeting stays off and only a
                // redraw is requested.
                iCurrTarget = new TFACoord(iGameEngine.Base(iCommandRef.iOwner).GetCoordProp(FABaseModel.kPropTarget));
                iTargetOn = true;
                iTargetTask = new TargetTimeout(this);
                iTargetTimer = new Timer();
                iTargetTimer.schedule(iTargetTask, 750);
            } catch (FAException e) {}
            GFViewManager.instance().requestDraw();
        }
    }
        
//  MFAPropModelWatcher
    
    public void NotifyPropChange(int aPropId)    {
        // Rebuilds everything regardless of which property changed, since aPropId is not checked.
        makeHealthDisplay();
        makeGuageDisplay();
        GFViewManager.instance().requestDraw();
    }
    
    public FABaseScreen(GFView aOwningView, FAEngine aEngine, int aTileWidth, int aTileHeight, TFACoord aOrigin, int aIndex) throws FAException {
        iGameEngine = aEngine;
        iMapArea = new TiledMapArea(aEngine, aTileWidth, aTileHeight, aOrigin);
        iCommandRef = new TFAItemRef(iGameEngine.PlayerID(), TFAItemRef.kItemTank, aIndex);
        // Safe before the gauge arrays exist because it only reads damage and sets iTitle.
        makeHealthDisplay();
        iTargetTitle = "Base weapon target";
        iTargetOn = false;
        iGauges = new float[ 5 ];
        iGaugeWidgets = new GFOverlayLabel[ 5 ];
        // Subscribing here means NotifyPropChange can fire before the widgets below are created.
        aEngine.Base(iCommandRef.iOwner).Subscribe(this);
        add(new GCFrameWidget(aOwningView, "layoutBase", -1));
        add(iMapArea);
        add(new GCFrameWidget(aOwningView, "layoutBase", 1));

        // One overlay label per gauge, with empty and full meter bitmaps that setFillPercent
        // blends between.
        for (int i = 0; i < 5; i++){
            iGaugeWidgets[i] = new GFOverlayLabel(kGaugeLabels[i], aOwningView.iLayout.getFont("layoutBase"), BitmapStore.SHARED_INSTANCE.fetch("shortMeterEmpty"), BitmapStore.SHARED_INSTANCE.fetch("shortMeterFull"), false);
            add(iGaugeWidgets[i]);
        }

        doLayout(aOwningView.iLayout, "layoutBase", 0, 0);
        // Must follow widget creation, since it calls setFillPercent on every entry of
        // iGaugeWidgets.
        makeGuageDisplay();
    }
    
    protected void makeHealthDisplay(){
        try{ 
            // Any damage above or below 0 counts as critical; there is no intermediate state. Any
            // exception leaves the previous title and iDamage unchanged.
            iDamage = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropDamage);
            if (iDamage == 0)
                iTitle = "Base: OK";
            else
                iTitle = "Base: Critical";
        }
        catch (Exception e) {}
    }
    
    protected void makeGuageDisplay(){
        int currLasers;
        int currNukes;
        int currSeekers;
        int currShields;
        int currTanks;
        try {
            currLasers = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropLasers);
            // Each count is divided by its own full-scale value, for example 9 lasers / 18 = 0.5.
            // Counts above the scale give fractions above 1.
            iGauges[0] = (float)currLasers / (float)18;
            
            currNukes = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropNukes);
            iGauges[1] = (float)currNukes / (float)12;

            currSeekers = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropSeekers);
            iGauges[2] = (float)currSeekers / (float)12;

            currShields = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropShields);
            iGauges[3] = (float)currShields / (float)10;
            
            currTanks = iGameEngine.Base(iCommandRef.iOwner).GetIntProp(FABaseModel.kPropTanks);
            iGauges[4] = (float)currTanks / (float)20;
            
            // A failed read skips this loop, so earlier iGauges entries may be updated while every
            // widget keeps its old fill.
            for (int i = 0; i < 5; i++)
                iGaugeWidgets[i].setFillPercent(iGauges[i]);
        }
        catch (FAException e){}
    }
}
