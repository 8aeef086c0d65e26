/*
 * Stand-in for the Microsoft Java VM's com.ms.awt.GraphicsX, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use, plus getDC(Image), the stand-in's own link from a surface's memory to a device context
 * handle. Drawing goes to a java.awt.Graphics on that memory.
 */
package com.ms.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.ImageObserver;
import java.lang.ref.WeakReference;
import java.text.AttributedCharacterIterator;
import java.util.Vector;

/**
 * Graphics on a device context handle.
 */
public class GraphicsX extends Graphics
{
  /** The image of each handle; handle n is element n - 1. */
  private static Vector mStatic_images = new Vector();

  private final int m_hdc;
  private final Graphics m_graphics;

  /**
   * @param xiHdc A handle from getDC(Image).
   */
  public GraphicsX(int xiHdc)
  {
    m_hdc = xiHdc;
    m_graphics = ((Image)((WeakReference)mStatic_images.elementAt(xiHdc - 1)).get()).getGraphics();
  }

  /**
   * @return The device context handle that this draws on.
   */
  public int gethdc()
  {
    return m_hdc;
  }

  /**
   * @return The device context handle of the image, the same on every call for one image.
   */
  public static synchronized int getDC(Image xiImage)
  {
    for (int i = 0; i < mStatic_images.size(); i++)
    {
      if (((WeakReference)mStatic_images.elementAt(i)).get() == xiImage)
      {
        return i + 1;
      }
    }
    mStatic_images.addElement(new WeakReference(xiImage));
    return mStatic_images.size();
  }

  // Everything else is drawn by the Graphics of the image.

  public Graphics create() { return m_graphics.create(); }
  public void translate(int x, int y) { m_graphics.translate(x, y); }
  public Color getColor() { return m_graphics.getColor(); }
  public void setColor(Color c) { m_graphics.setColor(c); }
  public void setPaintMode() { m_graphics.setPaintMode(); }
  public void setXORMode(Color c) { m_graphics.setXORMode(c); }
  public Font getFont() { return m_graphics.getFont(); }
  public void setFont(Font font) { m_graphics.setFont(font); }
  public FontMetrics getFontMetrics(Font f) { return m_graphics.getFontMetrics(f); }
  public Rectangle getClipBounds() { return m_graphics.getClipBounds(); }
  public void clipRect(int x, int y, int width, int height)
  { m_graphics.clipRect(x, y, width, height); }
  public void setClip(int x, int y, int width, int height)
  { m_graphics.setClip(x, y, width, height); }
  public Shape getClip() { return m_graphics.getClip(); }
  public void setClip(Shape clip) { m_graphics.setClip(clip); }
  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  { m_graphics.copyArea(x, y, width, height, dx, dy); }
  public void drawLine(int x1, int y1, int x2, int y2) { m_graphics.drawLine(x1, y1, x2, y2); }
  public void fillRect(int x, int y, int width, int height)
  { m_graphics.fillRect(x, y, width, height); }
  public void clearRect(int x, int y, int width, int height)
  { m_graphics.clearRect(x, y, width, height); }
  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  { m_graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight); }
  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
  { m_graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight); }
  public void drawOval(int x, int y, int width, int height)
  { m_graphics.drawOval(x, y, width, height); }
  public void fillOval(int x, int y, int width, int height)
  { m_graphics.fillOval(x, y, width, height); }
  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  { m_graphics.drawArc(x, y, width, height, startAngle, arcAngle); }
  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
  { m_graphics.fillArc(x, y, width, height, startAngle, arcAngle); }
  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
  { m_graphics.drawPolyline(xPoints, yPoints, nPoints); }
  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
  { m_graphics.drawPolygon(xPoints, yPoints, nPoints); }
  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
  { m_graphics.fillPolygon(xPoints, yPoints, nPoints); }
  public void drawString(String str, int x, int y) { m_graphics.drawString(str, x, y); }
  public void drawString(AttributedCharacterIterator iterator, int x, int y)
  { m_graphics.drawString(iterator, x, y); }
  public boolean drawImage(Image img, int x, int y, ImageObserver observer)
  { return m_graphics.drawImage(img, x, y, observer); }
  public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
  { return m_graphics.drawImage(img, x, y, width, height, observer); }
  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
  { return m_graphics.drawImage(img, x, y, bgcolor, observer); }
  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
                           ImageObserver observer)
  { return m_graphics.drawImage(img, x, y, width, height, bgcolor, observer); }
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                           int sy2, ImageObserver observer)
  { return m_graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer); }
  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2,
                           int sy2, Color bgcolor, ImageObserver observer)
  { return m_graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer); }
  public void dispose() { m_graphics.dispose(); }
}
