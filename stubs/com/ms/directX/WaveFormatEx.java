/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.WaveFormatEx, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use.
 */
package com.ms.directX;

/**
 * The format of the audio data in a sound buffer.
 */
public class WaveFormatEx
{
  public int formatTag;
  public int channels;
  public int samplesPerSec;
  public int avgBytesPerSec;
  public int blockAlign;
  public int bitsPerSample;
  public int size;
  public byte[] extra;
}
