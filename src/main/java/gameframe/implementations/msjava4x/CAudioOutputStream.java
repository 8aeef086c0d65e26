package gameframe.implementations.msjava4x;

import com.ms.com.ComLib;
import com.ms.directX.DSBCaps;
import com.ms.directX.DSCursors;
import com.ms.directX.DirectSoundBuffer;

import gameframe.GameFrameException;
import gameframe.sound.PCMFormat;
import gameframe.sound.SampleOutputStream;

import java.io.IOException;

/** Class for usage w/ msjava API. */
public class CAudioOutputStream implements SampleOutputStream
{
    /** The directsound buffer used for buffering between application and soundcard. */
    private DirectSoundBuffer m_dsBuffer = null;

    /** The PCM format.
     * Returned from getFormat().
     * @see gameframe.sound.SampleOutputStream#getFormat
     */
    private PCMFormat m_format = null;


    /**
     * Next byte offset to write in the circular buffer, always within 0 to m_iBufferSize-1 after
     * each write.
     */
    private int m_iWriteIdx = 0;
    private int m_iBufferSize;
    private DSCursors m_dsCursors = new DSCursors();

    /**
     * m_fPlaying is set by start() and gates write(). m_fFilledOnceAndStarted records that looping
     * playback of the DirectSound buffer has begun.
     */
    private boolean m_fFilledOnceAndStarted = false, m_fPlaying = false;

    // local copy of the whole sound buffer
    private byte[] m_abTemp = null;

    /**
     * Byte value that represents silence for the current sample format, used by flush().
     */
    private byte m_bSilence;

    /** The volume level of this sampleoutputstream. */
    private float m_flVolume;

    private CSoundEngine m_soundEngine;

    /** For a busy wait in drain().
     * Used to determine if we are waiting for the play cursor to
     * looparound the buffer before doing the busy wait
     * for it to play the last samples.
     */
    private boolean m_drainRequiresLoopAround = false;

    private boolean m_fIsDraining = false;

    /** Size of playback buffer specified in milliseconds.
     * Used to get the amount of time we should sleep between checking
     * busy wait cursor in drain()
     */
    private int m_lengthInMs;

    /**
     * Resets both cursors to 0, so the next write() must satisfy the start-up threshold again
     * before playback resumes.
     */
    public synchronized void stop()
    {
        m_dsBuffer.stop();
        m_dsBuffer.setCurrentPosition(0);
        m_iWriteIdx = 0;
        m_fFilledOnceAndStarted = false;
    }

    public int getBufferSize()
    { return m_iBufferSize; }

    private boolean m_fBufferFull = false;

    /** Determines if the audio buffer is considered
     * in a state that it can start playback.
     * @return True if the audio buffer is considered
     * in a state that it can start playback.
     */
    private boolean isReadyForPlayback()
    {
        // if the buffer is less than half full, don't start playing
        if(available() >= m_iBufferSize / 2)
            return false;

        return true;
    }

    public String toString()
    { return getClass().getName()+". MSJava 4.x implementation of SampleOutputStream."; }

    /** Get the format of this OutputStream.
     * The format might be unavailable until the start() method
     * of the OutputStream has been called.
     * @return The current format of this output stream.
     */
    public PCMFormat getFormat()
    { return m_format; }

    /** Blocks until all data in the sample buffer has been sent over the audiolink.
     * Useful if you need to be sure that all audio produced by calling write has
     * been sent to the audio device before continuing. But remember that
     * the audiolines always have a delay because of their buffer.
     * There might still be several milliseconds of audio to just after
     * this method returns. Also note that if the stream is stopped after
     * a stream is drained, the audio buffers and hardware might both still
     * contain audioData.
     * @see javax.sound.sampled.SourceDataLine#drain
     * @see gameframe.sound.SampleOutputStream#stop
     */
    public void drain()
    {
        m_fIsDraining = true;
        // Bytes still queued, computed as the buffer size minus the free space.
        int iData = m_iBufferSize - available();
        // Write index behind the play cursor means the play cursor must first wrap past the buffer
        // end before it can pass the write index.
        m_drainRequiresLoopAround = m_iWriteIdx < m_dsCursors.play;

        // if we need to wait for playback
        if(iData > 0)
        {
            // start looping playback if the start-up threshold was never reached
            if(!m_fFilledOnceAndStarted)
            {
                m_dsBuffer.play(DirectSoundBuffer.DSBPLAY_LOOPING);
                m_fFilledOnceAndStarted = true;
            }

            // get the current position in the playback buffer
            // block until we reach the writeIdx position
            // (handle looparound).
            while(m_drainRequiresLoopAround || m_dsCursors.play < m_iWriteIdx)
            {
                if(m_dsCursors.play < m_iWriteIdx)
                {
                    m_drainRequiresLoopAround = false;
                }

                try
                { Thread.currentThread().sleep(m_lengthInMs / 4); }
                catch(InterruptedException sleepInterrupted)
                {}

                // get current status for play and write cursors
                m_dsBuffer.getCurrentPosition(m_dsCursors);
            }
        }

        m_fIsDraining = false;

        // stop playback and force writecursor and playcursor to position 0
        stop();
    }


    CAudioOutputStream(CSoundEngine soundEngine, PCMFormat format, DirectSoundBuffer dsBuffer)
    {
        m_soundEngine = soundEngine;
        m_format = format;
        m_dsBuffer = dsBuffer;

        // get the buffer size of the audiofactory hardware buffer
        // we need this data for calculating free buffer room,
        // since the cursors are absolute byte positions
        // and doesn't "tell" how many bytes which
        // we can write before "blocking"
        DSBCaps caps = new DSBCaps();
        m_dsBuffer.getCaps(caps);
        m_iBufferSize = caps.bufferBytes;
        m_abTemp = new byte[m_iBufferSize];
        // get length of buffer in ms.
        m_lengthInMs = (int)(((long)m_iBufferSize * 1000) / format.averageBytesPerSecond);

        setSilenceData();
    }

    public int available()
    {
        int iFreeSpace = 0;
        m_dsBuffer.getCurrentPosition(m_dsCursors);

        // Play cursor ahead of the write index: free space is the gap between them, for example
        // play 300 and write 100 gives 200 in a 1000-byte buffer.
        if(m_iWriteIdx < m_dsCursors.play)
            iFreeSpace = m_dsCursors.play - m_iWriteIdx;
        else{
            // Otherwise the free space wraps around, for example write 300 and play 100 gives
            // 700+100=800. Equal cursors count as a fully free buffer.
            iFreeSpace = (m_iBufferSize - m_iWriteIdx) + m_dsCursors.play;
        }

        return iFreeSpace;
    }

    public void setVolume(float newVolume)
    {
        // check boundaries
        if(newVolume > 1.0f)
            newVolume = 1.0f;
        if(newVolume < 0.0f)
            newVolume = 0.0f;

        // set the volume
        m_flVolume = newVolume;

        // convert to the DirectSound attenuation range
        int dsVolume = -(int)((1.0f - newVolume) * 10000);

        // set the volume
        m_dsBuffer.setVolume(dsVolume);
    }

    public float getVolume()
    { return m_flVolume; }

    /** Passes as much as possible of the byte buffer to the audio device's
     * internal buffer.
     * @param abBuffer Data to be inserted into this output stream.
     * @param length Number of bytes to write.
     * @return The number of bytes that's been added to the buffer.
     * @throws GameFrameException A problem occured with the audio line.
     * @throws IOException General I/O problem.
     */
    public int write(byte[] abBuffer, int length)
    throws GameFrameException, IOException
    {
        // return immediately if we're draining, i.e. waiting
        // for the audio to stop.
        if(m_fIsDraining)
            return 0;

        // Nothing is accepted before start() or for non-positive lengths, and the call returns 0.
        if(m_fPlaying && length > 0)
        {
            int iFreeSpace = available();

            // check boundaries
            length = length > iFreeSpace - 1 ? iFreeSpace - 1 : length;


            // boolean that determines if this write reached the end of the buffer,
            // checked later to determine if we can start playback.
            boolean fBufferFilled = false;

            // see if we need to make two copies, i.e
            // if the length goes outside the buffer's end.
            if(m_iWriteIdx+length > m_iBufferSize)
            {
                // calculate the length of each block of data to be copied
                int iLength1 = (m_iBufferSize - m_iWriteIdx);
                // Write spills past the end, for example 100 bytes at index 950 of 1000 gives 50
                // bytes at the end and 50 at the start.
                int iLength2 = length - iLength1;

                // copy one block of data until the end of the buffer on the current position
                System.arraycopy(abBuffer, 0, m_abTemp, m_iWriteIdx, iLength1);

                // copy the remaining block to the beginning of the buffer
                System.arraycopy(abBuffer, iLength1, m_abTemp, 0, iLength2);

                // update the write pointer
                m_iWriteIdx = iLength2;
            }
            else
            {
                // copy data to samplebuffer
                System.arraycopy(abBuffer, 0, m_abTemp, m_iWriteIdx, length);
                m_iWriteIdx += length;

                // set flag if buffer was filled
                fBufferFilled = m_iWriteIdx >= m_iBufferSize;

                // wrap the write pointer in samplebuffer
                m_iWriteIdx %= m_iBufferSize;
            }

            // The whole local copy is uploaded on every write, not just the new bytes.
            m_dsBuffer.writeBuffer(0, m_abTemp.length, m_abTemp, 0);

            // start playback if we're not playing,
            // and the buffer is considered ready.
            if(!m_fFilledOnceAndStarted)
            {
                // is buffer ready for playback?
                if(!isReadyForPlayback() && !fBufferFilled)
                    return length;

                // Looping playback repeats the circular buffer until stop() is called.
                m_dsBuffer.play(DirectSoundBuffer.DSBPLAY_LOOPING);
                m_fFilledOnceAndStarted = true;
            }

            return length;
        }

        return 0;
    }


    public boolean isPlaying()
    {
        return m_fPlaying;
    }


    public synchronized void start()
    {
        m_fPlaying = true;
    }


    /** Calls release on the DirectSoundBuffer object. */
    public void finalize()
    {
        if(m_dsBuffer != null)
        {
            // stop the buffer, to make sure driver fields
            // dump this memory.
            m_dsBuffer.stop();

            // call release on the buffer, to get the memory back
            ComLib.release(m_dsBuffer);
            m_dsBuffer = null;
        }

        if(m_soundEngine != null)
        {
            // Unregisters from the owning sound engine once the DirectSound buffer has been
            // released.
            m_soundEngine.remove(this);
            m_soundEngine = null;
        }
    }


    /** Sets the m_bSilence field based on the value in m_format. */
    private final void setSilenceData()
    {
        // default silence value
        m_bSilence = 0;

        if(m_format != null)
        {
            // 8-bit PCM is unsigned, with its midpoint 128 stored as byte -128. 16-bit PCM is
            // signed, with silence at 0.
            if(m_format.bitsPerSample == 8)
                m_bSilence = -128;
            else if(m_format.bitsPerSample == 16)
                m_bSilence = 0;
        }
    }


    /** Writes silence over the buffer. */
    public void flush()
    {
        // fill the whole local buffer with silence
        for(int c=0;c<m_abTemp.length;c++)
            m_abTemp[c] = m_bSilence;

        // write as much as possible by just writing (length) of data.
        try
        { write(m_abTemp, m_abTemp.length); }
        catch(Throwable t_job) {}
    }


    public boolean isVolumeControllable()
    {
        return true;
    }
}
