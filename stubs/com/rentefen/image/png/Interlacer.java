/*
 * Stand-in for a class of the PNG decoder library that this package came from, which can't be
 * had: the base of Adam7Interlacer, written from it. Nothing uses an Interlacer, since PngImage
 * hands the decoding to javax.imageio.
 */
package com.rentefen.image.png;

/** Tells where the pixels of each pass of an interlaced image lie. */
abstract class Interlacer
{
    Interlacer(int width, int height)
    {
    }
}
