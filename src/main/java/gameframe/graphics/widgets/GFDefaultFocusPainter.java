package gameframe.graphics.widgets;

import gameframe.GameFrame;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.GraphicsEngine;

import java.awt.Color;

/**
 * GFDefaultFocusPainter is the default focus painter for the GameFrame framework.
 * It uses simple methods from the {@link gameframe.graphics.GraphicsEngine GraphicsEngine}
 * to paint the focus.
 * 
 *  If the focus for the widget is drawn on top of existing graphics the user must be
 * aware of making sure the areas used to draw the focus are actually updated in order
 * for the borders to redraw correctly. The {@link #paintFocus paintFocus(widget)}
 * method takes the entire component into consideration.
 */
public class GFDefaultFocusPainter implements GFFocusPainter
{

  protected GraphicsEngine m_grfxEngine;
  protected Color          m_focusBorderColor = Color.white;  // The color to draw the focus border

  /**
   * Paints only the focus of the specified widget. All information needed to paint is
   * based on the specified widget.
   * 
   * @param gfwidget the widget to paint the focus for.
   */
  public void paintFocus(GFWidget gfwidget)
  {
    // The painter draws two short lines at each corner, eight in all, outlining the widget bounds
    // without filling them.
    int xPos      = gfwidget.getX();
    int yPos      = gfwidget.getY();
    int width     = gfwidget.getWidth();
    int height    = gfwidget.getHeight();

    GFGraphics grfx = m_grfxEngine.getBackbufferGraphics();
    grfx.setColor(m_focusBorderColor);

    // length of the corner lines, shortened for small widgets
    int distX = 8;
    // The corner line length is 8 pixels, shortened on small widgets so opposite corner lines
    // never meet. Example: width 10 gives distX 4, which leaves a gap between x+4 and x+6.
    if (distX >= width/2)
    {
      distX = (width-2)/2;
    }
    int distY = 8;
    if (distY >= height/2)
    {
      distY = (height-2)/2;
    }

    grfx.drawLine(xPos,
                  yPos,
                  xPos + distX, yPos);
    grfx.drawLine(xPos,          yPos,
                  xPos,          yPos + distY);
    // The right and bottom lines lie at x + width and y + height, one past the last pixel column
    // and row of the widget.
    grfx.drawLine(xPos + width,            yPos,
                  xPos + width - distX, yPos);
    grfx.drawLine(xPos + width, yPos,
                  xPos + width, yPos + distY);
    // same with y + height
    grfx.drawLine(xPos,          yPos + height,
                  xPos + distX, yPos + height);
    grfx.drawLine(xPos, yPos + height,
                  xPos, yPos + height - distY);

    grfx.drawLine(xPos + width,            yPos + height,
                  xPos + width - distX, yPos + height);
    grfx.drawLine(xPos + width, yPos + height,
                  xPos + width, yPos + height - distY);
  }  //paintFocus()

  public GFDefaultFocusPainter()
  {
    // The engine is fetched once, so GameFrame must already have a graphics engine when the
    // painter is created.
    m_grfxEngine = GameFrame.getGraphicsEngine();
  }

  public void setFocusBorderColor(Color color)
  {
    m_focusBorderColor = color;
  }

  public Color getFocusBorderColor()
  {
    return m_focusBorderColor;
  }
}
