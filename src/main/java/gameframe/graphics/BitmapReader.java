package gameframe.graphics;

import gameframe.GameFrameException;
import gameframe.io.FileFormat;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads a bitmap file format.
 */
public interface BitmapReader extends FileFormat {
	/** Tells whether the stream holds this format; the stream is reset afterwards. */
	public boolean canRead(BufferedInputStream inStream) throws IOException;

	public BitmapData read(BufferedInputStream inStream) throws IOException, GameFrameException;

	public boolean isFunctionalInCurrentRuntime();
}
