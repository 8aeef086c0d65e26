/*
 * Reads uncompressed PCM audio from a RIFF WAVE stream. open finds the RIFF, WAVE, "fmt " and
 * "data" tags in that order with IOUtil.findTag, fills the PCMFormat from the format chunk and
 * records the data chunk length. read then copies whole frames straight from the stream and counts
 * them down from that length. canRead runs the same tag search on a marked stream and resets it,
 * so a caller can probe a stream before handing it to open. close drops the stream and sets the
 * counters to their closed values.
 */
package gameframe.sound.formats;

import gameframe.GameFrameException;
import gameframe.io.IOUtil;
import gameframe.io.LittleEndianDataInputStream;
import gameframe.sound.PCMFormat;
import gameframe.sound.SampleStreamReader;

import java.io.BufferedInputStream;
import java.io.IOException;

/**
 * Implementation of a SampleStreamReader to read from RIFF WAVE format sound data (WAV files).
 * <p>
 * Only uncompressed PCM data with at most 2 channels is supported.
 */
public class RiffWavReader implements SampleStreamReader {
    /**
     * The format tag value that both open and canRead require; any other tag makes open throw and
     * canRead return false.
     */
    public static final int WAVE_FORMAT_PCM = 1;
    
    
    private static final String FILE_EXTENSIONS[] = {"wav"};
    private static final byte[] TAG_RIFF = "RIFF".getBytes();
    private static final byte[] TAG_WAVE = "WAVE".getBytes();
    private static final byte[] TAG_FORMAT = "fmt ".getBytes();
    private static final byte[] TAG_DATA = "data".getBytes();
    private static final String NAME = "RIFF WAV";
    private static final String DESCRIPTION = "8-/16-bit Resource Interchange File Format Wave";
    
    /** Data stream reference */
    private LittleEndianDataInputStream m_inStream;

    /** Length of the PCM data chunk */
    private long m_totalDataLength;
    /**
     * Bytes handed out by read since open; close resets it to 0.
     */
    private long m_numReadBytes;
    /**
     * Set to the data chunk length by open and reduced by each read; close sets it to -1.
     */
    private long m_numAvailableBytes;
    private PCMFormat m_format = new PCMFormat();
    
    
    /* ************************ */
    /* Sound Reader Implementation */
    /* ************************ */

    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * m_format is not reset here, so getFormat still returns the last opened stream's format after
     * close.
     */
    public void close() throws IOException {
        if (m_inStream == null) {
            return;
        }

        
        m_inStream.close();
        m_inStream = null;
        m_totalDataLength = -1;
        m_numAvailableBytes = -1;
        m_numReadBytes = 0;
    }

    public void open(BufferedInputStream buffStream) throws IOException, GameFrameException {
        int iRemainingBytesInChunk = 0;
        
        // Setup a stream to handle little-endian values
        buffStream.mark(0);
        // Wrapping the stream makes readInt and readShort decode values low byte first, which is
        // how RIFF stores them.
        m_inStream = new LittleEndianDataInputStream(buffStream);
        m_format.fBigEndian = false;
        
        // Seek 'RIFF' chunk
        if (!IOUtil.findTag( m_inStream, TAG_RIFF, 16382)) {
            throw new GameFrameException("Not a RIFF file.");
        }

        // RIFF chunkSize field
        m_inStream.readInt();

        // Next four bytes should be 'WAVE'
        if (!IOUtil.findTag( m_inStream, TAG_WAVE, 16382)) {
            throw new GameFrameException("Not a RIFF WAVE file.");
        }

        // Find the next 'fmt ' chunk
        if (!IOUtil.findTag( m_inStream, TAG_FORMAT, 16382)) {
            throw new GameFrameException("No RIFF WAVE format chunk found.");
        }

        // Size of the 'fmt ' chunk
        iRemainingBytesInChunk = m_inStream.readInt();

        // Are we PCM?
        int eFormatTag = m_inStream.readShort() & 0xFFFF;
        // Each field read is subtracted from the declared chunk size, so bytes beyond the standard
        // fields can be skipped later; for a 16-byte chunk, 2+2+4+4+2+2 leaves 0 and nothing is
        // skipped.
        iRemainingBytesInChunk -= 2;
        if (eFormatTag != WAVE_FORMAT_PCM) {
            throw new GameFrameException("RIFF WAVE is not in expected Microsoft Pulse Code Modulation (PCM) format.");
        }

        // Read out format data
        m_format.numChannels = m_inStream.readShort() & 0xFFFF;
        iRemainingBytesInChunk -= 2;
        if (m_format.numChannels > 2) {
            throw new GameFrameException("RIFF WAVE has more than 2 channels, maximum of 2 channels supported.");
        }
        
        m_format.samplesPerSecond = m_inStream.readInt();
        iRemainingBytesInChunk -= 4;
        
        m_format.averageBytesPerSecond = m_inStream.readInt();
        iRemainingBytesInChunk -= 4;
        
        m_format.blockAlign = m_inStream.readShort() & 0xFFFF;
        iRemainingBytesInChunk -= 2;
        // read divides by blockAlign to round to whole frames, so a zero value would raise an
        // ArithmeticException there.
        if (m_format.blockAlign == 0) {
            throw new GameFrameException("RIFF WAVE format chunk has an invalid block alignment of 0.");
        }

        m_format.bitsPerSample = m_inStream.readShort() & 0xFFFF;
        iRemainingBytesInChunk -= 2;
        // Integer shift, so 16 bits gives 2 bytes and 8 bits gives 1; a depth such as 12 bits is
        // truncated to 1.
        m_format.bytesPerSample = m_format.bitsPerSample>>>3;
        
        // Skip to data chunk
        if(iRemainingBytesInChunk>0) {
            m_inStream.skipBytes(iRemainingBytesInChunk);
        }
        
        if (!IOUtil.findTag( m_inStream, TAG_DATA, 16382)) {
            throw new GameFrameException("Stream contains no PCM data.");
        }
        // The mask keeps the 32-bit length unsigned: the bytes FF FF FF FF read as int -1 but
        // become 4294967295 here.
        m_totalDataLength = m_inStream.readInt() & 0xFFFFFFFFL;
        
        // Stream now at data segment, rock'n
        m_numReadBytes = 0;
        m_numAvailableBytes = m_totalDataLength;
    }

    public String toString() {
        return this.getClass().getName()+". RIFF WAV stream reader. Current state:"+
                "\nOpen: " + this.isOpen() +
                "\nBytes available:"+this.available() +
                "\nBytes played:"+this.getNumBytesPlayed() +
                "\nBytes remaining:"+this.getNumBytesRemaining() +
                "\nData format: "+m_format;
    }

    public boolean isOpen() {
        if (m_inStream==null) {
            return false;
        }

        return true;
    }

    public int read(byte[] buffer, int offset, int length) throws IOException {
        // round requested length to the next valid read amount
        length = (length > m_numAvailableBytes) ? (int) m_numAvailableBytes : length;
        length = (length / m_format.blockAlign) * m_format.blockAlign;

        // Advance and read
        int iNumRead = 0;
        // A single stream read may return fewer bytes than asked, so this repeats until the
        // frame-aligned length is filled or the stream ends, in which case the short count is
        // returned.
        while(length-iNumRead>0){
            int iChunk = m_inStream.read(buffer, offset + iNumRead, length-iNumRead);
            if (iChunk < 0) {
                break;
            }
            iNumRead+=iChunk;
        }

        // Deduct and return
        m_numReadBytes += iNumRead;
        m_numAvailableBytes -= iNumRead;
        return iNumRead;

    }

    public PCMFormat getFormat() {
        return m_format;
    }

    public boolean isFunctionalInCurrentRuntime() {
        return true;
    }

    public String getAlbumName() {
        return "<album>";
    }
    
    public int available() {
        // A negative value, including the -1 set by close, is reported as Integer.MAX_VALUE.
        int iRetVal = (int) m_numAvailableBytes;
        if (iRetVal <0) {
            iRetVal = Integer.MAX_VALUE;
        }
        return iRetVal;
    }

    public String getSongName() {
        return "<song>";
    }

    public boolean canRead(BufferedInputStream buffStream) throws IOException {
        boolean result=false;
        try {
            // The finally block resets to this mark so open later sees the same bytes;
            // BufferedInputStream.reset throws IOException if more than 16384 bytes were read
            // since the mark.
            buffStream.mark(16384);
            LittleEndianDataInputStream inStream = new LittleEndianDataInputStream( buffStream);
            // Seek 'RIFF' chunk
            if (!IOUtil.findTag( inStream, TAG_RIFF, 16382)) {
                return false;
            }
            
            // Next four bytes should be 'WAVE'
            if (!IOUtil.findTag( inStream, TAG_WAVE, 16382)) {
                return false;
            }
            
            // Find the next 'fmt ' chunk
            if (!IOUtil.findTag( inStream, TAG_FORMAT, 16382)) {
                return false;
            }

            // Skip the chunk size
            inStream.readInt();  
            // Are we PCM?
            int eFormatTag = inStream.readShort() & 0xFFFF;
            if(eFormatTag==RiffWavReader.WAVE_FORMAT_PCM) {                
                result = true;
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

    /**
     * Returns a new unopened reader; no state of this instance is carried over.
     */
    public SampleStreamReader getCopy() {
        return new RiffWavReader();
    }

    public String getArtistName() {
        return "<artist>";
    }

    public String getName() {
        return NAME;
    }

    /**
     * Closes the stream if still open and ignores any IOException from doing so.
     */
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

}
