/*
 * Wraps a DirectDraw surface as a bitmap blitted with a source color key, so keyed pixels are
 * skipped when it is drawn to the back buffer or to another bitmap's surface. The key's red, green
 * and blue bytes are kept and handed to every bitmap derived from this one. getSubBitmap returns a
 * view that shares this surface through an offset source rectangle. getSubBitmapClone and getClone
 * copy pixels into a new surface and register the result with the engine through addBitmap, and
 * finalize later removes it. Each blt that fails while the source surface reports lost is followed
 * by restore and one retry.
 */
package gameframe.implementations.msjava4x;

import com.ms.com.ComFailException;
import com.ms.com.ComLib;
import com.ms.directX.DDColorKey;
import com.ms.directX.DirectDraw;
import com.ms.directX.DirectDrawSurface;
import com.ms.directX.Rect;

import gameframe.GameFrameException;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapEffect;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.DrawableBitmap;
import gameframe.graphics.GFGraphics;
import gameframe.implementations.Finalizable;

class CDDAlphaBitmap extends CDDBitmapBase
             implements CloneableBitmap, DrawableBitmap, Finalizable {

    /**
     * Key color bytes taken from the constructors and passed unchanged to sub-bitmaps and clones;
     * getClone applies them to its new surface through setBmpKeyColor.
     */
    private byte m_alphaKeyRed, m_alphaKeyGreen, m_alphaKeyBlue;

    /**
     * Copies the area into a new w x h surface that the result owns, and registers that bitmap
     * with the engine. Rejects w or h below 1, negative x or y, and an area reaching past the
     * current source rectangle.
     */
    public CloneableBitmap getSubBitmapClone(int x, int y, int w, int h, boolean memory)
        throws GameFrameException {
        if ((w < 1) || (h < 1))
            throw new GameFrameException("Area size is zero.");
        // Bounds are measured against the current source rectangle, not the whole surface: on a
        // 64x32 source, x=60 with w=8 fails because 60+8=68 exceeds 64.
        if ((x + w > m_srcRectangle.right - m_srcRectangle.left) || (x < 0) ||
            (y + h > m_srcRectangle.bottom - m_srcRectangle.top) || (y < 0))
            throw new GameFrameException("The given " +
                                         "bounds " + x + ", " + y +
                                         "->" + w + ", " + h +
                                         " can't fit inside the bitmap size of " +
                                         (m_srcRectangle.right - m_srcRectangle.left) + ", " +
                                         (m_srcRectangle.bottom - m_srcRectangle.top));

        try {
            // The memory flag is only forwarded to the engine; a ComFailException from anywhere in
            // this block becomes a GameFrameException in the catch at the end.
            DirectDrawSurface copyDDS =
                m_grfxEngine.createSurface(w, h, memory);
            Rect dstRect, srcRect;

            srcRect = new Rect();

            // The source rectangle is offset by this bitmap's source origin in the surface and the
            // target starts at 0,0 of the copy. For example x=10, y=5, w=20, h=8 on a bitmap whose
            // source starts at 0,0 gives source (10,5)-(30,13) and target (0,0)-(20,8).
            srcRect.left = m_srcRectangle.left + x;
            srcRect.top = m_srcRectangle.top + y;
            srcRect.right = m_srcRectangle.left + x + w;
            srcRect.bottom = m_srcRectangle.top + y + h;

            dstRect = new Rect();

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = w;
            dstRect.bottom = h;

            // 16777216: wait until the blitter is free
            int result =
                copyDDS.blt(dstRect, m_ddSurface,
                            srcRect, 16777216);
            // Only a lost source surface leads to restore and a second blit; the result of that
            // retry is not examined.
            if (result != 0)
                if (m_ddSurface.isLost() != 0) {
                    restore();
                    copyDDS.blt(dstRect, m_ddSurface,
                                srcRect, 16777216);
                }

            // 8: source blit color key
            DDColorKey colorKey = new DDColorKey();
            try {
                // The key is read from the source surface and copied to the new one, so the clone
                // keys out the same color without recomputing it from the RGB bytes; a failure
                // here gets its own message.
                m_ddSurface.getColorKey(8, colorKey);
                copyDDS.setColorKey(8, colorKey);
            }
            catch (ComFailException e) {
                throw new GameFrameException("Failed to set the keycolor of the surface.");
            }


            Rect originatorRect = new Rect();
            originatorRect.left = srcRect.left;
            originatorRect.top = srcRect.top;
            originatorRect.right = srcRect.right;
            originatorRect.bottom = srcRect.bottom;

            if (m_srcRectFromOriginBitmap != null)
            {
                originatorRect.left += m_srcRectFromOriginBitmap.left;;
                originatorRect.right += m_srcRectFromOriginBitmap.left;
                originatorRect.top += m_srcRectFromOriginBitmap.top;
                originatorRect.bottom += m_srcRectFromOriginBitmap.top;
            }

            // The copy gets a null origin rectangle, unlike getSubBitmap, which passes its offset
            // rectangle, and it keeps m_originalData and the key bytes of this bitmap.
            CDDAlphaBitmap b = new CDDAlphaBitmap(m_dd,
                                                  m_ddBackBuffer,
                                                  copyDDS,
                                                  w, h,
                                                  m_grfxEngine,
                                                  m_originalData,
                                                  null,
                                                  m_alphaKeyRed,
                                                  m_alphaKeyGreen,
                                                  m_alphaKeyBlue);
            m_grfxEngine.addBitmap(b);
            return b;
        }
        catch (ComFailException e2) {
            throw new GameFrameException("Image creation failed. Reason not known." + e2);
        }
    }

    /**
     * Constructor for bitmaps that are not views into another bitmap; no origin rectangle reaches
     * the base class.
     */
    CDDAlphaBitmap(DirectDraw dd, DirectDrawSurface ddBackBuffer,
                   DirectDrawSurface ddSurface,
                   int w, int h, CDDFullscreenGraphicsEngine ge,
                   BitmapData bitmapData, byte r, byte g, byte b) {

        super(dd, ddBackBuffer, ddSurface, w, h,
              ge, bitmapData);

        m_alphaKeyRed = r;
        m_alphaKeyGreen = g;
        m_alphaKeyBlue = b;
    }

    /**
     * Constructor for views: getSubBitmap passes the area's offset within the shared surface as
     * originRect.
     */
    CDDAlphaBitmap(DirectDraw dd, DirectDrawSurface ddBackBuffer,
                   DirectDrawSurface ddSurface,
                   int w, int h, CDDFullscreenGraphicsEngine ge,
                   BitmapData bitmapData,
                   Rect originRect,
                   byte r, byte g, byte b) {

        super(dd, ddBackBuffer, ddSurface, w, h,
              ge, bitmapData, originRect);

        m_alphaKeyRed = r;
        m_alphaKeyGreen = g;
        m_alphaKeyBlue = b;
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public void drawTo(int x, int y) {
        // Nothing is drawn while the engine has the back buffer locked; the call returns quietly.
        if (m_grfxEngine.m_fBackBufferLocked)
            return;

        // The destination rectangle is rewritten on each call rather than allocated, with
        // exclusive right and bottom edges: x=5 and width 10 cover columns 5 to 14. bltFast takes
        // only a position, so it is tried only when this rectangle lies fully inside the back
        // buffer; on a 640-wide buffer a 32-wide bitmap at x=620 ends at 652 and goes straight to
        // blt.
        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + m_width;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + m_height;

        // fast path: fully on screen and in video memory (17: wait, source color key)
        if (!((mStatic_dstRectangle.left < 0) ||
              (mStatic_dstRectangle.top < 0) ||
              (mStatic_dstRectangle.right > m_backBufferWidth) ||
              (mStatic_dstRectangle.bottom > m_backBufferHeight)) &&
            m_fInVideoMem)
            if (m_ddBackBuffer.bltFast(x, y, m_ddSurface, m_srcRectangle,
                                       17) == 0)
                return;

        // 16809984: wait, source color key
        int result =
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle,
                               16809984);
        // Reached when bltFast was skipped or returned nonzero; when blt fails and the source
        // reports lost, the surface is restored and the same blit is retried once.
        if (result != 0)
            if (m_ddSurface.isLost() != 0) {
                restore();
                m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                                   m_srcRectangle,
                                   16809984);
            }

    }

    public void clipTo(int x, int y, int w, int h) {
        // not implemented
    }

    public void strecthTo(int x, int y, int w, int h) {
        // Same lock check as drawTo, but the destination uses the given w and h instead of the
        // bitmap size, so blt scales the source rectangle to fit: a 16x16 bitmap drawn with w=32,
        // h=32 appears at double size. There is no bltFast path here.
        if (m_grfxEngine.m_fBackBufferLocked)
            return;

        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + w;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + h;

        int result =
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle,
                               16809984);
        if (result != 0)
            if (m_ddSurface.isLost() != 0) {
                restore();
                m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                                   m_srcRectangle,
                                   16809984);
            }
    }

    public void clipTo(DrawableBitmap bitmap, int x, int y, int w, int h) {
        // not implemented
    }

    public void drawTo(DrawableBitmap bitmap, int x, int y) {
        // The target must be a CDDBitmapBase, or the cast throws ClassCastException; unlike the
        // back-buffer overload, this one makes no lock check and has no bltFast path.
        CDDBitmapBase bmp = (CDDBitmapBase)bitmap;

        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + m_width;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + m_height;

        int result =
            bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                m_srcRectangle,
                                16809984);
        if (result != 0)
            if (m_ddSurface.isLost() != 0) {
                restore();
                bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                    m_srcRectangle,
                                    16809984);
            }
    }

    public CloneableBitmap getSubBitmap(int x, int y, int w, int h)
        throws GameFrameException {
        if ((w < 1) || (h < 1))
            throw new GameFrameException("Area size is zero.");
        if ((x + w > m_srcRectangle.right - m_srcRectangle.left) || (x < 0) ||
            (y + h > m_srcRectangle.bottom - m_srcRectangle.top) || (y < 0))
            throw new GameFrameException("The given " +
                                         "bounds " + x + ", " + y +
                                         "->" + w + ", " + h +
                                         " can't fit inside the bitmap size of " +
                                         (m_srcRectangle.right - m_srcRectangle.left) + ", " +
                                         (m_srcRectangle.bottom - m_srcRectangle.top));

        // The area is converted to surface coordinates by adding this bitmap's origin offset, so a
        // view of a view still reads the right pixels: a view at origin (32,0) asked for (4,4,8,8)
        // gets (36,4)-(44,12).
        Rect originatorRect = new Rect();
            originatorRect.left = x;
            originatorRect.right = w + x;
            originatorRect.top = y;
            originatorRect.bottom = h + y;

        if (m_srcRectFromOriginBitmap != null)
        {
            originatorRect.left += m_srcRectFromOriginBitmap.left;;
            originatorRect.right += m_srcRectFromOriginBitmap.left;
            originatorRect.top += m_srcRectFromOriginBitmap.top;
            originatorRect.bottom += m_srcRectFromOriginBitmap.top;
        }

        // Unlike the clones, the view gets no new surface of its own and is not passed to
        // addBitmap.
        CDDAlphaBitmap b = new CDDAlphaBitmap(m_dd,
                                              m_ddBackBuffer,
                                              m_ddSurface,
                                              w, h,
                                              m_grfxEngine,
                                              m_originalData,
                                              originatorRect,
                                              m_alphaKeyRed,
                                              m_alphaKeyGreen,
                                              m_alphaKeyBlue);
            // The view's source rectangle is overwritten with the offset area so its blits read
            // the matching part of the shared surface.
            b.m_srcRectangle.left = originatorRect.left;
            b.m_srcRectangle.top = originatorRect.top;
            b.m_srcRectangle.right = originatorRect.right;
            b.m_srcRectangle.bottom = originatorRect.bottom;
        return b;
    }

    public CloneableBitmap getClone(BitmapEffect be, boolean memory)
        throws GameFrameException {
        // With no effect, the clone is a plain copy of the whole bitmap made by getSubBitmapClone.
        if (be == null)
            return getSubBitmapClone(0, 0, m_width, m_height, memory);

        DirectDrawSurface dds = getEffectSurface(be, memory);
            // The key color of the effect surface is set from the stored RGB bytes, whereas
            // getSubBitmapClone copies the key from the source surface.
            m_grfxEngine.setBmpKeyColor(dds,
                               m_alphaKeyRed,
                               m_alphaKeyGreen,
                               m_alphaKeyBlue);

            // The effect clone gets null bitmap data, while getSubBitmapClone passes
            // m_originalData on.
            CDDAlphaBitmap bmp = new CDDAlphaBitmap(m_dd,
                                                    m_ddBackBuffer,
                                                    dds, m_width, m_height,
                                                    m_grfxEngine, null, null,
                                                    m_alphaKeyRed,
                                                    m_alphaKeyGreen,
                                                    m_alphaKeyBlue);
            m_grfxEngine.addBitmap(bmp);

        return bmp;
    }

    public void strecthTo(DrawableBitmap bitmap, int x, int y, int w, int h) {
        CDDBitmapBase bmp = (CDDBitmapBase)bitmap;

        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + w;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + h;

        int result =
            bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                m_srcRectangle,
                                16809984);
        if (result != 0)
            if (m_ddSurface.isLost() != 0) {
                restore();
                bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                    m_srcRectangle,
                                    16809984);
            }
    }

    /**
     * Removes the bitmap from the engine before releasing the COM surface it owns; a sub-bitmap
     * leaves the shared surface alone. Nulling m_ddSurface makes any later call do nothing.
     */
    public void finalize() {
        super.finalize();

        if (m_ddSurface != null) {
            m_grfxEngine.removeBitmap(this);
            if (m_srcRectFromOriginBitmap == null)
                ComLib.release(m_ddSurface);
            m_ddSurface = null;
            m_ddBackBuffer = null;
            m_dd = null;
            m_srcRectangle = null;
        }
    }

    public GFGraphics getGraphics() {
        // A fresh CDDGraphics is returned on every call.
        return new CDDGraphics();
    }

    public BitmapData getBitmapData() {
        return null;
    }

}
