package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// OneBitAlphaEffect

/**
 * Effect to allow drawing of bitmap pixels 
 * that only have 1 bit of alpha.
 */

public class OneBitAlphaEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static OneBitAlphaEffect SHARED_INSTANCE = new OneBitAlphaEffect();

    /**
     * Constructor.
     */

    public OneBitAlphaEffect()
    {
    }

    /**
     * Reset this bitmap effect.
     * <br><br>
     * This method does nothing.
     */

    public void reset()
    {
        // nothing to reset
    }

    /**
     * Processes the supplied bitmap data.
     * <br><br>
     * Any pixel which is not fully opaque will be made
     * fully transparent.
     *
     * @param bitmapData container for a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();
        int iPitch = bitmapData.getPitch();
        int []aPixels = bitmapData.getPixels();

        for (int y = 0 ; y < iHeight ; y++)
        {
            for (int x = 0 ; x < iWidth ; x++)
            {
                // Pixels are indexed by pitch, and only the first width entries of each row are
                // visited.
                int idxData = x + iPitch * y;
                int iTmpPixel = aPixels[idxData];

                // Only alpha exactly 0xFF survives. Alpha 0xFE becomes 0, and RGB is kept either
                // way.
                if ((iTmpPixel & 0xFF000000) != 0xFF000000)
                {
                    aPixels[idxData] &= 0x00FFFFFF;
                }
            }
        }

        return bitmapData;
    }
}
