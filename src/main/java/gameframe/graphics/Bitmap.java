package gameframe.graphics;

/**
 * A picture that can be drawn to the back buffer of the graphics engine or
 * into a drawable bitmap.
 */
public interface Bitmap {
	/** Draws the bitmap to the back buffer with its top left corner at (x,y). */
	public void drawTo(int x, int y);

	/** Draws the bitmap to the back buffer scaled to width x height. */
	public void strecthTo(int x, int y, int width, int height);

	/** Draws the bitmap into another bitmap with its top left corner at (x,y). */
	public void drawTo(DrawableBitmap bitmap, int x, int y);

	/** Draws the bitmap into another bitmap scaled to width x height. */
	public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height);

	/** Draws the top left width x height part of the bitmap to the back buffer at (x,y). */
	public void clipTo(int x, int y, int width, int height);

	/** Draws the top left width x height part of the bitmap into another bitmap at (x,y). */
	public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height);

	public int getWidth();

	public int getHeight();

	/** Frees the resources of the bitmap. */
	public void finalize();
}
