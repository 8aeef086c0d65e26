package gameframe.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Utility methods for handling input / output streams.
 */
public class IOUtil {

	public String toString(){
		return getClass().getName() + ". Input/Output utility method collection.";
	}

	/**
	 * Scans the input stream for the given tag until at most maxScan
	 * bytes have been scanned. The stream is left at the position
	 * directly after the tag in the stream.
	 *
	 *@param inStream input stream to scan
	 *@param theTag bytes to look for
	 *@param maxScan maximum number of bytes to scan
	 *@return		<code>true</code> if tag is found within maxScan bytes, otherwise
	 *			    <code>false</code>.
	 * @throws IOException
	 */
	public static final boolean findTag(InputStream inStream, byte[] theTag, int maxScan) throws IOException {

		int tagLength = theTag.length;
        // An empty tag counts as found at once, and no byte is read.
        if(tagLength == 0){
            return true;
        }

		// The buffer is a window over the last tagLength bytes read. The first tagLength bytes are
		// always read, even when maxScan is smaller, and they count against maxScan.
		byte[] buffer = new byte[tagLength];
		int i;
		int lastByte;
		for(i=0; i<tagLength; i++){
			lastByte = inStream.read();
			if(lastByte == -1){
				return false;
			}
			buffer[i] = (byte)lastByte;
			maxScan--;
		}

		int numCorrect = 0;
		for(i=0; i<tagLength; i++){
			if(theTag[i] == buffer[i]){
				numCorrect++;
			}
		}

		if(numCorrect == tagLength){
			return true;
		}

        while(maxScan > 0){

            // bump the buffer bytes
            for(i=0; i<tagLength-1; i++){
                // Shift the window left by one to drop the oldest byte. For example, with a tag of
                // length 3, [a,b,c] becomes [b,c,next].
                buffer[i] = buffer[i+1];
            }

            try {
                lastByte = inStream.read();
            } catch(IOException ioe){
                // A read failure during the scan is reported as not found. A failure while filling
                // the window first is thrown to the caller.
                return false;
            }

            if(lastByte == -1){
                return false;
            }

            buffer[tagLength-1] = (byte)(lastByte);

            maxScan--;

            numCorrect = 0;
            for(i=0; i<tagLength; i++){
                if (theTag[i] == buffer[i]){
                    numCorrect++;
                }
            }

            if(numCorrect == tagLength){
                return true;
            }
        }
		// maxScan bytes have been read without a match, so the stream now sits after the last
		// scanned byte.
		return false;
	}

	/**
	 * Fills in a buffer with data from an input stream.
	 *
	 *@param inStream inputStream to read from
	 *@param buffer buffer to read in
	 *@return		the number of bytes written to the buffer, or -1 if the
	 *			    stream was already at its end.
	 * @throws IOException
	 */
	public static final int fillBuffer(InputStream inStream, byte[] buffer) throws IOException {
		int bufferLength = buffer.length;
		int numReadBytes = inStream.read(buffer, 0, bufferLength);
		// A single read may return fewer bytes than asked for, so keep reading until the buffer is
		// full or the stream ends. A -1 from the first read is returned unchanged.
		if( numReadBytes >= 0 && numReadBytes < bufferLength){

			int numRead;
			while( (numReadBytes < bufferLength) &&
					(numRead = inStream.read(buffer, numReadBytes, bufferLength-numReadBytes)) != -1){
				numReadBytes += numRead;
			}
		}

		// A result below buffer.length means the stream ended before the buffer was filled.
		return numReadBytes;
	}

}
