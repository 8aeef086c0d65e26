/*
 * Draws a rectangular border from four corner bitmaps and four stretched edge bitmaps, sizing
 * itself from an entry of the owning view's layout rather than its own size fields. The
 * constructor loads the pieces into the shared bitmap store, then reads them back through the
 * view's store. Draw places the corners first and stretches the edges across the gaps between
 * them.
 */
package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.widgets.GFWidget;

/**
 * Frame drawn from corner, edge bitmaps, sized by an entry of the owning view's layout.
 */
public class GCFrameWidget extends GFWidget
{
	protected GFView iView;
	protected String iLayoutID;
	int iSubIndex;

	Bitmap UL;
	Bitmap UR;
	Bitmap BL;
	Bitmap BR;
	protected Bitmap VERT;
	protected Bitmap HORZ;
	Bitmap VERT2;
	Bitmap HORZ2;

	public GCFrameWidget(GFView aOwningView, String aLayoutId, int aSubIndex)
	{
		// Load errors are only printed, so construction carries on and the fetches below get
		// whatever the view's store holds for each id.
		try		//Careful for pulling in bitmaps...
		{
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameUL", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameUR", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameBL", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameBR", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameVertical", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameHorizontal", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameVertical2", true, true);
			BitmapStore.SHARED_INSTANCE.loadBitmap("frameHorizontal2", true, true);
	   }
		catch(Exception e)
		{
			System.out.println("Error creating GCFrameWidget: "+e.toString());
		}


		iView = aOwningView;
		iLayoutID = aLayoutId;
		iSubIndex = aSubIndex;
		UL= iView.iBitmapStore.fetch("frameUL");
		UR= iView.iBitmapStore.fetch("frameUR");
		BL= iView.iBitmapStore.fetch("frameBL");
		BR= iView.iBitmapStore.fetch("frameBR");
		VERT= iView.iBitmapStore.fetch("frameVertical");
		HORZ= iView.iBitmapStore.fetch("frameHorizontal");
		VERT2= iView.iBitmapStore.fetch("frameVertical2");
		HORZ2= iView.iBitmapStore.fetch("frameHorizontal2");

	}

	public int getWidth()
	{
		// A negative sub-index takes the size of the whole layout entry; zero or more takes that
		// sub-entry's size.
		if (iSubIndex >= 0)
		{
			return iView.iLayout.getSubWidth(iLayoutID, iSubIndex);
		}
		return iView.iLayout.getWidth(iLayoutID);
	}

	public int getHeight()
	{
		if (iSubIndex >= 0)
		{
			return iView.iLayout.getSubHeight(iLayoutID, iSubIndex);
		}
		return iView.iLayout.getHeight(iLayoutID);
	}

	public void draw()
	{
		UL.drawTo(getX(),getY());
		UR.drawTo(getX()+getWidth()-UR.getWidth(),getY());
		BL.drawTo(getX(),getY()+getHeight()-BL.getHeight());
		BR.drawTo(getX()+getWidth()-BR.getWidth(),getY()+getHeight()-BR.getHeight());
		// Edges span the space between corners: a 100-wide frame with 8-wide top corners gets an
		// 84-wide strip starting 8 pixels right of the left side.
		HORZ2.strecthTo(getX()+UL.getWidth(), getY(), getWidth()-UL.getWidth()-UR.getWidth(),HORZ.getHeight());
		HORZ.strecthTo(getX()+UL.getWidth(), getY()+getHeight()-HORZ.getHeight(), getWidth()-UL.getWidth()-UR.getWidth(),HORZ.getHeight());
		VERT.strecthTo(getX(), getY()+UL.getHeight(), VERT.getWidth(),getHeight()-UL.getHeight()-BL.getHeight());
		VERT2.strecthTo(getX()+getWidth()-UR.getWidth()+1, getY()+UL.getHeight(), VERT.getWidth(),getHeight()-UL.getHeight()-BL.getHeight());
	}

	public boolean isInside(int x, int y)
	{
		// Comparisons are strict, so points on the outer edge, such as x equal to getX(), count as
		// outside.
		if (x > getX() &&
				x < (getX() + getWidth()) &&
				y > getY() &&
				y < getY() + getHeight())
		{
			return true;
		}
		return false;
	}

	public void finalize()
	{
		// Only the widget's own position and size fields are zeroed; the edge and corner bitmaps
		// stay referenced.
		m_x = 0;
		m_y = 0;
		m_width = 0;
		m_height = 0;
	}

	public String toString()
	{
		return super.toString() + " GC Frame widget x=" + Integer.toString(getX()) + " y=" + Integer.toString(getY()) + " w=" + Integer.toString(getWidth()) + " h=" + Integer.toString(getHeight()) + " SubIndex=" + Integer.toString(iSubIndex);
	}

}
