package gameframe.implementations;

import gameframe.graphics.GFGraphics;

import java.awt.Color;
import java.awt.Graphics;

/**
 * GFGraphics over an AWT Graphics. The engines point it at the current
 * back buffer after every flip; the colour carries over.
 */
public class PureJavaMiniGraphics implements GFGraphics
{
   private Graphics m_graphics;
   private Color m_color = Color.white;

   public PureJavaMiniGraphics(Graphics graphics)
   {
      setGraphics(graphics);
   }

   public void setGraphics(Graphics graphics)
   {
      m_graphics = graphics;
      m_graphics.setColor(m_color);
   }

   public void setColor(Color color)
   {
      m_color = color;
      m_graphics.setColor(color);
   }

   public void drawLine(int x1, int y1, int x2, int y2)
   {
      m_graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawRect(int x, int y, int width, int height)
   {
      m_graphics.drawRect(x, y, width, height);
   }

   public void fillRect(int x, int y, int width, int height)
   {
      m_graphics.fillRect(x, y, width, height);
   }
}
