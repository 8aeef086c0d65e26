/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DSBufferDesc, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

/**
 * Describes a sound buffer to create.
 */
public class DSBufferDesc
{
  public int flags;
  public int bufferBytes;
}
