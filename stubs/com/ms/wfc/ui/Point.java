/*
 * Stand-in for the Microsoft Java VM's com.ms.wfc.ui.Point, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use.
 */
package com.ms.wfc.ui;

/**
 * A point on the screen.
 */
public class Point
{
  final int m_x;
  final int m_y;

  public Point(int xiX, int xiY)
  {
    m_x = xiX;
    m_y = xiY;
  }
}
