package gameframe.sound;

import gameframe.GameFrameException;
import gameframe.implementations.Finalizable;

import java.io.IOException;

/**
 * A stream of PCM data that is played as it is written.
 */
public interface SampleOutputStream extends Finalizable {
	public PCMFormat getFormat();

	public void start();

	public void stop();

	public boolean isPlaying();

	/** Returns the size of the buffer in bytes. */
	public int getBufferSize();

	/** Returns how many bytes can be written without blocking. */
	public int available();

	/** Waits until the written data has been played. */
	public void drain();

	/** Throws away the data that hasn't been played yet. */
	public void flush();

	/** Writes data and returns how many bytes were written. */
	public int write(byte[] data, int length) throws GameFrameException, IOException;

	public void setVolume(float volume);

	public float getVolume();

	public boolean isVolumeControllable();
}
