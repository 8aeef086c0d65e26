/*
 * Translates pixels between the packed 8-bit-per-channel ARGB layout and the layout of a given AWT
 * ColorModel. The constructor reads the model once. For a DirectColorModel it records each
 * channel's mask, the position of the mask's lowest bit and its width. For an IndexColorModel it
 * expands the color map into an ARGB palette. The conversion methods then reuse that state, either
 * shifting each channel between 8 bits and the mask's width at the mask's offset, or looking up
 * palette entries by index; nothing is modified after construction.
 */
package gameframe.graphics;

import java.awt.Color;
import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;

public class PixelConverter
{
	/**
	 * Alpha at 8-bit scale that convertColorToPixel writes for every color, since the Color's own
	 * alpha is not read.
	 */
	public static final int FULLY_OPAQUE = 255;

	/**
	 * Channel masks as the DirectColorModel reports them; all stay 0 for any other model.
	 */
	private int m_alphaMask;
	private int m_redMask;
	private int m_greenMask;
	private int m_blueMask;
	/**
	 * Bit position of each mask's lowest set bit, used as the shift between the channel's own
	 * range and its place in the pixel.
	 */
	private int m_alphaMaskBeginIdx;
	private int m_redMaskBeginIdx;
	private int m_greenMaskBeginIdx;
	private int m_blueMaskBeginIdx;
	/**
	 * Width in bits of each mask, counted as the run of ones from the begin index; 8 minus this is
	 * the shift that rescales a channel to or from 8 bits.
	 */
	private int m_numAlphaMaskBits;
	private int m_numRedMaskBits;
	private int m_numGreenMaskBits;
	private int m_numBlueMaskBits;
	/**
	 * At most one of the two model references is non-null, and the convert methods test them to
	 * choose the direct or the palette path.
	 */
	private DirectColorModel m_directColorModel;
	private IndexColorModel m_indexColorModel;
	/**
	 * ARGB value for each index of the color map, built only for an IndexColorModel.
	 */
	private int[] m_aPalette;

	public PixelConverter(ColorModel colorModel)
	{
		this.m_alphaMask = 0;
		this.m_redMask = 0;
		this.m_greenMask = 0;
		this.m_blueMask = 0;
		this.m_alphaMaskBeginIdx = 0;
		this.m_redMaskBeginIdx = 0;
		this.m_greenMaskBeginIdx = 0;
		this.m_blueMaskBeginIdx = 0;
		this.m_numAlphaMaskBits = 0;
		this.m_numRedMaskBits = 0;
		this.m_numGreenMaskBits = 0;
		this.m_numBlueMaskBits = 0;

		// Any other ColorModel leaves both model references and the palette null, so the
		// current-to-default methods write nothing or return 0.
		if (colorModel instanceof DirectColorModel)
		{
			this.m_directColorModel = (DirectColorModel)colorModel;
			this.m_indexColorModel = null;
			this.m_aPalette = null;

			m_alphaMask = m_directColorModel.getAlphaMask();
			m_redMask = m_directColorModel.getRedMask();
			m_greenMask = m_directColorModel.getGreenMask();
			m_blueMask = m_directColorModel.getBlueMask();

			// Masks must be read before begin indexes, and begin indexes before widths, because
			// each step takes the previous one as input.
			m_alphaMaskBeginIdx = getMaskBeginIdx(m_alphaMask);
			m_redMaskBeginIdx = getMaskBeginIdx(m_redMask);
			m_greenMaskBeginIdx = getMaskBeginIdx(m_greenMask);
			m_blueMaskBeginIdx = getMaskBeginIdx(m_blueMask);

			m_numAlphaMaskBits = getMaskBits(m_alphaMask, m_alphaMaskBeginIdx);
			m_numRedMaskBits = getMaskBits(m_redMask, m_redMaskBeginIdx);
			m_numGreenMaskBits = getMaskBits(m_greenMask, m_greenMaskBeginIdx);
			m_numBlueMaskBits = getMaskBits(m_blueMask, m_blueMaskBeginIdx);
		}
		else if (colorModel instanceof IndexColorModel)
		{
			this.m_indexColorModel = (IndexColorModel)colorModel;
			this.m_directColorModel = null;
			int numColors = m_indexColorModel.getMapSize();
			this.m_aPalette = new int[numColors];
			// One byte buffer is refilled for each channel in turn and each pass ORs that channel
			// into the palette, so the first pass must assign rather than OR.
			byte[] aColor = new byte[numColors];
			m_indexColorModel.getAlphas(aColor);
			for (int i=0; i<numColors; i++)
			{
				// The & 255 undoes sign extension: a stored byte of -1 becomes 255 before it is
				// shifted to bits 24..31.
				m_aPalette[i] = (((int)(aColor[i])) & 255) << 24;
			}
			m_indexColorModel.getReds(aColor);
			for (int i=0; i<numColors; i++)
			{
				m_aPalette[i] |= (((int)(aColor[i])) & 255) << 16;
			}
			m_indexColorModel.getGreens(aColor);
			for (int i=0; i<numColors; i++)
			{
				m_aPalette[i] |= (((int)(aColor[i])) & 255) << 8;
			}
			m_indexColorModel.getBlues(aColor);
			for (int i=0; i<numColors; i++)
			{
				m_aPalette[i] |= ((int)(aColor[i])) & 255;
			}
			aColor = null;
		}
	}

	//Convert pixels into a color model compatible form.
	public void convertFromDefaultToCurrent(int[] srcPixels, int[] dstPixels)
	{
		// Each srcPixels[i] is read before dstPixels[i] is written, so both may be the same array;
		// dstPixels must be at least as long as srcPixels or an ArrayIndexOutOfBoundsException is
		// thrown.
		int length = srcPixels.length;
		for (int i=0; i<length; i++)
		{
			int pixel = srcPixels[i];
			int alpha = (pixel & 0xFF000000) >>> 24;
			int red = (pixel & 0x00FF0000) >>> 16;
			int green = (pixel & 0x0000FF00) >>> 8;
			int blue = (pixel & 0x000000FF);
			int numRotations;
			// Alpha is scaled only when the model has an alpha channel; otherwise the final &
			// m_alphaMask clears it.
			if (m_alphaMask != 0)
			{
				numRotations = 8-m_numAlphaMaskBits;
				if (numRotations > 0)
				{
					alpha = alpha >>> numRotations;
				}
				else if (numRotations < 0)
				{
					alpha = alpha << -numRotations;
				}
			}
			// Rescale from 8 bits to the mask width: with a 5-bit red mask 0xF800, red 0xFF
			// becomes 0xFF >>> 3 = 0x1F, and the shift by begin index 11 below gives 0xF800.
			numRotations = 8-m_numRedMaskBits;
			if (numRotations > 0)
			{
				red = red >>> numRotations;
			}
			else if (numRotations < 0)
			{
				red = red << -numRotations;
			}
			numRotations = 8-m_numGreenMaskBits;
			if (numRotations > 0)
			{
				green = green >>> numRotations;
			}
			else if (numRotations < 0)
			{
				green = green << -numRotations;
			}
			numRotations = 8-m_numBlueMaskBits;
			if (numRotations > 0)
			{
				blue = blue >>> numRotations;
			}
			else if (numRotations < 0)
			{
				blue = blue << -numRotations;
			}
			if (m_alphaMask != 0)
			{
				alpha = alpha << m_alphaMaskBeginIdx;
				alpha &= m_alphaMask;
			}
			// Masking after the shift drops any bits that would spill into a neighboring channel.
			red = red << m_redMaskBeginIdx;
			red &= m_redMask;
			green = green << m_greenMaskBeginIdx;
			green &= m_greenMask;
			blue = blue << m_blueMaskBeginIdx;
			blue &= m_blueMask;
			dstPixels[i] = (alpha & m_alphaMask) | red | green | blue;
		}
	}

	//Convert pixels into a color model compatible form.
	public int convertFromDefaultToCurrent(int pixel)
	{
		// Applies the same per-channel steps as the array overload to a single value.
		int alpha = (pixel & 0xFF000000) >>> 24;
		int red = (pixel & 0x00FF0000) >>> 16;
		int green = (pixel & 0x0000FF00) >>> 8;
		int blue = (pixel & 0x000000FF);
		int numRotations;
		if (m_alphaMask != 0)
		{
			numRotations = 8-m_numAlphaMaskBits;
			if (numRotations > 0)
			{
				alpha = alpha >>> numRotations;
			}
			else if (numRotations < 0)
			{
				alpha = alpha << -numRotations;
			}
		}
		numRotations = 8-m_numRedMaskBits;
		if (numRotations > 0)
		{
			red = red >>> numRotations;
		}
		else if (numRotations < 0)
		{
			red = red << -numRotations;
		}
		numRotations = 8-m_numGreenMaskBits;
		if (numRotations > 0)
		{
			green = green >>> numRotations;
		}
		else if (numRotations < 0)
		{
			green = green << -numRotations;
		}
		numRotations = 8-m_numBlueMaskBits;
		if (numRotations > 0)
		{
			blue = blue >>> numRotations;
		}
		else if (numRotations < 0)
		{
			blue = blue << -numRotations;
		}
		if (m_alphaMask != 0)
		{
			alpha = alpha << m_alphaMaskBeginIdx;
			alpha &= m_alphaMask;
		}
		red = red << m_redMaskBeginIdx;
		red &= m_redMask;
		green = green << m_greenMaskBeginIdx;
		green &= m_greenMask;
		blue = blue << m_blueMaskBeginIdx;
		blue &= m_blueMask;
		return (alpha & m_alphaMask) | red | green | blue;
	}

	//Convert pixels of the current color model into the default ARGB form.
	public void convertFromCurrentToDefault(byte[] srcPixels, int[] dstPixels)
	{
		// Each byte is read as an unsigned value 0..255, so with a direct model only mask bits
		// 0..7 can be set; with an indexed model the byte is the palette index.
		if (m_directColorModel != null)
		{
			int length = srcPixels.length;
			for (int i=0; i<length; i++)
			{
				int pixel = (((int)srcPixels[i]) & 255);
				// Isolate each channel, shift it down to bit 0, then widen it to 8 bits: 0xF800 &
				// 0xF800 >>> 11 = 0x1F, and 0x1F << 3 = 0xF8, so the low bits of a widened channel
				// are always zero.
				int alpha = pixel & m_alphaMask;
				int red = pixel & m_redMask;
				int green = pixel & m_greenMask;
				int blue = pixel & m_blueMask;
				if (m_alphaMaskBeginIdx > 0)
				{
					alpha = alpha >>> m_alphaMaskBeginIdx;
				}
				if (m_redMaskBeginIdx > 0)
				{
					red = red >>> m_redMaskBeginIdx;
				}
				if (m_greenMaskBeginIdx > 0)
				{
					green = green >>> m_greenMaskBeginIdx;
				}
				if (m_blueMaskBeginIdx > 0)
				{
					blue = blue >>> m_blueMaskBeginIdx;
				}
				int numRotations;
				// Without an alpha mask, alpha stays 0, so the alpha byte of the result is 0.
				if (m_alphaMask != 0)
				{
					numRotations = 8-m_numAlphaMaskBits;
					if (numRotations > 0)
					{
						alpha = alpha << numRotations;
					}
					else if (numRotations < 0)
					{
						numRotations = -numRotations;
						alpha = alpha >>> numRotations;
					}
				}
				numRotations = 8-m_numRedMaskBits;
				if (numRotations > 0)
				{
					red = red << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					red = red >>> numRotations;
				}
				numRotations = 8-m_numGreenMaskBits;
				if (numRotations > 0)
				{
					green = green << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					green = green >>> numRotations;
				}
				numRotations = 8-m_numBlueMaskBits;
				if (numRotations > 0)
				{
					blue = blue << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					blue = blue >>> numRotations;
				}
				// Reassembles the channels in the default layout, with alpha in bits 24..31.
				dstPixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
		}
		else if (m_indexColorModel != null)
		{
			// An index at or past the palette size throws ArrayIndexOutOfBoundsException.
			if (m_aPalette != null)
			{
				int length = srcPixels.length;
				for (int i=0; i<length; i++)
				{
					int pixel = (((int)srcPixels[i]) & 255);
					dstPixels[i] = m_aPalette[pixel];
				}
			}
		}
	}

	//Convert pixels of the current color model into the default ARGB form.
	public void convertFromCurrentToDefault(int[] srcPixels, int[] dstPixels)
	{
		// Unlike the byte overload, this masks the full 32-bit value, so masks above bit 7 are
		// honored; dstPixels may be the same array as srcPixels.
		if (m_directColorModel != null)
		{
			int length = srcPixels.length;
			for (int i=0; i<length; i++)
			{
				int pixel = srcPixels[i];
				int alpha = pixel & m_alphaMask;
				int red = pixel & m_redMask;
				int green = pixel & m_greenMask;
				int blue = pixel & m_blueMask;
				if (m_alphaMaskBeginIdx > 0)
				{
					alpha = alpha >>> m_alphaMaskBeginIdx;
				}
				if (m_redMaskBeginIdx > 0)
				{
					red = red >>> m_redMaskBeginIdx;
				}
				if (m_greenMaskBeginIdx > 0)
				{
					green = green >>> m_greenMaskBeginIdx;
				}
				if (m_blueMaskBeginIdx > 0)
				{
					blue = blue >>> m_blueMaskBeginIdx;
				}
				int numRotations;
				if (m_alphaMask != 0)
				{
					numRotations = 8-m_numAlphaMaskBits;
					if (numRotations > 0)
					{
						alpha = alpha << numRotations;
					}
					else if (numRotations < 0)
					{
						numRotations = -numRotations;
						alpha = alpha >>> numRotations;
					}
				}
				numRotations = 8-m_numRedMaskBits;
				if (numRotations > 0)
				{
					red = red << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					red = red >>> numRotations;
				}
				numRotations = 8-m_numGreenMaskBits;
				if (numRotations > 0)
				{
					green = green << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					green = green >>> numRotations;
				}
				numRotations = 8-m_numBlueMaskBits;
				if (numRotations > 0)
				{
					blue = blue << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					blue = blue >>> numRotations;
				}
				dstPixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
			}
		}
		else if (m_aPalette != null)
		{
			int length = srcPixels.length;
			for (int i=0; i<length; i++)
			{
				int pixel = srcPixels[i];
				dstPixels[i] = m_aPalette[pixel];
			}
		}
	}

	/**
	 * Single-value form of the int[] overload; it returns 0 when the constructor got a model that
	 * is neither direct nor indexed.
	 */
	public int convertFromCurrentToDefault(int pixel)
	{
		if (m_directColorModel != null)
		{
			int alpha = pixel & m_alphaMask;
			int red = pixel & m_redMask;
			int green = pixel & m_greenMask;
			int blue = pixel & m_blueMask;
			if (m_alphaMaskBeginIdx > 0)
			{
				alpha = alpha >>> m_alphaMaskBeginIdx;
			}
			if (m_redMaskBeginIdx > 0)
			{
				red = red >>> m_redMaskBeginIdx;
			}
			if (m_greenMaskBeginIdx > 0)
			{
				green = green >>> m_greenMaskBeginIdx;
			}
			if (m_blueMaskBeginIdx > 0)
			{
				blue = blue >>> m_blueMaskBeginIdx;
			}
			int numRotations;
			if (m_alphaMask != 0)
			{
				numRotations = 8-m_numAlphaMaskBits;
				if (numRotations > 0)
				{
					alpha = alpha << numRotations;
				}
				else if (numRotations < 0)
				{
					numRotations = -numRotations;
					alpha = alpha >>> numRotations;
				}
			}
			numRotations = 8-m_numRedMaskBits;
			if (numRotations > 0)
			{
				red = red << numRotations;
			}
			else if (numRotations < 0)
			{
				numRotations = -numRotations;
				red = red >>> numRotations;
			}
			numRotations = 8-m_numGreenMaskBits;
			if (numRotations > 0)
			{
				green = green << numRotations;
			}
			else if (numRotations < 0)
			{
				numRotations = -numRotations;
				green = green >>> numRotations;
			}
			numRotations = 8-m_numBlueMaskBits;
			if (numRotations > 0)
			{
				blue = blue << numRotations;
			}
			else if (numRotations < 0)
			{
				numRotations = -numRotations;
				blue = blue >>> numRotations;
			}
			return (alpha << 24) | (red << 16) | (green << 8) | blue;
		}
		else if (m_aPalette != null)
		{
			// Here pixel is a palette index and must be within the palette bounds.
			return m_aPalette[pixel];
		}
		return 0;
	}

	//Return an integer with all bits preceding and after the mask set to 0.
	private static final int getPixelValue(int colorIntensity, int mask)
	{
		// Finds the mask's offset and width itself instead of using the fields, then scales an
		// 8-bit intensity into the mask: for mask 0x07E0, intensity 0xFF becomes 0x3F at offset 5,
		// giving 0x07E0.
		int value = colorIntensity & 255;
		int maskBeginIdx = 0;
		int numMaskBits = 0;
		int tempMask = mask;
		while ((tempMask & 1) != 1)
		{
			tempMask = tempMask >>> 1;
			++maskBeginIdx;
		}
		while ((tempMask & 1) == 1)
		{
			tempMask = tempMask >>> 1;
			++numMaskBits;
		}
		int numRotations = 8-numMaskBits;
		if (numRotations > 0)
		{
			value = value >>> numRotations;
		}
		if (numRotations < 0)
		{
			numRotations = -numRotations;
			value = value << numRotations;
		}
		value = value << maskBeginIdx;
		value = value & mask;
		return value;
	}

	private final int getMaskBeginIdx(int mask)
	{
		// A zero mask returns 0 early, because the loop below stops only on a set bit.
		if (mask == 0)
		{
			return 0;
		}
		int maskBeginIdx = 0;
		int tempMask = mask;
		while ((tempMask & 1) != 1)
		{
			tempMask = tempMask >>> 1;
			++maskBeginIdx;
		}
		return maskBeginIdx;
	}

	/**
	 * Counts the run of ones starting at maskBeginIdx; a mask with a gap, such as 0x0F0F, counts
	 * only its low run, 4. The unsigned shift lets 0xFF000000 shift down to 0xFF and count 8.
	 */
	private final int getMaskBits(int mask, int maskBeginIdx)
	{
		if (mask == 0)
		{
			return 0;
		}
		int numMaskBits = 0;
		mask = mask >>> maskBeginIdx;
		while ((mask & 1) == 1)
		{
			mask = mask >>> 1;
			++numMaskBits;
		}
		return numMaskBits;
	}

	/**
	 * Widths are 0 when the model was indexed.
	 */
	public int getNumRedBits()
	{
		return m_numRedMaskBits;
	}

	public int getNumGreenBits()
	{
		return m_numGreenMaskBits;
	}

	public int getNumBlueBits()
	{
		return m_numBlueMaskBits;
	}

	//Convert pixel values into a form requiring only the number of bits specified by its
	//corresponding mask.
	public final int makeCompatiblePixel(int colorRed, int colorGreen, int colorBlue)
	{
		// Keeps each channel at 8-bit scale but clears the low bits the mask cannot store: with 5
		// red bits, 0xAB >>> 3 = 0x15, then << 3 = 0xA8. The result is RGB with alpha 0, and a
		// width of 0 turns the channel into 0.
		colorRed = colorRed & 255;
		colorGreen = colorGreen & 255;
		colorBlue = colorBlue & 255;
		int numRotations = 0;
		// Widths of 8 or more leave the channel unchanged.
		if (m_numRedMaskBits < 8)
		{
			numRotations = 8-m_numRedMaskBits;
			colorRed = colorRed >>> numRotations;
			colorRed = colorRed << numRotations;
		}
		if (m_numGreenMaskBits < 8)
		{
			numRotations = 8-m_numGreenMaskBits;
			colorGreen = colorGreen >>> numRotations;
			colorGreen = colorGreen << numRotations;
		}
		if (m_numBlueMaskBits < 8)
		{
			numRotations = 8-m_numBlueMaskBits;
			colorBlue = colorBlue >>> numRotations;
			colorBlue = colorBlue << numRotations;
		}
		return (colorRed << 16) | (colorGreen << 8) | colorBlue;
	}

	/**
	 * Single-channel form of the same truncation, returning a value in 0..255.
	 */
	public final int makeCompatibleRedValue(int colorRed)
	{
		colorRed = colorRed & 255;
		if (m_numRedMaskBits < 8)
		{
			int numRotations = 8-m_numRedMaskBits;
			colorRed = colorRed >>> numRotations;
			colorRed = colorRed << numRotations;
		}
		return colorRed;
	}

	public final int makeCompatibleGreenValue(int colorGreen)
	{
		colorGreen = colorGreen & 255;
		if (m_numGreenMaskBits < 8)
		{
			int numRotations = 8-m_numGreenMaskBits;
			colorGreen = colorGreen >>> numRotations;
			colorGreen = colorGreen << numRotations;
		}
		return colorGreen;
	}

	public final int makeCompatibleBlueValue(int colorBlue)
	{
		colorBlue = colorBlue & 255;
		if (m_numBlueMaskBits < 8)
		{
			int numRotations = 8-m_numBlueMaskBits;
			colorBlue = colorBlue >>> numRotations;
			colorBlue = colorBlue << numRotations;
		}
		return colorBlue;
	}

	/**
	 * The shifts keep the higher bits, but makeCompatiblePixel's & 255 then keeps only the red,
	 * green and blue bytes, so alpha is dropped.
	 */
	public final int convertToCompatiblePixel(int samplePixel)
	{
		int colorRed = samplePixel >>> 16;
		int colorGreen = samplePixel >>> 8;
		int colorBlue = samplePixel;
		return makeCompatiblePixel(colorRed, colorGreen, colorBlue);
	}

	//Extract color intensity.
	private static final int getIntensity(int pixelValue, int mask)
	{
		// Reverse of getPixelValue: it finds offset and width from the mask, extracts the field
		// and widens it to 8 bits, so 0x07E0 under mask 0x07E0 gives 0x3F << 2 = 0xFC.
		int maskBeginIdx = 0;
		int numMaskBits = 0;
		int tempMask = mask;
		while ((tempMask & 1) != 1)
		{
			tempMask = tempMask >>> 1;
			++maskBeginIdx;
		}
		while ((tempMask & 1) == 1)
		{
			tempMask = tempMask >>> 1;
			++numMaskBits;
		}
		int intensity = pixelValue & mask;
		if (maskBeginIdx > 0)
		{
			intensity = intensity >>> maskBeginIdx;
		}
		int numRotations = 8-numMaskBits;
		if (numRotations > 0)
		{
			intensity = intensity << numRotations;
		}
		else if (numRotations < 0)
		{
			numRotations = -numRotations;
			intensity = intensity >>> numRotations;
		}
		return intensity;
	}

	/**
	 * Decodes only red, green and blue with the direct-model fields, so the Color is always
	 * opaque; each channel ends within 0..255, as the Color constructor requires.
	 */
	public Color convertPixelToColor(int pixelValue)
	{
		int red = pixelValue & m_redMask;
		int green = pixelValue & m_greenMask;
		int blue = pixelValue & m_blueMask;
		if (m_redMaskBeginIdx > 0)
		{
			red = red >>> m_redMaskBeginIdx;
		}
		if (m_greenMaskBeginIdx > 0)
		{
			green = green >>> m_greenMaskBeginIdx;
		}
		if (m_blueMaskBeginIdx > 0)
		{
			blue = blue >>> m_blueMaskBeginIdx;
		}
		int numRotations = 8-m_numRedMaskBits;
		if (numRotations > 0)
		{
			red = red << numRotations;
		}
		else if (numRotations < 0)
		{
			numRotations = -numRotations;
			red = red >>> numRotations;
		}
		numRotations = 8-m_numGreenMaskBits;
		if (numRotations > 0)
		{
			green = green << numRotations;
		}
		else if (numRotations < 0)
		{
			numRotations = -numRotations;
			green = green >>> numRotations;
		}
		numRotations = 8-m_numBlueMaskBits;
		if (numRotations > 0)
		{
			blue = blue << numRotations;
		}
		else if (numRotations < 0)
		{
			numRotations = -numRotations;
			blue = blue >>> numRotations;
		}
		return new Color(red, green, blue);
	}

	/**
	 * Encodes like convertFromDefaultToCurrent, but takes red, green and blue from the Color and
	 * uses FULLY_OPAQUE for alpha.
	 */
	public int convertColorToPixel(Color color)
	{
		int alpha = FULLY_OPAQUE;
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();
		int numRotations;
		// With an 8-bit alpha mask 0xFF000000, alpha stays 255 and is shifted by 24 into bits
		// 24..31.
		if (m_alphaMask != 0)
		{
			numRotations = 8-m_numAlphaMaskBits;
			if (numRotations > 0)
			{
				alpha = alpha >>> numRotations;
			}
			else if (numRotations < 0)
			{
				alpha = alpha << -numRotations;
			}
		}
		numRotations = 8-m_numRedMaskBits;
		if (numRotations > 0)
		{
			red = red >>> numRotations;
		}
		else if (numRotations < 0)
		{
			red = red << -numRotations;
		}
		numRotations = 8-m_numGreenMaskBits;
		if (numRotations > 0)
		{
			green = green >>> numRotations;
		}
		else if (numRotations < 0)
		{
			green = green << -numRotations;
		}
		numRotations = 8-m_numBlueMaskBits;
		if (numRotations > 0)
		{
			blue = blue >>> numRotations;
		}
		else if (numRotations < 0)
		{
			blue = blue << -numRotations;
		}
		if (m_alphaMask != 0)
		{
			alpha = alpha << m_alphaMaskBeginIdx;
			alpha &= m_alphaMask;
		}
		red = red << m_redMaskBeginIdx;
		red &= m_redMask;
		green = green << m_greenMaskBeginIdx;
		green &= m_greenMask;
		blue = blue << m_blueMaskBeginIdx;
		blue &= m_blueMask;
		return (alpha & m_alphaMask) | red | green | blue;
	}
}
