package gameframe.graphics.effects;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;

import java.util.Enumeration;
import java.util.Vector;

//-----------------------------------------------------------------------------
// EffectGroup

/**
 * Effect to allow all bitmap changes to be created as one effect.
 * <br><br>
 * Each managed effect can be added/removed,
 * flushed or reset. Each effect is applied sequentially to
 * the supplied bitmap data.
 */

public class EffectGroup extends BitmapEffect
{
    //-- Construction

    /**
     * Shared instance of this class.
     */

    public static EffectGroup SHARED_INSTANCE = new EffectGroup();

    /**
     * Constructor.
     */

    public EffectGroup()
    {
        // The order of this list is the order in which effects are applied.
        m_effects = new Vector();
    }

    /**
     * Remove all managed effects.
     */

    public void removeAll()
    {
        m_effects.removeAllElements();
    }

    //-- Methods

    /**
     * Reset all managed effects.
     * <br><br>
     * Resets all the effects being managed.
     */

    public void reset()
    {
        Enumeration enumEffects = m_effects.elements();

        while (enumEffects.hasMoreElements())
        {
            BitmapEffect me = (BitmapEffect) enumEffects.nextElement();
            // Each managed effect is reset, but all of them stay in the group. Use removeAll to
            // empty it.
            me.reset();
        }
    }

    /**
     * Add a new effect.
     * <br><br>
     *
     * @param effect the effect to add
     */
    public void add(BitmapEffect effect)
    {
        // Adding the same effect twice makes it run twice per processData call.
        m_effects.addElement(effect);
    }

    /**
     * Process the supplied data through all effects.
     * <br><br>
     * Effects are processed in the order they were added. Several
     * types of effects may be added at a time (e.g. flip and mirror).
     * The effects calculations will be processed in the order they were
     * added (i.e. flip before mirror OR mirror before flip).
     *
     * @param bitmapData a container for a bitmap's properties
     *
     * @return the processed bitmap data
     *
     * @throws GameFrameException 
     */

    public BitmapData processData(BitmapData bitmapData) throws GameFrameException
    {
        Enumeration enumEffects = m_effects.elements();

        while (enumEffects.hasMoreElements())
        {
            BitmapEffect me = (BitmapEffect) enumEffects.nextElement();
            // The returned data must be passed on, because some effects return a new BitmapData
            // instead of changing the input. Examples are RotationEffect and ScaleEffect.
            bitmapData = me.processData(bitmapData);
        }

        // An empty group returns the input object unchanged.
        return bitmapData;
    }

    /**
     * Remove an effect.
     * <br><br>
     *
     * @param effect the effect to remove
     */

    public void remove(BitmapEffect effect)
    {
        // Vector.removeElement removes only the first matching entry.
        m_effects.removeElement(effect);
    }

    //-- Attributes

    protected Vector m_effects;
}
