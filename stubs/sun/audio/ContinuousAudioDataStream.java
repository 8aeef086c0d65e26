/*
 * Stand-in for the JDK-internal sun.audio.ContinuousAudioDataStream, which current JDKs no longer
 * ship. Own code, written from its callers in gameframe.implementations.jdk12x; it is not final,
 * because jdk12x.CSoundStream extends it and serves every read itself.
 */
package sun.audio;

/**
 * Reads the samples of an AudioData over and over: at the end it starts again at the beginning,
 * so a channel playing it loops until it is closed.
 */
public class ContinuousAudioDataStream extends AudioDataStream
{
	public ContinuousAudioDataStream(AudioData data)
	{
		super(data);
	}

	public synchronized int read()
	{
		if(pos >= count)
			pos = 0;
		return super.read();
	}

	public synchronized int read(byte[] buffer, int offset, int length)
	{
		if(pos >= count)
			pos = 0;
		return super.read(buffer, offset, length);
	}
}
