package gameframe.implementations;

import gameframe.sound.PCMFormat;
import gameframe.sound.SampleOutputStream;

/**
 * A SampleOutputStream that a sound engine hands out when it can't open a
 * stream on the sound device. Like the real streams it takes data only
 * between start() and stop(), but it throws the data away at once, so its
 * whole buffer is always free.
 */
public class NullSampleOutputStream implements SampleOutputStream {
	/** The engine that owns this stream; finalize removes it there. */
	private AbstractSoundEngine m_soundEngine;
	private PCMFormat m_format;
	private int m_iBufferSize;
	private boolean m_fPlaying;
	private float m_volume = 1.0f;

	public NullSampleOutputStream(AbstractSoundEngine soundEngine, PCMFormat format, int bufferSize) {
		m_soundEngine = soundEngine;
		m_format = format;
		m_iBufferSize = bufferSize;
	}

	public PCMFormat getFormat() {
		return m_format;
	}

	public void start() {
		m_fPlaying = true;
	}

	public void stop() {
		m_fPlaying = false;
	}

	public boolean isPlaying() {
		return m_fPlaying;
	}

	public int getBufferSize() {
		return m_iBufferSize;
	}

	public int available() {
		return m_iBufferSize;
	}

	public void drain() {
	}

	public void flush() {
	}

	public int write(byte[] data, int length) {
		return m_fPlaying ? length : 0;
	}

	public void setVolume(float volume) {
		m_volume = volume;
	}

	public float getVolume() {
		return m_volume;
	}

	public boolean isVolumeControllable() {
		return false;
	}

	public void finalize() {
		if (m_soundEngine != null) {
			m_soundEngine.remove(this);
			m_soundEngine = null;
		}
	}
}
