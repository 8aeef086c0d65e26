package gameframe.implementations.jdk12x;

import gameframe.sound.PCMFormat;
import gameframe.sound.SampleOutputStream;

import sun.audio.AudioDevice;

/**
 * Plays PCM data through AudioDevice.device. start() only sets a flag. The channel is opened later
 * by write(), once start() has been called and the sound stream reports it is ready for playback.
 */
public class CAudioOutputStream implements SampleOutputStream
{
    // Format's data
    private PCMFormat m_format;

    // Stream data
    private CSoundStream m_soundStream;
    /**
     * Set by start() and cleared by stop(). Audio is only heard once write() has opened the
     * channel.
     */
    boolean m_fPlaying;

    // Have we filled it once? Fill once before calling openChannel()
    private boolean m_fFilledOnceAndStarted = false;

    // Gain
    private float m_volume;

    // Size of temporary buffer
    int m_iBufferSize;

    // Sound engine (for removal on stream release)
    private CSoundEngine m_soundEngine;

    // States
    private boolean m_fIsDraining = false;


    // Constructor
    CAudioOutputStream( CSoundEngine soundEngine, PCMFormat format, int tempBufferSizeInBytes )
    {
        m_soundEngine = soundEngine;
        m_format = format;

        // Ensure size is multiple of block align
        tempBufferSizeInBytes = ( tempBufferSizeInBytes / m_format.blockAlign ) * m_format.blockAlign;
        // Rounded down to a whole number of blocks. For example, 1002 bytes with blockAlign 4
        // becomes 1000, so no partial sample frame is ever buffered.
        m_iBufferSize = tempBufferSizeInBytes;

        // Flag as not playing yet
        m_fPlaying = false;

        // Create the stream based on a decoy wave. Stream will have tempBufferSizeInBytes bytes of data as length.
        m_soundStream = new CSoundStream( buildDecoy( format, tempBufferSizeInBytes ), new byte[ tempBufferSizeInBytes ], format );

        // Full volume
        setVolume( 1.0f );
    }


    // These bytes will have to replace the first ones of newly created decoy wave arrays to simulate PCM data
    private final synchronized byte[] buildDecoy( PCMFormat format, int tempBufferSize )
    {
        // Set size
        int dataSize = tempBufferSize;

        // Put sizes in byte array
        int val = dataSize + CSoundEngine.WAV_HEADER_LENGTH - 8;    // Chunk size
        // Sizes are written little-endian, low byte first: 0x00012345 becomes 45 23 01 00. The
        // chunk size is the data size plus WAV_HEADER_LENGTH, minus the 8 bytes of the RIFF id and size.
        CSoundEngine.WAV_HEADER[4] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[5] = (byte) ( (val >>> 8) & 0xFF );
        CSoundEngine.WAV_HEADER[6] = (byte) ( (val >>> 16) & 0xFF );
        CSoundEngine.WAV_HEADER[7] = (byte) ( (val >>> 24) & 0xFF );
        // NumChannels, BlockAlign and BitsPerSample take two bytes each. SampleRate, ByteRate and
        // the data size take four.
        val = format.numChannels;  // NumChannels
        CSoundEngine.WAV_HEADER[22] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[23] = (byte) ( (val >>> 8) & 0xFF );
        val = format.samplesPerSecond;  // SampleRate
        CSoundEngine.WAV_HEADER[24] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[25] = (byte) ( (val >>> 8) & 0xFF );
        CSoundEngine.WAV_HEADER[26] = (byte) ( (val >>> 16) & 0xFF );
        CSoundEngine.WAV_HEADER[27] = (byte) ( (val >>> 24) & 0xFF );
        val = format.averageBytesPerSecond;  // ByteRate
        CSoundEngine.WAV_HEADER[28] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[29] = (byte) ( (val >>> 8) & 0xFF );
        CSoundEngine.WAV_HEADER[30] = (byte) ( (val >>> 16) & 0xFF );
        CSoundEngine.WAV_HEADER[31] = (byte) ( (val >>> 24) & 0xFF );
        val = format.blockAlign;  // BlockAlign
        CSoundEngine.WAV_HEADER[32] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[33] = (byte) ( (val >>> 8) & 0xFF );
        val = format.bitsPerSample;  // BitsPerSample
        CSoundEngine.WAV_HEADER[34] = (byte) ( val & 0xFF );
        CSoundEngine.WAV_HEADER[35] = (byte) ( (val >>> 8) & 0xFF );
        val = dataSize;
        CSoundEngine.WAV_HEADER[40] = (byte) ( val & 0xFF );  // Subchunk2Size
        CSoundEngine.WAV_HEADER[41] = (byte) ( (val >>> 8) & 0xFF );
        CSoundEngine.WAV_HEADER[42] = (byte) ( (val >>> 16) & 0xFF );
        CSoundEngine.WAV_HEADER[43] = (byte) ( (val >>> 24) & 0xFF );

        // The temp byte array will always have the same size as the decoy
        // wave data and will be replaced based on cursor position
        byte[] data = new byte[ dataSize + CSoundEngine.WAV_HEADER_LENGTH ];

        // Copy generic bytes from CSoundEngine
        System.arraycopy( CSoundEngine.WAV_HEADER, 0, data, 0, CSoundEngine.WAV_HEADER_LENGTH );

        // Return the decoy
        return data;
    }


    // Returns PCM format for this stream
    public PCMFormat getFormat()
    {
        // The format given at construction. The buffer size was derived from its blockAlign.
        return m_format;
    }

    // Starts playing the audio
    public void start()
    {
        // Opens nothing here. The next write() that finds the stream ready opens the channel.
        m_fPlaying = true;
    }

    // Returns the maximum amount of bytes that can be written at once
    public int getBufferSize()
    {
        // Always a multiple of the format's blockAlign, because of the rounding in the
        // constructor.
        return m_iBufferSize;
    }

    // Stops playing, i.e. silent, removing all data
    public void stop()
    {
        // Acts only while playing, so repeated calls are harmless. Clearing
        // m_fFilledOnceAndStarted makes a later start() and write() open the channel again.
        if( m_fPlaying )
        {
            m_fPlaying = false;
            m_fFilledOnceAndStarted = false;
            // The channel is closed before the stream is reset, so the device stops reading it
            // first.
            AudioDevice.device.closeChannel( m_soundStream );
            m_soundStream.reset();
        }
    }


    // Is this stream playing?
    public boolean isPlaying()
    {
        return m_fPlaying;
    }


    // Returns how many bytes can be written on the stream at current. Useful for buffered output
    public int available()
    {
        // Write at most this many bytes to avoid a partial write.
        return m_soundStream.availableForWriting();
    }

    // Drains the circular buffer and stops automatically it when the last bytes have been played
    public void drain()
    {
        // Block here polling
        m_fIsDraining = true;
        // Blocks the calling thread. While m_fIsDraining is set, write() accepts nothing and
        // returns 0.
        m_soundStream.drain( Thread.currentThread() );
        m_fIsDraining = false;

        // Stop automatically it when the last bytes have been played - this also closes the stream itself
        stop();
    }

    // Flushes the circular buffer and never stops the audio automatically
    public void flush()
    {
        m_soundStream.flush();
    }

    // This call should not block, but return the number of bytes left if stream is full. If length is more than available() bytes, then partial write should be executed
    public int write( byte[] data, int length )
    {
        // Ignore null length
        if( (length > 0) && (!m_fIsDraining) )
        {
            // Write to stream
            int written = m_soundStream.write( data, length );

            // Need for a late and proper opening?
            if( (m_fPlaying) && (!m_fFilledOnceAndStarted) && (m_soundStream.isReadyForPlayback()) )
            {
                // Now open the channel (begin audio stream)
                AudioDevice.device.openChannel( m_soundStream );

                // Flag
                m_fFilledOnceAndStarted = true;
            }

            // Return value
            return written;
        }
        else
        {
            // Length 0
            return 0;
        }
    }



    // Garbage collector
    public void finalize()
    {
        // Playback is stopped before the reference is dropped, so the channel gets closed. Nulling
        // both fields makes a second call do nothing.
        if( m_soundStream != null )
        {
            // Stop playback
            if( m_fPlaying )
            {
                stop();
            }

            // Clear
            m_soundStream = null;
        }

        // Remove from engine
        if( m_soundEngine != null )
        {
            // Unregisters this stream from the engine that created it. This happens at most once.
            m_soundEngine.remove( this );
            m_soundEngine = null;
        }
    }


    // Sets the volume of this stream
    public void setVolume( float gainFromZeroToOne )
    {
        // Bounds check
        if( gainFromZeroToOne > 1.0f )
            gainFromZeroToOne = 1.0f;
        // Gain is clamped to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        if( gainFromZeroToOne < 0.0f )
            gainFromZeroToOne = 0.0f;

        // Set volume
        m_volume = gainFromZeroToOne;
        // The clamped value is both stored and passed on, so getVolume() returns what was applied.
        m_soundStream.setVolume( gainFromZeroToOne );
    }


    // Returns if the volume can be controlled by setVolume()
    public boolean isVolumeControllable()
    {
        // Always true, since setVolume() always forwards the gain to the sound stream.
        return true;
    }


    // Returns the volume of this stream
    public float getVolume()
    {
        return m_volume;
    }





    // Name, for diagnostic
    public String toString()
    {
        return getClass().getName() + ". JDK 1.2 implementation of SampleOutputStream";
    }
}
