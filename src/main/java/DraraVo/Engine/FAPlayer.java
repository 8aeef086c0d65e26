/*
 * Groups one player's tanks and base, each given an item ref carrying the player id (the base with
 * item type 0), and tracks whether the player is alive; Kill marks the player dead and kills every
 * tank and the base.
 */
package DraraVo.Engine;

public class FAPlayer
{
	public static final int kMaxTanks = 2;
	protected FATankModel[]     iTanks = new FATankModel[kMaxTanks];
	protected FABaseModel       iBase;
	protected int               iId;
	protected boolean           iAlive;
	
	public FAPlayer( int aId, FAGameMap aMap )
	{
		// Create tanks.
		for( int i = 0; i < kMaxTanks; i++ )
			iTanks[i] = new FATankModel( aMap, new TFAItemRef(aId, TFAItemRef.kItemTank, i ));

		//Create base.
		iBase   = new FABaseModel( aMap, this, new TFAItemRef(aId, 0, 0 ));

		iId  = aId;
		iAlive = true;
	}
	
	/**
	 * There is no bounds check, so the index must be from 0 to kMaxTanks-1.
	 */
	public FATankModel Tank( int iIndex )
	{ return iTanks[iIndex]; }
	

	public int Id()
	{ return iId; }

	public FABaseModel Base()
	{ return iBase; }

	public boolean Alive()
	{ return iAlive; }

	public void Kill()
	{ 
		iAlive = false;
		for( int i = 0; i < kMaxTanks; i++ )
			iTanks[i].Kill();
		iBase.Kill();
	}
}
