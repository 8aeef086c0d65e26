package gameframe.sound;

import gameframe.GameFrameException;

import java.io.IOException;

/**
 * Loads and plays samples.
 */
public interface SoundEngine {
	public Sample createSample(SampleData data) throws GameFrameException;

	/** Loads a sample file from the data directory of the base directory class. */
	public Sample loadSample(String strFileName) throws IOException, GameFrameException;

	/** Sets the class relative to which the data files are found. */
	public void setBaseDirectoryClass(Class baseDirectoryClass);

	/** Sets the directory, relative to the base directory class, that holds the data files. */
	public void setDataDirectory(String strDirectoryName);

	public void finalize();
}
