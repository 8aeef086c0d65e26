/*
 * Stand-in for the Microsoft Java VM's com.ms.win32.Kernel32, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use. Its counter is System.nanoTime, counted from when this class was loaded.
 */
package com.ms.win32;

/**
 * The high-resolution performance counter.
 */
public class Kernel32
{
  private static final long START_NANOS = System.nanoTime();

  /**
   * Puts the counter's ticks per second in element 0.
   * @return true: the counter is always there.
   */
  public static boolean QueryPerformanceFrequency(long[] xoFrequency)
  {
    xoFrequency[0] = 1000000000L;
    return true;
  }

  /**
   * Puts the counter's ticks in element 0.
   * @return true: the counter is always there.
   */
  public static boolean QueryPerformanceCounter(long[] xoCount)
  {
    xoCount[0] = System.nanoTime() - START_NANOS;
    return true;
  }
}
