package gameframe.implementations.jdk12x;

import gameframe.input.PointerDevice;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

// Class that stores the mouse status at current time across some short periods of times,
// and automatically tracks clicking changes when they are done.
// For a given mouse, pressing and dragging a button without automatic tracking means difficulties. Here we use the click / unclick / drag events
// to work on this problem.

public class CMouse implements AWTEventListener, PointerDevice
{
    // Internal counts
    private static final int BUTTONSTATE_UP = 0;
    /**
     * Same four-state cycle as CKeyboard: UP, DOWN, WAS_DOWN_NOT_READ, WAS_DOWN_READ.
     */
    private static final int BUTTONSTATE_DOWN = 1;

    /**
     * Pressed and released, waiting for wasButtonDown() or getButtonDownCount().
     */
    private static final int BUTTONSTATE_WAS_DOWN_NOT_READ = 2;
    /**
     * Seen as down by isButtonDown(). Stays true until released.
     */
    private static final int BUTTONSTATE_WAS_DOWN_READ = 3;


    // static mouse
    private static CMouse mStatic_mouseInstance;

    // focus component
    private Component m_focusComponent;


    // x, y: instant X & Y position
    private int m_x;
    /**
     * Both are 0 before any event and -1 after the pointer leaves the component.
     */
    private int m_y;

    // Button status
    private int[] m_aButtonStates = new int[10];          // Array of mouse states. Mouse button status can be pressed, released or hold.
    /**
     * Room for ten buttons, but getMouseButtonId() only yields 0, 1 or 2. The getters index the
     * arrays unchecked, so ids must stay within 0..9.
     */
    private int[] m_aNumButtonPresses = new int[10];      // Array of number of times the button has been pressed. Stored separately, for it serves both into hold & released

    // Last pressed button by this mouse instance, or -1 if none
    private int m_iPressedButton = -1;

    // Listeners that have been send
    private Vector m_mouseListeners = new Vector( 2, 5 );
    /**
     * Tracked so each listener is added to the focus component only once.
     */
    private Vector m_mouseMotionListeners = new Vector( 2, 5 );



    // Create a general mouse object
    public static CMouse getInstance( Component focusComponent )
    {
        // Created on the first call. The focus component from later calls is ignored.
        if( mStatic_mouseInstance == null )
        {
            mStatic_mouseInstance = new CMouse( focusComponent );
        }
        return mStatic_mouseInstance;
    }


    // Create mouse object
    private CMouse( Component focusComponent )
    {
        // Copy component
        m_focusComponent = focusComponent;

        // Register to system event queue
        Toolkit.getDefaultToolkit().addAWTEventListener( this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK );
    }



    // Listeners
    // Adds a mouse listener
    public void addMouseListener( MouseListener listener )
    {
        // Skips listeners already registered through this class.
        if( m_mouseListeners.contains( listener ) == false )
        {
            m_mouseListeners.addElement( listener );
            m_focusComponent.addMouseListener( listener );
        }
    }

    // Removes a mouse listener
    public void removeMouseListener( MouseListener listener )
    {
        if( m_mouseListeners.contains( listener ) == true )
        {
            m_mouseListeners.removeElement( listener );
            // Only listeners added through this class are removed from the component.
            m_focusComponent.removeMouseListener( listener );
        }
    }


    // Adds a mouse motion listener
    public void addMouseMotionListener( MouseMotionListener listener )
    {
        if( m_mouseMotionListeners.contains( listener ) == false )
        {
            m_mouseMotionListeners.addElement( listener );
            m_focusComponent.addMouseMotionListener( listener );
        }
    }

    // Removes a mouse motion listener
    public void removeMouseMotionListener( MouseMotionListener listener )
    {
        if( m_mouseMotionListeners.contains( listener ) == true )
        {
            m_mouseMotionListeners.removeElement( listener );
            // Only motion listeners added through this class are removed from the component.
            m_focusComponent.removeMouseMotionListener( listener );
        }
    }



    // Returns current X of mouse pointer
    public int getX()
    {
        // Coordinates come from events on the focus component.
        return m_x;
    }


    // Returns current Y of mouse pointer
    public int getY()
    {
        return m_y;
    }


    /**
     * Returns the last pressed mouse button id (0 for left, 1 for middle, 2 for right), or -1 if no button is down.
     *
     * @return Mouse button ID.
     */
    public int getCurrentlyPressedButton()
    {
        // Cleared only when the same button is released.
        return m_iPressedButton;
    }



    /////////////////////////////////////////////////////////////////////////////////////////////
    // Returns if the button is currently held down.
    public boolean isButtonDown( int buttonId )
    {
        // Was this button pressed and not checked? If so, take it for checked
        if( m_aButtonStates[buttonId] == BUTTONSTATE_DOWN )
        {
            // The press is now consumed for reading, but the button still reports down until it is
            // released.
            m_aButtonStates[ buttonId ] = BUTTONSTATE_WAS_DOWN_READ; // Don't reset number of times pressed, for it can still be read

            return true;
        }
        else
        {
            // Otherwise, true only if the button was already read as down
            return( m_aButtonStates[buttonId] == BUTTONSTATE_WAS_DOWN_READ );
        }
    }



    // Number returns 0 for button #1, 1 for button #2, etc...
    // Returns if this button was pressed and released since last call.
    // If this button wasn't pressed or wasn't released yet, returns false. Else, returns true and resets the button state.
    public boolean wasButtonDown( int buttonId )
    {
        // Was down then up?
        if( m_aButtonStates[ buttonId ] == BUTTONSTATE_WAS_DOWN_NOT_READ )
        {
            // Take as processed
            m_aNumButtonPresses[ buttonId ] = 0;               // Will be incremented on next click
            // Count and state are both cleared, so getButtonDownCount() right after this returns
            // 0.
            m_aButtonStates[ buttonId ] = BUTTONSTATE_UP;      // Current position: up

            return true;
        }
        else
        {
            // If this button wasn't pressed and released yet (or was already checked), return nothing
            return false;
        }
    }



    /**
     * Returns the count of times the specified button has been pressed since last read. This is a data getter that resets the internal count.
     * If press / releasing the button, use isButtonDown() to know if the button is currently held down, and wasButtonDown() to know if it was pressed and released.
     *
     * @param buttonId Mouse button to inquire the states for (0 for left, 1 for middle, 2 for right).
     * @return Number of times the key has been pressed since last call to this function.
     */
    public int getButtonDownCount( int buttonId )
    {
        // Store how many times specified button was pressed before we reset that count
        int numPresses = m_aNumButtonPresses[ buttonId ];

        // Clear keystroke count
        m_aNumButtonPresses[ buttonId ] = 0;

        // Clear keystroke processing even if it wasn't released: consider this button as a general button that was processed
        if( m_aButtonStates[ buttonId ] == BUTTONSTATE_WAS_DOWN_NOT_READ )
        {
            // A button still held keeps its DOWN or WAS_DOWN_READ state.
            m_aButtonStates[ buttonId ] = BUTTONSTATE_UP;
        }

        // Return number of times the key was pressed
        return numPresses;
    }



    // Finalize method
    public void finalize()
    {
        // Remove listener from event queue
        Toolkit.getDefaultToolkit().removeAWTEventListener( this );

        // Cleared so the next getInstance() builds a new mouse.
        mStatic_mouseInstance = null;
    }


    // Event to notify
    public void eventDispatched( AWTEvent evt )
    {
        // Not concerned by other component events
        if( m_focusComponent != evt.getSource() )
            return;

        // Got an event for us
        MouseEvent e = (MouseEvent) evt;

        // The AWT listener receives mouse events for every component. Those from other sources
        // were filtered above.
        switch( e.getID() )
        {
            case MouseEvent.MOUSE_CLICKED:
                // Presses are counted from MOUSE_CLICKED, not MOUSE_PRESSED. A double click
                // reports two MOUSE_CLICKED events, adding 2.
                mouseClicked(e);
                break;
            case MouseEvent.MOUSE_ENTERED:
                mouseEntered(e);
                break;
            case MouseEvent.MOUSE_EXITED:
                mouseExited(e);
                break;
            case MouseEvent.MOUSE_PRESSED:
                mousePressed(e);
                break;
            case MouseEvent.MOUSE_RELEASED:
                mouseReleased(e);
                break;
            case MouseEvent.MOUSE_MOVED:
                mouseMoved(e);
                break;
            case MouseEvent.MOUSE_DRAGGED:
                mouseDragged(e);
                break;
        }
    }


    // Mouse activity message callback
    private final void mouseEntered( MouseEvent e )
    {
        // Position resumes as soon as the pointer enters.
        m_x = e.getX();
        m_y = e.getY();
    }


    // Mouse activity message callback
    private final void mouseExited( MouseEvent e )
    {
        // Forget mouse position
        m_x = -1;
        // -1 marks the pointer as outside the component.
        m_y = -1;
    }


    // Mouse activity message callback
    private final void mouseClicked( MouseEvent e )
    {
        // Count clicks
        m_aNumButtonPresses[ getMouseButtonId( e ) ] += 1;
    }


    // Mouse activity message callback
    private final void mouseMoved( MouseEvent e )
    {
        m_x = e.getX();
        m_y = e.getY();
    }


    // Mouse activity message callback
    private final void mousePressed( MouseEvent e )
    {
        // The most recent press wins, even while another button is held.
        m_iPressedButton = getMouseButtonId( e );
        m_aButtonStates[ m_iPressedButton ] = BUTTONSTATE_DOWN;
    }


    // Mouse activity message callback
    private final void mouseReleased( MouseEvent e )
    {
        // Mark the released button as pressed and released, not yet read
        int buttonId = getMouseButtonId( e );
        {
            // Set state
            if( m_aButtonStates[ buttonId ] == BUTTONSTATE_WAS_DOWN_READ )
            {
                m_aButtonStates[ buttonId ] = BUTTONSTATE_UP;
            }
            // Every release ends in WAS_DOWN_NOT_READ, whether or not isButtonDown() had read the
            // press.
            m_aButtonStates[ buttonId ] = BUTTONSTATE_WAS_DOWN_NOT_READ;
        }


        // Released button equals last pressed button?
        if( m_iPressedButton == buttonId )
            m_iPressedButton = -1;
    }


    // Mouse activity message callback
    private final void mouseDragged( MouseEvent e )
    {
        // Dragging updates the position too, so it stays current while a button is held.
        m_x = e.getX();
        m_y = e.getY();
    }



    // Returns which button of a mouseEvent is affected
    private final int getMouseButtonId( MouseEvent evt )
    {
        // When several masks are set, BUTTON1 wins, then BUTTON2. Anything else counts as button
        // 2.
        if( (evt.getModifiers() & MouseEvent.BUTTON1_MASK) != 0 )
        {
            return 0;
        }
        else if( (evt.getModifiers() & MouseEvent.BUTTON2_MASK) != 0 )
        {
            return 1;
        }
        else
        {
            // Any event without BUTTON1 or BUTTON2 set lands here.
            return 2;
        }
    }


    // Name, for diagnostic
    public String toString()
    {
        return getClass().getName() + ". JDK 1.2 implementation of PointerDevice";
    }
}
