package gameframe.graphics;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A display resolution with its bit depth and refresh rate; 0 means any.
 */
public class GraphicsMode {
	private int m_width;
	private int m_height;
	private int m_bitDepth;
	private int m_refreshRate;

	public GraphicsMode(int width, int height) {
		this(width, height, 0, 0);
	}

	public GraphicsMode(int width, int height, int bitDepth, int refreshRate) {
		m_width = width;
		m_height = height;
		m_bitDepth = bitDepth;
		m_refreshRate = refreshRate;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public int getBitDepth() {
		return m_bitDepth;
	}

	public int getRefreshRate() {
		return m_refreshRate;
	}

	/** Tells whether a display mode's bit depth is one the engines can draw on; 0 is not. */
	public static boolean isValidActualBitDepthValue(int bitDepth) {
		return bitDepth == 8 || bitDepth == 15 || bitDepth == 16 || bitDepth == 24 || bitDepth == 32;
	}

	/**
	 * Chooses the mode to switch to.
	 *
	 * @param modes the GraphicsModes the display offers; a mode that takes any bit depth (below
	 *        1) or has an unknown refresh rate (0) matches any requested value
	 * @param requested the wanted mode; a bit depth or refresh rate of 0
	 *        matches any. Null means "keep the current mode".
	 * @param current the display's current mode, the fallback when nothing is
	 *        requested and preferred among equal matches
	 * @return one of the given modes (or current), or null when none has the
	 *         requested values
	 */
	public static GraphicsMode findMode(Vector modes, GraphicsMode requested, GraphicsMode current) {
		if (requested == null) {
			return current;
		}
		GraphicsMode best = null;
		for (Enumeration e = modes.elements(); e.hasMoreElements();) {
			GraphicsMode mode = (GraphicsMode) e.nextElement();
			if (mode.m_width != requested.m_width || mode.m_height != requested.m_height
				|| (requested.m_bitDepth != 0 && mode.m_bitDepth > 0 && mode.m_bitDepth != requested.m_bitDepth)
				|| (requested.m_refreshRate != 0 && mode.m_refreshRate != 0 && mode.m_refreshRate != requested.m_refreshRate)) {
				continue;
			}
			if (best == null || mode.likeness(current) > best.likeness(current)) {
				best = mode;
			}
		}
		return best;
	}

	/** Counts how many of bit depth and refresh rate this mode shares with another. */
	private int likeness(GraphicsMode other) {
		return (m_bitDepth == other.m_bitDepth ? 2 : 0) + (m_refreshRate == other.m_refreshRate ? 1 : 0);
	}
}
