/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectSound, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use. It makes no sound: its buffers keep the data written to them and move their
 * play cursor with time, as a playing device would.
 */
package com.ms.directX;

import com.ms.com.ComFailException;

import java.awt.Component;

/**
 * The sound device: creates sound buffers.
 */
public class DirectSound
{
  /**
   * Opens the device; the stand-in has only the one.
   */
  public void initialize(Object xiDeviceGuid)
  {
  }

  /**
   * The stand-in shares its silent device with every window, so there is nothing to set.
   */
  public void setCooperativeLevel(Component xiWindow, int xiLevel)
  {
  }

  /**
   * Creates a buffer of bufferBytes bytes. Its cursor moves by avgBytesPerSec of the format, or
   * by samplesPerSec frames of blockAlign bytes where that is unset.
   */
  public DirectSoundBuffer createSoundBuffer(DSBufferDesc xiDesc, WaveFormatEx xiFormat)
  {
    if (xiDesc.bufferBytes <= 0)
    {
      throw new ComFailException(DirectDraw.E_INVALIDARG, "A sound buffer needs a size above 0");
    }
    int bytesPerSecond = xiFormat.avgBytesPerSec > 0 ? xiFormat.avgBytesPerSec
                         : xiFormat.samplesPerSec * Math.max(1, xiFormat.blockAlign);
    if (bytesPerSecond <= 0)
    {
      throw new ComFailException(DirectDraw.E_INVALIDARG, "The sound format has no rate");
    }
    return new DirectSoundBuffer(new byte[xiDesc.bufferBytes], bytesPerSecond);
  }

  /**
   * @return A new buffer on the same data, with its own cursor, stopped at 0.
   */
  public DirectSoundBuffer duplicateSoundBuffer(DirectSoundBuffer xiBuffer)
  {
    return new DirectSoundBuffer(xiBuffer.m_abData, xiBuffer.m_bytesPerSecond);
  }
}
