package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// Rotation Effect

/**
 * Effect to rotate a bitmap by an arbitrary number of radians.
 * <br><br>
 * Uses sin/cos rotation equations about the bitmap center and takes
 * the nearest source pixel for each destination pixel.
 */

public class RotationEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static RotationEffect SHARED_INSTANCE = new RotationEffect();

    /**
     * Constructor.
     */

    public RotationEffect()
    {
        m_dRotationRad = 0;
    }

    /**
     * Set the rotation angle
     * <br><br>
     * Sets the rotation angle in radians.
     *
     * @param dRotationRad the rotation angle in radians.
     */

    public void setRotationRadians(double dRotationRad)
    {
        m_dRotationRad = dRotationRad;
    }

    /**
     * Get the currect rotation angle
     * <br><br>
     * Returns the current rotation angle in radians.
     *
     * @return the current rotation angle in radians.
     */

    public double getRotationRadians()
    {
        return m_dRotationRad;
    }

    /**
     * Resets the rotation angle
     * <br><br>
     * Reset the rotation angle to it's initial default state.
     */

    public void reset()
    {
        m_dRotationRad = 0;
    }

    /**
     * This builds a new array, so the input bitmap is left unchanged.
     */
    private final BitmapData rotate180(BitmapData bitmapData)
    {
        int []aOrigPixels = bitmapData.getPixels();
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();
        int iPitch = bitmapData.getPitch();
        int []aPixels = new int[aOrigPixels.length];
        int iSrcRowOffset;
        int iDstRowOffset;

        // Rotate Top to Bottom, Left to Right

        for (int y = 0 ; y < iHeight ; y++)
        {
            iSrcRowOffset = y * iPitch;
            iDstRowOffset = (iHeight - 1 - y) * iPitch;

            for (int x = 0 ; x < iWidth ; x++)
            {
                // Example with width 3 and height 2: source (0,0) lands at (2,1), and source (2,1)
                // lands at (0,0).
                aPixels[iDstRowOffset + (iWidth - 1 - x)] = aOrigPixels[iSrcRowOffset + x];
            }
        }

        // Any pitch padding in the new array stays zero.
        return new BitmapData(aPixels, bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getPitch());
    }

    /**
     * Sets the rotation angle to the specified number of degrees where
     * 360 degrees equates to a single revolution about the center of the
     * bitmap.  The degrees are converted to radians.
     *
     * @param dDegrees the rotation angle in degrees
     */


    public void setRotationDegrees(double dDegrees)
    {
        // Example: 90 degrees gives 0.5 * PI, which matches the 90 degree special case in
        // processData.
        m_dRotationRad = dDegrees / 180.0 * Math.PI;
    }

    /**
     * Get the current rotation angle.
     * <br><br>
     * Returns the current rotation angle in degrees.
     *
     * @return the rotation angle in degrees.
     */

    public double getRotationDegrees()
    {
        return m_dRotationRad / Math.PI * 180.0;
    }

    /**
     * Processes the supplied bitmap data.
     * <br><br>
     * Simple bitmap transformations via arrays of pixel colour values.
     * The bitmap width and height keep their dimensions.  The angles
     * <code>90, 180, 270</code> degrees are handled by dedicated
     * routines.  Pixels that fall outside the source bitmap are filled
     * with transparent white.
     *
     * @param bitmapData container for a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        // Special cases for 90, 180 and 270 degrees

        if (m_dRotationRad == DEGREES_90_AS_RADIANS)
        {
            // The special cases match only on exact equality. Angles such as 450 degrees, or PI/2
            // with any rounding error, take the general path.
            return rotate90(bitmapData);
        }
        else if (m_dRotationRad == DEGREES_180_AS_RADIANS)
        {
            return rotate180(bitmapData);
        }
        else if (m_dRotationRad == DEGREES_270_AS_RADIANS)
        {
            return rotate270(bitmapData);
        }

        int []aOrigPixels = bitmapData.getPixels();
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();
        int iPitch = bitmapData.getPitch();

        // Sine and cosine are computed once per call, not once per pixel.
        double dSinRot = Math.sin(m_dRotationRad);
        double dCosRot = Math.cos(m_dRotationRad);

        double dWidth = bitmapData.getWidth();
        double dHeight = bitmapData.getHeight();

        double dX, dY;

        // The centre is at width/2 and height/2. For width 4 this is 2.0, not 1.5.
        double dCenterX = dWidth / 2.0;
        double dCenterY = dHeight / 2.0;

        // The result is a new array of the same length and dimensions, so corners rotated out of
        // the frame are lost.
        int []aPixels = new int[aOrigPixels.length];

        // Pixels with no source become white with zero alpha.
        int iOutsidePixel = 0x00FFFFFF; // no alpha, white
        int iDstRowOffset;

        for (int y = 0 ; y < iHeight ; y++)
        {
            iDstRowOffset = y * iPitch;

            for (int x = 0 ; x < iWidth ; x++)
            {
                // steps: translate origin to center, rotate,
                // translate back to original origin

                dX = (x-dCenterX) * dCosRot + (y-dCenterY) * dSinRot + dCenterX;
                // Each destination pixel is mapped back to a source position, so every destination
                // pixel gets exactly one value. At angle 0 this gives dX = x and dY = y.
                dY = (y-dCenterY) * dCosRot - (x-dCenterX) * dSinRot + dCenterY;

                // if out of range of source bitmap, fill with background color;
                if (dX < 0 || dX > dWidth-1 || dY < 0 || dY > dHeight-1)
                {
                    aPixels[iDstRowOffset + x] = iOutsidePixel;
                }
                else
                {
                   // The casts truncate, so a source position of (2.9, 1.2) reads column 2 of row
                   // 1.
                   aPixels[iDstRowOffset + x] = aOrigPixels[((int)dY * iPitch) + (int)dX];
                }
            }
        }

        return new BitmapData(aPixels, bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getPitch());
    }

    private final BitmapData rotate270(BitmapData bitmapData)
    {
        int []aOrigPixels = bitmapData.getPixels();
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();
        int iPitch = bitmapData.getPitch();
        // For a 6x4 bitmap this offset is 1. For a square bitmap it is 0.
        int iSrcOffset = (iWidth - iHeight) / 2;
        int []aPixels = new int[aOrigPixels.length];
        int iOutsidePixel = 0x00FFFFFF; // no alpha, white
        int iDstRowOffset;
        int iSrcIdx;

        for (int y = 0 ; y < iHeight ; y++)
        {
            iDstRowOffset = y * iPitch;

            for (int x = 0 ; x < iWidth ; x++)
            {
                // For a square bitmap whose pitch equals its width, destination (x, y) reads
                // column width-1-y of source row x.
                iSrcIdx = iWidth - 1 - y - iSrcOffset + ((x - iSrcOffset) * iPitch);

                // Source columns outside the width and indices outside the array get the
                // outside pixel.
                if (y + iSrcOffset >= 0 && y + iSrcOffset < iWidth && iSrcIdx >= 0 && iSrcIdx < aOrigPixels.length)
                {
                    aPixels[iDstRowOffset + x] = aOrigPixels[iSrcIdx];
                }
                else
                    aPixels[iDstRowOffset + x] = iOutsidePixel;
            }
        }

        return new BitmapData(aPixels, bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getPitch());
    }

    private final BitmapData rotate90(BitmapData bitmapData)
    {
        int []aOrigPixels = bitmapData.getPixels();
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();
        int iPitch = bitmapData.getPitch();
        int iSrcOffset = (iWidth - iHeight) / 2;
        int []aPixels = new int[aOrigPixels.length];
        int iOutsidePixel = 0x00FFFFFF; // no alpha, white
        int iDstRowOffset;
        int iSrcIdx;

        for (int y = 0 ; y < iHeight ; y++)
        {
            iDstRowOffset = y * iPitch;

            for (int x = 0 ; x < iWidth ; x++)
            {
                // For a square bitmap whose pitch equals its width, destination (x, y) reads
                // column y of source row width-1-x.
                iSrcIdx = y + iSrcOffset + ((iWidth - 1 - x - iSrcOffset) * iPitch);
                if (y + iSrcOffset >= 0 && y + iSrcOffset < iWidth && iSrcIdx >= 0 && iSrcIdx < aOrigPixels.length)
                {
                    aPixels[iDstRowOffset + x] = aOrigPixels[iSrcIdx];
                }
                else
                    aPixels[iDstRowOffset + x] = iOutsidePixel;
            }
        }

        return new BitmapData(aPixels, bitmapData.getWidth(), bitmapData.getHeight(), bitmapData.getPitch());
    }

    //-- Attributes

    protected double m_dRotationRad;

    /**
     * These constants are compared by exact equality with the stored angle.
     */
    private static final double DEGREES_90_AS_RADIANS = Math.PI / 2;
    private static final double DEGREES_180_AS_RADIANS = Math.PI;
    private static final double DEGREES_270_AS_RADIANS = Math.PI * 3 / 2;
}
