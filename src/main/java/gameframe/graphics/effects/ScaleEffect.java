package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// ScaleEffect

/**
 * Resize a bitmap by multiplicative factor.
 * <br><br>
 *
 * This class allows a bitmap to be stretch or shrinked using
 * a multiplicative scale factor.
 */

public class ScaleEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static ScaleEffect SHARED_INSTANCE = new ScaleEffect();

    /**
     * Constructor.
     */

    public ScaleEffect()
    {
        // A scale of 1.0 produces a copy of the same size.
        m_flScale = 1.0F;
    }

    /**
     * Reset the scale settings.
     * <br><br>
     * This method is used to reset the scale settings to their
     * initial default state.
     */

    public void reset() { m_flScale = 1.0F; }

    /**
     * Set the scale factor.
     * <br><br>
     * A multiplicative factor used to grow or shrink the
     * bitmap.  The value must be greater than 0 and at most 100;
     * other values are ignored.
     *
     * @param flScale the required scale factor
     */

    public void setScale(float flScale)
    {
        // Zero, negative values and values above 100 leave the current scale unchanged.
        if ((flScale <= 0) || (flScale > 100))
            return;

        m_flScale = flScale;
    }

    /**
     *  Get the scale factor.
     * <br><br>
     * Returns the current scaling factor.
     *
     * @return float the current scaling factor.
     */

    public float getScale() { return m_flScale; }

    /**
     * Process the original bitmap data.
     * <br><br>
     * Scale the bitmap using the scale factor set with the
     * <code>setScale</code> method.  Scale setting of 2
     * produces a bitmap that is twice its original size.  Scale setting
     * of 0.5 produces a bitmap that is half the original size.
     *
     * @param bitmapData container for a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int iOldWidth = bitmapData.getWidth();
        int iOldHeight = bitmapData.getHeight();
        int iOldPitch = bitmapData.getPitch();

        // The new size is truncated. Width 5 at scale 1.5 gives 7, and at scale 0.1 it gives 0,
        // which makes the pixel array empty.
        int iNewWidth = (int)(iOldWidth * m_flScale);
        // The output is packed with pitch equal to width, so any source row padding is dropped.
        int iNewPitch = iNewWidth;
        int iNewHeight = (int)(iOldHeight * m_flScale);

        int []aOrigPixels = bitmapData.getPixels();
        int []aNewPixels = new int[iNewPitch * iNewHeight];

        for (int iY = 0 ; iY < iNewHeight ; iY++)
        {
            int iDstRowOffset = iY * iNewPitch;

            for (int iX = 0 ; iX < iNewWidth ; iX++)
            {
                // Each destination pixel is mapped back to a source position. Example at scale 2:
                // destination column 3 reads source column 1.5, truncated to 1.
                double dX = (double)iX / (double)m_flScale;
                double dY = (double)iY / (double)m_flScale;

                // Positions outside the tested range take the first source pixel.
                if (dX < 0 || dX > iOldWidth || dY < 0 || dY > iOldHeight)
                    aNewPixels[iDstRowOffset + iX] = aOrigPixels[0];
                else
                    aNewPixels[iDstRowOffset + iX] = aOrigPixels[(int)(dY) * iOldPitch + (int)(dX)];
            }
        }

        // The result is a new BitmapData, and the input is left unchanged.
        return new BitmapData(aNewPixels, iNewWidth, iNewHeight, iNewPitch);
    }

    //-- Attributes

    protected float m_flScale;
}
