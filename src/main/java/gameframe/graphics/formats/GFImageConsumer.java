package gameframe.graphics.formats;

import gameframe.graphics.BitmapData;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.util.Hashtable;

/**
 * Receives loaded PNG bitmap from the Java image decoder.<br>
*/
public class GFImageConsumer implements java.awt.image.ImageConsumer
{
	/** The full bitmap made up of multiple setPixel calls. */
	protected BitmapData m_bitmapData;

	/** Passed color model to be used for data passed in setPixel. **/
	protected ColorModel m_colorModel;

	protected int m_aPixels[];

	protected int m_width;

	protected int m_height;


	public void setHints(int hintflags) {}

	public BitmapData getBitmapData() {
		return m_bitmapData;
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
												byte[] pixels, int off, int scansize) {
		for (int dy=0; dy < height; dy++)
		{
			int nDestIdx = off + (dy * scansize);
			int nDestOff = x + (y + dy) * m_width;
			for (int dx=0; dx < width; dx++)
			{
				m_aPixels[ nDestOff + dx ] = model.getRGB(pixels[ nDestIdx + dx ]);
			}
		}
	}

	public void setPixels(int x, int y, int width, int height, ColorModel model,
												int[] pixels, int off, int scansize) {
		for (int dy=0; dy < height; dy++)
		{
			int nDestIdx = off + (dy * scansize);
			int nDestOff = x + (y + dy) * m_width;
			for (int dx=0; dx < width; dx++)
			{
				m_aPixels[ nDestOff + dx ] = model.getRGB(pixels[ nDestIdx + dx ]);
			}
		}
	}

	public void setDimensions(int width, int height) {
		// allocate buffer for full file to be loaded
		m_width = width;
		m_height = height;
		m_aPixels = new int[ width * height ];
	}

	public void setProperties(Hashtable props) {}


	public void imageComplete(int status) {
		// check and make sure image is loaded
		if ( status == ImageConsumer.IMAGEERROR || status == ImageConsumer.IMAGEABORTED) {
			return;
		}

		// use pixel data to create full bitmap
		m_bitmapData = new BitmapData(m_aPixels, m_width, m_height, m_width);
	}

	public void setColorModel(ColorModel model) {
		m_colorModel = model;
	}

}
