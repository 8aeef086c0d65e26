/*
 * Shows the local player's base and its current target on a scaled map, and turns a click inside
 * the widget into a set-target command. FATargetScreen reads the target area's size from the
 * layoutBaseTarget entry and passes itself to TargetWidget. On every draw and click, TargetWidget
 * reads the engine, the command reference and that size through this back reference. mapX and mapY
 * scale a 180 by 120 grid coordinate into widget pixels, and reverseMap does the reverse for mouse
 * positions.
 */
package syvatra;

import DraraVo.Engine.FABaseModel;
import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import IxvaLin.BitmapStore;
import IxvaLin.GCFrameWidget;
import IxvaLin.GFView;
import IxvaLin.GFWidgetLayoutScreen;

import gameframe.GameFrame;
import gameframe.graphics.Bitmap;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * A screen that shows the current target information for a base, and
 * lets a click set a new target for the base.
 */
public class FATargetScreen extends GFWidgetLayoutScreen
{
    /**
     * The engine that is being looked at.
     */
    
    protected FAEngine iGameEngine;
    
    /**
     * Only iOwner is read here, to find the base; the whole reference is sent with the set-target
     * command.
     */
    protected TFAItemRef iCommandRef;
    /**
     * Pixel size of the target area, from layoutBaseTarget sub 0; both are divisors in reverseMap,
     * so they must be nonzero.
     */
    protected int iTargetWidth;
    protected int iTargetHeight;
    
    protected TargetWidget iTarget;
    
    static class TargetWidget extends GFActiveWidget
    {
        Bitmap iBaseBitmap;
        Bitmap iTargetBitmap;
        /**
         * Back reference that gives access to the engine, the command reference and the target
         * size.
         */
        final FATargetScreen iScreen;
        
        public TargetWidget(FATargetScreen screen, int w, int h)
        {
            iScreen = screen;
            m_width = w;
            m_height = h;
            
            try
            {
                // Loads are attempted before the fetches below; a failure is only printed.
                BitmapStore.SHARED_INSTANCE.loadBitmap("targetStart", true);
                BitmapStore.SHARED_INSTANCE.loadBitmap("targetEnd", true);
            }
            catch (Exception e)
            {
                System.out.println("Failed to load Target bitmaps: "
                + e.toString());
            }
            
            iBaseBitmap = BitmapStore.SHARED_INSTANCE.fetch("targetStart");
            iTargetBitmap = BitmapStore.SHARED_INSTANCE.fetch("targetEnd");
        }
        
        public void draw()
        {
            try
            {
                // Both coordinates are read fresh on each draw, so the display follows the base's
                // current target without any notification.
                TFACoord baseAt = iScreen.iGameEngine.Base(iScreen.iCommandRef.iOwner).
                	GetCoordProp(FABaseModel.kPropLocation);
                TFACoord baseTargetAt = iScreen.iGameEngine.Base(iScreen.iCommandRef.iOwner).
                	GetCoordProp(FABaseModel.kPropTarget);
                
                int baseX = mapX(baseAt);
                int baseY = mapY(baseAt);
                
                int tarX = mapX(baseTargetAt);
                int tarY = mapY(baseTargetAt);
                
                GFGraphics graphics = GameFrame.getGraphicsEngine().getBackbufferGraphics();
                // The line goes first so the two bitmaps, centred on its ends by subtracting half
                // their size, are drawn over it.
                graphics.setColor(Color.RED);
                graphics.drawLine(baseX, baseY, tarX, tarY);
                
                iBaseBitmap.drawTo(baseX - iBaseBitmap.getWidth()/2,
                baseY - iBaseBitmap.getHeight()/2);
                
                iTargetBitmap.drawTo(tarX - iTargetBitmap.getWidth()/2,
                tarY - iTargetBitmap.getHeight()/2);
            }
            catch (FAException e)
            {
            }
        }
        
        /**
         * Turns an absolute mouse position into grid coordinates: it subtracts the widget origin,
         * then scales by 180/width and 120/height with integer division. Example: width 360 and a
         * point 90 pixels right of m_x give 180*90/360 = 45. Returns null when TFACoord rejects
         * the values.
         */
        protected TFACoord reverseMap(int x, int y)
        {
            x -= m_x;
            y -= m_y;
            
            System.out.println("Mouse normalized to ("
            + Integer.toString(x) + "," + Integer.toString(y));
            
            // Scale widget pixels to the 180 x 120 map grid.
            int mapx = 180 * x / iScreen.iTargetWidth;
            int mapy = 120 * y / iScreen.iTargetHeight;
            
            
            TFACoord result = null;
            
            try
            {
                result = new TFACoord(mapx, mapy);
            }
            catch (FAException e)
            {}
            
            return result;
        }
        
        /**
         * Scales grid to pixels and adds the widget origin; integer division truncates. Example:
         * iX 45 with width 360 gives 45*360/180 = 90, plus m_x.
         */
        protected int mapX(TFACoord aCoord)
        {
            return (aCoord.iX * iScreen.iTargetWidth)/180 +
            m_x;
        }
        
        protected int mapY(TFACoord aCoord)
        {
            return (aCoord.iY * iScreen.iTargetHeight)/120 +
            m_y;
        }
        
        public void mouseReleased(MouseEvent event){
            // Disabled widgets ignore clicks, and clicks outside isInside are also ignored.
            if (!m_fEnabled) return;
            
            int x = event.getX();
            int y = event.getY();
            
            System.out.println("Mouse release at (" + Integer.toString(x) + "," + Integer.toString(y));
            
            if (isInside(x, y)) {
                // Determine the appropriate command .
                
                TFACoord result = reverseMap(x, y);
                if (result == null) return;
                System.out.println("Reverse mapped to (" + Integer.toString(result.iX) + "," +
                Integer.toString(result.iY));
                
                
                try
                {
                    // The engine, not this widget, changes the target; an FAException drops the
                    // click silently, and the next draw shows whatever target the base then has.
                    iScreen.iGameEngine.ProcessUserCommand(new TFACommand(TFACommand.kCommandSetBaseTarget,
                    iScreen.iCommandRef,
                    result));
                }
                catch (FAException e)
                {
                    
                }
                
                
            }
        }
        
    } // end inner class TargetWidget
    
    
    
    public FATargetScreen(GFView aOwningView, FAEngine aEngine)
    {
        iGameEngine = aEngine;
        // Item type and index are fixed at 0; draw and the command both use the player's own id as
        // owner.
        iCommandRef = new TFAItemRef(iGameEngine.PlayerID(), 0,
        0);
        iTargetWidth = aOwningView.iLayout.getSubWidth(
        "layoutBaseTarget", 0);
        iTargetHeight = aOwningView.iLayout.getSubHeight(
        "layoutBaseTarget", 0);
        add(new GCFrameWidget(aOwningView, "layoutBaseTarget", -1));
        iTarget = new TargetWidget(this, iTargetWidth, iTargetHeight);
        add(iTarget);
        doLayout(aOwningView.iLayout, "layoutBaseTarget", 0, 700);
    }
}
