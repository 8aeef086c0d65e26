/*
 * Provides a double-buffered Java2D graphics engine for a game frame. `init` takes the default
 * screen device, sets speed-first rendering hints, gets the display component's `Graphics2D`, and
 * creates two compatible images that act as back and front buffers. Frames are drawn into
 * `m_backBufferGrfx`, either directly or through the `m_gfGraphics` wrapper, and `flip` swaps the
 * two buffers and copies the new front buffer to the display. The inner bitmap classes draw into
 * whichever `Graphics2D` `m_backBufferGrfx` holds at that moment, or into a `CDrawableBitmap`'s
 * own `Graphics2D`. When a back-buffer draw throws, they rebuild `m_backBufferGrfx` and retry
 * once. Every method below reads state that `init` creates, so `init` must have run first.
 */
package gameframe.implementations.jdk14x;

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

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.VolatileImage;
import java.util.Hashtable;

public class CGraphicsEngine extends AbstractGraphicsEngine
    implements GraphicsEngine {

    /**
     * One shared capabilities object that requests accelerated images; `CVolatileBitmap` passes it
     * whenever it creates or re-creates a `VolatileImage`.
     */
    private final static ImageCapabilities ACCELERATED_CAPABILITIES;

    static {
	ACCELERATED_CAPABILITIES = new ImageCapabilities(true);
    }

    /**
     * Hints that favour speed over quality. They are applied to the display graphics, both buffer
     * graphics and every replacement back-buffer `Graphics2D`, so a rebuilt context renders the
     * same way as the one it replaces.
     */
    public Hashtable m_grfxSettings;

    /**
     * The image currently being drawn into. It trades places with `m_frontBufferImg` on every
     * `flip`, so a reference kept across a flip ends up pointing at the frame being shown.
     */
    public BufferedImage m_backBufferImg;
    /**
     * Must always be the graphics of `m_backBufferImg`. The bitmap classes draw here and overwrite
     * this field with a fresh context when a draw fails.
     */
    public Graphics2D m_backBufferGrfx;
    /**
     * Holds the last completed frame; `flip` copies it onto the display.
     */
    public BufferedImage m_frontBufferImg;
    public Graphics2D m_frontBufferGrfx;
    /**
     * Graphics of the display component; `flip` re-fetches it if copying to the screen fails.
     */
    public Graphics2D m_displayGrfx;
    /**
     * Configuration of the display graphics; both buffers are created from it so their pixel
     * format matches the screen.
     */
    public GraphicsConfiguration m_displayGrfxConfig;

    private GraphicsDevice m_grfxDevice;
    /**
     * Default configuration of the default screen device. `CVolatileBitmap` uses it to create
     * accelerated images and to validate them after their contents are lost.
     */
    private GraphicsConfiguration m_grfxConfig;

    /**
     * Passes this engine's fixed name and description to the base constructor.
     */
    public CGraphicsEngine(Component component,GameFrameSettings settings)
	throws GameFrameException {
	super(component,settings,"Java2 1.4-beta2",
	      "Graphics engine that uses Java 2 1.4-beta2");
    }

    /**
     * Lets a subclass supply its own name and description while reusing this setup.
     */
    protected CGraphicsEngine(Component component,GameFrameSettings settings,
			      String name,String description)
	throws GameFrameException {
	super(component,settings,name,description);
    }

    /**
     * `super.init` runs first. The steps below read the inherited `m_display`, `m_width`,
     * `m_height` and `m_backgroundColor`, and create everything that `flip` and the bitmaps depend
     * on.
     */
    protected void init() throws GameFrameException {
	super.init();

	m_grfxDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().
	    getDefaultScreenDevice();
        m_grfxConfig = m_grfxDevice.getDefaultConfiguration();
	// Passes the colour model of the screen's default configuration to the base engine.
	setColorModel(m_grfxConfig.getColorModel());

	m_grfxSettings = new Hashtable();
	m_grfxSettings.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
			   RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
	m_grfxSettings.put(RenderingHints.KEY_ANTIALIASING,
			   RenderingHints.VALUE_ANTIALIAS_OFF);
	m_grfxSettings.put(RenderingHints.KEY_COLOR_RENDERING,
			   RenderingHints.VALUE_COLOR_RENDER_SPEED);
	m_grfxSettings.put(RenderingHints.KEY_DITHERING,
			   RenderingHints.VALUE_DITHER_DISABLE);
        m_grfxSettings.put(RenderingHints.KEY_FRACTIONALMETRICS,
			   RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
        m_grfxSettings.put(RenderingHints.KEY_INTERPOLATION,
			   RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        m_grfxSettings.put(RenderingHints.KEY_RENDERING,
			   RenderingHints.VALUE_RENDER_SPEED);
        m_grfxSettings.put(RenderingHints.KEY_TEXT_ANTIALIASING,
			   RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
	
	//
	// Get the graphics
	//

	m_display.enableInputMethods(false);
	// The clip limits display drawing to the engine's `m_width` by `m_height` area, even if the
	// component is larger.
	m_displayGrfx = (Graphics2D)m_display.getGraphics();
	m_displayGrfx.setRenderingHints(m_grfxSettings);
	m_displayGrfx.setClip(0,0,m_width,m_height);
	m_displayGrfxConfig = m_displayGrfx.getDeviceConfiguration();

 	// Diagnostic output of the display colour model.
 	System.out.println("Graphics Config:");
 	System.out.println("  Color Model:" +
 			   m_displayGrfxConfig.getColorModel());
	
	// Both buffers are the full engine size, so each frame copy in `flip` is a single `drawImage`
	// at 0,0 with no scaling.
	m_backBufferImg = m_displayGrfxConfig.createCompatibleImage(m_width,m_height);
	m_frontBufferImg = m_displayGrfxConfig.createCompatibleImage(m_width,m_height);
	m_backBufferGrfx = (Graphics2D)m_backBufferImg.getGraphics();
	m_frontBufferGrfx = (Graphics2D)m_frontBufferImg.getGraphics();
	m_backBufferGrfx.setRenderingHints(m_grfxSettings);
	m_frontBufferGrfx.setRenderingHints(m_grfxSettings);

	// The wrapper starts on the current back buffer; `flip` re-points it after every swap.
	m_gfGraphics = new PureJavaMiniGraphics(m_backBufferGrfx);
	
	// Clear, flip, clear leaves both buffers filled with the background colour and the display
	// showing an empty frame. The first clear fills buffer A, `flip` shows A and makes B the back
	// buffer, and the second clear fills B.
	clearBackbuffer();
	flip();
	clearBackbuffer();
    }

    //=============================================================
    // Cursor methods
    //=============================================================

    public Cursor createCustomCursor(Bitmap bitmap,Point hotSpot,
				     String name)
	throws IndexOutOfBoundsException,GameFrameException {
	// A clipped bitmap only views part of a larger shared image, so its pixels are copied into a
	// standalone `CBitmap` first. `useAlpha` is false here, and the copy is registered through
	// `createBitmap`.
	if (bitmap instanceof CClippedBitmap) {
	    bitmap = createBitmap(((CClippedBitmap)bitmap).getBitmapData(),
				  false);
	}

	// `CBitmap` and `CDrawableBitmap` expose a plain `Image` the toolkit can use as a cursor. Any
	// other bitmap, including `CVolatileBitmap`, reaches the exception branch.
	if (bitmap instanceof CBitmap) {
	    Image image = ((CBitmap)bitmap).m_image;
	    return Toolkit.getDefaultToolkit().
		createCustomCursor(image,hotSpot,name);
	}
	else if (bitmap instanceof CDrawableBitmap) {
	    Image image = ((CDrawableBitmap)bitmap).m_image;
	    return Toolkit.getDefaultToolkit().
		createCustomCursor(image,hotSpot,name);
	}
	else {
	    throw new GameFrameException("Incompatible Bitmap. Given Bitmap "+
					 "not loaded by this GraphicsEngine.");
	}
    }
    
    /**
     * Delegates directly to the default toolkit, which may return a size different from the one
     * requested.
     */
    public Dimension getBestCursorSize(int preferredWidth,
				       int preferredHeight) {
	return Toolkit.getDefaultToolkit().
	    getBestCursorSize(preferredWidth,preferredHeight);
    }

    /**
     * Returns true unconditionally; `createCustomCursor` still throws for bitmaps it cannot
     * convert.
     */
    public boolean isCustomCursorSupported() {
	return true;
    }
    
    //=============================================================
    // Bitmap Creation Methods
    //=============================================================

    public CloneableBitmap createBitmap(BitmapData data,boolean useAlpha)
	throws GameFrameException {
	// Builds a registered `CBitmap` from raw pixel data. With `useAlpha` true, the pixels are
	// first replaced by the output of the shared `OneBitAlphaEffect`.
	if (useAlpha) {
	    data = OneBitAlphaEffect.SHARED_INSTANCE.processData(data);
	}

	// The image size is clamped to the engine size. For example, 1000x300 data on a 640x480 engine
	// yields a 640x300 image.
	int bitmapWidth = Math.min(data.getWidth(),m_width);
	int bitmapHeight = Math.min(data.getHeight(),m_height);

	int numBands = 3;
	if (useAlpha) {
	    int alphaBands = 2;
	}

	// The scanline stride for the raw pixels.
	int scanlineStride = data.getPitch();

	//Create a CBitmap Object with the new image and return it.
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	// `MemoryImageSource` reads the ints as default-model pixels from offset 0, stepping
	// `scanlineStride` per row, so each clamped row still starts at the right place in the source
	// array. The loop keeps calling `prepareImage` until it returns true, blocking until the image
	// is fully prepared.
	Image image = toolkit.createImage(new MemoryImageSource
	    (bitmapWidth,bitmapHeight,data.getPixels(),0,scanlineStride));
	while (!(toolkit.prepareImage(image,bitmapWidth,bitmapHeight,null)));
        // `add` registers the bitmap with the engine; its `finalize` calls `remove`.
        CBitmap bitmap =
            new CBitmap(image,bitmapWidth,bitmapHeight);
        add(bitmap);
        return bitmap;
    }
    
    /**
     * Creates an off-screen image the game can draw into. The requested size is clamped to the
     * engine size, and the image is filled with the background colour before it is wrapped.
     */
    public DrawableBitmap createDrawableBitmap(int preferredWidth,
					       int preferredHeight,
					       boolean ignoreAlpha)
	throws GameFrameException {
	preferredWidth = Math.min(preferredWidth,m_width);
	preferredHeight = Math.min(preferredHeight,m_height);

 	// `Component.createImage` can return null, for example when the component is not displayable;
 	// that case becomes a `GameFrameException` below.
 	Image image = m_display.createImage(preferredWidth,preferredHeight);
  	if (image != null) {
  	    Graphics2D graphics = (Graphics2D)
 		((image != null) ? image.getGraphics() : null);
  	    if (graphics != null) {
  		graphics.setColor(m_backgroundColor);
  		graphics.fillRect(0,0,preferredWidth,preferredHeight);

		CDrawableBitmap drawableBitmap = 
		    new CDrawableBitmap(image,
					preferredWidth,preferredHeight);
		add(drawableBitmap);
  		return drawableBitmap;
  	    } else {
  		throw new GameFrameException("Couldn't get the graphics of "+
  					     "the drawable bitmap.");
  	    }
  	} else {
  	    throw new GameFrameException("Couldn't create image.");
  	}
    }

  //=================================================================
  // Methods Called at the End of Render
  //=================================================================
  public void flip() {
      // Swap the front and back buffers
      BufferedImage tmpImage = m_frontBufferImg;
      Graphics2D tmpGraphics = m_frontBufferGrfx;
      m_frontBufferImg = m_backBufferImg;
      m_frontBufferGrfx = m_backBufferGrfx;
      m_backBufferImg = tmpImage;
      m_backBufferGrfx = tmpGraphics;
      // Points the `GFGraphics` wrapper at the new back buffer. Without this, drawing through it
      // would land in the frame now being shown.
      m_gfGraphics.setGraphics(m_backBufferGrfx);
      // Copies the finished frame to the screen and yields to other threads. On any `Exception` or
      // `Error`, the display graphics is fetched again with the hints and the copy is retried
      // once; a second failure propagates to the caller.
      try {
	  m_displayGrfx.
	      drawImage(m_frontBufferImg,0,0,null);
	  Thread.yield();
      }
      catch(Exception e) {
	  m_displayGrfx  = (Graphics2D)m_display.getGraphics();
	  m_displayGrfx.setRenderingHints(m_grfxSettings);
	  m_displayGrfx.
	      drawImage(m_frontBufferImg,0,0,null);
      }
      catch(Error e) {
	  m_displayGrfx  = (Graphics2D)m_display.getGraphics();
	  m_displayGrfx.setRenderingHints(m_grfxSettings);
	  m_displayGrfx.
	      drawImage(m_frontBufferImg,0,0,null);
      }
  }

    /**
     * Fills the whole back buffer with the background colour. If that throws, the buffer's
     * graphics is rebuilt and stored in `m_backBufferGrfx`, and the fill is retried once.
     */
    public void clearBackbuffer() {
	try {
	    m_backBufferGrfx.setColor(m_backgroundColor);
	    m_backBufferGrfx.fillRect(0,0,m_width,m_height);
	}
	catch(Exception e) {
	    m_backBufferGrfx = (Graphics2D)m_backBufferImg.getGraphics();
	    m_backBufferGrfx.setRenderingHints(m_grfxSettings);
	    m_backBufferGrfx.setColor(m_backgroundColor);
	    m_backBufferGrfx.fillRect(0,0,m_width,m_height);
	}
	catch(Error e) {
	    m_backBufferGrfx = (Graphics2D)m_backBufferImg.getGraphics();
	    m_backBufferGrfx.setRenderingHints(m_grfxSettings);
	    m_backBufferGrfx.setColor(m_backgroundColor);
	    m_backBufferGrfx.fillRect(0,0,m_width,m_height);
	}
    }

    /**
     * Builds a new back-buffer context with the engine's hints; the bitmap classes use it on their
     * retry paths.
     */
    private Graphics2D createBackbufferGraphics() {
	Graphics2D grfx = (Graphics2D)m_backBufferImg.getGraphics();
	grfx.setRenderingHints(m_grfxSettings);
	return grfx;
    }

    //=====================================================
    class CBitmap implements CloneableBitmap, Finalizable {
        /**
         * Reused rectangle for `clipTo`, avoiding an allocation per draw; each `clipTo` call
         * overwrites all four of its values.
         */
        Rectangle m_clipper;
	int m_bitmapWidth;
	int m_bitmapHeight;
	Image m_image;
		
	/**
	 * `bitmapWidth` and `bitmapHeight` give the image's size; they are the source extent for
	 * stretching and the bounds for sub-bitmaps.
	 */
	CBitmap(Image image,int bitmapWidth,int bitmapHeight) {
	    m_clipper = new Rectangle();
	    m_image = image;
	    m_bitmapWidth = bitmapWidth;
	    m_bitmapHeight = bitmapHeight;

	    m_clipper.x = 0;
	    m_clipper.y = 0;
	    m_clipper.width = bitmapWidth;
	    m_clipper.height = bitmapHeight;
	}

	/**
	 * Draws the whole image at x,y into the back buffer. If the draw throws, the back-buffer
	 * graphics is replaced and the draw retried once.
	 */
	public void drawTo(int x,int y) {
	    try {
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	}

	/**
	 * Maps the whole image onto the destination rectangle from x,y to x+width,y+height. For
	 * example, a 32x32 bitmap drawn with width 64 and height 16 is doubled horizontally and halved
	 * vertically.
	 */
	public void strecthTo(int x,int y,int width,int height) {
	    try {
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	}

	/**
	 * The target must be a `CDrawableBitmap`; any other `DrawableBitmap` implementation causes a
	 * `ClassCastException` here. No retry is done on this path.
	 */
	public void drawTo(DrawableBitmap bitmap,int x,int y) {
	    ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image,x,y,null);
	}
	
	public void strecthTo(DrawableBitmap bitmap,int x,int y,
			      int width,int height) {
	    ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image,x,y,x+width,
							   y+height,0,0,
							   m_bitmapWidth,
							   m_bitmapHeight,null);
	}

	/**
	 * Draws the image at x,y, but only pixels inside the rectangle x,y,width,height appear; the
	 * previous clip is restored afterwards so later draws are unaffected. For example, a 64x64
	 * image with `clipTo(10,10,16,16)` shows only its top-left 16x16 corner, placed at 10,10.
	 */
	public void clipTo(int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = m_backBufferGrfx;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x,y,null);
	    backBufferGrfx.setClip(clip);
	}
	
	/**
	 * Same as the back-buffer version, but clips and draws on the target drawable bitmap's
	 * graphics.
	 */
	public void clipTo(DrawableBitmap bitmap,
			   int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x,y,null);
	    backBufferGrfx.setClip(clip);
	}

	public int getWidth() {
	    return m_bitmapWidth;
	}

	public int getHeight() {
	    return m_bitmapHeight;
	}
	
	/**
	 * `PixelGrabber` with `forceRGB` true copies the image into default ARGB ints, so the returned
	 * data's pitch equals its width. An interrupt or an `ABORT` status becomes a
	 * `GameFrameException`.
	 */
	public BitmapData getBitmapData() throws GameFrameException {
	    PixelGrabber pg = new PixelGrabber(m_image,0,0,m_bitmapWidth,
					       m_bitmapHeight,true);
	    try {
		pg.grabPixels();
	    }
	    catch(InterruptedException e) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "InterruptedException."+e);
	    }
	    if ((pg.getStatus()&ImageObserver.ABORT) != 0) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "ImageObserver Abort.");
	    }
	    else {
		int[] pixels = (int[])pg.getPixels();
		return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,
				      m_bitmapWidth);
	    }
	}
	
	/**
	 * With no effect, this produces a full-size pixel copy through `getSubBitmapClone`. Otherwise
	 * the effect transforms the grabbed pixels before a new `CBitmap` is built. `ignoreAlpha` is
	 * passed as `createBitmap`'s `useAlpha` argument, so true triggers the one-bit alpha
	 * processing.
	 */
	public CloneableBitmap getClone(BitmapEffect effect,
					boolean ignoreAlpha)
	    throws GameFrameException {
	    if (effect == null) {
		return getSubBitmapClone(0,0,m_bitmapWidth,m_bitmapHeight,
					 ignoreAlpha);
	    }
	    else {
		BitmapData data = effect.processData(getBitmapData());
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	/**
	 * Copies a rectangle of pixels into a new registered bitmap. For example, on a 100x50 bitmap
	 * with offsets 10,5 and size 20x4, rows 5 to 8 are read starting at `y*100`, columns 10 to 29
	 * of each are copied, and the result is 80 pixels with pitch 20.
	 */
	public CloneableBitmap getSubBitmapClone(int offsetX,int offsetY,
						 int subWidth,int subHeight,
						 boolean ignoreAlpha)
	    throws GameFrameException {
	    // An empty or negative size is rejected first. The rectangle must then lie entirely inside
	    // the bitmap, with non-negative offsets and an end no greater than the width and height.
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("The given area "+offsetX+", "+
					     offsetY+"->"+subWidth+", "+
					     subHeight+" is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("The given bounds "+offsetX+", "+
					     offsetY+"->"+subWidth+", "+
					     subHeight+" can't fit inside the "+
					     "bitmap size of "+m_bitmapWidth+", "+
					     m_bitmapHeight);
	    }
	    else {
		BitmapData data = getBitmapData();
		int[] rawPixels = data.getPixels();
		int pitch = data.getPitch();

		int[] pixels = new int[subWidth*subHeight];
		int i = 0;
		for (int y = offsetY; y < (offsetY+subHeight); y++) {
		    int yOffset = (y * pitch);
		    for (int x = offsetX; x < (offsetX+subWidth); x++) {
			pixels[i++] = rawPixels[x+yOffset];
		    }
		}

		data = 
		    new BitmapData(pixels,subWidth,subHeight,subWidth);
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	/**
	 * Returns a view that shares this bitmap's image instead of copying pixels; it uses the same
	 * bounds rules as `getSubBitmapClone`.
	 */
	public CloneableBitmap getSubBitmap(int offsetX,int offsetY,
					    int subWidth,int subHeight)
	    throws GameFrameException {
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("Given source area size is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("Given source rectangle "+offsetX+
					     ", "+offsetY+"->"+subWidth+", "+
					     subHeight+" doesn't fit inside "+
					     "image size.");
	    }
	    else {
		return new CClippedBitmap(this,offsetX,offsetY,
					  subWidth,subHeight);
	    }
	}
	
	/**
	 * Unregisters the bitmap and flushes its image. Nulling `m_image` makes later calls do
	 * nothing.
	 */
	public void finalize() {
            if (m_image != null) {
                CGraphicsEngine.this.remove(this);
                m_image.flush();
                m_image = null;
            }
        }
    }
    
    //=====================================================
    class CVolatileBitmap implements CloneableBitmap, Finalizable {
        Rectangle m_clipper;
	int m_bitmapWidth;
	int m_bitmapHeight;
	Image m_image;
	/**
	 * `m_volatileImage` is the accelerated copy used for drawing. `m_image` stays the source, used
	 * to repaint the copy after loss and for pixel reads.
	 */
	VolatileImage m_volatileImage;
		
	/**
	 * First tries an accelerated `VolatileImage` from the default configuration. If that raises
	 * `AWTException`, it falls back to the component's `createVolatileImage` without capability
	 * requirements.
	 */
	CVolatileBitmap(Image image,int bitmapWidth,int bitmapHeight) {
	    m_clipper = new Rectangle();
	    m_image = image;
	    try {
		m_volatileImage = m_grfxConfig.
		    createCompatibleVolatileImage(bitmapWidth,bitmapHeight,
						  ACCELERATED_CAPABILITIES);
	    }
	    catch (AWTException e) {
		System.out.println("Couldn't create VolatileImage "+
				   "with same capabilities as the backbuffer");
		m_volatileImage = m_display.
		    createVolatileImage(bitmapWidth,bitmapHeight);
	    }
	    
	    // A freshly created `VolatileImage` does not yet hold the bitmap, so `m_image` is copied
	    // into it before first use.
	    paintVolatileImage();

	    // Diagnostic output of the volatile image's size and whether it is accelerated and truly
	    // volatile.
	    System.out.print("Created "+m_volatileImage.getWidth()+"x"+
			     m_volatileImage.getHeight()+" VolatileImage.");
	    ImageCapabilities cap = m_volatileImage.getCapabilities();
	    System.out.println(" Accelerated:"+cap.isAccelerated()+
			       " TrueVolatile:"+cap.isTrueVolatile());
	    
	    m_bitmapWidth = bitmapWidth;
	    m_bitmapHeight = bitmapHeight;

	    m_clipper.x = 0;
	    m_clipper.y = 0;
	    m_clipper.width = bitmapWidth;
	    m_clipper.height = bitmapHeight;
	}

	/**
	 * Every draw path first checks `contentsLost` and restores the image if needed; drawing a lost
	 * `VolatileImage` would show stale or empty pixels.
	 */
	public void drawTo(int x,int y) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    try {
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,null);
	    }
	}
	
	/**
	 * `validate` against the default configuration returns `IMAGE_RESTORED`, meaning the surface
	 * is back but empty and is repainted, or `IMAGE_INCOMPATIBLE`, meaning it is re-created
	 * (accelerated if possible) and repainted. `IMAGE_OK` needs nothing. The loop runs again while
	 * `contentsLost` reports true, because contents can be lost during the repaint itself.
	 */
	private final void restoreVolatileImage() {
	    System.out.println("Restoring lost VolatileImage");
	    do {
		int valCode = m_volatileImage.validate(m_grfxConfig);

		if (valCode == VolatileImage.IMAGE_RESTORED) {
		    // Contents need to be restored
		    paintVolatileImage();
		}
		else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
		    // old vImg doesn't work on new GraphicsConfig; re-create it
		    try {
			m_volatileImage = m_display.
				       createVolatileImage(m_bitmapWidth,
							   m_bitmapHeight,
						    ACCELERATED_CAPABILITIES);
		    }
		    catch (AWTException e) {
			// The accelerated caps don't work anymore.
			m_volatileImage = m_display.
			    createVolatileImage(m_bitmapWidth,m_bitmapHeight);
		    }
		    paintVolatileImage();

		}
	    } while (m_volatileImage.contentsLost());
	    System.out.println("  Restored");
	}

	/**
	 * Copies the source image onto the volatile surface and disposes the temporary context right
	 * away.
	 */
	private void paintVolatileImage() {
	    Graphics2D grfx = m_volatileImage.createGraphics();
	    grfx.drawImage(m_image,0,0,null);
	    grfx.dispose();
	}

	/**
	 * Same destination mapping as `CBitmap.strecthTo`, but draws from the volatile copy after
	 * checking that it is still valid.
	 */
	public void strecthTo(int x,int y,int width,int height) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    try {
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_volatileImage,x,y,x+width,y+height,
					   0,0,m_bitmapWidth,m_bitmapHeight,null);
	    }
	}

	/**
	 * The target must be a `CDrawableBitmap`. The volatile copy is validated first, and there is
	 * no retry on failure.
	 */
	public void drawTo(DrawableBitmap bitmap,int x,int y) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    ((CDrawableBitmap)bitmap).m_graphics.
		drawImage(m_volatileImage,x,y,null);
	}
	
	public void strecthTo(DrawableBitmap bitmap,int x,int y,
			      int width,int height) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    ((CDrawableBitmap)bitmap).m_graphics.
		drawImage(m_volatileImage,x,y,x+width,y+height,0,0,
			  m_bitmapWidth,m_bitmapHeight,null);
	}

	/**
	 * Same clip-draw-restore sequence as `CBitmap.clipTo`, preceded by the lost-contents check.
	 */
	public void clipTo(int x,int y,int width,int height) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    Graphics2D backBufferGrfx = m_backBufferGrfx;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_volatileImage,x,y,null);
	    backBufferGrfx.setClip(clip);
	}
	
	public void clipTo(DrawableBitmap bitmap,
			   int x,int y,int width,int height) {
	    if (m_volatileImage.contentsLost()) {
		restoreVolatileImage();
	    }
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_volatileImage,x,y,null);
	    backBufferGrfx.setClip(clip);
	}

	public int getWidth() {
	    return m_bitmapWidth;
	}

	public int getHeight() {
	    return m_bitmapHeight;
	}
	
	/**
	 * Reads from `m_image` rather than the volatile copy, so the result does not depend on whether
	 * the accelerated surface was lost.
	 */
	public BitmapData getBitmapData() throws GameFrameException {
	    PixelGrabber pg = new PixelGrabber(m_image,0,0,m_bitmapWidth,
					       m_bitmapHeight,true);
	    try {
		pg.grabPixels();
	    }
	    catch(InterruptedException e) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "InterruptedException."+e);
	    }
	    if ((pg.getStatus()&ImageObserver.ABORT) != 0) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "ImageObserver Abort.");
	    }
	    else {
		int[] pixels = (int[])pg.getPixels();
		return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,
				      m_bitmapWidth);
	    }
	}
	
	/**
	 * Clone paths produce plain `CBitmap` objects through `createBitmap`, not volatile ones.
	 */
	public CloneableBitmap getClone(BitmapEffect effect,
					boolean ignoreAlpha)
	    throws GameFrameException {
	    if (effect == null) {
		return getSubBitmapClone(0,0,m_bitmapWidth,m_bitmapHeight,
					 ignoreAlpha);
	    }
	    else {
		BitmapData data = effect.processData(getBitmapData());
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	public CloneableBitmap getSubBitmapClone(int offsetX,int offsetY,
						 int subWidth,int subHeight,
						 boolean ignoreAlpha)
	    throws GameFrameException {
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("The given area "+offsetX+", "+
					     offsetY+"->"+subWidth+", "+
					     subHeight+" is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("The given bounds "+offsetX+", "+
					     offsetY+"->"+subWidth+", "+
					     subHeight+" can't fit inside the "+
					     "bitmap size of "+m_bitmapWidth+", "+
					     m_bitmapHeight);
	    }
	    else {
		BitmapData data = getBitmapData();
		int[] rawPixels = data.getPixels();
		int pitch = data.getPitch();

		int[] pixels = new int[subWidth*subHeight];
		int i = 0;
		for (int y = offsetY; y < (offsetY+subHeight); y++) {
		    int yOffset = (y * pitch);
		    for (int x = offsetX; x < (offsetX+subWidth); x++) {
			pixels[i++] = rawPixels[x+yOffset];
		    }
		}

		data = 
		    new BitmapData(pixels,subWidth,subHeight,subWidth);
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	/**
	 * Builds the view on a new `CBitmap` over `m_image`, sized from the image itself. That
	 * `CBitmap` is constructed directly rather than through `createBitmap`, so it is not passed to
	 * `add`.
	 */
	public CloneableBitmap getSubBitmap(int offsetX,int offsetY,
					    int subWidth,int subHeight)
	    throws GameFrameException {
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("Given source area size is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("Given source rectangle "+offsetX+
					     ", "+offsetY+"->"+subWidth+", "+
					     subHeight+" doesn't fit inside "+
					     "image size.");
	    }
	    else {
		return new CClippedBitmap(new CBitmap(m_image,m_image.getWidth(null),
						      m_image.getHeight(null)),
					  offsetX,offsetY,
					  subWidth,subHeight);
	    }
	}
	
	/**
	 * Unregisters the bitmap and flushes the source image; the null check makes repeated calls
	 * no-ops.
	 */
	public void finalize() {
            if (m_image != null) {
                CGraphicsEngine.this.remove(this);
                m_image.flush();
                m_image = null;
            }
        }
    }
    
    //=====================================================
    class CClippedBitmap implements CloneableBitmap, Finalizable {
        /**
         * Always reset to the view size after any call that changes width or height, because
         * `drawTo` sets only x and y and relies on the stored size.
         */
        Rectangle m_clipper;
	int m_bitmapWidth;
	int m_bitmapHeight;
	Image m_image;
	/**
	 * Offsets are stored negated. Drawing the whole shared image at x+`m_xOffset`, y+`m_yOffset`
	 * puts source pixel (offsetX, offsetY) at x,y, and the clip hides everything else.
	 */
	int m_xOffset = 0;
	int m_yOffset = 0;
		
	/**
	 * The view size is clamped to the engine size. For example, offsets 32,16 and size 16x16 give
	 * `m_xOffset` -32 and `m_yOffset` -16, so `drawTo(100,50)` draws the whole image at 68,34,
	 * clipped to 100,50,16,16.
	 */
	CClippedBitmap(CBitmap bitmap,int xOffset,int yOffset,
		       int maxWidth,int maxHeight) {
	    m_clipper = new Rectangle();
	    m_image = bitmap.m_image;

	    m_bitmapWidth = maxWidth;
	    m_bitmapHeight = maxHeight;

	    if (m_bitmapWidth > m_width) {
		m_bitmapWidth = m_width;
	    }

	    if (m_bitmapHeight > m_height) {
		m_bitmapHeight = m_height;
	    }

	    m_xOffset = -xOffset;
	    m_yOffset = -yOffset;

	    m_clipper.x = 0;
	    m_clipper.y = 0;
	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	}
	
	/**
	 * Offsets of nested views accumulate. A parent with `m_xOffset` -32 and a child offset of 4
	 * give -36, which is column 36 of the shared image.
	 */
	CClippedBitmap(CClippedBitmap bitmap,int xOffset,int yOffset,
		       int maxWidth,int maxHeight) {
	    m_clipper = new Rectangle();
	    m_image = bitmap.m_image;

	    m_bitmapWidth = maxWidth;
	    m_bitmapHeight = maxHeight;

	    if (m_bitmapWidth > m_width) {
		m_bitmapWidth = m_width;
	    }

	    if (m_bitmapHeight > m_height) {
		m_bitmapHeight = m_height;
	    }

	    m_xOffset = -xOffset+bitmap.m_xOffset;
	    m_yOffset = -yOffset+bitmap.m_yOffset;

	    m_clipper.x = 0;
	    m_clipper.y = 0;
	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	}

	/**
	 * Saves the current clip, clips to the view rectangle at x,y and draws the shifted image. On
	 * failure, it rebuilds the back-buffer graphics, retries once and prints the diagnostic. The
	 * saved clip is then set on whatever context `m_backBufferGrfx` holds at the end.
	 */
	public void drawTo(int x,int y) {
	    Shape clip = m_backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    try {
		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.
		    drawImage(m_image,x+m_xOffset,y+m_yOffset,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();

		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.
		    drawImage(m_image,x+m_xOffset,y+m_yOffset,null);

		System.out.println
		    ("CFullscreenGraphicsEngine.CClippedBitmap.drawTo(x,y):"+
		     "Exception\n"+
		     "m_backBufferGrfx"+m_backBufferGrfx+
		     " m_image="+m_image+" x="+x+", y="+y+
		     ""+e);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();

		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.
		    drawImage(m_image,x+m_xOffset,y+m_yOffset,null);

		System.out.println
		    ("CFullscreenGraphicsEngine.CClippedBitmap.drawTo(x,y):"+
		     "Error\n"+
		     "m_backBufferGrfx"+m_backBufferGrfx+
		     " m_image="+m_image+" x="+x+", y="+y+
		     ""+e);
	    }
	    m_backBufferGrfx.setClip(clip);
        }
	    
	/**
	 * The source rectangle is the view's area in the shared image, from -`m_xOffset`,-`m_yOffset`
	 * to that point plus the view size. For example, offsets -32,-16 with a 16x16 view read 32,16
	 * to 48,32. The clip is set to the destination, and the clipper size is restored at the end.
	 */
	public void strecthTo(int x,int y,int width,int height) {
	    Shape clip = m_backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    
	    try {
		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   -m_xOffset,-m_yOffset,
					   -m_xOffset+m_bitmapWidth,
					   -m_yOffset+m_bitmapHeight,
					   null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   -m_xOffset,-m_yOffset,
					   -m_xOffset+m_bitmapWidth,
					   -m_yOffset+m_bitmapHeight,
					   null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.setClip(m_clipper);
		m_backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
					   -m_xOffset,-m_yOffset,
					   -m_xOffset+m_bitmapWidth,
					   -m_yOffset+m_bitmapHeight,
					   null);
	    }
	    m_backBufferGrfx.setClip(clip);

	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	}

	/**
	 * Draws into the target's graphics using the view's stored clip size, then restores the
	 * target's previous clip.
	 */
	public void drawTo(DrawableBitmap bitmap,int x,int y) {
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    backBufferGrfx.setClip(m_clipper);
	    
	    backBufferGrfx.drawImage(m_image,x+m_xOffset,y+m_yOffset,null);

	    backBufferGrfx.setClip(clip);
	}

	/**
	 * Same source mapping as the back-buffer `strecthTo`, drawn into the target's graphics; the
	 * clipper size is reset before the clip is restored.
	 */
	public void strecthTo(DrawableBitmap bitmap,int x,int y,
			      int width,int height) {
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    
	    backBufferGrfx.drawImage(m_image,x,y,x+width,y+height,
				     -m_xOffset,-m_yOffset,
				     -m_xOffset+m_bitmapWidth,
				     -m_yOffset+m_bitmapHeight,
				     null);
	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	    
	    backBufferGrfx.setClip(clip);
	}

	/**
	 * The clip size is limited to the smaller of the request and the view size, so a larger
	 * request cannot reveal neighbouring pixels of the shared image. For example, a 16-wide view
	 * with width 40 clips to 16.
	 */
	public void clipTo(int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = m_backBufferGrfx;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = ((width < m_bitmapWidth) ? width : m_bitmapWidth);
	    m_clipper.height = ((height < m_bitmapHeight) ? height : m_bitmapHeight);
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x+m_xOffset,y+m_yOffset,null);
	    backBufferGrfx.setClip(clip);
	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	}
	
	public void clipTo(DrawableBitmap bitmap,
			   int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = ((width < m_bitmapWidth) ? width : m_bitmapWidth);
	    m_clipper.height = ((height < m_bitmapHeight) ? height : m_bitmapHeight);
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x+m_xOffset,y+m_yOffset,null);
	    backBufferGrfx.setClip(clip);
	    m_clipper.width = m_bitmapWidth;
	    m_clipper.height = m_bitmapHeight;
	}

	public int getWidth() {
	    return m_bitmapWidth;
	}

	public int getHeight() {
	    return m_bitmapHeight;
	}
	
	/**
	 * Grabs only the view's rectangle, starting at the un-negated offsets in the shared image, so
	 * the returned data is view-sized with pitch equal to the view width.
	 */
	public BitmapData getBitmapData() throws GameFrameException {
	    PixelGrabber pg = new PixelGrabber(m_image,-m_xOffset,-m_yOffset,
					       m_bitmapWidth,
					       m_bitmapHeight,true);
	    try {
		pg.grabPixels();
	    }
	    catch(InterruptedException e) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "InterruptedException."+e);
	    }
	    if ((pg.getStatus()&ImageObserver.ABORT) != 0) {
		throw new GameFrameException("Pixel grabbing failed due to "+
					     "ImageObserver Abort.");
	    }
	    else {
		int[] pixels = (int[])pg.getPixels();
		return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,
				      m_bitmapWidth);
	    }
	    
	}
	
	public CloneableBitmap getClone(BitmapEffect effect,
					boolean ignoreAlpha)
	    throws GameFrameException {
	    if (effect == null) {
		return getSubBitmapClone(0,0,m_bitmapWidth,m_bitmapHeight,
					 ignoreAlpha);
	    }
	    else {
		BitmapData data = effect.processData(getBitmapData());
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	/**
	 * Bounds are checked against the view's size, and coordinates are relative to the view. The
	 * copy then works on the view-sized data from `getBitmapData`.
	 */
	public CloneableBitmap getSubBitmapClone(int offsetX,int offsetY,
						 int subWidth,int subHeight,
						 boolean ignoreAlpha)
	    throws GameFrameException {
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("Given source area size is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("Given source rectangle "+offsetX+
					     ", "+offsetY+"->"+subWidth+", "+
					     subHeight+" doesn't fit inside "+
					     "image size.");
	    }
	    else {
		BitmapData data = getBitmapData();
		int[] rawPixels = data.getPixels();
		int pitch = data.getPitch();

		int[] pixels = new int[subWidth*subHeight];
		int i = 0;
		for (int y = offsetY; y < (offsetY+subHeight); y++) {
		    int yOffset = (y * pitch);
		    for (int x = offsetX; x < (offsetX+subWidth); x++) {
			pixels[i++] = rawPixels[x+yOffset];
		    }
		}

		data = 
		    new BitmapData(pixels,subWidth,subHeight,subWidth);
		return CGraphicsEngine.this.createBitmap(data,ignoreAlpha);
	    }
	}

	/**
	 * Uses the nesting constructor, so the new view's offsets combine with this one's and it still
	 * shares the same image.
	 */
	public CloneableBitmap getSubBitmap(int offsetX,int offsetY,
					    int subWidth,int subHeight)
	    throws GameFrameException {
	    if ((subWidth < 1) || (subHeight < 1)) {
		throw new GameFrameException("Given source area size is zero.");
	    }
	    else if (((offsetX+subWidth) > m_bitmapWidth) ||
		((offsetY+subHeight) > m_bitmapHeight) ||
		(offsetX < 0) || (offsetY < 0)) {
		throw new GameFrameException("Given source rectangle "+offsetX+
					     ", "+offsetY+"->"+subWidth+", "+
					     subHeight+" doesn't fit inside "+
					     "image size.");
	    }
	    else {
		return new CClippedBitmap(this,offsetX,offsetY,
					  subWidth,subHeight);
	    }
	}
	
	/**
	 * Unregisters the view and flushes `m_image`, which is the image it shares with the bitmap it
	 * was cut from.
	 */
	public void finalize() {
            if (m_image != null) {
                CGraphicsEngine.this.remove(this);
                m_image.flush();
                m_image = null;
            }
        }
    }
    
    //=====================================================
    class CDrawableBitmap implements DrawableBitmap,Finalizable {
	private Image m_image;
	/**
	 * Package-visible because the other bitmap classes draw into a drawable bitmap through this
	 * context.
	 */
	Graphics2D m_graphics;
	private Rectangle m_clipper;
	private int m_bitmapWidth;
	private int m_bitmapHeight;
        /**
         * `GFGraphics` wrapper around `m_graphics`, handed out by `getGraphics`.
         */
        public PureJavaMiniGraphics m_gfGraphics2;
	
	/**
	 * Gets the image's graphics and fills it with the background colour, throwing if no graphics
	 * is available. The stored width and height are clamped to the engine size.
	 */
	CDrawableBitmap(Image image,int bitmapWidth,int bitmapHeight)
	    throws GameFrameException {
	    m_clipper = new Rectangle();
	    m_image = image;
	    m_graphics = (Graphics2D)image.getGraphics();
	    m_gfGraphics2 = new PureJavaMiniGraphics(m_graphics);
	    
	    if (m_graphics != null) {
		m_graphics.setColor(m_backgroundColor);
		m_graphics.fillRect(0,0,bitmapWidth,bitmapHeight);
	    } else {
		throw new GameFrameException("Couldn't get the graphics of "+
					     "the drawable bitmap.");
	    }
	    
	    m_bitmapWidth = bitmapWidth;
	    m_bitmapHeight = bitmapHeight;

	    if (m_bitmapWidth > m_width) {
		m_bitmapWidth = m_width;
	    }

	    if (m_bitmapHeight > m_height) {
		m_bitmapHeight = m_height;
	    }
	}

	public GFGraphics getGraphics() {
            return m_gfGraphics2;
        }

	/**
	 * Copies the drawable image into the back buffer at x,y, rebuilding the back-buffer graphics
	 * and retrying once if the draw throws.
	 */
	public void drawTo(int x,int y) {
	    try {
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,null);
	    }
	}

	/**
	 * Scales the whole image into a box width by height at x,y; here width and height are sizes,
	 * not corner coordinates.
	 */
	public void strecthTo(int x,int y,int width,int height) {
	    try {
		m_backBufferGrfx.drawImage(m_image,x,y,width,height,null);
	    }
	    catch(Exception e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,width,height,null);
	    }
	    catch(Error e) {
		m_backBufferGrfx = createBackbufferGraphics();
		m_backBufferGrfx.drawImage(m_image,x,y,width,height,null);
	    }
	}

	/**
	 * The target must be another `CDrawableBitmap`; drawing goes straight to its graphics with no
	 * retry.
	 */
	public void drawTo(DrawableBitmap bitmap,int x,int y) {
	    ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image,x,y,null);
	}
	
	public void strecthTo(DrawableBitmap bitmap,int x,int y,
			      int width,int height) {
	    ((CDrawableBitmap)bitmap).m_graphics.drawImage(m_image,x,y,width,
							   height,null);
	}

	/**
	 * Same clip-draw-restore sequence as the other bitmap classes, applied to the back buffer.
	 */
	public void clipTo(int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = m_backBufferGrfx;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x,y,null);
	    backBufferGrfx.setClip(clip);
	}
	
	/**
	 * Same clipped draw, but on the target drawable bitmap's graphics.
	 */
	public void clipTo(DrawableBitmap bitmap,
			   int x,int y,int width,int height) {
	    Graphics2D backBufferGrfx = ((CDrawableBitmap)bitmap).m_graphics;
	    Shape clip = backBufferGrfx.getClip();
	    m_clipper.x = x;
	    m_clipper.y = y;
	    m_clipper.width = width;
	    m_clipper.height = height;
	    backBufferGrfx.setClip(m_clipper);
	    backBufferGrfx.drawImage(m_image,x,y,null);
	    backBufferGrfx.setClip(clip);
	}
	
	public int getWidth() {
	    return m_bitmapWidth;
	}
	
	public int getHeight() {
	    return m_bitmapHeight;
	}

	/**
	 * In addition to unregistering and flushing, this disposes the drawing context; the null check
	 * stops a second call from disposing it again.
	 */
	public void finalize() {
            if (m_image != null) {
                CGraphicsEngine.this.remove(this);
                m_image.flush();
                m_image = null;
                m_graphics.dispose();
                m_graphics = null;
            }
        }
    }
}
