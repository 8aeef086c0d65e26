package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

import java.awt.Insets;

/**
 * GFAbstractProgressBar is an abstract progress bar. This component does not have user
 * input.
 */
public abstract class GFAbstractProgressBar extends GFWidget
{

  protected Bitmap m_background;
  protected Bitmap m_indication;
  protected int    m_min   = 0;
  protected int    m_max   = 100;
  protected int    m_value = 0;

  /**
   * These are the inner indicator area in widget coordinates. Left and top are the insets
   * themselves, while right and bottom are measured back from the far edges. Example: width 200
   * with left inset 4 and right inset 6 gives m_left 4 and m_right 194.
   */
  public int m_left;
  public int m_right;
  public int m_top;
  public int m_bottom;

  /**
   * Sets value. If value is out of range, the value is automatically set to min or
   * max.
   * @param value the new value for the progress bar.
   * @see #getValue
   */
  public void setValue(int value)
  {
    // Both bounds are applied to the value before it is stored, so updateIndicator only sees a
    // value in [min, max]. The maximum is checked last, so it wins if min exceeds max. Example:
    // with range 0..100, setValue(150) stores 100.
    if (value < m_min) value = m_min;
    if (value > m_max) value = m_max;

    m_value = value;
    updateIndicator();
  }

  /**
   * @return the current value for the progress bar.
   * @see #setValue
   */
  public int getValue()
  {
    return m_value;
  }

  /**
   * Sets the minimum value allowed for the value. If new minimum is greater than value,
   * the value is automatically set to the new minimum.
   * @param min the minimum value for the progress bar.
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
   * @return the current minimum value allowed for the progress bar.
   * @see #setMinimum
   */
  public int getMinimum()
  {
    return m_min;
  }

  public GFAbstractProgressBar(Bitmap background, Bitmap indication)
  {
    // All-zero insets make the indicator area the whole background.
    this(background, indication, new Insets(0, 0, 0, 0));
  }

  public GFAbstractProgressBar(Bitmap background, Bitmap indication, Insets insets)
  {
    this(background, indication, insets, 0, 100);
  }

  /**
   * The background must not be null, because its size fixes the widget size. The starting value is
   * minValue.
   */
  public GFAbstractProgressBar(Bitmap background, Bitmap indication, Insets insets, int minValue, int maxValue)
  {
    m_background = background;
    m_indication = indication;
    m_width      = background.getWidth();
    m_height     = background.getHeight();

    m_left   = insets.left;
    m_right  = m_width  - insets.right;
    m_top    = insets.top;
    m_bottom = m_height - insets.bottom;

    m_value = minValue;

    m_min = minValue;
    m_max = maxValue;
  }

  /**
   * Returns a String representation of this progress bar. This representation is
   * recommended for debug purposes only. The representation format is unspecified.
   */
  public String toString()
  {
    return getClass().getName()+". Progress bar GUI widget.";
  }

  /**
   * Sets the maximum value allowed for the value. If new maximum is less than value,
   * the value is automatically set to the new maximum.
   * @param max the maximum value for the progress bar.
   * @see #getMaximum
   */
  public void setMaximum(int max)
  {
    m_max = max;
    if (m_value > m_max)
    {
      m_value = m_max;
      updateIndicator();
    }
  }

  /**
   * @return the current maximum value allowed for the progress bar.
   * @see #setMaximum
   */
  public int getMaximum()
  {
    return m_max;
  }

  /**
   * Updates the indication to the current value for the progress bar. In derived
   * classes implement this as you want the indication to work. This is an internal
   * method and will usually not be called from your own code.
   */
  protected abstract void updateIndicator();

  /**
   * Destructor.
   */
  public void finalize()
  {
    super.finalize();
    m_background = null;
    m_indication = null;
    m_min        = 0;
    m_max        = 0;
    m_value      = 0;
    m_left       = -1;
    m_right      = -1;
    m_top        = -1;
    m_bottom     = -1;
  }
}
