package DraraVo.Engine;

/**
 * After Apply it counts down 10 ticks, then runs 15 on/off cycles of two ticks each, and finishes
 * on the 41st tick.
 */
public class FANuke extends FAMapEffect
{
	public static final byte kNukeTicksToImpact = 10;
	public static final byte kNukeTicksPerCycle = 1;
	public static final byte kNukeCycles = 15;

	// --> Nuke data
	protected byte    iTicksUntilImpact;
	protected byte    iWaitTicks;
	protected byte    iCycles;
	protected boolean iFlyOn;
	protected TFARect iArea;

	// Callbacks to turn signals on and off
	protected FACoordCallback iOnCB;
	protected FACoordCallback iOffCB;

    /**
     * Must equal the length of kRandTerrains, since it bounds the random index.
     */
    public final static int kRandTerrainCount =6;
	protected final static int kRandTerrains[] =  { 
        FAMapModel.kTerrainEmpty, 
        FAMapModel.kTerrainEmpty,
        FAMapModel.kTerrainMountain, 
		FAMapModel.kTerrainRubble, 
		FAMapModel.kTerrainRubble, 
		FAMapModel.kTerrainToxic 
	};

	// --> Effect Callback classes.
	protected class EffectOnCB implements FACoordCallback
	{
		/**
		 * Only a roll of zero hits the square.
		 */
		public boolean handleCoord( TFACoord aCoord)
		{
			// Add randomness!
            if( FALib.randZeroTo( 4 ) > 0 )
                return false;

			// If it's got a tank, make it go boom!
			if( (iEngine.Map().GetItem(aCoord)).Contains( TFAItemRef.kItemTank ) )
			{
				// The tank dies even on a square protected by flag 0x20; type 1 is the item type
				// FAPlayer gives tanks.
				iEngine.Tank( iEngine.Map().GetItem(aCoord).Item() ).Kill();
			}

			// Flag 0x20 protects the square.
			if( (iEngine.Map().GetItem(aCoord).GetFlags() & 
				 FAGameMap.kEffectShield ) == 0 )
			{
                // Clear the item and replace the terrain.
				iEngine.Map().ClearItem( aCoord );

                // Water terrain is left as it is.
                if( iEngine.Map().GetItem( aCoord ).Terrain() != FAMapModel.kTerrainWater )
                {
				    // Empty and rubble terrain come up twice as often as the rest.
				    iEngine.Map().SetTerrain( kRandTerrains[FALib.randZeroTo(kRandTerrainCount)], aCoord );
                }

				// Turn it on.
				iEngine.Map().SetEffect( FAGameMap.kEffectExplosion, aCoord, true );
			}

			return false;
		}
	}


	protected class EffectOffCB implements FACoordCallback
	{
		public boolean handleCoord( TFACoord aCoord)
		{
			// Runs over the whole area, but SetEffect notifies only the squares whose flag was on.
			iEngine.Map().SetEffect( FAGameMap.kEffectExplosion, aCoord, false );
			return false;
		}
	}


	// --> Constructor(s)
	public FANuke( FAEngine aMap, TFARect aTargetArea, MFAEffectWatcher aCallback )
	{
		super( aMap, aCallback );
		iArea = new TFARect( aTargetArea );
		iTicksUntilImpact = kNukeTicksToImpact;
		iWaitTicks = 0;
		iCycles = kNukeCycles;
		iFlyOn = false;
		iOnCB = new EffectOnCB();
		iOffCB = new EffectOffCB();
	}

	// --> FAMapEffect API
	public void Apply() throws FAException
	{
		// Tell the UI.
		iEngine.UINotify( MFAUICmdHandler.kSoundNukeFlyOn, iArea, iTicksUntilImpact );
		// Lets the first tick after the countdown send the impact notices exactly once.
		iFlyOn = true;
	}

	public boolean HandleTick() throws FAException
	{
		if( iTicksUntilImpact > 0 )
		{
			iTicksUntilImpact--;
			return false;
		}

		// Turn the flyover off and signal the impact.
		if( iFlyOn )
		{
			iEngine.UINotify( MFAUICmdHandler.kSoundNukeFlyOff, iArea, 0 );
			iEngine.UINotify( MFAUICmdHandler.kSoundExplosionOn, iArea, 0 );
			iFlyOn = false;
		}

		// Wait for blast.
		if( iWaitTicks > 0 )
		{
			iWaitTicks--;

			// Turn everything off...
			iArea.RangeCallback( iOffCB );
			// Tell engine I changed things.
			CycleEnded();
			return false;
		}

		if( iCycles > 0 )
		{
			iCycles--;
			// Each on tick is followed by one off tick.
			iWaitTicks = kNukeTicksPerCycle;
			// Turn everything on!
			iArea.RangeCallback( iOnCB );
			// Tell engine I changed things.
			CycleEnded();
			return false;
		}

		Completed();
		// UI notification.
		iEngine.UINotify( MFAUICmdHandler.kSoundExplosionOff, iArea, 0 );
		return true;
	}


}
