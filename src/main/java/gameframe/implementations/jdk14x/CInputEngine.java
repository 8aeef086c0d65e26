package gameframe.implementations.jdk14x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.implementations.Finalizable;
import gameframe.implementations.jdk12x.CKeyboard;
import gameframe.implementations.jdk12x.CMouse;
import gameframe.input.InputEngine;
import gameframe.input.KeyboardDevice;
import gameframe.input.PointerDevice;

import java.awt.Component;
import java.awt.EventQueue;

/**
 * Input engine whose keyboard and pointer devices are shared instances obtained per focus
 * component. Every device query depends on the component passed in here.
 */
public class CInputEngine extends EventQueue implements InputEngine,
                                                        Finalizable
{
    /** The singleton instance of the engine. */
    private static CInputEngine mStatic_inputEngine = null;

    private Component m_focusComponent = null;

    /** Creates an input engine reading from the given focus component. */
    public CInputEngine(Component o_focusComponent, GameFrameSettings o_settings)
    throws GameFrameException
    {
        // A null component is rejected here, so later device lookups always have a component to
        // key on.
        if(o_focusComponent == null)
            throw new GameFrameException("Focus component was null.");

        m_focusComponent = o_focusComponent;
    }


    /** Get the default keyboard device.
     * The keyboard device is usually either plugged directly into the
     * computer, or attached through a usb port.
     * @return The keyboard that is read from by default.
     */
    public KeyboardDevice getDefaultKeyboardDevice()
    throws GameFrameException
    {
        return CKeyboard.getInstance(m_focusComponent);
    }


    /** Get all the available keyboard devices.
     * This is normally only one keyboard, but several devices
     * might be available (like an STB USB keyboard used
     * together with a normal PS2 keyboard).
     * @return All the available keyboard devices, or an array of length
     * 0, if no keyboard device could be found.
     */
    public KeyboardDevice[] getAllKeyboardDevices()
    throws GameFrameException
    {
        // Always exactly one keyboard, so the empty-array case described above never occurs here.
        KeyboardDevice[] deviceList = new KeyboardDevice[1];
        deviceList[0] = CKeyboard.getInstance(m_focusComponent);
        return deviceList;
    }


    /** Get the default pointer device.
     * @return The default pointer device. */
    public PointerDevice getDefaultPointerDevice()
    throws GameFrameException
    {
        return CMouse.getInstance(m_focusComponent);
    }


    /** Get all the available pointer devices.
     * This is normally one mouse, but several devices
     * might be available.
     * @return All the available pointer devices, or an array of length
     * 0, if no pointer device could be found.
     */
    public PointerDevice[] getAllPointerDevices()
    throws GameFrameException
    {
        // Always exactly one pointer device, the mouse bound to the focus component.
        PointerDevice[] deviceList = new PointerDevice[1];
        deviceList[0] = CMouse.getInstance(m_focusComponent);
        return deviceList;
    }


    /** @return The unique name of this class. */
    public String getName()
    {
        return "Java2";
    }


    /** @return A short description of this input engine. */
    public String getDescription()
    {
        return "Input engine that uses Java 2 event queue replacement.";
    }


    /** @return A string describing this engine. */
    public String toString()
    {
        return getClass().getName()+". JDK 1.4 implementation of InputEngine.";
    }


    /** Called by the garbage collector when this instance is collected. */
    public void finalize()
    {
        // remove references to the singleton mouse/keyboard instances
        // and call their finalization.
        CMouse.getInstance(m_focusComponent).finalize();
        // The devices are looked up through m_focusComponent, so this has to run before that field
        // is cleared below.
        CKeyboard.getInstance(m_focusComponent).finalize();

        // clear the singleton instance.
        mStatic_inputEngine = null;
        m_focusComponent = null;
    }
}
