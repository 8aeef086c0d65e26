/*
 * Stand-in for the JDK-internal sun.audio.AudioDevice, which current JDKs no longer ship. Own code,
 * written from its callers in gameframe.implementations.jdk12x, playing through javax.sound.sampled.
 */
package sun.audio;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * The sound output. Each open channel plays one stream on its own line; AudioPlayer.player moves
 * the data from the streams to the lines. A channel ends when its stream ends or when it is closed.
 * Where no line can be had, openChannel says so on the console and the stream stays silent.
 */
public final class AudioDevice
{
	public static final AudioDevice device = new AudioDevice();

	/**
	 * How much sound a line holds ahead. Kept short, so that the streams are read about as fast
	 * as they are heard, and a closed channel goes silent at once.
	 */
	private static final int LINE_BUFFER_MS = 100;

	/** The open channels, by stream. */
	private Hashtable<AudioDataStream, CChannel> m_channels = new Hashtable<AudioDataStream, CChannel>();

	private AudioDevice()
	{
	}

	/**
	 * Starts playing the stream, in the format of its AudioData, on a line of its own. A stream
	 * already playing stays as it is.
	 */
	public synchronized void openChannel(AudioDataStream in)
	{
		if(m_channels.containsKey(in))
			return;

		// Makes the player thread on first use.
		AudioPlayer.player.getName();
		AudioFormat format = in.getAudioData().m_format;
		try
		{
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format, (int)(format.getFrameRate() * LINE_BUFFER_MS / 1000) * format.getFrameSize());
			line.start();
			m_channels.put(in, new CChannel(line));
			notifyAll();
		}
		catch(LineUnavailableException | IllegalArgumentException | SecurityException e)
		{
			System.out.println("AudioDevice: no line for " + format + ": " + e.getMessage());
		}
	}

	/**
	 * Stops the stream's channel at once, dropping what its line still holds.
	 */
	public synchronized void closeChannel(AudioDataStream in)
	{
		CChannel channel = m_channels.remove(in);
		if(channel != null)
			channel.m_line.close();
	}

	/**
	 * Called by the player thread: gives each line as many bytes as it takes now without blocking,
	 * and closes the channels whose stream has ended and been heard. Waits while no channel is
	 * open.
	 */
	synchronized void play() throws InterruptedException
	{
		while(m_channels.isEmpty())
			wait();

		for(Iterator<Map.Entry<AudioDataStream, CChannel>> it = m_channels.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<AudioDataStream, CChannel> entry = it.next();
			if(!entry.getValue().feed(entry.getKey()))
			{
				it.remove();
				entry.getValue().m_line.close();
			}
		}
	}

	/**
	 * A line and the bytes read for it that don't yet make up a whole frame.
	 */
	private static class CChannel
	{
		SourceDataLine m_line;
		byte[] m_abBuffer;
		int m_iKept;
		boolean m_fEnded;

		CChannel(SourceDataLine line)
		{
			m_line = line;
			m_abBuffer = new byte[line.getBufferSize()];
		}

		/**
		 * Returns false once the stream has ended and the line has played all it was given.
		 */
		boolean feed(AudioDataStream in)
		{
			if(m_fEnded)
				return m_line.available() < m_line.getBufferSize();

			int frameSize = m_line.getFormat().getFrameSize();
			int free = Math.min(m_line.available(), m_abBuffer.length);
			if(free - m_iKept < frameSize)
				return true;
			int read = in.read(m_abBuffer, m_iKept, free - m_iKept);
			if(read < 0)
			{
				m_fEnded = true;
				return true;
			}
			int total = m_iKept + read;
			int whole = total - total % frameSize;
			m_line.write(m_abBuffer, 0, whole);
			m_iKept = total - whole;
			System.arraycopy(m_abBuffer, whole, m_abBuffer, 0, m_iKept);
			return true;
		}
	}
}
