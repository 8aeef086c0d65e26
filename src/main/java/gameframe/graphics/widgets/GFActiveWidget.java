package gameframe.graphics.widgets;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.input.KeyboardDevice;
import gameframe.input.PointerDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * GFActiveWidget is the abstract base class for all GFWidgets that receive user input.
 * This class handles the focus management and the action events. An active widget
 * must be enabled to receive user input.
 */
public abstract class GFActiveWidget extends GFWidget implements MouseListener, KeyListener
{

  // The Pointer and Keyboard device
  protected PointerDevice  m_mouse;
  protected KeyboardDevice m_keyboard;

  // Event management
  protected Vector m_actionListeners = new Vector(10, 10);
  /**
   * One event object is reused for every notification. setActionCommand replaces the object rather
   * than changing it.
   */
  protected ActionEvent    m_actionEvent     = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "");
  protected boolean        m_fEnabled        = true;        // is the button enabled
  private   boolean        m_fFocused        = false;       // focus assigned to this button
  private   boolean        m_fFocusable      = true;        // can the button have input focus
  protected GFFocusManager m_focusManager;

  /**
   * The widget registers with the default pointer and keyboard devices right away. It starts
   * enabled, so it receives input from construction onward. Subclass constructors rely on m_mouse
   * being set here.
   */
  public GFActiveWidget()
  {
    // Mouse
    try
    {
      m_mouse    = GameFrame.getInputEngine().getDefaultPointerDevice();
      m_keyboard = GameFrame.getInputEngine().getDefaultKeyboardDevice();
    }
    catch (GameFrameException e)
    {
      System.out.println("GFActiveWidget.<init> Couldn't get Pointer or Keyboard\n"+e.getMessage());
    }
    if (m_mouse != null) m_mouse.addMouseListener(this);
    if (m_keyboard != null) m_keyboard.addKeyListener(this);
  }

  /**
   * Sets the name of this component. The name is sent to all registered listeners.
   * The default action command is "".
   * @param actionCommand the name for this component.
   * @see #addActionListener
   */
  public void setActionCommand(String actionCommand)
  {
    m_actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
  }

  /**
   * Notify all the action listeners that this component has been activated. This method
   * is used by the implementing classes to notify all the ActionListeners.
   */
  protected void fireActionPerformed()
  {
    // Listeners are called in the order they were added, on the thread that fires the event.
    for (Enumeration e=((Vector)m_actionListeners.clone()).elements(); e.hasMoreElements(); )
    {
      ((ActionListener)e.nextElement()).actionPerformed(m_actionEvent);
    }
  }

  /**
   * Adds the specified action listener to receive action events from this component.
   * @param listener the component's action listener.
   * @see #removeActionListener
   */
  public void addActionListener(ActionListener listener)
  {
    // Duplicates are allowed. A listener added twice is notified twice, and each
    // removeActionListener call removes only the first matching entry.
    m_actionListeners.addElement(listener);
  }

  /**
   * Removes the specified action listener from the list of those that will receive
   * action events from this component.
   * @param listener the component's action listener.
   * @see #addActionListener
   */
  public void removeActionListener(ActionListener listener)
  {
    m_actionListeners.removeElement(listener);
  }

  /**
   * Change the enabled status of this widget. A widget should only receive user input if
   * it is enabled. This method takes care of adding or removing the appropriate listeners.
   * @see #isEnabled
   */
  public void setEnabled(boolean fEnable)
  {
    // This guard keeps registration one-to-one. The constructor already registered the widget
    // while it was enabled, so enabling twice never adds it to the devices twice.
    if (m_fEnabled != fEnable)
    {
      m_fEnabled = fEnable;
      if (m_fEnabled)
      {
        m_mouse.addMouseListener(this);
        m_keyboard.addKeyListener(this);
      }
      else
      {
        m_mouse.removeMouseListener(this);
        m_keyboard.removeKeyListener(this);
      }
    }
  }

  /**
   * Is this component a candidate to receive keyboard events and get the input focus.
   * Use this method to check if a component can be focused.
   * @return true if this component should be focusable; false otherwise.
   */
  public boolean isFocusable()
  {
    return m_fFocusable;
  }

  /**
   * Has this component been enabled? Only if a component is enabled will it be able to
   * receive user input.
   * @see #setEnabled
   * @return true if this component is enabled; false otherwise.
   */
  public boolean isEnabled()
  {
    return m_fEnabled;
  }

  /**
   * Sets the ability for this widget to get the input focus. Every widget is
   * per default focusable.
   * 
   * @param fFocusable <code>true</code> if this widget can have the focus; 
   *        <code>false</code> otherwise.
   */
  public void setFocusable(boolean fFocusable)
  {
    m_fFocusable = fFocusable;
  }  //setFocusable()

  /**
   * Sets the focus manager for handling this widget. When the focus is requested (using
   * {@link #requestFocus requestFocus()}) the focus manager is notified and can confirm
   * or refuse the request. A focus manager must be assigned for this component to obtain
   * the focus. The focus manager to use depends on the layout of all focusable widgets.
   * You can have <code>null</code> for a focus manager if not focus is needed.
   * 
   * @param focusManager the focus manager which can request the focus for this widget.
   * @see #getFocusManager
   */
  public void setFocusManager(GFFocusManager focusManager)
  {
    m_focusManager = focusManager;
  }

  /**
   * Retrieves the focus manager of this widget.
   * 
   * @return <code>null</code> if no focus manager has been set for this widget;
   *  otherwise it returns the focus manager.
   * @see #setFocusManager
   */
  public GFFocusManager getFocusManager()
  {
    return m_focusManager;
  }

  /**
   * Checks whether this widget has the focus.
   * 
   * @return <code>true</code> if this component has the focus;
   *  <code>false</code> otherwise.
   */
  final public boolean hasFocus()
  {
    return m_fFocused;
  }

  /**
   * Sets the focus status for this widget. Only the focus manager is suppose to call this
   * method to notify the widget that it has gotten the input focus.
   * 
   * @param fFocused <code>true</code> if this component has the focus;
   *  false otherwise.
   */
  final void setFocused(boolean fFocused)
  {
    // Notifications fire only on a real change, and before the flag is updated. Inside
    // focusGainedNotify, hasFocus() therefore still returns false.
    if (!m_fFocused && fFocused)
    {
      focusGainedNotify();
    }
    if (m_fFocused && !fFocused)
    {
      focusLostNotify();
    }
    m_fFocused = fFocused;
  }

  /**
   * Notification method called by the focus manager when this widget has gained the
   * input focus. You should change the appearance slightly of your widget when it
   * has focus. For instance, a button could show a dashed inner border if it has focus.
   * For this you must override this method and implement it the way you want it.
   * 
   * @see #focusLostNotify()
   * @see #drawFocus()
   */
  public void focusGainedNotify()
  {
  }

  /**
   * Notification method called by the focus manager when this widget has lost the
   * input focus. If you overrided the {@link #focusGainedNotify()} method you
   * usually need to implement this method as well as one unsets what {@link #focusGainedNotify()}
   * added.
   * 
   * @see #focusGainedNotify()
   * @see #drawFocus()
   */
  public void focusLostNotify()
  {
  }

  /**
   * Draws only the focus. Uses the focus painter set in the focus manager to
   * handle the paint method. The focus is drawn through the focus painter every time
   * the receiving component is painted.
   * 
   * If <code>hasFocus()</code> returns <code>false</code> or if there's no focus
   * painter assigned, this method returns and draws nothing.
   * 
   * @see #setFocusManager
   * @see GFFocusManager
   * @see GFFocusPainter
   * @see GFDefaultFocusPainter
   */
  public void drawFocus()
  {
    // Nothing is drawn unless the widget has focus and both a manager and a painter are set.
    if (!hasFocus()) return;

    if (m_focusManager != null)
    {
      GFFocusPainter focusPainter = m_focusManager.getFocusPainter();
      if (focusPainter != null)
      {
        focusPainter.paintFocus(this);
      }
    }
  }  //drawFocus()

  /**
   * Conveniance method to gain the focus. If a focus manager has been set with
   * a call to {@link #setFocusManager(GFFocusManager)} this method 
   * calls <code>requestFocus()</code> in that focus manager. Calling 
   * this method is the recommended way to gain the focus.
   * 
   * If no focus manager has been set then the ability to gain the focus is denied.
   * 
   * The focus manager may just refuse the request in which case the focus isn't
   * passed to this component.
   * 
   * @return <code>true</code> if the focus request was granted; 
   *  <code>false</code> otherwise.
   */
  public boolean requestFocus()
  {
    // The request is refused without a focus manager, or when the widget is disabled or not
    // focusable. Focus counts as granted only if the manager calls setFocused(true) during its
    // requestFocus, which is why the flag is read again afterwards.
    if ((m_focusManager == null) || (!m_fEnabled) || (!m_fFocusable)) return false;
    if (m_fFocused) return true;
    m_focusManager.requestFocus(this);
    return m_fFocused;
  }  //requestFocus()

  /**
   * Destructor.
   */
  public void finalize()
  {
    super.finalize();
    // m_mouse is null when the device lookup in the constructor failed. Subclasses that follow
    // the pointer's motion registered for it in their constructors.
    try
    {
      m_mouse.removeMouseListener(this);
      if (this instanceof MouseMotionListener) m_mouse.removeMouseMotionListener((MouseMotionListener)this);
      m_keyboard.removeKeyListener(this);
    }
    catch (NullPointerException npe)
    {
      // If no mouse device is available
    }
    m_mouse           = null;
    m_keyboard        = null;
    m_actionEvent     = null;
    m_fEnabled        = false;
    m_actionListeners.removeAllElements();
    m_actionListeners = null;
  }

  /**
   * Returns a String representation of this button. This representation is
   * recommended for debug purposes only. The representation format is unspecified.
   */
  public String toString()
  {
    return super.toString()+" GUI widget that receives user input.";
  }

  // Methods needed for the MouseListener interface
  public void mousePressed(MouseEvent event)
  {
  }
  public void mouseReleased(MouseEvent event)
  {
  }
  public void mouseClicked(MouseEvent event)
  {
  }
  public void mouseEntered(MouseEvent event)
  {
  }
  public void mouseExited(MouseEvent event)
  {
  }

  // Methods needed for the KeyListener interface
  public void keyTyped(KeyEvent e)
  {
  }
  public void keyPressed(KeyEvent e)
  {
  }
  public void keyReleased(KeyEvent e)
  {
  }

  /**
   * Checks if the pressed key is the same as one of the keys stored in the array.
   * If the widget is not enabled or does not have focus the method returns
   * <code>false</code>.
   * 
   * @param event the keypress to evaluate
   * @param presses the array of keypresses to match
   * @return <code>true</code> if one of the keypresses matches; <code>false</code> otherwise.
   */
  protected boolean isKeyPress(KeyEvent event, GFKeyPress[] presses)
  {
    // Every active widget listens on the same keyboard device. Rejecting keys when unfocused or
    // disabled means only the focused widget reacts to a shared key event.
    if (!hasFocus() || !m_fEnabled) return false;
    if (presses != null && presses.length > 0)
    {
      for (int i = 0; i < presses.length; i++)
      {
        // unset entries in the key array are skipped
        if (presses[i] != null && presses[i].equals(event))
        {
          return true;
        }
      }
    }
    return false;
  }

}
