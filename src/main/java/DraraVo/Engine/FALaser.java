package DraraVo.Engine;

/**
 * 
 * Laser weapon sweeps across the game map in a line and leaves a 'hazard' 
 * for a few ticks until the hazard is removed.  All items on the path 
 * are destroyed until the hazard is removed, even the player's items.
 *
 */
public class FALaser extends FAMapEffect {

	/**
	 * HandleTick decrements before testing, so the hazard is removed on the second tick.
	 */
	protected byte iTicksLeft;
	
	/**
	 * Initiator skips some targets.
	 */
	protected byte iSkip;
	
	protected TFALine iLine;
	
	/**
	 * Default constructor
	 * 
	 * @param aMap The engine this laser will fire on
	 * @param aLine The line the laser follows
	 * @param aSkip The number of tiles to skip at the start of the laser
	 */
	public FALaser(FAEngine aMap, TFALine aLine, byte aSkip, MFAEffectWatcher aCallback) {
		super(aMap, aCallback);
		iLine = aLine;
		iSkip = aSkip;
		iTicksLeft = 2;
	}
	
	/**
	 * Follow the laser line across the map.
	 */
	public void Apply() throws FAException  {
		iEngine.UINotify(MFAUICmdHandler.kSoundLaserShoot, null, 0);
		
		//Apply the effects to the spaces.
		iLine.LineHaltingCallback(new EffectOnCB());
		
		CycleEnded();
	}
	
	/**
	 * If the hazard time is past, remove the 
	 * hazard on map tiles
	 */
	public boolean HandleTick() throws FAException {
		iTicksLeft--;
		if (iTicksLeft > 0) return false;
		
		iLine.LineHaltingCallback(new EffectOffCB());		
			
		Completed();
		return true;
	}
	
	protected class EffectOnCB implements FACoordCallback {
		public boolean handleCoord(TFACoord aCoord) {
			boolean ret = false;
			
			// Counts iSkip down to zero, so the skip applies only the first time the line is
			// walked. Skipped tiles get no flag and do not halt the line.
			if(iSkip > 0) {
				iSkip--;
				return ret;
			}

			//Destroy Items (item 1 is a tank)
			if (iEngine.Map().GetItem(aCoord).Contains(TFAItemRef.kItemTank)) {
				iEngine.Tank(iEngine.Map().GetItem(aCoord).Item()).Kill();
			}
			
			//Destroy terrain
			//If we hit a shield we stop immediately
			if ((iEngine.Map().GetItem(aCoord).GetFlags() & FAGameMap.kEffectShield) == 0) {
				// item 2 is a pod
				if (iEngine.Map().GetItem(aCoord).Contains(TFAItemRef.kItemPod)) {
					iEngine.Map().RemoveItem(iEngine.Map().GetItem(aCoord).Item(), aCoord);
					iEngine.Map().SetTerrain(FAGameMap.kTileRubble, aCoord);
				} else {
				
					switch (iEngine.Map().GetItem(aCoord).Terrain()) {
						case FAGameMap.kTileTree:
						case FAGameMap.kTileRubble:
							iEngine.Map().SetTerrain(FAGameMap.kTileEmpty, aCoord); break;
						case FAGameMap.kTileMountain:
						case FAGameMap.kTileToxic:     
							// Mountain and toxic turn to rubble and halt the beam. Trees and
							// rubble are cleared and let it continue.
							iEngine.Map().SetTerrain(FAGameMap.kTileRubble, aCoord); ret = true; break;
						default: break;
					} //end switch
				}
			
				// The halting tile is also flagged. A shield tile is not.
				iEngine.Map().SetEffect(FAGameMap.kEffectLaser, aCoord, true);
				return ret;
			} else {
				return true; //shield stops everything. 
			}
		}	
	}
		
	protected class EffectOffCB implements FACoordCallback {
		/**
		 * Never halts, so the flag is cleared along the whole line, including tiles the beam never
		 * reached.
		 */
		public boolean handleCoord(TFACoord aCoord) { 
			iEngine.Map().SetEffect(FAGameMap.kEffectLaser, aCoord, false);
			return false;
		}
	}
	
	
	

}
