/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DDPixelFormat, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

/**
 * The pixel format of a surface: bits per pixel and where each channel lies in a pixel value.
 */
public class DDPixelFormat
{
  public int rgbBitCount;
  public int redBitMask;
  public int greenBitMask;
  public int blueBitMask;
  public int alphaBitMask;
}
