/*
 * Mutable integer x/y pair whose public fields are read and written directly; TFACoord extends it
 * with map bounds.
 */
package DraraVo.Engine;

/**
 * A two dimensional integer point.
 *
 **/
public class TFAPoint
{
        public int iX;
        public int iY;

        public TFAPoint()
        {
                this(0,0);
        }

        public TFAPoint(int aX, int aY)
        {
                iX = aX;
                iY = aY;
        }
}
