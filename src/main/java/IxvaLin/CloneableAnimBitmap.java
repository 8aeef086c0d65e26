package IxvaLin;

import gameframe.GameFrameException;
import gameframe.graphics.AnimBitmap;
import gameframe.graphics.BitmapEffect;
import gameframe.graphics.CloneableBitmap;

/**
 * Advances one frame every iTickDelay calls to doStep. With a delay of 3, the frame changes on
 * every third step; a delay of 0 or 1 changes it on every step.
 */
class CloneableAnimBitmap extends AnimBitmap implements Steppable
{
	private int iTickDelay;
	private int iTickCount;

	public CloneableAnimBitmap(CloneableBitmap[] bitmaps, int aTickPerFrame) throws GameFrameException
	{
		super(bitmaps);
		iTickDelay = aTickPerFrame;
		iTickCount = 0;
	}

	public void doStep()
	{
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
	//Grab the current bitmap and return a clone to the internal buffer
	public CloneableBitmap getClone(BitmapEffect effect, boolean aInVideoMemory) throws GameFrameException
	{
		// Clones whichever frame is currently showing.
		CloneableBitmap bmp = (CloneableBitmap)m_aBitmaps[m_iAnimIdx];
		CloneableBitmap clone = bmp.getClone(effect, aInVideoMemory);
		if(bmp == clone)
			System.out.println("NOT A CLONE!!!");
		return clone;
	}

	// nix the bitmaps but won't call finalize
	public void finalize()
	{
		//Just kill reference, don't call finish on sub-images in the array
		m_aBitmaps = null;
	}
}
