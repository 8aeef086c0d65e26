/*
 * Puts an AWT frame into full-screen exclusive mode on the default screen device and switches that
 * device to the display mode closest to the settings. All drawing goes through a two-buffer
 * BufferStrategy: m_backBufferGraphics is the one shared drawing target that the inner bitmap
 * classes read, and they replace it when a draw throws. flip() shows the back buffer, disposes the
 * old draw graphics and fetches new ones, so nothing should keep a back-buffer Graphics across a
 * flip. Bitmaps are created from pixel data, as off-screen drawables, or as clipped views that
 * share another bitmap's image. finalize() puts back the original display mode and windowed mode,
 * then disposes the frame.
 */
package gameframe.implementations.jdk14x;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.DrawableBitmap;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.graphics.effects.OneBitAlphaEffect;
import gameframe.implementations.AbstractGraphicsEngine;
import gameframe.implementations.Finalizable;
import gameframe.implementations.PureJavaMiniGraphics;

import java.awt.AWTException;
import java.awt.BufferCapabilities;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.VolatileImage;
import java.util.Vector;

public class CFullscreenGraphicsEngine extends AbstractGraphicsEngine implements GraphicsEngine, Finalizable
{
    /**
     * Shared request for accelerated images, used when a lost volatile bitmap must be created
     * again.
     */
    private static final ImageCapabilities ACCELERATED_CAPABILITIES = new ImageCapabilities(true);

	private GraphicsDevice m_grfxDevice;
	private GraphicsConfiguration m_grfxConfig;
	private BufferStrategy m_bufferStrategy;

	/**
	 * Saved before any mode change so finalize can switch the device back to it.
	 */
	private DisplayMode m_originalDisplayMode;
	/**
	 * Mode chosen by findDisplayMode; it is compared with the device's current mode to decide
	 * whether a switch is needed.
	 */
	private DisplayMode m_requestedDisplayMode;

	private int		m_bitDepth;
	private int		m_refreshRate;

    /**
     * Taken from the buffer strategy and reused as the requested capabilities for each
     * CVolatileBitmap, so the bitmaps match the back buffer.
     */
    private ImageCapabilities m_backBufferCapabilities;
	/**
	 * Replaced on every flip and whenever a bitmap draw throws, so read the field each time and
	 * never cache it.
	 */
	private Graphics2D m_backBufferGraphics; // The backbuffer

	/**
	 * Set only after setFullScreenWindow returns; finalize uses it to decide whether to leave
	 * full-screen mode.
	 */
	private boolean	m_fFullScreen;

	/**
	 * Must be displayable before the constructor runs, because it creates the buffer strategy,
	 * images and volatile images.
	 */
	private Frame	m_frameDisplay;

    /**
    * Creates kind of creator-object for CFullscreenGraphicsEngine. Nothing more.
    * @return The newly created graphics engine
    * @throw GameFrameException if initialization of the graphics engine fails.
    */
    public static CFullscreenGraphicsEngine getInstance( GameFrameSettings settings ) throws GameFrameException
    {
        // The frame is made on the default screen's configuration, the same device the engine
        // later takes over.
        Frame frame = new Frame(settings.getTitle(), GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration() );
		frame.setUndecorated(true);
		// Ignoring repaint stops AWT paint events from drawing over frames that the buffer
		// strategy shows.
		frame.setIgnoreRepaint(true);
		frame.enableInputMethods(false);
		frame.setResizable(false);
		frame.setLayout(null);
		// The frame must be showing (displayable) before createBufferStrategy and createImage can
		// work in the constructor.
		frame.show();

        try
        {
            // Any GameFrameException from mode selection or mode switching lands in the catch
            // below.
            return new CFullscreenGraphicsEngine(frame, settings);
        }
        catch( GameFrameException e )
        {
            // Left showing, the frame of an engine that couldn't start would keep the VM running.
            frame.dispose();
            // The same exception is rethrown once the frame is released.
            throw e;
        }
    }


	/**
	 * Order matters: the frame goes full-screen, the mode is switched, then the buffer strategy
	 * and first draw graphics are fetched. Two clear-and-flip steps leave the back buffer blank.
	 */
	protected CFullscreenGraphicsEngine( Frame addHere, GameFrameSettings settings ) throws GameFrameException
	{
        // The two strings are passed unchanged to the superclass as this engine's name and
        // description.
        super( addHere, settings, "Java2 1.4-beta2", "Fullscreen graphics engine that uses Java 2 1.4-beta2" );
        
		m_frameDisplay = addHere;
		// Closing the window only raises the exit request. The frame is not disposed here;
		// finalize does that.
		m_frameDisplay.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { GameFrame.getInstance().setExitWanted(true); };});

		// Stays false until setFullScreenWindow succeeds, so a failure before that point leaves
		// finalize nothing to undo.
		m_fFullScreen = false; // Windowed mode

		// Get the graphics device
		m_grfxDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		// Must be read before any change so that finalize can put it back.
		m_originalDisplayMode = m_grfxDevice.getDisplayMode();

		// Find the requested display mode
		m_requestedDisplayMode = findDisplayMode(m_settings.getRequiredResolutionWidth(),m_settings.getRequiredResolutionHeight(), m_settings.getRequestedBitdepth(), m_settings.getRequestedRefreshRate() );
        // The inherited screen size comes from the mode actually chosen, which need not match the
        // required width and height. Every later bitmap size is clamped to it.
        m_width = m_requestedDisplayMode.getWidth();
        m_height = m_requestedDisplayMode.getHeight();
		m_frameDisplay.setSize(m_width, m_height);

		// Full-screen exclusive mode is entered before the display change, because
		// isDisplayChangeSupported may answer differently outside exclusive mode.
		m_grfxDevice.setFullScreenWindow(m_frameDisplay);
		m_fFullScreen = true;
		try
        {
			// Brief 10 ms pause after entering full-screen. Any exception, including an interrupt,
			// is ignored.
			Thread.sleep(10);
		} 
        catch (Exception e) 
        {
		}

		// DisplayMode.equals compares width, height, bit depth and refresh rate, so a switch
		// happens only when one of them differs.
		if (!m_requestedDisplayMode.equals(m_grfxDevice.getDisplayMode()) ) 
        {
			// A switch is needed but the device refuses display changes, so start-up fails and
			// getInstance disposes the frame.
			if (!m_grfxDevice.isDisplayChangeSupported()) 
            {
				System.out.println("  Can't change to required display mode "+m_requestedDisplayMode);
				throw new GameFrameException("Can't change to required display mode");
			}
			System.out.println("  Setting display mode:"+m_requestedDisplayMode.getWidth()+"x"+m_requestedDisplayMode.getHeight()+"x"+m_requestedDisplayMode.getBitDepth()+"@"+m_requestedDisplayMode.getRefreshRate());
			// May throw unchecked exceptions from AWT; these are not caught here.
			m_grfxDevice.setDisplayMode(m_requestedDisplayMode); // Set required full screen resolution
		}

		// Create buffer strategy with recommended(useful) flipping capabilities
        BufferCapabilities strategyCapabilities = new BufferCapabilities(new ImageCapabilities(true), new ImageCapabilities(true), BufferCapabilities.FlipContents.PRIOR);

        // First try: both buffers accelerated, with FlipContents.PRIOR, so after a flip the back
        // buffer holds what was shown before.
        try
		{
            System.out.println("  Creating buffer strategy");
			// Two buffers means one front and one back buffer.
			m_frameDisplay.createBufferStrategy(2, strategyCapabilities);
		}
        catch( AWTException e )
        {
			// AWTException means the requested capabilities can't be met, so a default two-buffer
			// strategy is created instead.
			System.out.println("  Couldn't create recommended, creating default. "+e);
			m_frameDisplay.createBufferStrategy(2);
        }
        catch( java.lang.IllegalArgumentException e)
        {
			// Same fallback when AWT rejects the capabilities argument.
			System.out.println("  Wrong argument: "+e);
			m_frameDisplay.createBufferStrategy(2);
        }
		// Fetched from the frame, because createBufferStrategy returns nothing.
		m_bufferStrategy = m_frameDisplay.getBufferStrategy();

        // Get back buffer capabilities
        m_backBufferCapabilities = m_bufferStrategy.getCapabilities().getBackBufferCapabilities();
 
        System.out.println("    Buffer strategy created");
        // These diagnostic lines only print the capabilities the strategy actually got.
        System.out.println("      BackBuff.accelerated   = "+m_backBufferCapabilities.isAccelerated());
        System.out.println("      BackBuff.volatile      = "+m_backBufferCapabilities.isTrueVolatile());
        System.out.println("      FrontBuff.accelerated  = "+m_bufferStrategy.getCapabilities().getFrontBufferCapabilities().isAccelerated());
        System.out.println("      FrontBuff.volatile     = "+m_bufferStrategy.getCapabilities().getFrontBufferCapabilities().isTrueVolatile());
        System.out.println("      Flip Contents          = "+m_bufferStrategy.getCapabilities().getFlipContents());

		// First draw target. From here on, flip disposes and replaces it after each show.
		m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
        // GFGraphics wrapper over the back buffer. flip calls setGraphics on it so that it follows
        // each new draw graphics.
        m_gfGraphics = new PureJavaMiniGraphics(m_backBufferGraphics);

        // Color model of the default configuration, passed to the inherited setColorModel.
        m_grfxConfig = m_grfxDevice.getDefaultConfiguration();
        setColorModel(m_grfxConfig.getColorModel());

        // Asks for keyboard focus for the full-screen frame.
        m_frameDisplay.requestFocus();
        System.out.println("  init() Completed");
        // Clear, flip, clear: with two buffers this paints both the shown buffer and the next back
        // buffer in the background color before the first real frame.
        clearBackbuffer();
        flip();
        clearBackbuffer();

        setColorModel(m_grfxConfig.getColorModel());
	}


	/**
	* Creates bitmap out of given data.
	*/
    public CloneableBitmap createBitmap( BitmapData bmpData, boolean hasAlpha ) throws GameFrameException
	{
        // Bitmaps with alpha go through the shared OneBitAlphaEffect first. The hasAlpha flag is
        // then rechecked against the processed data.
        if( hasAlpha )
            bmpData = OneBitAlphaEffect.SHARED_INSTANCE.processData( bmpData );
        // Bitmaps with transparent pixels are kept as plain images, fully opaque ones become volatile images
        if( hasAlpha && !bmpData.isFullyOpaque() )
            hasAlpha = false;

		// Sizes are clamped to the screen. Example: 1000x300 data on an 800x600 screen gives
		// 800x300. The pitch stays 1000, so each row is read at the source stride and the
		// right-hand 200 columns are dropped.
		int actualWidth = Math.min(bmpData.getWidth(), m_width);
		int actualHeight = Math.min(bmpData.getHeight(), m_height);

		// The next line spins until prepareImage reports the image fully prepared at this size, so
		// the returned bitmap can be drawn right away. No observer is given, so the loop keeps
		// calling prepareImage.
		Image image = m_frameDisplay.createImage(new MemoryImageSource(actualWidth, actualHeight, bmpData.getPixels(), 0, bmpData.getPitch() ) );
		while (!m_frameDisplay.prepareImage(image, actualWidth, actualHeight, null));

        CloneableBitmap newBitmap;
        // true here only when alpha was requested and the processed data is fully opaque. That
        // case gets a volatile copy; every other case keeps the plain image.
        if( hasAlpha )
        {
            newBitmap = new CVolatileBitmap(image, actualWidth, actualHeight);
    		// The new bitmap is passed to the inherited add. Its finalize calls remove with the
    		// same object.
    		add((CVolatileBitmap)newBitmap);
        }
        else
        {
    		newBitmap = new CBitmap(image, actualWidth, actualHeight);
    		add((CBitmap)newBitmap);
        }
        
		return newBitmap;
	}

    
    /**
    * Creates new drawable bitmap.
    * @throw GameFrameException if error occurs
    */
	public DrawableBitmap createDrawableBitmap(int width, int height, boolean hasAlpha ) throws GameFrameException
	{
		// Same screen-size clamp as createBitmap, e.g. 2000x50 on an 800x600 screen becomes
		// 800x50.
		int actualWidth = Math.min(width, m_width);
		int actualHeight = Math.min(height, m_height);

        // Component.createImage can return null when the frame is not displayable; that case
        // becomes a GameFrameException.
        Image image = m_frameDisplay.createImage(actualWidth, actualHeight);
		if (image == null)
			throw new GameFrameException("createDrawableBitmap() Couldn't create image ( "+actualWidth+", "+actualHeight+" )");

		// The constructor fills the image with the background color and may throw if no graphics
		// can be obtained.
		CDrawableBitmap newDrawableBitmap = new CDrawableBitmap(image, actualWidth, actualHeight);
		add(newDrawableBitmap);

		return newDrawableBitmap;
	}

    /**
    * Returns back buffer graphics.
    */
    public Graphics getCurrentBackbufferGraphics()
    {
        // Valid only until the next flip, which disposes this Graphics and installs a new one.
        return m_backBufferGraphics;
    }


    /**
    * Flips the front and back buffers.
    */
    public void flip()
    {
        // contentsLost reports that the buffers were lost, for example after a display change. The
        // strategy and its back-buffer capabilities are then fetched again from the frame.
        if ( m_bufferStrategy.contentsLost() ) 
        {
            System.out.println("Getting new BufferStrategy");
            m_bufferStrategy = m_frameDisplay.getBufferStrategy();
            
            // Get back buffer capabilities
            m_backBufferCapabilities = m_bufferStrategy.getCapabilities().getBackBufferCapabilities();
        }
        // The old draw graphics are disposed before show, as the BufferStrategy pattern needs: one
        // getDrawGraphics, draw, dispose, show per frame.
        m_backBufferGraphics.dispose();
        m_bufferStrategy.show();
        
        // New back buffer for the next frame. Inner bitmaps pick it up because they read this
        // field on every draw.
        m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
        // Keeps the shared GFGraphics wrapper pointing at the same back buffer as
        // m_backBufferGraphics.
        m_gfGraphics.setGraphics(m_backBufferGraphics);
        // Gives other threads, such as the AWT event thread, a chance to run between frames.
        Thread.yield();
    }


    /**
    * Clears the back buffer.
    */
    public void clearBackbuffer()
    {
        // Fills the whole screen-sized back buffer with the inherited background color. The color
        // stays set on the back-buffer graphics afterwards.
        m_backBufferGraphics.setColor(m_backgroundColor);
        m_backBufferGraphics.fillRect(0, 0, m_width, m_height);
    }

    public boolean isInFullscreenMode()
    {
        return m_fFullScreen;
    }

	/**
	 * Left empty so that a repaint through update or paint draws nothing over the buffer
	 * strategy's frames.
	 */
	public final void update(Graphics g)
	{
		return;
	}

	public final void paint(Graphics g)
	{
		return;
	}

    /**
    * Finds matching display mode. Used when initializing the graphics engine.
    */
    private DisplayMode findDisplayMode( int nWidth, int nHeight, int nBPP, int  nRefreshRate ) throws GameFrameException
	{
        // Let's turn our boring awt DisplayModes to more useful GraphicsModes
        GraphicsMode wantedMode = new GraphicsMode(nWidth, nHeight, nBPP, nRefreshRate);
        // Every mode the device reports is converted to a GraphicsMode so that
        // GraphicsMode.findMode can compare them.
        DisplayMode d[] = m_grfxDevice.getDisplayModes();
        int nRate;
        DisplayMode currentMode = m_grfxDevice.getDisplayMode();
        Vector foundModes = new Vector(d.length);
		for (int i=0; i<d.length; i++) 
        {
            // REFRESH_RATE_UNKNOWN is stored as 0 in the GraphicsMode list.
            if( (nRate = d[i].getRefreshRate()) == DisplayMode.REFRESH_RATE_UNKNOWN )
            {                
                nRate = 0;
            }
            else
            {
                nRate = nRate;
            }
            GraphicsMode mode = new GraphicsMode(d[i].getWidth(), d[i].getHeight(), d[i].getBitDepth(), nRate);
            foundModes.addElement(mode);
		}
        
        // findMode chooses from the converted list, given the wanted mode and the current mode. A
        // null result means no acceptable mode, which stops engine start-up.
        GraphicsMode best = GraphicsMode.findMode(foundModes, wantedMode, new GraphicsMode(currentMode.getWidth(), currentMode.getHeight(), currentMode.getBitDepth(), currentMode.getRefreshRate() ));
        if( best == null )
        {
            throw new GameFrameException("No suitable display mode for "+nWidth+"x"+nHeight+" resolution found.");
        }
        
        // The same unknown-rate mapping is applied to the chosen mode before it becomes a
        // DisplayMode again.
        if( (nRate = best.getRefreshRate() ) == DisplayMode.REFRESH_RATE_UNKNOWN )
        {
            nRate = 0;
        }
        else
        {
            nRate = nRate;
        }

        // The result goes to setDisplayMode and is compared with getDisplayMode in the
        // constructor.
        return new DisplayMode(best.getWidth(), best.getHeight(), best.getBitDepth(), nRate);
	}

	/**
	* Called by Java Runtime Environment when GraphicsEngine Object is deleted
	*/    
	public void finalize()
	{
		// m_frameDisplay is set to null at the end, so a second call skips all restoring.
		if (m_frameDisplay != null) 
        {
    		// Restore original display mode
			if (m_grfxDevice.isDisplayChangeSupported()) 
            {
				// Done whenever display changes are supported, even if no switch happened; setting
				// the original mode then changes nothing.
				System.out.println("  Restoring display mode:"+m_originalDisplayMode.getWidth()+"x"+m_originalDisplayMode.getHeight()+"x"+m_originalDisplayMode.getBitDepth()+"@"+m_originalDisplayMode.getRefreshRate());
				m_grfxDevice.setDisplayMode(m_originalDisplayMode);
			}
			if (m_fFullScreen) 
            {
				// Restore windowed mode    
				System.out.println("  Restoring windowed mode");
				// Passing null to setFullScreenWindow returns the device to windowed mode.
				m_grfxDevice.setFullScreenWindow(null);
			}   
			try
            {
				Thread.currentThread();
				// 100 ms pause after leaving full-screen. An interrupt is ignored.
				Thread.sleep(100);
			} 
            catch (InterruptedException e) 
            {
			}

			// Repaint handling is turned back on before the frame is hidden and disposed.
			m_frameDisplay.setIgnoreRepaint(false);
			if (m_frameDisplay.isVisible()) 
            {
				m_frameDisplay.setVisible(false);
				m_frameDisplay.dispose();
			}
			m_frameDisplay = null;
		}

        // The superclass finalize runs even when the frame was already released.
        super.finalize();
	}


	/**
	 * Bitmap backed by a system-memory Image, drawn with drawImage into the shared back buffer or
	 * into a CDrawableBitmap. Its pixels are read back through PixelGrabber.
	 */
	class CBitmap implements CloneableBitmap, Finalizable
	{
		Image	m_image;
		int		m_bitmapWidth;
		int		m_bitmapHeight;
		/**
		 * One rectangle reused by every clipTo call on this bitmap instead of a new one per draw,
		 * so concurrent clipTo calls on one bitmap would share it.
		 */
		Rectangle m_clipper = new Rectangle();

		CBitmap(Image image, int width, int height)
		{
			m_image = image;
			m_bitmapWidth = width;
			m_bitmapHeight = height;

			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}


        /**
         * If drawImage throws, the back-buffer graphics are fetched again from the strategy and
         * the draw is tried once more. A second failure propagates.
         */
        public final void drawTo(int x, int y)
		{
			try
			{
				m_backBufferGraphics.drawImage(m_image, x, y, null);
			}
			catch (Exception e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, null);
            }
			catch (Error e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, null);
            }
        }

        /**
         * The whole source is scaled into the corner pair (x,y)-(x+width,y+height). Example: a
         * 32x32 bitmap with width 64 and height 16 is doubled across and halved down.
         */
        public final void strecthTo(int x, int y, int width, int height)
		{
			try
			{
				m_backBufferGraphics.drawImage(m_image, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
			catch (Exception e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
			catch (Error e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
        }


        /**
         * The target must be a CDrawableBitmap from this engine; any other DrawableBitmap causes a
         * ClassCastException.
         */
        public final void drawTo(DrawableBitmap aDrawableBitmap, int x, int y)
		{
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_image, x, y, null);
        }

        public final void strecthTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_image, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
        }

        /**
         * The image is drawn at (x,y) under a clip of the same origin, so only its top-left width
         * x height part shows. Example: clipTo(10,10,16,16) on a 64x64 bitmap shows source pixels
         * 0-15 in both directions. setClip replaces the existing clip, which is then put back.
         */
        public final void clipTo(int x, int y, int width, int height)
		{
			Graphics2D g = m_backBufferGraphics;
			Shape s;

            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;
			
            g.setClip(m_clipper);
			g.drawImage(m_image, x, y, null);

			g.setClip(s);
        }

        public final void clipTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

            g.setClip(m_clipper);
			g.drawImage(m_image, x, y, null);

			g.setClip(s);
        }


		public final int getWidth()
		{
			return m_bitmapWidth;
		}

		public final int getHeight()
		{
			return m_bitmapHeight;
		}

        /**
         * PixelGrabber with forceRGB true returns default-RGB ints. grabPixels blocks until the
         * grab ends. The result's pitch equals its width.
         */
        public final BitmapData getBitmapData() throws GameFrameException
        {
			int pixels[];

			PixelGrabber grabber = new PixelGrabber(m_image, 0, 0, m_bitmapWidth, m_bitmapHeight, true);
			try
			{
				grabber.grabPixels();
			}
			catch (InterruptedException e )
			{
				throw new GameFrameException("Pixel grabbing failed due to InterruptedException."+e);
            }

			// An aborted grab is reported as a GameFrameException rather than returning partial
			// pixels.
			if (( grabber.getStatus() & ImageObserver.ABORT ) != 0 )
			{
				throw new GameFrameException("Pixel grabbing failed due to ImageObserver Abort.");
			}
        
			pixels = (int[])grabber.getPixels();
			
			return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,m_bitmapWidth);
        }

        /**
         * A null effect makes a plain full copy. Otherwise the effect's output becomes a new
         * bitmap through createBitmap, which also applies its alpha handling.
         */
        public final CloneableBitmap getClone( BitmapEffect effect, boolean hasAlpha  ) throws GameFrameException
        {
            if( effect == null )
                return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, hasAlpha);
            
            BitmapData data = getBitmapData();
            BitmapData newBitmapData = effect.processData( data );
            return createBitmap( newBitmapData, hasAlpha );
        }

        /**
         * Bounds are checked before any pixels are grabbed. Rows are then copied into a tightly
         * packed array. Example: x=2, y=1, width=3 with pitch 10: output row 0 reads
         * pixels[12..14].
         */
        public final CloneableBitmap getSubBitmapClone( int x, int y, int width, int height, boolean hasAlpha ) throws GameFrameException
        {
            if( width < 1 || height < 1 )
        		throw new GameFrameException("The given area "+x+", "+y+"->"+width+", "+height+" is zero.");

            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("The given bounds "+x+", "+y+"->"+width+", "+height+" can't fit inside the bitmap size of "+m_bitmapWidth+", "+m_bitmapHeight);
                
            // Get the data
        	BitmapData data = getBitmapData();
            int pixels[] = data.getPixels();
            int pitch = data.getPitch();
            
            // Create new BitmapData with new data
            int[] newPixels = new int[width*height];
            for( int ypos=0; ypos<height; ++ypos)
            {
                int temp = (ypos+y)*pitch;
                for( int xpos=0; xpos<width; ++xpos)
                {
                    newPixels[xpos+ypos*width] = pixels[xpos+x+temp];
                }
            }
            BitmapData newData = new BitmapData(newPixels,width,height,width);
            
            // Create new Bitmap out of data    
            return createBitmap(newData, hasAlpha );
        }

        
        /**
         * Returns a view that shares this bitmap's Image. No pixels are copied, so the view draws
         * whatever the image holds.
         */
        public final CloneableBitmap getSubBitmap( int x, int y, int width, int height ) throws GameFrameException
        {
            // Check for sanity and throw exception                            
            if( width < 1 || height < 1 )
        		throw new GameFrameException("Given source area size is zero.");
    			
            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("Given source rectangle "+x+", "+y+"->"+width+", "+height+" doesn't fit inside image size.");

            // Make a clip, not a copy
            return new CClippedBitmap(this, x, y, width, height);
        }



		/**
		 * The null guard makes repeated calls harmless. remove receives the same object that
		 * createBitmap passed to add.
		 */
		public void finalize()
		{
			if (m_image != null)
			{
                remove(this);
				m_image.flush();
				m_image = null;
			}
        }

	}


    
    /**
     * Opaque bitmap kept twice: m_image in system memory is the lasting source, and
     * m_volatileImage is the fast copy that is drawn. Before each draw the volatile copy is
     * checked and, if lost, rebuilt from m_image.
     */
    class CVolatileBitmap implements CloneableBitmap, Finalizable
    {
        Image m_image;
        VolatileImage m_volatileImage;
        int     m_bitmapWidth;
        int     m_bitmapHeight;
        Rectangle m_clipper = new Rectangle();

        CVolatileBitmap(Image image, int width, int height)
        {
            m_image = image;

            // Create volatile image out of cpu memory image.
            // Use capabilities as getBufferStrategy gave.
            try
            {
                // Asks for the same capabilities as the back buffer. If the configuration can't
                // meet them, a default volatile image from the frame is used instead.
                m_volatileImage = m_grfxConfig.createCompatibleVolatileImage(width,height, m_backBufferCapabilities);
            }
            catch( java.awt.AWTException e )
            {
                System.out.println("Couldn't create VolatileImage with same capabilities as the backbuffer");
                m_volatileImage = m_frameDisplay.createVolatileImage(width,height);
            }

            // Get the graphics and draw
            copyImageToVolatile();

			// Diagnostic output on the size and acceleration the volatile image actually got.
			System.out.print("Created "+m_volatileImage.getWidth()+"x"+m_volatileImage.getHeight()+" VolatileImage.");

            ImageCapabilities caps = m_volatileImage.getCapabilities();
            System.out.println(" Accelerated:"+caps.isAccelerated()+" TrueVolatile:"+caps.isTrueVolatile());

            // Width and height are stored after the first copy; restoreVolatileImage relies on
            // them when it must create a new image.
            m_bitmapWidth = width;
            m_bitmapHeight = height;

            m_clipper.x = 0;
            m_clipper.y = 0;
            m_clipper.width = m_bitmapWidth;
            m_clipper.height = m_bitmapHeight;
        }


        /**
         * The loss check runs before drawing so that a lost surface is refilled from m_image
         * instead of drawing empty contents.
         */
        public final void drawTo(int x, int y)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			try
			{
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, null);
			}
			catch (Exception e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, null);
            }
			catch (Error e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, null);
            }
        }

        // Restores the lost VolatileImage, recreating it if it has become incompatible
        private final void restoreVolatileImage()
        {
            System.out.println("Restoring lost VolatileImage");
            // Contents can be lost again while being redrawn, so validation repeats until the
            // volatile image reports its contents as kept. IMAGE_RESTORED means the surface
            // survived but its pixels are gone, so they are copied again from the system-memory
            // image m_image. IMAGE_INCOMPATIBLE means a new image is needed. If the accelerated
            // one is refused, a default volatile image is made instead.
            do
            {
                // Validation is against the frame's current configuration, which may have changed
                // since the image was created.
                int valCode = m_volatileImage.validate(m_frameDisplay.getGraphicsConfiguration());
                if( valCode == VolatileImage.IMAGE_INCOMPATIBLE )
                {
                    try
                    {
                        m_volatileImage = m_frameDisplay.createVolatileImage(m_bitmapWidth,m_bitmapHeight,ACCELERATED_CAPABILITIES);
                    }
                    catch( java.awt.AWTException e)
                    {
                        m_volatileImage = m_frameDisplay.createVolatileImage(m_bitmapWidth,m_bitmapHeight);
                    }
                    copyImageToVolatile();
                }
                else if( valCode == VolatileImage.IMAGE_RESTORED )
                {
                    copyImageToVolatile();
                }
            } while( m_volatileImage.contentsLost() );
            System.out.println("  Restored");
        }

        // Copies the system-memory image into the volatile image
        private void copyImageToVolatile()
        {
            // Draws the whole system-memory image at the origin and releases the temporary
            // graphics right away.
            Graphics2D g = m_volatileImage.createGraphics();
            g.drawImage(m_image, 0, 0, null);
            g.dispose();
        }


        /**
         * Same corner-pair scaling as CBitmap.strecthTo, but from the volatile copy after the loss
         * check.
         */
        public final void strecthTo(int x, int y, int width, int height)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			try
			{
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
			catch (Exception e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
			catch (Error e )
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_volatileImage, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
			}
        }


        /**
         * The loss check also guards draws into drawable bitmaps, not only the back buffer.
         */
        public final void drawTo(DrawableBitmap aDrawableBitmap, int x, int y)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_volatileImage, x, y, null);
        }

        public final void strecthTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_volatileImage, x, y, x+width, y+height, 0, 0, m_bitmapWidth, m_bitmapHeight, null);
        }

        /**
         * Same clip-and-restore sequence as CBitmap.clipTo, using the volatile copy after the loss
         * check.
         */
        public final void clipTo(int x, int y, int width, int height)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			Graphics2D g = m_backBufferGraphics;
			Shape s;

            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

            g.setClip(m_clipper);
			g.drawImage(m_volatileImage, x, y, null);

			g.setClip(s);
        }

        public final void clipTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
        {
            if( m_volatileImage.contentsLost() )
            {
                restoreVolatileImage();
            }
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

            g.setClip(m_clipper);
			g.drawImage(m_volatileImage, x, y, null);

			g.setClip(s);
        }


        public final int getWidth()
        {
            return m_bitmapWidth;
        }

        public final int getHeight()
        {
            return m_bitmapHeight;
        }

        /**
         * Pixels come from m_image, not the volatile copy, so the result does not depend on
         * whether video memory was lost.
         */
        public final BitmapData getBitmapData() throws GameFrameException
        {
			int pixels[];

			PixelGrabber grabber = new PixelGrabber(m_image, 0, 0, m_bitmapWidth, m_bitmapHeight, true);
			try
			{
				grabber.grabPixels();
			}
			catch (InterruptedException e )
			{
				throw new GameFrameException("Pixel grabbing failed due to InterruptedException."+e);
            }

			if (( grabber.getStatus() & ImageObserver.ABORT ) != 0 )
			{
				throw new GameFrameException("Pixel grabbing failed due to ImageObserver Abort.");
			}
        
			pixels = (int[])grabber.getPixels();
			
			return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,m_bitmapWidth);
        }

        /**
         * Clones are built from m_image's pixels through createBitmap, so they get their own
         * volatile copy only when the alpha rules in createBitmap choose one.
         */
        public final CloneableBitmap getClone( BitmapEffect effect, boolean hasAlpha  ) throws GameFrameException
        {
            if( effect == null )
                return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, hasAlpha);

            BitmapData data = getBitmapData();
            BitmapData newBitmapData = effect.processData( data );
            return createBitmap( newBitmapData, hasAlpha );
        }

        /**
         * Same bounds checks and row copy as CBitmap.getSubBitmapClone.
         */
        public final CloneableBitmap getSubBitmapClone( int x, int y, int width, int height, boolean hasAlpha ) throws GameFrameException
        {
            if( width < 1 || height < 1 )
                throw new GameFrameException("The given area "+x+", "+y+"->"+width+", "+height+" is zero.");

            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("The given bounds "+x+", "+y+"->"+width+", "+height+" can't fit inside the bitmap size of "+m_bitmapWidth+", "+m_bitmapHeight);

            // Get the data
            BitmapData data = getBitmapData();
            int pixels[] = data.getPixels();
            int pitch = data.getPitch();

            // Create new BitmapData with new data
            int[] newPixels = new int[width*height];
            for( int ypos=0; ypos<height; ++ypos)
            {
                int temp = (ypos+y)*pitch;
                for( int xpos=0; xpos<width; ++xpos)
                {
                    newPixels[xpos+ypos*width] = pixels[xpos+x+temp];
                }
            }
            BitmapData newData = new BitmapData(newPixels,width,height,width);

            // Create new Bitmap out of data
            return createBitmap(newData, hasAlpha );
        }

        /**
         * The view wraps m_image in a new CBitmap, so it draws from system memory rather than the
         * volatile copy.
         */
        public final CloneableBitmap getSubBitmap( int x, int y, int width, int height ) throws GameFrameException
        {
            // Check for sanity and throw exception                            
            if( width < 1 || height < 1 )
                throw new GameFrameException("Given source area size is zero.");

            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("Given source rectangle "+x+", "+y+"->"+width+", "+height+" doesn't fit inside image size.");

            // Make a clip, not a copy
            return new CClippedBitmap(new CBitmap(m_image,m_image.getWidth(null),m_image.getHeight(null)), x, y, width, height);
        }


        /**
         * The guard on m_image makes a second call do nothing.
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
        
    }








	/**
	 * View of a rectangle inside a shared Image. The offsets hold the negated origin of that
	 * rectangle, so drawing the whole image at draw position plus offset, under a clip of the
	 * view's size, shows just that region.
	 */
	class CClippedBitmap implements CloneableBitmap, Finalizable
	{
		Image	m_image;
		int		m_bitmapWidth;
		int		m_bitmapHeight;
		Rectangle m_clipper = new Rectangle();
		/**
		 * Example: a view at (16,8) sized 32x32 has offsets -16,-8. drawTo(100,50) draws the image
		 * at (84,42) clipped to (100,50,32,32), which shows source pixels 16-47 across and 8-39
		 * down.
		 */
		int		m_xOffset = 0;
		int		m_yOffset = 0;

		// Given bitmap cannot be clipped bitmap
		CClippedBitmap(CBitmap aBitmap, int x, int y, int width, int height)
		{
			m_image = aBitmap.m_image;
			m_bitmapWidth = width;
			m_bitmapHeight = height;

			// View sizes are clamped to the screen size, like other bitmaps.
			if (m_bitmapWidth > m_width)
				m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height)
				m_bitmapHeight = m_height;

			m_xOffset = -x;
			m_yOffset = -y;

			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}

		// Clip of a clipped bitmap, offsets are added to the given bitmap's offsets
		CClippedBitmap(CClippedBitmap aBitmap, int x, int y, int width, int height)
		{
			m_image = aBitmap.m_image;
			m_bitmapWidth = width;
			m_bitmapHeight = height;

			if (m_bitmapWidth > m_width)
				m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height)
				m_bitmapHeight = m_height;

			m_xOffset = -x+aBitmap.m_xOffset;
			m_yOffset = -y+aBitmap.m_yOffset;

			m_clipper.x = 0;
			m_clipper.y = 0;
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}

        /**
         * Only the clip origin moves; the clip's width and height stay at the view size set by the
         * constructor or reset by the sized draws.
         */
        public final void drawTo(int x, int y)
		{
			Shape s;
			s = m_backBufferGraphics.getClip();
			m_clipper.x = x;
			m_clipper.y = y;

			try
			{
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
			}
			catch (Exception e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);

                // On the retry path the draw is also logged together with the exception.
                System.out.println("CFullscreenGraphicsEngine.CClippedBitmap.drawTo(x,y):Exception\nm_backBufferGraphics"+m_backBufferGraphics+" m_image="+m_image+" x="+x+", y="+y+"" + e);
			}
			catch (Error e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
                System.out.println("CFullscreenGraphicsEngine.CClippedBitmap.drawTo(x,y):Error\nm_backBufferGraphics"+m_backBufferGraphics+" m_image="+m_image+" x="+x+", y="+y+"" + e);
			}
            
			// Restores the caller's clip on all paths, including after a retry.
			m_backBufferGraphics.setClip(s);
		}

        /**
         * The source rectangle is the view's own area, from -offset to -offset+size, scaled into
         * (x,y)-(x+width,y+height). The clip is sized to the destination for this draw.
         */
        public final void strecthTo(int x, int y, int width, int height)
		{
			Shape s;
			s = m_backBufferGraphics.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

			try
			{
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x, y, x + width, y + height, -m_xOffset, -m_yOffset,-m_xOffset+ m_bitmapWidth,-m_yOffset+m_bitmapHeight,null);
			}
			catch (Exception e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x, y, x + width, y + height, -m_xOffset, -m_yOffset,-m_xOffset+ m_bitmapWidth,-m_yOffset+m_bitmapHeight,null);
			}
			catch (Error e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.setClip(m_clipper);
				m_backBufferGraphics.drawImage(m_image, x, y, x + width, y + height, -m_xOffset, -m_yOffset,-m_xOffset+ m_bitmapWidth,-m_yOffset+m_bitmapHeight,null);
			}

			m_backBufferGraphics.setClip(s);
			// The clip's size is put back to the view size so later drawTo calls, which change
			// only the origin, clip correctly.
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
		}

        /**
         * Same offset-and-clip drawing as drawTo(x,y), but into the drawable's graphics, with no
         * retry.
         */
        public final void drawTo(DrawableBitmap aDrawableBitmap, int x, int y)
		{
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;

			s = g.getClip();
			m_clipper.x = x;
			m_clipper.y = y;

			g.setClip(m_clipper);

			g.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);

			g.setClip(s);
        }

        /**
         * Scaled draw into a drawable. The clip size is reset to the view size before the
         * drawable's clip is restored.
         */
        public final void strecthTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;

			s = g.getClip();
			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

			g.setClip(m_clipper);

			g.drawImage(m_image, x, y, x + width, y + height, -m_xOffset, -m_yOffset, -m_xOffset+m_bitmapWidth, -m_yOffset+m_bitmapHeight, null);

			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;
			
			g.setClip(s);
        }


        /**
         * Like drawTo, but the visible area is the smaller of the request and the view size.
         */
        public final void clipTo(int x, int y, int width, int height)
		{
			Graphics2D g = m_backBufferGraphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			// The clip size is capped at the bitmap size.
			if (width < m_bitmapWidth)
			    m_clipper.width = width;
			else
			    m_clipper.width = m_bitmapWidth;
			// Example: in a 32x24 view, clipTo(0,0,50,10) gives a 32x10 clip.
			if (height< m_bitmapHeight)
			    m_clipper.height = height;
			else
			    m_clipper.height = m_bitmapHeight;

            g.setClip(m_clipper);

			g.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
			// The clip's size is reset after drawing so the next drawTo clips to the full view.
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;

			g.setClip(s);
		}

        /**
         * Same capped clip as clipTo(x,y,...), drawn into the drawable's graphics.
         */
        public final void clipTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			if (width < m_bitmapWidth)
			    m_clipper.width = width;
			else
			    m_clipper.width = m_bitmapWidth;
			if (height< m_bitmapHeight)
			    m_clipper.height = height;
			else
			    m_clipper.height = m_bitmapHeight;

            g.setClip(m_clipper);

			g.drawImage(m_image, x + m_xOffset, y + m_yOffset, null);
			m_clipper.width = m_bitmapWidth;
			m_clipper.height = m_bitmapHeight;

			g.setClip(s);
		}


		public final int getWidth()
		{
			return m_bitmapWidth;
		}

		public final int getHeight()
		{
			return m_bitmapHeight;
		}

        /**
         * The grab starts at the view's origin in the shared image (the negated offsets) and
         * covers only the view's size, so the data is packed with pitch equal to width.
         */
        public final BitmapData getBitmapData() throws GameFrameException
        {
			int pixels[];

			PixelGrabber grabber = new PixelGrabber(m_image, -m_xOffset, -m_yOffset, m_bitmapWidth, m_bitmapHeight, true);

			try
			{
				grabber.grabPixels();
			}
			catch (InterruptedException e )
			{
				throw new GameFrameException("Pixel grabbing failed due to InterruptedException."+e);
            }            

			if (( grabber.getStatus() & ImageObserver.ABORT ) != 0 )
			{
				throw new GameFrameException("Pixel grabbing failed due to ImageObserver Abort.");
			}
        
			pixels = (int[])grabber.getPixels();
            
			return new BitmapData(pixels,m_bitmapWidth,m_bitmapHeight,m_bitmapWidth);
        }
      
        /**
         * Clones go through getBitmapData, so they copy only the view's region into a standalone
         * bitmap.
         */
        public final CloneableBitmap getClone( BitmapEffect effect, boolean hasAlpha  ) throws GameFrameException
        {
            if( effect == null )
                return getSubBitmapClone(0, 0, m_bitmapWidth, m_bitmapHeight, hasAlpha);
            
            BitmapData data = getBitmapData();
            BitmapData newBitmapData = effect.processData( data );
            return createBitmap( newBitmapData, hasAlpha );
        }

        /**
         * Coordinates are relative to the view, and the bounds check uses the view's own size.
         */
        public final CloneableBitmap getSubBitmapClone( int x, int y, int width, int height, boolean hasAlpha ) throws GameFrameException
        {
            if( width < 1 || height < 1 )
        		throw new GameFrameException("Given source area size is zero.");
    			
            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("Given source rectangle "+x+", "+y+"->"+width+", "+height+" doesn't fit inside image size.");
                
            // Get the data
        	BitmapData data = getBitmapData();
            int pixels[] = data.getPixels();
            int pitch = data.getPitch();
            
            // Create new BitmapData with new data
            int[] newPixels = new int[width*height];
            for( int ypos=0; ypos<height; ++ypos)
            {
                int temp = (ypos+y)*pitch;
                for( int xpos=0; xpos<width; ++xpos)
                {
                    newPixels[xpos+ypos*width] = pixels[xpos+x+temp];
                }
            }
            BitmapData newData = new BitmapData(newPixels,width,height,width);
            
            // Create new Bitmap out of data    
            return createBitmap(newData, hasAlpha );
        }

        
        /**
         * Uses the nested-view constructor, so the new view's offsets add to this view's.
         */
        public final CloneableBitmap getSubBitmap( int x, int y, int width, int height ) throws GameFrameException
        {
            // Check for sanity and throw exception                            
            if( width < 1 || height < 1 )
        		throw new GameFrameException("Given source area size is zero.");
    			
            // Check for out of bounds
            if( x+width > m_bitmapWidth || y+height > m_bitmapHeight || x < 0 || y < 0 )
                throw new GameFrameException("Given source rectangle "+x+", "+y+"->"+width+", "+height+" doesn't fit inside image size.");

            // Make a clip, not a copy
            return new CClippedBitmap(this, x, y, width, height);
        }

		/**
		 * This view shares m_image with the bitmap it came from, and flush runs on that shared
		 * image.
		 */
		public void finalize()
		{
			if (m_image != null)
			{                                            
                remove(this);
                m_image.flush();
                m_image = null;
			}
        }

	}


	/**
	 * Off-screen image from the frame with its own Graphics2D. Other bitmaps draw into it through
	 * the package-visible m_graphics, and it draws itself into the back buffer or into another
	 * drawable.
	 */
	class CDrawableBitmap implements DrawableBitmap, Finalizable
	{
		private Image	 		m_image;
		/**
		 * Target for draws from other bitmaps. It is disposed in finalize.
		 */
		Graphics2D				m_graphics;
		private int		 		m_bitmapWidth;
		private int		 		m_bitmapHeight;
		private Rectangle 		m_clipper = new Rectangle();
        /**
         * Wrapper over m_graphics returned by getGraphics, so callers draw into this bitmap and
         * not the screen.
         */
        public PureJavaMiniGraphics m_gfGraphics2;

		CDrawableBitmap(Image image, int width, int height) throws GameFrameException
		{
			m_image = image;
			// Safe to cast to Graphics2D because this graphics engine uses Java 2D api

			m_graphics = (Graphics2D)m_image.getGraphics();
            m_gfGraphics2 = new PureJavaMiniGraphics(m_graphics);
			// Without graphics the bitmap can't be drawn into, so construction fails.
			if (m_graphics == null) 
            {
				throw new GameFrameException("Couldn't get the graphics of the drawable bitmap.");
			}
			// Clean the bitmap with background color;
			m_graphics.setColor(m_backgroundColor);
			// The fill uses the size passed in, which createDrawableBitmap has already clamped to
			// the screen.
			m_graphics.fillRect(0, 0, width, height);

			m_bitmapWidth = width;
			m_bitmapHeight = height;

			// Clamp to the screen size, as with other bitmaps.
			if (m_bitmapWidth > m_width)
				m_bitmapWidth = m_width;
			if (m_bitmapHeight > m_height)
				m_bitmapHeight = m_height;
		}

        public GFGraphics getGraphics()
        {
            return m_gfGraphics2;
        }


        public final void drawTo(int x, int y)
		{
			try
			{
				m_backBufferGraphics.drawImage(m_image, x, y, null);
			}
			catch (Exception e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, null);
			}
			catch (Error e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, null);
			}
        }

        /**
         * Uses the width-height form of drawImage, so width and height are destination sizes, not
         * corner coordinates.
         */
        public final void strecthTo(int x, int y, int width, int height)
		{
			try
			{
				m_backBufferGraphics.drawImage(m_image, x, y, width, height, null);
			}
			catch (Exception e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, width, height, null);
			}
			catch (Error e)
			{
				m_backBufferGraphics = (Graphics2D)m_bufferStrategy.getDrawGraphics();
				m_backBufferGraphics.drawImage(m_image, x, y, width, height, null);
			}
        }

        /**
         * Draws the current contents of this image into another drawable. The target must be a
         * CDrawableBitmap from this engine.
         */
        public final void drawTo(DrawableBitmap aDrawableBitmap, int x, int y)
		{
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_image, x, y, null);
        }

        public final void strecthTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			((CDrawableBitmap)aDrawableBitmap).m_graphics.drawImage(m_image, x, y, width, height, null);
        }


        /**
         * Draws at (x,y) under a clip of width x height, so only the top-left part of the image
         * shows. The previous clip is then restored.
         */
        public final void clipTo(int x, int y, int width, int height)
		{
			Graphics2D g = m_backBufferGraphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

            g.setClip(m_clipper);

			g.drawImage(m_image, x, y, null);

			g.setClip(s);
		}

        public final void clipTo(DrawableBitmap aDrawableBitmap, int x, int y, int width, int height)
		{
			Graphics2D g = ((CDrawableBitmap)aDrawableBitmap).m_graphics;
			Shape s;
            
            s = g.getClip();

			m_clipper.x = x;
			m_clipper.y = y;
			m_clipper.width = width;
			m_clipper.height = height;

            g.setClip(m_clipper);

			g.drawImage(m_image, x, y, null);

			g.setClip(s);
		}



		public final int getWidth()
		{
			return m_bitmapWidth;
		}

		public final int getHeight()
		{
			return m_bitmapHeight;
		}

		/**
		 * The guard on m_image also keeps m_graphics from being disposed twice.
		 */
		public void finalize()
		{
			if (m_image != null)
			{
                remove(this);
				m_image.flush();
				m_image = null;
				m_graphics.dispose();
				m_graphics = null;
			}
		}
	}

    
    public String toString()
    {
        return getClass().getName()+". JDK 1.4 implementation of fullscreen GraphicsEngine.";
    }

    
    /**
     * Cursors are built from the backing system-memory Image of each bitmap type. For volatile
     * bitmaps that is m_image, not the volatile copy.
     */
    public Cursor createCustomCursor( Bitmap cursor, Point hotSpot, String name ) throws IndexOutOfBoundsException, GameFrameException
    {
        // hasAlpha false makes createBitmap return a CBitmap, which the first branch below then
        // handles.
        if( cursor instanceof CClippedBitmap ) // Clippedbitmap is not really an image, its a clip of image, so try to clone it
            cursor = createBitmap(((CClippedBitmap)cursor).getBitmapData(),false);

        // Any Bitmap not created by this engine falls through to the final exception.
        if( cursor instanceof CBitmap ) // Cast back, should be :)
        {
            Image image = ((CBitmap)cursor).m_image;
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
        }
        else if( cursor instanceof CVolatileBitmap )
        {
            Image image = ((CVolatileBitmap)cursor).m_image;
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
        }
        else if( cursor instanceof CDrawableBitmap )
        {
            Image image = ((CDrawableBitmap)cursor).m_image;
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
        }
        else
            throw new GameFrameException("Incompatible Bitmap. Given Bitmap not loaded by this GraphicsEngine.");
    }

    /**
     * Delegates to the default Toolkit, which may return a size other than the preferred one.
     */
    public Dimension getBestCursorSize(int preferredWidth, int preferredHeight)
    {
        return Toolkit.getDefaultToolkit().getBestCursorSize(preferredWidth, preferredHeight);
    }

    /**
     * Reports support unconditionally; no platform check is made here.
     */
    public boolean isCustomCursorSupported()
    {
        return true; 
    }
}
