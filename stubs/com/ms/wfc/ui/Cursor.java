/*
 * Stand-in for the Microsoft Java VM's com.ms.wfc.ui.Cursor, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use.
 */
package com.ms.wfc.ui;

import java.awt.AWTException;
import java.awt.Robot;

/**
 * The mouse pointer.
 */
public class Cursor
{
  /**
   * Shows the pointer. The stand-in never hides it, so there is nothing to do.
   */
  public static void show()
  {
  }

  /**
   * Confines the pointer to an area, or frees it for null. The stand-in never confines it, so
   * there is nothing to do.
   */
  public static void setClip(Object xiArea)
  {
  }

  /**
   * Moves the pointer to the point on the screen, where the system lets a program do so.
   */
  public static void setPosition(Point xiPosition)
  {
    try
    {
      new Robot().mouseMove(xiPosition.m_x, xiPosition.m_y);
    }
    catch (AWTException notAllowed)
    {
    }
  }
}
