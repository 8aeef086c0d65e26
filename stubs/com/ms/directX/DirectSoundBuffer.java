/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DirectSoundBuffer, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use. It makes no sound (see DirectSound): it keeps the data, and while it plays its
 * play cursor moves through the data at the format's rate.
 */
package com.ms.directX;

/**
 * A buffer of sound data with a play cursor.
 */
public class DirectSoundBuffer
{
  /** play flag: start again from 0 at the end instead of stopping. */
  public static final int DSBPLAY_LOOPING = 1;

  /** The data, shared with duplicates. */
  final byte[] m_abData;
  final int m_bytesPerSecond;

  /** The play cursor at m_startNanos. */
  private int m_position;
  private long m_startNanos;
  private boolean m_fPlaying;
  private boolean m_fLooping;

  DirectSoundBuffer(byte[] xiData, int xiBytesPerSecond)
  {
    m_abData = xiData;
    m_bytesPerSecond = xiBytesPerSecond;
  }

  public synchronized void getCaps(DSBCaps xoCaps)
  {
    xoCaps.bufferBytes = m_abData.length;
  }

  public synchronized void getCurrentPosition(DSCursors xoCursors)
  {
    xoCursors.play = getPlayPosition();
  }

  public synchronized void setCurrentPosition(int xiPosition)
  {
    m_position = xiPosition % m_abData.length;
    m_startNanos = System.nanoTime();
  }

  /**
   * Copies count bytes of the data into the buffer from offset start on, going on at 0 past the
   * end.
   */
  public synchronized void writeBuffer(int xiStart, int xiCount, byte[] xiData, int xiFlags)
  {
    for (int i = 0; i < xiCount; i++)
    {
      m_abData[(xiStart + i) % m_abData.length] = xiData[i];
    }
  }

  /**
   * Plays from the play cursor on: to the end and then stops, or with DSBPLAY_LOOPING round and
   * round until stop.
   */
  public synchronized void play(int xiFlags)
  {
    m_position = getPlayPosition();
    m_startNanos = System.nanoTime();
    m_fPlaying = true;
    m_fLooping = (xiFlags & DSBPLAY_LOOPING) != 0;
  }

  /**
   * Stops, keeping the play cursor where it is.
   */
  public synchronized void stop()
  {
    m_position = getPlayPosition();
    m_fPlaying = false;
  }

  /**
   * Nothing to attenuate: the stand-in makes no sound.
   */
  public void setVolume(int xiVolume)
  {
  }

  /**
   * Nothing to pan: the stand-in makes no sound.
   */
  public void setPan(int xiPan)
  {
  }

  /**
   * @return The play cursor now. A buffer played once that has reached its end stops, with the
   * cursor back at 0.
   */
  private int getPlayPosition()
  {
    if (!m_fPlaying)
    {
      return m_position;
    }
    long position = m_position
                    + (long)((System.nanoTime() - m_startNanos) / 1e9 * m_bytesPerSecond);
    if (position < m_abData.length)
    {
      return (int)position;
    }
    if (m_fLooping)
    {
      return (int)(position % m_abData.length);
    }
    m_fPlaying = false;
    m_position = 0;
    return 0;
  }
}
