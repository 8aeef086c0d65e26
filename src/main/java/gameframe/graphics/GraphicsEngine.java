package gameframe.graphics;

import gameframe.GameFrameException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

/**
 * Draws bitmaps and fonts into a back buffer and shows it on the display.
 */
public interface GraphicsEngine {
	public String getName();

	public String getDescription();

	/** Shows the back buffer on the display. */
	public void flip();

	/** Fills the back buffer with the background colour. */
	public void clearBackbuffer();

	public GFGraphics getBackbufferGraphics();

	public void setBackgroundColor(Color color);

	public boolean isInFullscreenMode();

	/** Creates a bitmap from pixels; fInVideoMemory asks for a fast, keyed copy. */
	public CloneableBitmap createBitmap(BitmapData data, boolean fInVideoMemory) throws GameFrameException;

	public DrawableBitmap createDrawableBitmap(int width, int height, boolean fInVideoMemory) throws GameFrameException;

	/** Loads a bitmap file from the data directory. */
	public CloneableBitmap loadBitmap(String strFileName, boolean fInVideoMemory) throws IOException, GameFrameException;

	/** Loads a bitmap file whose key colour becomes transparent. */
	public CloneableBitmap loadKeyColorBitmap(String strFileName, boolean fInVideoMemory)
		throws IOException, GameFrameException;

	/** Loads a bitmap file whose pixels of the given colour become transparent. */
	public CloneableBitmap loadKeyColorBitmap(String strFileName, byte red, byte green, byte blue, boolean fInVideoMemory)
		throws IOException, GameFrameException;

	public Font getDefaultFont() throws IOException, GameFrameException;

	/** Makes a fixed-width font from a font sheet. */
	public Font getFontFromBitmap(CloneableBitmap fontBitmap) throws GameFrameException;

	/** Makes a proportional font from a font sheet. */
	public Font getProportionalFontFromBitmap(CloneableBitmap fontBitmap) throws GameFrameException;

	public void setDataDirectory(String strDirectoryName);

	public String getDataDirectory();

	public void setBaseDirectoryClass(Class baseDirectoryClass);

	public Class getBaseDirectoryClass();

	public Cursor createCustomCursor(Bitmap bitmap, Point hotSpot, String strName)
		throws IndexOutOfBoundsException, GameFrameException;

	public Dimension getBestCursorSize(int preferredWidth, int preferredHeight);

	public boolean isCustomCursorSupported();

	public void finalize();
}
