package DraraVo.Engine;

/**
 * This class models the behavior of the home base for a given player.
 * The damage of the base is the number of its base pods that have been
 * taken out by the enemy.
 */
public class FABaseModel extends FAPropertyModel
{
	public static final int kPropAll = 0;
	public static final int kPropTanks = 1;
	public static final int kPropLasers = 2;
	public static final int kPropNukes = 3;
	public static final int kPropSeekers = 4;
	public static final int kPropShields = 5;
	public static final int kPropDamage = 6;
	public static final int kPropLocation = 7;
	public static final int kPropTarget = 8;

	protected static final byte kShieldDurationTicks = 20;
	protected static final byte kMaxActiveNukes = 3;

	public static final byte kDefaultTanks = 20;
	public static final byte kDefaultLasers = 18;
	public static final byte kDefaultNukes = 12;
	public static final byte kDefaultSeekers = 12;
	public static final byte kDefaultShields = 10;

	protected static final byte kRespawnTime = 4;	// In clock ticks

	protected static final byte kAreaClearWidth = 6;
	protected static final byte kAreaClearHeight = 6;

	protected static final byte kSeekerStartWidth = 4;
	protected static final byte kSeekerStartHeight = 4;

	protected static final byte kNukeWidth = 4;
	protected static final byte kNukeHeight = 4;

	protected static final byte kLaserSkip = 2;

	protected static final int kGoodRange = 3;
	protected static final float kGoodImpassLimit = .75F;

	// A static array containing the offsets into the map where each base pod
	// will be placed.
	protected static TFAPoint[] sBasePodsOffsets =
		{
		new TFAPoint(0,0), new TFAPoint(-1,-1), new TFAPoint(-1,0),
		new TFAPoint(-1,1), new TFAPoint(1,1), new TFAPoint(1,0),
		new TFAPoint(1,-1)
		};

	// A static array that defines where in the map the tanks should respawn.
	// These coords are relative to the base coordinate and always have a 0 in
	// the X position and have either a -1 or 1 in the Y position.
	protected static TFAPoint[] sTankOffsets =
		{
		new TFAPoint(0,-1), new TFAPoint(0,1)
		};

	protected FAGameMap iMapModel;
	protected FAPlayer iOwner;
	protected TFAItemRef iMyId;

	protected byte iTanks;
	protected byte iLasers;
	protected byte iNukes;
	protected byte iSeekers;
	protected byte iShields;
	protected byte iDamage;

	protected TFACoord iLocation;			// Starting location for base parts
	protected TFACoord iTargetLocation;

	protected TFACoord[] iSupplyPts;	// Set of locations where tanks can appear

	protected boolean iShieldStatus;
	protected boolean iSeekerStatus;
	protected boolean iLaserStatus;
	protected byte iActiveNukes;

	protected byte iSpawnDelay;	// # of ticks to delay spawning of next tank

	public FABaseModel(FAGameMap aMapModel, FAPlayer aOwner, TFAItemRef aId)
	{
		this.iMapModel = aMapModel;
		this.iOwner = aOwner;
		this.iMyId = aId;
		this.iTanks = kDefaultTanks;
		this.iLasers = kDefaultLasers;
		this.iNukes = kDefaultNukes;
		this.iSeekers = kDefaultSeekers;
		this.iShields = kDefaultShields;
		this.iActiveNukes = 0;
		this.iLaserStatus = false;
		this.iSeekerStatus = false;
		this.iShieldStatus = false;
		this.iSpawnDelay = kRespawnTime;
		this.iSupplyPts = new TFACoord[2];
	}

	// Get the value of an integer property of the model
	public int GetIntProp(int aPropId)
		throws FAException
	{
		switch (aPropId)
		{
		case kPropTanks:
			return iTanks;
		case kPropLasers:
			return iLasers;
		case kPropNukes:
			return iNukes;
		case kPropSeekers:
			return iSeekers;
		case kPropShields:
			return iShields;
		case kPropDamage:
			return iDamage;
		default:
			throw new FAException(
				"Bad get int property Id: " + Integer.toString(aPropId));
		}
	}

	// Get a coordinate property of the model
	public TFACoord GetCoordProp(int aPropId)
		throws FAException
	{
		switch (aPropId)
		{
		case kPropLocation:
			return iLocation;
		case kPropTarget:
			return iTargetLocation;
		default:
			throw new FAException(
				"Bad get Coord property Id: " + Integer.toString(aPropId));
		}
	}

	// Set a coordinate property of the model
	public void SetCoordProp(int aPropId, TFACoord aValue)
		throws FAException
	{
		if (aPropId == kPropTarget)
			iTargetLocation = aValue;
		else
			throw new FAException(
				"Bad set Coord property Id: " + Integer.toString(aPropId));
	}

	// Callback for counting both the total number of tiles and the number
	// of impassable tiles in a given range check.
	protected class TileCounter implements FACoordCallback
	{
		int iTotal = 0;
		int iImpassable = 0;
		int iHostile = 0;

		public void reset()
		{
			iTotal = 0;
			iImpassable = 0;
			iHostile = 0;
		}

		public boolean handleCoord(TFACoord aCoord)
		{
			iTotal++;
			FAMapModel.TFAMapEntry entry = iMapModel.GetItem(aCoord);
			// Terrain types 2 and 4 cannot be passed
			if (entry.Terrain() == FAMapModel.kTerrainMountain ||
				entry.Terrain() == FAMapModel.kTerrainWater)
					iImpassable++;
			if (entry.Contains(TFAItemRef.kItemPod))
				iHostile++;

			return true;
		}

		public float impassPercent()
		{
			float per = iImpassable;
			per /= (float)iTotal;
			return per;
		}

		// Return true if any enemy units are found in a scan
		public boolean anyHostile()
		{
			if (iHostile > 0) return true;
			return false;
		}
	}

	/**
	 * Return 'true' if placing the base at the given location is ok.
	 * A good location will not contain too many impassable tiles nor
	 * be too close to the enemy.
	 */
	public boolean goodLocation(TFACoord aCoord)
		throws FAException
	{
		TFACoord upLeft = new TFACoord(aCoord);
		TFACoord lowRight = new TFACoord(aCoord);
		upLeft.Move(new TFAPoint(-4, -4));
		lowRight.Move(new TFAPoint(4, 4));
		TFARect rect = new TFARect(upLeft, lowRight);
		for (int i = 0; i < kGoodRange; i++)
		{
			TileCounter counter = new TileCounter();
			rect.iUpLeft.Move(TFACommand.kNorthWest);
			rect.iLowRight.Move(TFACommand.kSouthEast);
			rect.RangeCallback(counter);
			if (counter.anyHostile())
			{
				System.out.println("Relocating Base, too close to enemy.");
				return false;
			}
			if (counter.impassPercent() > kGoodImpassLimit)
			{
				System.out.println("Relocating Base, too many barriers.");
				return false;
			}
		}
		return true;
	}

	/**
	 * This method is called only once per game.  It will place the pieces
	 * of the base at their starting positions on the map.
	 *
	 * Additionally, it will clear the area around the base.  The clear area
	 * will be big enough so that during movement of the tanks they do not
	 * have to worry about passing through impassable areas.
	 */
	public void PlaceAt(TFACoord aCoord)
		throws FAException
	{
		TFAPoint initTargetOffset = new TFAPoint(10,0);

		iLocation = new TFACoord(aCoord);
		// Clear the area around the base
		TFACoord upLeft = new TFACoord(iLocation);
		TFACoord lowRight = new TFACoord(iLocation);
		upLeft.Move(new TFAPoint(-FABaseModel.kAreaClearWidth / 2,
			-FABaseModel.kAreaClearHeight / 2));
		lowRight.Move(new TFAPoint(FABaseModel.kAreaClearWidth / 2,
			FABaseModel.kAreaClearHeight / 2));
		TFARect clearArea = new TFARect(upLeft, lowRight);
		clearArea.RangeCallback(new FACoordCallback()
			{
				public boolean handleCoord(TFACoord aCoord)
				{
					iMapModel.Clear(aCoord);
					return true;
				}
			});

		// Place each base pod individually
		for (byte i = 0; i < sBasePodsOffsets.length; i++)
		{
			TFACoord loc = new TFACoord(iLocation);
			loc.Move(sBasePodsOffsets[i]);
			TFAItemRef pod = new TFAItemRef(iMyId.iOwner, TFAItemRef.kItemPod, 0);
			iMapModel.PlaceItem(pod, loc);
		}

		// Initialize the target location to be some distance away from the base
		iTargetLocation = new TFACoord(iLocation);
		iTargetLocation.Move(initTargetOffset);

		// Setup locations where the tanks may spawn
		iSupplyPts[0] = new TFACoord(iLocation);
		iSupplyPts[0].Move(sTankOffsets[0]);
		iSupplyPts[1] = new TFACoord(iLocation);
		iSupplyPts[1].Move(sTankOffsets[1]);
	}

	// If a tank is dead at the player spawn points, then get another tank
	// and put it onto the board.
	public void ReviveTanks()
	{
		ReviveTanks(true);
	}

	public void ReviveTanks(boolean aAllowDelay)
	{
		if (iTanks == 0) return;	// Nothing to do if we're out of tanks
		boolean dirty = false;
		for (byte i = 0; i < FAPlayer.kMaxTanks; i++)
		{
			if (iOwner.Tank(i).Dead() && iTanks > 0)
			{
				if (aAllowDelay && iSpawnDelay > 0)
				{
					iSpawnDelay--;
					return;
				}
				iTanks--;
				dirty = true;
				iOwner.Tank(i).ReviveAt(iSupplyPts[i]);
				if (aAllowDelay)
				{
					iSpawnDelay = kRespawnTime;
					break;
				}
			}
		}
		if (dirty)
			NotifyWatchers(kPropTanks);
	}

	/**
	 * Fire a seeker
	 */
	public void Seeker()
	{
		if (iSeekers > 0 && !iSeekerStatus)
		{
			iSeekers--;
			iSeekerStatus = true;
			TFACoord upLeft = new TFACoord(iLocation);
			TFACoord lowRight = new TFACoord(iLocation);
			upLeft.Move(new TFAPoint(-kSeekerStartWidth / 2,
				-kSeekerStartHeight / 2));
			lowRight.Move(new TFAPoint(kSeekerStartWidth / 2,
				kSeekerStartHeight / 2));
			iMapModel.AddEffect(new FASeeker(iMapModel.Engine(), new TFARect(upLeft, lowRight),
				new MFAEffectWatcher()
				{
					public void EffectComplete() { iSeekerStatus = false; }
				}));
			NotifyWatchers(kPropSeekers);
		}
	}

	/**
	 * Activate shields
	 */
	public void ActivateShields()
	{
		if (iShields > 0 && !iShieldStatus)
		{
			iShields--;
			iShieldStatus = true;
			FAPointListEffect shiEff = new FAPointListEffect(iMapModel.Engine(),
				FAGameMap.kEffectShield, kShieldDurationTicks,
				new MFAEffectWatcher()
				{
					public void EffectComplete()
					{
						iShieldStatus = false;
					}
				}
				);
			for (byte i = 0; i < sBasePodsOffsets.length; i++)
			{
				TFACoord loc = new TFACoord(iLocation);
				loc.Move(sBasePodsOffsets[i]);
				shiEff.AddPoint(loc);
			}
			iMapModel.AddEffect(shiEff);
			NotifyWatchers(kPropShields);
		}
	}

	/**
	 * Fire a nuke.
	 */
	public void Nuke()
	{
		if (iNukes > 0 && iActiveNukes < kMaxActiveNukes)
		{
			iNukes--;
			iActiveNukes++;
			TFACoord upLeft = new TFACoord(iTargetLocation);
			TFACoord lowRight = new TFACoord(iTargetLocation);
			upLeft.Move(new TFAPoint(-kNukeWidth / 2,
				-kNukeHeight / 2));
			lowRight.Move(new TFAPoint(kNukeWidth / 2,
				kNukeHeight / 2));
			TFARect area = new TFARect(upLeft, lowRight);
			System.out.println("::: Nuke Area = " + area.toString());
			iMapModel.AddEffect(new FANuke(iMapModel.Engine(), area,
				new MFAEffectWatcher()
				{
					public void EffectComplete() { iActiveNukes--; }
				}));
			NotifyWatchers(kPropNukes);
		}
	}

	/**
	 * Activate a laser
	 */
	public void Laser()
	{
		System.out.println("Base trying to fire laser...");
		if (iLasers > 0 && !iLaserStatus)
		{
			iLasers--;
			iLaserStatus = true;
			TFACoord start = new TFACoord(iLocation);
			TFACoord end = new TFACoord(iTargetLocation);
			iMapModel.AddEffect(new FALaser(iMapModel.Engine(), new TFALine(start, end),
				kLaserSkip, new MFAEffectWatcher()
				{
					public void EffectComplete() { iLaserStatus = false; }
				}));
			NotifyWatchers(kPropLasers);
		}
		else
			System.out.println("Laser DID NOT FIRE!");
	}

	/**
	 * Return TRUE if a given coordinate offers fuel and ammo.
	 */
	public boolean IsSupplyPoint(TFACoord aCoord)
	{
		// The coordinate is a supply point if it is one of the tank
		// spawn points
		for (int i = 0; i < iSupplyPts.length; i++)
			if (aCoord.SameAs(iSupplyPts[i]))
				return true;

		return false;
	}

	/**
	 * Figure the damage level of the base by counting up the number of pods
	 * that have been destroyed.  Inform the watchers if the result is
	 * different from what was last calculated.
	 */
	public byte CalcDamage()
	{
		byte damage = 0;

		// Count the number of base pods that are missing.
		for (byte i = 0; i < sBasePodsOffsets.length; i++)
		{
			TFACoord loc = new TFACoord(iLocation);
			loc.Move(sBasePodsOffsets[i]);
			if (!iMapModel.GetItem(loc).Contains(TFAItemRef.kItemPod))
				damage++;
		}

		// If the count is different form what we last saw, then report the
		// damage change.
		if (iDamage != damage)
		{
			iDamage = damage;
			NotifyWatchers(kPropDamage);
		}

		return damage;
	}

	// This player is out of the game.
	public void Kill()
	{
		iTanks = 0;
		iLasers = 0;
		iNukes = 0;
		iSeekers = 0;
		iShields = 0;
		iDamage = (byte)sBasePodsOffsets.length;
		NotifyWatchers(kPropAll);
	}
}
