package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

import java.util.Enumeration;
import java.util.Vector;

//-----------------------------------------------------------------------------
// ColorReplacementEffect

/**
 * This class controls the colour replacement effect.
 * It contains a vector in which to store the list of
 * replacement colours.
 */

public class ColorReplacementEffect extends BitmapEffect
{
    /**
     * Construction
     */

    /**
     * Shared instance of this class.
     */

    public static ColorReplacementEffect SHARED_INSTANCE = new ColorReplacementEffect();

    /**
     * Constructor
     */

    public ColorReplacementEffect()
    {
        m_colorReplacements = new Vector();
    }

    /**
     * Reset the colour replacement settings.
     * <br><br>
     * Reset the colour settings to their initial default state.
     */

    public void reset()
    {
        // With no mappings, processData leaves every pixel unchanged.
        m_colorReplacements.removeAllElements();
    }

    /**
     * Process the original bitmap data.
     * <br><br>
     * Process the original bitmap pixel data, they must be
     * completely restored before the <code>processData</code> method is
     * called.
     *
     * @param bitmapData an object representing the container of a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        int []aPixels = bitmapData.getPixels();
        // Mappings run in the order they were added, and each one scans the whole array. Mappings
        // therefore chain: A to B followed by B to C turns A pixels into C.
        Enumeration enumColorReplacements = m_colorReplacements.elements();

        while (enumColorReplacements.hasMoreElements())
        {
            ColorMapping colorMapping = (ColorMapping) enumColorReplacements.nextElement();

            // The key's alpha is dropped, so pixels match on RGB alone whatever their alpha is.
            int iKeyColor = colorMapping.keyColor & 0x00FFFFFF;

            // The loop covers every array element, including any entries beyond the width in each
            // row.
            for (int i = 0 ; i < aPixels.length ; i++)
            {
                int iPixel = aPixels[i];
                if ((iPixel & 0x00FFFFFF) == iKeyColor)
                {
                    // The pixel keeps its own alpha byte. Only its RGB is taken from valueColor.
                    iPixel = iPixel & 0xFF000000;
                    iPixel |= colorMapping.valueColor & 0x00FFFFFF;
                    aPixels[i] = iPixel;
                }
            }
        }

        return bitmapData;
    }

    /**
     * Add a colour replacement.
     * <br><br>
     * Add a colour to be replaced with a colour value of
     * your choosing.
     *
     * @param replacedColour the original colour
     * @param replacementColour the new colour
     */

    public void addColourMapping(int replacedColour, int replacementColour)
    {
        // Duplicate or conflicting mappings are not filtered out. All of them are applied in turn.
        m_colorReplacements.addElement(new ColorMapping(replacedColour, replacementColour));
    }

    /**
     * Add a colour mapping replacement.
     * <br><br>
     * Add a colour mapping.
     *
     * @param colourMapping the colour mapping
     */

    public void addColourMapping(ColorMapping colourMapping)
    {
        m_colorReplacements.addElement(colourMapping);
    }

    protected Vector m_colorReplacements;
}
