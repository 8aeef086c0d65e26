/*
 * Stand-in for the Microsoft Java VM's com.ms.com.ComLib, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use.
 */
package com.ms.com;

/**
 * COM helpers.
 */
public class ComLib
{
  /**
   * Releases a COM object. The stand-in's objects are plain Java objects that hold no native
   * resource, so the garbage collector frees them and there is nothing to do here.
   */
  public static void release(Object xiComObject)
  {
  }
}
