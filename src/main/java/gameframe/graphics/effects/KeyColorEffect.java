package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

import java.awt.Color;

//-----------------------------------------------------------------------------
// KeyColorEffect

/**
 * Effect to make key colour pixels transparent
 *
 * <br><br>
 * This class is used to make all pixels that match the
 * key colour transparent and all other pixels opaque.
 * The colour is matched exactly.  Any deviation from the
 * chosen key colour and the pixel will be forced to full
 * opacity.
 */

public class KeyColorEffect extends BitmapEffect
{
    /**
     * The key colour is stored in the instance, so a key set here affects every caller using the
     * shared instance.
     */
    public static KeyColorEffect SHARED_INSTANCE = new KeyColorEffect();

    /**
     * A key colour has not been set
     *
     * @see #getKeyColorRed
     * @see #getKeyColorGreen
     * @see #getKeyColorBlue
     * @see #getKeyColorPixel
     */

    public static final int NOT_USED = -1;

    /**
     * Constructor
     */

    public KeyColorEffect()
    {
        // NOT_USED (-1) marks "no key". setKeyColor masks each component to 0-255, so a key that
        // has been set never equals -1.
        m_keyColorRed = m_keyColorGreen = m_keyColorBlue = m_pixel = NOT_USED;
    }

    public void reset()
    {
        m_keyColorRed = m_keyColorGreen = m_keyColorBlue = m_pixel = NOT_USED;
    }

    /**
     * Get the key colour green
     *
     * <br><br>
     *
     * @return int the key colour green component
     */

    public int getKeyColorGreen()
    {
        return m_keyColorGreen;
    }
    /**
     * Set the key colour from a pixel
     * Makes pixels of the given colour transparent
     * in the bitmap and makes all other pixels opaque.
     *
     * @param iPixel the required key colour
     *
     * @see #NOT_USED
     */

    public void setKeyColorPixel(int iPixel)
    {
        // The alpha byte of iPixel is ignored. Example: 0x80FF00FF gives red 255, green 0, blue
        // 255.
        setKeyColor(iPixel >>> 16 & 0xFF, iPixel >>> 8 & 0xFF, iPixel & 0xFF);
    }

    /**
     * Get the key colour to make subsequent pixels transparent
     * Returns the pixel status of NOT_USED if <code>setKeyColour</code>
     * has not been called.
     *
     * <br><br>
     *
     * @return int the key colour as an RGB pixel
     *
     * @see #NOT_USED
     */

    public int getKeyColorPixel() { return m_pixel; }

    /**
     * Get the key colour red
     *
     * <br><br>
     *
     * @return int the key colour red component
     *
     */

    public int getKeyColorRed() { return m_keyColorRed; }

    /**
     * Set the key colour from a colour object
     *
     * <br><br>
     *
     * @param color the required key colour
     */

    public void setKeyColor(Color color)
    {
        // The alpha of the Color is ignored. Only its RGB components become the key.
        setKeyColor(color.getRed(), color.getGreen(), color.getBlue());
    }

    /**
     * Set the key colour
     *
     * <br><br>
     *
     * @param iRed the key colour red component
     * @param iGreen the key colour green component
     * @param iBlue the key colour blue component
     */

    public void setKeyColor(int iRed, int iGreen, int iBlue)
    {
        m_keyColorRed = iRed & 0xFF;
        m_keyColorGreen = iGreen & 0xFF;
        m_keyColorBlue = iBlue & 0xFF;

        // The packed key has a zero alpha byte. Example: red 0x12, green 0x34 and blue 0x56 give
        // 0x00123456.
        m_pixel = m_keyColorRed << 16 | m_keyColorGreen << 8 | m_keyColorBlue;
    }

    /**
     * Process the original bitmap data.
     * <br><br>
     * Process the bitmap using the selected key colour.  This
     * colour will be made transparent in the bitmap.
     *
     * @param bitmapData container for a bitmap's properties
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int []aPixels = bitmapData.getPixels();

        int iPixels = aPixels.length;
        int iPixel = m_pixel;

        // Red alone is checked because setKeyColor and reset always change all four fields
        // together.
        if (m_keyColorRed != NOT_USED)
        {
            for (int i = 0 ; i < iPixels ; i++)
            {
                // The pixel's alpha is masked off, so a key pixel matches whatever its current
                // alpha is.
                if ((aPixels[i] & 0x00FFFFFF) == iPixel)
                {
                    // A matching pixel keeps its RGB but becomes fully transparent.
                    aPixels[i] &= 0x00FFFFFF;
                }
                else
                {
                    // Any partial alpha in a non-matching pixel is lost, because it becomes fully
                    // opaque.
                    aPixels[i] |= 0xFF000000;
                }
            }
        }
        else
        {
            // With no key set, every pixel, including pitch padding, is forced to full opacity.
            for (int i = 0 ; i < iPixels ; i++)
            {
                aPixels[i] |= 0xFF000000;
            }
        }

        return bitmapData;
    }

    /**
     * Get the key colour blue
     * Returns the pixel status of NOT_USED if <code>setKeyColour</code>
     * has not been called.
     *
     * <br><br>
     *
     * @return int the key colour blue component
     *
     * @see #NOT_USED
     */

    public int getKeyColorBlue()
    {
        return m_keyColorBlue;
    }

    //-- Attributes

    protected int m_keyColorRed;
    protected int m_keyColorGreen;
    protected int m_keyColorBlue;
    protected int m_pixel;
}
