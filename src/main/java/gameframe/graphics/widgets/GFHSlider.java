package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * GFHSlider is a horizontal slider: the cursor moves along the background from the minimum
 * at the left to the maximum at the right, and follows the mouse while it is adjusted.
 */
public class GFHSlider extends GFAbstractSlider implements MouseMotionListener
{

  // cursor position, relative to the left edge of the slider
  protected int m_cursorX = 0;

  public GFHSlider(Bitmap normalBackground,   Bitmap normalCursor,
                   Bitmap backgroundRollover, Bitmap cursorRollover,
                   Bitmap disabledBackground, Bitmap disabledCursor)
  {
    super(normalBackground, normalCursor, backgroundRollover, cursorRollover,
          disabledBackground, disabledCursor);
    updateCursor();
    // Motion events come through a listener separate from the one GFActiveWidget manages.
    if (m_mouse != null) m_mouse.addMouseMotionListener(this);
  }

  public void draw()
  {
    m_currentBackgound.drawTo(m_x, m_y);
    m_currentCursor.drawTo(m_x + m_cursorX, m_y + (m_height - m_currentCursor.getHeight())/2);
    super.drawFocus();
  }

  /**
   * Sets the value from a mouse x position, so that the cursor centres on it.
   * @param x the x position of the mouse on the screen.
   */
  public void adjustToMouseX(int x)
  {
    int track = m_width - m_normalCursor.getWidth();
    if (track <= 0) return;
    int offset = x - m_x - m_normalCursor.getWidth()/2;
    setValue(m_min + Math.round((float)offset * (m_max - m_min) / track));
  }

  protected void updateCursor()
  {
    int range = m_max - m_min;
    m_cursorX = (range <= 0) ? 0 : (m_value - m_min) * (m_width - m_normalCursor.getWidth()) / range;
  }

  public void mousePressed(MouseEvent event)
  {
    super.mousePressed(event);
    if (m_fAdjusting) adjustToMouseX(event.getX());
  }

  public void mouseDragged(MouseEvent event)
  {
    super.mouseDragged(event);
    if (m_fAdjusting) adjustToMouseX(event.getX());
  }
}
