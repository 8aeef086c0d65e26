/*
 * Draws String list items into the game frame's backbuffer with a bitmap font, offset one pixel
 * from the item's corner. When filling is on, the item's rectangle is cleared first with the
 * configured width and height: black for a normal item and blue for the active one.
 */
package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;

import java.awt.Color;

public class SimpleTextDrawer implements ListItemDrawer {

    private Font myFont;

    protected int iHeight;
    protected int iWidth;
    protected boolean iFill;

    /**
     * Uses the font's letter height as the row height, a width of 100, and turns filling on.
     */
    public SimpleTextDrawer(Font aFont) {
        this(aFont, aFont.getLetterHeight(), 100, true);
    }

    public SimpleTextDrawer(Font aFont, int aHeight, int aWidth, boolean aFill) {
        myFont = aFont;
        iHeight = aHeight;
        iWidth = aWidth;
        iFill = aFill;
    }

    public int getHeight() {
        return iHeight;
    }

    public int getWidth() {
        return iWidth;
    }

    public void drawNormal(Object aObject, int aX, int aY) {
        GFGraphics graphics = GameFrame.getGraphicsEngine().getBackbufferGraphics();

        if (iFill) {
            graphics.setColor(Color.black);
            graphics.fillRect(aX, aY, getWidth(), getHeight());
        }

        // Items must be Strings; any other object throws ClassCastException here.
        String toShow = (String) aObject;
        myFont.drawTo(toShow, aX + 1, aY + 1);
    }

    public void drawActive(Object aObject, int aX, int aY) {
        GFGraphics graphics = GameFrame.getGraphicsEngine().getBackbufferGraphics();

        if (iFill) {
            graphics.setColor(Color.blue);
            graphics.fillRect(aX, aY, getWidth(), getHeight());
        }

        String toShow = (String) aObject;
        myFont.drawTo(toShow, aX + 1, aY + 1);
    }
}
