/*
 * Converts int arrays in place between packed 0xAARRGGBB and a surface pixel layout described by
 * four channel bit masks. Each constructor decomposes every nonzero mask into the index of its
 * lowest set bit and the length of the run of set bits starting there. convertFromJavaNative and
 * convertToJavaNative then scale each channel between 8 bits and that width by shifting, and move
 * it to or from its position. A channel whose mask is zero keeps index and width zero and comes
 * out as zero in either direction. The static getIntensity and getPixelValue do the same for one
 * channel without an instance, recomputing the mask geometry on every call.
 */
package gameframe.implementations.msjava4x;

import com.ms.directX.DDPixelFormat;

// For the conversions between a DirectDraw surface pixel format and
// the JDK native format.
class CDDPixelConverter
  {
    /**
     * Channel masks in the surface layout; a zero mask marks a channel the format lacks.
     */
    private int m_alphaMask = 0x00000000;
    private int m_redMask   = 0x00000000;
    private int m_greenMask = 0x00000000;
    private int m_blueMask  = 0x00000000;

    /**
     * Bit index of each mask's lowest set bit, or 0 for absent channels.
     */
    private int m_alphaMaskBeginIdx = 0;
    private int m_redMaskBeginIdx  = 0;
    private int m_greenMaskBeginIdx = 0;
    private int m_blueMaskBeginIdx  = 0;

    /**
     * Length of each mask's run of set bits, which is the channel's bit width; 0 for absent
     * channels.
     */
    private int m_numAlphaMaskBits  = 0;
    private int m_numRedMaskBits    = 0;
    private int m_numGreenMaskBits  = 0;
    private int m_numBlueMaskBits   = 0;

    /**
     * Counts trailing zero bits; e.g. 0x07E0 gives 5. Callers pass only nonzero masks, since the
     * loop runs until it meets a set bit.
     */
    private final int getMaskBeginIdx(int mask)
      {
        int maskBeginIdx = 0;
        
        while ((mask & 0x00000001) != 0x00000001)
          {
            mask >>>= 1;
            maskBeginIdx++;
          }
        return maskBeginIdx;
      }

    public int getNumGreenBits() { return m_numGreenMaskBits; }
    /**
     * Skips the trailing zeros, then counts the contiguous set bits above them; e.g. 0x07E0 gives
     * 6. Set bits above a gap in the mask are not counted.
     */
    private final int getMaskBits(int mask)
      {
        int maskBeginIdx = 0;
        int numMaskBits  = 0;
        
        while ((mask & 0x00000001) != 0x00000001)
          {
            mask >>>= 1;
            maskBeginIdx++;
          }

        while ((mask & 0x00000001) == 0x00000001)
          {
            mask >>>= 1;
            numMaskBits++;
          }
        
        return numMaskBits;
      }
    
    /**
     * Takes the four masks from a DirectDraw pixel format and derives position and width for each
     * nonzero one.
     */
    public CDDPixelConverter(DDPixelFormat pixelFormat)
      {
        m_alphaMask = pixelFormat.alphaBitMask;
        m_redMask   = pixelFormat.redBitMask;
        m_greenMask = pixelFormat.greenBitMask;
        m_blueMask  = pixelFormat.blueBitMask;

        if (m_alphaMask != 0)
          {
            m_alphaMaskBeginIdx = getMaskBeginIdx(m_alphaMask);
            m_numAlphaMaskBits   = getMaskBits(m_alphaMask);
          }
          
        if (m_redMask != 0)
          {
            m_redMaskBeginIdx  = getMaskBeginIdx(m_redMask);
            m_numRedMaskBits    = getMaskBits(m_redMask);
          }

        if (m_greenMask != 0)
          {
            m_greenMaskBeginIdx = getMaskBeginIdx(m_greenMask);
            m_numGreenMaskBits  = getMaskBits(m_greenMask);
          }

        if (m_blueMask != 0)
          {
            m_blueMaskBeginIdx = getMaskBeginIdx(m_blueMask);
            m_numBlueMaskBits  = getMaskBits(m_blueMask);
          }
      }

    public CDDPixelConverter(int alphaMask,
                             int redMask,
                             int greenMask,
                             int blueMask)
      {
        m_alphaMask = alphaMask;
        m_redMask   = redMask;
        m_greenMask = greenMask;
        m_blueMask  = blueMask;

        if (alphaMask != 0)
          {
            m_alphaMaskBeginIdx = getMaskBeginIdx(alphaMask);
            m_numAlphaMaskBits   = getMaskBits(alphaMask);
          }
          
        if (redMask != 0)
          {
            m_redMaskBeginIdx  = getMaskBeginIdx(redMask);
            m_numRedMaskBits    = getMaskBits(redMask);
          }

        if (greenMask != 0)
          {
            m_greenMaskBeginIdx = getMaskBeginIdx(greenMask);
            m_numGreenMaskBits  = getMaskBits(greenMask);
          }

        if (blueMask != 0)
          {
            m_blueMaskBeginIdx = getMaskBeginIdx(blueMask);
            m_numBlueMaskBits  = getMaskBits(blueMask);
          }
      }

    /**
     * Extracts one channel from a surface-format pixel and scales it to 8 bits. It masks, shifts
     * down to bit 0, then shifts left when the channel is narrower than 8 bits or right when it is
     * wider. E.g. pixel 0xF800 with mask 0xF800 gives 31, shifted left 3 to 248. The mask must be
     * nonzero.
     */
    static int getIntensity(int pixelValue, int mask)
      {
        int maskBeginIdx = 0;
        int numMaskBits  = 0;
        int tempMask = mask;
        
        while ((tempMask & 0x00000001) != 0x00000001)
          {
            tempMask >>>= 1;
            maskBeginIdx++;
          }

        while ((tempMask & 0x00000001) == 0x00000001)
          {
           tempMask >>>= 1;
           numMaskBits++;
          }

        int intensity = pixelValue & mask;
        if (maskBeginIdx > 0) intensity >>>= maskBeginIdx;
        
        int numRotations = 8 - numMaskBits;
        
        if (numRotations > 0)
          intensity <<= numRotations;
        else if (numRotations < 0)
          {
            numRotations = -numRotations;
            intensity  >>>= numRotations;
          }
        
        return intensity;
      }

    /**
     * Inverse of getIntensity. It keeps the low 8 bits of colorIntensity, narrows or widens them
     * to the mask's width, shifts them into place and masks. E.g. 255 with mask 0xF800 becomes 31,
     * then 0xF800.
     */
    static final int getPixelValue(int colorIntensity, int mask)
      {
        int value       = colorIntensity & 0x000000FF;
        int maskBeginIdx = 0;
        int numMaskBits  = 0;
        int tempMask = mask;

        while ((tempMask & 0x00000001) != 0x00000001)
          {
            tempMask >>>= 1;
            maskBeginIdx++;
          }
        while ((tempMask & 0x00000001) == 0x00000001)
          { 
            tempMask >>>= 1;
            numMaskBits++;
          }

        int numRotations = 8 - numMaskBits;
        if (numRotations > 0) value >>>= numRotations;
        if (numRotations < 0)
          {
            numRotations = -numRotations;
            value <<= numRotations;
          }

        value <<= maskBeginIdx;

        value = value & mask; // make sure nothing messes up the upper part

        return value;
      }


    
    public int getNumRedBits() { return m_numRedMaskBits; }
    public int getNumBlueBits() { return m_numBlueMaskBits; }

    // For converting 0xAARRGGBB to the native format

    public void convertFromJavaNative(int[] aiPixels)
      {
        // For each pixel, the 0xAARRGGBB channels are split out and their low bits dropped to fit
        // each channel width (e.g. green 0xFF into 6 bits becomes 63). Each channel is then
        // shifted to its mask's begin index and masked. Channels with 0 bits are shifted right by
        // 8 and end as 0.
        for (int i = 0; i < aiPixels.length; i++)
          {
            // Get the pixel value
            int alpha = ( (aiPixels[i] & 0xFF000000) >>> 24 );
            int red   = ( (aiPixels[i] & 0x00FF0000) >>> 16 );
            int green = ( (aiPixels[i] & 0x0000FF00) >>>  8 );
            int blue  =   (aiPixels[i] & 0x000000FF);

            int numRotations = 8 - m_numAlphaMaskBits;
            if (numRotations > 0)
              alpha >>>= numRotations;
            else if (numRotations < 0)
                alpha <<= -numRotations;
            
            numRotations = 8 - m_numRedMaskBits;
            if (numRotations > 0)
              red >>>= numRotations;
            else if (numRotations < 0)
                red <<= -numRotations;
                  
            numRotations = 8 - m_numGreenMaskBits;
            if (numRotations > 0)
              green >>>= numRotations;
            else if (numRotations < 0)
                green <<= -numRotations;
            
            numRotations = 8 - m_numBlueMaskBits;
            if (numRotations > 0)
              blue >>>= numRotations;
            else if (numRotations < 0)
                blue <<= -numRotations;

            // Shift the values to their beginning
            alpha <<= m_alphaMaskBeginIdx;
            red   <<= m_redMaskBeginIdx;
            green <<= m_greenMaskBeginIdx;
            blue  <<= m_blueMaskBeginIdx;

            // Apply the mask
            alpha = alpha & m_alphaMask;
            red   = red   & m_redMask;
            green = green & m_greenMask;
            blue  = blue  & m_blueMask;

            aiPixels[i] = alpha | red | green | blue;
          }
      }

    // For converting a value in the surface's format to
    // the native format of the JVM (0xAARRGGBB)

    public void convertToJavaNative(int[] aiPixels)
      {
        // Reverse of convertFromJavaNative, in place. Unsigned shifts keep a channel in the top
        // bits, such as an alpha mask of 0xFF000000, from sign-extending; e.g. red 31 from a 5 bit
        // mask becomes 248. A format without an alpha mask yields alpha 0 in every result.
        for (int i = 0; i < aiPixels.length; i++)
          {
            int alpha = aiPixels[i] & m_alphaMask;
            int red   = aiPixels[i] & m_redMask;
            int green = aiPixels[i] & m_greenMask;
            int blue  = aiPixels[i] & m_blueMask;

            if (m_alphaMaskBeginIdx > 0) alpha >>>= m_alphaMaskBeginIdx;
            if (m_redMaskBeginIdx  > 0) red   >>>= m_redMaskBeginIdx;
            if (m_greenMaskBeginIdx > 0) green >>>= m_greenMaskBeginIdx;
            if (m_blueMaskBeginIdx  > 0) blue  >>>= m_blueMaskBeginIdx;

            int numRotations = 8 - m_numAlphaMaskBits;
            if (numRotations > 0)
              alpha <<= numRotations;
            else if (numRotations < 0)
              {
                numRotations = -numRotations;
                alpha >>>= numRotations;
              }

            numRotations = 8 - m_numRedMaskBits;
            if (numRotations > 0)
              red <<= numRotations;
            else if (numRotations < 0)
              {
                numRotations = -numRotations;
                red >>>= numRotations;
              }

            numRotations = 8 - m_numGreenMaskBits;
            if (numRotations > 0)
              green <<= numRotations;
            else if (numRotations < 0)
              {
                numRotations = -numRotations;
                green >>>= numRotations;
              }

            numRotations = 8 - m_numBlueMaskBits;
            if (numRotations > 0)
              blue <<= numRotations;
            else if (numRotations < 0)
              {
                numRotations = -numRotations;
                blue >>>= numRotations;
              }

            // For contiguous masks each channel is at most 8 bits after scaling, so these shifts
            // place the four channels in separate bytes.
            aiPixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
          }
      }
  }
