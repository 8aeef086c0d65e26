/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectDrawSurface, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use. Every surface keeps its pixels in memory in one format, 32 bits per pixel with
 * red, green and blue in the low three bytes, whatever the display mode; a primary surface draws
 * itself on the cooperative window when it flips.
 */
package com.ms.directX;

import com.ms.awt.GraphicsX;
import com.ms.com.ComFailException;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * A surface of pixels: blits, fills, locks, color keys and, for a primary surface, flipping with
 * its back buffer.
 */
public class DirectDrawSurface
{
  /** The codes the callers' error tables give for these failures. */
  private static final int DDERR_INVALIDRECT = 283902102;
  private static final int DDERR_NOCOLORKEY = 283902167;
  private static final int DDERR_NOTFOUND = 283902207;
  private static final int DDERR_NOTFLIPPABLE = 283902534;

  private final DirectDraw m_directDraw;
  private final int m_ddsCaps;
  /** The attached back buffer of a primary surface, else null. */
  private final DirectDrawSurface m_backBuffer;
  private final int m_width;
  private final int m_height;

  /** The memory; the pixel array is the image's own, so drawing on either shows in both. */
  private BufferedImage m_image;
  private int[] m_aiPixels;

  private DirectDrawClipper m_clipper;
  /** The source blit color key, or null. */
  private DDColorKey m_colorKey;
  private int m_lockFlags;

  DirectDrawSurface(DirectDraw xiDirectDraw, int xiWidth, int xiHeight, int xiCaps,
                    DirectDrawSurface xiBackBuffer)
  {
    m_directDraw = xiDirectDraw;
    m_width = xiWidth;
    m_height = xiHeight;
    m_ddsCaps = xiCaps;
    m_backBuffer = xiBackBuffer;
    setImage(new BufferedImage(xiWidth, xiHeight, BufferedImage.TYPE_INT_RGB));
  }

  private void setImage(BufferedImage xiImage)
  {
    m_image = xiImage;
    m_aiPixels = ((DataBufferInt)xiImage.getRaster().getDataBuffer()).getData();
  }

  /**
   * Fills in size, pitch, depth and caps; flags 7 marks caps, height and width valid.
   */
  public void getSurfaceDesc(DDSurfaceDesc xoDesc)
  {
    DirectDraw.describe(xoDesc, m_width, m_height, 32);
    xoDesc.flags = 7;
    xoDesc.ddsCaps = m_ddsCaps;
  }

  public void getPixelFormat(DDPixelFormat xoFormat)
  {
    xoFormat.rgbBitCount = 32;
    xoFormat.redBitMask = 0xFF0000;
    xoFormat.greenBitMask = 0xFF00;
    xoFormat.blueBitMask = 0xFF;
    xoFormat.alphaBitMask = 0;
  }

  /**
   * Copies the pixels of the area (null for all) into the caller's array: row r of the area at
   * r times the pitch (the width times four), four bytes a pixel with the lowest byte first. Flag
   * 0x10 locks for reading only, so that unlock writes nothing back.
   */
  public void lock(Rect xiArea, DDSurfaceDesc xoDesc, int xiFlags, int xiEvent, byte[] xoPixels)
  {
    Rectangle area = getLockArea(xiArea);
    getSurfaceDesc(xoDesc);
    m_lockFlags = xiFlags;
    for (int y = 0; y < area.height; y++)
    {
      for (int x = 0; x < area.width; x++)
      {
        int value = m_aiPixels[(area.y + y) * m_width + area.x + x];
        int offset = y * m_width * 4 + x * 4;
        for (int b = 0; b < 4; b++)
        {
          xoPixels[offset + b] = (byte)(value >>> (8 * b));
        }
      }
    }
  }

  /**
   * Writes the caller's array, laid out as by lock, back into the area, unless the lock was for
   * reading only.
   */
  public void unlock(Rect xiArea, DDSurfaceDesc xiDesc, byte[] xiPixels)
  {
    Rectangle area = getLockArea(xiArea);
    if ((m_lockFlags & 0x10) != 0)
    {
      return;
    }
    for (int y = 0; y < area.height; y++)
    {
      for (int x = 0; x < area.width; x++)
      {
        int offset = y * m_width * 4 + x * 4;
        int value = 0;
        for (int b = 0; b < 4; b++)
        {
          value |= (xiPixels[offset + b] & 0xFF) << (8 * b);
        }
        m_aiPixels[(area.y + y) * m_width + area.x + x] = value;
      }
    }
  }

  /**
   * Copies the source area onto the target area, scaled to fit and clipped to this surface and
   * its clipper. Flag 0x8000 leaves out the source pixels in the source's color key.
   * @return 0, or an error code if an area is empty or the source area leaves its surface.
   */
  public int blt(Rect xiTarget, DirectDrawSurface xiSource, Rect xiSourceArea, int xiFlags)
  {
    Rectangle source = xiSource.getArea(xiSourceArea);
    Rectangle target = getArea(xiTarget);
    if (source.isEmpty() || target.isEmpty() || !xiSource.getArea(null).contains(source))
    {
      return DDERR_INVALIDRECT;
    }
    copy(xiSource, source, target, getClip(target), (xiFlags & 0x8000) != 0);
    return 0;
  }

  /**
   * Copies the source area unscaled to x, y; the target must lie inside this surface. Flag 1
   * leaves out the source pixels in the source's color key.
   * @return 0, or an error code if an area is empty or leaves its surface.
   */
  public int bltFast(int xiX, int xiY, DirectDrawSurface xiSource, Rect xiSourceArea, int xiFlags)
  {
    Rectangle source = xiSource.getArea(xiSourceArea);
    Rectangle target = new Rectangle(xiX, xiY, source.width, source.height);
    if (source.isEmpty() || !xiSource.getArea(null).contains(source)
        || !getArea(null).contains(target))
    {
      return DDERR_INVALIDRECT;
    }
    copy(xiSource, source, target, new Rectangle[] { target }, (xiFlags & 1) != 0);
    return 0;
  }

  /**
   * Fills the area (null for all), clipped as blt is, with a pixel value.
   */
  public void bltColorFill(Rect xiArea, int xiValue)
  {
    Rectangle[] aClip = getClip(getArea(xiArea));
    for (int i = 0; i < aClip.length; i++)
    {
      Rectangle c = aClip[i];
      for (int y = c.y; y < c.y + c.height; y++)
      {
        for (int x = c.x; x < c.x + c.width; x++)
        {
          m_aiPixels[y * m_width + x] = xiValue;
        }
      }
    }
  }

  /**
   * Swaps the memory of this primary surface and its back buffer, then shows the new front on
   * the cooperative window.
   */
  public void flip(DirectDrawSurface xiOverride, int xiFlags)
  {
    if (m_backBuffer == null)
    {
      throw new ComFailException(DDERR_NOTFLIPPABLE, "The surface has no back buffer");
    }
    BufferedImage front = m_image;
    setImage(m_backBuffer.m_image);
    m_backBuffer.setImage(front);

    Component window = m_directDraw.m_window;
    Graphics graphics = window == null ? null : window.getGraphics();
    if (graphics != null)
    {
      graphics.drawImage(m_image, 0, 0, null);
      graphics.dispose();
    }
  }

  /**
   * @return 0: the memory of these surfaces is never lost.
   */
  public int isLost()
  {
    return 0;
  }

  /**
   * Nothing to restore: the memory of these surfaces is never lost.
   */
  public void restore()
  {
  }

  /**
   * Gets the source blit color key, the one kind the stand-in keeps.
   */
  public void getColorKey(int xiFlags, DDColorKey xoKey)
  {
    if (m_colorKey == null)
    {
      throw new ComFailException(DDERR_NOCOLORKEY, "The surface has no color key");
    }
    xoKey.colorSpaceLowValue = m_colorKey.colorSpaceLowValue;
    xoKey.colorSpaceHighValue = m_colorKey.colorSpaceHighValue;
  }

  /**
   * Sets the source blit color key, the one kind the stand-in keeps.
   */
  public void setColorKey(int xiFlags, DDColorKey xiKey)
  {
    m_colorKey = new DDColorKey();
    m_colorKey.colorSpaceLowValue = xiKey.colorSpaceLowValue;
    m_colorKey.colorSpaceHighValue = xiKey.colorSpaceHighValue;
  }

  /**
   * @return null: these true-color surfaces have no palette.
   */
  public DirectDrawPalette getPalette()
  {
    return null;
  }

  public void setClipper(DirectDrawClipper xiClipper)
  {
    m_clipper = xiClipper;
  }

  /**
   * @return The back buffer of this primary surface, asked for with caps 4.
   */
  public DirectDrawSurface getAttachedSurface(int xiCaps)
  {
    if ((xiCaps & 4) == 0 || m_backBuffer == null)
    {
      throw new ComFailException(DDERR_NOTFOUND, "No such attached surface");
    }
    return m_backBuffer;
  }

  /**
   * @return A device context handle for the surface's memory, for a com.ms.awt.GraphicsX to draw
   * on. The handle follows the memory when a flip swaps it.
   */
  public int getDC()
  {
    return GraphicsX.getDC(m_image);
  }

  /**
   * Nothing to release: drawing on the handle from getDC lands in the memory at once.
   */
  public void releaseDC(int xiDC)
  {
  }

  /**
   * @return The area of the rectangle, or of the whole surface for null.
   */
  private Rectangle getArea(Rect xiRect)
  {
    if (xiRect == null)
    {
      return new Rectangle(0, 0, m_width, m_height);
    }
    return new Rectangle(xiRect.left, xiRect.top, xiRect.right - xiRect.left,
                         xiRect.bottom - xiRect.top);
  }

  private Rectangle getLockArea(Rect xiRect)
  {
    Rectangle area = getArea(xiRect);
    if (!getArea(null).contains(area))
    {
      throw new ComFailException(DDERR_INVALIDRECT, "The area " + area + " leaves the surface");
    }
    return area;
  }

  /**
   * @return The parts of the area inside this surface and its clipper.
   */
  private Rectangle[] getClip(Rectangle xiArea)
  {
    Rectangle inside = xiArea.intersection(getArea(null));
    Rectangle[] aClip = m_clipper == null ? null : m_clipper.getClipRectangles();
    if (aClip == null)
    {
      return new Rectangle[] { inside };
    }
    Rectangle[] aParts = new Rectangle[aClip.length];
    for (int i = 0; i < aClip.length; i++)
    {
      aParts[i] = aClip[i].intersection(inside);
    }
    return aParts;
  }

  /**
   * Copies the source area, scaled to the target area, into the parts of the target in xiClip.
   * The source is read first, so source and target may overlap.
   */
  private void copy(DirectDrawSurface xiSource, Rectangle xiSourceArea, Rectangle xiTarget,
                    Rectangle[] xiClip, boolean xiKeyed)
  {
    int[] aiSource = new int[xiSourceArea.width * xiSourceArea.height];
    for (int y = 0; y < xiSourceArea.height; y++)
    {
      System.arraycopy(xiSource.m_aiPixels, (xiSourceArea.y + y) * xiSource.m_width
                       + xiSourceArea.x, aiSource, y * xiSourceArea.width, xiSourceArea.width);
    }
    DDColorKey key = xiKeyed ? xiSource.m_colorKey : null;
    for (int i = 0; i < xiClip.length; i++)
    {
      Rectangle c = xiClip[i];
      for (int y = c.y; y < c.y + c.height; y++)
      {
        int sourceRow = (y - xiTarget.y) * xiSourceArea.height / xiTarget.height
                        * xiSourceArea.width;
        for (int x = c.x; x < c.x + c.width; x++)
        {
          int value = aiSource[sourceRow + (x - xiTarget.x) * xiSourceArea.width / xiTarget.width];
          // Only the color bits count: AWT drawing sets the unused top byte
          int color = value & 0xFFFFFF;
          if (key == null || color < key.colorSpaceLowValue || color > key.colorSpaceHighValue)
          {
            m_aiPixels[y * m_width + x] = value;
          }
        }
      }
    }
  }
}
