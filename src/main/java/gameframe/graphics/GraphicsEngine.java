package gameframe.graphics;

import gameframe.GameFrameException;

import java.io.IOException;

/**
 * Draws bitmaps and fonts into a back buffer and shows it on the display.
 */
public interface GraphicsEngine {
	/** Shows the back buffer on the display. */
	public void flip();

	/** Fills the back buffer with the background colour. */
	public void clearBackbuffer();

	public GFGraphics getBackbufferGraphics();

	/** Creates a bitmap from pixels; fInVideoMemory asks for a fast, keyed copy. */
	public CloneableBitmap createBitmap(BitmapData data, boolean fInVideoMemory) throws GameFrameException;

	/** Loads a bitmap file from the data directory. */
	public CloneableBitmap loadBitmap(String strFileName, boolean fInVideoMemory) throws IOException, GameFrameException;

	/** Loads a bitmap file whose key colour becomes transparent. */
	public CloneableBitmap loadKeyColorBitmap(String strFileName, boolean fInVideoMemory)
		throws IOException, GameFrameException;

	/** Loads a bitmap file whose pixels of the given colour become transparent. */
	public CloneableBitmap loadKeyColorBitmap(String strFileName, byte red, byte green, byte blue, boolean fInVideoMemory)
		throws IOException, GameFrameException;

	public Font getDefaultFont() throws IOException, GameFrameException;

	/** Makes a proportional font from a font sheet. */
	public Font getProportionalFontFromBitmap(CloneableBitmap fontBitmap) throws GameFrameException;

	public void setDataDirectory(String strDirectoryName);

	public void setBaseDirectoryClass(Class baseDirectoryClass);

	public void finalize();
}
