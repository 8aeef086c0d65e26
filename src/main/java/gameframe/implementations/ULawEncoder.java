package gameframe.implementations;

import gameframe.GameFrameException;
import gameframe.sound.PCMFormat;
import gameframe.sound.SampleData;

/**
 * This class exposes a utility method to downsample sample data to 8Khz and convert 16bit
 * sample data to 8bit pcm u-law format.
 * <p>
 * Note that in order to save memory and allocation overhead the data buffer passed during encoding
 * is used as the destination buffer. This means the data buffer passed in is overwritten. There are
 * thread safety implications to consider: all methods share one internal static buffer, so please
 * make sure you understand the calling patterns of the utility methods when used from multiple threads.
 * <p>
 * This is a simplified, static version which can only encode to 8bit 8Khz.
 */
public class ULawEncoder {
	
	/** A single static buffer used for this class to avoid extra allocation. */
	private static DataBuffer mStatic_buffer = new DataBuffer();
	
	/** Sign bit for a u-law byte. */
	public static final int SIGN_BIT = (0x80);

	/** Quantization field mask. */
	public static final int QUANT_MASK			= (0xf);

	/** Number of u-law segments. */
	public static final int NSEGS				= (8);

	/** Left shift for segment number. */
	public static final int SEG_SHIFT			= (4);

	/** Segment field mask. */
	public static final int SEG_MASK			= (0x70);

	/** Bias for linear code. */
	public static final int BIAS = (0x84);


	/* This array maps the top byte of a 16 bit linear sample value (shifted right 7 bits)
	 * to the corresponding u-law segment number.
	 */
	private static final int[] ULAW_ENCODE_SEGMENT_LUT = 
	{
		0, 0,
		1, 1,
		2, 2, 2, 2,
		3, 3, 3, 3, 3, 3, 3, 3,
		4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4,
		5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
		5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
		6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7			
	};
	
	/**
	 * Mixes down the sample data to mono.
	 * The old buffer is no longer guaranteed to be valid after this
	 * operation. If the data is already mono, no operation
	 * is performed.
	 * 
	 * @param data of any format, will be converted to mono
	 * @return new sample data containing the mixed down data and updated format.
	 * @throws GameFrameException
	 */
	public static SampleData toMono(SampleData data) throws GameFrameException
	{
		PCMFormat format = data.getFormat();
		if (format.numChannels == 1)
			return data;
		
		//mix down while the format still describes the interleaved L/R data
		DataBuffer dBuffer = toMono(data.getData(), data.getData().length, format);
		
		//update format, assume interleaved L/R
		format.numChannels /= 2;
		// For 16-bit stereo, blockAlign goes from 4 to 2. These changes are made on the PCMFormat
		// object obtained from data.
		format.blockAlign /= 2;
		format.averageBytesPerSecond /= 2;
		
		// dBuffer is the shared static wrapper around the original array. Copying into an
		// exact-length array keeps the result valid after later calls.
		byte [] abNewData = new byte[dBuffer.length];
		System.arraycopy(dBuffer.buffer, 0, abNewData, 0, dBuffer.length);
		
		return new SampleData(abNewData, format);
	}

	/** 
	 * 
	 * Mixes down a given interlaced stereo buffer to mono.
	 * 
	 * @param abBuffer buffer to re-encode as mono data
	 * @param length number of bytes in the buffer relative to srcFormat
	 * @param srcFormat format of the passed buffer
	 * @return the internal static DataBuffer which should be used from now on. For efficiency it
	 * wraps the passed in buffer. Its length may have changed. 
	 * @throws GameFrameException
	 */
	public static DataBuffer toMono(byte[]abBuffer, final int length, PCMFormat srcFormat) throws GameFrameException
	{
		if (srcFormat.numChannels == 1) 
		{
			// Mono data is returned unchanged but wrapped in the shared static buffer, whose
			// fields every call overwrites.
			mStatic_buffer.buffer = abBuffer;
			mStatic_buffer.length = length;
			return mStatic_buffer;
		}
		
		int readIdx = 0;
		int writeIdx = 0;
		switch (srcFormat.bytesPerSample)
		{
		default:
			throw new GameFrameException("Invalid number of bytes per sample. Must be 1 or 2.");
		case 1:
			while (readIdx < length) {
				// Java evaluates the two reads left to right, so the left and right bytes are
				// summed as signed values. writeIdx advances at half the rate of readIdx, which
				// keeps the in-place write behind the read.
				abBuffer[writeIdx++] = (byte)((abBuffer[readIdx++] + abBuffer[readIdx++]) >> 1);
			}
			break;
		
		case 2:
			if (srcFormat.fBigEndian)
			{
				while (readIdx < length) {
					//read left as motorolla-endian signed shorts...
					int chanL = (abBuffer[readIdx++] << 8) | ((abBuffer[readIdx++] & 0xFF));
					//read right as motorolla-endian signed shorts...
					int chanR = (abBuffer[readIdx++] << 8) | ((abBuffer[readIdx++] & 0xFF));
					
					//mixdown and write
					int chanM = (chanL + chanR) >> 1;
					abBuffer[writeIdx++] = (byte)(chanM >> 8);
					abBuffer[writeIdx++] = (byte)(chanM & 0xFF);
				}
			}
			else
			{
				while (readIdx < length) {
					//read left as intel-endian signed shorts...
					int chanL = (abBuffer[readIdx++] & 0xFF) | (abBuffer[readIdx++] << 8);
					//read right as intel-endian signed shorts...
					int chanR = (abBuffer[readIdx++] & 0xFF) | (abBuffer[readIdx++] << 8);
					
					//mixdown and write
					int chanM = (chanL + chanR) >> 1;
					abBuffer[writeIdx++] = (byte)(chanM & 0xFF);
					abBuffer[writeIdx++] = (byte)((chanM) >> 8);
				}
			}
			break;
		}
		
		mStatic_buffer.buffer = abBuffer;
		mStatic_buffer.length = writeIdx;
		return mStatic_buffer;
	}
	
	@Override
	public String toString()
	{
		return "ULawEncoder. Utility class for downsampling and converting sample data to u-law format.";
	}
	
	/**
	 * Converts the sample data to mono, resamples it to 8Khz and encodes it as 8-bit u-law.
	 * The old buffer is no longer guaranteed to be valid after this operation.
	 * 
	 * @param data sample data to encode from
	 * @return the internal static DataBuffer holding the 8-bit u-law 8Khz version of the data
	 * @throws GameFrameException
	 */
	public static DataBuffer encode(SampleData data) throws GameFrameException
	{
		return encode(data.getData(), data.getData().length, data.getFormat());
	}
	
	/**
	 * Converts the buffer to mono, resamples it to 8Khz and encodes it as 8-bit u-law.
	 * The old buffer is no longer guaranteed to be valid after this operation.
	 * 
	 * @param aBuffer to re-encode to 8-bit
	 * @param length number of bytes in the buffer relative to format
	 * @param format of the passed buffer
	 * @return the internal static DataBuffer which should be used from now on. For efficiency it
	 * wraps the passed in buffer. Its length may have changed. 
	 * @throws GameFrameException
	 */
	public static DataBuffer encode(byte [] aBuffer, int length, PCMFormat format) throws GameFrameException
	{
		//convert to mono
		mStatic_buffer = toMono(aBuffer, length, format);
		//and resample to 8Khz
		mStatic_buffer = resampleTo(mStatic_buffer.buffer, mStatic_buffer.length, format, 8000);
		
		// Resampling works in place, so this is still the caller's array, now with a length that
		// may be shorter.
		aBuffer = mStatic_buffer.buffer;
		length = mStatic_buffer.length;

		// Each sample becomes one byte written at index i, never ahead of the read position j, so
		// the conversion can run in place.
		final int numSamples = length / format.bytesPerSample;
		switch (format.bytesPerSample)
		{
			default: throw new GameFrameException("Invalid number of bytes per sample. Must be 1 or 2.");

			case 1:
			{
				for (int i = 0; i < numSamples; ++i)
				{
					//use the 8-bit sample as the high byte of a 16-bit sample
					aBuffer[i] = linear2ulaw( aBuffer[i] << 8 );
				}
				break;
			}
			case 2: 
			{
				int j=0;
				if (format.fBigEndian)
				{
					for (int i = 0; i < numSamples; ++i)
					{
						//read big-endian shorts
						aBuffer[i] = linear2ulaw( aBuffer[j++] << 8 | (aBuffer[j++] & 0xff) );
					}
				}
				else
				{
					for (int i = 0; i < numSamples; ++i)
					{
						aBuffer[i] = linear2ulaw( (aBuffer[j++] & 0xff) | aBuffer[j++] << 8 );
					}
				}
				break;
			}
		}
		
		// One u-law byte per sample, so the byte length equals the sample count.
		mStatic_buffer.length = numSamples;
		return mStatic_buffer;
	}
	
	/**This function downsamples a buffer from the source sample rate to the target sample rate
	 * in-place. This also means that you will need to check the length value before decoding.
	 * 
	 * @param abBuffer to resample from
	 * @param srcLength number of bytes in the buffer
	 * @param srcFormat - pcm format information
	 * @param targetSamplesPerSecond to which to resample
	 * @return the internal static DataBuffer wrapping the passed buffer with the resampled data
	 * @throws GameFrameException on unsupported source rate or sample size
	 */
	public static DataBuffer resampleTo (byte [] abBuffer, int srcLength, PCMFormat srcFormat, int targetSamplesPerSecond) throws GameFrameException
	{
		// srcFormat is never updated by this method, so callers still see the source rate.
		if (srcFormat.samplesPerSecond == targetSamplesPerSecond)
		{
				mStatic_buffer.buffer = abBuffer;
				mStatic_buffer.length = srcLength;
				return mStatic_buffer;
		}
		
		if (srcFormat.samplesPerSecond < targetSamplesPerSecond)
			throw new GameFrameException("Resampling to higher sample rate is not supported.");
		
        // Number of source samples to skip after each copied one. For 22050 Hz to 8000 Hz this is
        // about 1.756; the fraction carried in skipCounter gives skips of 1 or 2 that average out
        // to it.
        float skipIncrement = ( ((float)srcFormat.samplesPerSecond / targetSamplesPerSecond) -1 );  
        float skipCounter = 0;
        int writeLoc = 0;
        int readLoc = 0;
        int skipNow;
        switch (srcFormat.bytesPerSample)
        {
        	default:
    			throw new GameFrameException("Invalid number of bytes per sample. Must be 1 or 2.");
    		
        	case 1:
        		do {
        			abBuffer[writeLoc++] = abBuffer[ readLoc++ ];  
                    skipCounter += skipIncrement;      //skip samples and correct for rounding error
                    skipNow = (int)skipCounter;
                    skipCounter -= skipNow;
                    readLoc += (skipNow);    
        		} while (writeLoc < srcLength && readLoc < srcLength);
        		break;
        	
        	case 2:
        		do {
        			abBuffer[writeLoc++] = abBuffer[ readLoc++ ];  
        			abBuffer[writeLoc++] = abBuffer[ readLoc++ ];
        			skipCounter += skipIncrement;      //skip samples and correct for rounding error
        			skipNow = (int)skipCounter;
        			skipCounter -= skipNow;
        			// Skips are counted in samples, so shift by one to get bytes.
        			readLoc += (skipNow<<1);
        		} while (writeLoc < srcLength && readLoc < srcLength);
        		break;
        }
        
        mStatic_buffer.buffer = abBuffer;
        mStatic_buffer.length = writeLoc;
        return mStatic_buffer;
	}
	
	/** 
	 * Converts a 16-bit linear sample value to a u-law byte. 
	 */
	private static final byte linear2ulaw(int pcmValue)
	{
		final int[] aSegmentLUT = ULAW_ENCODE_SEGMENT_LUT;
		int segment;
	
		if (pcmValue >= 0)
		{
			//clip so that adding the bias stays in short range
			if (pcmValue > (32767 - BIAS))
				pcmValue = 32767 - BIAS;
			
			pcmValue += BIAS;
			// After clipping and bias the value is at most 32767, so the index is at most 255, the
			// last entry of the 256-entry table.
			segment = aSegmentLUT[pcmValue >>> 7];
			
			// Positive samples get the sign bit set by the full inversion. A zero sample becomes
			// 132 after the bias, giving segment 0 and mantissa 0, and encodes as 0xFF.
			return (byte) ((segment << 4 | (pcmValue >> (segment+3) & QUANT_MASK)) ^ 0xFF);
		}
		else
		{
			//work on the absolute value
			pcmValue = - pcmValue;
			// Negating -32768 gives 32768, which this clip brings back to 32635 so the table index
			// stays in range.
			if (pcmValue > (32767 - BIAS))
				pcmValue =  32767 - BIAS;
			
			//add bias
			pcmValue += BIAS;
			segment = aSegmentLUT[pcmValue >> 7];
			
			//invert all bits except the sign bit
			return (byte) ((segment << 4 | (pcmValue >> (segment+3) & QUANT_MASK)) ^ 0x7F);
		}
	}
}
