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

   public Color getColor()
   {
      return m_color;
   }

   public void drawLine(int x1, int y1, int x2, int y2)
   {
      m_graphics.drawLine(x1, y1, x2, y2);
   }

   public void drawPixel(int x, int y)
   {
      m_graphics.drawLine(x, y, x, y);
   }

   public void drawRect(int x, int y, int width, int height)
   {
      m_graphics.drawRect(x, y, width, height);
   }

   public void fillRect(int x, int y, int width, int height)
   {
      m_graphics.fillRect(x, y, width, height);
   }

   public void drawOval(int x, int y, int width, int height)
   {
      m_graphics.drawOval(x, y, width, height);
   }

   public void fillOval(int x, int y, int width, int height)
   {
      m_graphics.fillOval(x, y, width, height);
   }

   public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
   {
      m_graphics.drawPolygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3);
   }

   public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
   {
      m_graphics.fillPolygon(new int[] { x1, x2, x3 }, new int[] { y1, y2, y3 }, 3);
   }
}
