package gameframe.graphics;

import gameframe.GameFrameException;

/**
 * A bitmap whose pixels can be read and copied.
 */
public interface CloneableBitmap extends Bitmap {
	/** Returns a copy of the pixels of the bitmap. */
	public BitmapData getBitmapData() throws GameFrameException;

	/**
	 * Returns a copy of the bitmap, processed by the effect first unless the
	 * effect is null.
	 */
	public CloneableBitmap getClone(BitmapEffect effect, boolean fInVideoMemory) throws GameFrameException;

	/** Returns a copy of a part of the bitmap. */
	public CloneableBitmap getSubBitmapClone(int x, int y, int width, int height, boolean fInVideoMemory)
		throws GameFrameException;

	/** Returns a part of the bitmap that shares its pixels with this bitmap. */
	public CloneableBitmap getSubBitmap(int x, int y, int width, int height) throws GameFrameException;
}
