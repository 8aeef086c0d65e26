/*
 * Draws a game's frames onto an AWT component through two offscreen images that swap roles on each
 * flip, and creates the bitmaps that paint into them. init builds speed-oriented rendering hints,
 * takes the component's graphics, creates two display-compatible images of the engine size, and
 * points the shared PureJavaMiniGraphics at whichever image is currently the back buffer. Three
 * inner bitmap types do the drawing: CBitmap is built from pixel data, CClippedBitmap is a window
 * onto a CBitmap's image, and CDrawableBitmap is an image that can itself be drawn on. They paint
 * into the current back-buffer graphics or into a CDrawableBitmap's graphics, and register with
 * the engine through add and remove. flip swaps the buffers and copies the new front one to the
 * display, and most back-buffer draws retry once with fresh graphics when the first attempt
 * throws.
 */
package gameframe.implementations.jdk12x;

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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

/**
 * Java 2 Component-based implementation of the GraphicsEngine
 */
public class CGraphicsEngine extends AbstractGraphicsEngine implements GraphicsEngine {
	
	/**
	 * One hint table is applied to the display graphics, both buffer graphics and every
	 * replacement graphics made after a failed draw, so replacements keep the same speed settings.
	 */
	public Hashtable				m_grfxSettings;		// Rendering hints applied to all graphics
	/**
	 * The back and front references are exchanged on every flip; the inner bitmap classes read
	 * m_backBufferGrfx at each call, so they always draw into whichever image is back at that
	 * moment.
	 */
	public BufferedImage			m_backBufferImg;	// Backbuffer image, for drawing over
	public Graphics2D				m_backBufferGrfx;	// graphics for backbuffering
	public BufferedImage			m_frontBufferImg;	// Front buffer, copied to the screen
	public Graphics2D				m_frontBufferGrfx;	// Frontbuffer graphics, for actually copying to the screen
	/**
	 * Replaced inside flip when drawing to the component throws, so it is not fixed for the
	 * engine's lifetime.
	 */
	public Graphics2D				m_displayGrfx;		// Graphics of the actual component to draw on
	public GraphicsConfiguration	m_displayGrfxConfig; // Config of draw and display engines (m_displayGrfx)

	
	/**
	 * Constructor for the Component Graphics Engine.
	 */
	public CGraphicsEngine(Component display, GameFrameSettings settings)
		throws GameFrameException
	{
		// Passes this engine's fixed name and description to the shared base constructor.
		super(display, settings, "Java 2", "Graphics engine that uses Java 2 AWT");
	}
	
	
	/**
	 * Lets subclasses reuse this engine while reporting their own name and description.
	 */
	protected CGraphicsEngine(Component display, GameFrameSettings settings, String strName, String strDescription)
		throws GameFrameException
	{
		super(display, settings, strName, strDescription);
	}
	
	
	/**
	 * The order matters: the display graphics must exist before the buffers, because the buffers
	 * are created from its device configuration. Each Graphics2D receives the hints separately,
	 * since a new graphics object does not pick them up from the table on its own.
	 */
	protected void init()
		throws GameFrameException
	{
		super.init();

		// Rendering hints favouring drawing speed
		m_grfxSettings = new Hashtable();
		m_grfxSettings.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
		m_grfxSettings.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		m_grfxSettings.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
		m_grfxSettings.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
		m_grfxSettings.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		m_grfxSettings.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		m_grfxSettings.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		m_grfxSettings.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);

		// Turns input methods off so key presses reach the component directly instead of going
		// through text composition.
		m_display.enableInputMethods(false);
		
		m_displayGrfx = (Graphics2D) m_display.getGraphics();
		m_displayGrfx.setRenderingHints(m_grfxSettings);
		// Limits display drawing to the engine area of m_width by m_height, even if the component
		// is larger.
		m_displayGrfx.setClip(0, 0, m_width, m_height);

		// The buffers are made from this configuration so their pixel layout matches the display,
		// which lets each flip copy them without a format conversion.
		m_displayGrfxConfig = m_displayGrfx.getDeviceConfiguration();
		System.out.println("Graphics Config:");
		System.out.println("  Color Model:" + m_displayGrfxConfig.getColorModel());

		// create buffers
		m_backBufferImg = m_displayGrfxConfig.createCompatibleImage(m_width, m_height);
		// The two buffers always have the same size, which is why flip can exchange them freely.
		m_frontBufferImg = m_displayGrfxConfig.createCompatibleImage(m_width, m_height);
		
		m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
		m_frontBufferGrfx = (Graphics2D) m_frontBufferImg.getGraphics();
		
		m_backBufferGrfx.setRenderingHints(m_grfxSettings);
		m_frontBufferGrfx.setRenderingHints(m_grfxSettings);
		
		// set GraphicsEngine's gfGraphics to real backbuffer
		m_gfGraphics = new PureJavaMiniGraphics(m_backBufferGrfx);
		
		// Clear, flip, clear leaves both buffers filled with the background color: the first clear
		// fills one image, the flip makes it the front and shows it, and the second clear fills
		// the other image, which is now the back.
		clearBackbuffer();
		flip();
		clearBackbuffer();
	}

	
	/**
	 * A clipped bitmap shares its parent's whole image, so its window is first copied out through
	 * getBitmapData into a new CBitmap that is not placed in video memory; that bitmap is
	 * registered with add like any other. Only CBitmap and CDrawableBitmap images reach the
	 * toolkit; any other bitmap type ends in the exception below.
	 */
	public Cursor createCustomCursor(Bitmap cursorBitmap, Point hotSpot, String name) 
		throws GameFrameException, IndexOutOfBoundsException {
			
			// check if CClippedBitmap
			if (cursorBitmap instanceof CClippedBitmap) {
				// create a new bitmap to get a corresponding image
				BitmapData data = ((CClippedBitmap) cursorBitmap).getBitmapData();
				cursorBitmap = createBitmap(data, false);
			}
			
			if (cursorBitmap instanceof CBitmap) {
				Image img = ((CBitmap) cursorBitmap).m_image;
				return Toolkit.getDefaultToolkit().createCustomCursor(img, hotSpot, name);
			} else if (cursorBitmap instanceof CDrawableBitmap) {
				Image img = ((CDrawableBitmap) cursorBitmap).m_image;			
				return Toolkit.getDefaultToolkit().createCustomCursor(img, hotSpot, name);
			}

			throw new GameFrameException("Incompatible Bitmap. Given Bitmap not loaded by this GraphicsEngine.");
	}
	
	/**
	 * Passes straight through to the default toolkit, which picks the supported cursor size
	 * nearest the one requested.
	 */
	public Dimension getBestCursorSize(int width, int height) {
		return Toolkit.getDefaultToolkit().getBestCursorSize(width, height);
	}
		
	/**
	 * This engine always reports custom cursors as available.
	 */
	public boolean isCustomCursorSupported() {
		return true;
	}

			
	/**
	 * Creates a new bitmap from the given pixel data.
	 */
    public CloneableBitmap createBitmap(BitmapData bitmapData, boolean fInVideoMemory)
    	throws GameFrameException {
			
		// In the video-memory case the pixels are first run through the shared OneBitAlphaEffect
		// instance, and the image is built from the processed data.
		if (fInVideoMemory) {
			bitmapData = OneBitAlphaEffect.SHARED_INSTANCE.processData(bitmapData);
		}			
			
		// The size is capped at the engine size, but MemoryImageSource still uses the pitch as the
		// row length. For example, 800-wide data on a 640-wide engine yields an image 640 wide,
		// with each row still starting at offset y times the pitch, so the right-hand columns are
		// simply dropped.
		int	width = Math.min(bitmapData.getWidth(), m_width);
		int height = Math.min(bitmapData.getHeight(), m_height);
		
		int imageFlags = 3;
		if (fInVideoMemory) {
			imageFlags = 2;
		}
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.createImage(new MemoryImageSource(width, height,
											bitmapData.getPixels(),
											0, bitmapData.getPitch()));
		// wait until the image is fully prepared
		while (!toolkit.prepareImage(image, width, height, null));
			
		// Send it
		CBitmap bitmap = new CBitmap(image);
		// Registers the bitmap with the engine; its finalize calls remove to undo this.
		add(bitmap);
		return bitmap;
}


	/**
	 * Creates a drawable bitmap cleared to the background color.
	 */
    public DrawableBitmap createDrawableBitmap(int width, int height, boolean fCreateToVideoMemory)
    	throws GameFrameException {
			
		// The size is capped at the engine size. Component.createImage returns null when the
		// component cannot yet display, which leads to the exception at the end of this method.
		width = Math.min(width, m_width);
		height = Math.min(height, m_height);
		Image image = m_display.createImage(width, height);
		if (image != null) {
			Graphics2D graphics = (Graphics2D) image.getGraphics();
			if (graphics == null) throw new GameFrameException("Couldn't get the graphics of the drawable bitmap.");
			
			// clear the image
			graphics.setColor(m_backgroundColor);
			graphics.fillRect(0, 0, width, height);
			
			// Send it
			CDrawableBitmap bitmap = new CDrawableBitmap(image, graphics);
			add(bitmap);
			return bitmap;
	   }
	   
	   throw new GameFrameException("Couldn't create image.");
	}


    	
	/**
	 * The buffers are swapped before drawing, so the frame just finished becomes the front and is
	 * copied to the screen, while the old front becomes the next back buffer. If copying throws an
	 * Exception or Error, a fresh component graphics with the same hints is fetched and the copy
	 * is tried once more; a second failure propagates to the caller.
	 */
	public void flip() {
		
		// swap front- and backbuffer references
		// last buffer we will be writing to is back, and next will
		// be front again
		BufferedImage tempImage = m_frontBufferImg;
		Graphics2D	tempGraphics = m_frontBufferGrfx;
		m_frontBufferImg = m_backBufferImg;
		m_frontBufferGrfx = m_backBufferGrfx;
		m_backBufferImg = tempImage;
		m_backBufferGrfx = tempGraphics;
		
		// Without this call, game drawing through m_gfGraphics would keep going into the image now
		// being shown.
		m_gfGraphics.setGraphics(m_backBufferGrfx);
		
		// Drawing to screen, protected by error catchers
		try {
			m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
			// Gives other threads, such as the AWT event thread, a chance to run after each frame.
			Thread.yield();
		} catch (Exception ex) {
			m_displayGrfx = (Graphics2D) m_display.getGraphics();
			m_displayGrfx.setRenderingHints(m_grfxSettings);			
			m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
		} catch (java.lang.Error err) {
			m_displayGrfx = (Graphics2D) m_display.getGraphics();
			m_displayGrfx.setRenderingHints(m_grfxSettings);			
			m_displayGrfx.drawImage(m_frontBufferImg, 0, 0, null);
		}
	}


	/**
	 * Fills the whole back buffer with the background color; if that throws, new graphics are
	 * taken from the back image and the fill is repeated once.
	 */
	public void clearBackbuffer() {
		try {
			m_backBufferGrfx.setColor(m_backgroundColor);
			m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
		} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setColor(m_backgroundColor);
				m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
		} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setColor(m_backgroundColor);
				m_backBufferGrfx.fillRect(0, 0, m_width, m_height);
		}
	}


	/**
	* Bitmap backed by an AWT image.
	*/
	class CBitmap
		implements CloneableBitmap, Finalizable
	{
		/**
		 * m_clipper is reused by every clipTo call so no new Rectangle is made per draw; each call
		 * overwrites all four of its fields.
		 */
		Image	m_image;
		int		m_bitmapWidth;
		int		m_bitmapHeight;
		Rectangle m_clipper = new Rectangle();
		
		/**
		 * Width and height come from the image, capped at the engine size; createBitmap waits for
		 * preparation first, so these calls return real sizes rather than -1.
		 */
		CBitmap(Image image) {
			m_image = image;
			m_bitmapWidth = image.getWidth(null);
			m_bitmapHeight = image.getHeight(null);
			if (m_bitmapWidth > m_width) m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height) m_bitmapHeight = m_height;
			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}


		/**
		 * The fallback prints the failing graphics, image, position and exception before retrying
		 * the draw once on new graphics from the back image.
		 */
		public void drawTo(int x, int y) {
			try {
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			} catch (Exception ex) {
				System.out.println("CComponentGraphicsEngine.CBitmap.drawTo(x,y):Exception"
					+"\nm_backBufferGrfx" + m_backBufferGrfx
					+" m_image=" + m_image
					+" x=" + x +", y=" + y
					+""+ex
				);
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			} catch (java.lang.Error err) {
				System.out.println("CComponentGraphicsEngine.CBitmap.drawTo(x,y):Error"
					+"\nm_backBufferGrfx" + m_backBufferGrfx
					+" m_image=" + m_image
					+" x=" + x +", y=" + y
					+""+err
				);
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			}
		}


		/**
		 * Scales the full bitmap area, 0,0 to width,height, into the destination corners. For
		 * example, a 32×32 bitmap stretched to 64×16 at 10,10 fills the area from 10,10 to 74,26.
		 */
		public void strecthTo(int x, int y, int width, int height) {
			try {
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height, 0, 0,
											m_bitmapWidth, m_bitmapHeight, null);
			} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height, 0, 0,
											m_bitmapWidth, m_bitmapHeight, null);
			} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height, 0, 0,
											m_bitmapWidth, m_bitmapHeight, null);
			}
		}


		/**
		 * The target must be a CDrawableBitmap, because its graphics is reached through the cast;
		 * this path has no retry.
		 */
		public void drawTo(DrawableBitmap bitmap, int x, int y) {
			((CDrawableBitmap) bitmap).m_graphics.drawImage(m_image, x, y, null);
		}


		public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			((CDrawableBitmap) bitmap).m_graphics.drawImage(m_image, x, y, x + width, y + height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
		}

		
		/**
		 * The image is drawn at its full size, but the clip lets only width by height show. For
		 * example, clipTo(5,5,10,8) on a 32×32 bitmap shows source pixels 0–9 by 0–7 at screen
		 * area 5–14 by 5–12. The previous clip is restored afterward.
		 */
		public void clipTo(int x, int y, int width, int height) {			
			Graphics2D grfx = m_backBufferGrfx;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x, y, null);
			grfx.setClip(originalClip);
		}
		
		
		public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			Graphics2D grfx = ((CDrawableBitmap) bitmap).m_graphics;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x, y, null);
			grfx.setClip(originalClip);
		}
		
		
		public int getWidth() {
			return m_bitmapWidth;
		}
	
	
		public int getHeight() {
			return m_bitmapHeight;
		}


		/**
		 * With forceRGB set, PixelGrabber converts the pixels to the default RGB model, and the
		 * result is a packed array whose pitch equals the width. An interrupt or an ABORT status
		 * is turned into a GameFrameException.
		 */
		public BitmapData getBitmapData()
			throws GameFrameException
		{
			PixelGrabber pg = new PixelGrabber(m_image, 0, 0, m_bitmapWidth, m_bitmapHeight, true);
			try
			{
				pg.grabPixels();
			} catch (InterruptedException e)
			{
				throw new GameFrameException("Pixel grabbing failed due to InterruptedException." + e);
			}
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) throw new GameFrameException("Pixel grabbing failed due to ImageObserver Abort.");
			int aPixels[] = (int[]) pg.getPixels();

			return new BitmapData(aPixels, m_bitmapWidth, m_bitmapHeight, m_bitmapWidth);
		}


		/**
		 * A null effect gives a plain pixel copy of the whole bitmap; otherwise the effect
		 * processes the grabbed pixels, and the result becomes a new registered bitmap.
		 */
		public CloneableBitmap getClone(BitmapEffect effect, boolean fInVideoMemory)
			throws GameFrameException
		{
			if (effect == null)
				return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, fInVideoMemory);
			
			BitmapData data = getBitmapData();
			data = effect.processData(data);
			return createBitmap(data, fInVideoMemory);
		}


		/**
		 * The bounds check makes every copied index fall inside the grabbed data. dstOffset is the
		 * start of source row y+srcY; for example, with pitch 10, srcX 2, srcY 1 and srcWidth 3,
		 * row 0 copies source indices 12, 13 and 14 into indices 0, 1 and 2.
		 */
		public CloneableBitmap getSubBitmapClone(int srcX, int srcY, int srcWidth, int srcHeight, boolean fInVideoMemory)
			throws GameFrameException
		{
			if (srcWidth < 1 || srcHeight < 1) 
				throw new GameFrameException("The given area " + srcX + ", " + srcY + "->" + srcWidth + ", " + srcHeight + " is zero.");
			if (srcX + srcWidth > m_bitmapWidth || srcY + srcHeight > m_bitmapHeight || srcX < 0 || srcY < 0) 
				throw new GameFrameException("The given bounds " + srcX + ", " + srcY + "->" + srcWidth + ", " + srcHeight + " can\'t fit inside the bitmap size of " + m_bitmapWidth + ", " + m_bitmapHeight);
			
			// Get source pixel data
			BitmapData data = getBitmapData();
			int aSrcPixels[] = data.getPixels();
			int srcPitch = data.getPitch();
			
			int aPixels[] = new int[srcWidth*srcHeight];
			for (int y = 0; y < srcHeight; y++)
			{
				int dstOffset = (y+srcY)*srcPitch;
				for (int x = 0; x < srcWidth; x++)
				{
					aPixels[x+y*srcWidth] = aSrcPixels[x+srcX+dstOffset];
				}
			}

			data = new BitmapData(aPixels, srcWidth, srcHeight, srcWidth);

			return createBitmap(data, fInVideoMemory);
		}
			

		/**
		 * Copies no pixels: the result shares this image and only shifts and clips it, so it is
		 * cheap but tied to this bitmap's image.
		 */
		public CloneableBitmap getSubBitmap(int srcX, int srcY, int srcWidth, int srcHeight)
			throws GameFrameException
		{
			// Make sure everything fits
			if (srcWidth < 1 || srcHeight < 1) 
				throw new GameFrameException("Given source area size is zero.");
			if (srcX + srcWidth > m_bitmapWidth || srcY + srcHeight > m_bitmapHeight || srcX < 0 || srcY < 0) 
				throw new GameFrameException("Given source rectangle " + srcX +", "+ srcY + "->" + srcWidth + ", " + srcHeight +
											 " doesn\'t fit inside image size.");
	
			return new CClippedBitmap(this, srcX, srcY, srcWidth, srcHeight);
		}


		/**
		 * The null check makes a second call do nothing; otherwise the bitmap is unregistered, the
		 * image's resources are flushed and the reference is cleared.
		 */
		public void finalize() {
			if (m_image != null) {
				remove(this);
				m_image.flush();
				m_image = null;
			}
		}


	}


	class CClippedBitmap
	    implements CloneableBitmap, Finalizable
	{
		/**
		 * m_image is the parent's whole image, not a cut-out; only the offsets and the clip limit
		 * what is shown.
		 */
		Image	m_image;
		int		m_bitmapWidth;
		int		m_bitmapHeight;
		Rectangle m_clipper = new Rectangle();
		/**
		 * The offsets are the negative of the window's origin in the shared image. For example,
		 * with srcX 16, drawTo(100,…) draws the image at 84, so image column 16 lands at 100 and
		 * the clip hides everything else.
		 */
		int m_xOffset = 0;
		int	m_yOffset = 0;
		
		CClippedBitmap(CBitmap original, int srcX, int srcY, int imageWidth, int imageHeight) {
			m_image = original.m_image;
			m_bitmapWidth = imageWidth;
			m_bitmapHeight = imageHeight;
			if (m_bitmapWidth > m_width) m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height) m_bitmapHeight = m_height;
			m_xOffset = -srcX;
			m_yOffset = -srcY;
			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}


		/**
		 * Offsets add up across nesting: a window at srcX 4 inside one at srcX 16 gets m_xOffset
		 * -20, which is column 20 of the shared image.
		 */
		CClippedBitmap(CClippedBitmap original, int srcX, int srcY, int imageWidth, int imageHeight) {
			m_image = original.m_image;
			m_bitmapWidth = imageWidth;
			m_bitmapHeight = imageHeight;
			if (m_bitmapWidth > m_width) m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height) m_bitmapHeight = m_height;
			m_xOffset = -srcX + original.m_xOffset;
			m_yOffset = -srcY + original.m_yOffset;
			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}



		/**
		 * Only the clip position moves here; its width and height must already equal the bitmap
		 * size, which is why every other method resets them after changing them. The previous clip
		 * is restored once the draw, or its single retry, is done.
		 */
		public void drawTo(int x, int y) {
			Shape originalClip = m_backBufferGrfx.getClip();
			
			m_clipper.x = x;
			m_clipper.y = y;

			try {
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
			} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);				
				System.out.println("CComponentGraphicsEngine.CClippedBitmap.drawTo(x,y):Exception"
					+"\nm_backBufferGrfx" + m_backBufferGrfx
					+" m_image=" + m_image
					+" x=" + x +", y=" + y
					+""+ex
				);
			} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
				System.out.println("CComponentGraphicsEngine.CClippedBitmap.drawTo(x,y):Error"
					+"\nm_backBufferGrfx" + m_backBufferGrfx
					+" m_image=" + m_image
					+" x=" + x +", y=" + y
					+""+err
				);
			}
			
			m_backBufferGrfx.setClip(originalClip);
		}


		/**
		 * The source rectangle is the window inside the shared image, running from -offset to
		 * -offset plus the bitmap size. For example, a 32×32 window at 16,8 reads 16,8 to 48,40
		 * and scales it into the destination.
		 */
		public void strecthTo(int x, int y, int width, int height) {
			Shape originalClip = m_backBufferGrfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;				
				
			try {
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
												-m_xOffset, -m_yOffset, -m_xOffset+m_bitmapWidth, -m_yOffset+m_bitmapHeight, null);
			} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
													-m_xOffset, -m_yOffset, -m_xOffset+m_bitmapWidth, -m_yOffset+m_bitmapHeight, null);
			} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);
				m_backBufferGrfx.setClip(m_clipper);
				m_backBufferGrfx.drawImage(m_image, x, y, x + width, y + height,
													-m_xOffset, -m_yOffset, -m_xOffset+m_bitmapWidth, -m_yOffset+m_bitmapHeight,  null);
			}
			m_backBufferGrfx.setClip(originalClip);
			
			// reset width and height of clipper for drawTo
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}


		/**
		 * Uses the same clip-and-offset drawing as the back-buffer version, but on the target's
		 * graphics and with no retry.
		 */
		public void drawTo(DrawableBitmap bitmap, int x, int y) {
			Graphics2D grfx = ((CDrawableBitmap) bitmap).m_graphics;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
			grfx.setClip(originalClip);
			
		}


		public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			Graphics2D grfx = ((CDrawableBitmap) bitmap).m_graphics;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;				
			grfx.setClip(m_clipper);		
			grfx.drawImage(m_image, x, y, x + width, y + height,
												-m_xOffset, -m_yOffset, -m_xOffset+m_bitmapWidth, -m_yOffset+m_bitmapHeight, null);
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;

			grfx.setClip(originalClip);
		}

		
		/**
		 * Clip sizes are capped at the bitmap size so the shared image cannot show outside the
		 * window; for example, a 32-wide window asked for width 50 clips at 32. The clipper is
		 * reset to full size afterward for drawTo.
		 */
		public void clipTo(int x, int y, int width, int height) {			
			Graphics2D grfx = m_backBufferGrfx;

			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			// Clip sizes are limited to this bitmap's size.
			m_clipper.width = (width < m_bitmapWidth) ? width : m_bitmapWidth;
			m_clipper.height = (height < m_bitmapHeight) ? height : m_bitmapHeight;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x+m_xOffset, y+m_yOffset, null);
			grfx.setClip(originalClip);
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}
		
		
		public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			Graphics2D grfx = ((CDrawableBitmap) bitmap).m_graphics;	

			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = (width < m_bitmapWidth) ? width : m_bitmapWidth;
			m_clipper.height = (height < m_bitmapHeight) ? height : m_bitmapHeight;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x+m_xOffset, y+m_yOffset, null);
			grfx.setClip(originalClip);
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}
		
		
		public int getWidth() {
			return m_bitmapWidth;
		}
	
	
		public int getHeight() {
			return m_bitmapHeight;
		}


		public BitmapData getBitmapData()
			throws GameFrameException
		{
			// Grabbing starts at the window's origin in the shared image, so the returned data
			// holds only the window, with a pitch equal to its width.
			PixelGrabber pg = new PixelGrabber(m_image, -m_xOffset, -m_yOffset, m_bitmapWidth, m_bitmapHeight, true);
			try
			{
				pg.grabPixels();
			} catch (InterruptedException e)
			{
				throw new GameFrameException("Pixel grabbing failed due to InterruptedException." + e);
			}
			if ((pg.getStatus() & ImageObserver.ABORT) != 0) throw new GameFrameException("Pixel grabbing failed due to ImageObserver Abort.");
			int aPixels[] = (int[]) pg.getPixels();

			return new BitmapData(aPixels, m_bitmapWidth, m_bitmapHeight, m_bitmapWidth);
		}


		/**
		 * Behaves like CBitmap's version; both paths produce an independent CBitmap holding a copy
		 * of the window's pixels.
		 */
		public CloneableBitmap getClone(BitmapEffect effect, boolean fInVideoMemory)
			throws GameFrameException
		{
			if (effect == null)
				return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, fInVideoMemory);
			
			BitmapData data = getBitmapData();
			data = effect.processData(data);
			return createBitmap(data, fInVideoMemory);
		}


		/**
		 * The coordinates are relative to the window, because getBitmapData already returns only
		 * the window's pixels.
		 */
		public CloneableBitmap getSubBitmapClone(int srcX, int srcY, int srcWidth, int srcHeight, boolean fInVideoMemory)
			throws GameFrameException
		{
			if (srcWidth < 1 || srcHeight < 1) 
				throw new GameFrameException("Given source area size is zero.");
			// As in CBitmap, the whole area is checked against the clipped bitmap size.
			if (srcX + srcWidth > m_bitmapWidth || srcY + srcHeight > m_bitmapHeight || srcX < 0 || srcY < 0) 
				throw new GameFrameException("Given source rectangle " + srcX +", "+ srcY + "->" + srcWidth + ", " + srcHeight +
											 " doesn\'t fit inside image size.");
			
			// Get source pixel data
			BitmapData data = getBitmapData();
			int aSrcPixels[] = data.getPixels();
			int srcPitch = data.getPitch();
			
			int aPixels[] = new int[srcWidth*srcHeight];
			for (int y = 0; y < srcHeight; y++)
			{
				int dstOffset = (y+srcY)*srcPitch;
				for (int x = 0; x < srcWidth; x++)
				{
					aPixels[x+y*srcWidth] = aSrcPixels[x+srcX+dstOffset];
				}
			}

			data = new BitmapData(aPixels, srcWidth, srcHeight, srcWidth);

			return createBitmap(data, fInVideoMemory);
		}
			

		/**
		 * Passes this bitmap as the parent, so the new window's offsets are added to this one's
		 * and it still draws from the same shared image.
		 */
		public CloneableBitmap getSubBitmap(int srcX, int srcY, int srcWidth, int srcHeight)
			throws GameFrameException
		{
			// Make sure everything fits
			if (srcWidth < 1 || srcHeight < 1) 
				throw new GameFrameException("Given source area size is zero.");
			if (srcX + srcWidth > m_bitmapWidth || srcY + srcHeight > m_bitmapHeight || srcX < 0 || srcY < 0) 
				throw new GameFrameException("Given source rectangle " + srcX +", "+ srcY + "->" + srcWidth + ", " + srcHeight +
											 " doesn\'t fit inside image size.");
	
			return new CClippedBitmap(this, srcX, srcY, srcWidth, srcHeight);
		}


		/**
		 * Unregisters this window and flushes the image it shares with its parent, clearing only
		 * its own reference.
		 */
		public void finalize() {
			if (m_image != null) {
				remove(this);
				m_image.flush();
				m_image = null;
			}
		}


	}



	/**
	* Drawable bitmap backed by an AWT image and its graphics.
	*/
	class CDrawableBitmap
		implements DrawableBitmap, Finalizable
	{
		/**
		 * m_graphics is read directly by the other bitmap classes when they draw into this one,
		 * while m_gfGraphics wraps the same graphics for game code.
		 */
		private Image	m_image;
		public Graphics2D	m_graphics;
		private int		m_bitmapWidth;
		private int		m_bitmapHeight;
		private Rectangle m_clipper = new Rectangle();
		public PureJavaMiniGraphics m_gfGraphics;
		
		/**
		 * The graphics passed in comes from createDrawableBitmap, which has already cleared the
		 * image with it.
		 */
		CDrawableBitmap(Image image, Graphics2D graphics) {
			m_image = image;
			m_graphics = graphics;
			m_gfGraphics = new PureJavaMiniGraphics(m_graphics);
			
			m_bitmapWidth = image.getWidth(null);
			m_bitmapHeight = image.getHeight(null);
			if (m_bitmapWidth > m_width) m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height) m_bitmapHeight = m_height;
		}

		/** Retrieve the graphics for drawing on this bitmap */
		public GFGraphics getGraphics() {
			return m_gfGraphics;
		}


		public void drawTo(int x, int y) {
			try {
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);							
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);							
				m_backBufferGrfx.drawImage(m_image, x, y, null);
			}
		}


		/**
		 * Unlike CBitmap, this scales the whole image into width by height at x,y using the
		 * size-based drawImage overload.
		 */
		public void strecthTo(int x, int y, int width, int height) {
			try {
				m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
			} catch (Exception ex) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);							
				m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
			} catch (java.lang.Error err) {
				m_backBufferGrfx = (Graphics2D) m_backBufferImg.getGraphics();
				m_backBufferGrfx.setRenderingHints(m_grfxSettings);							
				m_backBufferGrfx.drawImage(m_image, x, y, width, height, null);
			}
		}


		/**
		 * Draws straight onto the target's graphics with no retry, so the target must be a
		 * CDrawableBitmap.
		 */
		public void drawTo(DrawableBitmap bitmap, int x, int y) {
			((CDrawableBitmap) bitmap).m_graphics.drawImage(m_image, x, y, null);
		}


		public void strecthTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			((CDrawableBitmap) bitmap).m_graphics.drawImage(m_image, x, y, width, height, null);
		}

		
		/**
		 * The image is drawn at full size under a width by height clip, the same as CBitmap; the
		 * clip is not capped at the bitmap size.
		 */
		public void clipTo(int x, int y, int width, int height) {			
			Graphics2D grfx = m_backBufferGrfx;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x, y, null);
			grfx.setClip(originalClip);
		}
		
		
		public void clipTo(DrawableBitmap bitmap, int x, int y, int width, int height) {
			Graphics2D grfx = ((CDrawableBitmap) bitmap).m_graphics;
			
			Shape originalClip = grfx.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;
			grfx.setClip(m_clipper);
			grfx.drawImage(m_image, x, y, null);
			grfx.setClip(originalClip);
		}
		
		
		public int getWidth() {
			return m_bitmapWidth;
		}
	
	
		public int getHeight() {
			return m_bitmapHeight;
		}

		
		/**
		 * Beyond unregistering and flushing, this also disposes of the image's graphics, so
		 * neither m_graphics nor m_gfGraphics may be used afterward.
		 */
		public void finalize() {
			if (m_image != null) {
				remove(this);
				m_image.flush();
				m_image = null;
				m_graphics.dispose();
				m_graphics = null;
			}
		}
	}
}
