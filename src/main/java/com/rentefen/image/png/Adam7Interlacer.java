/*
 * Gives the seven-pass Adam7 interlace geometry from two shared 8-entry tables. A pass reads its
 * row values at index pass and its column values at pass+1, so valid passes are 0 to 6; pass 1,
 * for example, gets column spacing 8 and offset 4.
 */
package com.rentefen.image.png;

final class Adam7Interlacer extends Interlacer
{
    static final int[] init = { 0, 0, 4, 0, 2, 0, 1, 0 };
    static final int[] sp = { 8, 8, 8, 4, 4, 2, 2, 1 };

    final int getSpacingX(int pass) { return sp[pass+1]; }
    final int getSpacingY(int pass) { return sp[pass]; }
    final int getOffsetX(int pass)  { return init[pass+1]; }
    final int getOffsetY(int pass)  { return init[pass]; }
    final int numPasses()           { return 7; }

    Adam7Interlacer(int width, int height)
    {
        super(width, height);
    }
}
