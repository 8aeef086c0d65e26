/*
 * Stand-in for the JDK-internal sun.audio.AudioData, which current JDKs no longer ship. Own code,
 * written from its callers in gameframe.implementations.jdk12x; it holds only what they use.
 */
package sun.audio;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * A sound held in memory, ready to be played through AudioDevice. The bytes given are a RIFF/WAVE
 * file (header plus samples); bytes without a header are taken as 8 kHz mono µ-law. Either way the
 * samples are kept as PCM, in the format the header gives.
 */
public class AudioData
{
	/** Format of raw bytes that carry no header. */
	private static final AudioFormat ULAW_8KHZ_MONO = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);

	/** Format of m_abBuffer, always PCM. */
	AudioFormat m_format;
	/** The samples, without the header. */
	byte[] m_abBuffer;

	public AudioData(byte[] buffer)
	{
		try
		{
			AudioInputStream in;
			try
			{
				in = AudioSystem.getAudioInputStream(new ByteArrayInputStream(buffer));
			}
			catch(UnsupportedAudioFileException e)
			{
				in = new AudioInputStream(new ByteArrayInputStream(buffer), ULAW_8KHZ_MONO, buffer.length);
			}
			AudioFormat.Encoding encoding = in.getFormat().getEncoding();
			if(!encoding.equals(AudioFormat.Encoding.PCM_SIGNED) && !encoding.equals(AudioFormat.Encoding.PCM_UNSIGNED))
				in = AudioSystem.getAudioInputStream(AudioFormat.Encoding.PCM_SIGNED, in);
			m_format = in.getFormat();
			m_abBuffer = in.readAllBytes();
		}
		catch(IOException e)
		{
			// Only a broken header fails a read from memory: the sound is then silent.
			m_format = new AudioFormat(8000, 16, 1, true, false);
			m_abBuffer = new byte[0];
		}
	}
}
