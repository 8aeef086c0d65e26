/*
 * Stand-in for the Microsoft Java VM's com.ms.awt.CursorX, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use. AWT makes a cursor from an image only through Toolkit.createCustomCursor, which no subclass
 * can take over, so this cursor shows the default shape.
 */
package com.ms.awt;

import java.awt.Cursor;
import java.awt.Image;

/**
 * A cursor made from an image and its hot spot.
 */
public class CursorX extends Cursor
{
  public CursorX(Image xiImage, int xiHotX, int xiHotY)
  {
    super(DEFAULT_CURSOR);
  }
}
