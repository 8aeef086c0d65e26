package gameframe.implementations.jdk12x;

import gameframe.sound.PCMFormat;

/**
 * Ring buffer stream. The decoy buffer only satisfies the superclass; every read is served from
 * m_abBuffer.
 */
public class CSoundStream extends sun.audio.ContinuousAudioDataStream
{
	private Object m_buffLock = new Object();
	
	private int m_bufferSize;
	private byte[] m_abBuffer; 
	/**
	 * Equal indices mean empty unless m_fBufferFull is set.
	 */
	private int m_readIdx = 0;
	private int m_writeIdx = 0;
	
	private float m_volume = 1.0f;
	private int m_siftAmount = 0;
	
	private PCMFormat m_format;
	private Thread m_drainWaiterThread;
	private boolean m_drainRequiresLoopAround = false;
	private boolean m_fBufferFull = false;
	private byte m_bSilence;
			
	private int m_lengthInMs;
	
	public CSoundStream(byte[] decoyBuffer, byte[] buffer, PCMFormat format)
	{
		super(new sun.audio.AudioData(decoyBuffer));
		m_format = format;
		m_abBuffer = buffer;
		m_bufferSize = buffer.length;

		// Buffer length in ms plus one extra second of slack.
		m_lengthInMs = ((m_bufferSize / format.averageBytesPerSecond) * 1000) + 1000;
		setSilenceData();
	}
	
	boolean isReadyForPlayback()
	{
		// Compares the write index, not the byte count, against half the buffer.
		return m_fBufferFull || m_writeIdx >= (m_bufferSize/2);
	}
	
	public int availableForWriting()
	{
		// IF BUFFER IS FULL, NOTHING CAN BE WRITTEN
		if(m_fBufferFull)
			return 0;

		int freeSpace = 0;
		
		int read = 0;
		int write = 0;
		
		synchronized(m_buffLock)
		{
			read = m_readIdx;
			write = m_writeIdx;
		}

		if(write < read)
		{
			freeSpace = read - write;
		}
		else
		{
			// Covers equal indices when not full (the whole buffer is free) and the wrapped case,
			// e.g. size 100, read 20, write 70 gives 50.
			freeSpace = m_bufferSize - write + read;
		}
		
		if(freeSpace < 0)
			freeSpace = 0;
		
		return freeSpace;
	}
	
	public void drain(Thread drainWaiterThread)
	{
		// If there is any data to be played
		// start thread sleeping right away
		// while the AudioDataStream is draining
		// the samples to the speakers
		int remaining = availableForReading();
		synchronized(m_buffLock)
		{
			// If the writer is behind the reader, or the buffer is full, the reader must wrap past
			// the end before it can catch up.
			m_drainRequiresLoopAround = m_writeIdx < m_readIdx || m_fBufferFull;
			m_drainWaiterThread = drainWaiterThread;
		}
		if(remaining > 0)
		{
			try
			{
				// Maximum wait. read() interrupts this sleep once playback reaches the write
				// position.
				Thread.sleep(m_lengthInMs);
				System.out.println("Drain waiter slept enough");
			}
			catch(InterruptedException e)
			{
				System.out.println("Drain waiter interrupted");
			}
		}
		m_drainWaiterThread = null;
	}
	
	/**
	 * Overwrites the contents with silence but leaves both indices unchanged.
	 */
	public void flush()
	{
		synchronized(m_buffLock)
		{
			for(int i=0; i<m_bufferSize; ++i)
				m_abBuffer[i] = m_bSilence;
		}
	}
	
	public int write(byte[] aBuffer, int iLength)
	{
		// if buffer is full, fail
		if(m_fBufferFull)
		{
			return 0;
		}
		// if nothing to write, return immediately
		if(iLength <= 0)
			return 0;

		int free = availableForWriting();
		// Short writes are truncated to the free space. The caller must check the returned count.
		if( free < iLength)
			iLength = free;

		// Writes never exceed the free space, so landing on the read index means the buffer is
		// full. That is checked under the lock that moves the write index.
		// if the write passes the buffer end, wrap around
		if(m_writeIdx + iLength > m_bufferSize)
		{
			synchronized(m_buffLock)
			{
				// amount to be written until
				// buffer end
				int iLength1 = m_bufferSize - m_writeIdx;
				// amount to be written from start
				int iLength2 = iLength - iLength1;

				// write sound data from sound engine buffer
				// to this sound buffer.
				// First, from current write pos until end
				System.arraycopy(aBuffer, 0, m_abBuffer, m_writeIdx, iLength1);
				// Then from start again
				System.arraycopy(aBuffer, iLength1, m_abBuffer, 0, iLength2);

				m_writeIdx = iLength2;
				m_writeIdx %= m_bufferSize;
				if(m_writeIdx == m_readIdx)
					m_fBufferFull = true;
			}
		}
		else 
		{
			synchronized(m_buffLock)
			{
				System.arraycopy(aBuffer, 0, m_abBuffer, m_writeIdx, iLength);
				m_writeIdx += iLength;
				m_writeIdx %= m_bufferSize;
				if(m_writeIdx == m_readIdx)
					m_fBufferFull = true;
			}
			
		}
		
		return iLength;
		
	}
	
	public void setVolume(float volume)
	{
		m_volume = volume;
		
		if(m_format.bytesPerSample == 1)
		{
			// E.g. volume 0.5 shifts 8-bit samples by 4 and 16-bit samples by 8. Volume 0 shifts
			// out every bit.
			m_siftAmount = (int)((1.0f - volume) * 8);
		}
		else
		{
			m_siftAmount = (int)((1.0f - volume) * 16);
		}
	}
	
	public int availableForReading()
	{
		
		int fullSpace = 0;
		int read = m_readIdx;
		int write = m_writeIdx;
		
		if(write < read || m_fBufferFull)
		{
			// E.g. size 100, read 80, write 20 gives 40 readable bytes.
			fullSpace = m_bufferSize - (read - write);
		}
		else
			fullSpace = write - read;
		
		return fullSpace;
	}
	
	

	public int read()
	{
		// Same drain check as in read(byte[], int, int).
		Thread drainWaiter = m_drainWaiterThread;
		if(drainWaiter != null)
		{
			if(m_readIdx < m_writeIdx)
			{
				// read position is behind write position again
				m_drainRequiresLoopAround = false;
			}
			
		    // Notify drain waiter when the read position has caught up
		    // with the write position and no loop around is pending
		    if(!m_drainRequiresLoopAround && m_readIdx >= m_writeIdx )
		    {
		    	drainWaiter.interrupt();
		    	m_drainWaiterThread = null;
		    }
		}

		byte value = 0;
		synchronized(m_buffLock)
		{
			if(m_readIdx == m_writeIdx && !m_fBufferFull)
				return 0;
			value = m_abBuffer[m_readIdx++];
			m_readIdx %= m_bufferSize;
			m_fBufferFull = false;
		}
		return value & 0xFF;
	}

	
	public int read(byte[] buffer)
	{
		return read(buffer, 0, buffer.length);
	}
	
	public int read(byte[] buffer, int startOffset, int length)
	{
		Thread drainWaiter = m_drainWaiterThread;
		if(drainWaiter != null)
		{
			if(m_readIdx < m_writeIdx)
			{
				// read position is behind write position again
				m_drainRequiresLoopAround = false;
			}
			
		    // Notify drain waiter when the read position has caught up
		    // with the write position and no loop around is pending
		    if(!m_drainRequiresLoopAround && m_readIdx >= m_writeIdx )
		    {
		    	drainWaiter.interrupt();
		    	m_drainWaiterThread = null;
		    }
		}
		
		int siftAmount = m_siftAmount;
		int numBytesInBuffer = availableForReading();
		int usedEndOfBuffer;
		
		// Returns silence at full length so the audio device keeps being fed during an underrun.
		if(numBytesInBuffer == 0)
		{
			// save time: fill buffer immediately with
			// empty bytes when nothing to read
			for(int i=0; i<length; ++i)
				buffer[startOffset + i] = 0;
			drainWaiter = m_drainWaiterThread;
			if(drainWaiter != null)
			{
				drainWaiter.interrupt();
				m_drainWaiterThread = null;
			}
			return length;
		}
		int arrayCopySize = length > numBytesInBuffer ? numBytesInBuffer : length;

		// Should wrap around?
		if(m_readIdx + arrayCopySize > m_bufferSize)
		{
			// E.g. size 100, readIdx 95, 10 bytes to copy: 5 come from the end, 5 from the start,
			// and readIdx becomes 5.
			usedEndOfBuffer = m_bufferSize - m_readIdx;
			int usedStartOfBuffer = arrayCopySize - usedEndOfBuffer;

			synchronized(m_buffLock)
			{

				System.arraycopy(m_abBuffer, m_readIdx, buffer, startOffset, usedEndOfBuffer);
				System.arraycopy(m_abBuffer, 0, buffer, startOffset + usedEndOfBuffer, usedStartOfBuffer);

				m_readIdx = usedStartOfBuffer;
				m_fBufferFull = false;
			}
		}
		else
		{
			synchronized(m_buffLock)
			{
				System.arraycopy(m_abBuffer, m_readIdx, buffer, startOffset, arrayCopySize);
				m_readIdx += arrayCopySize;

				m_readIdx %= m_bufferSize;
				
				m_fBufferFull = false;
			}
		}
		
		// Lower the volume by shifting the copied samples
		if(siftAmount != 0)
		{
			if(m_format.bytesPerSample == 1)
			{
				for(int i=startOffset; i<startOffset + arrayCopySize; ++i)
				{
					buffer[i] >>= siftAmount;
				}
			}
			else
			{
				if(m_format.fBigEndian)
				{
					for(int i=startOffset; i<startOffset + arrayCopySize; i+=2)
					{
						// Each 16-bit sample is rebuilt from two bytes in stream order, shifted,
						// then split back into those bytes.
						int value = buffer[i] << 8 | (buffer[i+1] & 0xFF);
						value >>>= siftAmount;
						buffer[i] = (byte)(value >> 8);
						buffer[i+1] = (byte)(value & 0xFF);
					}
				}
				else
				{
					for(int i=startOffset; i<startOffset + arrayCopySize; i+=2)
					{
						int value = buffer[i] & 0xFF | (buffer[i+1] << 8);
						value >>= siftAmount;
						buffer[i] = (byte)(value & 0xFF);
						buffer[i+1] = (byte)(value >> 8);
					}
	
				}
			}
		}

		return arrayCopySize;
	}
	
	public void close()
	{
	}
	
	/**
	 * No-op. reset() empties the buffer, whatever was marked.
	 */
	public void mark(int readlimit)
	{
	}
	
	public boolean markSupported()
	{
		return true;
	}
	
	public void reset()
	{
		synchronized(m_buffLock)
		{
			m_readIdx = 0;
			m_writeIdx = 0;
			m_fBufferFull = false;
		}
	}
	
	public long skip(long numBytes)
	{
		synchronized(m_buffLock)
		{
			// Wraps modulo the buffer size and reports the full requested count as skipped.
			m_readIdx = (int)((m_readIdx + numBytes) % m_bufferSize);
		}
		return numBytes;
	}
	
	public void finalize()
	{
	}
	
	private final void setSilenceData()
	{
		m_bSilence = 0;
		if (m_format != null)
		{
			if (m_format.bitsPerSample == 8)
				m_bSilence = (byte) 0x80;
			else if (m_format.bitsPerSample == 16)
				m_bSilence = 0;
		}
	}

}
