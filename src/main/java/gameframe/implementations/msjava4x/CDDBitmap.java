/*
 * Wraps a DirectDraw surface as a bitmap whose blits pass only the wait flag, so no color key is
 * applied. getSubBitmap returns a view that shares the surface through an offset source rectangle
 * and keeps a reference to the bitmap it came from. getSubBitmapClone and getClone copy pixels
 * into a new surface that the engine tracks from addBitmap until finalize removes it. A draw or
 * stretch whose blt returns nonzero calls restore and retries once, without first asking whether
 * the surface was lost.
 */
package gameframe.implementations.msjava4x;

import com.ms.com.ComFailException;
import com.ms.com.ComLib;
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

class CDDBitmap extends CDDBitmapBase
             implements CloneableBitmap, DrawableBitmap, Finalizable {

    public CloneableBitmap getSubBitmapClone(int x, int y, int w, int h, boolean memory)
        throws GameFrameException {
        if ((w < 1) || (h < 1))
            throw new GameFrameException("Area size is zero.");
        // The area must fit inside the width and height of the current source rectangle; the
        // checks match those in CDDAlphaBitmap.
        if ((x + w > m_srcRectangle.right - m_srcRectangle.left) || (x < 0) ||
            (y + h > m_srcRectangle.bottom - m_srcRectangle.top) || (y < 0))
            throw new GameFrameException("The given " +
                                         "bounds " + x + ", " + y +
                                         "->" + w + ", " + h +
                                         " can't fit inside the bitmap size of " +
                                         (m_srcRectangle.right - m_srcRectangle.left) + ", " +
                                         (m_srcRectangle.bottom - m_srcRectangle.top));

        try {
            DirectDrawSurface copyDDS =
                m_grfxEngine.createSurface(w, h, memory);
            Rect dstRect, srcRect;

            srcRect = new Rect();

            // srcRect starts relative to 0,0, and the origin offset is added below in
            // originatorRect, which is the rectangle the copy actually reads from.
            srcRect.left = x;
            srcRect.top = y;
            srcRect.right = x + w;
            srcRect.bottom = y + h;

            dstRect = new Rect();

            dstRect.left = 0;
            dstRect.top = 0;
            dstRect.right = w;
            dstRect.bottom = h;

            // blt receives originatorRect, not srcRect, so srcRect serves only as the starting
            // point for it.
            Rect originatorRect = new Rect();
            originatorRect.left = srcRect.left;
            originatorRect.top = srcRect.top;
            originatorRect.right = srcRect.right;
            originatorRect.bottom = srcRect.bottom;

            // For a view at origin (32,0), cloning (4,4,8,8) reads (36,4)-(44,12) of the shared
            // surface into (0,0)-(8,8) of the copy; a bitmap with no origin rectangle reads the
            // area unchanged.
            if (m_srcRectFromOriginBitmap != null)
            {
                originatorRect.left += m_srcRectFromOriginBitmap.left;;
                originatorRect.right += m_srcRectFromOriginBitmap.left;
                originatorRect.top += m_srcRectFromOriginBitmap.top;
                originatorRect.bottom += m_srcRectFromOriginBitmap.top;
            }

            // 16777216: wait until the blitter is free
            copyDDS.blt(dstRect, m_ddSurface,
                        originatorRect, 16777216);

            // The copy is built with a null origin rectangle and registered with the engine, so
            // the engine tracks it separately from the bitmap it was copied from.
            CDDBitmap b = new CDDBitmap(m_dd,
                                        m_ddBackBuffer,
                                        copyDDS,
                                        w, h,
                                        m_grfxEngine,
                                        m_originalData,
                                        null);

            m_grfxEngine.addBitmap(b);
            return b;
        }
        catch (ComFailException e) {
            // Any ComFailException raised in this block becomes a GameFrameException that carries
            // the COM error text.
            throw new GameFrameException("Image creation failed. Reason not known." + e);
        }
    }

    CDDBitmap(DirectDraw dd, DirectDrawSurface ddBackBuffer,
                   DirectDrawSurface ddSurface,
                   int w, int h, CDDFullscreenGraphicsEngine ge,
                   BitmapData bitmapData) {
        super(dd, ddBackBuffer, ddSurface,
              w, h, ge, bitmapData);
    }

    /**
     * Used by getSubBitmap, which passes the area's offset within the shared surface as
     * originRect.
     */
    CDDBitmap(DirectDraw dd, DirectDrawSurface ddBackBuffer,
              DirectDrawSurface ddSurface,
              int w, int h, CDDFullscreenGraphicsEngine ge,
              BitmapData bitmapData,
              Rect originRect) {
        super(dd, ddBackBuffer, ddSurface,
              w, h, ge, bitmapData, originRect);
    }

    public int getWidth() {
        return m_width;
    }

    public int getHeight() {
        return m_height;
    }

    public void drawTo(int x, int y) {
        // Nothing is drawn while the engine has the back buffer locked.
        if (m_grfxEngine.m_fBackBufferLocked)
            return;

        // Exclusive right and bottom edges: a 20-wide bitmap at x=100 covers columns 100 to 119,
        // and that rectangle decides whether the bltFast path applies.
        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + m_width;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + m_height;

        // fast path: fully on screen and in video memory (16: wait)
        if (!((mStatic_dstRectangle.left < 0) ||
              (mStatic_dstRectangle.top < 0) ||
              (mStatic_dstRectangle.right > m_backBufferWidth) ||
              (mStatic_dstRectangle.bottom > m_backBufferHeight)) &&
              m_fInVideoMem)

          if (m_ddBackBuffer.bltFast(x, y, m_ddSurface, m_srcRectangle,
                                     16) == 0)
              return;

        // Reached when the rectangle reaches past the back buffer, the surface is not in video
        // memory, or bltFast returned nonzero.
        int result =
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle,
                               16777216);
        // Any nonzero result leads to restore before the single retry, whether or not a surface
        // was lost; the retry's result is not examined.
        if (result != 0) {
            restore();
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle,
                               16777216);
        }
    }

    public void clipTo(int x, int y, int w, int h) {
        // nothing yet...
    }

    public void strecthTo(int x, int y, int w, int h) {
        // Same lock check as drawTo; the destination takes the given w and h, so blt scales the
        // source rectangle, and there is no bltFast path because the size can differ from the
        // bitmap's.
        if (m_grfxEngine.m_fBackBufferLocked)
            return;

        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + w;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + h;

        int result =
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle, 16777216);

        if (result != 0) {
            restore();
            m_ddBackBuffer.blt(mStatic_dstRectangle, m_ddSurface,
                               m_srcRectangle, 16777216);
        }
    }

    public void clipTo(DrawableBitmap bitmap, int x, int y, int w, int h) {
        // not implemented
    }

    public void drawTo(DrawableBitmap bitmap, int x, int y) {
        // The target must be a CDDBitmapBase, or the cast throws ClassCastException; this overload
        // makes no lock check and draws straight onto the target's surface.
        CDDBitmapBase bmp = (CDDBitmapBase)bitmap;

        mStatic_dstRectangle.left = x;
        mStatic_dstRectangle.right = x + m_width;;
        mStatic_dstRectangle.top = y;
        mStatic_dstRectangle.bottom = y + m_height;

        int result =
            bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                m_srcRectangle,
                                16777216);
        if (result != 0) {
            restore();
            bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                m_srcRectangle,
                                16777216);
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

        // Offsets add up through nested views: a view at origin (16,8) asked for (2,2,4,4) gets
        // (18,10)-(22,14) of the shared surface.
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

        CDDBitmap b = new CDDBitmap(m_dd,
                                    m_ddBackBuffer,
                                    m_ddSurface,
                                    w, h, m_grfxEngine,
                                    m_originalData,
                                    originatorRect);
            b.m_srcRectangle.left = originatorRect.left;
            b.m_srcRectangle.top = originatorRect.top;
            b.m_srcRectangle.right = originatorRect.right;
            b.m_srcRectangle.bottom = originatorRect.bottom;
            // Holding this reference keeps the parent reachable for as long as the view is, so the
            // parent's finalize, which releases the surface the parent owns, cannot run before the
            // view is gone.
            b.m_superBitmap = this;
        return b;
    }

    public CloneableBitmap getClone(BitmapEffect be, boolean memory)
        throws GameFrameException {
        // With no effect, the clone is a plain copy of the whole bitmap made by getSubBitmapClone.
        if (be == null)
            return getSubBitmapClone(0, 0, m_width, m_height, memory);

        DirectDrawSurface dds = getEffectSurface(be, memory);

        // The effect clone gets null bitmap data and no origin rectangle, and like the plain copy
        // it is registered with the engine through addBitmap.
        CDDBitmap bmp = new CDDBitmap(m_dd, m_ddBackBuffer,
                                      dds, m_width, m_height,
                                      m_grfxEngine,
                                      null, null);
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
                                16777216);
        if (result != 0) {
            restore();
            bmp.m_ddSurface.blt(mStatic_dstRectangle, m_ddSurface,
                                m_srcRectangle,
                                16777216);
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
