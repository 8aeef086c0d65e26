/*
 * Satisfies GFGraphics for this backend with methods that produce no drawing; the only state is
 * the pair of vertex arrays the triangle methods fill.
 */
package gameframe.implementations.msjava4x;

import gameframe.graphics.GFGraphics;

import java.awt.Color;
import java.awt.Graphics;

// Drawing operations are not implemented.
public class CDDGraphics implements GFGraphics 
  {
    /**
     * Coordinates of the last triangle passed to drawTriangle or fillTriangle, with index i
     * holding vertex i+1; each call overwrites all three entries.
     */
    private int[] m_triangleX = new int[3];
    private int[] m_triangleY = new int[3];
    
    public final void drawLine(int x1, int y1, int x2, int y2)
      {
      }

    public final void drawOval(int x, int y, int width, int height)
      {
      }

    public final void drawPixel(int x, int y)
      {
      }

    public final void drawRect(int x, int y, int width, int height)
      {
      }

    public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
      {
        m_triangleX[0] = x1;
        m_triangleY[0] = y1;
        m_triangleX[1] = x2;
        m_triangleY[1] = y2;
        m_triangleX[2] = x3;
        m_triangleY[2] = y3;
      }

    public final void fillOval(int x, int y, int width, int height)
      {
      }

    public final void fillRect(int x, int y, int width, int height)
      {
      }

    /**
     * Always returns null, and setColor stores nothing, so callers reading the color back must
     * handle null.
     */
    public final Color getColor()
      {
        return null;
      }

    public final void setColor(Color color)
      {
      }

    public void setGraphics(Graphics grfx)
      {
      }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
      {
        m_triangleX[0] = x1;
        m_triangleY[0] = y1;
        m_triangleX[1] = x2;
        m_triangleY[1] = y2;
        m_triangleX[2] = x3;
        m_triangleY[2] = y3;
      }
  }
