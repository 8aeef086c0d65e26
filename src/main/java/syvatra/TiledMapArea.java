package syvatra;

import DraraVo.Engine.FACoordCallback;
import DraraVo.Engine.FAEngine;
import DraraVo.Engine.FAException;
import DraraVo.Engine.MFAMapWatcher;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFARect;

import IxvaLin.BitmapStore;
import IxvaLin.GFViewManager;

import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.widgets.GFWidget;

/**
 * TiledMapArea is a simple GFWidget descendant which renders the engine's map
 * around an origin coordinate using the terrain tile set.
 * This widget uses the DisplayAt method of the map to retrieve the tile which should
 * be used in rendering the specified position.  Because of this, terrain and map contents can
 * be overlaid on this map.
 */
public class TiledMapArea extends GFWidget implements MFAMapWatcher 
{
  protected FAEngine iGameEngine;
  protected TFARect iMapRange;
  protected CloneableBitmap[] iTiles;
  protected int[] iTileMap;
  protected int iHeight; // In tiles
  protected int iWidth;   // In tiles
  protected int iImageWidth;
  protected int iImageHeight;
  /**
   * Starts inactive, so no draw is requested until setActive(true).
   */
  protected boolean iActive = false;
  /**
   * Set when a cell is refilled and cleared by draw, so ChangeComplete redraws only after a real
   * change.
   */
  protected boolean iDirty;

  /**
   * Create a new TileWidget given an engine to work backwards to a map,
   * the dimensions of the map in tiles, and the coordinate to center on.
   * The terrain tiles are loaded from the shared bitmap store.
   */
  public TiledMapArea(FAEngine aEngine, int tileWidth, int tileHeight, TFACoord aOrigin) 
      throws FAException
  {
    iGameEngine = aEngine;

    // Attempt to load graphics
    try {
      iTiles = BitmapStore.SHARED_INSTANCE.
            loadBitmapArray("bitmapArrayTerrain", 40,40,true);
    } catch (Exception e){
      throw new RuntimeException("Error creating TileWidget: " + e.toString());
    }

    // Determine the "dimensions" of the object
    iHeight = tileHeight;
    iWidth = tileWidth;
    // Row-major grid of tile indices; unfilled cells default to 0, the first tile image.
    iTileMap = new int[iHeight*iWidth];

    // Determine information about the tiles in play
    iImageHeight = iTiles[0].getHeight();
    iImageWidth = iTiles[0].getWidth();
    
    // Center the view on the given origin
    setOrigin(aOrigin);
  }

  public int getRows() { return iHeight; }
  public int getColumns() { return iWidth; }

  /**
   * Calculate the array index of the specified tile.
   * @param x tile X (column number) to find
   * @param y tile Y (row number) to find
   */
  protected int getIndex(int x, int y) { return y * iWidth + x; }

  /**
   * Set a particular tile's contents to a particular tile
   * @param x tile X (column number) to find
   * @param y tile Y (row number) to find
   * @param tile index of the tile image to use
   */
  public void setTile(int x, int y, int tile) 
  {
      // Out-of-grid cells and tile indices of iTiles.length or more are dropped and the cell keeps
      // its old value, so range corners outside the widget cost nothing.
      if( x>=0 && x<iWidth && y>=0 && y<iHeight && tile<iTiles.length )
          iTileMap[getIndex(x,y)] = tile;
  }

  public void setActive(boolean status)
  { boolean wasInactive = !iActive;
    iActive = status;
    // A draw is requested only on the switch from inactive to active, not on repeated calls.
    if (iActive && wasInactive) GFViewManager.instance().requestDraw(); }

  /**
   * Render the contents of ourselves
   */
  public void draw() 
  {
    for (int y = 0; y < iHeight; y++)
      for (int x = 0; x < iWidth; x++)
          iTiles[iTileMap[getIndex(x,y)]].drawTo(m_x+(iImageWidth*x),
                                               m_y+(iImageHeight*y));
    iDirty = false;
  }
  
  /**
   * With 9 columns and origin x=20, halfWidth is 4 and the range runs from x=16 to x=24.
   */
  public void setOrigin(TFACoord aOrigin)
  {
    TFACoord UL = new TFACoord(aOrigin);
    TFACoord BR = new TFACoord(aOrigin);
    int halfWidth = getColumns() / 2;
    int halfHeight = getRows() / 2;
    
    // Compute the corners of the visible range
    UL.iX -= halfWidth;
    UL.iY -= halfHeight;
    BR.iX += halfWidth;
    BR.iY += halfHeight;
    
    setMapArea( new TFARect(UL, BR));
  }
  
  public void setMapArea(TFARect aRect)
  {
    // Subscribe to map changes the first time a range is set
    if (iMapRange== null) iGameEngine.Map().Subscribe(this);
    iMapRange = aRect;
    
    // Walk the specified MFARect, and fill every element into the local store
    try 
    {
      iMapRange.RangeCallback(new FACoordCallback() 
      {
        public boolean handleCoord(TFACoord aCoord) {
            TiledMapArea.this.fillCoord(aCoord);
            return true;
          };
      });
      
      // Force a redraw if we've been set as active and we're being reinitialized
      if (iActive) GFViewManager.instance().requestDraw();
    } catch (FAException e) { System.out.println(e.toString()); }  

  }
  
  /**
   * fillCoord takes a TFACoord which is presumed to be a subcoordinate of iMapRange,
   * fills our tile map with its value.
   */
  public void fillCoord(TFACoord aCoord)
  {
    // DisplayAt gives the combined terrain and contents tile for the coordinate.
    int gridTile = iGameEngine.Map().DisplayAt(aCoord);

    // Convert to a local coord within the range
    int dispx = aCoord.iX - iMapRange.iUpLeft.iX;
    int dispy = aCoord.iY - iMapRange.iUpLeft.iY;
    setTile(dispx, dispy, gridTile);
    iDirty = true;
  }
  
  /**
   * Handle notification that a change has been made to the grid in the specified
   * location by filling it into our data store.
   * @param aCoord The coordinate which changed.
   */
  public void NotifyGridChange(TFACoord aCoord)
  { if( iMapRange.Contains(aCoord)) fillCoord(aCoord); }

  /**
   * Handle notification that the change to the map grid is complete by scheduling
   * a new draw cycle.
   */
  public void ChangeComplete() 
  { if (iActive && iDirty) GFViewManager.instance().requestDraw(); }

  /**
   * Finalize our object by nuking our tile and tilemap references.
   */
  public void finalize()
  {
     super.finalize();

     // Unsubscribe, so we're not notified on the status of something that's deleted.
     iGameEngine.Map().UnSubscribe(this);

     iTiles = null;
     iTileMap = null;
  }

  /**
   * Return a human-readable representation of this object.
   */
  public String toString() {
      return super.toString() + " Tile widget.";
  }
}
