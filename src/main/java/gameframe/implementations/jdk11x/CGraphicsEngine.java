/*
 * A double-buffered AWT rendering engine with three kinds of bitmap that draw into it. init
 * creates a back and a front off-screen image the size of the engine, plus a Graphics for the
 * display component. All drawing goes into the back buffer, either through m_backBufferGrfx or
 * through the PureJavaMiniGraphics wrapper in m_gfGraphics, and flip swaps the two buffers and
 * copies the new front image onto the display. CBitmap wraps a prepared image, CClippedBitmap is a
 * view into another bitmap's image using offsets and a clip, and CDrawableBitmap is an off-screen
 * image with its own Graphics; each is registered through add when created and removed through
 * remove in finalize. init must run before any drawing or flipping, because it builds the buffers
 * every other method uses.
 */
package gameframe.implementations.jdk11x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.DrawableBitmap;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.effects.OneBitAlphaEffect;
import gameframe.implementations.AbstractGraphicsEngine;
import gameframe.implementations.Finalizable;
import gameframe.implementations.PureJavaMiniGraphics;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * Java 1.1.x graphics for the GameFrame
 */
public class CGraphicsEngine
   extends AbstractGraphicsEngine
   implements GraphicsEngine
{
   /**
    * Image that currently receives drawing. It is package-visible so the inner bitmap classes can
    * recreate m_backBufferGrfx from it, and flip swaps it with m_frontBufferImg.
    */
   Image m_backBufferImg;
   /**
    * Graphics of m_backBufferImg. The inner classes read it directly and replace it when a draw
    * fails, so it must always belong to the current m_backBufferImg.
    */
   Graphics m_backBufferGrfx;

   /**
    * Image shown by the most recent flip; it becomes the back buffer on the next flip.
    */
   private Image m_frontBufferImg;
   private Graphics m_frontBufferGrfx;
   /**
    * Graphics of the display component; flip replaces it when a copy to the screen fails.
    */
   private Graphics m_displayGrfx;

   /**
    * Constructor.
    */
   public CGraphicsEngine(Component display, GameFrameSettings settings)
      throws GameFrameException
   {
      // Uses a fixed engine name and description; the buffers are not built here but in init.
      super(display, settings, "Java 11", "Graphics engine that uses Java 1.1 AWT");
   }

   /**
    * Protected constructor so that subclasses can override
    * the engine name and description
    */
   protected CGraphicsEngine(Component display, GameFrameSettings settings, String strName,
                             String strDescription)
      throws GameFrameException
   {
      super(display, settings, strName, strDescription);
   }
   
   /**
    * @inheritDoc
    */
   public void flip()
   {
      // Rotate graphic contexts and bitmap definitions
      Image tempImage = m_frontBufferImg;
      // Swaps images and their Graphics together, so each Graphics always stays paired with the
      // image it draws into.
      Graphics tempGraphics = m_frontBufferGrfx;

      m_frontBufferImg = m_backBufferImg;
      m_frontBufferGrfx = m_backBufferGrfx;
      
      m_backBufferImg = tempImage;
      m_backBufferGrfx = tempGraphics;

      // Assign the graphics object used by GFGraphics class
      m_gfGraphics.setGraphics(m_backBufferGrfx);

      // Draw the image onto the screen
      try
      {
         // A null observer is passed because both buffers are off-screen images created by the
         // component.
         m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
         
         // Give other threads a chance to run
         Thread.yield();
      }
      // Recreate the display graphics if drawing failed
      catch(Exception anyException)
      {
         // A failed copy is retried once with a fresh display Graphics; if the retry also fails,
         // the throwable propagates to the caller.
         m_displayGrfx = m_display.getGraphics();
         m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
      }
      catch(Error anyError)
      {
         m_displayGrfx = m_display.getGraphics();
         m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
      }
   }

   /**
    * @inheritDoc
    */
   public void clearBackbuffer()
   {
      // Must do this since the graphic context sometime becomes invalid.
      try
      {
         // Paints the full engine area (m_width by m_height) with the background colour.
         m_backBufferGrfx.setColor(m_backgroundColor);
         m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
      }
      catch(Exception anyException)
      {
         // Gets a new Graphics from the back buffer image and repeats the fill once; a second
         // failure propagates.
         m_backBufferGrfx = m_backBufferImg.getGraphics();
         m_backBufferGrfx.setColor(m_backgroundColor);
         m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
      }
      catch(Error anyError)
      {
         m_backBufferGrfx = m_backBufferImg.getGraphics();
         m_backBufferGrfx.setColor(m_backgroundColor);
         m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
      }
   }
   
   /**
    * @inheritDoc
    */
   public CloneableBitmap createBitmap(BitmapData bitmapData, boolean fInVideoMemory)
      throws GameFrameException
   {
      // When fInVideoMemory is set, the pixel data first goes through the shared OneBitAlphaEffect
      // before the image is built.
      if( fInVideoMemory == true )
         bitmapData = OneBitAlphaEffect.SHARED_INSTANCE.processData(bitmapData);
      // Clamps to the engine size, while the pitch passed below stays that of the source data, so
      // rows still line up. For example, 800x600 data on a 640x480 engine becomes a 640x480 image
      // built from the top-left part, with each row starting at y*pitch.
      int width = Math.min(bitmapData.getWidth(), m_width);
      int height = Math.min(bitmapData.getHeight(), m_height);

      Image image;
      Toolkit toolkit;
      
      // Create the Java 1.1 image
      toolkit = Toolkit.getDefaultToolkit();
      image = toolkit.createImage(new MemoryImageSource(
         width, height, bitmapData.getPixels(), 0, bitmapData.getPitch()));

      // Wait for the image to load
      while(toolkit.prepareImage(image, width, height, null) == false) ;
      
      CBitmap bitmap = new CBitmap(image);
      // Registers the bitmap with the engine; CBitmap.finalize undoes this with remove.
      add(bitmap);
      return bitmap;
   }

   /**
    * @inheritDoc
    */
   public DrawableBitmap createDrawableBitmap(int width, int height, boolean fInVideoMemory)
      throws GameFrameException
   {
      Image image;
      Graphics graphics;
      
      // Create the drawable bitmap
      image = m_display.createImage(Math.min(width, m_width), Math.min(height, m_height));
      if( image != null )
      {
         // Get the images graphics object
         graphics = image.getGraphics();
         if( graphics != null )
         {
            // Starts the new bitmap filled with the background colour, the same colour
            // clearBackbuffer uses.
            graphics.setColor(m_backgroundColor);
            graphics.fillRect(0, 0, width, height);
         }
         else
            throw new GameFrameException("Couldn't get the graphics of the created drawable bitmap.");
      }
      else
         throw new GameFrameException("Couldn't create the drawable bitmap.");

      CDrawableBitmap bitmap = new CDrawableBitmap(image, graphics);
      add(bitmap);
      return bitmap;
   }

   /**
    * @inheritDoc
    */
   protected void init()
      throws GameFrameException
   {
      // Base initialization runs before any buffer is created here.
      super.init();
      
      m_displayGrfx = m_display.getGraphics();
      // Both buffers have the engine size so that flip can swap them freely.
      m_backBufferImg = m_display.createImage(m_width, m_height);
      m_frontBufferImg = m_display.createImage(m_width, m_height);
      m_backBufferGrfx = m_backBufferImg.getGraphics();
      // The wrapper is created from the back buffer Graphics, so that Graphics must be obtained
      // first; flip keeps it pointed at whichever image is the back buffer.
      m_gfGraphics= new PureJavaMiniGraphics(m_backBufferGrfx);
      m_frontBufferGrfx = m_frontBufferImg.getGraphics();
      
      // Clear, flip, clear leaves both buffers and the screen filled with the background colour:
      // the first clear fills one image, flip shows it and moves the other image to the back, and
      // the second clear fills that one.
      clearBackbuffer();
      flip();
      clearBackbuffer();
   }

   ////////////////////////////////////////////////////////////////
   //////////////////// Inner classes /////////////////////////////
   ////////////////////////////////////////////////////////////////

   /**
    * Bitmap data information 
    */
   
   public class CBitmap
      implements CloneableBitmap, Bitmap, Finalizable
   {
      /**
       * Prepared image drawn by every method of this class; finalize flushes it and sets it to
       * null.
       */
      public Image m_image;
      /**
       * Image width clamped to the engine width; this is also the pitch of the data returned by
       * getBitmapData.
       */
      public int m_bitmapWidth;
      public int m_bitmapHeight;
      /**
       * One rectangle reused by each clipTo call instead of allocating a new one.
       */
      public Rectangle m_clipper;
   
      public CBitmap(Image image)
      {
         m_clipper = new Rectangle();
         
         m_image = image;
         // Callers in this file wait for prepareImage before constructing, so these sizes are
         // known rather than -1.
         m_bitmapWidth = image.getWidth(null);
         m_bitmapHeight = image.getHeight(null);

         // Clamps to the engine size, matching the clamping done when the image was created.
         if( m_bitmapWidth > m_width )
            m_bitmapWidth = m_width;
         if( m_bitmapHeight > m_height )
            m_bitmapHeight = m_height;
         
         m_clipper.x = 0;
         m_clipper.y = 0;
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }
      
      /**
       * @inheritDoc
       */
      public void finalize()
      {
         // The null check turns a second finalize into a no-op, so remove and flush run once.
         if( m_image != null )
         {
            remove(this);
            m_image.flush();
            m_image = null;
         }
      }

      /**
       * @inheritDoc
       */
      public int getWidth()
      {
         return m_bitmapWidth;
      }

      /**
       * @inheritDoc
       */
      public int getHeight()
      {
         return m_bitmapHeight;
      }
      
      /**
       * @inheritDoc
       */
      public void clipTo(int x, int y, int width, int height)
      {
         // The clip rectangle is in destination coordinates and the image is drawn at the same
         // x,y, so only the top-left width by height part of the bitmap shows. For example,
         // clipTo(10,20,5,5) shows bitmap pixels 0..4 x 0..4 at 10..14, 20..24; the previous clip
         // is restored afterwards.
         Shape originalClip = m_backBufferGrfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         m_backBufferGrfx.setClip(m_clipper);
         m_backBufferGrfx.drawImage(m_image, x, y, null);
         m_backBufferGrfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(int x, int y, int width, int height)
      {
         try
         {
            // Maps the whole bitmap (0,0 to width,height of the bitmap) onto the destination
            // rectangle, so a 32x32 bitmap drawn with strecthTo(0,0,64,64) is doubled in both
            // directions.
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               0, 0, m_bitmapWidth, m_bitmapHeight, null);
         }
         catch(Exception anyException)
         {
            // Same single retry with a fresh back buffer Graphics as in the engine's
            // clearBackbuffer.
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               0, 0, m_bitmapWidth, m_bitmapHeight, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               0, 0, m_bitmapWidth, m_bitmapHeight, null);
         }
      }

      /**
       * @inheritDoc
       */
      public void drawTo(int x, int y)
      {
         try
         {
           // Unscaled draw with the top-left corner at x,y.
           m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
         catch(Exception anyException)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
      }

      /**
       * @inheritDoc
       */
      public void drawTo(DrawableBitmap bitmap, int x, int y)
      {
         ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image, x, y, null);
      }

      /**
       * @inheritDoc
       */
      public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         // The same clipping as the back buffer clipTo, but against the target drawable's own
         // Graphics, with no retry on failure.
         Shape originalClip = ((CDrawableBitmap)bitmap).m_graphics.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         ((CDrawableBitmap)bitmap).m_graphics.setClip(m_clipper);
         ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image, x, y, null);
         ((CDrawableBitmap)bitmap).m_graphics.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image, x, y, x + width, y + height,
            0, 0, m_bitmapWidth, m_bitmapHeight, null);
      }

      /**
       * @inheritDoc
       */
      public CloneableBitmap getClone(
         BitmapEffect effect, boolean fInVideoMemory)
         throws GameFrameException
      {
         // With no effect, a clone is a sub-bitmap clone covering the whole bitmap.
         if( effect == null )
         {
            return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, fInVideoMemory);
         }
         else // Take out the bitmap data and use the given effect to transform them
         {
            // Pipeline: grab the pixels, apply the caller's effect, then optionally the shared
            // OneBitAlphaEffect, and build a new image clamped to the engine size.
            BitmapData data = getBitmapData();
            data = effect.processData(data);
            if( fInVideoMemory == true )
               data = OneBitAlphaEffect.SHARED_INSTANCE.processData(data);
           
            int width = Math.min(data.getWidth(), m_width);
            int height = Math.min(data.getHeight(), m_height);
            
            Image image;
               
            // Create the Java 1.1 image
            image = m_display.createImage(new MemoryImageSource(
               width, height, data.getColorModel(),
               data.getPixels(), 0, data.getPitch()));

            if( image == null )
               throw new GameFrameException("Couldn't create image from the grabbed pixels.");
            
            // Wait for the image to load
            while(m_display.prepareImage(image, null) == false) ;

            CBitmap bitmap = new CBitmap(image);
            add(bitmap);
            return bitmap;
         }
      }
   
      /**
       * @inheritDoc
       */
      public BitmapData getBitmapData()
         throws GameFrameException
      {
         // With forceRGB set to true, PixelGrabber delivers the pixels as an int array in the
         // default RGB model, which is what the cast below relies on.
         PixelGrabber pg = new PixelGrabber(
            m_image, 0, 0, m_bitmapWidth, m_bitmapHeight, true);
            
         // Grab the image pixels            
         try
         {
            // grabPixels blocks until the grab finishes or the thread is interrupted; an interrupt
            // becomes a GameFrameException.
            pg.grabPixels();
         }
         catch(InterruptedException e)
         {
            throw new GameFrameException(
               "Pixel grabbing failed due to InterruptedException."+e);
         }
         // An aborted grab leaves no usable pixels, so it fails instead of returning partial data.
         if( (pg.getStatus() & ImageObserver.ABORT ) != 0 )
            throw new GameFrameException(
               "Pixel grabbing failed due to ImageObserver Abort.");
      
         // Create BitmapData object
         int[] aPixels = (int[])(pg.getPixels());
         // The grabber packs rows tightly, so the pitch equals the width.
         return new BitmapData(aPixels, m_bitmapWidth, m_bitmapHeight, m_bitmapWidth);
      }

      /**
       * @inheritDoc
       */
      public CloneableBitmap getSubBitmap(int srcX, int srcY, int srcWidth, int srcHeight)
         throws GameFrameException
      {
         // The area must be at least 1x1, start at a non-negative origin and end inside the
         // bitmap. For a 32x32 bitmap, (16,16,16,16) passes, while (20,0,16,1) fails because 20+16
         // = 36 exceeds 32.
         if( srcWidth >= 1 && srcHeight >= 1 )
         {
            if( (srcX+srcWidth <= m_bitmapWidth) && (srcY+srcHeight <= m_bitmapHeight) &&
                srcX >= 0 && srcY >= 0 )
            {
               // Returns a view that shares this bitmap's image; no pixels are copied.
               return new CClippedBitmap(this, srcX, srcY, srcWidth, srcHeight);
            }
            else
               throw new GameFrameException(
                  "The given bounds "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+
                  " can't fit inside the bitmap size of "+m_bitmapWidth+", "+m_bitmapHeight);
         }
         else
            throw new GameFrameException(
               "The given source area "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+" is zero.");
      }
      
      /**
       * @inheritDoc
       */
      public CloneableBitmap getSubBitmapClone(
         int srcX, int srcY, int srcWidth, int srcHeight, boolean fInVideoMemory)
         throws GameFrameException
      {
         // Same bounds rules as getSubBitmap, but this method copies the pixels into a new image.
         if( srcWidth >= 1 && srcHeight >= 1 )
         {
            if( (srcX+srcWidth <= m_bitmapWidth) && (srcY+srcHeight <= m_bitmapHeight) &&
                srcX >= 0 && srcY >= 0 )
            {
               // Take out the bitmap data and shrink the data
               BitmapData data = getBitmapData();
               if( fInVideoMemory == true )
                  data = OneBitAlphaEffect.SHARED_INSTANCE.processData(data);

               // Reads the area directly out of the full grabbed data by starting at
               // srcX+srcY*pitch and stepping by the pitch. For a 32-wide bitmap and origin (4,2),
               // the offset is 4+2*32 = 68.
               Image image = m_display.createImage(new MemoryImageSource(
                  srcWidth, srcHeight, data.getColorModel(),
                  data.getPixels(), srcX+srcY*data.getPitch(), data.getPitch()));

               if( image == null )
                  throw new GameFrameException("Couldn't create image from the grabbed pixels.");
               
               // Wait for the image to load
               while(m_display.prepareImage(image, null) == false) ;
   
               // The new bitmap is independent of this one and is registered like any other
               // created bitmap.
               CBitmap bitmap = new CBitmap(image);
               add(bitmap);
               return bitmap;      
            }
            else
               throw new GameFrameException(
                  "The given bounds "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+
                  " can't fit inside the bitmap size of "+m_bitmapWidth+", "+m_bitmapHeight);
         }
         else
            throw new GameFrameException(
               "The given area "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+" is zero.");
      }
   }

   /**
    * A window into another bitmap's image. The offsets shift the shared image so that source pixel
    * (srcX,srcY) lands at the drawing position, and the clip hides everything outside the window.
    */
   public class CClippedBitmap
      implements CloneableBitmap, Bitmap, Finalizable
   {
      /**
       * The same Image object as the bitmap this view was made from.
       */
      public Image m_image;
      public int m_bitmapWidth;
      public int m_bitmapHeight;
      public Rectangle m_clipper;
      /**
       * Negated source origin of the view within the shared image, so drawing the image at
       * x+m_xOffset, y+m_yOffset puts the view's top-left pixel at x,y.
       */
      public int m_xOffset, m_yOffset;
   
      public CClippedBitmap(CBitmap original, int srcX, int srcY, int imageWidth, int imageHeight)
      {
         m_clipper = new Rectangle();
         m_xOffset = 0;
         m_yOffset = 0;

         m_image = original.m_image;
         m_bitmapWidth = imageWidth;
         m_bitmapHeight = imageHeight;
         if( m_bitmapWidth > m_width )
            m_bitmapWidth = m_width;
         if( m_bitmapHeight > m_height )
            m_bitmapHeight = m_height;

         // For a view at source (8,4), the offsets are -8,-4, so drawTo(100,50) draws the whole
         // image at 92,46 and clips it to 100..100+width.
         m_xOffset = -srcX;
         m_yOffset = -srcY;
         m_clipper.x = 0;
         m_clipper.y = 0;
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }

      public CClippedBitmap(CClippedBitmap original, int srcX, int srcY, int imageWidth, int imageHeight)
      {
         m_clipper = new Rectangle();
         m_xOffset = 0;
         m_yOffset = 0;

         m_image = original.m_image;
         m_bitmapWidth = imageWidth;
         m_bitmapHeight = imageHeight;
         if( m_bitmapWidth > m_width )
            m_bitmapWidth = m_width;
         if( m_bitmapHeight > m_height )
            m_bitmapHeight = m_height;

         // Offsets add up across nested views: a view at (2,3) inside a view at (8,4) gets -10,-7,
         // which is its position in the original image.
         m_xOffset = -srcX + original.m_xOffset;
         m_yOffset = -srcY + original.m_yOffset;
         m_clipper.x = 0;
         m_clipper.y = 0;
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }

      /**
       * @inheritDoc
       */
      public void finalize()
      {
         if( m_image != null )
         {
            remove(this);
            m_image.flush();
            m_image = null;
         }
      }

      /**
       * @inheritDoc
       */
      public int getWidth()
      {
         return m_bitmapWidth;
      }

      /**
       * @inheritDoc
       */
      public int getHeight()
      {
         return m_bitmapHeight;
      }
      
      /**
       * @inheritDoc
       */
      public void clipTo(int x, int y, int width, int height)
      {
         // Reads the current back buffer Graphics once; if a draw fails here, the throwable
         // propagates, because this method has no retry.
         Graphics grfx = m_backBufferGrfx; // optimization
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         // The clip box is clamped to this view's size.
         m_clipper.width = width < m_bitmapWidth ? width : m_bitmapWidth;
         m_clipper.height = height < m_bitmapHeight ? height : m_bitmapHeight;
         grfx.setClip(m_clipper);
         grfx.drawImage(m_image, x + m_xOffset, y + m_yOffset,  null);
         grfx.setClip(originalClip);
         // Restores the full view size because drawTo only updates x and y and relies on width and
         // height still matching the view.
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(int x, int y, int width, int height)
      {
         // The source rectangle runs from the view's origin in the shared image (-offset) to
         // origin plus view size, so only the view's pixels are scaled into the destination.
         Shape originalClip = m_backBufferGrfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         try
         {
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               -m_xOffset, -m_yOffset,
               -m_xOffset + m_bitmapWidth, -m_yOffset + m_bitmapHeight, null);
         }
         catch(Exception anyException)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               -m_xOffset, -m_yOffset,
               -m_xOffset + m_bitmapWidth, -m_yOffset + m_bitmapHeight, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
               -m_xOffset, -m_yOffset,
               -m_xOffset + m_bitmapWidth, -m_yOffset + m_bitmapHeight, null);
         }
         // The clip and clipper size are restored after the draw, whether or not the retry path
         // was taken.
         m_backBufferGrfx.setClip(originalClip);
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }

      /**
       * @inheritDoc
       */
      public void drawTo(int x, int y)
      {
         // m_clipper's width and height are left at the view size by every method that changes
         // them, so only x and y need setting here.
         Shape originalClip = m_backBufferGrfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;

         try
         {
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
         }
         catch(Exception anyException)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.setClip(m_clipper);
            m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
         }
         m_backBufferGrfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void drawTo(DrawableBitmap bitmap, int x, int y)
      {
         // Draws into the target drawable's Graphics with the same offset and clip as drawTo, with
         // no retry.
         Graphics grfx = ((CDrawableBitmap)bitmap).m_graphics;
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         grfx.setClip(m_clipper);
         grfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
         grfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         Graphics grfx = ((CDrawableBitmap)bitmap).m_graphics;
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         // Same clamping and restoring as the back buffer clipTo.
         m_clipper.width = width < m_bitmapWidth ? width : m_bitmapWidth;
         m_clipper.height = height < m_bitmapHeight ? height : m_bitmapHeight;
         grfx.setClip(m_clipper);
         grfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
         grfx.setClip(originalClip);
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         Graphics grfx = ((CDrawableBitmap)bitmap).m_graphics;
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         grfx.setClip(m_clipper);
         // Same source rectangle as the back buffer strecthTo, drawn into the target drawable.
         grfx.drawImage(m_image, x, y, x + width, y + height,
            -m_xOffset, -m_yOffset,
            -m_xOffset + m_bitmapWidth, -m_yOffset + m_bitmapHeight, null);
         m_clipper.width = m_bitmapWidth;
         m_clipper.height = m_bitmapHeight;
         grfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public CloneableBitmap getClone(
         BitmapEffect effect, boolean fInVideoMemory)
         throws GameFrameException
      {
         // With no effect, a clone copies the view's pixels through getSubBitmapClone.
         if( effect == null )
         {
            return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, fInVideoMemory);
         }
         else // Take out the bitmap data and use the given effect to transform them
         {
            BitmapData data = getBitmapData();
            data = effect.processData(data);
            // createBitmap applies the video-memory processing and the clamp to the engine size,
            // and registers the result.
            return createBitmap(data, fInVideoMemory);
         }
      }
   
      /**
       * @inheritDoc
       */
      public BitmapData getBitmapData()
         throws GameFrameException
      {
         // Create the pixel grabber
         PixelGrabber pg = new PixelGrabber(
            m_image, -m_xOffset, -m_yOffset, m_bitmapWidth, m_bitmapHeight, true);
            
         // Grab the image pixels            
         try
         {
            pg.grabPixels();
         }
         catch(InterruptedException e)
         {
            throw new GameFrameException(
               "Pixel grabbing failed due to InterruptedException."+e);
         }
         if( (pg.getStatus() & ImageObserver.ABORT ) != 0 )
            throw new GameFrameException(
               "Pixel grabbing failed due to ImageObserver Abort.");
      
         // Create BitmapData object
         int[] aPixels = (int[])(pg.getPixels());
         return new BitmapData(aPixels, m_bitmapWidth, m_bitmapHeight, m_bitmapWidth);
      }

      /**
       * @inheritDoc
       */
      public CloneableBitmap getSubBitmap(int srcX, int srcY, int srcWidth, int srcHeight)
         throws GameFrameException
      {
         if( srcWidth >= 1 && srcHeight >= 1 )
         {
            if( (srcX+srcWidth <= m_bitmapWidth) && (srcY+srcHeight <= m_bitmapHeight) &&
                srcX >= 0 && srcY >= 0 )
            {
               return new CClippedBitmap(this, srcX, srcY, srcWidth, srcHeight);
            }
            else
               throw new GameFrameException(
                  "The given bounds "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+
                  " can't fit inside the bitmap size of "+m_bitmapWidth+", "+m_bitmapHeight);
         }
         else
            throw new GameFrameException(
               "The given source area "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+" is zero.");
      }
      
      /**
       * @inheritDoc
       */
      public CloneableBitmap getSubBitmapClone(
         int srcX, int srcY, int srcWidth, int srcHeight, boolean fInVideoMemory)
         throws GameFrameException
      {
         if( srcWidth >= 1 && srcHeight >= 1 )
         {
            if( (srcX+srcWidth <= m_bitmapWidth) && (srcY+srcHeight <= m_bitmapHeight) &&
                srcX >= 0 && srcY >= 0 )
            {
               // Take out the bitmap data and shrink the data
               BitmapData data = getBitmapData();
               // getBitmapData returns only the view's pixels with pitch equal to the view width,
               // so srcX and srcY here are relative to the view.
               int aSrcPixels[] = data.getPixels();
               int srcPitch = data.getPitch();
               
               // Copies the requested area row by row into a tight buffer. For srcX=2, srcY=1 in a
               // 10-wide view, destination row 0 starts at source index 0+2+1*10 = 12.
               int[] aPixels = new int[srcWidth*srcHeight];
               for(int y=0; y<srcHeight; y++)
               {
                  // dstOffset holds the start of source row y+srcY in aSrcPixels.
                  int dstOffset = (y+srcY)*srcPitch;
                  for(int x=0; x<srcWidth; x++)
                     aPixels[x+y*srcWidth] = aSrcPixels[x+srcX+dstOffset];
               } // end for y
               data = new BitmapData(aPixels, srcWidth, srcHeight, srcWidth);
                  
               // The result is a new independent bitmap, created and registered through the
               // engine's createBitmap.
               return createBitmap(data, fInVideoMemory);
            }
            else
               throw new GameFrameException(
                  "Given source rectangle "+srcX+", "+srcY+"->"+srcWidth+", "+srcHeight+
                  " doesn't fit inside image size.");
         }
         else
            throw new GameFrameException("Given source area size is zero.");
      }
   }


      ///////////////////////////////////////////////////////////////

   /*
    * Drawable bitmap class. Drawable bitmaps are bitmaps that can be
    * also be drawn onto.
    */
   
   public class CDrawableBitmap
      implements DrawableBitmap, Bitmap, Finalizable
   {
      public Image m_image;
      /**
       * Graphics owned by this bitmap; other bitmaps draw into it through their drawTo, clipTo and
       * strecthTo overloads that take a DrawableBitmap, and finalize disposes it.
       */
      public Graphics m_graphics;
      public int m_bitmapWidth;
      public int m_bitmapHeight;
      public Rectangle m_clipper;
      /**
       * Wrapper around m_graphics returned by getGraphics, so callers draw into this bitmap
       * instead of the back buffer.
       */
      public PureJavaMiniGraphics m_gfGraphics;
   
      public CDrawableBitmap(Image image, Graphics graphics)
      {
         m_clipper = new Rectangle();
         
         m_image = image;
         m_graphics = graphics;
         // The wrapper is built once and shares m_graphics, so it becomes unusable after finalize
         // disposes that Graphics.
         m_gfGraphics = new PureJavaMiniGraphics(m_graphics);
         m_bitmapWidth = image.getWidth(null);
         m_bitmapHeight = image.getHeight(null);
         // Clamped to the engine size, like the other bitmap classes.
         if( m_bitmapWidth > m_width )
            m_bitmapWidth = m_width;
         if( m_bitmapHeight > m_height )
            m_bitmapHeight = m_height;
      }
      
      /**
       * @inheritDoc
       */
      public void finalize()
      {
         // The null check on the image also guards the dispose call, so a second finalize does
         // nothing.
         if( m_image != null )
         {
            remove(this);
            m_image.flush();
            m_image = null;
            m_graphics.dispose();
            m_graphics = null;
         }
      }

      /**
       * @inheritDoc
       */
      public int getWidth()
      {
         return m_bitmapWidth;
      }

      /**
       * @inheritDoc
       */
      public int getHeight()
      {
         return m_bitmapHeight;
      }

      /**
       * @inheritDoc
       */
      public void clipTo(int x, int y, int width, int height)
      {
         // Unlike CClippedBitmap, the clip is not clamped to the bitmap size; areas outside the
         // image simply receive no pixels.
         Graphics grfx = m_backBufferGrfx; // optimization
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         grfx.setClip(m_clipper);
         grfx.drawImage(m_image, x, y, null);
         grfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void drawTo(int x, int y)
      {
         try
         {
            // Uses the same single retry with a fresh back buffer Graphics as CBitmap.drawTo.
            m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
         catch(Exception anyException)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, null);
         }
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(int x, int y, int width, int height)
      {
         try
         {
            // This drawImage overload scales the whole image to width by height at x,y, giving the
            // same result as the source-rectangle form used by CBitmap.
            m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
         }
         catch(Exception anyException)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
         }
         catch(Error anyError)
         {
            m_backBufferGrfx = m_backBufferImg.getGraphics();
            m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
         }
      }

      /**
       * @inheritDoc
       */
      public void drawTo(DrawableBitmap bitmap, int x, int y)
      {
         ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image, x, y, null);
      }

      /**
       * @inheritDoc
       */
      public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         // Clips against the target drawable's Graphics and restores its previous clip afterwards.
         Graphics grfx = ((CDrawableBitmap)bitmap).m_graphics; // optimization
         Shape originalClip = grfx.getClip();
         m_clipper.x = x;
         m_clipper.y = y;
         m_clipper.width = width;
         m_clipper.height = height;
         grfx.setClip(m_clipper);
         grfx.drawImage(m_image, x, y, null);
         grfx.setClip(originalClip);
      }

      /**
       * @inheritDoc
       */
      public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height)
      {
         ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image, x, y, width, height, null);
      }

      /**
       * @inheritDoc
       */
      public GFGraphics getGraphics()
      {
         // Returns the same wrapper on every call, bound to this bitmap's Graphics.
         return m_gfGraphics;
      }
   }
}
