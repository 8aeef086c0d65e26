/*
 * Stand-in for the Microsoft Java VM's com.ms.win32.Winmm, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use. Its time is System.nanoTime in milliseconds, counted from when this class was loaded.
 */
package com.ms.win32;

/**
 * The multimedia timer.
 */
public class Winmm
{
  private static final long START_NANOS = System.nanoTime();

  /**
   * @return Milliseconds since the start, wrapping round as an unsigned 32 bit count would.
   */
  public static int timeGetTime()
  {
    return (int)((System.nanoTime() - START_NANOS) / 1000000L);
  }
}
