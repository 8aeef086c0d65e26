package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// MirrorEffect

/**
 * Effect to horizontally mirror a bitmap.
 * <br><br>
 * This bitmap effect will mirror a given bitmap horizontally.
 * The mirror occurs about the vertical axis of the bitmap center.
 */

public class MirrorEffect extends BitmapEffect
{
    //-- Construction

    /**
     * The shared instance of this class.
     */

    public static MirrorEffect SHARED_INSTANCE = new MirrorEffect();

    /**
     * Constructor.
     */

    public MirrorEffect()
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
     * Process the bitmap data to mirror it about the vertical center axis.
     *
     * @param bitmapData an object representing the container of a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */


    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int iHeight = bitmapData.getHeight();
        int iWidth = bitmapData.getWidth();
        int iPitch = bitmapData.getPitch();
        int []aPixels = bitmapData.getPixels();
        // With an odd width the middle column stays in place.
        int iHalfWidth = iWidth / 2;
        int iRowStart;
        int iMirroredX;

        // swap the mirrored pixels horizontally

        for (int y = 0 ; y < iHeight ; y++)
        {
            // Rows start at a multiple of the pitch, but mirroring uses the width, so padding is
            // untouched.
            iRowStart = y * iPitch;
            for (int x = 0 ; x < iHalfWidth ; x++)
            {
                // Example with width 5: column 0 swaps with 4, column 1 swaps with 3, and column 2
                // is not visited.
                iMirroredX = iWidth - x - 1;

                int iTmp = aPixels[x + iRowStart];
                aPixels[x + iRowStart] = aPixels[iMirroredX + iRowStart];
                aPixels[iMirroredX + iRowStart] = iTmp;
            }
        }

        // The mirror is done in place, and the same object is returned.
        return bitmapData;
    }
}
