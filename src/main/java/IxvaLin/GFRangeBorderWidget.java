package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;

/**
 * Draws a filled, outlined box spanning two widgets. Its bounds are derived from them on every
 * call and are never stored.
 */
public class GFRangeBorderWidget extends GFWidget {
  protected GFWidget iLinkedWidget1;
  protected GFWidget iLinkedWidget2;
  protected Color    iColor;
  protected Color    iFillColor;

  public GFRangeBorderWidget(GFWidget aTopLeftWidget, GFWidget aBottomRightWidget, Color aColor, Color aFillColor) {
    iLinkedWidget1 = aTopLeftWidget;
    iLinkedWidget2 = aBottomRightWidget;
    iColor         = aColor;
    iFillColor     = aFillColor;
  }

  /**
   * Position always follows the linked widgets, so all setters ignore their arguments.
   */
  public void setLocation(int x, int y) {
    // cannot move this one!
  }
  public void setX(int x) {
    // cannot move this one!
  }
  public void setY(int y) {
    // cannot move this one!
  }

  /**
   * The box reaches 4 pixels left of the first widget, 2 above it, 4 right of the second and 4
   * below it.
   */
  public int getX() {
    return iLinkedWidget1.getX() - 4;
  }
  public int getY() {
    return iLinkedWidget1.getY() - 2;
  }
  /**
   * First widget at (10,20), second at (50,40) sized 30x12: x 6, y 18, width 50-10+30+8 = 78,
   * height 40-20+12+6 = 38.
   */
  public int getWidth() {
    return iLinkedWidget2.getX() - iLinkedWidget1.getX() + iLinkedWidget2.getWidth() + 8;
  }
  public int getHeight() {
    return iLinkedWidget2.getY() - iLinkedWidget1.getY() + iLinkedWidget2.getHeight() + 6;
  }

  public void draw() {
    GFGraphics g = GameFrame.getGraphicsEngine().getBackbufferGraphics();
    g.setColor(iFillColor);
    g.fillRect(getX(), getY(), getWidth(), getHeight());
    g.setColor(iColor);
    g.drawRect(getX(), getY(), getWidth(), getHeight());
  }

  /**
   * Checks if a point is inside of the display bounds.
   *
   *
   *
   * @param x x-coord of point to check.
   * @param y y-coord of point to check.
   *
   * @return  true if point if within the display bounds and false
   *          if not.
   */
  public boolean isInside(int x, int y)
  {
    // Strict comparisons, so points on the outline itself are not inside.
    if (x > getX() && x < getX()+getWidth() && y > getY() && y < getY()+getHeight()) {
      return true;
    }
    else {
      return false;
    }
  }

  /** Resets the stored bounds. */
  public void finalize()
  {
    m_x      = 0;
    m_y      = 0;
    m_width  = 0;
    m_height = 0;
  }

  /**
   * Gets string representation of widget.
   *
   * @return Widget description.
   */
  public String toString()
  {
    return super.toString() + " Border widget.";
  }
}
