package DraraVo.Engine;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the grid as one packed long per serial index, plus the effects to tick and the watchers to
 * tell about changes.
 */
public class FAMapModel
{
	// Effects that are ticked
	private Vector iEffects=new Vector(5,5);
	// These get notified when the map changes.
	private Vector iWatchers=new Vector(5,5);
	
	/**
	 * A view onto one slot of iMapData that holds only the index, so every read and write goes
	 * straight to the shared array.
	 */
	public class TFAMapEntry
	{
		private int iIndex;

		//--> Constructor(s)
		public TFAMapEntry( int aIndex )
		{
			iIndex = aIndex;
		}

		public TFACoord AtCoord()
		{ return TFACoord.FromSerial(iIndex); }

		//--> Terrain
		public int Terrain()
		{
			return (int)(iMapData[iIndex] & 0xf);
		}

		public void SetTerrain( int aType )
		{
			// Masking keeps the value in the low 4 bits, so a type of 0x13 is stored as 3 and the
			// item bits are left alone.
			aType &= 0xf;
			iMapData[iIndex] &= ~0xf;
			iMapData[iIndex] |= aType;
		}

		//--> Items
		public TFAItemRef Item()
		{
			// Owner is bits 4-7, type bits 8-11 and uid bits 12-15, so each field reads back as 0
			// to 15.
			int owner = (int)(iMapData[iIndex] & 0xf0) >> 4;
			int type  = (int)(iMapData[iIndex] & 0xf00) >> 8;
			int uid   = (int)(iMapData[iIndex] & 0xf000) >> 12;
			return new TFAItemRef( owner, type, uid );
		}

		public boolean SetItem( TFAItemRef aItem )
		{
			// Make sure there isn't already one.
			if( HasItem())
				return false;

			// Each field of aItem must be 0 to 15 to stay inside its own 4 bits.
			iMapData[iIndex] &= ~0xfff0;
			iMapData[iIndex] |= aItem.iUid << 12;
			iMapData[iIndex] |= aItem.iItem << 8;
			iMapData[iIndex] |= aItem.iOwner << 4;
			return true;
		}

		/**
		 * Clears only when the stored ref matches aItem; otherwise the square is left as it is and
		 * false is returned.
		 */
		public boolean RemoveItem( TFAItemRef aItem )
		{
			TFAItemRef atLocation = Item();
			if( atLocation.sameAs( aItem ) )
			{
				iMapData[iIndex] &= ~0xfff0;
				return true;
			}
			System.out.println( "error moving: " + aItem.toString() );
			System.out.println( "This item is there in the map: " + atLocation.toString() );
			return false;
		}

		/**
		 * Only the type field counts: a ref with type 0 reads as no item, whatever its owner and
		 * uid.
		 */
		public boolean HasItem()
		{
			TFAItemRef atLocation = Item();
			if( atLocation.iItem == TFAItemRef.kItemNone )
				return false;
			return true;
		}

		public boolean Contains( int aItemType )
		{
			TFAItemRef atLocation = Item();
			if( atLocation.iItem == aItemType )
				return true;
			return false;
		}


		/**
		 * Wipes terrain, item and flags, and reports whether any of them was set so the caller
		 * knows whether to notify.
		 */
		public boolean Clear()
		{
			boolean result = false;
			if( HasItem() || Terrain() != kTerrainEmpty || (GetFlags() != 0) )
				result = true;
			iMapData[iIndex] = 0;
			return result;
		}

		public boolean ClearItem()
		{
			boolean result = false;
			if( HasItem() )
				result = true;
			iMapData[iIndex] &= ~0xfff0;
			return result;
		}

		//--> Flags
		public int GetFlags()
		{
			// Flags start at bit 20; the cast keeps bits 20 to 51.
			long bits = iMapData[iIndex] >> 20;
			int flags = (int)bits;
			return flags;
		}

		/**
		 * aEffect is a bit mask, not a bit number: 0x20 sets bit 25, and several bits can change
		 * at once.
		 */
		public void SetFlag( int aEffect, boolean aStatus )
		{
			long bits = (long)aEffect;
			bits <<= 20;
			if( aStatus )
				iMapData[iIndex] |= bits;
			else
				iMapData[iIndex] &= ~bits;
		}

		public void ClearFlags()
		{
			// Keeps terrain and item in bits 0-15 and zeroes everything above them.
			iMapData[iIndex] &= 0xffff;
		}
	} // TFAMapEntry

	// --> Terrain types
	public final static int kTerrainEmpty    = 0;
	public final static int kTerrainTree     = 1;
	public final static int kTerrainMountain = 2;
	public final static int kTerrainRubble   = 3;
	public final static int kTerrainWater    = 4;
	public final static int kTerrainToxic    = 5;
	public final static int kTerrainLast     = 6;

	// --> Data
	// Each entry holds the terrain type in the low 4 bits, the item in the
	// next 12 bits and the effect flags from bit 20 up.
	long[] iMapData;

	public FAMapModel()
	{
		iMapData = new long[ TFACoord.SerialSize() ];
	}

	// --> Items
	public boolean PlaceItem( TFAItemRef aItem, TFACoord aLocation )
	{
		TFAMapEntry mapItem = GetItem( aLocation );
		if( mapItem.SetItem( aItem ))
		{
			NotifyWatchers( aLocation );
			return true;
		}
		return false;
	}

	/**
	 * On success aStart is updated in place to the new square, so the caller's coord object moves
	 * with the item.
	 */
	public boolean MoveItem( TFAItemRef aItem, TFACoord aStart, int aDir )
	{
		TFACoord newCoord = new TFACoord( aStart );
		if( newCoord.Move( aDir ))
		{
			TFAMapEntry destination = GetItem( newCoord );
			TFAMapEntry source      = GetItem( aStart );
			if( !PreMoveCheck( aItem, source, destination ))
			{
				System.out.println( "PreMoveCheck Failed" );
				System.out.println( "Move from: " + aStart.toString() + " to: " + newCoord.toString() );
				return false;
			}

			// Removing first and restoring on failure keeps the item on exactly one square, and
			// watchers hear nothing unless the move completes.
			if( source.RemoveItem( aItem ))
			{
				if( !destination.SetItem( aItem ))
				{
					source.SetItem( aItem );
					System.out.println( "No room for Move!" );
					return false;
				}
				else
				{
					// Notify the watchers of the start and end coords.
					NotifyWatchers( aStart );
					// Both notifications run before aStart is overwritten below; otherwise the
					// start square would never be reported.
					NotifyWatchers( newCoord );

					// Set the via coord to the new location.
					aStart.set( newCoord );
					// Do post move stuff
					PostMoveCheck( aItem, source, destination, newCoord );
				}
			}
			else
			{
				System.out.println( "Item isn't at " + aStart.toString() + " to move!!" );
				return false;
			}
		}
		else
		{
			System.out.println( "Invalid TFACoord for Move!" );
			return false;
		}
		return true;
	}

	TFAMapEntry GetItem( TFACoord aLocation )
	{
		return new TFAMapEntry( aLocation.SerialIndex() );
	}

	// --> Watching
	public void Subscribe( MFAMapWatcher aWatcher )
	{
		// Duplicates are kept, so a watcher subscribed twice is notified twice and must
		// unsubscribe twice.
		iWatchers.addElement( aWatcher );
	}

	public void UnSubscribe( MFAMapWatcher aWatcher )
	{
		iWatchers.removeElement( aWatcher );
	}


	public boolean RemoveItem( TFAItemRef aItem, TFACoord aLocation)
	{
		boolean result = GetItem( aLocation ).RemoveItem( aItem );
		if( result )
			NotifyWatchers( aLocation );
		return result;
	}

	public void SetEffect( int aEffect, TFACoord aLoc, boolean aStatus )
	{
		int oldFlags = GetItem( aLoc ).GetFlags();
		GetItem( aLoc ).SetFlag( aEffect, aStatus );
		int newFlags = GetItem( aLoc ).GetFlags();
		if( oldFlags != newFlags )
			NotifyWatchers( aLoc );
	}

	public void Clear( TFACoord aCoord )
	{
		if( GetItem( aCoord ).Clear() )
			NotifyWatchers( aCoord );
	}

	public void ClearItem( TFACoord aCoord )
	{
		if( GetItem( aCoord ).ClearItem() )
			NotifyWatchers( aCoord );
	}

	// --> Terrain
	public void SetTerrain( int aType, TFACoord aCoord )
	{
		TFAMapEntry mapitem = GetItem( aCoord );
		int oldTerrain = mapitem.Terrain();
		if( aType != oldTerrain )
		{
			mapitem.SetTerrain( aType );
			NotifyWatchers( aCoord );
		}
	}

	// --> Effects
	public void AddEffect( FAMapEffect aEffect )
	{
		// So effect can watch what's happening.
		iEffects.addElement( aEffect );
		// Only FAException undoes the add; any other exception leaves the effect in the list.
		try
		{
			// Add the effect.
			aEffect.Apply();
		}
		catch( FAException e )
		{
			System.out.println( "Error adding effect!" );
			iEffects.removeElement( aEffect );
		}
	}


	// The engine will call this to give effects a
	// chance to tick.
	public void HandleTick()
	{
		Vector done = new Vector();
		Enumeration it = iEffects.elements();
		while( it.hasMoreElements() )
		{
			FAMapEffect eff = (FAMapEffect)it.nextElement();
			// Tick the effect. If it finishes up, remove
			// it from the list.
			boolean effDone = true;
			// An effect that throws FAException counts as done and is dropped.
			try{effDone = eff.HandleTick();}
			catch( FAException e ){}
			if( effDone )
				done.addElement( eff );
		}
		// Removed after the loop so no effect is skipped this tick.
		Enumeration doneIt = done.elements();
		while( doneIt.hasMoreElements() )
			iEffects.removeElement( doneIt.nextElement() );
	}

	boolean EffectsActive()
	{
		if(iEffects.size() != 0)
			return true;
		return false;
	}

	// --> Override this if you want to stop some moves.
	protected boolean PreMoveCheck( TFAItemRef aItem, TFAMapEntry aSrc, TFAMapEntry aDest)
	{
		// Returning false makes MoveItem fail with the map unchanged.
		return true;
	}

	// --> Override this if you want to do things after a move.
	protected void PostMoveCheck( TFAItemRef aItem, TFAMapEntry aSrc, 
								  TFAMapEntry aDest, TFACoord aDestCoord)
	{
	}

	protected void NotifyWatchers( TFACoord aCoord )
	{
		Enumeration it = iWatchers.elements();
		while( it.hasMoreElements() )
		{
			MFAMapWatcher watcher = (MFAMapWatcher)it.nextElement();
			watcher.NotifyGridChange( aCoord );
		}
	}

	// --> Call this when you're done changing model data and map stuff.
	public void NotifyChangesComplete()
	{
		Enumeration it = iWatchers.elements();
		while( it.hasMoreElements() )
		{
			MFAMapWatcher watcher = (MFAMapWatcher)it.nextElement();
			watcher.ChangeComplete();
		}		
	}
}
