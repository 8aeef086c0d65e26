/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectDrawClipper, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

import java.awt.Component;
import java.awt.Rectangle;

/**
 * Limits the blits and fills into the surfaces it is set on, to a window's area or to a list of
 * rectangles.
 */
public class DirectDrawClipper
{
  private Component m_component;

  /** left, top, right, bottom of each rectangle, or null. */
  private int[] m_aiClipList;

  /**
   * Clips to the given rectangles: count ints, four per rectangle (left, top, right, bottom).
   */
  public void setClipList(Rect xiBounds, int[] xiClipList, int xiCount)
  {
    m_aiClipList = new int[xiCount];
    System.arraycopy(xiClipList, 0, m_aiClipList, 0, xiCount);
    m_component = null;
  }

  /**
   * Clips to the area of the component, from its top left corner.
   */
  public void setComponent(Component xiComponent)
  {
    m_component = xiComponent;
    m_aiClipList = null;
  }

  /**
   * @return The rectangles drawing may reach, or null for no limit.
   */
  Rectangle[] getClipRectangles()
  {
    if (m_component != null)
    {
      return new Rectangle[] {
        new Rectangle(0, 0, m_component.getWidth(), m_component.getHeight()) };
    }
    if (m_aiClipList == null)
    {
      return null;
    }
    Rectangle[] aRectangles = new Rectangle[m_aiClipList.length / 4];
    for (int i = 0; i < aRectangles.length; i++)
    {
      int left = m_aiClipList[4*i];
      int top = m_aiClipList[4*i + 1];
      aRectangles[i] = new Rectangle(left, top, m_aiClipList[4*i + 2] - left,
                                     m_aiClipList[4*i + 3] - top);
    }
    return aRectangles;
  }
}
