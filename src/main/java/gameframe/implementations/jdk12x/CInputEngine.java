package gameframe.implementations.jdk12x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.implementations.Finalizable;
import gameframe.input.InputEngine;
import gameframe.input.KeyboardDevice;
import gameframe.input.PointerDevice;

import java.awt.Component;
import java.awt.EventQueue;

// Makes the whole input system. Gives access to the keyboard and pointer devices of the focus component.


public class CInputEngine extends EventQueue implements InputEngine, Finalizable
{
    // Singleton enforcing
    private static CInputEngine mStatic_inputEngine;

    // Focus component to attach listeners to
    private Component m_focusComponent;


    // Constructor
    public CInputEngine( Component focusComponent, GameFrameSettings settings ) throws GameFrameException
    {
        // Safety check
        if( focusComponent == null )
            throw new GameFrameException( "Focus component was null." );

        // Store it
        m_focusComponent = focusComponent;

        // Remember the instance so that finalize() releases keyboard & mouse
        mStatic_inputEngine = this;
    }


    // Returns the default keyboard of this system
    public KeyboardDevice getDefaultKeyboardDevice() throws GameFrameException
    {
        // CKeyboard is a singleton. The focus component counts only when the instance is first
        // created.
        return CKeyboard.getInstance( m_focusComponent );
    }

    // Returns an array of all keyboards installed on this system. Returns an array of one keyboard at current implementation
    public KeyboardDevice[] getAllKeyboardDevices() throws GameFrameException
    {
        // Always a single element, the same singleton as getDefaultKeyboardDevice().
        KeyboardDevice[] aKeyboards = new KeyboardDevice[1];
        aKeyboards[0] = CKeyboard.getInstance( m_focusComponent );
        return aKeyboards;
    }


    // Returns the default pointer device of this system
    public PointerDevice getDefaultPointerDevice() throws GameFrameException
    {
        // CMouse is a singleton. The focus component counts only when the instance is first
        // created.
        return CMouse.getInstance( m_focusComponent );
    }

    // Returns an array of all pointer devices installed on this system. Returns an array of one pointer at current implementation
    public PointerDevice[] getAllPointerDevices() throws GameFrameException
    {
        PointerDevice[] aPointers = new PointerDevice[1];
        aPointers[0] = CMouse.getInstance( m_focusComponent );
        return aPointers;
    }



    // Returns the name of this input engine.
    public String getName()
    {
        return "Java2";
    }


    // Returns the description.
    public String getDescription()
    {
        return "Input engine that uses Java 2 event queue replacement.";
    }


    // Finalization
    public void finalize()
    {
        // Destroy instances of keyboard & mouse
        if( mStatic_inputEngine != null )
        {
            // Releases the AWT listeners of both singletons. Each finalize() also clears its
            // static instance.
            CMouse.getInstance( m_focusComponent ).finalize();
            CKeyboard.getInstance( m_focusComponent ).finalize();

            // Remove references
            mStatic_inputEngine = null;
            // Both references are cleared, so this block runs only while an instance is recorded.
            m_focusComponent = null;

            // Printed only when the release block actually ran.
            System.out.println( "jdk12x.CInputEngine.finalize() Complete" );
        }

        // Call mother class finalize
        try { super.finalize(); } catch( Throwable t ) { System.out.println( "jdk12x.CInputEngine.super.finalize() threw:" ); t.printStackTrace(); }
    }


    // Name, for diagnostic
    public String toString()
    {
        return getClass().getName() + ". JDK 1.2 implementation of InputEngine.";
    }
}
