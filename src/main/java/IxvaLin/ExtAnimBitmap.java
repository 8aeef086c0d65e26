/*
 * Animation that moves to its next frame after a set number of doStep calls; doReset clears the
 * tick count and rewinds the frame.
 */
package IxvaLin;

import gameframe.GameFrameException;
import gameframe.graphics.AnimBitmap;
import gameframe.graphics.Bitmap;
import gameframe.graphics.CloneableBitmap;

/**
 * ExtAnimBitmap is an AnimBitmap that advances its frames as it is stepped.
 */
public class ExtAnimBitmap extends AnimBitmap implements Steppable
{
	private int iTickDelay;
	private int iTickCount;

	public ExtAnimBitmap(Bitmap[] bitmaps, int aTickPerFrame) throws GameFrameException
	{
		super(bitmaps);
		iTickDelay = aTickPerFrame;
		iTickCount = 0;
	}

	public ExtAnimBitmap(CloneableBitmap tiledBitmap,int cellWidth,int cellHeight,boolean fInVideoMemory,int aTickPerFrame) throws GameFrameException
	{
		super(tiledBitmap,cellWidth, cellHeight,fInVideoMemory);	//Resort to the tile constructor
		iTickDelay = aTickPerFrame;
	}
	
	
	public void doStep()
	{
		// With a delay of 3, frames advance on every third call; a delay of 0 or 1 advances every
		// call.
		iTickCount++;
		if (iTickCount >= iTickDelay)
		{
			iTickCount = 0;
			nextFrame();
		}
	}

	public void doReset()
	{
		iTickCount = 0;
		reset();
	}


}
