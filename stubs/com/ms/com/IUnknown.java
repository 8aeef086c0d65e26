/*
 * Stand-in for the Microsoft Java VM's com.ms.com.IUnknown, which can't be had here. Written for
 * this project from its callers in gameframe.implementations.msjava4x: a type only.
 */
package com.ms.com;

/**
 * The base COM interface.
 */
public interface IUnknown
{
}
