/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DSCursors, which can't be had here. Written
 * for this project from its callers in gameframe.implementations.msjava4x, with only the members
 * they use.
 */
package com.ms.directX;

/**
 * The cursors of a sound buffer.
 */
public class DSCursors
{
  /** Byte offset of the play cursor. */
  public int play;
}
