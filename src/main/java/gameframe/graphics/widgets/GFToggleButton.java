package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

/**
 * GFToggleButton is a button that keeps a state, such as a check box: every click selects
 * or deselects it.
 */
public class GFToggleButton extends GFButton
{

  protected Bitmap  m_selectedBitmap;
  protected boolean m_fSelected = false;

  /**
   * The selected rollover bitmap also shows while the button is pressed.
   */
  public GFToggleButton(Bitmap normal, Bitmap rollover, Bitmap selectedRollover,
                        Bitmap selected, Bitmap disabled)
  {
    super(normal, rollover, selectedRollover, disabled);
    m_selectedBitmap = selected;
  }

  public boolean isSelected()
  {
    return m_fSelected;
  }

  public void setSelected(boolean fSelected)
  {
    m_fSelected = fSelected;
  }

  /**
   * The state changes before the listeners are notified, so they read the new one.
   */
  protected void doClick()
  {
    m_fSelected = !m_fSelected;
    super.doClick();
  }

  public void draw()
  {
    Bitmap current = m_currentBitmap;
    if (m_fSelected && current != m_disabledBitmap)
    {
      current = (current == m_normalBitmap) ? m_selectedBitmap : m_pressedBitmap;
    }
    current.drawTo(m_x, m_y);
    super.drawFocus();
  }

  /**
   * Destructor.
   */
  public void finalize()
  {
    super.finalize();
    m_selectedBitmap = null;
  }
}
