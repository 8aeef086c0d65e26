package gameframe.sound;

import gameframe.GameFrameException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * Plays samples, music and streams of PCM data.
 */
public interface SoundEngine {
	public String getName();

	public String getDescription();

	/** Returns the PCMFormats that the engine plays. */
	public Vector getSupportedFormats();

	public Sample createSample(SampleData data) throws GameFrameException;

	/** Loads a sample file from the data directory of the base directory class. */
	public Sample loadSample(String strFileName) throws IOException, GameFrameException;

	public Music loadMusic(String strFileName) throws FileNotFoundException, GameFrameException;

	public SampleOutputStream getSampleOutputStream(PCMFormat pcmFormat, int bufferSizeMs) throws GameFrameException;

	/** Sets the class relative to which the data files are found. */
	public void setBaseDirectoryClass(Class baseDirectoryClass);

	/** Sets the directory, relative to the base directory class, that holds the data files. */
	public void setDataDirectory(String strDirectoryName);

	public void finalize();
}
