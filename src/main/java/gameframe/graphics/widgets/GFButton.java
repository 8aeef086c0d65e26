package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * GFButton is a push button.
 * 
 *  The button is state less, i.e. it is up to the user to keep track of if
 * a button is pressed.
 * 
 *  A button pressed (down) means that it visually is pressed.
 * 
 *  The user can only click the button if it is enabled. Action keys are only
 * accepted while the button is focused.
 */
public class GFButton extends GFActiveWidget implements MouseMotionListener
{

  protected Bitmap m_currentBitmap;
  protected Bitmap m_normalBitmap;
  protected Bitmap m_rolloverBitmap;
  protected Bitmap m_pressedBitmap;
  protected Bitmap m_disabledBitmap;

  /**
   * A click is fired only on a release that follows a press, or a drag into the button, while
   * inside it.
   */
  protected boolean m_fArmed       = false; // must be pressed and released in the right order

  // Keyboard
  protected GFKeyPress[] m_actionKeys = { new GFKeyPress(KeyEvent.VK_SPACE) };


  /**
   * Sets the action keys used. You can add as many keys as you like.
   * @param actionKeys the keys to be used.
   */
  public void setActionKeys(GFKeyPress[] actionKeys)
  {
    m_actionKeys = actionKeys;
  }


  // Mouse, MouseMotionListener methods

  public void mouseDragged(MouseEvent event)
  {
    // Dragging out disarms the button, so releasing outside fires nothing. Dragging back in arms
    // it again.
    if (!m_fEnabled) return;

    if (isInside(event.getX(), event.getY()))
    {
      requestFocus();
      m_currentBitmap = m_pressedBitmap;
      m_fArmed = true;
    }
    else
    {
      m_currentBitmap = m_normalBitmap;
      m_fArmed = false;
    }
  }
  public void mousePressed(MouseEvent event)
  {
    if (!m_fEnabled) return;

    if (isInside(event.getX(), event.getY()))
    {
      buttonPressed();
    }
  }

  public void draw()
  {
    // The focus is drawn after the bitmap so that it appears on top. m_currentBitmap must be
    // non-null.
    m_currentBitmap.drawTo(m_x, m_y);
    super.drawFocus();
  }

  public GFButton(Bitmap normal, Bitmap rollover, Bitmap pressed, Bitmap disabled)
  {
    m_currentBitmap  = normal;
    m_normalBitmap   = normal;
    m_rolloverBitmap = rollover;
    m_pressedBitmap  = pressed;
    m_disabledBitmap = disabled;
    m_width          = m_normalBitmap.getWidth();
    m_height         = m_normalBitmap.getHeight();
    // Motion events come through a listener separate from the one GFActiveWidget manages.
    // setEnabled never removes it, so mouseMoved and mouseDragged return early when disabled.
    if (m_mouse != null) m_mouse.addMouseMotionListener(this);
  }

  public void mouseMoved(MouseEvent event)
  {
    if (!m_fEnabled) return;

    if (isInside(event.getX(), event.getY()))
    {
      m_currentBitmap = m_rolloverBitmap;
    }
    else
    {
      m_currentBitmap = m_normalBitmap;
    }
  }
  public void mouseReleased(MouseEvent event)
  {
    if (!m_fEnabled) return;

    int xPos = event.getX();
    int yPos = event.getY();

    if (isInside(xPos, yPos))
    {
      buttonReleased();
    }
  }

  public void keyPressed(KeyEvent event)
  {
    // A key press only arms the button. The click fires on the matching key release.
    if (isKeyPress(event, m_actionKeys))
    {
      // Key specified to push button
      buttonPressed();
    }
  }

  /**
   * Returns a String representation of this button. This representation is
   * recommended for debug purposes only. The representation format is unspecified.
   */
  public String toString()
  {
    return super.toString()+" Button widget ("+m_actionEvent.getActionCommand()+")";
  }

  /**
   * Notifies the button that it has been pressed (down). For normal functionality this
   * is called when user presses the button. Override in derived classes if more special
   * functionality is needed.
   * @see #buttonReleased
   */
  public void buttonPressed()
  {
    requestFocus();
    m_currentBitmap = m_pressedBitmap;
    m_fArmed        = true;
  }

  public void keyReleased(KeyEvent event)
  {
    if (isKeyPress(event, m_actionKeys))
    {
      // Key specified to push the button was released
      buttonReleased();
    }
  }

  /**
   * Destructor.
   */
  public void finalize()
  {
    super.finalize();
    m_currentBitmap  = null;
    m_normalBitmap   = null;
    m_rolloverBitmap = null;
    m_pressedBitmap  = null;
    m_disabledBitmap = null;
    m_fArmed         = false;
  }

  /**
   * Notifies the listeners that the button has been clicked.
   */
  protected void doClick()
  {
    fireActionPerformed();
  }

  /**
   * Notifies the button that it has been released (up). For normal functionality this
   * is called when user releases the button. Override in derived classes if more special
   * functionality is needed.
   * @see #buttonPressed
   */
  public void buttonReleased()
  {
    requestFocus();

    // The flag is cleared before listeners run, so a release triggered from inside a listener
    // cannot fire a second click.
    if (m_fArmed)
    {
      m_fArmed = false;
      doClick();
    }
    // After a key release, the bitmap follows where the pointer is, not the key.
    if (isInside(m_mouse.getX(), m_mouse.getY()))
    {
      m_currentBitmap = m_rolloverBitmap;
    }
    else
    {
      m_currentBitmap = m_normalBitmap;
    }
  }

  /**
   * Change the enabled status of this widget. A widget should only receive user input if
   * it is enabled. This method takes care of adding or removing the appropriate listeners.
   */
  public void setEnabled(boolean fEnabled)
  {
    super.setEnabled(fEnabled);
    if (!fEnabled)
    {
      // Disarming here means a release after re-enabling does not produce a click that was started
      // before the button was disabled.
      m_currentBitmap = m_disabledBitmap;
      m_fArmed        = false;
    }
    else if (m_currentBitmap == m_disabledBitmap)
    {
      m_currentBitmap = m_normalBitmap;
    }
  }
}
