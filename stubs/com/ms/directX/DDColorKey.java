/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DDColorKey, which can't be had here. Written
 * for this project from its callers in gameframe.implementations.msjava4x, with only the members
 * they use.
 */
package com.ms.directX;

/**
 * A color key: the pixel values from low to high, both included, count as transparent.
 */
public class DDColorKey
{
  public int colorSpaceLowValue;
  public int colorSpaceHighValue;
}
