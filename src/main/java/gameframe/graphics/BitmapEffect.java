package gameframe.graphics;

import gameframe.GameFrameException;

/**
 * An operation on the pixels of a bitmap, such as scaling or a key colour.
 */
public abstract class BitmapEffect {
	/**
	 * Processes the pixels. The result may be the given data, changed in
	 * place, or new data.
	 */
	public abstract BitmapData processData(BitmapData bitmapData) throws GameFrameException;

	/** Sets the effect back to its defaults. */
	public abstract void reset();
}
