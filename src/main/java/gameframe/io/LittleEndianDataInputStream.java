/*
 * Reads primitive values from a wrapped stream with the least significant byte first, as the
 * DataInput contract requires but in reverse byte order. Each multi-byte read pulls single bytes
 * straight from `in`, checks for end of stream, and assembles them by shifting the later bytes
 * higher. Float and double reuse the readInt and readLong bit patterns, and readUTF hands this
 * object to DataInputStream's decoder, which calls back into these methods. readLine keeps a
 * growing character buffer between calls and may swap `in` for a pushback wrapper, which every
 * later read then goes through.
 */
package gameframe.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Implements an input stream for reading Intel style byte order where
 * the least significant byte is first
 *
 */
public class LittleEndianDataInputStream extends FilterInputStream implements DataInput {

    /**
     * Source that readWord takes its characters from, two bytes per character via
     * DataInputStream.readChar, instead of `in`.
     */
    protected DataInputStream m_dataInStream;

    /**
     * Used for readLine.
     */
    private char[] m_achLineBuffer = new char[256];

    /**
     * Loops because skip may move fewer bytes than asked; it stops as soon as skip returns zero or
     * less, so near end of stream the result can be below numBytes, and a zero or negative request
     * returns 0 without calling skip.
     */
    public final int skipBytes(int numBytes) throws IOException {

        int totalSkipped = 0;

        int currentSkipped = 0;
        InputStream inStream = in;
        while(totalSkipped < numBytes){
            currentSkipped = (int)inStream.skip(numBytes - totalSkipped);
            if(currentSkipped <= 0){
                break;
            }
            totalSkipped += currentSkipped;
        }
        return totalSkipped;
    }

    public final boolean readBoolean() throws IOException {
        int readValue = in.read();
        // read signals end of stream with -1, which is turned into EOFException rather than being
        // returned as a value.
        if (readValue < 0){
            throw new EOFException();
        }
        return (readValue != 0);
    }

    public final byte readByte() throws IOException {
        int readValue = in.read();
        if (readValue < 0){
            throw new EOFException();
        }
        return (byte)(readValue);
    }

    public final int readUnsignedByte() throws IOException {
        int readValue = in.read();
        if(readValue < 0){
            throw new EOFException();
        }
        // Returns 0 to 255, unlike readByte, which narrows the same byte to -128 to 127.
        return readValue;
    }

    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public final long readLong() throws IOException {

        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();
        int ch5 = in.read();
        int ch6 = in.read();
        int ch7 = in.read();
        int ch8 = in.read();

        // Each read yields 0 to 255 or -1, so the OR of all eight is negative only if some read
        // hit end of stream; all eight reads happen before this check.
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0){
            throw new EOFException();
        }
        // Starts from the last byte read so it lands highest: bytes 01 02 03 04 05 06 07 08 give
        // 0x0807060504030201.
        long value = ch8;
        value = (value << 8) | ch7;
        value = (value << 8) |  ch6;
        value = (value << 8) | ch5;
        value = (value << 8) | ch4;
        value = (value << 8) | ch3;
        value = (value << 8) | ch2;
        value = (value << 8) | ch1;

        return value;
    }

    /**
     * Creates a LittleEndianDataInputStream and saves the specified
     * underlying InputStream for later use.
     *
     *@param inputStream inputStream to read from
     */
    public LittleEndianDataInputStream(InputStream inputStream) {
        super(inputStream);
    }


    public void readFully(byte[] theBytes) throws IOException {
        readFully(theBytes, 0, theBytes.length);
    }

    public final void readFully(byte[] theBytes, int offset, int byteCount) throws IOException {
        InputStream inStream = in;
        int currentRead = 0;
        // Repeats because read may deliver fewer bytes than asked; on end of stream it throws with
        // the bytes read so far already stored in the array.
        for(int totalRead=0; totalRead < byteCount;){
            currentRead = inStream.read(theBytes, offset+totalRead, byteCount-totalRead);
            if (currentRead < 0){
                throw new EOFException();
            }
            totalRead += currentRead;
        }
    }


    /**
     *The following read methods override methods in superclass FilterInputStream
     *and forward directly to the underlying stream.
     */

    public synchronized int read() throws IOException {
        return in.read();
    }

    public synchronized int read(byte[] theBytes) throws IOException {
        return in.read(theBytes, 0, theBytes.length);
    }

    public synchronized int read(byte[] readBuffer, int readOffset, int numBytes) throws IOException {
        return in.read(readBuffer, readOffset, numBytes);
    }

    public final short readShort() throws IOException {

        int ch1 = in.read();
        int ch2 = in.read();

        if ((ch1 | ch2) < 0){
            throw new EOFException();
        }
        // The cast keeps the sign: bytes FF 7F give 32767, bytes FF FF give -1, where
        // readUnsignedShort returns 65535.
        return (short)((ch2 << 8) | ch1);
    }

    public final int readUnsignedShort() throws IOException {

        InputStream inStream = in;
        int ch1 = inStream.read();
        int ch2 = inStream.read();

        if ((ch1 | ch2) < 0){
            throw new EOFException();
        }
        return ((ch2 << 8) | ch1);
    }

    /**
     * Reinterprets the eight little-endian bytes as IEEE 754 double bits.
     */
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(readLong());
    }

    /**
     * Returns the description of the InputStream.
     *
     *@return		InputStream description
     */
    public String toString(){
        return getClass().getName() + ". Input stream for reading Intel style byte order.";
    }

    /**
     * Reads a line of characters.
     *
     *@return		A line of text from the input stream
     */
    public final String readLine() throws IOException{

        int readChar;
        char[] lineBuffer;
        int incr;
        int nextChar;

        // Works in the shared field buffer, which keeps any growth for later calls, so the result
        // is copied out with copyValueOf.
        lineBuffer = m_achLineBuffer;
        int limit = lineBuffer.length;
        int numChars = 0;
        while(true){
            readChar = in.read();
            switch( readChar ){
                // End of stream with nothing read returns null; with characters pending it returns
                // the partial line and the next call returns null.
                case -1:
                case '\n':
                    //Got to the end of the line, then break
                    return (readChar == -1 && numChars == 0) ? null : String.copyValueOf(lineBuffer, 0, numChars);

                case '\r':
                    nextChar = in.read();
                    // A lone carriage return also ends the line; the byte after it is pushed back
                    // so it starts the next line, and `in` is wrapped in a PushbackInputStream
                    // only once, then kept for all later reads.
                    if( (nextChar != '\n') && (nextChar != -1)){
                        if( !(in instanceof PushbackInputStream) ) {
                            in = new PushbackInputStream(in);
                        }
                        ((PushbackInputStream)in).unread(nextChar);
                    }
                    return (readChar == -1 && numChars == 0) ? null : String.copyValueOf(lineBuffer, 0, numChars);

                default:
                    //If we have already reached the end of the buffer
                    if(--limit<0){
                        //Then add more buffer space
                        incr = numChars + 128;
                        // limit counts the free slots left; when it runs out the array grows to
                        // numChars plus 128: with 256 characters held, the 257th makes length 384
                        // and limit 127, one slot going to the character about to be stored.
                        lineBuffer = new char[incr];
                        limit = lineBuffer.length - numChars - 1;
                        System.arraycopy(m_achLineBuffer, 0, lineBuffer, 0, numChars);
                        m_achLineBuffer = lineBuffer;
                    }
                    lineBuffer[numChars++] = (char)readChar;
            }
        }
    }

    /**
     * Skips leading spaces, tabs, carriage returns and newlines, then collects characters until
     * the next such separator, which is consumed and dropped.
     */
    public String readWord() throws IOException {
        char nextChar = ' ';
        StringBuffer word = new StringBuffer("");
        while((nextChar = m_dataInStream.readChar()) == ' ' || nextChar == '\n' || nextChar == '\t' || nextChar == '\r'){
        }
        while(nextChar != ' ' && nextChar != '\n' && nextChar != '\t' && nextChar != '\r'){
            word.append(nextChar);
            nextChar = m_dataInStream.readChar();
        }
        return word.toString();
    }

    public final char readChar() throws IOException {

        int ch1 = in.read();
        int ch2 = in.read();

        if ((ch1 | ch2) < 0){
            throw new EOFException();
        }
        return (char)((ch2 << 8) | ch1);
    }

    public final String readUTF() throws IOException {
        // The decoder reads its two-byte length prefix through this object's readUnsignedShort, so
        // the length is taken low byte first.
        return DataInputStream.readUTF(this);
    }

    public final int readInt() throws IOException {

        int ch1 = in.read();
        int ch2 = in.read();
        int ch3 = in.read();
        int ch4 = in.read();

        if ((ch1 | ch2 | ch3 | ch4) < 0){
            throw new EOFException();
        }
        // Bytes 01 02 03 04 give 0x04030201; a last byte of 0x80 or more sets the sign bit and
        // yields a negative int.
        return ((ch4 << 24) | (ch3 << 16) | (ch2 << 8) | ch1);
    }
}
