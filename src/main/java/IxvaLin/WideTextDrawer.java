/*
 * Draws String list items as fixed 550-pixel-wide rows whose height is the font's letter height.
 * Each row is cleared to black on the backbuffer before the text is drawn one pixel down.
 */
package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;

import java.awt.Color;

public class WideTextDrawer implements ListItemDrawer {

    private Font myFont;

    public WideTextDrawer(Font aFont) {
        myFont = aFont;
    }

    public int getHeight() {
        return myFont.getLetterHeight();
    }

    public int getWidth() {
        return 550;
    }

    public void drawNormal(Object aObject, int aX, int aY) {
        GFGraphics graphics = GameFrame.getGraphicsEngine().getBackbufferGraphics();

        graphics.setColor(Color.black);
        graphics.fillRect(aX, aY, getWidth(), getHeight());

        String toShow = (String) aObject;
        myFont.drawTo(toShow, aX, aY + 1);
    }

    /**
     * Active items look identical to normal ones because this delegates straight to drawNormal.
     */
    public void drawActive(Object aObject, int aX, int aY) {
        drawNormal(aObject, aX, aY);
    }
}
