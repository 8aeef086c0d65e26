package DraraVo.Engine;

/**
 * This class defines the callback interface for listeners who want to
 * enumerate the list of coordinates in a range.
 */
public interface FACoordCallback
{
	/**
	 * handleCoord will be called every time a list of coordinates is
	 * enumerated.
	 *
	 * @param aCoord is the coordinate currently being enumerated.
	 * @returns true if you want to continue processing or false if you want
	 * to stop (most likely because you found what you were looking for)
	 */
	public boolean handleCoord(TFACoord aCoord);
}
