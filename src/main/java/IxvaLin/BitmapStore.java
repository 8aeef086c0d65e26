package IxvaLin;

import gameframe.GameFrameException;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GraphicsEngine;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * BitmapStore is a class designed to hold all bitmaps in our game.
 	This interface allows for centralized management of bitmap resources used by
 * different classes in our game. Subclasses can have one or more BitmapStore
 * objects who's bitmap resources are shared between different classes in the
 * game.
 *
 */
public class BitmapStore
{
	protected Hashtable iBitmaps;
	protected Hashtable iArrays;
	protected Hashtable iFonts;
	protected GraphicsEngine iEngine;

	/**
	 * Each constructor call overwrites this, so the most recently built store is the shared one.
	 */
	public static BitmapStore SHARED_INSTANCE;

	public BitmapStore(GraphicsEngine aEngine) throws FileNotFoundException, IOException, GameFrameException
	{
		iEngine = aEngine;

		iBitmaps = new Hashtable();
		iArrays = new Hashtable();
		iFonts = new Hashtable();

		//Set the shared instance variable
		SHARED_INSTANCE = this;
	}

	/**
	 * Bitmaps are cached by id and read from id + ".bmp". The flags only matter on the first load
	 * of an id; later calls return the cached bitmap whatever flags they pass.
	 */
	public CloneableBitmap loadBitmap(String id, boolean isTransparent, boolean forceBlackTransparent) throws FileNotFoundException, IOException, GameFrameException
	{
		CloneableBitmap entry = (CloneableBitmap) iBitmaps.get(id);
		if (entry == null)
		{
			if (isTransparent)
			{
				if(forceBlackTransparent)
				{
					// Forces pure black (0, 0, 0) as the key colour.
					entry = iEngine.loadKeyColorBitmap(id + ".bmp", (byte) 0, (byte) 0, (byte) 0, true);
				}
				else
				{
					entry = iEngine.loadKeyColorBitmap(id + ".bmp", true);
				}
			}
			else
			{
				entry = iEngine.loadBitmap(id + ".bmp", true);
			}
			iBitmaps.put(id, entry);
		}
		return entry;
	}

	public CloneableBitmap loadBitmap(String id, boolean isTransparent) throws FileNotFoundException, IOException, GameFrameException
	{
		//Call the complete version but assume the user doesn't want to force a black transparent layer
		return loadBitmap(id, isTransparent, false);
	}

	/**
	 * Arrays are cached by id, so the cell size and video flag of later calls are ignored once an
	 * id is loaded.
	 */
	public CloneableBitmap[] loadBitmapArray(String id, int cellWidth, int cellHeight, boolean inVideo) throws FileNotFoundException, IOException, GameFrameException
	{
		BitmapArray array = (BitmapArray) iArrays.get(id);
		if (array == null)
		{
			array = new BitmapArray(iEngine, id + ".bmp", cellWidth, cellHeight, inVideo);
			iArrays.put(id, array);
		}
		if (array != null)
		{
			return array.iBitmaps;
		}
		return null;
	}

	/**
	 * Returns true only when the font was newly loaded, and false if the id was already cached.
	 * Font sheets are always keyed on black.
	 */
	public boolean loadFont(String id) throws FileNotFoundException, IOException, GameFrameException
	{
		//		Get the font for this id, see if we've loaded it already
		Font curr = fetchFont(id);
		//		Load a font and associate it with the id
		if (curr == null)
		{
			CloneableBitmap scaledFontBmp =
				iEngine.loadKeyColorBitmap(id + ".bmp", (byte)0, (byte)0, (byte)0, true);	//Get new font
			iFonts.put(id, iEngine.getProportionalFontFromBitmap(scaledFontBmp));
			return true;
		}
		return false;
	}

	public CloneableBitmap fetch(String id)
	{
		return (CloneableBitmap) iBitmaps.get(id);
	}

	protected class BitmapArray
	{
		public CloneableBitmap[] iBitmaps;

		public BitmapArray(GraphicsEngine aEngine, String file, int cellWidth, int cellHeight, boolean inVideo)
			throws FileNotFoundException, GameFrameException, IOException
		{
			CloneableBitmap bmp = aEngine.loadKeyColorBitmap(file, true);
			int height = bmp.getHeight();
			int width = bmp.getWidth();
			// Integer division drops partial cells at the right and bottom edges. For example, a
			// 100 px wide sheet with 32 px cells gives 3 columns, and the last 4 px are unused. A
			// cell size of zero throws ArithmeticException.
			int columns = width / cellWidth;
			int rows = height / cellHeight;
			int cnt = rows * columns;
			iBitmaps = new CloneableBitmap[cnt];
			for (int r = 0; r < rows; r++)
			{
				for (int c = 0; c < columns; c++)
				{
					// Cells are stored row-major. With 3 columns, row 1 column 2 lands at index 5.
					iBitmaps[r * columns + c] =
						bmp.getSubBitmapClone(c * cellWidth, r * cellHeight, cellWidth, cellHeight, inVideo);
				}
			}
			// Only the sub-bitmaps are kept, so the full sheet is released here.
			bmp.finalize(); //Finish off the created bitmap
		}
		public CloneableBitmap getAt(int index)
		{
			// Indexes past the end return null instead of throwing.
			if (index >= iBitmaps.length)
				return null;
			return iBitmaps[index];
		}

	}

	public CloneableBitmap fetchFromArray(String id, int index)
	{
		BitmapArray array = (BitmapArray) iArrays.get(id);
		if (array != null)
		{
			return array.getAt(index);
		}
		return null;
	}

	public CloneableBitmap[] fetchArray(String id)
	{
		BitmapArray array = (BitmapArray) iArrays.get(id);
		if (array != null)
		{
			return array.iBitmaps;
		}
		return null;
	}

	public Font fetchFont(String id)
	{
		return (Font) iFonts.get(id);
	}

}
