package gameframe.implementations.jdk12x;

import gameframe.input.KeyboardDevice;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

// J2SE 1.2 keyboard device - a singleton class that captures keys.
public class CKeyboard implements AWTEventListener, KeyboardDevice
{
    // Engine
    private static CKeyboard mStatic_keyboardInstance;

    // Key states
    private static final int KEY_UP = 0;
    /**
     * Per-key cycle: UP -> DOWN on press. isKeyDown() moves DOWN to WAS_DOWN_READ. A release gives
     * WAS_DOWN_NOT_READ. wasKeyDown() or getKeyDownCount() returns the key to UP.
     */
    private static final int KEY_DOWN = 1;

    /**
     * Pressed and released, waiting for wasKeyDown() or getKeyDownCount().
     */
    private static final int KEY_WAS_DOWN_NOT_READ = 2;
    /**
     * Seen as down by isKeyDown(). Stays true until released.
     */
    private static final int KEY_WAS_DOWN_READ = 3;

    // Focus component
    private Component m_focusComponent;

    // Key states
    private int[] m_aKeyStates = new int[255];            // Array of key states: can be pressed or hold. Use for instant-success keys
    /**
     * Both tables cover keycodes 0..254. Press and release events outside that range are dropped.
     * The public getters index the tables directly, so callers must stay within 0..254.
     */
    private int[] m_aNumKeystrokes = new int[255];        // Array of keystroke counts since last read. Useful for chords, sequences, and such

    // Special typed key
    private int m_lastAlphanumericKey = -1;


    // Last pressed key
    private int m_iPressedKey = -1;


    // Listeners as sent
    private Vector m_keyListeners = new Vector( 2, 5 );



    // Singleton instanciator
    public static CKeyboard getInstance( Component focusComponent )
    {
        // Created on the first call. The focus component from later calls is ignored.
        if( mStatic_keyboardInstance == null )
        {
            mStatic_keyboardInstance = new CKeyboard( focusComponent );
        }
        return mStatic_keyboardInstance;
    }



    // Private constructor
    private CKeyboard( Component focusComponent )
    {
        // Copy component
        m_focusComponent = focusComponent;
        // Tab and Shift+Tab reach the key listeners instead of moving the AWT focus.
        m_focusComponent.setFocusTraversalKeysEnabled( false );

        // Register to system event queue
        Toolkit.getDefaultToolkit().addAWTEventListener( this, AWTEvent.KEY_EVENT_MASK );
    }



    // Listeners
    // Adds a keylistener
    public void addKeyListener( KeyListener listener )
    {
        // Tracked in the vector so the same listener is never added to the component twice, and so
        // finalize() can remove them all.
        if( m_keyListeners.contains( listener ) == false )
        {
            m_keyListeners.addElement( listener );
            m_focusComponent.addKeyListener( listener );
        }
    }

    // Removes a keylistener
    public void removeKeyListener( KeyListener listener )
    {
        if( m_keyListeners.contains( listener ) == true )
        {
            // Only listeners added through this class are removed from the component.
            m_keyListeners.removeElement( listener );
            m_focusComponent.removeKeyListener( listener );
        }
    }



    /////////////////////
    // Key functions:  //
    /////////////////////


    /**
     * Tells if a key is currently held down.
     *
     * @param keyCode Keycode to ask pressed state for.
     */
    public boolean isKeyDown( int keyCode )
    {
        // Was this key pressed and not checked? If so, take it for checked
        if( m_aKeyStates[ keyCode ] == KEY_DOWN )
        {
            // Take as processed
            m_aKeyStates[ keyCode ] = KEY_WAS_DOWN_READ; // Don't reset number of times pressed, for it can still be read

            // Return success
            return true;
        }
        else
        {
            // If wasn't pressed (or was already checked) return it as an empty valued key
            return( m_aKeyStates[ keyCode ] == KEY_WAS_DOWN_READ );
        }
    }


    /**
     * Tells if a key has been pressed and released since last call.
     * Because it needs to match a press and a released key, this should preferably be called on the keyReleased()
     * event of the keyboard.
     *
     * @param keyCode Keycode to ask pressed state for.
     */
    public boolean wasKeyDown( int keyCode )
    {
        // Was down then up?
        if( m_aKeyStates[ keyCode ] == KEY_WAS_DOWN_NOT_READ )
        {
            // Take as processed
            m_aNumKeystrokes[ keyCode ] = 0;   // Data field - should be reset to avoid misconception
            // The count is also cleared, so getKeyDownCount() right after this returns 0.
            m_aKeyStates[ keyCode ] = KEY_UP; // Processing mode - back to zero

            // True once per press-release cycle.
            return true;
        }
        else
        {
            // If this key wasn't pressed and released (or was already checked), return nothing
            return false;
        }
    }



    /**
     * Returns the number of key down events that were done on the specified keycode since last call, then resets the count.
     *
     * @param keyCode Keycode to ask pressed state for.
     */
    public int getKeyDownCount( int keyCode )
    {
        // Store how many times specified key was pressed before we reset that count
        int numStrokes = m_aNumKeystrokes[ keyCode ];

        // Clear keystroke count
        m_aNumKeystrokes[ keyCode ] = 0;

        // Clear keystroke processing even if it wasn't released: consider this key as a general key that was processed
        if( m_aKeyStates[ keyCode ] == KEY_WAS_DOWN_NOT_READ )
        {
            // A key still held keeps its DOWN or WAS_DOWN_READ state. Only a completed
            // press-release is consumed here.
            m_aKeyStates[ keyCode ] = KEY_UP;
        }

        // Return number of times the key was pressed
        return numStrokes;
    }



    /**
     * Returns the last typed alphanumeric/spacebar/period key code, or -1 if non applicable.
     * This key is to be used for entering names and such, it's NOT for direct shortcuts.
     * For direct key shortcuts, use keycode directly.
     */
    public int getTypedAlphanumericKey()
    {
        // Last typed alphanumeric, space or period character
        int temp = m_lastAlphanumericKey;

        // Once read, clear
        m_lastAlphanumericKey = -1;

        // Return key
        return temp;
    }


    /**
     * Returns the keycode of last pressed key, if there's any, or -1 if non key is down.
     * This function should not be used where getTypedAlphanumericKey() gives a better precision, if text input is what's wanted.
     * But this function gives the right keycode to use for game input.
     */
    public int getCurrentlyPressedKey()
    {
        // Cleared only when that same key is released. Press A, press B, release A: still B.
        // Release B: -1.
        return m_iPressedKey;
    }





    // Finalize
    public void finalize()
    {
        // Remove listener from event queue
        Toolkit.getDefaultToolkit().removeAWTEventListener( this );

        // Remove listeners
        Enumeration enumeration = m_keyListeners.elements();
        // Detaches every listener added through addKeyListener() from the focus component.
        while( enumeration.hasMoreElements() )
        {
            // The vector holds only KeyListener objects, added by addKeyListener().
            KeyListener listener = (KeyListener) enumeration.nextElement();
            // The listener itself stays registered on the focus component, with no remaining
            // record of it here.
            m_focusComponent.removeKeyListener( listener );
        }

        // Flag as reset
        mStatic_keyboardInstance = null;
    }



    // Event to notify
    public void eventDispatched( AWTEvent evt )
    {
        // Not concerned by other component events
        if( m_focusComponent != evt.getSource() )
            return;

        // Got an event for us
        KeyEvent e = (KeyEvent) evt;

        // The AWT listener receives key events for every component. Those from other sources were
        // filtered above.
        switch( e.getID() )
        {
            // Typed characters feed getTypedAlphanumericKey() only, not the state tables.
            case KeyEvent.KEY_TYPED:
                keyTyped( e );
                break;
            // Each KEY_PRESSED event counts as one keystroke.
            case KeyEvent.KEY_PRESSED:
                keyPressed( e );
                break;
            // A release, whether or not the press was read, leaves the key pending for
            // wasKeyDown().
            case KeyEvent.KEY_RELEASED:
                keyReleased( e );
                break;
        }
    }


    // Activity when a key is pressed
    private final void keyPressed( KeyEvent e )
    {
        // Keystroke dependent
        int keycode = e.getKeyCode();

        // Ignore keycodes outside the state tables
        if( keycode < 0 || keycode >= m_aKeyStates.length )
            return;

        // Update status
        m_iPressedKey = keycode;
        // Set on every press, including presses of a key that is already DOWN.
        m_aKeyStates[ keycode ] = KEY_DOWN;

        // Increase number of times the key has been pressed since last key clear.
        m_aNumKeystrokes[ e.getKeyCode() ]++;
    }


    // Activity when a key is released. This changes the state to indicate (and return a true from keyWasDown) that player actually pressed a key
    private final void keyReleased( KeyEvent e )
    {
        // Keystroke dependent
        int keyCode = e.getKeyCode();

        // Ignore keycodes outside the state tables
        if( keyCode < 0 || keyCode >= m_aKeyStates.length )
            return;

        // Update status
        if( m_aKeyStates[ keyCode ] == KEY_WAS_DOWN_READ )
        {
            m_aKeyStates[ keyCode ] = KEY_UP;
        }
        // Every release ends in WAS_DOWN_NOT_READ, whether or not isKeyDown() had read the press.
        m_aKeyStates[ keyCode ] = KEY_WAS_DOWN_NOT_READ;


        // Released key fits with last pressed key?
        if( m_iPressedKey == keyCode )
            m_iPressedKey = -1;
    }


    // Activity when a printable key is typed: stores letters, digits, space and period
    private final void keyTyped( KeyEvent e )
    {
        // Get the character involved
        char character = e.getKeyChar();

        // Uses Character.isLetterOrDigit, so letters and digits outside ASCII are accepted too.
        if( Character.isLetterOrDigit(character) == true )
        {
            // Stored as the char's int value. Only the most recent typed character is kept.
            m_lastAlphanumericKey = character;
        }
        else if( character == ' ' )
        {
            m_lastAlphanumericKey = ' ';
        }
        else if( character == '.' )
        {
            // Any other character clears the value to -1, so it does not keep an older letter.
            m_lastAlphanumericKey = '.';
        }
        else
        {
            // Other characters are not applicable
            m_lastAlphanumericKey = -1;
        }
    }


    // Name, for diagnostic
    public String toString()
    {
        // Diagnostic name only.
        return getClass().getName() + ". JDK 1.2 implementation of KeyboardDevice";
    }
}
