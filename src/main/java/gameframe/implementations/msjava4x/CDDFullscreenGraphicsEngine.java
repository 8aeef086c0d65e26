/*
 * Runs a fullscreen, page-flipped DirectDraw display through the com.ms binding and creates the
 * surfaces that bitmaps draw from. createInstance builds a small off-screen owner Frame and a
 * display Window at the required resolution. init then sets the display mode and exclusive
 * cooperative level, builds a primary surface with one attached back buffer, and clips both to the
 * window. Frames are drawn into the back buffer, either through the GDI context bracketed by
 * graphicsDrawStart/graphicsDrawEnd or by bitmap blits, and flip() presents them. The lock flag
 * set between those two calls makes clearBackbuffer and flip do nothing, so the DC must be
 * released first. finalize restores the desktop and releases the COM objects.
 */
package gameframe.implementations.msjava4x;

import com.ms.awt.GraphicsX;
import com.ms.com.ComException;
import com.ms.com.ComFailException;
import com.ms.com.ComLib;
import com.ms.directX.DDCaps;
import com.ms.directX.DDCapsFx;
import com.ms.directX.DDColorKey;
import com.ms.directX.DDPixelFormat;
import com.ms.directX.DDSurfaceDesc;
import com.ms.directX.DirectDraw;
import com.ms.directX.DirectDrawClipper;
import com.ms.directX.DirectDrawPalette;
import com.ms.directX.DirectDrawSurface;
import com.ms.directX.Rect;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.DrawableBitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.graphics.effects.OneBitAlphaEffect;
import gameframe.implementations.AbstractGraphicsEngine;
import gameframe.implementations.Finalizable;
import gameframe.implementations.PureJavaBitmapFont;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CDDFullscreenGraphicsEngine extends AbstractGraphicsEngine implements GraphicsEngine, Finalizable {
    static protected final Dimension BEST_CURSOR_SIZE = new Dimension(0, 0);  // This engine doesn't have support for custom cursors.
    /**
     * Owner of the display window. createInstance creates it and finalize hides and disposes it;
     * it is static, so a second createInstance replaces the reference.
     */
    private static Frame mStatic_parentFrame = null;
    /**
     * Scratch rectangles reused by every copyArea call instead of allocating per call. They are
     * static, so they are shared by all engines; the constructor re-creates them and finalize sets
     * them to null.
     */
    static Rect mStatic_srcCopyAreaRect;
    static Rect mStatic_dstCopyAreaRect;
    private Window m_displayWindow;
    private int m_modeBpp;
    private int m_modeRefresh;
    private DirectDraw m_directDraw;                                // Main DirectDraw Object
    private DirectDrawSurface m_ddsPrimary;                         // primary surface
    private DirectDrawSurface m_ddsBack;                            // backbuffer
    private DirectDrawPalette m_ddPalette;
    private DirectDrawClipper m_ddclipper;
    private boolean m_fInfullscreenMode = false;                    // True after display mode is set to fullscreen mode (and reset to False in finalize() after display mode is set to original mode)
    /**
     * Package-visible so CDDFullscreenFocusListener can write it; flip() reads it and does nothing
     * while it is false.
     */
    boolean m_fFocused = true;
    private GameFrameSettings m_settings;
    private Color m_backgroundColor = Color.black;
    /**
     * Background color already converted by mapToPixelFormat into the back buffer's pixel format;
     * 0 until setBackgroundColor succeeds. It is used by clearBackbuffer and to clear new drawable
     * bitmaps.
     */
    private int m_backgroundFillValue = 0;
    /**
     * Covers the whole screen; the constructor fills it from m_width/m_height, and clearBackbuffer
     * uses it as its fill area.
     */
    private Rect m_screenRectangle = new Rect();
    /**
     * True from graphicsDrawStart until graphicsDrawEnd, while the back buffer's DC is held;
     * clearBackbuffer and flip return early while it is set.
     */
    boolean m_fBackBufferLocked = false;
    private GraphicsX m_backGrfx;    //Graphics context to the backbuffer
    private GraphicsX m_frontGrfx;    //Graphics context to the front buffer
    private int m_iLockedDC;    //The DC aquired from m_ddsBack in graphicsDrawStart()
    /**
     * Counts graphicsDrawStart calls; only its first 60 values force a fresh GraphicsX.
     */
    private int m_backbufferCount = 0;
    /**
     * Class objects looked up lazily through classForName and then cached, so each lookup runs at
     * most once.
     */
    private static Class gameFrameClass;
    private static Class engineClass;
    /**
     * Registers the bitmap with the engine's bitmap collection kept by the base class;
     * removeBitmap undoes it.
     */
    public void addBitmap(CDDBitmapBase bitmap) {
        add(bitmap);
    }
    /**
     * Passes every display mode to the enumerator. A ComException is reported on standard output
     * and turned into a false return; the enumerator then holds whatever it had collected.
     */
    boolean enumerate(CModeEnumerator enumerator) {
        DDSurfaceDesc s = new DDSurfaceDesc();
        try {
            m_directDraw.enumDisplayModes(1, s, null, enumerator);
            return true;
        } catch (ComException ce) {
            System.out.println("Couldn't enumerate display modes (ComException)");
        }
        return false;
    }
    // In 4 and 8 bit graphics modes, the index of a color must be used. In higher bit depths a formula is used.
    int mapToPixelFormat(Color crayolaColor, DirectDrawSurface ddSurface) throws GameFrameException {
        // The pixel format is read from the given surface rather than from the display mode, so
        // the result matches that surface's layout.
        DDPixelFormat ddpf = new DDPixelFormat();
        ddSurface.getPixelFormat(ddpf);
        int bpp = ddpf.rgbBitCount;
        switch (bpp) {
            case 4:
            case 8:
                // Hard Way
                DirectDrawPalette ddsPal = ddSurface.getPalette();
                if (ddsPal == null) {
                    throw new GameFrameException("No palette found");
                }
                // All 2^bpp palette indices are compared, and only an exact Color match counts.
                // With no match the result is -1.
                int numColors = 1 << bpp;
                Color[] aColors = ddsPal.getColorEntries(0, 0, numColors);
                for (int iColor = 0; iColor < numColors; iColor++) {
                    if (aColors[iColor].equals(crayolaColor)) {
                        return iColor;
                    }
                }
                return -1;
            case 16:
            case 24:
            case 32:
                // Easy Way
                int iColorValue = 0;
                iColorValue = CDDPixelConverter.getPixelValue(crayolaColor.getRed(), ddpf.redBitMask);
                iColorValue |= CDDPixelConverter.getPixelValue(crayolaColor.getGreen(), ddpf.greenBitMask);
                iColorValue |= CDDPixelConverter.getPixelValue(crayolaColor.getBlue(), ddpf.blueBitMask);
                return iColorValue;
            // Any other depth, for example 1 or 2 bits, ends in a GameFrameException.
            default:
                throw new GameFrameException("The bit count of the surface was unsupported. You must use 16, 24 or 32 bit surfaces");
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public Graphics graphicsDrawStart() {
        // Must be paired with graphicsDrawEnd, which releases m_iLockedDC and clears the flag.
        // Until then, clearBackbuffer and flip return without doing anything.
        m_fBackBufferLocked = true;
        m_iLockedDC = m_ddsBack.getDC();
        // A new GraphicsX is built on the first 60 calls (counter values 0 to 59), when none is
        // cached, or when the cached one wraps a different DC than the one just acquired.
        // Otherwise the cached object is reused. Because flip swaps m_backGrfx with m_frontGrfx,
        // which starts as null, the call after the first flip also creates a new one.
        if (m_backbufferCount++ < 60 || m_backGrfx == null || m_backGrfx.gethdc() != m_iLockedDC) {
            System.out.println("graphicsDrawStart() Creating new graphics object");
            m_backGrfx = new GraphicsX(m_iLockedDC);
        }
        return m_backGrfx;
    }
    /* Create a DirectDrawSurface of specified width and heigth. Tries video memory first
    if fTryInVideoMemory is true, otherwise (or on failure) uses system memory.*/
    DirectDrawSurface createSurface(int width, int height, boolean fTryInVideoMemory) throws GameFrameException {
        // Make sure that the width of the surface is never larger than the screen.
        width = Math.min(width, m_width);
        height = Math.min(height, m_height);
        // Sizes are first clamped to the screen: a 1000x900 request on an 800x600 mode gives an
        // 800x600 surface. The descriptor is then used to try video memory when asked.
        DirectDrawSurface ddSurface = null;
        DDSurfaceDesc ddSurfaceDescription = new DDSurfaceDesc();
        ddSurfaceDescription.flags = 7;                    // DDSD_CAPS|DDSD_HEIGHT|DDSD_WIDTH
        ddSurfaceDescription.ddsCaps = 16448;        // DDSCAPS_OFFSCREENPLAIN|DDSCAPS_VIDEOMEMORY
        ddSurfaceDescription.width = width;
        ddSurfaceDescription.height = height;
        // Starts false when video memory is not requested, so the system-memory branch runs
        // directly. A null result or a ComFailException from the video-memory attempt also sends
        // control there.
        boolean fCreatedInVideoMemory = fTryInVideoMemory;
        if (fTryInVideoMemory) {
            try {
                ddSurface = m_directDraw.createSurface(ddSurfaceDescription);
                if (ddSurface == null) {
                    fCreatedInVideoMemory = false;
                }
            } catch (ComFailException notAbleToCreateInVideoMemory) {
                fCreatedInVideoMemory = false;
            }
        }
        if (!fCreatedInVideoMemory) {
            // A fresh descriptor is built for the fallback, with the same size but system-memory
            // caps. If this attempt fails too, the HRESULT text from getErrorMsg goes into the
            // GameFrameException.
            ddSurfaceDescription = new DDSurfaceDesc();
            ddSurfaceDescription.flags = 7;                    // DDSD_CAPS|DDSD_HEIGHT|DDSD_WIDTH
            ddSurfaceDescription.ddsCaps = 2112;        // DDSCAPS_OFFSCREENPLAIN | DDSCAPS_SYSTEMMEMORY
            ddSurfaceDescription.width = width;
            ddSurfaceDescription.height = height;
            try {
                ddSurface = m_directDraw.createSurface(ddSurfaceDescription);
            } catch (ComFailException cfe2) {
                throw new GameFrameException("Couldn't create DirectDraw surface. " + getErrorMsg(((ComException) cfe2).getHResult()) + " " + cfe2.toString());
            }
        }
        return ddSurface;
    }
    // Overridden from GraphicsEngine Interface
    public void update(Graphics g) {
    }
    // Overridden from GraphicsEngine Interface
    public void setBackgroundColor(Color color) {
        // The back buffer's format decides the fill value, so clearBackbuffer and new drawable
        // bitmaps use the same value.
        try {
            // On a GameFrameException both the old fill value and the old m_backgroundColor are
            // kept. In 4 or 8 bit modes the value can be -1 when the color isn't in the
            // palette.
            m_backgroundFillValue = mapToPixelFormat(color, m_ddsBack);
            m_backgroundColor = color;
        } catch (GameFrameException gfe) {
        }
    }
    // Custom cursors are not supported by this engine, so the default cursor is returned.
    public Cursor createCustomCursor(Bitmap cursorBitmap, Point hotSpot, String name) throws IndexOutOfBoundsException, GameFrameException {
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
    /**
     * Turns an RGB triple into a source color key for blits from ddSurface, so pixels of exactly
     * that color are skipped when the surface is drawn. The GameFrameException from
     * mapToPixelFormat passes through unchanged, and a ComFailException from setColorKey is
     * rethrown as a GameFrameException.
     */
    public void setBmpKeyColor(DirectDrawSurface ddSurface, byte red, byte green, byte blue) throws GameFrameException {
        try {
            // Masking with 0xff undoes sign extension of the bytes: a byte of -1 becomes 255, not
            // -1, which Color would reject.
            Color keyColor = new Color(((int) red) & 0xff, ((int) green) & 0xff, ((int) blue) & 0xff);
            int ddColor = mapToPixelFormat(keyColor, ddSurface);
            DDColorKey ddck = new DDColorKey();
            ddck.colorSpaceLowValue = ddColor;
            ddck.colorSpaceHighValue = ddck.colorSpaceLowValue;    // Since we only supply the low value member, we must set the high one the same
            ddSurface.setColorKey(8, ddck);    // DDCKEY_SRCBLT
        } catch (ComFailException error) {
            throw new GameFrameException("Failed to set the keycolor of the surface.");
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public void setDataDirectory(String strDirectoryName) {
        // Normalizes the directory to forward slashes with one trailing slash: "data\gfx" becomes
        // "data/gfx/". The second replace catches backslashes even where File.separatorChar is
        // already '/'.
        strDirectoryName = strDirectoryName.replace(File.separatorChar, '/');
        strDirectoryName = strDirectoryName.replace('\\', '/');
        // An empty string reaches charAt(-1), which throws StringIndexOutOfBoundsException.
        if (strDirectoryName.charAt(strDirectoryName.length() - 1) != '/') {
            strDirectoryName += "/";
        }
        m_strDataDirectory = strDirectoryName;
    }
    // *** Overridden method from GraphicsEngine Interface
    public String getDataDirectory() {
        return m_strDataDirectory;
    }
    // *** Overridden method from GraphicsEngine Interface
    public String getName() {
        return "DDraw";
    }
    /**
     * Fills the whole back buffer with m_backgroundFillValue. It is skipped while the DC from
     * graphicsDrawStart is held, because the fill would run against a surface whose DC is
     * outstanding.
     */
    public void clearBackbuffer() {
        if (m_fBackBufferLocked) {
            return;
        }
        m_ddsBack.bltColorFill(m_screenRectangle, m_backgroundFillValue);
    }
    /**
     * Maps a DirectDraw HRESULT to readable text by exact value match; any value not listed
     * returns "Unknown Error". createSurface and init put this text into their exception messages.
     */
    public static String getErrorMsg(int iErrorCode) {
        switch (iErrorCode) {
            case 0:                                         //"DD_OK";
                return "The request completed successfully.";
            case 283901957:                                 //DDERR_ALREADYINITIALIZED, dwUniq;
                return "The object has already been initialized.";
            case 283901962:                                 //DDERR_CANNOTATTACHSURFACE, dwUniq+ 5;
                return "A surface cannot be attached to another requested surface.";
            case 283901972:                                 //DDERR_CANNOTDETACHSURFACE, dwUniq + 15;
                return "A surface cannot be detached from another requested surface.";
            case 283901992:                                 //DDERR_CURRENTLYNOTAVAIL, dwUniq + 35;
                return "No support is currently available.";
            case 283902007:                                 //DDERR_EXCEPTION, dwUniq + 50;
                return "An exception was encountered while performing the requested operation.";
            case 283902042:                                 //DDERR_HEIGHTALIGN, dwUniq + 85;
                return "The height of the provided rectangle is not a multiple of the required alignment.";
            case 283902047:                                 //DDERR_INCOMPATIBLEPRIMARY, dwUniq + 90;
                return "The primary surface creation request does not match the existing primary surface.";
            case 283902052:                                 //DDERR_INVALIDCAPS, dwUniq + 95;
                return "One or more of the capability bits passed to the callback function are incorrect.";
            case 283902062:                                 //DDERR_INVALIDCLIPLIST, dwUniq + 105;
                return "DirectDraw does not support the provided clip list.";
            case 283902072:                                 //DDERR_INVALIDMODE, dwUniq + 115;
                return "DirectDraw does not support the requested mode.";
            case 283902082:                                 //DDERR_INVALIDOBJECT, dwUniq + 125;
                return "DirectDraw received a pointer that was an invalid DirectDraw object.";
            case 283902097:                                 //DDERR_INVALIDPIXELFORMAT, dwUniq + 140;
                return "The pixel format was invalid as specified.";
            case 283902102:                                 //DDERR_INVALIDRECT, dwUniq + 145;
                return "The provided rectangle was invalid.";
            case 283902112:                                 //DDERR_LOCKEDSURFACES, dwUniq + 155;
                return "One or more surfaces are locked, causing the failure of the requested operation.";
            case 283902122:                                 //DDERR_NO3D, dwUniq + 165;
                return "No 3-D hardware or emulation is present.";
            case 283902132:                                 //DDERR_NOALPHAHW, dwUniq + 175;
                return "No alpha-acceleration hardware is present or available, causing the failure of the requested operation.";
            case 283902157:                                 //DDERR_NOCLIPLIST, dwUniq + 200;
                return "No clip list is available.";
            case 283902162:                                 //DDERR_NOCOLORCONVHW, dwUniq + 205;
                return "No color-conversion hardware is present or available.";
            case 283902164:                                 //DDERR_NOCOOPERATIVELEVELSET, dwUniq + 207;
                return "A create function was called without the IDirectDraw7::SetCooperativeLevel method.";
            case 283902167:                                 //DDERR_NOCOLORKEY, dwUniq + 210;
                return "The surface does not currently have a color key.";
            case 283902172:                                 //DDERR_NOCOLORKEYHW, dwUniq + 215;
                return "There is no hardware support for the destination color key.";
            case 283902174:                                 //DDERR_NODIRECTDRAWSUPPORT, dwUniq + 217;
                return "DirectDraw support is not possible with the current display driver.";
            case 283902177:                                 //DDERR_NOEXCLUSIVEMODE, dwUniq + 220;
                return "The operation requires the application to have exclusive mode, but the application does not have exclusive mode.";
            case 283902182:                                 //DDERR_NOFLIPHW, dwUniq + 225;
                return "Flipping visible surfaces is not supported.";
            case 283902192:                                 //DDERR_NOGDI, dwUniq + 235;
                return "No GDI is present.";
            case 283902202:                                 //DDERR_NOMIRRORHW, dwUniq + 245;
                return "No mirroring hardware is present or available.";
            case 283902207:                                 //DDERR_NOTFOUND, dwUniq + 250;
                return "The requested item was not found.";
            case 283902212:                                 //DDERR_NOOVERLAYHW, dwUniq + 255;
                return "No overlay hardware is present or available.";
            case 283902232:                                 //DDERR_NORASTEROPHW, dwUniq + 275;
                return "No appropriate raster-operation hardware is present or available.";
            case 283902242:                                 //DDERR_NOROTATIONHW, dwUniq + 285;
                return "No rotation hardware is present or available.";
            case 283902262:                                 //DDERR_NOSTRETCHHW, dwUniq + 305;
                return "There is no hardware support for stretching.";
            case 283902268:                                 //DDERR_NOT4BITCOLOR, dwUniq + 311;
                return "The DirectDrawSurface object is not using a 4-bit color palette, and the requested operation requires a 4-bit color palette.";
            case 283902269:                                 //DDERR_NOT4BITCOLORINDEX, dwUniq + 312;
                return "The DirectDrawSurface object is not using a 4-bit color index palette, and the requested operation requires a 4-bit color index palette.";
            case 283902272:                                 //DDERR_NOT8BITCOLOR, dwUniq + 315;
                return "The DirectDrawSurface object is not using an 8-bit color palette, and the requested operation requires an 8-bit color palette.";
            case 283902282:                                 //DDERR_NOTEXTUREHW, dwUniq + 325;
                return "The operation cannot be carried out because no texture-mapping hardware is present or available.";
            case 283902287:                                 //DDERR_NOVSYNCHW, dwUniq + 330;
                return "There is no hardware support for vertical blank\u2013synchronized operations.";
            case 283902292:                                 //DDERR_NOZBUFFERHW, dwUniq + 335;
                return "The operation to create a z-buffer in display memory or to perform a blit, using a z-buffer cannot be carried out because there is no hardware support for z-buffers.";
            case 283902302:                                 //DDERR_NOZOVERLAYHW, dwUniq + 345;
                return "The overlay surfaces cannot be z-layered, based on the z-order because the hardware does not support z-ordering of overlays.";
            case 283902312:                                 //DDERR_OUTOFCAPS, dwUniq + 355;
                return "The hardware needed for the requested operation has already been allocated.";
            case 283902332:                                 //DDERR_OUTOFVIDEOMEMORY, dwUniq + 375;
                return "DirectDraw does not have enough display memory to perform the operation.";
            case 283902334:                                 //DDERR_OVERLAYCANTCLIP, dwUniq + 377;
                return "The hardware does not support clipped overlays.";
            case 283902336:                                 //DDERR_OVERLAYCOLORKEYONLYONEACTIVE, dwUniq + 379;
                return "An attempt was made to have more than one color key active on an overlay.";
            case 283902339:                                 //DDERR_PALETTEBUSY, dwUniq + 382;
                return "Access to this palette is refused because the palette is locked by another thread.";
            case 283902352:                                 //DDERR_COLORKEYNOTSET, dwUniq + 395;
                return "No source color key is specified for this operation.";
            case 283902362:                                 //DDERR_SURFACEALREADYATTACHED, dwUniq + 405;
                return "An attempt was made to attach a surface to another surface to which it is already attached.";
            case 283902372:                                 //DDERR_SURFACEALREADYDEPENDENT, dwUniq + 415;
                return "An attempt was made to make a surface a dependency of another surface on which it is already dependent.";
            case 283902382:                                 //DDERR_SURFACEBUSY, dwUniq + 425;
                return "Access to the surface is refused because the surface is locked by another thread.";
            case 283902387:                                 //DDERR_CANTLOCKSURFACE, dwUniq + 430;
                return "Access to this surface is refused because an attempt was made to lock the primary surface without DCI support.";
            case 283902392:                                 //DDERR_SURFACEISOBSCURED, dwUniq + 435;
                return "Access to the surface is refused because the surface is obscured.";
            case 283902402:                                 //DDERR_SURFACELOST, dwUniq + 445;
                return "Access to the surface is refused because the surface memory is gone. Call the IDirectDrawSurface7::Restore method on this surface to restore the memory associated with it.";
            case 283902412:                                 //DDERR_SURFACENOTATTACHED, dwUniq + 455;
                return "The requested surface is not attached.";
            case 283902422:                                 //DDERR_TOOBIGHEIGHT, dwUniq + 465;
                return "The height requested by DirectDraw is too large.";
            case 283902432:                                 //DDERR_TOOBIGSIZE, dwUniq + 475;
                return "The size requested by DirectDraw is too large. However, the individual height and width are valid sizes.";
            case 283902442:                                 //DDERR_TOOBIGWIDTH, dwUniq + 485;
                return "The width requested by DirectDraw is too large.";
            case 283902462:                                 //DDERR_UNSUPPORTEDFORMAT, dwUniq + 505;
                return "The pixel format requested is not supported by DirectDraw.";
            case 283902472:                                 //DDERR_UNSUPPORTEDMASK, dwUniq + 515;
                return "The bitmask in the pixel format requested is not supported by DirectDraw.";
            case 283902489:                                 //DDERR_VERTICALBLANKINPROGRESS, dwUniq + 532;
                return "A vertical blank is in progress.";
            case 283902492:                                 //DDERR_WASSTILLDRAWING, dwUniq + 535;
                return "The previous blit operation that is transferring information to or from this surface is incomplete.";
            case 283902512:                                 //DDERR_XALIGN, dwUniq + 555;
                return "The provided rectangle was not horizontally aligned on a required boundary";
            case 283902513:                                 //DDERR_INVALIDDIRECTDRAWGUID, dwUniq + 556;
                return "The globally unique identifier (GUID passed to the DirectDrawCreate function is not a valid DirectDraw driver identifier.";
            case 283902514:                                 //DDERR_DIRECTDRAWALREADYCREATED, dwUniq + 557;
                return "A DirectDraw object representing this driver has already been created for this process.";
            case 283902515:                                 //DDERR_NODIRECTDRAWHW, dwUniq + 558;
                return "Hardware-only DirectDraw object creation is not possible; the driver does not support any hardware.";
            case 283902516:                                 //DDERR_PRIMARYSURFACEALREADYEXISTS, dwUniq + 559;
                return "This process has already created a primary surface.";
            case 283902517:                                 //DDERR_NOEMULATION, dwUniq + 560;
                return "Software emulation is not available.";
            case 283902518:                                 //DDERR_REGIONTOOSMALL, dwUniq + 561;
                return "The region passed to the IDirectDrawClipper::GetClipList method is too small.";
            case 283902519:                                 //DDERR_CLIPPERISUSINGHWND, dwUniq + 562;
                return "An attempt was made to set a clip list for a DirectDrawClipper object that is already monitoring a window handle.";
            case 283902520:                                 //DDERR_NOCLIPPERATTACHED, dwUniq + 563;
                return "No DirectDrawClipper object is attached to the surface object.";
            case 283902521:                                 //DDERR_NOHWND, dwUniq + 564;
                return "Clipper notification requires a window handle, or no window handle has been previously set as the cooperative level window handle.";
            case 283902522:                                 //DDERR_HWNDSUBCLASSED, dwUniq + 565;
                return "DirectDraw is prevented from restoring state because the DirectDraw cooperative-level window handle has been subclassed.";
            case 283902523:                                 //DDERR_HWNDALREADYSET, dwUniq + 566;
                return "The DirectDraw cooperative-level window handle has already been set. It cannot be reset while the process has surfaces or palettes created.";
            case 283902524:                                 //DDERR_NOPALETTEATTACHED, dwUniq + 567;
                return "No palette object is attached to this surface.";
            case 283902525:                                 //DDERR_NOPALETTEHW, dwUniq + 568;
                return "There is no hardware support for 16- or 256-color palettes.";
            case 283902526:                                 //DDERR_BLTFASTCANTCLIP, dwUniq + 569;
                return "A DirectDrawClipper object is attached to a source surface that has passed into a call to the IDirectDrawSurface7::BltFast method.";
            case 283902527:                                 //DDERR_NOBLTHW, dwUniq + 570;
                return "No blitter hardware is present.";
            case 283902528:                                 //DDERR_NODDROPSHW, dwUniq + 571;
                return "No DirectDraw raster-operation (ROP hardware is available.";
            case 283902529:                                 //DDERR_OVERLAYNOTVISIBLE, dwUniq + 572;
                return "The IDirectDrawSurface7::GetOverlayPosition method was called on a hicase DirectXConstants.DDen overlay.";
            case 283902530:                                 //DDERR_NOOVERLAYDEST, dwUniq + 573;
                return "The IDirectDrawSurface7::GetOverlayPosition method is called on an overlay that the IDirectDrawSurface7::UpdateOverlay method has not been called on to establish as a destination.";
            case 283902531:                                 //DDERR_INVALIDPOSITION, dwUniq + 574;
                return "The position of the overlay on the destination is no longer legal.";
            case 283902532:                                 //DDERR_NOTAOVERLAYSURFACE, dwUniq + 575;
                return "An overlay component is called for a nonoverlay surface.";
            case 283902533:                                 //DDERR_EXCLUSIVEMODEALREADYSET, dwUniq + 576;
                return "An attempt was made to set the cooperative level when it was already set to exclusive.";
            case 283902534:                                 //DDERR_NOTFLIPPABLE, dwUniq + 577;
                return "An attempt was made to flip a surface that cannot be flipped.";
            case 283902535:                                 //DDERR_CANTDUPLICATE, dwUniq + 578;
                return "Primary and 3-D surfaces, or surfaces that are implicitly created, cannot be duplicated.";
            case 283902536:                                 //DDERR_NOTLOCKED, dwUniq + 579;
                return "An attempt was made to unlock a surface that was not locked.";
            case 283902537:                                 //DDERR_CANTCREATEDC, dwUniq + 580;
                return "Windows cannot create any more device contexts (DCs, or a DC has requested a palette-indexed surface when the surface had no palette and the display mode was not palette-indexed (in this case DirectDraw cannot select a proper palette into the DC.";
            case 283902538:                                 //DDERR_NODC, dwUniq + 581;
                return "No device context (DC has ever been created for this surface.";
            case 283902539:                                 //DDERR_WRONGMODE, dwUniq + 582;
                return "This surface cannot be restored because it was created in a different mode.";
            case 283902540:                                 //DDERR_IMPLICITLYCREATED, dwUniq + 583;
                return "The surface cannot be restored because it is an implicitly created surface.";
            case 283902541:                                 //DDERR_NOTPALETTIZED, dwUniq + 584;
                return "The surface being used is not a palette-based surface.";
            case 283902542:                                 //DDERR_UNSUPPORTEDMODE, dwUniq + 585;
                return "The display is currently in an unsupported mode.";
            case 283902543:                                 //DDERR_NOMIPMAPHW, dwUniq + 586;
                return "No mipmap-capable texture mapping hardware is present or available.";
            case 283902544:                                 //DDERR_INVALIDSURFACETYPE, dwUniq + 587;
                return "The surface was of the wrong type.";
            case 283902572:                                 //DDERR_DCALREADYCREATED, dwUniq + 615;
                return "A device context (DC has already been returned for this surface. Only one DC can be retrieved for each surface.";
            case 283902592:                                 //DDERR_CANTPAGELOCK, dwUniq + 635;
                return "An attempt to page-lock a surface failed. Page lock does not work on a display-memory surface or an emulated primary surface.";
            case 283902612:                                 //DDERR_CANTPAGEUNLOCK, dwUniq + 655;
                return "An attempt to page-unlock a surface failed. Page unlock does not work on a display-memory surface or an emulated primary surface.";
            case 283902632:                                 //DDERR_NOTPAGELOCKED, dwUniq + 675;
                return "An attempt was made to page-unlock a surface with no outstanding page locks.";
            case 142213616:                                 //DDERR_NOTINITIALIZED is in winerror.h, DDBase + 112;
                return "An attempt was made to call an interface method of a DirectDraw object created by CoCreateInstance before the object was initialized.";
            default:
                return "Unknown Error";
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public String getDescription() {
        return "Graphics engine that uses Microsoft Java 3.x DirectDraw classes.";
    }
    // Returns an instance of this engine.
    static CDDFullscreenGraphicsEngine createInstance(GameFrameSettings settings) throws GameFrameException {
        // The owner Frame is shown and then parked off screen at (-100, -100) with a 50x50,
        // non-resizable size. It exists to own the display Window, which must be created after it
        // because the Window constructor takes it as owner.
        mStatic_parentFrame = new Frame(settings.getTitle());
        mStatic_parentFrame.show();
        mStatic_parentFrame.toFront();
        Image defaultIconImage = GameFrame.getDefaultIcon();
        if (defaultIconImage != null) {
            mStatic_parentFrame.setIconImage(defaultIconImage);
        }
        mStatic_parentFrame.setBounds(-100, -100, 50, 50);
        mStatic_parentFrame.setResizable(false);
        // The display Window covers the required resolution from the origin. init later hands it
        // to setCooperativeLevel and the clipper, so it must be visible before the engine is used.
        int width = settings.getRequiredResolutionWidth();
        int height = settings.getRequiredResolutionHeight();
        Window displayWindow = new Window(mStatic_parentFrame);
        displayWindow.setBounds(0, 0, width, height);
        displayWindow.setVisible(true);
        CDDFullscreenGraphicsEngine engine = new CDDFullscreenGraphicsEngine(displayWindow, settings);
        return engine;
    }
    /**
     * Builds a surface of the data's size (createSurface clamps it to the screen) and copies the
     * pixels into it through CDDBitmapBase.setDataToSurface. A null surface or a ComFailException
     * during the copy becomes a GameFrameException.
     */
    DirectDrawSurface getSurfaceFromData(BitmapData data, boolean fInVideoMemory) throws GameFrameException {
        try {
            int width = data.getWidth();
            int height = data.getHeight();
            DirectDrawSurface newDDSurface = createSurface(width, height, fInVideoMemory);
            if (newDDSurface == null) {
                throw new GameFrameException("Couldn't create DirectDraw surface.");
            }
            // The destination rectangle covers the full data width and height, from (0,0) to
            // (width,height).
            Rect dstRect = new Rect();
            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = width;
            dstRect.bottom = height;
            CDDBitmapBase.setDataToSurface(newDDSurface, dstRect, data);
            return newDDSurface;
        } catch (ComFailException cfe) {
            throw new GameFrameException("Image creation failed. Reason not known." + cfe);
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public void graphicsDrawEnd() {
        // Releases the DC acquired by graphicsDrawStart. It must only follow that call, because
        // m_iLockedDC is the DC taken there.
        m_ddsBack.releaseDC(m_iLockedDC);    //Release the DC aquired in graphicsDrawStart()
        m_fBackBufferLocked = false;
    }
    private CDDFullscreenGraphicsEngine(Window display, GameFrameSettings settings) throws GameFrameException {
        // m_width and m_height are only read after super returns, so the base constructor supplies
        // them. The bit depth and refresh rate from settings are provisional; init replaces them
        // with the mode it actually selects.
        super(display, settings, "DDraw", "Graphics engine that uses Microsoft Java 3.x DirectDraw classes.");
        m_displayWindow = display;
        m_settings = settings;
        mStatic_srcCopyAreaRect = new Rect();
        mStatic_dstCopyAreaRect = new Rect();
        m_screenRectangle.left = 0;
        m_screenRectangle.top = 0;
        m_screenRectangle.right = m_width;
        m_screenRectangle.bottom = m_height;
        m_modeBpp = settings.getRequestedBitdepth();
        m_modeRefresh = settings.getRequestedRefreshRate();
    }
    // *** Overridden method from GraphicsEngine Interface
    public boolean isInFullscreenMode() {
        // Always reports fullscreen, because this engine only runs in exclusive fullscreen mode.
        return true;
    }
    /**
     * Reads the surface's own width and height, so the whole surface is filled whatever its size.
     */
    private void paintSurfaceWithBackgroundColor(DirectDrawSurface ddSurface) {
        Rect ddcRect = new Rect();
        DDSurfaceDesc ddsd = new DDSurfaceDesc();
        ddSurface.getSurfaceDesc(ddsd);
        ddcRect.left = 0;
        ddcRect.top = 0;
        ddcRect.right = ddsd.width;
        ddcRect.bottom = ddsd.height;
        ddSurface.bltColorFill(ddcRect, m_backgroundFillValue);
    }
    // Overridden from GraphicsEngine Interface
    public void paint(Graphics g) {
    }
    // This engine has no custom cursor support, so it always returns (0, 0).
    // *** Overridden method from GraphicsEngine Interface
    public Dimension getBestCursorSize(int width, int height) {
        // The returned Dimension is the shared static, so a caller that changed it would change
        // later results. Resetting both fields on each call returns (0, 0) every time.
        BEST_CURSOR_SIZE.width = 0;
        BEST_CURSOR_SIZE.height = 0;
        return BEST_CURSOR_SIZE;
    }
    /**
     * Presents the back buffer. Nothing is flipped while the back buffer's DC is held or while the
     * window lacks focus, so frames drawn in those states are not shown.
     */
    public void flip() {
        if (m_fBackBufferLocked) {
            return;
        }
        if (!m_fFocused) {
            return;
        }
        int numFails = 0;
        // Retries until a flip succeeds. A successful flip swaps the cached GraphicsX references
        // so the back-buffer one follows the surface roles.
        while (true) {
            try {
                m_ddsPrimary.flip(null, 1);    // DDFLIP_WAIT
                GraphicsX tmp = m_backGrfx;
                m_backGrfx = m_frontGrfx;
                m_frontGrfx = tmp;
                return;
            } catch (ComFailException cfe1) {
                if (m_ddsPrimary.isLost() != 0) {
                    try {
                        m_ddsPrimary.restore();
                    } catch (ComFailException cfe2) {
                        numFails++;
                    }
                }
                if (m_ddsBack.isLost() != 0) {
                    try {
                        m_ddsBack.restore();
                    } catch (ComFailException cfe3) {
                        numFails++;
                    }
                }
                numFails++;
                if (numFails > 2) {
                    System.out.println("Too many fails in " + getClass().getName() + " while flipping surfaces. Exiting...");
                    GameFrame.exit(1);
                }
            }
        }
    }
    /* Loads the default font bitmap relative to the GameFrame class and returns a font
    based on this bitmap. The data directory and base directory class are restored afterwards.*/
    public Font getDefaultFont() throws FileNotFoundException, IOException, GameFrameException {
        // The data directory is cleared and the base class is set to GameFrame, so the font bitmap
        // resolves relative to that class and not the game's own directory. The finally block
        // restores both settings even when loading throws.
        String tmpDataDir = m_strDataDirectory;
        m_strDataDirectory = "";
        Class tmpBaseDirectoryClass = m_baseDirectoryClass;
        // gameFrameClass is looked up once and cached for later calls.
        m_baseDirectoryClass = gameFrameClass != null ? gameFrameClass :
                (gameFrameClass = classForName("gameframe.GameFrame"));
        CloneableBitmap bmpFont = null;
        PureJavaBitmapFont font;
        try {
            // true is passed to loadKeyColorBitmap, and the loaded bitmap is wrapped as a
            // PureJavaBitmapFont.
            bmpFont = loadKeyColorBitmap(GameFrame.getInstance().
                    getDefaultFontBitmapFilename(), true);
            font = PureJavaBitmapFont.getInstance(bmpFont);
        }
        finally {
            m_strDataDirectory = tmpDataDir;
            m_baseDirectoryClass = tmpBaseDirectoryClass;
        }
        return font;
    }
    /**
     * Returns a new CDDGraphics object on every call; nothing is cached here.
     */
    public GFGraphics getBackbufferGraphics() {
        return new CDDGraphics();
    }
    public void setBaseDirectoryClass(Class baseDirectoryClass) {
        m_baseDirectoryClass = baseDirectoryClass;
    }
    public Class getBaseDirectoryClass() {
        return m_baseDirectoryClass;
    }
    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError, so the lookup can
     * sit inside the conditional expressions that fill the cached Class fields.
     */
    private static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Tears down in order: the cursor is shown and unclipped, the original display mode is
     * restored if it was changed, and the cooperative level goes back to normal (failures
     * ignored). Then the palette, primary surface and DirectDraw object are released and both
     * windows are disposed. Because the block only runs while m_directDraw is not null and sets it
     * to null at the end, a second call skips it. The init failure paths call finalize before
     * throwing, so a partly built engine is cleaned up too.
     */
    public void finalize() {
        super.finalize();
        // If m_directDraw is null, the engine was already finalized.
        // If it's not null here, we finalize the engine.
        if (m_directDraw != null) {
            com.ms.wfc.ui.Cursor.show();
            com.ms.wfc.ui.Cursor.setClip(null);
            if (m_fInfullscreenMode) {
                m_directDraw.restoreDisplayMode();
                m_fInfullscreenMode = false;
            }
            try {
                // Runs before the COM objects are released below, while m_directDraw is still
                // valid.
                m_directDraw.setCooperativeLevel(m_displayWindow, 8);    // DDSCL_NORMAL
            } catch (ComFailException cfe) {
            }
            if (m_ddPalette != null) {
                ComLib.release(m_ddPalette);
            }
            if (m_ddsPrimary != null) {
                ComLib.release(m_ddsPrimary);
            }
            if (m_directDraw != null) {
                ComLib.release(m_directDraw);
            }
            if (m_displayWindow != null) {
                m_displayWindow.setVisible(false);
                m_displayWindow.dispose();
                m_displayWindow = null;
            }
            if (mStatic_parentFrame != null) {
                mStatic_parentFrame.setVisible(false);
                mStatic_parentFrame.dispose();
                mStatic_parentFrame = null;
            }
            // Null every variable
            m_ddPalette = null;
            m_ddsPrimary = null;
            m_directDraw = null;
            mStatic_srcCopyAreaRect = null;
            mStatic_dstCopyAreaRect = null;
            try {
                super.finalize();
            } catch (Throwable someError) {
            }
        }
    }
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
        // Both the source area and the moved area must lie fully on screen, or the call returns
        // silently. For example, x=10, width=50 and dx=-20 give newX=-10, so nothing is copied.
        int newX = x + dx;
        int newY = y + dy;
        if (x < 0 || y < 0 || x + width > m_width || y + height > m_height || newX < 0 || newY < 0 || newX + width > m_width || newY + height > m_height) {
            return;
        }
        mStatic_srcCopyAreaRect.left = x;
        mStatic_srcCopyAreaRect.top = y;
        mStatic_srcCopyAreaRect.right = x + width;
        mStatic_srcCopyAreaRect.bottom = y + height;
        mStatic_dstCopyAreaRect.left = newX;
        mStatic_dstCopyAreaRect.top = newY;
        mStatic_dstCopyAreaRect.right = newX + width;
        mStatic_dstCopyAreaRect.bottom = newY + height;
        // Source and destination are the same back buffer, so the blit moves pixels within the
        // current frame. A non-zero result code is only reported on standard output.
        int code = m_ddsBack.blt(mStatic_dstCopyAreaRect, m_ddsBack, mStatic_srcCopyAreaRect, 16777216);    // DDBLT_WAIT
        if (code != 0) {
            System.out.println("Copy Area Failed");
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public CloneableBitmap createBitmap(BitmapData data, boolean fInVideoMemory) throws GameFrameException {
        // Bitmaps in video memory only get one bit alpha
        if (fInVideoMemory) {
            // This runs before the opacity test, so for video-memory bitmaps isFullyOpaque is
            // judged on the one-bit-alpha result.
            data = OneBitAlphaEffect.SHARED_INSTANCE.processData(data);
        }
        // Clamped the same way createSurface clamps, so the size the bitmap object reports matches
        // its surface.
        int width = Math.min(data.getWidth(), m_width);
        int height = Math.min(data.getHeight(), m_height);
        // Fully opaque data gets a plain bitmap, otherwise a keycolor bitmap is used
        if (data.isFullyOpaque()) {
            // Create the CDDBitmap
            DirectDrawSurface surface = getSurfaceFromData(data, fInVideoMemory);
            // m_ddsBack is passed in as well as the new surface, and the bitmap is registered with
            // the engine through addBitmap.
            CDDBitmap bmp = new CDDBitmap(m_directDraw, m_ddsBack, surface, width, height, this, null);
            addBitmap(bmp);
            return bmp;
        } else {
            // Create the CDDAlphaBitmap
            byte red = 0;
            byte green = 0;
            byte blue = 0;
            DirectDrawSurface surface = getSurfaceFromData(data, fInVideoMemory);
            setBmpKeyColor(surface, red, green, blue);
            CDDAlphaBitmap bmp = new CDDAlphaBitmap(m_directDraw, m_ddsBack, surface, width, height, this, null, red, green, blue);
            addBitmap(bmp);
            return bmp;
        }
    }
    // *** Overridden method from GraphicsEngine Interface
    public DrawableBitmap createDrawableBitmap(int width, int height, boolean fInVideoMemory) throws GameFrameException {
        // Make sure that the width of the surface is never larger than the screen.
        width = Math.min(width, m_width);
        height = Math.min(height, m_height);
        // Creates an off-screen surface the game can draw into: it is given a clipper limited to
        // its own bounds and cleared to the background fill value. The size is clamped to the
        // screen before the surface is created, so the clamped size appears in any error message.
        DirectDrawSurface ddSurface = null;
        ddSurface = createSurface(width, height, fInVideoMemory);
        if (ddSurface == null) {
            throw new GameFrameException((engineClass != null ? engineClass :
                    (engineClass = classForName("gameframe.implementations.msjava4x.CDDFullscreenGraphicsEngine"))).
                    getName() + ".getDrawableBitmap(" + width + "," + height + ") " +
                    "Couldn't create DirectDraw surface.");
        }
        try {
            DirectDrawClipper ddclipper = m_directDraw.createClipper(0); // Create a clipper.
            Rect rect = new Rect();
            rect.left = 0;
            rect.top = 0;
            rect.right = width;
            rect.bottom = height;
            // The clip list holds one rectangle as left, top, right, bottom, i.e. 0, 0, width,
            // height, and the count passed is 4.
            int[] aRectDimList = new int[4];
            aRectDimList[0] = 0;
            aRectDimList[1] = 0;
            aRectDimList[2] = width;
            aRectDimList[3] = height;
            try {
                // A failure here is reported as a cliplist error. A ComException from creating or
                // attaching the clipper, or from the clear, gets the clipper error message
                // instead.
                ddclipper.setClipList(rect, aRectDimList, 4);
            } catch (ComException ce1) {
                throw new GameFrameException((engineClass != null ? engineClass :
                        (engineClass = classForName("gameframe.implementations.msjava4x.CDDFullscreenGraphicsEngine"))).
                        getName() + ".getDrawableBitmap(" + width + "," + height + ") " +
                        "Couldn't set the cliplist");
            }
            ddSurface.setClipper(ddclipper);    // Link clipper with drawing surface.
            ddSurface.bltColorFill(rect, m_backgroundFillValue);    // Clear the off-screen surface.
        } catch (ComException ce2) {
            throw new GameFrameException((engineClass != null ? engineClass :
                    (engineClass = classForName("gameframe.implementations.msjava4x.CDDFullscreenGraphicsEngine"))).
                    getName() + ".getDrawableBitmap(" + width + "," + height + ") " +
                    "Couldn't set the DirectDrawClipper.");
        }

        // Create the CDDBitmap object based on the DirectDrawSurface
        CDDBitmap bmp = new CDDBitmap(m_directDraw, m_ddsBack, ddSurface,
                width, height, this, null);
        return bmp;
    }
    /**
     * Must run before any drawing, since it creates m_directDraw, m_ddsPrimary and m_ddsBack,
     * which every other method uses. Each failure path below calls finalize before throwing, so a
     * display mode already set is restored.
     */
    protected void init() throws GameFrameException {
        super.init();
        // Create a DirectDraw Surface Description
        DDSurfaceDesc ddsd = new DDSurfaceDesc();
        ddsd.width = m_width;
        ddsd.height = m_height;
        // kill caps flag, or you won't create any surfaces
        ddsd.flags = 6;    // DDSD_HEIGHT | DDSD_WIDTH
        // create main DirectDraw Object
        try {
            // If this fails, m_directDraw is still null, so finalize skips its cleanup block apart
            // from the base-class call.
            m_directDraw = new DirectDraw();
        } catch (ComException ce) {
            finalize();
            throw new GameFrameException("Couldn't create the engine." + " " + "ComFailException: Couldn't create DirectDraw object (ComException)");
        }

        //enumerate modes and select a usable one
        CModeEnumerator enumerator = new CModeEnumerator();
        m_directDraw.enumDisplayModes(1, ddsd, null, enumerator);
        DDSurfaceDesc currentMode = new DDSurfaceDesc();
        m_directDraw.getDisplayMode(currentMode);
        // Only modes whose bit depth GraphicsMode accepts become candidates; findMode then chooses
        // among them using the requested mode and the current desktop mode.
        Vector allModes = enumerator.getAvailableModes();
        Vector allModesGF = new Vector(allModes.size());
        Enumeration enumeration = allModes.elements();
        while (enumeration.hasMoreElements()) {
            DDSurfaceDesc mode = (DDSurfaceDesc) enumeration.nextElement();
            if (GraphicsMode.isValidActualBitDepthValue(mode.rgbBitCount)) {
                allModesGF.addElement(new GraphicsMode(
                        mode.width, mode.height,
                        mode.rgbBitCount,
                        mode.refreshRate));
            }
        }
        GraphicsMode currentModeGF = new GraphicsMode(
                currentMode.width, currentMode.height,
                currentMode.rgbBitCount,
                currentMode.refreshRate);
        GraphicsMode selectedMode = GraphicsMode.findMode(allModesGF,
                m_settings.getRequestedGraphicsMode(), currentModeGF);
        if (selectedMode == null) {
            finalize();
            throw new GameFrameException("Couldn't create the engine." + " Requested fullscreen videomode not found");
        }
        m_modeBpp = selectedMode.getBitDepth();
        m_modeRefresh = selectedMode.getRefreshRate();
        // A selected depth of 0 is replaced by the system's current depth before the mode is set.
        if (m_modeBpp == 0) {
            m_modeBpp = m_directDraw.systemBpp();
        }
        //m_modeRefresh = 0  means 'adapter default'
        if (m_modeRefresh == 0) {
            m_modeRefresh = 0;
        }
        // set display mode
        try {
            m_directDraw.setDisplayMode(m_width, m_height, m_modeBpp, m_modeRefresh, 0);
            // From here on, finalize restores the original display mode.
            m_fInfullscreenMode = true;
        } catch (ComFailException cfe) {
            m_fInfullscreenMode = false;
            finalize();
            throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe).getHResult()) + " " + "ComFailException: Couldn't set display mode to requested mode");
        }
        // Set Exclusive Fullscreen Cooperative Level
        try {
            // The same display window created in createInstance becomes the cooperative-level
            // window; the clipper below is bound to it as well.
            m_directDraw.setCooperativeLevel(m_displayWindow, 17);    // DDSCL_EXCLUSIVE | DDSCL_FULLSCREEN
            m_fInfullscreenMode = true;
        } catch (ComFailException cfe) {
            m_fInfullscreenMode = false;
            finalize();
            throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe).getHResult()) + " " + "ComFailException: Couldn't set mode to fullscreen");
        }
        // A 100 ms pause after the mode switch; an interruption only shortens the pause.
        try {
            Thread.currentThread();
            Thread.sleep(100);
        }
        catch (InterruptedException ie) {
        }
        //Get the capabilities of the device
        DDCaps ddCaps = new DDCaps();    // Create a Capabilities Structure for HAL
        DDCapsFx ddCapsFx = new DDCapsFx();
        DDCaps ddHELCaps = new DDCaps();    // Create a Capabilities Structure for HEL
        DDCapsFx dddHELCapsFx = new DDCapsFx();
        m_directDraw.getCaps(ddCaps, ddCapsFx, ddHELCaps, dddHELCapsFx);
        // create primary surface description, first try with the primary surface in video memory
        ddsd = new DDSurfaceDesc();
        ddsd.flags = 33;    // DDSD_CAPS | DDSD_BACKBUFFERCOUNT
        ddsd.ddsCaps = 16920;    //DDSCAPS_PRIMARYSURFACE | DDSCAPS_COMPLEX | DDSCAPS_FLIP | DDSCAPS_VIDEOMEMORY;
        ddsd.backBufferCount = 1;
        // The primary surface with one back buffer is tried in video memory first. Both a null
        // result and a ComFailException lead to a second attempt with system-memory caps, and
        // failure of that attempt ends creation.
        try {
            m_ddsPrimary = m_directDraw.createSurface(ddsd);
            if (m_ddsPrimary == null) {
                ddsd = new DDSurfaceDesc();
                ddsd.flags = 33;    // DDSD_CAPS | DDSD_BACKBUFFERCOUNT
                ddsd.ddsCaps = 2584;    //DDSCAPS_PRIMARYSURFACE | DDSCAPS_COMPLEX | DDSCAPS_FLIP | DDSCAPS_SYSTEMMEMORY;
                ddsd.backBufferCount = 1;
                try {
                    m_ddsPrimary = m_directDraw.createSurface(ddsd);
                    if (m_ddsPrimary == null) {
                        finalize();
                        throw new GameFrameException("Couldn't create the engine." + " " + "Couldn't create primary DirectDrawSurface!");
                    }
                } catch (ComFailException cfe1) {
                    finalize();
                    throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe1).getHResult()) + " " + "ComFailException: Couldn't create primary DirectDrawSurface");
                } catch (Exception error1) {
                    throw new GameFrameException("Couldn't create the engine." + " " + error1);
                }
            }
        } catch (ComFailException cfe2) {
            ddsd = new DDSurfaceDesc();
            ddsd.flags = 33;    // DDSD_CAPS | DDSD_BACKBUFFERCOUNT
            ddsd.ddsCaps = 2584;    //DDSCAPS_PRIMARYSURFACE | DDSCAPS_COMPLEX | DDSCAPS_FLIP | DDSCAPS_SYSTEMMEMORY;
            ddsd.backBufferCount = 1;
            try {
                m_ddsPrimary = m_directDraw.createSurface(ddsd);
                if (m_ddsPrimary == null) {
                    finalize();
                    throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe2).getHResult()) + " " + "Couldn't create primary DirectDrawSurface.");
                }
            } catch (ComFailException cfe3) {
                finalize();
                throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe3).getHResult()) + " " + "ComFailException: Couldn't create primary DirectDrawSurface.");
            } catch (Exception error2) {
                finalize();
                throw new GameFrameException("Couldn't create the engine." + " " + error2);
            }
        }
        // Create a clipper object and attach it to the primary surface.
        m_ddclipper = m_directDraw.createClipper(0);
        m_ddclipper.setComponent(m_displayWindow);
        m_ddsPrimary.setClipper(m_ddclipper);
        try {
            // The back buffer is the surface attached to the flipping primary; there is exactly
            // one because backBufferCount was 1.
            m_ddsBack = m_ddsPrimary.getAttachedSurface(4);    // DDSCAPS_BACKBUFFER
            if (m_ddsBack == null) {
                finalize();
                throw new GameFrameException("Couldn't create the engine." + " " + "Couldn't get backbuffer DirectDrawSurface.");
            }
        } catch (ComFailException cfe) {
            finalize();
            throw new GameFrameException("Couldn't create the engine." + " " + getErrorMsg(((ComException) cfe).getHResult()) + " " + "ComFailException: Couldn't get backbuffer DirectDrawSurface");
        } catch (Exception error3) {
            throw new GameFrameException("Couldn't create the engine." + " " + error3);
        }
        // Set the clipper on the backbuffer surface.
        m_ddsBack.setClipper(m_ddclipper);
        // Request the window focus to prevent leaving the application in the background.
        m_displayWindow.requestFocus();
        // Short delay after switching to the full screen mode
        try {
            Thread.currentThread();
            Thread.sleep(50);
        }
        catch (InterruptedException ie) {
        }
    }
    //Overriden from GraphicsEngine.Interface

    public boolean isCustomCursorSupported() {
        // Returns false to match createCustomCursor, which only ever returns the default cursor.
        return false;
    }

    /**
     *   Creates an empty alphabitmap of the specified width and height,
     *   keyed on the background color.
     */
    private CDDAlphaBitmap createAlphaBitmap(int width, int height, boolean fInVideoMemory) throws GameFrameException {
        // Make sure that the width of the surface is never larger than the screen.
        width = Math.min(width, m_width);
        // The key color is derived from the current background color, so the empty surface's
        // background pixels are transparent when blitted. The size is clamped to the screen first.
        height = Math.min(height, m_height);

        // Create a DirectDrawSurface
        DirectDrawSurface ddSurface = createSurface(width, height, fInVideoMemory);
        if (ddSurface == null) {
            throw new GameFrameException((engineClass != null ? engineClass :
                    (engineClass = classForName("gameframe.implementations.msjava4x.CDDFullscreenGraphicsEngine"))).
                    getName() + ".createAlphaBitmap(" + width + "," + height + ") " + "Couldn't create DirectDraw surface.");
        }
        DDPixelFormat ddpf = new DDPixelFormat();
        ddSurface.getPixelFormat(ddpf);
        // This uses the surface's RGB bit masks directly through getPixelValue, unlike
        // mapToPixelFormat, which does a palette lookup at 4 or 8 bits.
        int keyColor = CDDPixelConverter.getPixelValue(m_backgroundColor.getRed(), ddpf.redBitMask);
        keyColor |= CDDPixelConverter.getPixelValue(m_backgroundColor.getGreen(), ddpf.greenBitMask);
        keyColor |= CDDPixelConverter.getPixelValue(m_backgroundColor.getBlue(), ddpf.blueBitMask);
        DDColorKey ddck = new DDColorKey();
        ddck.colorSpaceLowValue = keyColor;
        ddck.colorSpaceHighValue = ddck.colorSpaceLowValue;    // Since we only supply the low value member, we must set the high one the same
        ddSurface.setColorKey(8, ddck);    // DDCKEY_SRCBLT

        // Create the CDDAlphaBitmap object based on the DirectDrawSurface
        return new CDDAlphaBitmap(m_directDraw, m_ddsBack, ddSurface,
                width, height, this, null,
                (byte) m_backgroundColor.getRed(),
                (byte) m_backgroundColor.getGreen(),
                (byte) m_backgroundColor.getBlue());
    }
    /**
     * Unregisters a bitmap added through addBitmap.
     */
    public void removeBitmap(CDDBitmapBase bitmap) {
        remove(bitmap);
    }

    public boolean isGraphicsDrawSupported() {
        return true;
    }

    /**
     * Wraps an already loaded bitmap as a font, without the directory switching that
     * getDefaultFont does.
     */
    public Font getFontFromBitmap(CloneableBitmap bmpFont) throws GameFrameException {
        return PureJavaBitmapFont.getInstance(bmpFont);
    }

    Vector getSupportedModes() {
        // Unlike init, it enumerates with a descriptor whose size is not set. It returns null when
        // enumeration fails or finds no modes at all, and otherwise returns only modes with a bit
        // depth GraphicsMode accepts. That list can still be empty if none qualify.
        CModeEnumerator enumerator = new CModeEnumerator();
        if (!enumerate(enumerator)) {
            return null;
        }
        Vector availableModes = enumerator.getAvailableModes();
        if (availableModes.size() == 0) {
            return null;
        }
        Vector modes = new Vector(availableModes.size());
        Enumeration enumeration = availableModes.elements();
        while (enumeration.hasMoreElements()) {
            DDSurfaceDesc testedMode = (DDSurfaceDesc) enumeration.nextElement();
            if (GraphicsMode.isValidActualBitDepthValue(testedMode.rgbBitCount)) {
                modes.addElement(new GraphicsMode(
                        testedMode.width, testedMode.height,
                        testedMode.rgbBitCount,
                        testedMode.refreshRate));
            }
        }
        return modes;
    }
}
