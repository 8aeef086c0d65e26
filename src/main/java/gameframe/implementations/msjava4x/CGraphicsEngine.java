package gameframe.implementations.msjava4x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.GraphicsEngine;
import gameframe.implementations.AbstractGraphicsEngine;

/** MS Java implementation of GraphicsEngine.
    <P><I><B>Platform: </B>JDK/VJ1.1, Win32</I>
*/

public class CGraphicsEngine extends gameframe.implementations.jdk11x.CGraphicsEngine
                            implements GraphicsEngine {

    /**
     * IMPORTANT!
     * This implementation requires the use and presence of MS implemented
     * Calls. You need the packages com.ms.com, com.ms.directX and
     * com.ms.awt.
     *
     * <P>
     * This implementation is basically the same than gameframe.implementations.jdk11x.CGraphicsEngine
     * (and this CGraphicsEngine extends that
     * CGraphicsEngine). Only these current overried methods differ: <BR>
     * <li>Constructor</li>
     * <li>getBestCursorSize()</li>
     * <li>createCustomCursor(Bitmap cursorBitmap, Point hotSpot, String name)</li>
     * <li>isCustomCursorSupported()</li>
     *
     * @see gameframe.implementations.jdk11x.CGraphicsEngine
     */

    /** Constructor.
        @param display Component on which Bitmaps are based.
        @param settings Initialization settings.
        @see gameframe.GameFrameSettings
        @exception gameframe.GameFrameException Thrown when creation of the GraphicsEngine fails.
    */
    public CGraphicsEngine(java.awt.Component display, GameFrameSettings settings) throws GameFrameException {
        // Passes this engine's name and description to the jdk11x base, which does all other
        // setup.
        super (display, settings, "MSJava40",
               "Graphics engine that uses MS Java 4.0");
    }


    /** Return the best image size for custom cursor.
        @param width Requested width for cursor image.
        @param height Requested height for cursor image.
        @return Best Cursor size for input dimensions.
    */
    public java.awt.Dimension getBestCursorSize(int width, int height) {
        // Ignores the requested width and height and always reports 32x32. The Dimension is the
        // shared static in AbstractGraphicsEngine, so any caller that changes it changes it for
        // every other caller.
        AbstractGraphicsEngine.BEST_CURSOR_SIZE.width = 32;
        AbstractGraphicsEngine.BEST_CURSOR_SIZE.height = 32;
        return AbstractGraphicsEngine.BEST_CURSOR_SIZE;
    }


    /** Create custom cursor. Given Bitmap object is needed when setting custom cursor to GraphicsEngine.
        @exception gameframe.GameFrameException Thrown if cursor can not be created from given Bitmap
                                             (most probably because bitmap is not created/loaded with this GraphicsEngine implementation).
        @see gameframe.graphics.GraphicsEngine#getBestCursorSize(int, int)
        @see gameframe.graphics.GraphicsEngine#createBitmap(java.net.URL, boolean)
    */
    public java.awt.Cursor createCustomCursor(Bitmap cursorBitmap,
                                              java.awt.Point hotSpot,
                                              String name) throws java.lang.IndexOutOfBoundsException, GameFrameException {
        java.awt.Image img = null;

        //check if cursorBitmap is a ClippedBitmap and if then create Bitmap out of it
        if( cursorBitmap instanceof gameframe.implementations.jdk11x.CGraphicsEngine.CClippedBitmap) {
            // A clipped bitmap is first turned into a regular Bitmap from its BitmapData, so the
            // image checks below can apply to it.
            BitmapData data = ((gameframe.implementations.jdk11x.CGraphicsEngine.CClippedBitmap) cursorBitmap).getBitmapData();
            cursorBitmap = createBitmap( data, false);
        } //if

        //try to gather the image
        if(cursorBitmap instanceof gameframe.implementations.jdk11x.CGraphicsEngine.CBitmap) {
            img = ((gameframe.implementations.jdk11x.CGraphicsEngine.CBitmap) cursorBitmap).m_image;
        } else if(cursorBitmap instanceof gameframe.implementations.jdk11x.CGraphicsEngine.CDrawableBitmap) {
            img = ((gameframe.implementations.jdk11x.CGraphicsEngine.CDrawableBitmap) cursorBitmap).m_image;
        } //if

        //is cursorBitmap Bitmap created with this GraphicsEngine?
        if( img == null ) {
            // Bitmaps that are not the jdk11x CBitmap or CDrawableBitmap types leave img null and
            // are rejected here.
            throw new GameFrameException("Incompatible Bitmap. Given Bitmap not loaded by this GraphicsEngine.");
        } //if

        // hotSpot must not be null; its coordinates are used unchanged as the cursor hot spot.
        return new com.ms.awt.CursorX(img, hotSpot.x, hotSpot.y);
    }


    /** Is custom cursor supported by GraphicsEngine.
        @return True if custom cursor is supported (this implementation always)
    */
    public boolean isCustomCursorSupported() {
        return true;
    }
}
