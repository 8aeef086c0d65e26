/*
 * Runs the game in a fullscreen DirectDraw display mode. It places a borderless AWT Window, owned
 * by a parent Frame kept off screen, over the display and holds the game's drawing Component
 * inside it. getInstance builds the single instance once: it stores the Component and the parent
 * Frame in statics, runs the constructor to lay out the window and attach focus and close
 * listeners, then calls init. init creates DirectDraw, picks a mode through CModeEnumerator and
 * GraphicsMode.findMode, and switches the display. finalize undoes this only while a DirectDraw
 * object exists, restoring the mode, releasing COM, disposing both windows and clearing the
 * statics, so a later getInstance call builds a new engine.
 */
package gameframe.implementations.msjava4x;

import com.ms.directX.DDSurfaceDesc;

import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsMode;
import gameframe.implementations.Finalizable;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Vector;

/** MS Java implementation of fullscreen GraphicsEngine.
 *
 * <P><I><B>Platform: </B>MS Java x.x, Win32</I>
 *
 */

public class CFullscreenGraphicsEngine extends java.awt.Window implements
                                                                        Finalizable {
    /** Static reference variable to GraphicsEngine of GameFrame. */
    static CFullscreenGraphicsEngine mStatic_graphicsEngine = null;

    /** Static reference variable to parent Frame of GraphicsEngine is full screen mode. */
    private static java.awt.Frame mStatic_parentFrame = null;

    /** Static reference variable to used GraphicsEngine Component of GameFrame. */
    static java.awt.Component mStatic_componentGraphicsEngine = null;

    /**
     * Video mode bitdepth and refresh rate.
     */
    private int m_modeBpp;
    /**
     * Like m_modeBpp, this starts as the settings' requested value in the constructor and is then
     * replaced in init by the value of the mode that findMode selects, so setDisplayMode receives
     * the selected value and not the raw request.
     */
    private int m_modeRefresh;

    //reference to DirectDraw object
    private com.ms.directX.DirectDraw m_directDraw;
    // Initialization settings.
    private gameframe.GameFrameSettings m_settings;

    /** Requested screen resolution. */
    private int m_screenWidth;
    /**
     * Width and height are fixed at construction and are reused by init for the window bounds, the
     * DirectDraw search mask, the setDisplayMode call and the cursor position. m_screenRectangle
     * copies them as well.
     */
    private int m_screenHeight;

    /** Bitmaps that are loaded to this GraphicsEngine in order. */
    private java.util.Vector m_loadedBitmaps =
                            new java.util.Vector(10, 10);

    /** Stored full screen size rectangle. */
    private com.ms.directX.Rect m_screenRectangle =
                            new com.ms.directX.Rect();

    /**
     * Boolean value telling if graphics engine is attached to fullscreen mode.
     * This is set to '<tt>false</tt>'
     *  1) after engine is creating and before it has switched to fullscreen mode.
     *  2) engine is finalized.
     *  3) setting the requested display mode has failed
     *
     * When engine has entered to fullscreen mode this is set to 'true';
     */
    private boolean m_fInfullscreenMode = false;

    //enumerates all display modes into the given enumerator
    boolean enumerate(CModeEnumerator enumerator) {
        // No field of this description is set here, whereas init fills in width, height and flags
        // before making the same enumDisplayModes call. The enumerator's callback still drops
        // descriptions whose bit depth GraphicsMode rejects.
        DDSurfaceDesc ddsd=new DDSurfaceDesc();
        try {
            // DirectDraw calls the enumerator's callback during this call, so the enumerator's
            // list is complete once the call returns.
            m_directDraw.enumDisplayModes(
                1, ddsd, null, enumerator);
            return true;
        } catch (com.ms.com.ComException ce) {
            // A COM failure is only printed to the console and turned into a false result, which
            // makes getSupportedModes return null.
            System.out.println("Couldn't enumerate display modes (ComException)");
            return false;
        } //catch
    }

    public String toString() {
        return new StringBuffer(getClass().getName())
            .append(". MSJava 4.x implementation of fullscreen GraphicsEngine.")
            .toString();
    }

    /** Constructor.
        @param parentFrame Frame for GraphicsEngine.
        @param componentGrfxEngine Component that implements GraphicsEngine. Used to create the Bitmap that are based on Component,
                                   or as a Component that listens to MouseMotionEvents.
        @param settings Initialization settings for GraphicsEngine.
    */
    private CFullscreenGraphicsEngine(java.awt.Frame parentFrame,
                                                        java.awt.Component componentGrfxEngine,
                                                        gameframe.GameFrameSettings settings
                                                        ) {
        // Call super (title is not relevant in fullscreen window).
        super(parentFrame);

        // Store used settings.
        m_settings = settings;

        // BorderLayout lets the engine Component, added at Center, fill the whole window.
        setLayout(new BorderLayout());
        // The Window is shown before the Component is added and laid out. init later gives it
        // full-screen bounds and shows it again.
        show();

        // This adds the static Component that getInstance stored before calling the constructor,
        // not the componentGrfxEngine parameter. On the getInstance path both refer to the same
        // object.
        add(mStatic_componentGraphicsEngine, "Center");
        doLayout();

        // Get requested fullscreen mode dimensions.
        m_screenWidth = settings.getRequiredResolutionWidth();
        m_screenHeight = settings.getRequiredResolutionHeight();

        // Initialize stored screen rectangle.
        m_screenRectangle.left = 0;
        // The rectangle spans from the origin to the requested resolution. For example, 640 by 480
        // gives left 0, top 0, right 640 and bottom 480.
        m_screenRectangle.top = 0;
        m_screenRectangle.right = m_screenWidth;
        m_screenRectangle.bottom = m_screenHeight;

        // Store requested display mode bitdepth.
        m_modeBpp = settings.getRequestedBitdepth();

        // Store requested refresh rate.
        m_modeRefresh = settings.getRequestedRefreshRate();

        // This raises the Window above its parent Frame and gives keyboard focus to the engine
        // Component, so keys reach the game Component rather than the Window.
        toFront();
        mStatic_componentGraphicsEngine.requestFocus();

        // User wants to exit
        addWindowListener(
            new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent ev) {
                    // Closing the window disposes nothing here. It only sets the exit-wanted flag
                    // on the GameFrame singleton.
                    gameframe.GameFrame.getInstance().setExitWanted(true);
                }
            }
        );
        // User clicked on frame.
        addFocusListener(
                new java.awt.event.FocusAdapter() {
                    // Whenever the Window itself gains focus, it comes to the front again and
                    // passes focus on to the engine Component, so that Component stays the
                    // receiver of keyboard events.
                    public void focusGained(java.awt.event.FocusEvent e) {
                        toFront();
                        mStatic_componentGraphicsEngine.requestFocus();
                    }
                }
            );
    }

    /** Paints this Window.
        This method overrides parent <code>paint()</code> method. It does nothing.
        @param grfx The graphics context to use for painting.
    */
    public void paint(java.awt.Graphics grfx) {
        // channeling is denied
    }

    /** Updates this Window.
        This method overrides parent <code>update()</code> method. It does nothing.
        @param grfx The graphics context to use for updating.
    */
    public void update(java.awt.Graphics grfx) {
        // channeling is denied
    }

    /** Finalizes this GraphicsEngine. If in fullscreen mode exits it.
        @see Finalizable
    */
    public void finalize() {

        //GameFrame is pressed to exit.
        if (m_directDraw != null) {
            // Everything in this block runs only while m_directDraw is non-null. Calling finalize
            // before init created DirectDraw, or again after m_directDraw is cleared below, does
            // nothing.
            remove(mStatic_componentGraphicsEngine);
            mStatic_componentGraphicsEngine = null;

            // The mouse cursor is made visible again and any cursor clip rectangle is removed
            // before the display mode is restored.
            com.ms.wfc.ui.Cursor.show();
            com.ms.wfc.ui.Cursor.setClip(null);

            // Check if leave is needed from fullscreen mode.
            if (m_fInfullscreenMode) {
                // Restore display mode.
                m_directDraw.restoreDisplayMode();
                // The flag is cleared right after the restore, so it only reads true while the
                // display is in the engine's mode.
                m_fInfullscreenMode = false;
            } //if

            // Release DirectDraw.
            if (m_directDraw != null) {
                // This releases the COM reference. The field itself is nulled further down, after
                // the windows are disposed, and that nulling is what stops a repeat of this block.
                com.ms.com.ComLib.release(m_directDraw);
            }

            // Check if visible and hide.
            if (isVisible()) {
                // Hiding and disposing happen only when the Window still reports itself visible.
                setVisible(false);
                dispose();
            } //if

            // Hide parent Frame.
            if (mStatic_parentFrame != null) {
                // The parent Frame built by getInstance is disposed as well. Its static is cleared
                // so the next getInstance call creates a fresh Frame.
                mStatic_parentFrame.setVisible(false);
                mStatic_parentFrame.dispose();
                mStatic_parentFrame = null;
            } //if

            m_directDraw = null;

            // Finalize super.
            try {
                // Any Throwable from Window.finalize is swallowed, so the static engine reference
                // below is still cleared.
                super.finalize();
            } catch (Throwable someError) {
            }

            // Null static references (remember to also null parentFrame).
            mStatic_graphicsEngine = null;
        } //if
    }

    /**
     * Modes are enumerated on each call rather than cached. The result is null, not an empty
     * Vector, both when enumeration fails and when no mode is found, so callers must check for
     * null.
     */
    Vector getSupportedModes() {
        //this has to be done every time because display model can have changed since last enumaration
        CModeEnumerator enumerator=new CModeEnumerator();
        if (!enumerate(enumerator))
          return null;

        Vector availableModes=enumerator.getAvailableModes();
        if (availableModes.size()==0)
            return null;
        else {
            // Each DDSurfaceDesc whose rgbBitCount GraphicsMode accepts becomes a GraphicsMode
            // built from its width, height, bit depth and refresh rate.
            Vector modes=new Vector(availableModes.size());
            for (Enumeration enumeration = availableModes.elements (); enumeration.hasMoreElements ();) {
                DDSurfaceDesc testedMode=(DDSurfaceDesc) enumeration.nextElement();
                if( GraphicsMode.isValidActualBitDepthValue( testedMode.rgbBitCount) ) {
                    modes.addElement( new GraphicsMode(testedMode.width, testedMode.height,
                                                    testedMode.rgbBitCount, testedMode.refreshRate) );
                } //if
            } //for
            // The GraphicsMode entries keep the order in which DirectDraw reported the modes.
            return modes;
        }
    }

    /** Return error message for given error code.
        @param iErrorCode DirectX error code (<tt>int</tt>)
        @see com.ms.com.ComException
    */
    public static String getErrorMsg (int iErrorCode) {
        // This maps an HRESULT taken from a DirectDraw ComException to a readable sentence. init
        // uses it when setDisplayMode fails, putting the text into the GameFrameException message.
        switch (iErrorCode) {
            case 0:
                return "The request completed successfully.";

            case 142213616:
                return "An attempt was made to call an interface method of a DirectDraw object created by CoCreateInstance before the object was initialized.";

            case 283901957:
                return "The object has already been initialized.";

            case 283901962:
                return "A surface cannot be attached to another requested surface.";

            case 283901972:
                return "A surface cannot be detached from another requested surface.";

            case 283901992:
                return "No support is currently available.";

            case 283902007:
                return "An exception was encountered while performing the requested operation.";

            case 283902042:
                return "The height of the provided rectangle is not a multiple of the required alignment.";

            case 283902047:
                return "The primary surface creation request does not match the existing primary surface.";

            case 283902052:
                return "One or more of the capability bits passed to the callback function are incorrect.";

            case 283902062:
                return "DirectDraw does not support the provided clip list.";

            case 283902072:
                return "DirectDraw does not support the requested mode.";

            case 283902082:
                return "DirectDraw received a pointer that was an invalid DirectDraw object.";

            case 283902097:
                return "The pixel format was invalid as specified.";

            case 283902102:
                return "The provided rectangle was invalid.";

            case 283902112:
                return "One or more surfaces are locked, causing the failure of the requested operation.";

            case 283902122:
                return "No 3-D hardware or emulation is present.";

            case 283902132:
                return "No alpha-acceleration hardware is present or available, causing the failure of the requested operation.";

            case 283902157:
                return "No clip list is available.";

            case 283902162:
                return "No color-conversion hardware is present or available.";

            case 283902164:
                return "A create function was called without the IDirectDraw7::SetCooperativeLevel method.";

            case 283902167:
                return "The surface does not currently have a color key.";

            case 283902172:
                return "There is no hardware support for the destination color key.";

            case 283902174:
                return "DirectDraw support is not possible with the current display driver.";

            case 283902177:
                return "The operation requires the application to have exclusive mode, but the application does not have exclusive mode.";

            case 283902182:
                return "Flipping visible surfaces is not supported.";

            case 283902192:
                return "No GDI is present.";

            case 283902202:
                return "No mirroring hardware is present or available.";

            case 283902207:
                return "The requested item was not found.";

            case 283902212:
                return "No overlay hardware is present or available.";

            case 283902232:
                return "No appropriate raster-operation hardware is present or available.";

            case 283902242:
                return "No rotation hardware is present or available.";

            case 283902262:
                return "There is no hardware support for stretching.";

            case 283902268:
                return "The DirectDrawSurface object is not using a 4-bit color palette, and the requested operation requires a 4-bit color palette.";

            case 283902269:
                return "The DirectDrawSurface object is not using a 4-bit color index palette, and the requested operation requires a 4-bit color index palette.";

            case 283902272:
                return "The DirectDrawSurface object is not using an 8-bit color palette, and the requested operation requires an 8-bit color palette.";

            case 283902282:
                return "The operation cannot be carried out because no texture-mapping hardware is present or available.";

            case 283902287:
                return "There is no hardware support for vertical blank\u2013synchronized operations.";

            case 283902292:
                return "The operation to create a z-buffer in display memory or to perform a blit, using a z-buffer cannot be carried out because there is no hardware support for z-buffers.";

            case 283902302:
                return "The overlay surfaces cannot be z-layered, based on the z-order because the hardware does not support z-ordering of overlays.";

            case 283902312:
                return "The hardware needed for the requested operation has already been allocated.";

            case 283902332:
                return "DirectDraw does not have enough display memory to perform the operation.";

            case 283902334:
                return "The hardware does not support clipped overlays.";

            case 283902336:
                return "An attempt was made to have more than one color key active on an overlay.";

            case 283902339:
                return "Access to this palette is refused because the palette is locked by another thread.";

            case 283902352:
                return "No source color key is specified for this operation.";

            case 283902362:
                return "An attempt was made to attach a surface to another surface to which it is already attached.";

            case 283902372:
                return "An attempt was made to make a surface a dependency of another surface on which it is already dependent.";

            case 283902382:
                return "Access to the surface is refused because the surface is locked by another thread.";

            case 283902387:
                return "Access to this surface is refused because an attempt was made to lock the primary surface without DCI support.";

            case 283902392:
                return "Access to the surface is refused because the surface is obscured.";

            case 283902402:
                return "Access to the surface is refused because the surface memory is gone. Call the IDirectDrawSurface7::Restore method on this surface to restore the memory associated with it.";

            case 283902412:
                return "The requested surface is not attached.";

            case 283902422:
                return "The height requested by DirectDraw is too large.";

            case 283902432:
                return "The size requested by DirectDraw is too large. However, the individual height and width are valid sizes.";

            case 283902442:
                return "The width requested by DirectDraw is too large.";

            case 283902462:
                return "The pixel format requested is not supported by DirectDraw.";

            case 283902472:
                return "The bitmask in the pixel format requested is not supported by DirectDraw.";

            case 283902489:
                return "A vertical blank is in progress.";

            case 283902492:
                return "The previous blit operation that is transferring information to or from this surface is incomplete.";

            case 283902512:
                return "The provided rectangle was not horizontally aligned on a required boundary";

            case 283902513:
                return "The globally unique identifier (GUID passed to the DirectDrawCreate function is not a valid DirectDraw driver identifier.";

            case 283902514:
                return "A DirectDraw object representing this driver has already been created for this process.";

            case 283902515:
                return "Hardware-only DirectDraw object creation is not possible; the driver does not support any hardware.";

            case 283902516:
                return "This process has already created a primary surface.";

            case 283902517:
                return "Software emulation is not available.";

            case 283902518:
                return "The region passed to the IDirectDrawClipper::GetClipList method is too small.";

            case 283902519:
                return "An attempt was made to set a clip list for a DirectDrawClipper object that is already monitoring a window handle.";

            case 283902520:
                return "No DirectDrawClipper object is attached to the surface object.";

            case 283902521:
                return "Clipper notification requires a window handle, or no window handle has been previously set as the cooperative level window handle.";

            case 283902522:
                return "DirectDraw is prevented from restoring state because the DirectDraw cooperative-level window handle has been subclassed.";

            case 283902523:
                return "The DirectDraw cooperative-level window handle has already been set. It cannot be reset while the process has surfaces or palettes created.";

            case 283902524:
                return "No palette object is attached to this surface.";

            case 283902525:
                return "There is no hardware support for 16- or 256-color palettes.";

            case 283902526:
                return "A DirectDrawClipper object is attached to a source surface that has passed into a call to the IDirectDrawSurface7::BltFast method.";

            case 283902527:
                return "No blitter hardware is present.";

            case 283902528:
                return "No DirectDraw raster-operation (ROP hardware is available.";

            case 283902529:
                return "The IDirectDrawSurface7::GetOverlayPosition method was called on a hicase DirectXConstants.DDen overlay.";

            case 283902530:
                return "The IDirectDrawSurface7::GetOverlayPosition method is called on an overlay that the IDirectDrawSurface7::UpdateOverlay method has not been called on to establish as a destination.";

            case 283902531:
                return "The position of the overlay on the destination is no longer legal.";

            case 283902532:
                return "An overlay component is called for a nonoverlay surface.";

            case 283902533:
                return "An attempt was made to set the cooperative level when it was already set to exclusive.";

            case 283902534:
                return "An attempt was made to flip a surface that cannot be flipped.";

            case 283902535:
                return "Primary and 3-D surfaces, or surfaces that are implicitly created, cannot be duplicated.";

            case 283902536:
                return "An attempt was made to unlock a surface that was not locked.";

            case 283902537:
                return "Windows cannot create any more device contexts (DCs, or a DC has requested a palette-indexed surface when the surface had no palette and the display mode was not palette-indexed (in this case DirectDraw cannot select a proper palette into the DC.";

            case 283902538:
                return "No device context (DC has ever been created for this surface.";

            case 283902539:
                return "This surface cannot be restored because it was created in a different mode.";

            case 283902540:
                return "The surface cannot be restored because it is an implicitly created surface.";

            case 283902541:
                return "The surface being used is not a palette-based surface.";

            case 283902542:
                return "The display is currently in an unsupported mode.";

            case 283902543:
                return "No mipmap-capable texture mapping hardware is present or available.";

            case 283902544:
                return "The surface was of the wrong type.";

            case 283902572:
                return "A device context (DC has already been returned for this surface. Only one DC can be retrieved for each surface.";

            case 283902592:
                return "An attempt to page-lock a surface failed. Page lock does not work on a display-memory surface or an emulated primary surface.";

            case 283902612:
                return "An attempt to page-unlock a surface failed. Page unlock does not work on a display-memory surface or an emulated primary surface.";

            case 283902632:
                return "An attempt was made to page-unlock a surface with no outstanding page locks.";
            // Any code not matched by a case above produces this generic text.
            default:
                return "Unknown Error";
        } // switch
    } // getErrorMsg()


    /** Initializes this GraphicsEngine and enters it to fullscreen mode.
        @exception gameframe.GameFrameException Thrown if initializing and entering to fullscreen mode fails because of undetermined reason.
    */
    void init() throws gameframe.GameFrameException {

        // Move this 'fake' Window over parent Frame and resize it to full screen size.
        setBounds(0, 0, m_screenWidth, m_screenHeight);
        // The window is sized to the requested resolution before the mode change, so once the
        // display switches to that size the window covers it.
        show();

        // Create search mask for display modes.
        DDSurfaceDesc ddsd = new DDSurfaceDesc();

        // With the width and height fields marked valid, enumeration returns only modes of the
        // requested size. Bit depth and refresh rate are chosen later from those matches.
        ddsd.width = m_screenWidth;
        ddsd.height = m_screenHeight;
        ddsd.flags = 6; // height and width fields are valid

        // Create DirectDraw.
        try {
            // Creating the DirectDraw COM object is the first step that can fail. On failure the
            // windows and statics are cleared and a GameFrameException is thrown, so getInstance
            // does not return an engine without DirectDraw.
            m_directDraw = new com.ms.directX.DirectDraw();
        } catch (com.ms.com.ComException ce) {
            finalize();
            // finalize skips its teardown without DirectDraw, so windows and statics are released here.
            remove(mStatic_componentGraphicsEngine);
            mStatic_componentGraphicsEngine = null;
            setVisible(false);
            dispose();
            if (mStatic_parentFrame != null) {
                mStatic_parentFrame.setVisible(false);
                mStatic_parentFrame.dispose();
                mStatic_parentFrame = null;
            } //if
            // Clearing the singleton lets a later getInstance call start again from scratch.
            mStatic_graphicsEngine = null;
            throw new gameframe.GameFrameException("Couldn't create the engine." + " "
                 + "ComFailException: Couldn't create DirectDraw object (ComException)");
        }

        // Get list of available modes.
        CModeEnumerator enumerator = new CModeEnumerator();

        //enumerate the modes matching the search mask
        m_directDraw.enumDisplayModes(1, ddsd, null, enumerator);

        //get the current display mode
        DDSurfaceDesc currentMode = new DDSurfaceDesc();
        // This reads the mode the display is in now. It becomes currentModeGF, the third argument
        // to findMode.
        m_directDraw.getDisplayMode(currentMode);

        //get list of all available modes
        Vector allModes = enumerator.getAvailableModes();

        //convert availableModes (vector of DDSurfaceDesc) --> allModesGF (vector of GraphicsMode)
        Vector allModesGF = new Vector(allModes.size());
        // This repeats the conversion done in getSupportedModes, but only over the modes that
        // matched the requested width and height.
        for (Enumeration enumeration = allModes.elements();
            enumeration.hasMoreElements();) {
            DDSurfaceDesc mode = (DDSurfaceDesc) enumeration.nextElement();

            if( GraphicsMode.isValidActualBitDepthValue( mode.rgbBitCount) ) {
                allModesGF.addElement( new GraphicsMode(mode.width, mode.height,
                                                        mode.rgbBitCount, mode.refreshRate) );
            } //if
        } //for

        //find matching mode
        GraphicsMode currentModeGF = new GraphicsMode(currentMode.width, currentMode.height,
                                                currentMode.rgbBitCount, currentMode.refreshRate);
        // findMode chooses from the converted list using the settings' requested mode and the
        // current mode. A null result means no acceptable match and leads to teardown and an
        // exception.
        GraphicsMode selectedMode = GraphicsMode.findMode(allModesGF,
                                                          m_settings.getRequestedGraphicsMode(),
                                                          currentModeGF);

        if( selectedMode == null ) {
            // m_directDraw exists here, so finalize does the full teardown. restoreDisplayMode is
            // skipped because m_fInfullscreenMode is still false and the display has not been
            // changed.
            finalize();
            throw new gameframe.GameFrameException("Couldn't create the engine."
                                        + " Requested fullscreen videomode not found");
        } //if

        // The selected mode's bit depth and refresh rate replace the values the constructor took
        // from the settings. Width and height stay the requested ones.
        m_modeBpp = selectedMode.getBitDepth();
        m_modeRefresh = selectedMode.getRefreshRate();

        // A selected bit depth of zero is replaced by the bit depth DirectDraw reports for the
        // system before it is passed to setDisplayMode.
        if( m_modeBpp == 0) {
            m_modeBpp = m_directDraw.systemBpp();
        } //if
        if( m_modeRefresh == 0) {
            m_modeRefresh = 0; //0 means the default refresh rate
        } //if

        // Set requested mode as display mode for DirectDraw device.
        try {
            // Only a ComFailException is caught here. The flag is set to true right after a
            // successful switch, which later tells finalize to restore the display mode.
            m_directDraw.setDisplayMode(m_screenWidth, m_screenHeight, m_modeBpp, m_modeRefresh, 0);
            m_fInfullscreenMode = true;
        } catch (com.ms.com.ComFailException cfe) {
            // The flag stays false, so finalize skips restoreDisplayMode but still releases
            // DirectDraw and disposes the windows. Only then is the HRESULT text built into the
            // exception message.
            m_fInfullscreenMode = false;
            finalize();
            throw new gameframe.GameFrameException("Couldn't create the engine."
                 + " " + getErrorMsg(((com.ms.com.ComException)cfe).getHResult())
                 + " " + "ComFailException: Couldn't set display mode to requested mode");
        }

        // There is a 100 ms pause after the mode switch before the cursor is moved. An interrupt
        // only cuts the pause short.
        try {
            java.lang.Thread.currentThread();
            java.lang.Thread.sleep(100);
        } catch (InterruptedException ie) {}

        //Windows tricks to get mouse as it should be
        com.ms.wfc.ui.Cursor.setPosition(new com.ms.wfc.ui.Point(m_screenWidth, m_screenHeight));
        // If the Window gains focus from this request, the listener added in the constructor
        // brings it to the front and passes focus to the engine Component.
        requestFocus();

        // A further 50 ms pause ends init. An interrupt is ignored here as well.
        try {
            java.lang.Thread.currentThread();
            java.lang.Thread.sleep(50);
        } catch (InterruptedException ie) {}
    }

    /** Get reference to GraphicsEngine. Used to enforce Singleton. */
    static CFullscreenGraphicsEngine getInstance(java.awt.Component componentGrfxEngine,
                                                        GameFrameSettings settings)
                                                        throws gameframe.GameFrameException {
        // An engine is built only on the first call, or on the first call after the static has
        // been cleared. Later calls return the existing engine and ignore their arguments.
        if (mStatic_graphicsEngine == null) {
            // The Component must be stored before the constructor runs, because the constructor
            // adds this static Component to the Window.
            mStatic_componentGraphicsEngine = componentGrfxEngine;

            // Create parent Frame.
            mStatic_parentFrame = new java.awt.Frame(settings.getTitle());
            // Set this new Frame as visible and bring to front.
            mStatic_parentFrame.show();
            mStatic_parentFrame.toFront();

            // set default icon
            java.awt.Image defaultIcon = gameframe.GameFrame.getInstance().getDefaultIcon();
            // The icon is set only when GameFrame supplies one.
            if(defaultIcon != null) {
                mStatic_parentFrame.setIconImage( defaultIcon );
            } //if

            // A 50 by 50 Frame at (-100, -100) ends at (-50, -50), so it lies wholly off the
            // top-left of the screen while still owning the fullscreen Window.
            mStatic_parentFrame.setBounds(-100, -100, 50, 50);
            mStatic_parentFrame.setResizable(false);

            // Create instance of engine.
            mStatic_graphicsEngine = new CFullscreenGraphicsEngine(mStatic_parentFrame,
                                                        componentGrfxEngine,
                                                        settings                                                        );

            // Child goes to front must remain.
            mStatic_parentFrame.addFocusListener(
                    new java.awt.event.FocusAdapter() {
                        public void focusGained(java.awt.event.FocusEvent e) {
                            // The null check covers focus arriving after the static engine
                            // reference has been cleared. Otherwise, focus on the parent Frame is
                            // handed on to the fullscreen Window and the engine Component.
                            if (mStatic_graphicsEngine != null) {
                                mStatic_graphicsEngine.toFront();
                                mStatic_componentGraphicsEngine.requestFocus();
                            }
                        } // focusGained()
                    }
                );
            // init runs after the static is set. Each exception that init throws from a catch or a
            // null check is preceded by clearing the statics, so a retry through getInstance
            // starts over.
            mStatic_graphicsEngine.init();

        } //if

        return mStatic_graphicsEngine;
    }
}
