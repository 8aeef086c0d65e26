package gameframe.graphics;

import java.awt.image.ColorModel;

/**
 * The pixels of a bitmap as ARGB ints. The pixel (x,y) is at index
 * x + pitch * y.
 */
public class BitmapData {
	private int[] m_aPixels;
	private int m_width;
	private int m_height;
	private int m_pitch;

	public BitmapData(int[] aPixels, int width, int height, int pitch) {
		m_aPixels = aPixels;
		m_width = width;
		m_height = height;
		m_pitch = pitch;
	}

	public int[] getPixels() {
		return m_aPixels;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public int getPitch() {
		return m_pitch;
	}

	/** The pixels are always in the default ARGB colour model. */
	public ColorModel getColorModel() {
		return ColorModel.getRGBdefault();
	}

	/** Tells whether no pixel has any transparency. */
	public boolean isFullyOpaque() {
		for (int y = 0; y < m_height; y++) {
			for (int x = 0; x < m_width; x++) {
				if ((m_aPixels[x + m_pitch * y] & 0xFF000000) != 0xFF000000) {
					return false;
				}
			}
		}
		return true;
	}
}
