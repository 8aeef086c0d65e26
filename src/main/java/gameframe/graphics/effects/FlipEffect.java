package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// FlipEffect

/**
 *  Effect to vertically flip a bitmap.
 * <br><br>
 * This bitmap-effect will flip a given bitmap vertically.
 * The flip occurs about the horizontal axis of the bitmap center.
 */

public class FlipEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static FlipEffect SHARED_INSTANCE = new FlipEffect();

    /**
     * Constructor.
     */

    public FlipEffect()
    {
    }

    /**
     * Reset this bitmap effect.
     * <br><br>
     * This method does nothing.
     */

    public void reset()
    {
    }

    /**
     * Process the original bitmap data.
     * <br><br>
     * This method will flip the bitmap on the horizontal.
     *
     * @param bitmapData container for a bitmap's properties
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int iHeight = bitmapData.getHeight();
        int iWidth = bitmapData.getWidth();
        int iPitch = bitmapData.getPitch();
        int []aPixels = bitmapData.getPixels();
        // The buffer holds only width pixels, so any padding up to the pitch is never moved.
        int []aTemp = new int[iWidth];
        // With an odd height the middle row is left where it is. For example, height 5 swaps rows
        // 0 and 4, and rows 1 and 3.
        int iHalfHeight = iHeight / 2;
        int iOffsetTop;
        int iOffsetBottom;

        // swap top and bottom pixel rows

        for (int y = 0 ; y < iHalfHeight ; y++)
        {
            iOffsetTop = y * iPitch;
            iOffsetBottom = (iHeight - y - 1) * iPitch;

            // The top row is saved first because the next copy overwrites it with the bottom row.
            System.arraycopy(aPixels, iOffsetTop, aTemp, 0, iWidth);
            System.arraycopy(aPixels, iOffsetBottom, aPixels, iOffsetTop, iWidth);
            System.arraycopy(aTemp, 0, aPixels, iOffsetBottom, iWidth);
        }

        // The flip is done in place, and the same object is returned.
        return bitmapData;
    }
}
