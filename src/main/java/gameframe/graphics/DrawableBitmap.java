package gameframe.graphics;

/**
 * A bitmap that can be drawn into.
 */
public interface DrawableBitmap extends Bitmap {
	/** Returns the graphics that draw into this bitmap. */
	public GFGraphics getGraphics();
}
