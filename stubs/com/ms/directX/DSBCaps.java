/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DSBCaps, which can't be had here. Written
 * for this project from its callers in gameframe.implementations.msjava4x, with only the members
 * they use.
 */
package com.ms.directX;

/**
 * Capabilities of a sound buffer.
 */
public class DSBCaps
{
  public int bufferBytes;
}
