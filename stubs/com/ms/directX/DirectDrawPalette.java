/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectDrawPalette, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

import java.awt.Color;

/**
 * A palette of 256 entries, all black: the stand-in's surfaces are true-color and never get one.
 */
public class DirectDrawPalette
{
  private Color[] m_aEntries = new Color[256];

  public DirectDrawPalette()
  {
    for (int i = 0; i < m_aEntries.length; i++)
    {
      m_aEntries[i] = Color.black;
    }
  }

  /**
   * @return A copy of count entries from start on.
   */
  public Color[] getColorEntries(int xiFlags, int xiStart, int xiCount)
  {
    Color[] aEntries = new Color[xiCount];
    System.arraycopy(m_aEntries, xiStart, aEntries, 0, xiCount);
    return aEntries;
  }
}
