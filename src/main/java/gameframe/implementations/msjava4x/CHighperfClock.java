package gameframe.implementations.msjava4x;

import com.ms.win32.Kernel32;

import gameframe.GameFrameException;
import gameframe.core.Clock;
import gameframe.implementations.Finalizable;

/** MS Java implementation of Clock that uses Win32 Kernel32.QueryPerformanceCounter
    through the <tt>com.ms.win32.Kernel32</tt> package.

    <P><I><B>Platform: </B>MS Java x.x, Win32</I>
 *
*/
public class CHighperfClock implements Clock, Finalizable {

    /**
     * Long array given as parameter to Win32 functions.
     */
    private long[] m_lParam;

    /**
     * This holds the used update frequency (0 if not created).
     */
    private float m_flTimerMSFrequency;

    public String toString() {
        return new StringBuffer(getClass().getName())
            .append(". MSJava 4.x implementation of Clock that uses Win32 Kernel32.QueryPerformanceCounter.")
            .toString();
    }

    /** Constructor.
        @exception gameframe.GameFrameException Thrown if validity operation fails because of undetermined reason.
    */
    CHighperfClock() throws GameFrameException {
        // One-element out-parameter reused by every Win32 call; each call overwrites it.
        m_lParam = new long[1];
        m_flTimerMSFrequency = 0;

        //High-res clock available?
        try {
            if (!Kernel32.QueryPerformanceFrequency(m_lParam) ) {
                throw new GameFrameException("Couldn't create Win32 High Performance Clock");
            } //if

            // Store clock resolution
            System.out.println("CHighperfClock resolution is " + m_lParam[0] + " ticks per second");
            // This is milliseconds per tick; for example, 1,000,000 ticks per second gives 0.001
            // ms per tick.
            m_flTimerMSFrequency = 1000.0f / m_lParam[0];

        } catch (Exception error) {
            // Any exception from the Win32 call ends in the same GameFrameException as a false
            // return.
            throw new GameFrameException("Couldn't create Win32 High Performance Clock");
        }
    }


    /**
     * Get update interval in milliseconds (ms). This is the mean update
     * frequency of the clock.
     * @return Update interval in ms for this clock (<tt>float</tt>).
     */
    public float getUpdateIntervalMs() {
        return m_flTimerMSFrequency;
    }


    /**
     * Get current time in milliseconds.
     * @return Time as milliseconds (<tt>int</tt>).
     */
    public int getTime() {
        // Must call function to fill the fields.
        Kernel32.QueryPerformanceCounter(m_lParam);

        // Time counts from the counter's own origin, not from when this clock was created. Times
        // past Clock.MAX_VALUE ms (about 24.8 days) wrap round to 0.
        long lCurrentTime = m_lParam[0];

        long lNumTicks = 0;

        // Check if counter has turned over -> compensate for the turnover
        if (lCurrentTime < 0) {
            // Negative counts wrap into the positive range: -1 + Long.MAX_VALUE + 1 overflows to
            // Long.MAX_VALUE.
            lNumTicks = lCurrentTime + java.lang.Long.MAX_VALUE + 1;
        } else {
            lNumTicks = lCurrentTime;
        }

        // Convert from ticks to ms.
        return (int)((long)((double)lNumTicks * m_flTimerMSFrequency) % Clock.MAX_VALUE);
    }


    /** Finalizes this clock. Does nothing.
        @see Finalizable
    */
    public void finalize() {
    }
}
