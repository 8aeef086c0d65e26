/*
 * Stand-in for the Microsoft Java VM's com.ms.com.ComException, which can't be had here. Written
 * for this project from its callers in gameframe.implementations.msjava4x, with only the members
 * they use. Unchecked, as the callers catch it around calls that declare nothing.
 */
package com.ms.com;

/**
 * A failed COM call, carrying its HRESULT code.
 */
public class ComException extends RuntimeException
{
  private final int m_iHResult;

  public ComException(int xiHResult, String xiDescription)
  {
    super(xiDescription);
    m_iHResult = xiHResult;
  }

  /**
   * @return The HRESULT code of the failed call.
   */
  public int getHResult()
  {
    return m_iHResult;
  }
}
