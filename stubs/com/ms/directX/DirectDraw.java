/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectDraw, which can't be had here. Written
 * for this project from its callers in gameframe.implementations.msjava4x, with only the members
 * they use. It changes no real display mode: the mode it is set to is only recorded, and every
 * surface it creates keeps its pixels as 32 bit values in memory (see DirectDrawSurface).
 */
package com.ms.directX;

import com.ms.com.ComFailException;
import com.ms.com.IUnknown;

import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.GraphicsEnvironment;

/**
 * The display: its modes, cooperative window and surfaces.
 */
public class DirectDraw
{
  /** The depths offered for any size, in bits per pixel. */
  private static final int[] DEPTHS = { 16, 24, 32 };

  /** The code the callers' error tables give for an unsupported mode. */
  static final int DDERR_INVALIDMODE = 283902072;

  /** The general code for a bad argument. */
  static final int E_INVALIDARG = 0x80070057;

  /** The mode set by setDisplayMode, or null while the desktop's mode holds. */
  private DDSurfaceDesc m_mode;

  /** The window given to setCooperativeLevel; a primary surface shows on it. */
  Component m_window;

  /**
   * Enumerates the display modes: each depth at the size of the filter when it gives width and
   * height (flags 6), else at the current size. Flag 1 adds the current refresh rate.
   */
  public void enumDisplayModes(int xiFlags, DDSurfaceDesc xiFilter, IUnknown xiContext,
                               IEnumModesCallback xiCallback)
  {
    DDSurfaceDesc current = new DDSurfaceDesc();
    getDisplayMode(current);
    boolean fSized = xiFilter != null && (xiFilter.flags & 6) == 6;
    for (int i = 0; i < DEPTHS.length; i++)
    {
      // The callback may keep the object, so each mode gets its own
      DDSurfaceDesc mode = new DDSurfaceDesc();
      describe(mode, fSized ? xiFilter.width : current.width,
               fSized ? xiFilter.height : current.height, DEPTHS[i]);
      mode.refreshRate = (xiFlags & 1) != 0 ? current.refreshRate : 0;
      xiCallback.callbackEnumModes(mode, xiContext);
    }
  }

  /**
   * Fills in the current mode: the one set, else the desktop's.
   */
  public void getDisplayMode(DDSurfaceDesc xoMode)
  {
    if (m_mode != null)
    {
      describe(xoMode, m_mode.width, m_mode.height, m_mode.rgbBitCount);
      xoMode.refreshRate = m_mode.refreshRate;
      return;
    }
    DisplayMode desktop = GraphicsEnvironment.getLocalGraphicsEnvironment()
                          .getDefaultScreenDevice().getDisplayMode();
    describe(xoMode, desktop.getWidth(), desktop.getHeight(), systemBpp());
    xoMode.refreshRate = desktop.getRefreshRate() == DisplayMode.REFRESH_RATE_UNKNOWN
                         ? 0 : desktop.getRefreshRate();
  }

  /**
   * @return The desktop's bits per pixel; 32 where the screen mixes depths.
   */
  public int systemBpp()
  {
    int bpp = GraphicsEnvironment.getLocalGraphicsEnvironment()
              .getDefaultScreenDevice().getDisplayMode().getBitDepth();
    return bpp == DisplayMode.BIT_DEPTH_MULTI ? 32 : bpp;
  }

  /**
   * Records the mode as the current one. Only the offered depths are accepted.
   */
  public void setDisplayMode(int xiWidth, int xiHeight, int xiBpp, int xiRefreshRate, int xiFlags)
  {
    boolean fOffered = false;
    for (int i = 0; i < DEPTHS.length; i++)
    {
      fOffered |= DEPTHS[i] == xiBpp;
    }
    if (!fOffered || xiWidth <= 0 || xiHeight <= 0)
    {
      throw new ComFailException(DDERR_INVALIDMODE, "Unsupported display mode " + xiWidth + "x"
                                 + xiHeight + "x" + xiBpp);
    }
    m_mode = new DDSurfaceDesc();
    describe(m_mode, xiWidth, xiHeight, xiBpp);
    m_mode.refreshRate = xiRefreshRate;
  }

  /**
   * Returns to the desktop's mode.
   */
  public void restoreDisplayMode()
  {
    m_mode = null;
  }

  /**
   * Records the window that a primary surface shows on.
   */
  public void setCooperativeLevel(Component xiWindow, int xiFlags)
  {
    m_window = xiWindow;
  }

  /**
   * The stand-in fills in no capabilities; the callers read none.
   */
  public void getCaps(DDCaps xoHalCaps, DDCapsFx xoHalCapsFx, DDCaps xoHelCaps,
                      DDCapsFx xoHelCapsFx)
  {
  }

  /**
   * Creates a surface. With the primary surface bit (0x200) in ddsCaps it has the current mode's
   * size and, when backBufferCount is valid and above 0, an attached back buffer; any other
   * surface needs width and height (flags 6).
   */
  public DirectDrawSurface createSurface(DDSurfaceDesc xiDesc)
  {
    if ((xiDesc.ddsCaps & 0x200) != 0)
    {
      DDSurfaceDesc current = new DDSurfaceDesc();
      getDisplayMode(current);
      DirectDrawSurface back = null;
      if ((xiDesc.flags & 0x20) != 0 && xiDesc.backBufferCount > 0)
      {
        back = new DirectDrawSurface(this, current.width, current.height, xiDesc.ddsCaps, null);
      }
      return new DirectDrawSurface(this, current.width, current.height, xiDesc.ddsCaps, back);
    }
    if ((xiDesc.flags & 6) != 6 || xiDesc.width <= 0 || xiDesc.height <= 0)
    {
      throw new ComFailException(E_INVALIDARG, "A surface needs a width and a height");
    }
    return new DirectDrawSurface(this, xiDesc.width, xiDesc.height, xiDesc.ddsCaps, null);
  }

  public DirectDrawClipper createClipper(int xiFlags)
  {
    return new DirectDrawClipper();
  }

  /**
   * Fills in size, depth and pitch.
   */
  static void describe(DDSurfaceDesc xoDesc, int xiWidth, int xiHeight, int xiBpp)
  {
    xoDesc.width = xiWidth;
    xoDesc.height = xiHeight;
    xoDesc.rgbBitCount = xiBpp;
    xoDesc.pitch = xiWidth * ((xiBpp + 7) / 8);
  }
}
