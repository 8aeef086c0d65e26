package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;

/**
 * Draws an outline 2 pixels around a widget. Its bounds are derived from the widget on every
 * call and are never stored.
 */
public class GFBorderWidget extends GFWidget {
  protected GFWidget iLinkedWidget;
  protected Color    iColor;

  public GFBorderWidget(GFWidget aLinkedWidget, Color aColor) {
    iLinkedWidget = aLinkedWidget;
    iColor        = aColor;
  }

  /**
   * Position always follows the linked widget, so all setters ignore their arguments.
   */
  public void setLocation(int x, int y) {
  }
  public void setX(int x) {
  }
  public void setY(int y) {
  }

  public int getX() {
    return iLinkedWidget.getX() - 2;
  }
  public int getY() {
    return iLinkedWidget.getY() - 2;
  }
  public int getWidth() {
    return iLinkedWidget.getWidth() + 4;
  }
  public int getHeight() {
    return iLinkedWidget.getHeight() + 4;
  }

  public void draw() {
    GFGraphics g = GameFrame.getGraphicsEngine().getBackbufferGraphics();
    g.setColor(iColor);
    g.drawRect(getX(), getY(), getWidth(), getHeight());
  }
}
