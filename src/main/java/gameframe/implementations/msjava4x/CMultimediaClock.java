package gameframe.implementations.msjava4x;

import com.ms.win32.Winmm;

import gameframe.core.Clock;
import gameframe.implementations.Finalizable;

/**
 *  Clock implementation that uses Win32 Winmm.timeGetTime() method to find out the time.
 *  Time is given in milliseconds.
 *
 *  Note that real resolution of timeGetTime() method depends on the hardware
 *  of each machine separately, so the actual resolution may vary.
 *  getUpdateIntervalMs() method calculates the actual resolution
 *  of the getTime() method.
 */
class CMultimediaClock implements Clock, Finalizable 
{
	/**
	 * This value is shared by all clocks and measured once. It holds NOT_CALCULATED until the
	 * first getUpdateIntervalMs call.
	 */
	private static float mStatic_interval = -1.0f;
	private static final float NOT_CALCULATED = -1.0f;

	/** 
	 * Descriptive method.
	 */
	public String toString()
	{
		return this.getClass().getName() + ". " +
			"MSJava 4.x implementation of Clock that uses Win32 Winmm.timeGetTime().";
	}


 	/**
 	 * Measures the actual resolution of the clock. 
 	 * Because this method does the actual measuring when called
 	 * for the first time, the best is to call this method before
 	 * starting to use this Clock, so the measuring won't affect
 	 * the performance of the application.
 	 * As a tip, you can call this method, whose value you then ignore,
 	 * right after construction of the clock.
 	 */
	public float getUpdateIntervalMs()
	{
		// Calculate update interval if it wasn't yet calculated
		if (mStatic_interval == NOT_CALCULATED)
		{
			// Each round busy-waits for the next tick, so the first call blocks for about three
			// ticks. The average keeps fractions: steps of 10, 10 and 11 give 10.333.
			int sum = measureOneInterval();

			// 3 measurement rounds is apparently enough to get
			// satisfying precision, but only minimal interference
			// to performance
			sum += measureOneInterval();
			sum += measureOneInterval();
			mStatic_interval = sum / 3.0f;
		}
		return mStatic_interval; // Has been calculated earlier
	}



 	/**
 	 * Returns the time since some unspecified time point in milliseconds.
 	 *
 	 * We must take account the fact that timeGetTime returns negative values
 	 * which are half interval duration (2^31). When time is unsigned (we must make
 	 * it), it ranges from 0 to (2^31-1) + (2^31-1)+1.
 	 *
 	 * @return the time in milliseconds.
 	 */
	public int getTime()
	{
		int currentTime = Winmm.timeGetTime();
		
		// If timeGetTime() returns negative value, it belongs to range
		// 2^31 <= value < 2^32, where 0 <= value < 2^31. The half interval
		// tells why we must add twice the count of positive integers
		// (int) to get full range of integers (unsigned int)
		if (currentTime < 0)
		{
			// In int arithmetic Integer.MAX_VALUE + 1 is Integer.MIN_VALUE, so this sum wraps. For
			// example, -1 becomes 2147483647 and Integer.MIN_VALUE becomes 0.
			currentTime += Integer.MAX_VALUE + 1;
		}

		return currentTime;
	}




	// ***** PRIVATE METHODS ***************************************
	/**
	 * This method is used to measure the interval between two successive 
	 * timerinquiry calls that have different result values (interval=1).
	 * The measuring method is done "statistically". It's not the best possible
	 * solution to the problem, but it's working good enough.
	 */
	private static final int measureOneInterval()
	{
		// 	Get 1st value and wait for next value.
		int start = Winmm.timeGetTime();
		int end = Winmm.timeGetTime();
		// This spins with no sleep or timeout and returns only once the timer reading changes.
		while (start == end)
		{
			end = Winmm.timeGetTime();
		}

		int interval = 0;
		// The reading jumps a whole step at once, so end - start is the size of one step, such as
		// 10 on a 10 ms timer, wherever start fell inside its tick.
		if (end > start)
		{
			// No overflow, plain subtraction is OK
			interval = end - start;
		}
		else
		{
			// Overflow: int subtraction wraps, so end - start
			// still gives the size of the step
			interval =  end - start;
		}
		
		return interval;
	}





	/** 
	 * Not needed method. System takes care of the cleanup.
	 */
	public void finalize()
	{
		// No actions needed 
	}
}
