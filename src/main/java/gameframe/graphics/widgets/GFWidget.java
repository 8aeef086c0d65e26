package gameframe.graphics.widgets;

/**
 * GFWidget is the abstract base class of all widgets: a rectangle on the screen that can
 * draw itself. This class holds the position and the size of the widget.
 */
public abstract class GFWidget
{

  protected int m_x;
  protected int m_y;
  protected int m_width;
  protected int m_height;

  /**
   * Draws the widget at its position on the back buffer.
   */
  public abstract void draw();

  public int getX()
  {
    return m_x;
  }

  public int getY()
  {
    return m_y;
  }

  public int getWidth()
  {
    return m_width;
  }

  public int getHeight()
  {
    return m_height;
  }

  public void setX(int x)
  {
    m_x = x;
  }

  public void setY(int y)
  {
    m_y = y;
  }

  public void setWidth(int width)
  {
    m_width = width;
  }

  public void setHeight(int height)
  {
    m_height = height;
  }

  /**
   * Moves the upper left corner of the widget.
   * @param x the new x position.
   * @param y the new y position.
   */
  public void setLocation(int x, int y)
  {
    setX(x);
    setY(y);
  }

  /**
   * Checks if a point lies within the widget. The bounds are read through the getters, so
   * widgets that derive their bounds elsewhere are tested by those.
   * @param x x-coord of the point.
   * @param y y-coord of the point.
   * @return <code>true</code> if the point is inside; <code>false</code> otherwise.
   */
  public boolean isInside(int x, int y)
  {
    return x >= getX() && x < getX()+getWidth() && y >= getY() && y < getY()+getHeight();
  }

  /**
   * Destructor.
   */
  public void finalize()
  {
    m_x      = 0;
    m_y      = 0;
    m_width  = 0;
    m_height = 0;
  }
}
