package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// StippleAlphaEffect

/**
 * Effect that fills the alpha channel of the bitmap with some stipplining based
 * on the alpha value.
 * <br><br>
 * There is limitation with the number of alpha values that can be represented
 * with this effect.  The original alpha value (0 to 255) is divided into 6
 * different alpha levels.
 */

public class StippleAlphaEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static StippleAlphaEffect SHARED_INSTANCE = new StippleAlphaEffect();

    /**
     * Constructor.
     */

    public StippleAlphaEffect()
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
     * Process the given bitmap data in place.
     * <br><br>
     * Replaces the alpha of each pixel with a fully transparent or fully
     * opaque value taken from the stipple pattern for its alpha level.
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

        int iPixel;
        int iAlpha;

        for (int y = 0 ; y < iHeight ; y++)
        {
            for (int x = 0 ; x < iWidth ; x++)
            {
                // Pixels are indexed by pitch, so entries beyond the width in each row are left
                // unchanged.
                int idxData = x + iPitch * y;
                iPixel = aPixels[idxData];

                // The unsigned shift yields 0-255 without sign extension.
                iAlpha = (iPixel & 0xFF000000) >>> 24;
                // The alpha level is alpha / 43, which gives 0-5. The position (y % 4) * 4 + x % 4
                // tiles the 4x4 pattern from the bitmap origin. Example: alpha 128 at x 6, y 2
                // uses level 2, index 10, which is 0xFF.
                iAlpha = PATTERNS[iAlpha / PATTERN_COVERAGE][((y % PATTERN_SIZE) * PATTERN_SIZE) + (x % PATTERN_SIZE)];

                // RGB is kept, and the alpha becomes only 0x00 or 0xFF.
                iPixel &= 0x00FFFFFF;
                iPixel |= (iAlpha << 24);
                aPixels[idxData] = iPixel;
            }
        }

        return bitmapData;
    }

    //-- Attributes

    private static final int PATTERN_SIZE = 4;
    /**
     * With 43, alpha 255 gives level 5, the last of the six patterns. Any new value must keep 255
     * / PATTERN_COVERAGE within the table.
     */
    private static final int PATTERN_COVERAGE = 43;

    /**
     * Patterns run from least to most coverage, indexed by level. Each must hold PATTERN_SIZE *
     * PATTERN_SIZE entries.
     */
    private static final int[][] PATTERNS =
    {
        // all off

        new int[PATTERN_SIZE * PATTERN_SIZE],

        // 1 on, 15 off

        new int[] {
                      0xFF, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00,
        },

        // 2 on, 14 off

        new int[] {
                      0xFF, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0x00, 0x00,
                      0x00, 0x00, 0xFF, 0x00,
                      0x00, 0x00, 0x00, 0x00,
        },

        // 4 on 12 off

        new int[] {
                      0xFF, 0x00, 0xFF, 0x00,
                      0x00, 0x00, 0x00, 0x00,
                      0xFF, 0x00, 0xFF, 0x00,
                      0x00, 0x00, 0x00, 0x00,
        },

        // 8 off 8 on

        new int[] {
                      0xFF, 0x00, 0xFF, 0x00,
                      0x00, 0xFF, 0x00, 0xFF,
                      0xFF, 0x00, 0xFF, 0x00,
                      0x00, 0xFF, 0x00, 0xFF,
        },


        // all on

        new int[] {
                      0xFF, 0xFF, 0xFF, 0xFF,
                      0xFF, 0xFF, 0xFF, 0xFF,
                      0xFF, 0xFF, 0xFF, 0xFF,
                      0xFF, 0xFF, 0xFF, 0xFF,
        }
    };
}
