/*
 * Keeps one top-level window that covers the screen and owns the single DirectDraw object used for
 * fullscreen drawing. getInstance builds an off-screen parent Frame, constructs this window under
 * it and calls init, which waits for the native peer, creates DirectDraw, enumerates display modes
 * at the required size and picks one with GraphicsMode.findMode. It then sets the cooperative
 * level and the display mode, in that order. finalize undoes this by restoring the display mode,
 * releasing DirectDraw, disposing both windows and clearing the statics, so a later getInstance
 * builds everything again. getSupportedModes and getErrorMsg are read-only helpers over the same
 * DirectDraw object and its error codes.
 */
package gameframe.implementations.msjava4x;

import com.ms.com.ComException;
import com.ms.com.ComFailException;
import com.ms.com.ComLib;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.DirectDraw;
import com.ms.directX.Rect;
import com.ms.wfc.ui.Cursor;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsMode;
import gameframe.implementations.Finalizable;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements a top level window for supposed to be used
 * as displaysurface for fullscreen graphics.
 *
 * Is also responsible for creating only a single instance
 * of the DirectDraw service. Please treat this class as some
 * sort of a "fullscreen manager".
 *
 * Not intended for sub-classing.
 *
 */
public class CFullscreenDisplay
extends Window
implements Finalizable
{
  //
  // Data
  //
  static CFullscreenDisplay mStatic_fullscreenDisplay;
  /**
   * Invisible owner Frame created by getInstance; it is disposed and set to null both by finalize
   * and by the DirectDraw-creation failure path in init.
   */
  private static Frame mStatic_parentFrame;

  /**
   * Seeded from the settings in the constructor, then overwritten in init by the bit depth and
   * refresh rate of the selected mode.
   */
  private int m_modeBpp;
  private int m_modeRefresh;

  /**
   * Null until init creates it; finalize does all its cleanup only while this is non-null and then
   * nulls it, so a second finalize call does nothing.
   */
  private DirectDraw m_directDraw;

  private GameFrameSettings m_settings;

  /**
   * Taken from the required resolution in the settings; init uses these for the window bounds, the
   * enumeration filter and setDisplayMode, never the selected mode's own width and height.
   */
  private int m_screenWidth;
  private int m_screenHeight;
  private Vector m_loadedBitmaps = new Vector( 10, 10 );

  private Rect m_screenRectangle = new Rect();

  /**
   * Becomes true once the cooperative level has been set; finalize restores the display mode only
   * while it is true.
   */
  private boolean m_fInfullscreenMode = false;
  /**
   * Written by addNotify when the native peer exists; init polls it before touching DirectDraw.
   */
  private boolean m_fAddNotified = false;


  /**
   * Enumerates the display modes, including refresh rates, into the given enumerator.
   */
  boolean enumerate(CModeEnumerator xiModeEnumerator)
  {
    // Left with its default fields, unlike the descriptor in init that is limited to the screen
    // size.
    DDSurfaceDesc ddsd = new DDSurfaceDesc();

    try
    {
      // The enumerator collects each mode reported by DirectDraw; callers read them afterwards
      // through getAvailableModes. Only ComException is caught, so m_directDraw must already be
      // set by init.
      m_directDraw.enumDisplayModes(1, ddsd, null, xiModeEnumerator);
      return true;
    }
    catch (ComException ce)
    {
      // The failure is printed instead of thrown; callers only see false.
      System.out.println("Couldn't enumerate display modes (ComException)");
      return false;
    }
  }


  //
  // Methods.
  //

  /**
   * @see java.lang.Object#toString().
   */
  public String toString()
  {
    return (getClass().getName()+
            ". MSJava 4.x implementation of fullscreen GraphicsEngine.");
  }

  /**
   * Constructor.
   */
  private CFullscreenDisplay(Frame xiParentFrame, GameFrameSettings xiSettings)
  {
    // A Window needs an owner Frame; getInstance passes the off-screen parent frame.
    super(xiParentFrame);

    m_settings = xiSettings;

    // Make sure we let _we_ do the positioning and resizing
    setLayout(null);
    // Showing the window creates its peer, which runs addNotify and sets the flag init waits for.
    show();

    // Width and height used for every mode switch; init takes only bit depth and refresh rate from
    // the mode it selects.
    m_screenWidth = xiSettings.getRequiredResolutionWidth();
    m_screenHeight = xiSettings.getRequiredResolutionHeight();

    // Rectangle covering the whole screen
    m_screenRectangle.left = 0;
    m_screenRectangle.top = 0;
    m_screenRectangle.right = m_screenWidth;
    m_screenRectangle.bottom = m_screenHeight;

    // Provisional values; init replaces both with the selected mode's values.
    m_modeBpp = xiSettings.getRequestedBitdepth();
    m_modeRefresh = xiSettings.getRequestedRefreshRate();

    // Raises the window above its parent frame and asks for keyboard focus.
    toFront();
    requestFocus();

    // Closing the window requests an exit.
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent ev)
      {
        // Only raises the exit flag; the window stays open until finalize disposes it.
        GameFrame.getInstance().setExitWanted(true);
      }
    }
    );
  }

  /**
   * Records that the native peer has been created.
   */
  public void addNotify()
  {
    // The flag is set after the peer exists, so init cannot pass its wait loop before the native
    // window is ready.
    super.addNotify();
    // init() waits for this flag.
    m_fAddNotified = true;
  }

  /**
   * Makes sure that the engine doesn't repaint.
   */
  public void paint(Graphics grfx) {}


  /**
   * Makes sure that the engine doesn't repaint.
   */
  public void update(Graphics grfx) {}


  /**
   * @see gameframe.implementations.Finalizable#finalize().
   */
  public void finalize()
  {
    // When DirectDraw was never created, nothing below runs and the windows and statics are left
    // as they are; init therefore cleans them up itself when DirectDraw creation fails.
    if (m_directDraw != null)
    {
      // Get the cursor to the visible state, set no clip for
      // it.
      Cursor.show();
      // Passing null removes any clip rectangle so the cursor can move over the whole desktop
      // again.
      Cursor.setClip(null);

      // The display mode is restored only after a successful cooperative-level call; clearing the
      // flag keeps this from running twice.
      if (m_fInfullscreenMode)
      {
        m_directDraw.restoreDisplayMode();
        m_fInfullscreenMode = false;
      }

      if (m_directDraw != null)
      {
        // Release the DirectDraw COM object.
        ComLib.release(m_directDraw);
      }

      // Hides and frees the native window only while it is still visible.
      if (isVisible())
      {
        setVisible(false);
        dispose();
      }

      // Clearing the static lets the next getInstance create a fresh parent frame.
      if (mStatic_parentFrame != null)
      {
        mStatic_parentFrame.setVisible(false);
        mStatic_parentFrame.dispose();
        mStatic_parentFrame = null;
      }

      // Nulling here makes the guard at the top skip any later call.
      m_directDraw = null;

      try
      {
        // Errors from Window's finalize are swallowed so the singleton is still cleared below.
        super.finalize();
      }
      catch (Throwable someError)
      { }
      // The next getInstance call builds and initializes a new display.
      mStatic_fullscreenDisplay = null;
    }
  } // finalize()


  /**
   * Returns the supported display modes with valid bit depths, or null if none.
   */
  Vector getSupportedModes()
  {
    // Each call runs a fresh enumeration; nothing is cached here, the factory keeps the resulting
    // array.
    CModeEnumerator enumerator = new CModeEnumerator();

    // Null on enumeration failure and on an empty enumeration, so callers must test for null.
    if ( !enumerate(enumerator) )
    {
      return null;
    }

    Vector availableModes = enumerator.getAvailableModes();

    if (availableModes.size() == 0)
    {
      return null;
    }

    Vector modes = new Vector(availableModes.size());
    Enumeration enumeration = availableModes.elements();

    while (enumeration.hasMoreElements())
    {
      DDSurfaceDesc testedMode = (DDSurfaceDesc)enumeration.nextElement();

      // Modes whose bit count GraphicsMode rejects are dropped, so an empty vector can still be
      // returned when modes exist but none has a valid depth.
      if (GraphicsMode.isValidActualBitDepthValue(testedMode.rgbBitCount))
      {
        // Keeps width, height, bit depth and refresh rate; the pixel format of the descriptor is
        // discarded.
        modes.addElement(new GraphicsMode(testedMode.width,
                                          testedMode.height,
                                          testedMode.rgbBitCount,
                                          testedMode.refreshRate));
      }
     }
     return modes;
   }


   /**
    * Returns a description for a DirectDraw error code.
    */
   public static String getErrorMsg(int xiErrorCode)
   {
     // Maps the listed DirectDraw result codes to text; any other value, including a positive one,
     // yields "Unknown Error". init uses it to build exception messages from a failed call's
     // HRESULT.
     switch (xiErrorCode)
     {
       case 0: return "The request completed successfully.";
       case 142213616: return "An attempt was made to call an interface method of a DirectDraw object created by CoCreateInstance before the object was initialized.";
       case 283901957: return "The object has already been initialized.";
       case 283901962: return "A surface cannot be attached to another requested surface.";
       case 283901972: return "A surface cannot be detached from another requested surface.";
       case 283901992: return "No support is currently available.";
       case 283902007: return "An exception was encountered while performing the requested operation.";
       case 283902042: return "The height of the provided rectangle is not a multiple of the required alignment.";
       case 283902047: return "The primary surface creation request does not match the existing primary surface.";
       case 283902052: return "One or more of the capability bits passed to the callback function are incorrect.";
       case 283902062: return "DirectDraw does not support the provided clip list.";
       case 283902072: return "DirectDraw does not support the requested mode.";
       case 283902082: return "DirectDraw received a pointer that was an invalid DirectDraw object.";
       case 283902097: return "The pixel format was invalid as specified.";
       case 283902102: return "The provided rectangle was invalid.";
       case 283902112: return "One or more surfaces are locked, causing the failure of the requested operation.";
       case 283902122: return "No 3-D hardware or emulation is present.";
       case 283902132: return "No alpha-acceleration hardware is present or available, causing the failure of the requested operation.";
       case 283902157: return "No clip list is available.";
       case 283902162: return "No color-conversion hardware is present or available.";
       case 283902164: return "A create function was called without the IDirectDraw7::SetCooperativeLevel method.";
       case 283902167: return "The surface does not currently have a color key.";
       case 283902172: return "There is no hardware support for the destination color key.";
       case 283902174: return "DirectDraw support is not possible with the current display driver.";
       case 283902177: return "The operation requires the application to have exclusive mode, but the application does not have exclusive mode.";
       case 283902182: return "Flipping visible surfaces is not supported.";
       case 283902192: return "No GDI is present.";
       case 283902202: return "No mirroring hardware is present or available.";
       case 283902207: return "The requested item was not found.";
       case 283902212: return "No overlay hardware is present or available.";
       case 283902232: return "No appropriate raster-operation hardware is present or available.";
       case 283902242: return "No rotation hardware is present or available.";
       case 283902262: return "There is no hardware support for stretching.";
       case 283902268: return "The DirectDrawSurface object is not using a 4-bit color palette, and the requested operation requires a 4-bit color palette.";
       case 283902269: return "The DirectDrawSurface object is not using a 4-bit color index palette, and the requested operation requires a 4-bit color index palette.";
       case 283902272: return "The DirectDrawSurface object is not using an 8-bit color palette, and the requested operation requires an 8-bit color palette.";
       case 283902282: return "The operation cannot be carried out because no texture-mapping hardware is present or available.";
       case 283902287: return "There is no hardware support for vertical blank\u2013synchronized operations.";
       case 283902292: return "The operation to create a z-buffer in display memory or to perform a blit, using a z-buffer cannot be carried out because there is no hardware support for z-buffers.";
       case 283902302: return "The overlay surfaces cannot be z-layered, based on the z-order because the hardware does not support z-ordering of overlays.";
       case 283902312: return "The hardware needed for the requested operation has already been allocated.";
       case 283902332: return "DirectDraw does not have enough display memory to perform the operation.";
       case 283902334: return "The hardware does not support clipped overlays.";
       case 283902336: return "An attempt was made to have more than one color key active on an overlay.";
       case 283902339: return "Access to this palette is refused because the palette is locked by another thread.";
       case 283902352: return "No source color key is specified for this operation.";
       case 283902362: return "An attempt was made to attach a surface to another surface to which it is already attached.";
       case 283902372: return "An attempt was made to make a surface a dependency of another surface on which it is already dependent.";
       case 283902382: return "Access to the surface is refused because the surface is locked by another thread.";
       case 283902387: return "Access to this surface is refused because an attempt was made to lock the primary surface without DCI support.";
       case 283902392: return "Access to the surface is refused because the surface is obscured.";
       case 283902402: return "Access to the surface is refused because the surface memory is gone. Call the IDirectDrawSurface7::Restore method on this surface to restore the memory associated with it.";
       case 283902412: return "The requested surface is not attached.";
       case 283902422: return "The height requested by DirectDraw is too large.";
       case 283902432: return "The size requested by DirectDraw is too large. However, the individual height and width are valid sizes.";
       case 283902442: return "The width requested by DirectDraw is too large.";
       case 283902462: return "The pixel format requested is not supported by DirectDraw.";
       case 283902472: return "The bitmask in the pixel format requested is not supported by DirectDraw.";
       case 283902489: return "A vertical blank is in progress.";
       case 283902492: return "The previous blit operation that is transferring information to or from this surface is incomplete.";
       case 283902512: return "The provided rectangle was not horizontally aligned on a required boundary";
       case 283902513: return "The globally unique identifier (GUID passed to the DirectDrawCreate function is not a valid DirectDraw driver identifier.";
       case 283902514: return "A DirectDraw object representing this driver has already been created for this process.";
       case 283902515: return "Hardware-only DirectDraw object creation is not possible; the driver does not support any hardware.";
       case 283902516: return "This process has already created a primary surface.";
       case 283902517: return "Software emulation is not available.";
       case 283902518: return "The region passed to the IDirectDrawClipper::GetClipList method is too small.";
       case 283902519: return "An attempt was made to set a clip list for a DirectDrawClipper object that is already monitoring a window handle.";
       case 283902520: return "No DirectDrawClipper object is attached to the surface object.";
       case 283902521: return "Clipper notification requires a window handle, or no window handle has been previously set as the cooperative level window handle.";
       case 283902522: return "DirectDraw is prevented from restoring state because the DirectDraw cooperative-level window handle has been subclassed.";
       case 283902523: return "The DirectDraw cooperative-level window handle has already been set. It cannot be reset while the process has surfaces or palettes created.";
       case 283902524: return "No palette object is attached to this surface.";
       case 283902525: return "There is no hardware support for 16- or 256-color palettes.";
       case 283902526: return "A DirectDrawClipper object is attached to a source surface that has passed into a call to the IDirectDrawSurface7::BltFast method.";
       case 283902527: return "No blitter hardware is present.";
       case 283902528: return "No DirectDraw raster-operation (ROP hardware is available.";
       case 283902529: return "The IDirectDrawSurface7::GetOverlayPosition method was called on a hicase DirectXConstants.DDen overlay.";
       case 283902530: return "The IDirectDrawSurface7::GetOverlayPosition method is called on an overlay that the IDirectDrawSurface7::UpdateOverlay method has not been called on to establish as a destination.";
       case 283902531: return "The position of the overlay on the destination is no longer legal.";
       case 283902532: return "An overlay component is called for a nonoverlay surface.";
       case 283902533: return "An attempt was made to set the cooperative level when it was already set to exclusive.";
       case 283902534: return "An attempt was made to flip a surface that cannot be flipped.";
       case 283902535: return "Primary and 3-D surfaces, or surfaces that are implicitly created, cannot be duplicated.";
       case 283902536: return "An attempt was made to unlock a surface that was not locked.";
       case 283902537: return "Windows cannot create any more device contexts (DCs, or a DC has requested a palette-indexed surface when the surface had no palette and the display mode was not palette-indexed (in this case DirectDraw cannot select a proper palette into the DC.";
       case 283902538: return "No device context (DC has ever been created for this surface.";
       case 283902539: return "This surface cannot be restored because it was created in a different mode.";
       case 283902540: return "The surface cannot be restored because it is an implicitly created surface.";
       case 283902541: return "The surface being used is not a palette-based surface.";
       case 283902542: return "The display is currently in an unsupported mode.";
       case 283902543: return "No mipmap-capable texture mapping hardware is present or available.";
       case 283902544: return "The surface was of the wrong type.";
       case 283902572: return "A device context (DC has already been returned for this surface. Only one DC can be retrieved for each surface.";
       case 283902592: return "An attempt to page-lock a surface failed. Page lock does not work on a display-memory surface or an emulated primary surface.";
       case 283902612: return "An attempt to page-unlock a surface failed. Page unlock does not work on a display-memory surface or an emulated primary surface.";
       case 283902632: return "An attempt was made to page-unlock a surface with no outstanding page locks.";
       default: return "Unknown Error";
     }
   }


  /**
   * Performs initialization
   */
  private void init() throws GameFrameException
  {
    //
    // Set the correct bounds and size for the wanted display etc.
    //
    setBounds(0, 0, m_screenWidth ,m_screenHeight);
    // The window is placed at the origin with the required size before waiting for its peer.
    show();

    // Polls every 50 ms with no time limit; init cannot go on until addNotify has run.
    while (!m_fAddNotified)
    {
      // Wait until the native peer exists
      try { Thread.sleep(50); }
      catch (InterruptedException ie) { }
    }

    // Surface descriptor restricting the enumeration to the screen size
    // (width and height flags).
    DDSurfaceDesc ddsd = new DDSurfaceDesc();
    // Together with the flags below, these restrict enumeration to modes of exactly the required
    // size, for example 640 by 480.
    ddsd.width = m_screenWidth;
    ddsd.height = m_screenHeight;
    ddsd.flags = 6;

    try
    {
      // Create DirectDraw
      m_directDraw = new DirectDraw();
    }
    catch (ComException ce)
    {
      // finalize does nothing here because m_directDraw is still null, so both windows and the
      // singleton are released by hand before throwing.
      finalize();
      setVisible(false);
      dispose();
      if (mStatic_parentFrame != null)
      {
        mStatic_parentFrame.setVisible(false);
        mStatic_parentFrame.dispose();
        mStatic_parentFrame = null;
      }
      // Cleared so a later getInstance call starts over instead of returning a half-built display.
      mStatic_fullscreenDisplay = null;
      throw new GameFrameException("Couldn't create the engine. "+
                                   "ComFailException: Couldn't create DirectDraw object (ComException)");
    }


    // Same enumeration call as enumerate, but with the size-limited descriptor; this one is not
    // wrapped in a try block.
    CModeEnumerator enumerator = new CModeEnumerator();
    m_directDraw.enumDisplayModes( 1, ddsd, null, enumerator );

    // Actual display mode is the current one
    DDSurfaceDesc currentMode = new DDSurfaceDesc();
    // The current display mode is handed to findMode alongside the requested mode.
    m_directDraw.getDisplayMode( currentMode );

    // GraphicsMode contains only information about the resolutions and
    // colorbits and totally abstracts out the pixelformat
    Vector allModes = enumerator.getAvailableModes();
    // Built with the same bit-depth filter as getSupportedModes.
    Vector allModesGF = new Vector(allModes.size());


    Enumeration enumeration = allModes.elements();
    while (enumeration.hasMoreElements())
    {
      DDSurfaceDesc mode = (DDSurfaceDesc)enumeration.nextElement();
      if ( GraphicsMode.isValidActualBitDepthValue(mode.rgbBitCount) )
      {
        allModesGF.addElement( new GraphicsMode( mode.width, mode.height, mode.rgbBitCount, mode.refreshRate ) );
      }
    }


    GraphicsMode currentModeGF = new GraphicsMode( currentMode.width, currentMode.height, currentMode.rgbBitCount, currentMode.refreshRate );

    // Returns null when no enumerated mode suits the request; that case is handled below.
    GraphicsMode selectedMode = GraphicsMode.findMode( allModesGF, m_settings.getRequestedGraphicsMode(), currentModeGF );

    // If user gave explicit mode and it isn't found we have problem
    if (selectedMode == null)
    {
      // DirectDraw exists now, so finalize releases it, disposes both windows and clears the
      // singleton; the display mode is not restored since the flag is still false.
      finalize();
      throw new GameFrameException("Couldn't create the engine."+
                                   " Requested fullscreen videomode not found" );
    }

    // Only bit depth and refresh rate come from the selected mode; width and height stay as the
    // settings require.
    m_modeBpp = selectedMode.getBitDepth();
    m_modeRefresh = selectedMode.getRefreshRate();

    // A zero depth is replaced by DirectDraw's system depth, so a selected mode with depth 0 on a
    // 16-bit desktop gives m_modeBpp 16.
    if (m_modeBpp == 0)
    {
      m_modeBpp = m_directDraw.systemBpp();
    }

    if (m_modeRefresh == 0)
    {
      m_modeRefresh = 0;
    }


    try
    {
      // The cooperative level is set on this window before the display mode is changed, and the
      // flag goes up right after.
      m_directDraw.setCooperativeLevel(this, 8);
      m_fInfullscreenMode = true;
    }
    catch(ComFailException cfe)
    {
      // Lowered before finalize so it does not try to restore a display mode.
      m_fInfullscreenMode = false;
      finalize();
      // The HRESULT of the failed call is turned into readable text by getErrorMsg.
      throw new GameFrameException("Couldn't create the engine. "+
                                   getErrorMsg(((ComException)cfe).getHResult()) +
                                   " ComFailException: Couldn't set co-op level" );
    }

    try
    {
      // Combines the required size with the selected bit depth and refresh rate.
      m_directDraw.setDisplayMode(m_screenWidth, m_screenHeight,
                                  m_modeBpp, m_modeRefresh, 0);
      m_fInfullscreenMode = true;
    }
    catch(ComFailException cfe)
    {
      // Lowered again because the mode change failed, so finalize skips restoreDisplayMode while
      // still releasing DirectDraw and the windows.
      m_fInfullscreenMode = false;
      finalize();
      throw new GameFrameException("Couldn't create the engine. "+
                                   getErrorMsg(((ComException)cfe).getHResult()) +
                                   " ComFailException: Couldn't set display mode to requested mode" );
    }


    // Waits 100 ms after the mode change before asking for focus, then another 50 ms before
    // returning.
    try { Thread.currentThread().sleep(100); }
    catch (InterruptedException ie) {}

    requestFocus();

    try { Thread.currentThread().sleep(50); }
    catch (InterruptedException ie) {}
  }


  /**
   * Factory-method.
   *
   * @return The fullscreen display singleton, initialized and set up.
   */
  static CFullscreenDisplay getInstance(GameFrameSettings xiSettings) throws GameFrameException
  {
    // Creates the display only once; while an instance exists, settings passed to later calls are
    // ignored.
    if (mStatic_fullscreenDisplay == null)
    {
      // Paint and update are emptied so the parent frame never draws anything.
      mStatic_parentFrame = new Frame(xiSettings.getTitle())
      {
        // Shouldn't do anything
        public void paint(Graphics grfx) {}
        public void update(Graphics grfx) {}
      };

      // The frame is shown so it has a peer and can own the fullscreen window.
      mStatic_parentFrame.show();
      mStatic_parentFrame.toFront();

      // Takes care of setting the desired icon for this game
      Image defaultIcon = GameFrame.getInstance().getDefaultIcon();

      if (defaultIcon != null)
      {
        mStatic_parentFrame.setIconImage(defaultIcon);
      }

      // Move the parent frame off the screen.
      mStatic_parentFrame.setBounds(-100, -100, 50, 50);
      // Bounds at -100,-100 with size 50 by 50 end at -50,-50, so the frame lies wholly off
      // screen; it cannot be resized.
      mStatic_parentFrame.setResizable(false);

      // The constructor shows the window, starting peer creation before init runs.
      mStatic_fullscreenDisplay = new CFullscreenDisplay(mStatic_parentFrame, xiSettings);

      // Bring the fullscreen display to front whenever the parent frame gains focus.
      mStatic_parentFrame.addFocusListener(new FocusAdapter()
      {
        public void focusGained(FocusEvent e)
        {
          // finalize clears the static while this listener stays attached, so the null check is
          // needed.
          if (CFullscreenDisplay.mStatic_fullscreenDisplay != null)
          {
            CFullscreenDisplay.mStatic_fullscreenDisplay.toFront();
            CFullscreenDisplay.mStatic_fullscreenDisplay.requestFocus();
          }
        }
      }
      ); // addFocusListener()

      // This will initialize the fullscreen display
      mStatic_fullscreenDisplay.init();
    }

    // Reached only when init succeeded; every GameFrameException thrown by init is preceded by
    // clearing the singleton, so the next call starts over.
    return mStatic_fullscreenDisplay;
  }
}
