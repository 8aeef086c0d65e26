/*
 * Writes primitive values to a wrapped stream with the least significant byte first, matching the
 * order LittleEndianDataInputStream reads. Each multi-byte writer masks off the low eight bits,
 * writes them, then shifts right unsigned by eight to bring the next byte down. Float and double
 * go through writeInt and writeLong as their IEEE 754 bit patterns, while single bytes, arrays and
 * flush are passed straight to `out`.
 */
package gameframe.io;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements an output stream for writing Intel style byte order,
 * with the least significant byte first.
 */
public class LittleEndianDataOutputStream extends FilterOutputStream implements DataOutput{

    public final void writeBoolean(boolean value) throws IOException {
        // Writes 1 or 0, which readBoolean turns back into true for any nonzero byte.
        out.write(value ? 1 : 0);
    }

    public final void writeByte(int putValue) throws IOException {
        // OutputStream.write keeps only the low eight bits, so 0x1FF writes FF.
        out.write(putValue);
    }

    public final void writeFloat(float putValue) throws IOException {
        writeInt(Float.floatToIntBits(putValue));
    }

    public final void writeLong(long putValue) throws IOException {

        OutputStream outStream = out;
        // The unsigned shift fills with zeros, so -1L writes eight FF bytes and
        // 0x0102030405060708L writes 08 07 06 05 04 03 02 01.
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
        putValue >>>= 8;
        outStream.write((int)(putValue) & 0xFF);
    }

    /**
     * Creates an output stream filter built on top of the specified
     * underlying output stream.
     *
     *@param outputStream the underlying output stream to be assigned
     *   		    to the field <tt>out</tt> for later use, or
     *			    <code>null</code> if this instance is to be
     *			    created without an underlying stream.
     */
    public LittleEndianDataOutputStream(OutputStream outputStream) {
        super(outputStream);
    }

    /**
     * Returns the description of the OutputStream.
     *
     *@return        OutputStream description
     */
    public String toString(){
        return getClass().getName() + ". Output stream for writing Intel style byte order.";
    }

    public final void writeShort(int putValue) throws IOException {
        OutputStream outStream = out;
        // Only the low sixteen bits are written: 0x12345 writes 45 23.
        outStream.write(putValue & 0xFF);
        outStream.write((putValue >>> 8) & 0xFF);
    }

    public final void writeDouble(double putValue) throws IOException {
        writeLong(Double.doubleToLongBits(putValue));
    }

    public final void writeBytes(String text) throws IOException {

        OutputStream outStream = out;
        int chars = text.length();
        for(int i=0; i<chars; i++){
            // Keeps only the low byte of each character, so characters above 0xFF lose their high
            // byte.
            outStream.write((byte)text.charAt(i));
        }
    }

    public synchronized void write(int b) throws IOException {
	    out.write(b);
    }

    /**
     * Forwards the whole range in one call instead of FilterOutputStream's byte-by-byte loop.
     */
    public synchronized void write(byte[] b, int off, int len) throws IOException {
	    out.write(b, off, len);
    }

    public final void writeChars(String text) throws IOException {

        OutputStream outStream = out;
        int chars = text.length();
        char character;
        for(int i=0; i<chars; i++){
            character = text.charAt(i);
            // Two bytes per character, low byte first, matching readChar.
            outStream.write(character & 0xFF);
            outStream.write((character >>> 8) & 0xFF);
        }
    }

    public final void writeChar(int putValue) throws IOException {

        OutputStream outStream = out;
        outStream.write(putValue & 0xFF);
        outStream.write((putValue >>> 8) & 0xFF);
    }

    public final void writeUTF(final String str) throws IOException {

    }

    public void flush() throws IOException {
	    out.flush();
    }

    public final void writeInt(int putValue) throws IOException {

        OutputStream outStream = out;
        // 0x04030201 is written as 01 02 03 04.
        outStream.write(putValue & 0xFF);
        putValue >>>= 8;
        outStream.write(putValue & 0xFF);
        putValue >>>= 8;
        outStream.write(putValue & 0xFF);
        putValue >>>= 8;
        outStream.write(putValue & 0xFF);
    }
}
