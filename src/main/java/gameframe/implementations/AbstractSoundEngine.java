package gameframe.implementations;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;
import gameframe.sound.SampleStreamReader;
import gameframe.sound.SoundEngine;
import gameframe.sound.formats.OggVorbisReader;
import gameframe.sound.formats.RiffWavReader;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The part that all sound engines share: the data directory, loading sample
 * files, and the objects the engine owns, which it finalizes with itself.
 */
public abstract class AbstractSoundEngine implements SoundEngine {
	/** The class whose location the data directory is relative to. */
	protected Class m_baseDirectoryClass;

	/** The data directory; it is empty or ends with '/'. */
	protected String m_strDataDirectory = "";

	/** The samples, music and streams that this engine made and hasn't finalized yet. */
	private Vector m_ownedObjects = new Vector();

	public AbstractSoundEngine(Component focusComponent, GameFrameSettings settings) {
	}

	public void setBaseDirectoryClass(Class baseDirectoryClass) {
		m_baseDirectoryClass = baseDirectoryClass;
	}

	/**
	 * Sets the data directory. Separators become '/', and a '/' is added at
	 * the end when it is missing, so "data\sounds" becomes "data/sounds/".
	 */
	public void setDataDirectory(String strDirectoryName) {
		strDirectoryName = strDirectoryName.replace(File.separatorChar, '/').replace('\\', '/');
		if (strDirectoryName.length() > 0 && !strDirectoryName.endsWith("/")) {
			strDirectoryName += "/";
		}
		m_strDataDirectory = strDirectoryName;
	}

	/**
	 * Loads a sample file from the data directory with the first reader
	 * (WAV, Ogg Vorbis) that can read it, and makes a sample of all its data
	 * with createSample.
	 */
	public Sample loadSample(String strFileName) throws IOException, GameFrameException {
		if (m_baseDirectoryClass == null) {
			throw new GameFrameException("The class that is used to find the resource files is not set. "
				+ "Before loading any files you must set the class that resides in the "
				+ "base directory of your data directories by calling the "
				+ "setBaseDirectoryClass() method.");
		}
		strFileName = m_strDataDirectory + strFileName;
		InputStream fileStream = m_baseDirectoryClass.getResourceAsStream(strFileName);
		if (fileStream == null) {
			throw new FileNotFoundException("Couldn't load sample file " + strFileName + ".");
		}
		BufferedInputStream inStream = new BufferedInputStream(fileStream);
		SampleStreamReader[] readers = { new RiffWavReader(), new OggVorbisReader() };
		try {
			for (int i = 0; i < readers.length; i++) {
				if (readers[i].isFunctionalInCurrentRuntime() && readers[i].canRead(inStream)) {
					readers[i].open(inStream);
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int iNumRead;
					while ((iNumRead = readers[i].read(buffer, 0, buffer.length)) > 0) {
						data.write(buffer, 0, iNumRead);
					}
					return createSample(new SampleData(data.toByteArray(), readers[i].getFormat()));
				}
			}
		} finally {
			inStream.close();
		}
		throw new GameFrameException("Sample file " + strFileName + " is in no known format.");
	}

	/** Registers an object that this engine finalizes when it is finalized itself. */
	protected void add(Finalizable ownedObject) {
		m_ownedObjects.addElement(ownedObject);
	}

	/** Forgets an object; the objects call this when they are finalized. */
	public void remove(Finalizable ownedObject) {
		m_ownedObjects.removeElement(ownedObject);
	}

	/** Finalizes every object that this engine still owns. */
	public void finalize() {
		Finalizable[] ownedObjects = new Finalizable[m_ownedObjects.size()];
		m_ownedObjects.copyInto(ownedObjects);
		for (int i = 0; i < ownedObjects.length; i++) {
			ownedObjects[i].finalize();
		}
		m_ownedObjects.removeAllElements();
	}
}
