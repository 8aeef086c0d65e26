/*
 * Holds the DirectDraw surface state shared by this backend's bitmaps and moves pixel blocks
 * between surfaces and BitmapData. getDataFromSurface locks a rectangle, unpacks its bytes (least
 * significant first) into one int per pixel and converts them to 0xAARRGGBB with
 * CDDPixelConverter; setDataToSurface runs the same steps in reverse into a locked destination
 * rectangle. A bitmap covers either the whole surface or an origin rectangle within it. That
 * choice sets m_srcRectangle and decides which region getEffectSurface reads back before an effect
 * builds a new surface through the graphics engine. Temporary files sit in one static list that
 * the finalize of any instance empties.
 */
package gameframe.implementations.msjava4x;

import com.ms.com.ComException;
import com.ms.com.ComFailException;
import com.ms.directX.DDPixelFormat;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.DirectDraw;
import com.ms.directX.DirectDrawSurface;
import com.ms.directX.Rect;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;
import gameframe.implementations.Finalizable;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Instances take a DirectDraw object, a back buffer and the surface holding the pixels; the
 * constructor queries both surfaces, so neither may be null.
 */
abstract class CDDBitmapBase implements Finalizable
  {
    /**
     * Initial capacity 20 and growth step 20; entries are java.io.File objects, cast back to File
     * in finalize.
     */
    protected static Vector mStatic_tempFiles = new Vector(20, 20);
    // Temporary files of all bitmaps in the system; finalize() deletes them.
    protected DirectDrawSurface m_ddSurface;
    /**
     * Read only in the constructor, to record its size in m_backBufferWidth and
     * m_backBufferHeight.
     */
    protected DirectDrawSurface m_ddBackBuffer;
    /**
     * Size of the region this bitmap covers: the whole surface when no origin rectangle is given,
     * otherwise the origin rectangle's extent.
     */
    protected int m_width;
    protected int m_height;
    /**
     * Filled from the back buffer's surface description in the constructor.
     */
    protected int m_backBufferWidth;
    protected int m_backBufferHeight;
    // represents the screen dimensions

    protected boolean m_fInVideoMem = false;
    /**
     * Region of m_ddSurface this bitmap covers, in surface coordinates; right equals left plus
     * m_width and bottom equals top plus m_height.
     */
    protected Rect    m_srcRectangle;
    /**
     * Static, so one Rect object is shared by every instance.
     */
    protected static Rect    mStatic_dstRectangle = new Rect();
    protected DirectDraw m_dd;
    protected CDDFullscreenGraphicsEngine m_grfxEngine;
    /**
     * When set, restore() delegates to this bitmap instead of restoring m_ddSurface itself.
     */
    protected CDDBitmapBase m_superBitmap;
    /**
     * Pixel data the bitmap was created from; restore() re-reads the video-memory flag only when
     * this is non-null.
     */
    protected BitmapData m_originalData; 
    /**
     * Null when the bitmap covers the whole surface; otherwise the caller's origin rectangle, held
     * by reference without a copy.
     */
    protected Rect m_srcRectFromOriginBitmap; 
    
    /**
     * Reads srcRect of ddSurface into a new BitmapData in 0xAARRGGBB form. Only 16, 24 and 32 bit
     * surfaces are accepted; any other bit count throws GameFrameException before the surface is
     * locked. The result holds width*height ints row after row with no padding, even though
     * surface rows are pitch bytes apart.
     */
    BitmapData getDataFromSurface(DirectDrawSurface ddSurface,
                                  Rect srcRect)
    throws GameFrameException
      {
        DDPixelFormat pixelFormat = new DDPixelFormat();
        ddSurface.getPixelFormat(pixelFormat);

        DDSurfaceDesc ddsdSrc = new DDSurfaceDesc();
        ddSurface.getSurfaceDesc(ddsdSrc);

        int width  = srcRect.right - srcRect.left;
        int height = srcRect.bottom - srcRect.top;
        // Pitch is the byte distance between the starts of successive surface rows and can exceed
        // width times bytes per pixel, so rows are addressed through it rather than packed.
        int pitch  = ddsdSrc.pitch ;
        int iBufferSize = pitch * height;
        // Bytes per pixel for the surface's bit depth; e.g. a 24 bit surface gives 3.
        int memToPixelRatio  = 1;
        
        switch (pixelFormat.rgbBitCount)
          {
            case 16: memToPixelRatio = 2; break;

            case 24: memToPixelRatio = 3; break;

            case 32: memToPixelRatio = 4; break;

            default: throw new GameFrameException
              ("The bit count of the surface was unsupported. " +
               "You must use 16, 24 or 32 bit surfaces");
          }
        // Sized pitch*height*memToPixelRatio bytes, which is at least height rows of pitch bytes.
        byte[] abRawPixelData = new byte[iBufferSize * memToPixelRatio];
        try
          {
            // lock flags: read-only, wait until the surface is available
            ddSurface.lock(srcRect, ddsdSrc, 17, 0, abRawPixelData);
          }
        catch (ComFailException lockFail)
         {
            throw new GameFrameException("Coulnd't lock the surface");
         }
        
        try
          {
            ddSurface.unlock(srcRect, ddsdSrc, abRawPixelData);
          }
        catch(ComFailException unlockFail)
         {
          throw new GameFrameException("Coulnd't unlock the surface");
         }

        int[] aiBuffer = new int[width * height];

        // Bytes per row actually occupied by pixels; e.g. width 10 at 16 bits gives 20, while
        // pitch may be larger.
        int dstWidth = width * memToPixelRatio;
        int srcIdx   = 0;
        int dstIdx   = 0;
        // Position of the current byte within a pixel for the 24 and 32 bit cases; it carries over
        // between rows and stays aligned because each row holds a whole number of pixels.
        int byteCount = 0;
        switch (pixelFormat.rgbBitCount)
          {
            // Two bytes per pixel, low byte first: an even x starts a new pixel, and an odd x ORs
            // in the high byte and moves to the next pixel. E.g. bytes 0x1F then 0xF8 give 0xF81F.
            case 16:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              // x counts bytes within the row, so the source index adds the row
                              // offset y*pitch.
                              srcIdx = x + (y * pitch);
                              if ((x % 2) == 0)
                                {
                                  aiBuffer[dstIdx] = abRawPixelData[srcIdx] & 0xFF;
                                }
                              else
                                {
                                  aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 8);
                                  dstIdx++;
                                }
                            }
                        }
                      break;
                      
            // Three bytes per pixel, least significant first: bytes 0x11, 0x22, 0x33 build
            // 0x332211.
            case 24:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              srcIdx = x + (y * pitch);
                              switch (byteCount)
                                {
                                  case 0: aiBuffer[dstIdx] = abRawPixelData[srcIdx] & 0xFF;
                                          byteCount++;
                                          break;

                                  case 1: aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 8);
                                          byteCount++;
                                          break;
                                      
                                  case 2: aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 16);
                                          dstIdx++;
                                          byteCount = 0;
                                          break;
                                }
                            }
                        }
                      break;
                      
            // Four bytes per pixel, assembled the same way, with the fourth byte landing in bits
            // 24 to 31.
            case 32:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              srcIdx = x + (y * pitch);
                              switch (byteCount)
                                {
                                  case 0: aiBuffer[dstIdx] = abRawPixelData[srcIdx] & 0xFF;
                                          byteCount++;
                                          break;

                                  case 1: aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 8);
                                          byteCount++;
                                          break;
                                      
                                  case 2: aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 16);
                                          byteCount++;
                                          break;
                                          
                                  case 3: aiBuffer[dstIdx] |= ((abRawPixelData[srcIdx] & 0xFF) << 24);
                                          byteCount = 0;
                                          dstIdx++;
                                          break;
                                }
                            }
                        }
                      break;

            default: throw new GameFrameException
              ("The bit count of the surface was unsupported. " +
               "You must use 16, 24 or 32 bit surfaces");
          }
        
        // The assembled ints are still in the surface layout; the converter rescales each channel
        // by the surface's masks into 0xAARRGGBB in place.
        CDDPixelConverter converter = new CDDPixelConverter(pixelFormat);
        converter.convertToJavaNative(aiBuffer);
        
        BitmapData data = new BitmapData(aiBuffer, width, height, width);
        return data;
      }

    /**
     * Covers the whole surface by passing a null origin rectangle.
     */
    CDDBitmapBase(DirectDraw        dd,
                  DirectDrawSurface ddBackBuffer,
                  DirectDrawSurface ddSurface,
                  int               width,
                  int               height,
                  CDDFullscreenGraphicsEngine grfxEngine,
                  BitmapData        originalData ) 
      {
        this(dd, ddBackBuffer, ddSurface, width, height, grfxEngine, originalData, null);
      }      
      

    /**
     * Stores the engine and surfaces, records the back buffer size, reads the video-memory flag
     * and sets m_srcRectangle from originRect or from the full surface. Example: originRect left
     * 10, top 20, right 42, bottom 36 gives m_width 32, m_height 16 and a source rectangle with
     * those same edges.
     */
    CDDBitmapBase(DirectDraw        dd,
                  DirectDrawSurface ddBackBuffer, 
                  DirectDrawSurface ddSurface,
                  int               width,
                  int               height,
                  CDDFullscreenGraphicsEngine grfxEngine,
                  BitmapData        originalData,
                  Rect              originRect ) // No copy needed
      {
        m_grfxEngine = grfxEngine;
        m_dd         = dd;
        m_ddSurface = ddSurface;
        m_ddBackBuffer = ddBackBuffer;

        // Dereferences the back buffer, so it must be non-null here.
        DDSurfaceDesc backSurfaceDesc = new DDSurfaceDesc();
        m_ddBackBuffer.getSurfaceDesc(backSurfaceDesc);
        m_backBufferWidth  = backSurfaceDesc.width;
        m_backBufferHeight = backSurfaceDesc.height;

        
        DDSurfaceDesc surfaceDesc = new DDSurfaceDesc();
        m_ddSurface.getSurfaceDesc(surfaceDesc);

        // caps valid flag, video memory caps bit
        if ((surfaceDesc.flags & 1) != 0)
          {
            // Stays false when the caps field is not marked valid.
            m_fInVideoMem = (surfaceDesc.ddsCaps & 0x4000) != 0;
          }
        
        // A new Rect is filled from plain ints, so m_srcRectangle does not change if the caller
        // later alters originRect.
        m_srcRectangle = new Rect();
        if (originRect == null)
          {
            m_width  = surfaceDesc.width;
            m_height = surfaceDesc.height;

            m_srcRectangle.left   = 0;
            m_srcRectangle.right  = m_width;
            m_srcRectangle.top    = 0;
            m_srcRectangle.bottom = m_height;
          }
        else
          {
            m_width  = originRect.right  - originRect.left;
            m_height = originRect.bottom - originRect.top;

            m_srcRectangle.left   = originRect.left;
            m_srcRectangle.right  = originRect.left + m_width;
            m_srcRectangle.top    = originRect.top;
            m_srcRectangle.bottom = originRect.top + m_height;
          }

       m_originalData = originalData;

       // Since the movements of bitmaps are defined in gameframe from the origin (0,0),
       // while surface implementation from origin rect, we have to keep this rect, we will need it
       // later in getEffectSurface() we have to pass it right to surface for getSurfaceFromData()
       m_srcRectFromOriginBitmap = originRect; 
      }

    /**
     * Recovers surface memory for this bitmap. A bitmap with a super bitmap restores that one
     * instead. Otherwise it restores m_ddSurface, returns silently if DirectDraw throws a
     * ComException, and, for bitmaps with original data, refreshes m_fInVideoMem from the surface
     * caps. No pixels are rewritten here.
     */
    void restore()
      {
        if (m_superBitmap != null)
        {
          m_superBitmap.restore();
        }
        else
        {
        try { m_ddSurface.restore(); } 
         catch (ComException ce) {
            // A failed restore leaves m_fInVideoMem unchanged and reports nothing to the caller.
            return;
         }
        

       if (m_originalData != null)
          {
            DDSurfaceDesc surfaceDesc = new DDSurfaceDesc();
            m_ddSurface.getSurfaceDesc(surfaceDesc);

            if ((surfaceDesc.flags & 1) != 0)
              {
                m_fInVideoMem = (surfaceDesc.ddsCaps & 0x4000) != 0;
              }            
          }
        }
      }

    /**
     * Writes bitmapData into dstRect of targetSurface, the reverse of getDataFromSurface. It locks
     * the rectangle, converts the pixels from 0xAARRGGBB to the surface layout, packs each into 2,
     * 3 or 4 bytes least significant first at rows pitch bytes apart, then unlocks. The pixel
     * array is read in sequence for width*height entries of dstRect, so its rows must be exactly
     * dstRect's width; unsupported bit counts throw GameFrameException.
     */
    static final void setDataToSurface(DirectDrawSurface  targetSurface,
                                       Rect               dstRect,
                                       BitmapData         bitmapData)
    throws GameFrameException
      {
        DDSurfaceDesc dstDDSurfaceDesc = new DDSurfaceDesc();
        targetSurface.getSurfaceDesc(dstDDSurfaceDesc);

        DDPixelFormat pixelFormat = new DDPixelFormat();
        // A failure to read the format is wrapped with the COM error's text appended.
        try { targetSurface.getPixelFormat(pixelFormat); }
        catch (ComFailException cfe)
        {
           throw new GameFrameException("Couldn't get the pixel format of surface." +
                                        cfe);
        }

        int width  = dstRect.right - dstRect.left;
        int height = dstRect.bottom - dstRect.top;
        int pitch  = dstDDSurfaceDesc.pitch;
        int iBufferSize = pitch * height;
        int memToPixelRatio  = 1;
        
        switch (pixelFormat.rgbBitCount)
          {
            case 16: memToPixelRatio = 2; break;

            case 24: memToPixelRatio = 3; break;

            case 32: memToPixelRatio = 4; break;

            default: throw new GameFrameException
              ("The bit count of the surface was unsupported. " +
               "You must use 16, 24 or 32 bit surfaces");
          }
        
        byte[] abRawPixelData = new byte[iBufferSize * memToPixelRatio];
        
        try 
          {
            // lock flags: write-only, wait until the surface is available
            targetSurface.lock(dstRect, dstDDSurfaceDesc, 33, 0, abRawPixelData);
          } 
        catch (ComFailException lockFail)
         {
         throw new GameFrameException("Coulnd't lock the surface");
         }

        
        int[] aiBuffer = bitmapData.getPixels();
        
        CDDPixelConverter converter = new CDDPixelConverter(pixelFormat);
        // convertFromJavaNative overwrites the elements of the array getPixels returned, so
        // afterwards they hold surface-format values.
        converter.convertFromJavaNative(aiBuffer);
        int dstWidth = width * memToPixelRatio;
        
        int srcIdx   = 0;
        int dstIdx   = 0;
        int byteCount = 0;

        switch (pixelFormat.rgbBitCount)
          {
            // Each pixel splits into two bytes: an even x writes the low byte, and an odd x writes
            // bits 8 to 15 and moves to the next source pixel. E.g. 0xF81F is written as 0x1F then
            // 0xF8.
            case 16:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              dstIdx = x + (y * pitch);

                              if ((x % 2) == 0)
                                {
                                  abRawPixelData[dstIdx] = (byte)(aiBuffer[srcIdx] & 0xFF);
                                }
                              else
                                {
                                  abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 8) & 0xFF);
                                  srcIdx++;
                                }
                            }
                        }
                      break;
                      
            // Three bytes per pixel, bits 0 to 23 low first; byteCount spans rows as in
            // getDataFromSurface.
            case 24:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              dstIdx = x + (y * pitch);

                              switch (byteCount)
                                {
                                  case 0: abRawPixelData[dstIdx] = (byte)(aiBuffer[srcIdx] & 0xFF);
                                          byteCount++;
                                          break;

                                  case 1: abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 8) & 0xFF);
                                          byteCount++;
                                          break;
                                      
                                  case 2: abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 16) & 0xFF);
                                          srcIdx++;
                                          byteCount = 0;
                                          break;
                                }
                            }
                        }
                      break;
                      
            // Four bytes per pixel, the last carrying bits 24 to 31 before srcIdx advances.
            case 32:  for (int y = 0; y < height; y++)
                        {
                          for (int x = 0; x < dstWidth; x++)
                            {
                              dstIdx = x + (y * pitch);

                              switch (byteCount)
                                {
                                  case 0: abRawPixelData[dstIdx] = (byte)(aiBuffer[srcIdx] & 0xFF);
                                          byteCount++;
                                          break;

                                  case 1: abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 8) & 0xFF);
                                          byteCount++;
                                          break;
                                      
                                  case 2: abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 16) & 0xFF);
                                          byteCount++;
                                          break;

                                  case 3: abRawPixelData[dstIdx] = (byte)((aiBuffer[srcIdx] >>> 24) & 0xFF);
                                          byteCount = 0;
                                          srcIdx++;
                                          break;
                                      
                                }
                            }
                        }
                      break;

            default: throw new GameFrameException
              ("The bit count of the surface was unsupported. " +
               "You must use 16, 24 or 32 bit surfaces");
          }

        // The nested try lets finally unlock the surface whether or not restore throws; a
        // ComFailException from either call is rewrapped with its text.
        try
          {
            try
              {
                targetSurface.restore();
              }
            finally
              {
                targetSurface.unlock(dstRect, dstDDSurfaceDesc, abRawPixelData);
              }
          }
        catch (ComFailException unlockFail)
          {
            throw new GameFrameException("Coulnd't unlock the surface" + "\n" +
                                          unlockFail);
          }
       
   }
   // Finalizable implementation

    public void finalize()
      {
        // mStatic_tempFiles is static, so finalizing any one bitmap deletes the temporary files of
        // every bitmap and empties the shared list; a failed delete is ignored because File.delete
        // only returns false.
        if (mStatic_tempFiles.size() > 0)
        {
          Enumeration enumeration = mStatic_tempFiles.elements();
          while (enumeration.hasMoreElements())
          {
            File file = (File) enumeration.nextElement();
            file.delete();
          }
         
          mStatic_tempFiles.removeAllElements();
          return;
        }
      }
      
      /**
       * Builds a separate surface holding this bitmap's pixels after effect processing. It reads
       * back the bitmap's region of m_ddSurface, passes the BitmapData through effect.processData,
       * and has the graphics engine create a surface from the result, passing fInVideoMemory on.
       */
      protected DirectDrawSurface getEffectSurface(BitmapEffect effect, boolean fInVideoMemory)
      throws GameFrameException
      {
          // So we have effect on the bitmap, and changes on surfaces affect 
          // the original surface too, so we have create a totaly new surface.
          // We need the surface rectangle in original bitmap size
          Rect srcRect = new Rect();
          // Without an origin rectangle the region starts at 0,0 with the bitmap's size; e.g. a 64
          // by 32 bitmap reads right 64, bottom 32.
          if (m_srcRectFromOriginBitmap == null)
          {
           srcRect.left = 0;
           srcRect.top = 0;
           srcRect.right = m_width;
           srcRect.bottom = m_height;
          }
         else
          {
              // The edges are copied into a new Rect, leaving the stored origin rectangle
              // untouched.
              srcRect.left = m_srcRectFromOriginBitmap.left;
              srcRect.top = m_srcRectFromOriginBitmap.top;
              srcRect.right = m_srcRectFromOriginBitmap.right;
              srcRect.bottom = m_srcRectFromOriginBitmap.bottom;
          }
          
          BitmapData bitmapData = getDataFromSurface(m_ddSurface,srcRect);
          bitmapData = effect.processData(bitmapData);
          
          return m_grfxEngine.getSurfaceFromData(bitmapData, fInVideoMemory);
      }
  }
