/*
 * Draws a rectangle at the widget's stored position and size, filled with one colour and outlined
 * with another.
 */
package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;

/**
 * A filled, outlined rectangle of the size set on it.
 */
public class GFFill extends GFWidget {
  protected Color iColor;
  protected Color iFillColor;

  public GFFill(Color aColor, Color aFillColor) {
    iColor     = aColor;
    iFillColor = aFillColor;
  }

  public void draw() {
    GFGraphics g = GameFrame.getGraphicsEngine().getBackbufferGraphics();
    g.setColor(iFillColor);
    g.fillRect(m_x, m_y, m_width, m_height);
    // The outline goes on after the fill so the fill can't paint over it.
    g.setColor(iColor);
    g.drawRect(m_x, m_y, m_width, m_height);
  }
}
