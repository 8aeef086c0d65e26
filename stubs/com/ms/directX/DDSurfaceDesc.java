/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DDSurfaceDesc, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

/**
 * Describes a surface or a display mode. In flags, 1 marks ddsCaps valid, 6 height and width,
 * 0x20 backBufferCount.
 */
public class DDSurfaceDesc
{
  public int flags;
  public int ddsCaps;
  public int width;
  public int height;
  /** Bytes per row. */
  public int pitch;
  public int rgbBitCount;
  public int refreshRate;
  public int backBufferCount;
}
