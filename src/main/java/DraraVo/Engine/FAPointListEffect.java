package DraraVo.Engine;

import java.util.Enumeration;
import java.util.Vector;

public class FAPointListEffect extends FAMapEffect
{
	// Ticks left before it's removed.
	protected byte     iTicksLeft;
	// effect to apply.
	protected int      iEffect;
	// Points effect lives at
	protected Vector   iPoints;
	
	/**
	 * A duration of 0 or 1 ends the effect on its first tick.
	 */
	public FAPointListEffect( FAEngine aEngine, int aEffect, byte aDuration, MFAEffectWatcher aCallback )
	{
		super( aEngine, aCallback );
		iTicksLeft = aDuration;
		iEffect    = aEffect;
		iPoints    = new Vector( 5, 5 );
	}
	
	/**
	 * Only points added before this call get the flag.
	 */
	public void Apply()
	{
		// Go through all added points and add the effect.
		Enumeration it = iPoints.elements();
		
		while( it.hasMoreElements() )
		{
			iEngine.Map().SetEffect( iEffect, (TFACoord)it.nextElement(), true );
		}
	}
	
	public boolean HandleTick()
	{
		// If it isn't time to remove, return false.
		iTicksLeft--;
		if( iTicksLeft > 0 )
			return false;
		
		// Re-enumerate to remove.
		Enumeration it = iPoints.elements();
		while( it.hasMoreElements() )
		{
			iEngine.Map().SetEffect( iEffect, (TFACoord)it.nextElement(), false );
		}
		
		Completed();
		// Clear now so there aren't lots of duds.
		iPoints.removeAllElements();
		// After the last tick the list is gone, so a later AddPoint or Apply throws
		// NullPointerException.
		iPoints = null;
		return true;
	}
	
	// Something else must set it up with points.
	public void AddPoint( TFACoord aCoord )
	{
		// Always make a copy to be safe.
		iPoints.addElement( new TFACoord( aCoord ));
	}
}
