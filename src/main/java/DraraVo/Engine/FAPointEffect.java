/*
 * Sets one effect flag at a single cell for a fixed number of ticks, optionally playing a sound
 * over a one-cell rectangle when applied.
 */
package DraraVo.Engine;

public class FAPointEffect extends FAMapEffect
{
	protected static final byte kPointDuration = 2;
	// Ticks left before it's removed.
	protected byte iTicksLeft;
	// Point effect is at
	protected TFACoord iLocation;
	// Effect to apply.
	protected int iEffect;
	// Sound to play once added.
	protected int iSound;

	public FAPointEffect( FAEngine aMap, TFACoord aLocation, int aEffect, MFAEffectWatcher aCallback )
	{
		super( aMap, aCallback );
		iLocation  = aLocation;
		iEffect    = aEffect;
		iTicksLeft = kPointDuration;
		iSound     = MFAUICmdHandler.kSoundNone;
	}

	public void AddSound( int aSound )
	{
		iSound = aSound;
	}

	public void Apply()
	{
		iEngine.Map().SetEffect( iEffect, iLocation, true );

		// Play sound.
		if( iSound != MFAUICmdHandler.kSoundNone )
		{
			iEngine.UINotify( iSound, new TFARect( iLocation, iLocation ), 0 );
		}
	}

	/**
	 * The count is decremented before the test: from 2, the first tick leaves 1 and returns false,
	 * and the second clears the flag and returns true, finishing the effect.
	 */
	public boolean HandleTick()
	{
		iTicksLeft--;
		if( iTicksLeft > 0 )
			return false;
		else
		{
			iEngine.Map().SetEffect( iEffect, iLocation, false );
			return true;
		}
	}
}
