package gameframe.graphics.effects;

//-----------------------------------------------------------------------------
// ColorMapping

/**
 *
 * Container for a colour mapping.
 * <p>
 * A colour mapping contains two integer values,
 * one for the colour to be mapped and one for the
 * colour which will replace the colour to be mapped.
 */
public class ColorMapping
{
    /**
     * Construction
     */

    // Constructor

    public ColorMapping()
    {
    }

    // Constructor

    public ColorMapping(int iKeyColor, int iValueColor)
    {
        // Both colours are stored with all 32 bits. ColorReplacementEffect only reads the low 24
        // bits of each.
        keyColor = iKeyColor;
        valueColor = iValueColor;
    }

    public int keyColor;
    public int valueColor;
}
