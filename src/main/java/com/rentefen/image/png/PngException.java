/*
 * An IOException whose toString returns only msg, which stays null when the no-argument
 * constructor is used.
 */
package com.rentefen.image.png;

import java.io.IOException;

class PngException extends IOException
{
    String msg = null;
    public String toString() { return msg; }

    PngException() {}

    PngException(String s)
    {
        msg = s;
    }
}
