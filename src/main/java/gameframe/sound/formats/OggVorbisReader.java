package gameframe.sound.formats;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import gameframe.GameFrameException;
import gameframe.io.IOUtil;
import gameframe.sound.PCMFormat;
import gameframe.sound.SampleStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Vorbis Library Sound Reader Implementation.
 * <p>
 * Implements the <code>SampleStreamReader</code> interface to handle
 * reading and decoding the Ogg Vorbis format sound files.
 * 
 * @see gameframe.sound.SampleStreamReader
 */
public class OggVorbisReader implements SampleStreamReader {
    private static final boolean DEBUG = false;
    
    private static final int BUFFER_SIZE = 8 * 1024; // 8k buffer
    
    private static final int PAGEOUT_SKIPPED_BYTES = -1;
    private static final int PAGEOUT_NEED_MORE_DATA = 0;
    private static final int PAGEOUT_PAGE_RETURNED = 1;
    
    private static final int PACKETOUT_PACKET_RETURNED = 1;
    private static final int PACKETOUT_CORRUPT_DATA = -1;
    private static final int PACKETOUT_NEED_MORE_DATA = 0;
    
    private static final int BLOCK_SYNTHESIS_NOT_AUDIO = -1;
    private static final int BLOCK_SYNTHESIS_OK = 0;

    private static final String FILE_EXTENSIONS[] = {"ogg"};
    private static final String NAME = "Ogg Vorbis";
    private static final String DESCRIPTION = "Ogg Vorbis Compressed Wave Data";

    private long m_numReadBytes;
    private long m_numAvailableBytes = -1;
    private PCMFormat m_format = new PCMFormat();
    
    private BufferedInputStream m_inStream;
    private SyncState m_oggSyncState;
    private StreamState m_oggStreamState;
    private Page m_oggPage;
    private Packet m_oggPacket;
    private Info m_vorbisInfo;
    private Comment m_vorbisComment;
    private DspState m_vorbisDspState;
    private Block m_vorbisBlock;

    private boolean m_fEndOfStream = false;
    private String m_strComments = "";

    private int m_iConvSize = BUFFER_SIZE * 2 + BUFFER_SIZE / 2;
    private byte m_abConvBuffer[] = new byte[m_iConvSize];
    private int m_iConvBufferIdx = 0;
    private int m_iConvBufferRemaining = 0;
    private float m_afPcmData[][][];
    private int m_aiIndex[];
    
    /* *************************************** */
    /* **** SampleStreamReader Interface */
    /* *************************************** */

    /**
     * Returns some info about the reader instance.
     * @return A short description of the format handled by this reader.
     */
    public String getDescription() {
        return DESCRIPTION;
    }

    public void close() throws IOException {
        if (m_inStream==null)
            return;
        
        m_inStream.close();
        m_inStream = null;
        m_numAvailableBytes = -1;
        m_numReadBytes = 0;
        
        // Reset conversion buffer and data
        m_iConvBufferRemaining = 0;
        m_iConvBufferIdx = 0;
        m_strComments = "";
        
        // Reset state
        m_oggStreamState.reset();
        m_vorbisBlock.clear();
        m_vorbisDspState.clear();
        m_vorbisInfo.clear();
        m_fEndOfStream = false;
    }

    public void open(BufferedInputStream buffStream) throws IOException, GameFrameException {
        int iPageOutStatus = 0;
        int iPacketOutStatus = 0;
        int iNumBytes = 0;
        
        buffStream.mark(0);
        
        _initJOrbis();

        // Make sure the stream looks like Ogg
        do {
            iNumBytes = _readToSyncState( buffStream, BUFFER_SIZE);
            iPageOutStatus = m_oggSyncState.pageout(m_oggPage);
        } while(iNumBytes > 0 && iPageOutStatus != PAGEOUT_PAGE_RETURNED);
        
        if (iPageOutStatus != PAGEOUT_PAGE_RETURNED) {
            throw new GameFrameException("Input does not appear to be an Ogg bitstream.");
        }

        m_oggStreamState.init(m_oggPage.serialno());
        m_oggStreamState.reset();

        m_vorbisInfo.init();
        m_vorbisComment.init();

        if (m_oggStreamState.pagein( m_oggPage ) < 0) {
            throw new GameFrameException("Error reading first page of Ogg bitstream data.");
        }

        iPacketOutStatus = m_oggStreamState.packetout( m_oggPacket );
        if (iPacketOutStatus != PACKETOUT_PACKET_RETURNED) {
            throw new GameFrameException("Error reading Ogg initial header packet.");
        }

        if (m_vorbisInfo.synthesis_headerin(m_vorbisComment, m_oggPacket) < 0) {
            throw new GameFrameException("This Ogg bitstream does not contain Vorbis audio data.");
        }

        int iCurHeader = 0;
        while (iCurHeader < 2) { // Value 2 is used to process the 3 OGG/Vorbis header packets
            while (iCurHeader < 2) {
                iPageOutStatus = m_oggSyncState.pageout(m_oggPage);
                
                // More data is needed before another page can be returned
                if (iPageOutStatus == PAGEOUT_NEED_MORE_DATA) {
                    break;
                }

                if (iPageOutStatus == PAGEOUT_PAGE_RETURNED) {
                    m_oggStreamState.pagein(m_oggPage);
                    
                    while (iCurHeader < 2) { // Value 2 is used to process the 3 OGG/Vorbis header packets
                        iPacketOutStatus = m_oggStreamState.packetout(m_oggPacket);
                        if (iPacketOutStatus == PACKETOUT_NEED_MORE_DATA) {
                            break;
                        }

                        if (iPacketOutStatus == PACKETOUT_CORRUPT_DATA) {
                            throw new GameFrameException("Corrupt secondary header.");
                        }
                        
                        m_vorbisInfo.synthesis_headerin(m_vorbisComment, m_oggPacket);
                        iCurHeader++;                        
                    }
                }
            }

            iNumBytes = _readToSyncState( buffStream, BUFFER_SIZE);
            if(iCurHeader<2 && iNumBytes<=0) {
                throw new GameFrameException("End of file before finding all Ogg Vorbis headers!");
            }
        }

        // Dump extra info - those not processed here are ignored
        m_strComments = "";
        byte[][] ptr=m_vorbisComment.user_comments;
        for(int i=0; i<ptr.length; i++) {
            if(ptr[i]==null)
                break;

            m_strComments += new String(ptr[i], 0, ptr[i].length-1) + " ";
        }

        // Check for channel support
        if (m_vorbisInfo.channels > 2) {
            throw new GameFrameException("Ogg Vorbis stream contains more than 2 channels, maximum of 2 channels supported.");
        }        

        // OK, got and parsed all "secondary level" headers. Now we can finally begin.
        m_vorbisDspState.synthesis_init(m_vorbisInfo);
        m_vorbisBlock.init(m_vorbisDspState);

        m_afPcmData = new float[1][][];
        m_aiIndex = new int[m_vorbisInfo.channels];
        
        // Setup PCMFormat that holds the format description of decoded bitstream
        m_format.numChannels = m_vorbisInfo.channels;        
        m_format.samplesPerSecond = m_vorbisInfo.rate;        
        m_format.bitsPerSample = 16;        
        m_format.bytesPerSample = m_format.bitsPerSample>>>3;        
        m_format.fBigEndian = false;
        m_format.blockAlign = m_format.numChannels * m_format.bytesPerSample;
        m_format.averageBytesPerSecond = m_format.samplesPerSecond * m_format.bytesPerSample *
                m_format.numChannels;        

        m_numAvailableBytes = -1;
        m_numReadBytes = 0;
        
        m_inStream = buffStream;
    }

    public boolean isOpen() {
        if (m_inStream==null) {
            return false;
            }

        return true;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        int iNumBytesToRead = 0;
        int iRemainder = 0;
        
        // Align to frames        
        iNumBytesToRead = length = length / m_format.blockAlign * m_format.blockAlign;
        
        // Read and render data from file
        while (iNumBytesToRead > 0 && !m_fEndOfStream) {
            if (0 == m_iConvBufferRemaining) {
                _readToPCM( iNumBytesToRead);
            }

            // request available until completely filled
            if(iNumBytesToRead<=m_iConvBufferRemaining){
                System.arraycopy(m_abConvBuffer, m_iConvBufferIdx, buffer, offset, iNumBytesToRead);
                iRemainder += iNumBytesToRead;
                offset += iNumBytesToRead;
                m_iConvBufferIdx += iNumBytesToRead;
                m_iConvBufferRemaining -= iNumBytesToRead;
                iNumBytesToRead = 0;
                
            } else { // request larger then available, get all available for now
                System.arraycopy(m_abConvBuffer, m_iConvBufferIdx, buffer, offset, m_iConvBufferRemaining);                    
                iRemainder += m_iConvBufferRemaining;
                offset += m_iConvBufferRemaining;
                iNumBytesToRead -= m_iConvBufferRemaining;
                m_iConvBufferIdx = 0;
                m_iConvBufferRemaining = 0;
            }
        }
        
        m_numReadBytes += iRemainder;
        
        return iRemainder;
    }

    public PCMFormat getFormat() {
        return m_format;
    }

    /**
     * Performs end-of-stream cleanup processes.
     */
    private final void _endOfStream() {
        m_fEndOfStream = true;
        m_numAvailableBytes = 0;
    }
    
    /**
     * Tests if this reader works in the runtime environment
     * 
     * @return <b>true</b> if the implementation would be functional in the
     *          current runtime environment, <b>false</b> otherwise.
     */
    public boolean isFunctionalInCurrentRuntime() {
        try {
            new SyncState();
            return true;
        } catch (NoClassDefFoundError e) {
        } catch (Exception e) {
        } catch (Error e) {
        }
        return false;
    }

    public String getAlbumName() {
        return "<album>";
    }
    public int available() {
        int iRetVal = (int) m_numAvailableBytes;
        if (iRetVal<0 && iRetVal!= -1) {
            iRetVal = Integer.MAX_VALUE;
        }
        return iRetVal;
    }

    /**
     * Initializes JOrbis decoder.
     *
     */
    private void _initJOrbis() {
        m_oggSyncState = new SyncState();
        m_oggStreamState = new StreamState();
        m_oggPage = new Page();
        m_oggPacket = new Packet();

        m_vorbisInfo = new Info();
        m_vorbisComment = new Comment();
        m_vorbisDspState = new DspState();
        m_vorbisBlock = new Block(m_vorbisDspState);

        m_fEndOfStream = false;
        
        m_oggSyncState.init();
    }

    public String getSongName() {
        return "<song>";
    }

    private final void _decodePage() throws IOException {
        int iStatus = 0;
        
        if (!m_fEndOfStream) {
            // Keep feeding the sync state until a whole page is available
            while ((iStatus = m_oggSyncState.pageout(m_oggPage)) != PAGEOUT_PAGE_RETURNED) {
                if (_readToSyncState( m_inStream, BUFFER_SIZE) <= 0 && iStatus == PAGEOUT_NEED_MORE_DATA) {
                    _endOfStream();
                    return;
                }
                Thread.yield();
            }
        }
    }

    public boolean canRead(BufferedInputStream buffStream) throws IOException {
        boolean result = false;
        // Make sure the stream looks like Ogg
        try {
            buffStream.mark(6);
            result = true;
            // make sure we have an ogg stream by looking at the first 4 bytes.
            byte [] aFileSignature = new byte[4];
            IOUtil.fillBuffer(buffStream, aFileSignature);
            if (aFileSignature[0]!='O' || aFileSignature[1]!='g' || aFileSignature[2]!='g' || aFileSignature[3]!='S') {
                result=false;
            }
        } finally {
            buffStream.reset();            
        }
        return result;
    }

    public long getNumBytesPlayed() {
        return m_numReadBytes;
    }

    public long getNumBytesRemaining() {
        return m_numAvailableBytes;
    }

    public SampleStreamReader getCopy() {
        return new OggVorbisReader();
    }

    /**
     * Decode buffered bitstream and write to byte[] PCM, signed, 16 bit, stereo/mono.
     * 
     * @param minPCMBytes Number of bytes requested by the caller; not used.
     * @return Number of converted PCM bytes available in the conversion buffer.
     * @throws IOException
     */
    private final int _readToPCM(int minPCMBytes) throws IOException {
        int iNumSamples;
        m_iConvBufferIdx = 0;
     
        while(!m_fEndOfStream){
            _decodePacket();

            if(!m_fEndOfStream && m_vorbisBlock.synthesis(m_oggPacket)==BLOCK_SYNTHESIS_OK)
            {
                m_vorbisDspState.synthesis_blockin(m_vorbisBlock);
            }

            // PCM data decoded - now we need to convert it.
            iNumSamples = 0;
            while ((iNumSamples = m_vorbisDspState.synthesis_pcmout(m_afPcmData, m_aiIndex)) > 0)
            {
                /* PCM will always be interleaved. Fit data to 16 bit signed data. */
                float afMonoChannelData[][] = m_afPcmData[0];
                int iTmp;

                /* Convert floats to 16 bit signed ints and interleave. */
                for(int iChannel = 0; iChannel < m_format.numChannels; iChannel++){
                    int iConvBufferOffset = (iChannel * m_format.bytesPerSample) + m_iConvBufferIdx;
                    int iMonoOffset = m_aiIndex[iChannel];

                    for (int iCurSample = 0; iCurSample < iNumSamples; iCurSample++) {
                        iTmp = (int) (afMonoChannelData[iChannel][iMonoOffset + iCurSample] * 32767.0f);

                        if(iTmp > 32767) {
                            iTmp = 32767;
                        }
                        if(iTmp < -32768) {
                            iTmp = -32768;
                        }

                        if(iTmp < 0) {
                            iTmp = iTmp | 32768;
                        }

                        // Low byte first (little-endian)
                        m_abConvBuffer[iConvBufferOffset] = (byte) iTmp;
                        m_abConvBuffer[iConvBufferOffset + 1] = (byte) (iTmp >> 8);
                        iConvBufferOffset += m_format.bytesPerSample * m_vorbisInfo.channels;
                    }
                }

                m_iConvBufferRemaining += (m_format.numChannels * m_format.bytesPerSample) * iNumSamples;
                m_iConvBufferIdx += (m_format.numChannels * m_format.bytesPerSample) * iNumSamples;
                m_vorbisDspState.synthesis_read(iNumSamples);
            }
            
            if(m_iConvBufferRemaining>0){
                break;
            }
        }
        
        m_iConvBufferIdx = 0;
        return m_iConvBufferRemaining;
    }

    public String getArtistName() {
        return "<artist>";
    }

    /**
     * 
     * @return File format name "Ogg Vorbis".
     */
    public String getName() {
        return NAME;
    }
    
    public void finalize() {
        try {
            close();            
        } catch (IOException ioe) {            
        }

        m_format = null;
    }

    public String getComments() {
        return "";
    }

    public String [] getFileExtensions() {
        return FILE_EXTENSIONS;
    }

    /**
     * Unpacks buffered bitstream to container. Must be called before PCM.
     * 
     */
    private final void _decodePacket() throws IOException {
        int iStatus = 0;

        while(!m_fEndOfStream){
            iStatus = m_oggStreamState.packetout(m_oggPacket);
            if (iStatus == PACKETOUT_PACKET_RETURNED) {
                return;             
            } 
            
            // The stream ends once the packets of its last page have been taken
            if (m_oggPage.eos()!=0) {
                _endOfStream();
                return;
            }
            _decodePage();
            m_oggStreamState.pagein(m_oggPage);            
        }
    }

    /**
     * Buffers up to <code>size</code> bytes of the Ogg bitstream into the SyncState
     * with a single read from the input stream.
     * 
     * @param inStream Stream to read from.
     * @param size Maximum number of bytes to read.
     * @return Number of bytes read from the underlying input stream or -1 (!) for end-of-stream.
     */
    private final int _readToSyncState(BufferedInputStream inStream, int size) throws IOException {
        // Stream in bytes
        int iSyncBufOffset = m_oggSyncState.buffer(size);
        int iNumRead = inStream.read( m_oggSyncState.data, iSyncBufOffset, size);

        if (iNumRead < 1) {
            return iNumRead;
        }

        // Expose for reading        
        m_oggSyncState.wrote(iNumRead);
        return iNumRead;        
    }
}
