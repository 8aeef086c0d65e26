package DraraVo.Engine;

import java.util.Random;

/**
 * 
 * Random number wrapper for the game engine so a standard is used.
 *
 */
public class FALib {

	//Random number generation constants
	private final static long CONSTA = 1366l;
	private final static long CONSTC = 150889l;
	private final static long CONSTM = 714025l;
	
	//The common instance
	private static FALib iCommonInstance;
	private long iRandSeed = 0l;

	/**
	 * The fixed seed 0 repeats the same sequence unless setSeed is called. All callers share this
	 * one generator, so results depend on call order.
	 */
	Random iNumGen = new Random(0l);
	
	private FALib() {
		//can't instantiate
	}
	
	/**
	 * Must run before any static method here; otherwise, or after releaseLib, they throw
	 * NullPointerException.
	 */
	public static void initLib() {
		iCommonInstance = new FALib();
	}
	
	public static void releaseLib() {
		iCommonInstance = null;
	}
	
	public static FALib Lib() {
		return iCommonInstance;
	}
	
	/**
	 * Seed the random number generator.
	 */
	public static void setSeed(long aSeed) {
		iCommonInstance.iNumGen.setSeed(aSeed);
	}
	
	/**
	 * Retrieve a random number
	 * @return A random number 0 - Long.MAX_VALUE
	 */
	public static long rand() {
		// nextDouble is in [0,1), so the result is never negative.
		long result = (long)(iCommonInstance.iNumGen.nextDouble()  * Long.MAX_VALUE);
		return result;
	}
	
	/**
	 * Get a random number from zero to parameter.
	 * @param val The upper bound (exclusive)
	 * @return An integer from 0 to val - 1 
	 */
	public static int randZeroTo(int val) {
		// val must be positive, or nextInt throws IllegalArgumentException.
		return iCommonInstance.iNumGen.nextInt(val);
	}
	
	/**
	 * Retrieve a random boolean
	 * @return A boolean value 
	 */
	public static boolean randBool() {
		return iCommonInstance.iNumGen.nextBoolean();
	}
	
	public static double frand() {
		return iCommonInstance.iNumGen.nextDouble();
	}
	
	/**
	 * Calculate the absolute value 
	 * of an integer
	 * @param aVal The value to calculate
	 * @return positive values as is, negatives inverted
	 */
	public static int Abs(int aVal) {
		if (aVal < 0) {
			// For Integer.MIN_VALUE the negation overflows, so the result is still negative.
			return -aVal;
		} 
		
		return aVal;
	}
}
