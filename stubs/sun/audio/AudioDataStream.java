/*
 * Stand-in for the JDK-internal sun.audio.AudioDataStream, which current JDKs no longer ship. Own
 * code, written from its callers in gameframe.implementations.jdk12x.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

/**
 * Reads the samples of an AudioData once, from the start to the end. Hand it to
 * AudioDevice.device.openChannel to hear it; mark and reset rewind it as on any
 * ByteArrayInputStream.
 */
public class AudioDataStream extends ByteArrayInputStream
{
	private AudioData m_data;

	public AudioDataStream(AudioData data)
	{
		super(data.m_abBuffer);
		m_data = data;
	}

	AudioData getAudioData()
	{
		return m_data;
	}
}
