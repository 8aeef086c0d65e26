package DraraVo.Engine;

import ext.terrain.FaultFractalHeightMap;
import ext.terrain.ParticleDepositionHeightMap;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.imageio.ImageIO;

/**
 * 
 * Game map's used when playing the game, units and terrain
 * actually exist on this map.  
 *
 */
public class FAGameMap extends FAMapModel {

	/**
	 * Codes 0 to 5 are terrain values stored in a tile. PercentCounter sizes its array for these
	 * six, so a new terrain code above 5 must grow that array.
	 */
	public final static int kTileEmpty = 0;
	public final static int kTileTree = 1;
	public final static int kTileMountain = 2;
	public final static int kTileRubble = 3;
	public final static int kTileWater = 4;
	public final static int kTileToxic = 5;
	public final static int kTileTank = 6;
	public final static int kTilePod = 7;
	public final static int kTileMine = 8;
	public final static int kTileSplash = 9;
	public final static int kTileLaser = 10;
	public final static int kTileExplosion = 11;
	public final static int kTileShield = 12;
	public final static int kTileBlast = 13;
	public final static int kTileSeeker = 14;
	public final static int kTileResupply = 15;
	public final static int kTileLastTile = kTileResupply;
	
	/**
	 * These are bit flags ORed into one tile flag word. DisplayAt tests them in a fixed priority:
	 * shield, explosion, laser, blast, seeker, splash.
	 */
	public final static int kEffectBlast = 0x0001;
	public final static int kEffectLaser = 0x0002;
	public final static int kEffectExplosion = 0x0004;
	public final static int kEffectSplash = 0x0008;
	public final static int kEffectSeeker = 0x0010;
	public final static int kEffectShield = 0x0020;

	/**
	 * randZeroTo(8) returns 0 one time in eight, so a move onto rubble succeeds with a 1/8 chance.
	 */
	private final static int kRubbleMoveMod = 8;
	
	protected FAEngine iEngine;
	
	/**
	 * Default constructor for a standard 180x120 
	 * map
	 *
	 */
	public FAGameMap(FAEngine aEngine) {
		super();
		iEngine = aEngine;
	}
	
	
	/**
	 * Translate a random number zero to 255 into a tile
	 * @param scale A value from 0 - 255
	 * @return A tile number, one of kTile*
	 */
	public int terrainFromScale(int scale, MapConfig cfg) {
		int terrain = FAGameMap.kTileMountain;
		if (scale < cfg.iWaterBelow) {
			terrain = FAGameMap.kTileWater;
		} else if (scale < cfg.iLandBelow) {
			terrain = FAGameMap.kTileEmpty;
		} else if (scale < cfg.iTreeBelow) {
			terrain = FAGameMap.kTileTree;
		} else {
			terrain = FAGameMap.kTileMountain;
		}
		return terrain;
	}
	
	/**
	 * Utility class to check percent of different
	 * map terrain features
	 *
	 */
	protected class PercentCounter {
		int[] iTerrainMap;
		int iTotal;
		
		/**
		 * Builds a new count array on each call, indexed by the tile that terrainFromScale returns
		 * (0, 1, 2 or 4).
		 */
		public void countFromMap(int[] map, MapConfig cfg) {
			iTotal = map.length;
			iTerrainMap = new int[6];
			for(int i = 0; i < map.length; i++) {
				iTerrainMap[terrainFromScale(map[i], cfg)] += 1;
			}
		}
		
		/**
		 * Returns a fraction from 0.0 to 1.0, not a percent. An empty map gives 0/0 in float,
		 * which is NaN, and NaN fails every > test.
		 */
		public float terrainPercent(int terr) {
			float per = iTerrainMap[terr];
			per /= iTotal;
			return per;
		}
	}
	
	/**
	 * Change the game config values to match 
	 * increase or decrease the number of 
	 * terrain types.
	 */
	public void adjustMappings(int[] heights, MapConfig cfg) {
		PercentCounter counter = new PercentCounter();
		boolean adjusting = true;
		int iters = 50;
		do {
			adjusting = false;
			counter.countFromMap(heights, cfg);
			
			//need to correct water levels?
			if (counter.terrainPercent(FAGameMap.kTileWater) > cfg.iMaxWaterPercent) {
				adjusting = true;
				cfg.iWaterBelow -= 1;
			}
			
			//correct mountain levels?
			if (counter.terrainPercent(FAGameMap.kTileMountain) > cfg.iMaxMountainPercent) {
				adjusting = true;
				cfg.iTreeBelow += 1;
			}
			
			//correct trees levels?
			if (counter.terrainPercent(FAGameMap.kTileTree) > cfg.iMaxTreePercent) {
				adjusting = true;
				cfg.iLandBelow += 1;
			}
		iters -= 1;	
		} while (adjusting && iters >= 0);
		
		System.out.println("+---- Map Breakdown ----+");
		System.out.println("+ Iterations Left: " + iters);
		System.out.println("+ Water: " + counter.terrainPercent(FAGameMap.kTileWater));
		System.out.println("+ Tree: " + counter.terrainPercent(FAGameMap.kTileTree));
		System.out.println("+ Mountain: " + counter.terrainPercent(FAGameMap.kTileMountain));
		System.out.println("+ Empty: " + counter.terrainPercent(FAGameMap.kTileEmpty));
	}
	
	
	public void MakeMap(MapConfig cfg) throws FAException {

		// 0 = fault fractal, 1 = particle deposition, otherwise random rectangles
		if (cfg.iAlgorithm == MapConfig.kAlgFaultFormation) {
			MakeMapFaultFractal(cfg);
		} else if (cfg.iAlgorithm == MapConfig.kAlgParticleDeposit) {
			MakeMapParticleDeposit(cfg);
		} else {
			MakeMapRandomRects(cfg);
		}
	}


	
	/**
	 * Make a random map using the 
	 * Fault fractal Algorithm 
	 */
	public void MakeMapFaultFractal(MapConfig cfg) throws FAException {
		int longAxis = 180;
		if (120 > longAxis) {
			throw new FAException("MAP WIDTH NOT >= MAP HEIGHT");
		}
		
		FaultFractalHeightMap hmap = new FaultFractalHeightMap(longAxis, cfg.iIterations, 
																	cfg.iMinAdjust,
																	cfg.iMaxAdjust, 
																	cfg.iTerrainFactor);
		int[] heights = hmap.getHeightMap();
		
		// Must run before the conversion below, because it changes the thresholds that
		// terrainFromScale reads.
		adjustMappings(heights, cfg);
		
		// heights[i] must line up with the map's serial index i and hold at least iMapData.length
		// values.
		for(int i = 0; i < iMapData.length; i++) {
			iMapData[i] = terrainFromScale(heights[i], cfg);
		}
		
		//Now cinch off the edges, so terrain 
		//connects a little better.
		TFARect landRect = TFARect.MapRect();
		// Each pass paints the current border as water and then moves both corners. Ten passes
		// give ten nested rings of water around the edge.
		for(int i = 0; i < 10; i++) {
			landRect.BorderCallback(new FACoordCallback() {
				/**
				 * Make sure the tile is water
				 */
				public boolean handleCoord(TFACoord aCoord) {
					iMapData[aCoord.SerialIndex()] = kTileWater;
					return true;
				}
				
			});
			
			//Move rectangle into place
			landRect.iUpLeft.Move(TFACommand.kSouthEast);
			landRect.iLowRight.Move(TFACommand.kNorthWest);
		}	
	}

	/**
	 * Make a random map using the 
	 * particle deposition
	 */
	public void MakeMapParticleDeposit(MapConfig cfg) throws FAException {
		int longAxis = 180;
		if (120 > longAxis) {
			throw new FAException("MAP WIDTH NOT >= MAP HEIGHT");
		}
		
		// The fixed 1 and the 5x and 10x scaling apply only to this algorithm. The config values
		// are shared with the fault fractal generator.
		ParticleDepositionHeightMap hmap = new ParticleDepositionHeightMap(longAxis, cfg.iIterations, 
																	1,
																	cfg.iMinAdjust * 5,
																	cfg.iMaxAdjust * 10, 
																	cfg.iTerrainFactor);
		int[] heights = hmap.getHeightMap();
		adjustMappings(heights, cfg);
		
		for(int i = 0; i < iMapData.length; i++) {
			iMapData[i] = terrainFromScale(heights[i], cfg);
		}
		
		//Now cinch off the edges, so terrain 
		//connects a little better.
		TFARect landRect = TFARect.MapRect();
		for(int i = 0; i < 10; i++) {
			landRect.BorderCallback(new FACoordCallback() {
				/**
				 * Make sure the tile is water
				 */
				public boolean handleCoord(TFACoord aCoord) {
					iMapData[aCoord.SerialIndex()] = kTileWater;
					return true;
				}
				
			});
			
			//Move rectangle into place
			landRect.iUpLeft.Move(TFACommand.kSouthEast);
			landRect.iLowRight.Move(TFACommand.kNorthWest);
		}	
	}
	
	/**
	 * Random Rectangle algorithm map generation. 
	 *
	 */
	protected int[] iMapGenBuff;
	/**
	 * A field rather than a local, because the anonymous callback below reads it. It holds +1 or
	 * -1 for the current rectangle.
	 */
	byte iGenValue;
	
	public void MakeMapRandomRects(MapConfig cfg) throws FAException {
		System.out.println("Making new map...");
		
		int buffsize = TFACoord.SerialSize();
		
		iMapGenBuff = new int[buffsize];
		for(int i = 0; i < buffsize; i++ ) { iMapGenBuff[i] = 0; }
		
		//First make the shell
		TFARect landRect = new TFARect(TFARect.MapRect());
		for(int i = 0; i < 10; i++) {
			landRect.iUpLeft.Move(TFACommand.kSouthEast);
			landRect.iLowRight.Move(TFACommand.kNorthWest);
		}
		
		landRect.RangeCallback(new FACoordCallback() {
			
			/**
			 * Set the height map entries to 128
			 */
			public boolean handleCoord(TFACoord aCoord) {  
				iMapGenBuff[aCoord.SerialIndex()] = 128; 
				return true;
			} 
				
		});
		
		// Each of the 200 random rectangles raises or lowers its tiles by one. Starting from 128,
		// a net +7 reaches 135, which is mountain.
		for(int i = 0; i < 200; i++) {
			if (FALib.randBool() == true) {
				iGenValue = 1;
			} else { 
				iGenValue = -1;
			}
			
			TFARect.RandRect().RangeCallback(new FACoordCallback() {
				public boolean handleCoord(TFACoord aCoord) {
					// Clamps values to 0..255. A step that would leave that range is skipped
					// rather than applied.
					if (iMapGenBuff[aCoord.SerialIndex()] == 0 &&
						iGenValue == -1) {
						return true;
					} else if (iMapGenBuff[aCoord.SerialIndex()] == 255 &&
							    iGenValue == 1) {
						return true;
					} else {
						iMapGenBuff[aCoord.SerialIndex()] += iGenValue; 
						return true;
					}
				}
				
			});
		}
		
		
		// These thresholds are fixed and ignore cfg. buffsize must equal the length of iMapData.
		for(int i =0; i < buffsize; i++) {
			int terrain = kTileMountain;
			if (iMapGenBuff[i] < 120) {
				terrain = kTileWater;
			} else if (iMapGenBuff[i] < 130) {
				terrain = kTileEmpty;
			} else if ( iMapGenBuff[i] < 135) {
				terrain = kTileTree;
			} else {
				terrain = kTileMountain;
			}
			
			iMapData[i] = terrain;
		}
		
		iMapGenBuff = null;
		System.out.println("Done with new map!");	
	}

	
	/**
	 * Print the map to a file as a PNG image
	 *
	 * @param filename The filename to print the map to.
	 * Value of null implies a default scheme.
	 */
	public void printPNGMap(String filename) throws Exception {
		// Five pixels per tile gives a 900x600 image for 180x120 tiles. Passing true to DisplayAt
		// draws every player's mines.
		int tileSize = 5;
		BufferedImage img = new BufferedImage(tileSize * 180, 
				tileSize * 120, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		
		for(int rows = 0; rows < 120; rows++) {
			for(int cols = 0; cols < 180; cols++) {
				boolean isOval = false;
				switch(DisplayAt(new TFACoord(cols, rows), true)) {
					case kTileEmpty: g.setColor(Color.BLACK); break;
					case kTileTree: g.setColor(Color.GREEN); break;
					case kTileMountain: g.setColor(new Color(139, 101, 8)); break;
					case kTileRubble: g.setColor(Color.GRAY); break;
					case kTileWater: g.setColor(Color.BLUE); break;
					case kTileToxic: g.setColor(Color.YELLOW); break;
					case kTileTank: g.setColor(new Color(186, 85, 211)); break;
					case kTilePod: g.setColor(Color.WHITE); break;
					case kTileMine: g.setColor(Color.RED); isOval = true; break;
					case kTileLaser:  g.setColor(Color.RED); break;
					default: g.setColor(Color.BLACK); break;
				}
				
				if (isOval) { 
					g.fillOval(cols * tileSize, rows * tileSize, tileSize, tileSize);
				} else {
					g.fillRect(cols * tileSize, rows * tileSize, tileSize, tileSize);
				}
			} //for cols
		} //for rows
	
		
		File file;
		// With no filename, the first unused webout/mapsN.png from N=0 is chosen. A write failure
		// is printed, not thrown.
		if (filename == null) {
			int mapNum = 0;
			file = new File("webout/maps" + mapNum + ".png");
			while(file.exists()) {   
				file = new File("webout/maps" + (++mapNum) + ".png");
			}
		} else {
			file = new File(filename);
		}
		
		try {
			ImageIO.write(img, "png", file);
		} catch(Exception ioe) { ioe.printStackTrace(); }
	}
	
	/**
	 * Print the map to a file in ascii format
	 *
	 */
	public void printAsciiMap() throws Exception {
		// Picks the first unused webout/mapsN.html. It reads raw terrain, so items and effects are
		// not drawn, and terrains other than these four print ERR.
		int mapNum = 0;
		File mapFile = new File("webout/maps" + mapNum + ".html");
		
		while(mapFile.exists()) {   
			mapFile = new File("webout/maps" + (++mapNum) + ".html");
		}
		
		System.out.println("+ [SavedAs: maps" + mapNum + ".html]");

		System.out.println("+-----------------------+");
		
		PrintStream p = new PrintStream(new FileOutputStream(mapFile));
		p.println("<html><body><table cellspacing=0 cellpadding=0 border=0>");
		for(int rows = 0; rows < 120; rows++) {
			p.println("<tr><td nowrap>");
			for(int cols = 0; cols < 180; cols++) {
				TFAMapEntry tile = GetItem(new TFACoord(cols, rows));
			
				switch(tile.Terrain()) {
					case kTileEmpty: p.print("<img src=\"terrainEmpty.bmp\">"); break;
					case kTileTree: p.print("<img src=\"terrainTree.bmp\">"); break;
					case kTileMountain: p.print("<img src=\"terrainMountain.bmp\">"); break;
					case kTileWater: p.print("<img src=\"terrainWater.bmp\">"); break;
					default: p.print("ERR"); break;
				}
			}
			p.println("</td></tr>");
		}
		p.println("</table></body></html>");
		p.close();
	}
	
	/**
	 * Check to see if a player can actually move an item to a 
	 * new tile.  Based on tile type.
	 * @param aSrc The tile the item starts at.
	 * @param aDest The destination of the attempted move
	 * @return true if the move is allowed, false otherwise 
	 */
	protected boolean PreMoveCheck(TFAItemRef aItem, TFAMapEntry aSrc, TFAMapEntry aDest) {
		//mountain is always an automatic no-no
		switch(aDest.Terrain()) {
			// Toxic also applies radiation to the tank, even though the move is refused.
			case kTileMountain: return false;
			case kTileToxic:    iEngine.Tank(aItem).RadiationEffect(); return false;
			default: break;
		}
		
		// check whether there is a tank (1) or pod (2) on the square
		if ( aDest.Contains(TFAItemRef.kItemTank) || aDest.Contains(TFAItemRef.kItemPod)) {
			return false;
		}
		// check whether a mine (3) would go off 
		if (aDest.Contains(TFAItemRef.kItemMine)) {
			iEngine.Tank(aItem).SetMineTrigger();
			aDest.ClearItem();
		}

		// rubble only lets the tank through one time in kRubbleMoveMod
		if ( (aDest.Terrain() == kTileRubble) && (FALib.randZeroTo(kRubbleMoveMod) > 0) ) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * 
	 * Handle any post move changes, for example special tile effects 
	 * @param aItem The item moving
	 * @param aSrc The tile the item started at
	 * @param aDest The tile the item is moving to
	 * @param aDestCoord The coordinates to move to.
	 */
	public void PostMoveCheck(TFAItemRef aItem, TFAMapEntry aSrc, TFAMapEntry aDest, 
			TFACoord aDestCoord) {
		
		// A dropped item takes the tile being left, owned by the mover. ClearDropped stops it from
		// being placed again on the next move.
		int droppedItem = iEngine.Tank(aItem).Dropped();
		if (droppedItem != TFAItemRef.kItemNone) {
			aSrc.Clear(); 
			aSrc.SetItem(new TFAItemRef(aItem.iOwner, droppedItem, 0));
			iEngine.Tank(aItem).ClearDropped();
			NotifyWatchers(aSrc.AtCoord());
		}
		
		// Check first for water!
		if(aDest.Terrain() == kTileWater) {
			
			//Tank is dead, even if destroyed!
			iEngine.Tank(aItem).Kill();
			
			//Display a splash sound.
			FAPointEffect effect = new FAPointEffect(iEngine, aDestCoord, kEffectSplash, null);
			effect.AddSound(MFAUICmdHandler.kSoundSplash);
			AddEffect(effect);
		} else {
			boolean tankDead = false;
			
			//first check if he hits a mine
			if(iEngine.Tank(aItem).GetMineTrigger()) {
				tankDead = iEngine.Tank(aItem).MineEffect();
				FAPointEffect effect = new FAPointEffect(iEngine, aDestCoord, kEffectBlast, null);
				effect.AddSound(MFAUICmdHandler.kSoundMineHit);
				AddEffect(effect);
			}
				
			//a seeker on the tile destroys the tank
			if ((aDest.GetFlags() & kEffectSeeker) != 0) {
				iEngine.Tank(aItem).Kill();
				FAPointEffect effect = new FAPointEffect(iEngine, aDestCoord, kEffectBlast, null);
				AddEffect(effect);
				
				tankDead = true;
			}
				
			// Check whether the tank has reached a support station.
			if ((!tankDead) && (iEngine.Base(aItem.iOwner).IsSupplyPoint(aDestCoord))) {

				// if the player just landed on his post, tell him
				if (aItem.iOwner == iEngine.iMyPlayer) {
					iEngine.UINotify(MFAUICmdHandler.kSoundResupply, null, 0);
				}

				iEngine.Tank(aItem).Resupply();
			}
		}
	}
	
	/**
	 * Override place item so pods and mines clear the terrain beneath them
	 */
	public boolean PlaceItem(TFAItemRef aItem, TFACoord aLocation) {
		boolean result = super.PlaceItem(aItem, aLocation);
		// The terrain is cleared only when the base placement succeeded.
		if (result) {
			if (aItem.iItem == TFAItemRef.kItemPod || 
				aItem.iItem == TFAItemRef.kItemMine) {
				GetItem(aLocation).SetTerrain(kTileEmpty);
			}
		}
		return result;
	}
	
	/**
	 * Apply a phaser effect to the map. 
	 * @param aCoord
	 * @param aAllowPassThrough If true the phase can continue past the hit 
	 * location, otherwise it stops
	 */
	public boolean PhaserEffect(TFACoord aCoord, boolean aAllowPassThrough) {
		TFAMapEntry tile = GetItem(aCoord);
	
		boolean hit = false;
		
		if (tile.Terrain() == kTileMountain || tile.Terrain() == kTileToxic) {
			hit = true;
		}
		
		if (!hit) {
			// items: 1 = tank, 2 = pod, 3 = mine
			if (tile.Contains(TFAItemRef.kItemTank)) {
					hit = true; 
					iEngine.Tank(tile.Item()).PhaserEffect();
			} else if (tile.Contains(TFAItemRef.kItemPod)) {
				hit = true;
				// A shield protects the pod from removal, but the shot is still stopped.
				if ((tile.GetFlags() & kEffectShield) == 0) {
					tile.SetTerrain(kTileRubble);
					tile.ClearItem();
				}
			} else if (tile.Contains(TFAItemRef.kItemMine)) {
				// When pass-through is allowed, a mine is neither cleared nor counts as a hit.
				if (!aAllowPassThrough) {
					hit = true;
					tile.ClearItem();
				} 
			}
		}
		
		if (!aAllowPassThrough) hit = true;
		
		//check for a tree too.
		if (tile.Terrain() == kTileTree) {
			hit = true;
			tile.SetTerrain(kTileEmpty);
		}

		// A pod destroyed above is now rubble and also counts as a hit here.
		if (tile.Terrain() == kTileRubble) {
			hit = true;
		}
		
		if (hit) {
			FAPointEffect effect = new FAPointEffect(iEngine, aCoord, kEffectBlast, null);
			effect.AddSound(MFAUICmdHandler.kSoundTankShoot);
			AddEffect(effect);
		}
		
		return hit;
	}
	
	/**
	 * Utility method to get to the underlying 
	 * engine object 
	 * @return
	 */
	FAEngine Engine() {
		return iEngine;
	}
	
	/**
	 * Determine the actual graphic to display 
	 * for a specified tile 
	 * @param aLocation The location of the tile
	 * @return One of the kTile* constants
	 */
	public int DisplayAt(TFACoord aLocation) {
		return DisplayAt(aLocation, false);
	}
	
	
	/**
	 * Display the tile at a location.
	 * @param aShowAll If true, even mines which are 
	 * hidden from the user are always shown.
	 */
	public int DisplayAt(TFACoord aLocation, boolean aShowAll) {
		TFAMapEntry tile = GetItem(aLocation);
		
		int flags = tile.GetFlags();
		
		//empty, nothing on it of course so location is
		//based on the terrain type.
		if (flags != 0) {
			
			if ((flags & kEffectShield) != 0) {
				return kTileShield;
			} else if ((flags & kEffectExplosion) != 0) {
				return kTileExplosion;
			} else if ((flags & kEffectLaser) != 0) {
				return kTileLaser;
			} else if ((flags & kEffectBlast) != 0) {
				return kTileBlast;
			} else if ((flags & kEffectSeeker) != 0) {
				return kTileSeeker;
			} else if ((flags & kEffectSplash) != 0) {
				return kTileSplash;
			}
			
			return kTileEmpty;
		}
			
		TFAItemRef item = tile.Item();
		if (item.iItem != TFAItemRef.kItemNone) {
			int tempItem = item.iItem;
			// item 3 is a mine
			if (!aShowAll && tempItem == TFAItemRef.kItemMine) {	
				//ok default is show it.  Unless allShowl is false and
				//this doesnt belong to us - which means dont show it.
				if (item.iOwner != Engine().PlayerID()) {
					tempItem = TFAItemRef.kItemNone;
				}
			}
			
			//Determine who owns what 
			switch (tempItem) {
			case TFAItemRef.kItemTank: return kTileTank;
			case TFAItemRef.kItemPod: return kTilePod;
			case TFAItemRef.kItemMine: return kTileMine;
			default:  return FAGameMap.kTileEmpty;
			}
		} else {
			// Resupply is shown only on empty terrain at the local player's supply points.
			if (tile.Terrain() == kTileEmpty && 
				Engine().Base(Engine().PlayerID()).IsSupplyPoint(aLocation)) {
				return kTileResupply;
			} else {
				int disp = tile.Terrain();
				return disp;
			}
		}
	}
	
}
