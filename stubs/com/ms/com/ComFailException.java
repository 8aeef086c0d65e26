/*
 * Stand-in for the Microsoft Java VM's com.ms.com.ComFailException, which can't be had here.
 * Written for this project from its callers in gameframe.implementations.msjava4x, with only the
 * members they use. The stand-in's DirectX classes throw it when a call fails.
 */
package com.ms.com;

/**
 * A COM call that returned a failure code.
 */
public class ComFailException extends ComException
{
  public ComFailException(int xiHResult, String xiDescription)
  {
    super(xiHResult, xiDescription);
  }
}
