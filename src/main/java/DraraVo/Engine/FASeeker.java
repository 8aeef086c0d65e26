package DraraVo.Engine;

/**
 * This is the seeker. Its border grows outward one
 *  step at a time and kills any tank it touches.
 */
public class FASeeker extends FAMapEffect
{
	public static final byte kSeekerStepDuration = 1;
	/**
	 * Apply draws the first border, each of the next four ticks grows it by one, and the fifth
	 * tick removes it and completes.
	 */
	public static final byte kSeekerSteps = 4;

	// --> Data
	protected byte iTicksLeft;
	protected byte iStepsLeft;
	protected TFARect iArea;

	// Callbacks to turn signals on and off
	protected FACoordCallback iOnCB;
	protected FACoordCallback iOffCB;


	// --> Callbacks
	protected class EffectOnCB implements FACoordCallback
	{
		public boolean handleCoord( TFACoord aCoord)
		{
			if( (iEngine.Map().GetItem(aCoord)).Contains( TFAItemRef.kItemTank ) )
			{
				iEngine.Tank( iEngine.Map().GetItem(aCoord).Item() ).Kill();
				// Hitting a tank ends the growth: the next tick turns the border off and
				// completes, though the rest of this border pass still runs.
				iStepsLeft = 0;
				iTicksLeft = kSeekerStepDuration;
			}
			// Turn it on.
			iEngine.Map().SetEffect( FAGameMap.kEffectSeeker, aCoord, true );
			return false;
		}
	}
	protected class EffectOffCB implements FACoordCallback
	{
		public boolean handleCoord( TFACoord aCoord)
		{
			iEngine.Map().SetEffect( FAGameMap.kEffectSeeker, aCoord, false );
			return false;
		}
	}

	// --> Constructor(s)
	public FASeeker( FAEngine aMap, TFARect aStartArea, MFAEffectWatcher aCallback )
	{
		super( aMap, aCallback );
		iArea = new TFARect( aStartArea );
		iTicksLeft = kSeekerStepDuration;
		iStepsLeft = kSeekerSteps;
		// Callbacks
		iOnCB = new EffectOnCB();
		iOffCB = new EffectOffCB();
	}

	// --> FAMapEffect API
	public void Apply() throws FAException
	{
		// Apply seeker border.
		iArea.BorderCallback( iOnCB );
		// Tell the UI.
		iEngine.UINotify( MFAUICmdHandler.kSoundSeekerOn, iArea, 0 );
	}

	public boolean HandleTick() throws FAException
	{
		iTicksLeft--;
		if( iTicksLeft > 0 )
			return false;

		// Turn off old border.
		iArea.BorderCallback( iOffCB );

		if( iStepsLeft > 0 )
		{
			iStepsLeft--;
			iTicksLeft = kSeekerStepDuration;
			// Grow the area by one in every direction.
			iArea.iUpLeft.Move(TFACommand.kNorth); iArea.iUpLeft.Move(TFACommand.kWest);
			iArea.iLowRight.Move(TFACommand.kSouth); iArea.iLowRight.Move(TFACommand.kEast);

			// Turn the border on.
			iArea.BorderCallback( iOnCB );
			// Tell engine I changed the map.
			CycleEnded();
			return false;
		}

		Completed();
		// UI notification.
		iEngine.UINotify( MFAUICmdHandler.kSoundSeekerOff, iArea, 0 );
		return true;
	}


}
