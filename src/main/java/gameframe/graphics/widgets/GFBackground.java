package gameframe.graphics.widgets;

import gameframe.graphics.Bitmap;

/**
 * GFBackground is a class that visuals a bitmap. This component does not have user input.
 */
public class GFBackground extends GFWidget
{

  protected Bitmap m_bitmap;

  /**
   * m_bitmap must be non-null here, since neither the constructor nor setBitmap checks it.
   */
  public void draw()
  {
    m_bitmap.drawTo(m_x, m_y);
  }

  /**
   * This constructor does not take the widget size from the bitmap.
   */
  public GFBackground(Bitmap bitmap)
  {
    m_bitmap = bitmap;
  }

  /**
   * Returns a String representation of this background picture. This representation is
   * recommended for debug purposes only. The representation format is unspecified.
   */
  public String toString()
  {
    return getClass().getName()+". GFBackground picture GUI widget.";
  }

  public void setBitmap(Bitmap bitmap)
  {
    m_bitmap = bitmap;
  }

  /**
   * Destructor
   */
  public void finalize()
  {
    super.finalize();
    m_bitmap = null;
  }
}
