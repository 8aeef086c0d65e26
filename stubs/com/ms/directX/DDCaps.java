/*
 * Stand-in for the Microsoft Java VM's com.ms.directX.DDCaps, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x, with only the members they
 * use.
 */
package com.ms.directX;

/**
 * Device capabilities. The callers read none of them, so the stand-in describes none.
 */
public class DDCaps
{
}
