/*
 * Stand-in for the Microsoft Java VM's com.ms.wfc.ui.Region, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use: they make one and dispose of it only to see that the classes are there.
 */
package com.ms.wfc.ui;

/**
 * An area of the screen; the stand-in's holds nothing.
 */
public class Region
{
  /**
   * Nothing to free: the stand-in's region holds no native resource.
   */
  public void dispose()
  {
  }
}
