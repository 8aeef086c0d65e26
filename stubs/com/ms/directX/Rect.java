/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.Rect, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use.
 */
package com.ms.directX;

/**
 * A rectangle; right and bottom are exclusive.
 */
public class Rect
{
  public int left;
  public int top;
  public int right;
  public int bottom;
}
