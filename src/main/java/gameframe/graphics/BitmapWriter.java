package gameframe.graphics;

import gameframe.GameFrameException;
import gameframe.io.FileFormat;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a bitmap file format.
 */
public interface BitmapWriter extends FileFormat {
	public boolean canWrite(BitmapData bitmapData);

	public void write(BitmapData bitmapData, OutputStream outStream) throws IOException, GameFrameException;

	public boolean isFunctionalInCurrentRuntime();
}
