package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * GFAbstractSlider is an abstract slider.
 * 
 *  The user can only adjust the slider if it is enabled.
 */
public abstract class GFAbstractSlider extends GFActiveWidget
{

  protected Bitmap m_normalBackground;
  protected Bitmap m_normalCursor;
  protected Bitmap m_backgroundRollover;
  protected Bitmap m_cursorRollover;
  protected Bitmap m_disabledBackground;
  protected Bitmap m_disabledCursor;
  protected Bitmap m_currentBackgound;
  protected Bitmap m_currentCursor;

  protected boolean m_fAdjusting    = false;
  protected Vector  m_changeListeners = new Vector(10, 10);
  protected int     m_min   = 0;
  protected int     m_max   = 100;
  /**
   * 50 is the middle of the default range 0..100. The constructor leaves it unchanged.
   */
  protected int     m_value = 50;

  // Keyboard
  protected GFKeyPress[] m_decreaseKeys = new GFKeyPress[1];
  /**
   * Each array starts with one null entry, which isKeyPress skips. No key adjusts the slider until
   * keys are set.
   */
  protected GFKeyPress[] m_increaseKeys = new GFKeyPress[1];


  /**
   * Sets the decrease value keys used.
   * @param actionKeys the keys to be used.
   */
  public void setDecreaseKeys(GFKeyPress[] actionKeys)
  {
    m_decreaseKeys = actionKeys;
  }


  /**
   * Sets the slider value.
   * @param value the new value for the slider.
   */
  public void setValue(int value)
  {
    // The value is clamped before anyone is notified, so listeners only ever see values inside
    // [min, max]. fireValueChanged runs even when clamping leaves the value unchanged. Example:
    // setValue(120) at max 100 while the value is already 100.
    if (value < m_min) value = m_min;
    if (value > m_max) value = m_max;

    int oldValue = m_value;
    m_value = value;

    // The cursor is moved before listeners fire, so a listener reading the slider finds the cursor
    // already matching the new value.
    updateCursor();
    fireValueChanged(oldValue, value);
  }

  /**
   * Notification method that the user has ended adjustment of the slider. In derived
   * classes, if extra actions have to be performed when the slider has been adjusted,
   * do so in this method.
   */
  protected void adjustmentEnded()
  {
    fireActionPerformed();
  }

  /**
   * Notification method that the slider value has changed. This can be used by the
   * developer to add specific functionality when the state of the slider changes.
   * @param oldValue value of the slider before it was changed.
   * @param newValue current value of the slider.
   * @see #adjustmentEnded
   */
  protected void fireValueChanged(int oldValue, int newValue)
  {
    // Value changes and the end of an adjustment both reach the same action listeners with the
    // same action event. The event alone does not tell them apart.
    fireActionPerformed();
  }

  /**
   * Sets the minimum value allowed for the value. If new minimum is above value, the
   * value is automatically set to the new minimum.
   * @param min minimum value for the value.
   * @see #getMinimum
   */
  public void setMinimum(int min)
  {
    m_min = min;
    if (m_value < m_min)
    {
      m_value = m_min;
    }
  }

  /**
   * @return the current minimum value allowed for the value.
   * @see #setMinimum
   */
  public int getMinimum()
  {
    return m_min;
  }

  public GFAbstractSlider(Bitmap normalBackground,   Bitmap normalCursor,
                          Bitmap backgroundRollover, Bitmap cursorRollover,
                          Bitmap disabledBackground, Bitmap disabledCursor)
  {
    m_normalBackground       = normalBackground;
    m_normalCursor           = normalCursor;
    m_backgroundRollover     = backgroundRollover;
    m_cursorRollover         = cursorRollover;
    m_disabledBackground     = disabledBackground;
    m_disabledCursor         = disabledCursor;
    m_currentBackgound       = normalBackground;
    m_currentCursor          = normalCursor;
    // normalBackground must not be null, because its size fixes the widget size.
    m_width                  = normalBackground.getWidth();
    m_height                 = normalBackground.getHeight();
  }

  public int getValue()
  {
    return m_value;
  }

  public void mouseMoved(MouseEvent event)
  {
    if (!m_fEnabled) return;

    if (isInside(event.getX(), event.getY()))
    {
      m_currentBackgound = m_backgroundRollover;
      m_currentCursor    = m_cursorRollover;
    }
    else
    {
      m_currentBackgound = m_normalBackground;
      m_currentCursor    = m_normalCursor;
    }
  }

  /**
   * Dragging inside the widget starts an adjustment. Dragging out ends it and reports it once,
   * because the flag is cleared before adjustmentEnded runs.
   */
  public void mouseDragged(MouseEvent event)
  {
    if (!m_fEnabled) return;

    int x = event.getX();
    int y = event.getY();

    if (isInside(x, y))
    {
      requestFocus();
      m_fAdjusting = true;
    }
    else
    {
      if (m_fAdjusting)
      {
        m_fAdjusting = false;
        adjustmentEnded();
      }
    }
  }

  public void mousePressed(MouseEvent event)
  {
    if (!m_fEnabled) return;

    if (isInside(event.getX(), event.getY()))
    {
      requestFocus();
      m_fAdjusting = true;
    }
  }

  public void mouseReleased(MouseEvent event)
  {
    if (!m_fEnabled) return;

    int x = event.getX();
    int y = event.getY();

    // A release outside the widget is ignored here. If the pointer was dragged out first,
    // mouseDragged has already ended the adjustment.
    if (isInside(x, y) && m_fAdjusting)
    {
      requestFocus();
      m_fAdjusting = false;
      adjustmentEnded();
    }
  }

  /**
   * isKeyPress rejects keys unless the slider is focused and enabled. Each press moves the value
   * by one step. The increase keys are checked first, so a key listed in both arrays only
   * increases the value.
   */
  public void keyPressed(KeyEvent event)
  {
    if (isKeyPress(event, m_increaseKeys))
    {
      // Key specified to increase value
      setValue(m_value+1);
      return;
    }

    if (isKeyPress(event, m_decreaseKeys))
    {
      // Key specified to decrease value
      setValue(m_value-1);
      updateCursor();
    }
  }

  public String toString()
  {
    return super.toString()+" Slider widget ("+m_actionEvent.getActionCommand()+")"+
           "  Val: "+m_value+" Min: "+m_min+" Max: "+m_max;
  }

  /**
   * keyPressed never sets m_fAdjusting. A key release therefore reports adjustmentEnded only if a
   * mouse press or drag started an adjustment.
   */
  public void keyReleased(KeyEvent event)
  {
    if (isKeyPress(event, m_increaseKeys))
    {
      // Key specified to increase value
      if (m_fAdjusting)
      {
        m_fAdjusting = false;
        adjustmentEnded();
      }
      return;
    }
    if (isKeyPress(event, m_decreaseKeys))
    {
      // Key specified to decrease value
      if (m_fAdjusting)
      {
        m_fAdjusting = false;
        adjustmentEnded();
      }
    }
  }

  /**
   * Sets the maximum value allowed for the value. If new maximum is below value, the
   * value is automatically set to the new maximum.
   * @param max maximum value for the value.
   * @see #getMaximum
   */
  public void setMaximum(int max)
  {
    m_max = max;
    if (m_value > m_max)
    {
      setValue(m_max);
    }
  }

  /**
   * @return the current maximum value allowed for the slider.
   * @see #setMaximum
   */
  public int getMaximum()
  {
    return m_max;
  }


  /**
   * Updates the cursor to the slider value. In derived classes implement this method
   * to show the slider position as you want to work. This is an internal method.
   */
  protected abstract void updateCursor();

  /**
   * Destructor
   */
  public void finalize()
  {
    super.finalize();
    m_normalBackground       = null;
    m_normalCursor           = null;
    m_backgroundRollover     = null;
    m_cursorRollover         = null;
    m_disabledBackground     = null;
    m_disabledCursor         = null;
    m_currentBackgound       = null;
    m_currentCursor          = null;
    m_fAdjusting             = false;
    m_changeListeners.removeAllElements();
    m_changeListeners = null;
    m_min                    = 0;
    m_max                    = 0;
    m_value                  = 0;
  }


  public void setIncreaseKeys(GFKeyPress[] actionKeys)
  {
    m_increaseKeys = actionKeys;
  }


  /**
   * Change the enabled status of this widget. A widget should only receive user input if
   * it is enabled. This method takes care of adding or removing the appropriate listeners.
   */
  public void setEnabled(boolean fEnabled)
  {
    // super.setEnabled adds or removes the input listeners, and the disabled look is set here.
    // After re-enabling, the disabled bitmaps stay until the next mouse movement picks the normal
    // or rollover ones.
    super.setEnabled(fEnabled);
    if (!fEnabled)
    {
      m_currentBackgound = m_disabledBackground;
      m_currentCursor    = m_disabledCursor;
      m_fAdjusting       = false;
    }
  }
}
