package gameframe.graphics.formats;

import com.rentefen.image.png.PngImage;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapReader;
import gameframe.io.IOUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.Enumeration;

public class RentefenPNGFormat implements BitmapReader
{
	public static byte[] MAGIC_BYTES = { -119, 80, 78, 71, 13,10, 26, 10 };

	private static final int FILE_SIGNATURE_LENGTH = MAGIC_BYTES.length;

	private static final String NAME = "PNG";
	private static final String DESCRIPTION = "Portable Network Graphics Specification 1.2";
	private static final String[] FILE_EXTENSIONS = new String[]
	{
		"png"
	};

	private int m_interlaceType;


	public String getDescription() {
		return DESCRIPTION;
	}

	public BitmapData read(BufferedInputStream inStream)
		throws java.io.IOException, GameFrameException {
		inStream.mark(0);

		PngImage png = new PngImage(inStream);

		// PngImage will take decoded output and set it appropriately
		// on the consumer GFImageConsumer class
		GFImageConsumer imageConsumer = new GFImageConsumer();
		png.startProduction(imageConsumer);


		BitmapData bitmapData = imageConsumer.getBitmapData();
		if(bitmapData == null) {
			String strErrors = "PNG Loading Failed:\n";

			Enumeration errors = png.getErrors();
			while(errors.hasMoreElements()) {
				strErrors = strErrors + "" + errors.nextElement() + "\n";
			}

			throw new IOException(strErrors);
		}

		png.removeConsumer(imageConsumer);

		// drop references and request a collection
		png = null;
		imageConsumer = null;
		System.gc();

		return bitmapData;
	}

	public boolean isFunctionalInCurrentRuntime() {
		try
		{
			m_interlaceType = 0;

			// if got to here then loaded ok
			return true;
		}
		catch (NoClassDefFoundError ncdfe)
		{
			// if the PngImage class doesn't exist.
		}
		catch (Exception anyException)
		{
			// any exception means cannot use reader
		}
		catch (Error anyError)
		{
			// any error condition, like class version issues..
		}

		return false;
	}

	public boolean canRead(BufferedInputStream inStream) throws java.io.IOException {
		inStream.mark(FILE_SIGNATURE_LENGTH + 1);

		try {
			byte[] aFileSignature = new byte[FILE_SIGNATURE_LENGTH];
			IOUtil.fillBuffer(inStream, aFileSignature);

			return aFileSignature[0]==MAGIC_BYTES[0] &&
							aFileSignature[1]==MAGIC_BYTES[1] &&
							aFileSignature[2]==MAGIC_BYTES[2] &&
							aFileSignature[3]==MAGIC_BYTES[3] &&
							aFileSignature[4]==MAGIC_BYTES[4] &&
							aFileSignature[5]==MAGIC_BYTES[5] &&
							aFileSignature[6]==MAGIC_BYTES[6] &&
							aFileSignature[7]==MAGIC_BYTES[7];
		} finally {
			// reset the stream to the mark position so other readers can
			// resume from their mark position (at the file's start)
			inStream.reset();
		}
	}

	public String getName() {
		return NAME;
	}

	public String[] getFileExtensions() {
		return FILE_EXTENSIONS;
	}

}
