package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

//-----------------------------------------------------------------------------
// AlphaMixEffect

/**
 * Effect to combine the colour channels of one bitmap with the alpha channel
 * of another bitmap.
 */
public class AlphaMixEffect extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static AlphaMixEffect SHARED_INSTANCE = new AlphaMixEffect();

    /**
     * Returns a new, independent instance of this class.
     */

    public AlphaMixEffect()
    {
    }

    /**
     * Resets this bitmap effect.
     * <br><br>
     * Resets this effect to it's initial state.
     */

    public void reset()
    {
        // After reset() there is no alpha source, so a new one must be set before the next
        // processData call.
        m_alphaSourceData = null;
    }

    /**
     * Processes the supplied data.
     * <br><br>
     * Processes the supplied bitmap data through the bitmap effect calculations.
     *
     * @param bitmapData a container for a bitmap's properties
     *
     * @return processed data
     *
     * @throws GameFrameException if the bitmap and the alpha source differ in dimension
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int iWidth = bitmapData.getWidth();
        int iHeight = bitmapData.getHeight();

        // A source must have been set. While it is null this check throws NullPointerException.
        // Only width and height must match; pitches may differ.
        if (iWidth == m_alphaSourceData.getWidth() && iHeight == m_alphaSourceData.getHeight())
        {
            int iPitch = bitmapData.getPitch();
            int iPitchAlpha = m_alphaSourceData.getPitch();

            int []aPixels = bitmapData.getPixels();
            int []aAlphaPixels = m_alphaSourceData.getPixels();

            for (int y = 0 ; y < iHeight ; y++)
            {
                for (int x = 0 ; x < iWidth ; x++)
                {
                    // Each bitmap is indexed with its own pitch, so the two may use different row
                    // strides.
                    int idxData = y * iPitch + x;
                    // Bits 24-31 of the source pixel become the alpha byte, and the low 24 bits of
                    // the target stay. Example: source 0x12AB3456 masked to 0x12000000.
                    aPixels[idxData] = (aPixels[idxData] & 0x00FFFFFF) | (aAlphaPixels[y * iPitchAlpha + x] & 0xFF000000);
                }
            }

            return bitmapData;
        }
        else
        {
            throw new GameFrameException("Processed bitmap has different dimension (" + iWidth + "," + iHeight + ") than the current alpha " +
                                   "source bitmap (" + m_alphaSourceData.getWidth() + "," + m_alphaSourceData.getHeight() + ")");
        }
    }

    /**
     * Sets the bitmap that supplies the alpha channel.
     *
     * @param source the bitmap data whose alpha channel is used
     */

    public void setAlphaChannelSource(BitmapData source)
    {
        m_alphaSourceData = source;
    }

    //-- Attributes

    protected BitmapData m_alphaSourceData = null;
}
