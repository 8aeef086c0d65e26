/*
 * A map lattice position bounded to 180 by 180... rather, kMaxWidth by kMaxHeight cells. The int
 * constructor rejects out-of-range values, while the no-arg and copy constructors and the static
 * factories set fields without that check. SerialIndex and FromSerial convert between (x, y) and a
 * row-major cell number. Both Move methods refuse a step that would leave the map and keep the old
 * position.
 */
package DraraVo.Engine;

/**
 * Game model lattice position on the map.
 *
 **/
public class TFACoord extends TFAPoint
{
        /**
         * Valid coordinates run from x 0 to 179 and y 0 to 119.
         */
        public static final int         kMaxWidth       = 180;
        public static final int         kMaxHeight      = 120;

       public static final int         kWaterInset  = 10;

        public TFACoord()
        {
        }

        // Copy constructor
        public TFACoord(TFACoord aSrc)
        {
                iX = aSrc.iX;
                iY = aSrc.iY;
        }

        /**
         * Throws FAException when the values fail valid(), so every coordinate built this way is
         * on the map.
         */
        public TFACoord(int aX, int aY) throws FAException
        {
                super(aX, aY);
                if (valid(aX, aY) == false)
                        throw new FAException("TFACoord out of bounds:  (" + aX
                                              + "," + aY + ")");
        }

        /**
         * Helper for generating random x/y values within an inset bounds.
         *
         * @param aXInset   x Inset to keep coord within.
         * @param aYInset   y Inset to keep coord within.
         **/
        public static TFACoord RandCoord(int aXInset, int aYInset)
                throws FAException
        {
                // With inset 10: xrange = 180 - 20 = 160, so x = randZeroTo(160) + 10, which keeps
                // x at least 10 from the left edge.
                int     xrange  = kMaxWidth - aXInset * 2;
                int     yrange  = kMaxHeight - aYInset * 2;

                int     x       = FALib.randZeroTo(xrange) + aXInset;
                int     y       = FALib.randZeroTo(yrange) + aYInset;

                return new TFACoord(x, y);
        }

        public static TFACoord Origin()
        {
                return new TFACoord();
        }

        public static TFACoord Last()
        {
          TFACoord result = new TFACoord();
          // Gives the bottom-right cell (179, 119), set directly without the range check.
          result.iX       = kMaxWidth - 1;
          result.iY       = kMaxHeight - 1;
          return result;
        }

        public static int SerialSize()
        {
                // 180 × 120 = 21600 cells.
                return kMaxWidth * kMaxHeight;
        }

        public int SerialIndex()
        {
                // Row-major order: (5, 2) maps to 2 × 180 + 5 = 365.
                return iY * kMaxWidth + iX;
        }

        public static TFACoord FromSerial(int aIndex)
        {
                TFACoord        result = new TFACoord();
                // Inverse of SerialIndex: 365 / 180 = 2 for y and 365 % 180 = 5 for x. The index
                // is not range-checked.
                result.iY               = aIndex / kMaxWidth;
                result.iX               = aIndex % kMaxWidth;
                return result;
        }

        public void set(TFACoord aSrc)
        {
                iX = aSrc.iX;
                iY = aSrc.iY;
        }

        public static boolean valid(int aX, int aY)
        {
                if ((aX >= 0) && (aX < kMaxWidth) && (aY >= 0) &&
                    (aY < kMaxHeight)) return true;
                return false;
        }

        public boolean SameAs(TFACoord aOther)
        {
                // Compares position only, so a TFACoord equals any coordinate with the same x and
                // y.
                if ((iX == aOther.iX) && (iY == aOther.iY)) return true;
                return false;
        }

        /**
         * Move the current point by the supplied offset.
         *
         * @param aOffset   Delta change to the position.
         * @return          True if the supplied values were within the bounds
         *                  of the current size.
         **/
        public boolean Move(TFAPoint aOffset)
        {
                // All or nothing: if either axis would leave the map, neither is changed and the
                // method returns false.
                int     x       = iX + aOffset.iX;
                int     y       = iY + aOffset.iY;

                if ((x >= kMaxWidth ) || (x < 0 ) ||
                    (y >= kMaxHeight) || (y < 0 )) return false;
                iX = x;
                iY = y;
                return true;
        }

        public boolean Move(int aDir)
        {

                // North lowers y and east raises x. A diagonal step needs both axes to stay in
                // range, and an unknown direction returns false without moving.
                switch(aDir){
                case TFACommand.kNorth :
                        if (iY == 0) return false;
                        iY--;
                        break;

                case TFACommand.kSouth :
                        if (iY >= kMaxHeight-1) return false;
                        iY++;
                        break;

                case TFACommand.kEast :
                        if (iX >= kMaxWidth-1) return false;
                        iX++;
                        break;

                case TFACommand.kWest :
                        if (iX == 0) return false;
                        iX--;
                        break;

                case TFACommand.kNorthEast :
                        if ((iY == 0) || (iX >= kMaxWidth-1)) return false;
                        iY--;
                        iX++;
                        break;

                case TFACommand.kNorthWest :
                        if ((iY == 0) || (iX == 0)) return false;
                        iY--;
                        iX--;
                        break;

                case TFACommand.kSouthEast :
                        if ((iY >= kMaxHeight-1) || (iX >= kMaxWidth-1))
                                return false;
                        iY++;
                        iX++;
                        break;

                case TFACommand.kSouthWest :
                        if ((iY >= kMaxHeight-1) || (iX == 0)) return false;
                        iY++;
                        iX--;
                        break;

                default         : return false;
                }

                return true;
        }

        public String toString()
        {
                int x = iX;
                int y = iY;
                String result = "TFACoord(" + Integer.toString(x) + "," +
                    Integer.toString(y) + ")";
                return result;
        }
}
