package gameframe.implementations;

import gameframe.sound.PCMFormat;
import gameframe.sound.SampleOutputStream;

/**
 * A SampleOutputStream that a sound engine hands out when it can't open a
 * stream on the sound device: it plays nothing.
 */
public class NullSampleOutputStream implements SampleOutputStream {
	/** The engine that owns this stream; finalize removes it there. */
	private AbstractSoundEngine m_soundEngine;

	public NullSampleOutputStream(AbstractSoundEngine soundEngine, PCMFormat format, int bufferSize) {
		m_soundEngine = soundEngine;
	}

	public void finalize() {
		if (m_soundEngine != null) {
			m_soundEngine.remove(this);
			m_soundEngine = null;
		}
	}
}
