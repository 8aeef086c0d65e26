package gameframe.graphics;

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
}
