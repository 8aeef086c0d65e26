package gameframe.graphics;

import gameframe.GameFrameException;

/**
 * A bitmap that shows one of its frames at a time; nextFrame() moves on to
 * the next one, after the last back to the first. Drawing draws the current
 * frame.
 */
public class AnimBitmap implements Bitmap {
	/** The frames, in order. */
	protected Bitmap[] m_aBitmaps;

	/** The index of the current frame. */
	protected int m_iAnimIdx = 0;

	/** Animates the given frames; they belong to the animation from now on. */
	public AnimBitmap(Bitmap[] aBitmaps) throws GameFrameException {
		m_aBitmaps = aBitmaps;
	}

	/**
	 * Animates the cells of a tile sheet, copied left to right, top to bottom;
	 * parts of cells at the right and bottom edges are left out.
	 */
	public AnimBitmap(CloneableBitmap tiledBitmap, int cellWidth, int cellHeight, boolean fInVideoMemory)
		throws GameFrameException {
		int columns = tiledBitmap.getWidth() / cellWidth;
		int rows = tiledBitmap.getHeight() / cellHeight;
		m_aBitmaps = new Bitmap[columns * rows];
		for (int i = 0; i < m_aBitmaps.length; i++) {
			m_aBitmaps[i] = tiledBitmap.getSubBitmapClone((i % columns) * cellWidth, (i / columns) * cellHeight,
				cellWidth, cellHeight, fInVideoMemory);
		}
	}

	public void nextFrame() {
		m_iAnimIdx = (m_iAnimIdx + 1) % m_aBitmaps.length;
	}

	/** Goes back to the first frame. */
	public void reset() {
		m_iAnimIdx = 0;
	}

	public void drawTo(int x, int y) {
		m_aBitmaps[m_iAnimIdx].drawTo(x, y);
	}

	public void strecthTo(int x, int y, int width, int height) {
		m_aBitmaps[m_iAnimIdx].strecthTo(x, y, width, height);
	}

	public void drawTo(DrawableBitmap bitmap, int x, int y) {
		m_aBitmaps[m_iAnimIdx].drawTo(bitmap, x, y);
	}

	public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
		m_aBitmaps[m_iAnimIdx].strecthTo(bitmap, x, y, width, height);
	}

	public void clipTo(int x, int y, int width, int height) {
		m_aBitmaps[m_iAnimIdx].clipTo(x, y, width, height);
	}

	public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
		m_aBitmaps[m_iAnimIdx].clipTo(bitmap, x, y, width, height);
	}

	public int getWidth() {
		return m_aBitmaps[m_iAnimIdx].getWidth();
	}

	public int getHeight() {
		return m_aBitmaps[m_iAnimIdx].getHeight();
	}

	/** Frees the frames. */
	public void finalize() {
		if (m_aBitmaps != null) {
			for (int i = 0; i < m_aBitmaps.length; i++) {
				m_aBitmaps[i].finalize();
			}
			m_aBitmaps = null;
		}
	}
}
