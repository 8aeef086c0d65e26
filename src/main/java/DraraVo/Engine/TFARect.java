/*
 * Models an axis-aligned rectangle from an upper-left and a lower-right coordinate, inclusive on
 * every edge. It can cover the whole map or be placed at random, and it can test whether a point
 * lies inside. It can also walk either every cell or only the edge cells, passing each to a
 * FACoordCallback. Both walks need iUpLeft to be no greater than iLowRight on each axis and throw
 * FAException otherwise.
 */
package DraraVo.Engine;

public class TFARect extends Object {

  public TFACoord iUpLeft;
  public TFACoord iLowRight;

  /**
   * Keeps the given coordinate objects rather than copies, so later changes to them move this
   * rectangle.
   */
  public TFARect(TFACoord aUpLeft, TFACoord aLowRight) {
   iUpLeft = aUpLeft;
   iLowRight = aLowRight;
  }

  /**
   * Makes new corner objects, so changing this rectangle's corners leaves aSrc unchanged.
   */
  public TFARect(TFARect aSrc) {
    iUpLeft = new TFACoord(aSrc.iUpLeft);
    iLowRight = new TFACoord(aSrc.iLowRight);
  }

  public static TFARect MapRect()
  {
    return new TFARect(TFACoord.Origin(), TFACoord.Last());
  }

  public static TFARect RandRect() {

      int x1 = FALib.randZeroTo(180);
      int x2 = FALib.randZeroTo(180);
      int y1 = FALib.randZeroTo(120);
      int y2 = FALib.randZeroTo(120);
      int temp;
      TFARect rect = null;

      // Each axis is drawn as two independent values and then swapped into order, so the corners
      // always satisfy the walks' ordering check; for example x1=150 and x2=40 become the range
      // 40..150.
      if (x1 > x2) {
        temp = x2;
        x2 = x1;
        x1 = temp;
      }
      if (y1 > y2) {
        temp = y2;
        y2 = y1;
        y1 = temp;
      }
      try
      {
        rect = new TFARect(new TFACoord(x1,y1), new TFACoord(x2,y2));
      }
      catch (Exception e) {
       }
      // If construction throws, the empty catch leaves rect null and null is returned.
      return rect;
  }

  public boolean Contains(TFACoord aCoord) {
     // Bounds are inclusive, so a coordinate lying exactly on either corner counts as inside.
     if ((aCoord.iX >= iUpLeft.iX) &&
        (aCoord.iX <= iLowRight.iX) &&
        (aCoord.iY >= iUpLeft.iY) &&
        (aCoord.iY <= iLowRight.iY)) {
        return true;
     }
     return false;
  }

  public void RangeCallback(FACoordCallback aCb) throws FAException {
    int lowX = iUpLeft.iX;
    int highX = iLowRight.iX;
    int lowY = iUpLeft.iY;
    int highY = iLowRight.iY;
    if ((highX < lowX) ||
        (highY < lowY)) {
       throw new FAException("TFARect misordered corners.");
    }
    // One TFACoord is reused and changed for every cell, so a callback that keeps the reference
    // must copy it; cells are visited row by row, with y in the outer loop.
    TFACoord coord = new TFACoord();
    for (int y = lowY; y <= highY; y++) {
      for (int x = lowX; x <= highX; x++) {
        coord.iX = x; coord.iY = y;
        aCb.handleCoord(coord);
      }
    }
  }

  public void BorderCallback(FACoordCallback aCb) throws FAException {
    int lowX = iUpLeft.iX;
    int highX = iLowRight.iX;
    int lowY = iUpLeft.iY;
    int highY = iLowRight.iY;
    if ((highX < lowX) ||
        (highY < lowY)) {
      throw new FAException("TFARect misordered corners.");
    }

    TFACoord coord = new TFACoord();
    for (int y = lowY; y <= highY; y++) {
      for (int x = lowX; x <= highX; x++) {
        // Only cells on the first or last row or column pass this test, so a 3x3 rectangle yields
        // 8 cells; unlike RangeCallback, each call gets a fresh TFACoord.
        if ((y == lowY) ||
            (y == highY) ||
            (x == lowX) ||
            (x == highX)) {
          coord.iX = x; coord.iY = y;
          aCb.handleCoord(new TFACoord(x, y));
        }
      }
    }
  }

  public String toString() {
      return new StringBuffer("TFARect From ").append(iUpLeft.toString()).append
      (" to ").append(iLowRight.toString()).toString();
  }

}
