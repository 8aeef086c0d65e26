package DraraVo.Engine;

/**
 * Line between two map coordinates.
 *
 **/
public class TFALine {
    private TFACoord iStart;
    private TFACoord iEnd;

    public TFALine(TFACoord aStart, TFACoord aEnd) {
        iStart = aStart;
        iEnd = aEnd;
    }

    /**
     * Create an Instance of this class, initialized with random start
     * and end points.
     *
     * @return Instance of TFALine.
     **/
    public static TFALine RandLine() {
        int x1 = FALib.randZeroTo(TFACoord.kMaxWidth);
        int x2 = FALib.randZeroTo(TFACoord.kMaxWidth);
        int y1 = FALib.randZeroTo(TFACoord.kMaxHeight);
        int y2 = FALib.randZeroTo(TFACoord.kMaxHeight);

        TFALine line = null;

        try {
            line = new TFALine(new TFACoord(x1, y1), new TFACoord(x2, y2));
        } catch (Exception e) {
            // Random coords should never hit this case,
            // they were constrained to be in range.
        }

        // If construction threw, null is returned.
        return line;
    }

    /**
     * Callback through the supplied FACoordCallback.handleCoord() for
     * each coordinate square overlapped by this line, continued to the
     * map edge.  Handling stops when any call returns true, or the line
     * leaves the map.
     *
     * @param	aCb		Callback handling interface.
     **/
    public void LineHaltingCallback(FACoordCallback aCb) throws FAException {
        // The walk starts at iStart, passes iEnd and continues until it leaves the map or the
        // callback returns true. It uses a fixed-point step.
        int x = iStart.iX;
        int y = iStart.iY;
        int x2 = iEnd.iX;
        int y2 = iEnd.iY;

        // For line drawing
        boolean yLonger = false;
        int shortLen = y2 - y;
        int longLen = x2 - x;
        int decInc;
        int j;
        int swap; // Need a swap helper for int's

        // Determine which axis is longer
        if (FALib.Abs(shortLen) > FALib.Abs(longLen)) {
            swap = shortLen;
            shortLen = longLen;
            longLen = swap;
            yLonger = true;
        }

        // Fractional increment, 8.8 fixed point
        if (longLen == 0)
            decInc = 0;
        else
            decInc = (shortLen << 8) / longLen;

        if (yLonger) {
            if (longLen > 0) {
                // The limit is pushed 255 past the end. From y 10 to 30 the limit is 285, beyond
                // the 120 rows, so only the edge checks stop the walk.
                longLen += y;
                longLen += 0xff;
                // Adding 0x80, half a square, rounds the minor axis to the nearest square.
                j = (x << 8) + 0x80;
                while (y <= longLen) {
                    x = j >> 8;
                    if (x >= TFACoord.kMaxWidth)
                        break;
                    if (x < 0)
                        break;
                    if (y >= TFACoord.kMaxHeight)
                        break;
                    // A true return from the callback ends the whole walk.
                    if (aCb.handleCoord(new TFACoord(j >> 8, y)))
                        return;
                    j += decInc;
                    y++;
                }
                return;
            }
            longLen += y;
            // The limit becomes row 0, so the upward walk runs to the top edge.
            longLen = 0;
            j = (x << 8) + 0x80;
            while (y >= longLen) {
                x = j >> 8;
                if (x >= TFACoord.kMaxWidth)
                    break;
                if (x < 0)
                    break;
                if (y >= TFACoord.kMaxHeight)
                    break;
                if (aCb.handleCoord(new TFACoord(j >> 8, y)))
                    return;
                j -= decInc;
                y--;
            }
            return;
        }
        // In the x-major case x advances one column per step and y carries the fraction.
        if (longLen > 0) {
            longLen += x;
            longLen += 0xff;
            j = (y << 8) + 0x80;
            while (x <= longLen) {
                y = j >> 8;
                if (x >= TFACoord.kMaxWidth)
                    break;
                if (y >= TFACoord.kMaxHeight)
                    break;
                if (y < 0)
                    break;
                if (aCb.handleCoord(new TFACoord(x, j >> 8)))
                    return;
                j += decInc;
                x++;
            }
            return;
        }
        longLen += x;
        // The limit becomes column 0, so the westward walk runs to the left edge.
        longLen = 0;
        j = (y << 8) + 0x80;
        while (x >= longLen) {
            y = j >> 8;
            if (x >= TFACoord.kMaxWidth)
                break;
            if (y >= TFACoord.kMaxHeight)
                break;
            if (y < 0)
                break;
            if (aCb.handleCoord(new TFACoord(x, j >> 8)))
                return;
            j -= decInc;
            x--;
        }
    }

    public String toString() {
        return "TFALine from " + iStart.toString() + " to " + iEnd.toString();
    }
}
