/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.IEnumModesCallback, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

import com.ms.com.IUnknown;

/**
 * Receives the display modes that DirectDraw.enumDisplayModes finds, one call per mode.
 */
public interface IEnumModesCallback
{
  void callbackEnumModes(DDSurfaceDesc xiMode, IUnknown xiContext);
}
