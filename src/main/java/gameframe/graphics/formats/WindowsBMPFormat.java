package gameframe.graphics.formats;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapReader;
import gameframe.graphics.BitmapWriter;
import gameframe.io.IOUtil;
import gameframe.io.LittleEndianDataOutputStream;

import java.awt.Image;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap image loading utility.
 *
 * <p>
 * This class facilitates the loading and saving of non-compressed
 * Windows BMP files.
*/
public class WindowsBMPFormat implements BitmapReader, BitmapWriter
{
	public static final byte[] MAGIC_BYTES = new byte[]
	{
		(byte) 'B', (byte) 'M'
	};

	private static final int[] mStatic_aBitmask = new int[]
	{
		0x01,0x02,0x04,0x08,0x10,0x20,0x40,0x80
	};

	private static final int RGB_ONLY_MASK = 0x00FFFFFF;

	private static final int FILE_HEADER_LENGTH = 14;
	private static final int INFO_HEADER_LENGTH = 40;

	private static final int NO_COMPRESSION = 0;

	private static final String NAME = "Windows Bitmap";
	private static final String DESCRIPTION = "1-, 4-, 8- or 24-bit Non-Compressed Windows Bitmap";
	private static final String[] FILE_EXTENSIONS = new String[]
	{
		"bmp"
	};

	private byte[] m_abFileHeaderBuffer = new byte[FILE_HEADER_LENGTH];
	private byte[] m_abInfoHeaderBuffer = new byte[INFO_HEADER_LENGTH];

	/**
	 * @return Never null.
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Save the 24Bit version of a bitmap file.  The method will only get
	 * called from within this class.
	 */
	private void save24Bit(OutputStream outStream, BitmapData bitmapData)
		throws java.io.IOException {
		LittleEndianDataOutputStream intelOut =
			new LittleEndianDataOutputStream(outStream);

		int bmpWidth = bitmapData.getWidth();
		int bmpHeight = bitmapData.getHeight();

		final char fileType = 0x4D42;
		final int bmpWidthByteCount = (((bmpWidth * 24) + 31) / 32)*4;
		int offsetToData = 14 + 40;
		int length = offsetToData + (bmpWidthByteCount * bmpHeight);
		intelOut.writeShort(fileType);         // Format identifier
		intelOut.writeInt(length);             // Length
		intelOut.writeShort(0);                // Reserved
		intelOut.writeShort(0);                // Reserved
		intelOut.writeInt(offsetToData);       // Offset to data
		int dibSize = 40;                      // Size of DIB Header
		intelOut.writeInt(dibSize);
		intelOut.writeInt(bmpWidth);           // Image Width
		intelOut.writeInt(bmpHeight);          // Image Height
		intelOut.writeShort(1);                // Number of color planes
		short bitsPerPixel = 24;
		intelOut.writeShort(bitsPerPixel);     // Bits per pixel
		intelOut.writeInt(0);                  // Compression Type (0 = none)
		intelOut.writeInt(bmpWidthByteCount * bmpHeight); // Size of Data Block
		intelOut.writeInt(0);                  // Horizontal Resolution
		intelOut.writeInt(0);                  // Vertical Resolution
		intelOut.writeInt(0);                  // Number of colors
		intelOut.writeInt(0);                  // Important colours

		// Get the pixel array.
		int[] aPixelData = bitmapData.getPixels();

		// Write color data to file. Must write upside down.
		int realWidth = bmpWidth;
		int[] aRow = new int[realWidth];
		int lastRowIdx = (bmpHeight -1);
		int padAmount =
			bmpWidthByteCount - (realWidth * 3);

		byte[] aPaddedRGBRow = new byte[(realWidth * 3) + padAmount];
		for( int row = lastRowIdx; row > -1; row-- )
		{
			// copy data out into a local buffer
			for(int col = 0; col < realWidth; col++) {
				aRow[col] = aPixelData[(row * bmpWidth)+col];
			}

			// fill the row back to front in BGR order
			int paddedRowColumn = (realWidth * 3);
			int l1 = realWidth;
			while(--l1>=0)
			{
				paddedRowColumn--;
				aPaddedRGBRow[paddedRowColumn] = (byte) ((aRow[l1] & 0x00FF0000) >> 16);
				paddedRowColumn--;
				aPaddedRGBRow[paddedRowColumn] = (byte) ((aRow[l1] & 0x0000FF00) >> 8);
				paddedRowColumn--;
				aPaddedRGBRow[paddedRowColumn] = (byte) ((aRow[l1] & 0x000000FF));
			}

			paddedRowColumn = (realWidth * 3);
			int padCounter = padAmount;
			while(--padCounter>=0)
			{
				aPaddedRGBRow[paddedRowColumn++] = 0;
			}

			intelOut.write(aPaddedRGBRow);
		}
	}

	public boolean canWrite(BitmapData bitmapData) {
		// all bitmaps can be written as a BMP
		return true;
	}

	public BitmapData read(BufferedInputStream inStream)
		throws java.io.IOException, GameFrameException {
		inStream.mark(0);
		// get file header bytes and extract size of file, and the offset
		// to where the actual bitmap data lies.
		byte[] aFileHeader = m_abFileHeaderBuffer;
		IOUtil.fillBuffer(inStream, aFileHeader);
		byte[] aInfoHeader = m_abInfoHeaderBuffer;
		IOUtil.fillBuffer(inStream, aInfoHeader);

		// skip any info header bytes beyond the ones used here
		int nInfoHeaderSize =
				((aInfoHeader[3] & 0xff) << 24 |
				 (aInfoHeader[2] & 0xff) << 16 |
				 (aInfoHeader[1] & 0xff) << 8 |
				 (aInfoHeader[0] & 0xff));
		skipBytes(inStream, (long) nInfoHeaderSize - INFO_HEADER_LENGTH);
		long nBytesRead = (long) FILE_HEADER_LENGTH + Math.max(nInfoHeaderSize, INFO_HEADER_LENGTH);

		int nDataOffset =
				((aFileHeader[13] & 0xff) << 24 |
				 (aFileHeader[12] & 0xff) << 16 |
				 (aFileHeader[11] & 0xff) << 8 |
				 (aFileHeader[10] & 0xff));

		// get the vital file info from the info header
		int nBitmapWidth  =
				((aInfoHeader[7] & 0xff) << 24 |
				 (aInfoHeader[6] & 0xff) << 16 |
				 (aInfoHeader[5] & 0xff) << 8 |
				 (aInfoHeader[4] & 0xff));

		int nBitmapHeight =
				((aInfoHeader[11] & 0xff) << 24 |
				 (aInfoHeader[10] & 0xff) << 16 |
				 (aInfoHeader[9] & 0xff) << 8 |
				 (aInfoHeader[8] & 0xff));

		int nBitmapBitCount =
			((aInfoHeader[15] & 0xff) << 8 | (aInfoHeader[14] & 0xff));

		int nBitmapSizeImage =
			((aInfoHeader[23] & 0xff) << 24 |
			 (aInfoHeader[22] & 0xff) << 16 |
			 (aInfoHeader[21] & 0xff) << 8 |
			 (aInfoHeader[20] & 0xff));

		int nBitmapNbrColorsUsed =
			((aInfoHeader[35] & 0xff) << 24 |
			 (aInfoHeader[34] & 0xff) << 16 |
			 (aInfoHeader[33] & 0xff) << 8 |
			 (aInfoHeader[32] & 0xff));

		// check for compression
		int compression =
			(aInfoHeader[19] << 24 | aInfoHeader[18] << 16 | aInfoHeader[17] << 8 | aInfoHeader[16]);
		if (compression != NO_COMPRESSION) {
			throw new java.io.IOException("Can't load compressed bitmap files.");
		}

		if (nBitmapWidth <= 0 || nBitmapHeight <= 0) {
			throw new java.io.IOException(
				"Invalid bitmap dimensions " + nBitmapWidth + "x" + nBitmapHeight);
		}

		long nRowByteCount =
			((((long) nBitmapWidth * nBitmapBitCount) + 31) & ~31L) >> 3;
		long nRequiredSizeImage = nRowByteCount * nBitmapHeight;
		if ((long) nBitmapWidth * nBitmapHeight > Integer.MAX_VALUE ||
				nRequiredSizeImage > Integer.MAX_VALUE) {
			throw new java.io.IOException(
				"Bitmap dimensions too large: " + nBitmapWidth + "x" + nBitmapHeight);
		}

		// if the size of the image is not set, compute it from the
		// width and the height
		if (nBitmapSizeImage == 0)
		{
			nBitmapSizeImage = (int) nRequiredSizeImage;
		}
		else if (nBitmapSizeImage < nRequiredSizeImage)
		{
			throw new java.io.IOException(
				"Invalid bitmap image size " + nBitmapSizeImage);
		}

		// get the bitmap data depending on what format is has
		int numColors = 0;

		if (nBitmapNbrColorsUsed > 0) {
			numColors = nBitmapNbrColorsUsed;
		}
		else {
			numColors = 1 << nBitmapBitCount;
		}

		if (nBitmapBitCount <= 8 && numColors > (1 << nBitmapBitCount)) {
			throw new java.io.IOException(
				"Invalid number of colors " + numColors + " for bit depth " + nBitmapBitCount);
		}

		BitmapData bitmapData;

		switch (nBitmapBitCount)
		{
			case 24: {
				/*
				 * 24 bit data.  Data in the format BGR BGR BGR
				 */
				int nPaddingLength =
					nBitmapSizeImage / nBitmapHeight - nBitmapWidth * 3;

				// Get the pixel array
				int[] aPixelData = new int[nBitmapHeight * nBitmapWidth];
				byte[] aRgbBuffer = new byte
					[((nBitmapWidth * 3) + nPaddingLength) * nBitmapHeight];

				skipBytes(inStream, nDataOffset - nBytesRead);
				IOUtil.fillBuffer(inStream, aRgbBuffer);

				// decompress the RGB
				int idx = 0;
				for (int row = 0; row < nBitmapHeight; row++)
				{
					for (int col = 0; col < nBitmapWidth; col++)
					{
						int nOffset =
							nBitmapWidth * (nBitmapHeight - row - 1) + col;

						aPixelData[nOffset] =
							((255 << 24) | // alpha
							(aRgbBuffer[idx + 2] & 0xff) << 16 | // red
							(aRgbBuffer[idx + 1] & 0xff) << 8 | // green
							(aRgbBuffer[idx + 0] & 0xff)); // blue

						idx+=3;
					}
					idx+=nPaddingLength;
				}

				bitmapData = new BitmapData(aPixelData, nBitmapWidth, nBitmapHeight, nBitmapWidth);
				break;

			}

			case 8:
			{
				/*
				 * 8 bit data.  One palette index per byte.
				 */
				int[] aPalette = new int[1 << nBitmapBitCount];

				// read palette, four bytes at a time
				byte[] aPaletteBuffer = new byte[numColors * 4];
				IOUtil.fillBuffer(inStream, aPaletteBuffer);

				int idx = 0;
				for (int n = 0; n < numColors; n++)
				{
					aPalette[n] = 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 2] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 1] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 0] & 0xff;

					idx+=4;
				}

				int nPaddingLength = ( nBitmapSizeImage / nBitmapHeight - nBitmapWidth );

				int[] aPixelData = new int[nBitmapHeight * nBitmapWidth];

				// decompress the 8bit pixels into 32bit pixels
				byte[] aPixelBuffer = new byte[(nBitmapWidth+nPaddingLength ) * nBitmapHeight];
				skipBytes(inStream, nDataOffset - nBytesRead - aPaletteBuffer.length);

				IOUtil.fillBuffer(inStream, aPixelBuffer);

				// read pixel each
				idx = 0;
				for (int row = 0; row < nBitmapHeight; row++)
				{
					for (int col = 0; col < nBitmapWidth; col++) {
						int bit = aPalette[(aPixelBuffer[idx]    ) & 0xff ];// 8 bit
						aPixelData[ nBitmapWidth * (nBitmapHeight - row - 1) + col ] = bit;
						idx++;
					}
					idx+=nPaddingLength;
				}

				bitmapData = new BitmapData(
					aPixelData, nBitmapWidth, nBitmapHeight, nBitmapWidth);
				break;
			}

			case 4:
			{
				// 4 bit data. Needs to be bit shifted.

				// read palette, four bytes at a time
				int[] aPalette = new int[1 << nBitmapBitCount];

				byte[] aPaletteBuffer = new byte[numColors * 4];
				IOUtil.fillBuffer(inStream, aPaletteBuffer);

				int idx = 0;
				for (int n = 0; n < numColors; n++)
				{
					aPalette[n] = 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 2] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 1] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 0] & 0xff;

					idx+=4;
				}

				int nPaddingLength = ( nBitmapSizeImage / nBitmapHeight - nBitmapWidth / 2 );
				if ( (nBitmapWidth%2)!=0 )
				{
					nPaddingLength--;
				}

				int nLen = (nBitmapWidth / 2+nPaddingLength) * nBitmapHeight;
				if ( (nBitmapWidth%2)!=0 )
				{
					nLen = (nBitmapWidth / 2 + 1 + nPaddingLength) * nBitmapHeight;
				}

				int[] aPixelData = new int[nBitmapHeight * nBitmapWidth];

				// decompress the 4bit pixels into 32bit pixels
				byte[] aPixelBuffer = new byte[nLen];
				skipBytes(inStream, nDataOffset - nBytesRead - aPaletteBuffer.length);

				IOUtil.fillBuffer(inStream, aPixelBuffer);

				// read pixel each
				idx = 0;
				for (int row = 0; row < nBitmapHeight; row++)
				{
					for (int col = 0; col < nBitmapWidth; col+=2)
					{
						int nOffset =
							nBitmapWidth * (nBitmapHeight - row - 1) + col;


						int bit = aPalette[(aPixelBuffer[idx] & 0xf0) >>> 4]; // high nibble
						aPixelData[nOffset ] = bit;

						if (col+1<nBitmapWidth)
						{
							// check for odd pixel count
							bit = aPalette[(aPixelBuffer[idx] & 0x0f) >>> 0]; // low nibble
							aPixelData[nOffset+1] = bit;
						}

						idx++;
					}
					idx+=nPaddingLength;
				}
				bitmapData = new BitmapData(
					aPixelData, nBitmapWidth, nBitmapHeight, nBitmapWidth);

				break;
			}

			case 1:
			{
				// 1 bit data. Needs to be bit shifted.

				// read palette, four bytes at a time
				int[] aPalette = new int[1 << nBitmapBitCount];

				byte[] aPaletteBuffer = new byte[numColors * 4];
				IOUtil.fillBuffer(inStream, aPaletteBuffer);

				int idx = 0;
				for (int n = 0; n < numColors; n++)
				{
					aPalette[n] = 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 2] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 1] & 0xff;
					aPalette[n] <<= 8;
					aPalette[n] |= aPaletteBuffer[idx + 0] & 0xff;

					idx+=4;
				}

				int nPaddingLength = ( nBitmapSizeImage / nBitmapHeight - nBitmapWidth / 8 );
				if ( (nBitmapWidth%8)!=0 )
				{
					nPaddingLength--;
				}

				int nLen = (nBitmapWidth / 8+nPaddingLength) * nBitmapHeight;
				if ( (nBitmapWidth%8)!=0 )
				{
					nLen = (nBitmapWidth / 8 + 1 + nPaddingLength) * nBitmapHeight;
				}

				int[] aPixelData = new int[nBitmapWidth * nBitmapHeight];

				// decompress the 1bit pixels into 32bit pixels
				byte[] aPixelBuffer = new byte[nLen];
				skipBytes(inStream, nDataOffset - nBytesRead - aPaletteBuffer.length);

				IOUtil.fillBuffer(inStream, aPixelBuffer);

				// read pixel each
				idx = 0;
				for (int iY = 0; iY < nBitmapHeight; iY++)
				{
					boolean isEndOfLine = false;
					for (int iX = 0; iX < nBitmapWidth && !isEndOfLine;)
					{
						for (int ibit = 7; (ibit >= 0) && !isEndOfLine; iX++, ibit--)
						{
							// check to see if end of line was reached
							if(iX >= nBitmapWidth) {
								isEndOfLine = true;
								continue;
							}

							int bit = aPalette[( (aPixelBuffer[idx] & mStatic_aBitmask[ibit]) >>> ibit)]; // 1 bit
							aPixelData[ nBitmapWidth * (nBitmapHeight - iY - 1) + iX ] = bit;
						}
						idx++;
					}
					idx+=nPaddingLength;
				}
				bitmapData = new BitmapData(
					aPixelData, nBitmapWidth, nBitmapHeight, nBitmapWidth);

				break;
			}

			default:
				throw new java.io.IOException(
					"Can't load Window BMP files with bit depth of " + nBitmapBitCount);
		}

		return bitmapData;
	}

	/**
	 * Skip the given number of bytes in the stream; nothing if not positive.
	 */
	private static void skipBytes(BufferedInputStream inStream, long n)
		throws IOException {
		while (n > 0) {
			long skipped = inStream.skip(n);
			if (skipped <= 0) {
				if (inStream.read() < 0) {
					throw new java.io.EOFException("Unexpected end of bitmap data.");
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}

	public boolean isFunctionalInCurrentRuntime() {
		// nothing stops us from reading/writing our data
		return true;
	}

	/**
	 * Writes the bitmap to the stream in the Windows BMP format: 24-bit for
	 * direct color models, otherwise 8-bit with a palette.
	 */
	public void write(BitmapData bitmapData, OutputStream outStream)
		throws java.io.IOException  , GameFrameException {

		if (bitmapData.getColorModel() instanceof DirectColorModel)
		{
			save24Bit(outStream, bitmapData);
		}
		else
		{
			save8Bit(outStream, bitmapData);
		}

	}

	public boolean canRead(BufferedInputStream inStream) throws java.io.IOException {
		inStream.mark(14 + 40 + 1);

		try {
			byte[] aFileHeader = m_abFileHeaderBuffer;
			IOUtil.fillBuffer(inStream, aFileHeader);

			// get the bit count and compression
			byte[] aInfoHeader = m_abInfoHeaderBuffer;
			IOUtil.fillBuffer(inStream, aInfoHeader);
			int nBitCount = (((aInfoHeader[15] & 0xff) << 8) | (aInfoHeader[14] & 0xff));
			int compression =
					(aInfoHeader[19] << 24 | aInfoHeader[18] << 16 | aInfoHeader[17] << 8 | aInfoHeader[16]);

			// for the test used the first two bytes, bit count and compression
			if (aFileHeader[0] == 'B' &&
						aFileHeader[1] == 'M' &&
						(nBitCount == 1 || nBitCount == 4 || nBitCount == 8
						|| nBitCount == 24) &&
						compression == NO_COMPRESSION) {
				return true;
			} else {
				return false;
			}
		} finally {
			// reset in all cases
			inStream.reset();
			inStream.mark(0);
		}
	}

	/**
	 * Map a pixel to an index to the palette, through brute force.
	 */
	private final byte mapFromPixelToPalette(int pixel, int[] aPalette)
	{
		for (int i = 0; i < aPalette.length; i++)	{
			if ((pixel & RGB_ONLY_MASK) == (aPalette[i] & RGB_ONLY_MASK)) {
				return (byte) i;
			}
		}

		// Unknown color in image. Map it to a default color.
		return (byte) 0;
	}

	/**
	 * Called every time more of the image has been created.
	 */
	public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height)
	{
		return true;
	}

	public String getName() {
		return NAME;
	}

	public String[] getFileExtensions() {
		return FILE_EXTENSIONS;
	}

	/**
	 * Save the 8Bit version of a bitmap file.
 	 */
	private void save8Bit(OutputStream outStream, BitmapData bitmapData)
		throws java.io.IOException
  {
		LittleEndianDataOutputStream intelOut =
			new LittleEndianDataOutputStream(outStream);

		int bmpWidth = bitmapData.getWidth();
		int bmpHeight = bitmapData.getHeight();

		final int bmpWidthByteCount = (((bmpWidth * 8) + 31) / 32) * 4;
		final char fileType = 0x4D42;
		final char offsetToData = 0x436;
		int length = offsetToData + (bmpWidthByteCount * bitmapData.getHeight());

		// Write the header
		intelOut.writeShort(fileType);         // File Format identifier
		intelOut.writeInt(length);             // Length
		intelOut.writeShort(0);                // Reserved
		intelOut.writeShort(0);                // Reserved
		intelOut.writeInt(offsetToData);       // Offset to data
		int dibSize = 40;
		intelOut.writeInt(dibSize);
		intelOut.writeInt(bmpWidth);           // Image Width
		intelOut.writeInt(bmpHeight);          // Image Height
		intelOut.writeShort(1);                // Number of color planes
		short bitsPerPixel = 8;
		intelOut.writeShort(bitsPerPixel);     // Bits per pixel
		intelOut.writeInt(0);                  // Compression Type (0 = none)
		intelOut.writeInt(bmpWidthByteCount * bmpHeight); // Size of Data Block
		intelOut.writeInt(0);                  // Horizontal Resolution
		intelOut.writeInt(0);                  // Vertical Resolution
		intelOut.writeInt(0);                  // Number of colors
		intelOut.writeInt(0);                  // Important colours

		// write palette
		IndexColorModel cm = (IndexColorModel) bitmapData.getColorModel();

		int[] aPalette = new int[cm.getMapSize()];
		for (int i = 0; i < cm.getMapSize(); i++)
		{
			aPalette[i] = cm.getRGB(i);
		}

		int value;
		byte blue, green, red;
		for (int idx = 0; idx < 256; idx++)
		{
			if (idx < aPalette.length)
			{
				value = aPalette[idx];
				blue = (byte) (value & 0xFF);
				value >>= 8;
				green = (byte) (value & 0xFF);
				value >>= 8;
				red = (byte) (value & 0xFF);

				intelOut.writeByte(blue);
				intelOut.writeByte(green);
				intelOut.writeByte(red);
				intelOut.writeByte(0);
			}
			else
			{
				intelOut.writeInt(0);
			}
		}

		// Get the pixel array
		int[] aPixelData = bitmapData.getPixels();

		// Write color data to file. must write upside down.
		int realWidth = bmpWidth;
		int lastRowIdx = (bmpHeight -1);
		byte[] aRow = new byte[realWidth];

		// pad the rest of the line with useless data to round to the
		// nearest four bytes.
		int numPaddingBytes = bmpWidthByteCount - realWidth;

		for (int row = lastRowIdx; row > -1; row--)
		{
			for (int col = 0; col < realWidth; col++)
			{
				aRow[col] = mapFromPixelToPalette(
					aPixelData[(row * bmpWidth) + col], aPalette);
			}

			// write the 8bit data out to the stream
			intelOut.write(aRow);

			// write the padded data out to the stream
			for (int col = 0; col < numPaddingBytes; col++)
			{
				intelOut.write(0);
			}
		}
  }
}
