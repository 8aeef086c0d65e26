package gameframe.graphics.widgets;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.input.KeyboardDevice;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * GFFocusManager decides which active widget of a screen has the input focus. Only one
 * manager at a time has the focus control, and only its widgets are granted the focus.
 * A dialog's screen takes the control over, and gives it back when it closes.
 * While it has the control, Tab moves the focus to the next widget and Shift+Tab to the
 * previous one, in the order the widgets were added.
 */
public class GFFocusManager implements KeyListener
{

  // The managers that took the focus control, the one that has it last
  private static Vector mStatic_controlManagers = new Vector(10, 10);

  protected Vector         m_widgets = new Vector(10, 10);
  protected GFActiveWidget m_focusedWidget;
  protected GFFocusPainter m_focusPainter;
  protected KeyboardDevice m_keyboard;

  /**
   * @param screen the screen whose active widgets are added to this manager.
   */
  public GFFocusManager(GFWidgetScreen screen)
  {
    try
    {
      m_keyboard = GameFrame.getInputEngine().getDefaultKeyboardDevice();
    }
    catch (GameFrameException e)
    {
      System.out.println("GFFocusManager.<init> Couldn't get Keyboard\n"+e.getMessage());
    }
    m_focusPainter = new GFDefaultFocusPainter();
  }

  /**
   * Adds a widget to the ones this manager can give the focus to.
   */
  public void add(GFActiveWidget widget)
  {
    m_widgets.addElement(widget);
    widget.setFocusManager(this);
  }

  /**
   * Gives the focus to the widget if this manager has the focus control; the widget that
   * had the focus loses it.
   */
  public void requestFocus(GFActiveWidget widget)
  {
    if (!hasFocusControl() || !m_widgets.contains(widget)) return;

    if (m_focusedWidget != null) m_focusedWidget.setFocused(false);
    m_focusedWidget = widget;
    widget.setFocused(true);
  }

  /**
   * Takes the focus control from the manager that has it, which gets it back when this one
   * gives it up. The widget that had the focus when this manager last lost the control gets
   * it back, else the first widget that can take it.
   */
  public void requestFocusControl()
  {
    if (hasFocusControl()) return;
    if (!mStatic_controlManagers.isEmpty())
    {
      ((GFFocusManager)mStatic_controlManagers.lastElement()).loseFocusControl();
    }
    mStatic_controlManagers.removeElement(this);
    mStatic_controlManagers.addElement(this);
    gainFocusControl();
  }

  /**
   * Gives up the focus control, also when another manager has taken it meanwhile. If this
   * manager had it, the one it took the control from gets it back.
   */
  public void giveUpFocusControl()
  {
    boolean fHadControl = hasFocusControl();
    mStatic_controlManagers.removeElement(this);
    if (fHadControl)
    {
      loseFocusControl();
      if (!mStatic_controlManagers.isEmpty())
      {
        ((GFFocusManager)mStatic_controlManagers.lastElement()).gainFocusControl();
      }
    }
  }

  protected boolean hasFocusControl()
  {
    return !mStatic_controlManagers.isEmpty() && mStatic_controlManagers.lastElement() == this;
  }

  private void gainFocusControl()
  {
    if (m_keyboard != null) m_keyboard.addKeyListener(this);
    GFActiveWidget lastFocused = m_focusedWidget;
    m_focusedWidget = null;
    if (lastFocused == null || !lastFocused.requestFocus()) focusNextWidget();
  }

  /**
   * The focused widget loses the focus, but is remembered for when the control comes back.
   */
  private void loseFocusControl()
  {
    if (m_keyboard != null) m_keyboard.removeKeyListener(this);
    if (m_focusedWidget != null) m_focusedWidget.setFocused(false);
  }

  public void focusNextWidget()
  {
    moveFocus(1);
  }

  public void focusPreviousWidget()
  {
    moveFocus(-1);
  }

  /**
   * Passes the focus on to the first widget, going from the focused one in the given
   * direction and wrapping around, that accepts it.
   */
  protected void moveFocus(int step)
  {
    int count = m_widgets.size();
    // Without a focused widget the search starts before the first or after the last one.
    int start = m_widgets.indexOf(m_focusedWidget);
    if (start < 0 && step < 0) start = count;

    for (int i = 1; i <= count; i++)
    {
      int index = ((start + i*step) % count + count) % count;
      if (((GFActiveWidget)m_widgets.elementAt(index)).requestFocus()) return;
    }
  }

  public void setFocusPainter(GFFocusPainter focusPainter)
  {
    m_focusPainter = focusPainter;
  }

  public GFFocusPainter getFocusPainter()
  {
    return m_focusPainter;
  }

  public void keyPressed(KeyEvent event)
  {
    if (event.getKeyCode() == KeyEvent.VK_TAB)
    {
      if (event.isShiftDown())
      {
        focusPreviousWidget();
      }
      else
      {
        focusNextWidget();
      }
    }
  }
  public void keyReleased(KeyEvent event)
  {
  }
  public void keyTyped(KeyEvent event)
  {
  }

  /**
   * Destructor. Gives up the focus control and forgets all widgets.
   */
  public void finalize()
  {
    giveUpFocusControl();
    if (m_focusedWidget != null) m_focusedWidget.setFocused(false);
    m_focusedWidget = null;
    m_widgets.removeAllElements();
    m_focusPainter = null;
  }
}
