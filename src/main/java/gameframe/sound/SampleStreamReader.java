package gameframe.sound;

import gameframe.GameFrameException;
import gameframe.io.FileFormat;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Reads a sound file format as a stream of PCM data.
 */
public interface SampleStreamReader extends FileFormat {
	public boolean isFunctionalInCurrentRuntime();

	/** Tells whether the stream holds this format; the stream is reset afterwards. */
	public boolean canRead(BufferedInputStream inStream) throws IOException;

	public void open(BufferedInputStream inStream) throws IOException, GameFrameException;

	/** Reads PCM data and returns how many bytes were read, or -1 at the end. */
	public int read(byte[] buffer, int offset, int length) throws IOException;

	public PCMFormat getFormat();
}
