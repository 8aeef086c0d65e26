package IxvaLin;

import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A scrollable list of data elements, laid out horizontally or vertically.
 * Each element is drawn by a ListItemDrawer, either in its normal or in its
 * active state.
 */
 

public class GFListWidget extends GFActiveWidget implements MouseMotionListener,GFScrollable {
	
	private List iDataElements;
	private int iMaxShown, iTopIndex, iActive;
	private ListItemDrawer iDrawer;
	private boolean iHorizontal, iCanActivate, iClickToActivate;
	
	/**
	 * Creates a list widget that shows at most aMaxToShow elements of aData.
	 */
	 
	public GFListWidget( int aMaxToShow, List aData, ListItemDrawer aDrawer, boolean aHorizontal,
			boolean aCanActivate, boolean aClickToActive ) {
		
		iDataElements = aData;
		iMaxShown = aMaxToShow;
		iTopIndex = 0;
		// -1 means no element is active.
		iActive = -1;
		
		iDrawer = aDrawer;
		
		if( aHorizontal ) {
			
			// The widget size is the item size times the shown count, e.g. 3 items of 40 pixels
			// give 120.
			m_width = iDrawer.getWidth() * iMaxShown;
			m_height = iDrawer.getHeight();
			
		} else {
			
			m_width = iDrawer.getWidth();
			m_height = iDrawer.getHeight() * iMaxShown;
			
		}
			
		
		// Motion events let the active element follow the mouse.
		if (m_mouse != null) m_mouse.addMouseMotionListener( this );
		iHorizontal = aHorizontal;
		iCanActivate = aCanActivate;
		iClickToActivate = aClickToActive;
		
	}
	
	public static GFListWidget makeSimpleTextWidget( String aMessage, Font aFont, int aWidth ) {
		
		String[] splitMsg = GFTextSplit.wrapSplit(aMessage,aFont,aWidth);
		List splitList = new ArrayList( splitMsg.length );
		
		for( int i = 0; i < splitMsg.length; i++ ) {
			
			// Null entries from the split are skipped.
			if( splitMsg[i] != null ) splitList.add( splitMsg[i] );
			
		}
		
		ListItemDrawer drawer = new SimpleTextDrawer( aFont, 12, aWidth, false );
		// Shows every line at once, vertical, with no activation.
		GFListWidget textList = new GFListWidget( splitList.size(), splitList, drawer, false, false, false );
		
		return textList;
		
	}
	
	/**
	 * Returns the index of the active row of the list ([0,N> or -1 if none).
	 */
	 
	public int activeIndex() {
		
		return iActive;
		
	}
	
	public void setActiveIndex( int aIndex ) {
		
		iActive = aIndex;
		
	}
	
	public void setData( List aList ) {
		
		iDataElements = aList;
		
		// New data resets selection and scrolling, as old indices may not fit it.
		iActive = -1;
		iTopIndex = 0;
		
		GFViewManager.instance().requestDraw();
		
	}
	
	/**
	 * Returns the active data object, or null if none
	 * is active.
	 */
	 
	public Object getActiveObject() {
		
		if( iActive >= 0 )
			return iDataElements.get(iActive);
		else
			return null;
		
	}

	/**
	 * Sets the maximum elements to show, and resizes the
	 * widget to match.
	 */
	 
	public void setMaxShown( int aMax ) {
	
		iMaxShown = aMax;
		
		if( iHorizontal ) {
		
			m_width = iDrawer.getWidth() * iMaxShown;

		} else {
		
			m_height = iDrawer.getHeight() * iMaxShown;

		}
	}
	
	private int mapToIndex( int x, int y ) {
		
		int index;
		
		if( iHorizontal ) {

			int offset = (x - m_x);
			// Turns a pixel offset into a row: with rows 20 pixels high an offset of 45 gives row
			// 2 plus iTopIndex.
			index = (offset / iDrawer.getWidth()) + iTopIndex;

		} else {

			int offset = (y - m_y);
			index = (offset / iDrawer.getHeight()) + iTopIndex;

		}
		
		// Positions past the last element, e.g. on empty rows of a short list, give -1.
		if( index < iDataElements.size() ) {
			
			return( index ); 
			
		}
		else
			return -1;
					
	}
	
	/**
	 * Activates the element under the mouse, unless elements are
	 * only activated by clicking.
	 */

	public void mouseMoved( MouseEvent e ) {
	
		if( ! m_fEnabled )
			return;
		
		// In click-to-activate mode hovering never changes the active element.
		if( iClickToActivate )
			return;
				
			if( isInside( e.getX(), e.getY() ) ) {

				iActive = mapToIndex( e.getX(), e.getY() );			
				
				/**
				 * Request a redraw so the highlight follows the mouse.
				 */
				 
				 GFViewManager.instance().requestDraw();
						
			} else 
				iActive = -1;				
					
	}
	
	
	
	public void mouseDragged( MouseEvent e ) {

		if( ! m_fEnabled )
			return;
			
		if( iClickToActivate )
			return;
				
		if( isInside( e.getX(), e.getY() ) ) {

			iActive = mapToIndex( e.getX(), e.getY() );

	 	} else 
			iActive = -1;		
		
	}

	/**
	 * Activates the clicked element and fires an action event with
	 * the y-coordinate of the click as action command.
	 */

	public void mousePressed( MouseEvent e ) {

		if( ! m_fEnabled )
			return;
			
		if( ! iCanActivate )
			return;
			
		if( isInside( e.getX(), e.getY() ) ) {

			iActive = mapToIndex( e.getX(), e.getY() );
									
			if( iActive >= 0 ) {
			
				// The action command carries the click's y-coordinate, not the index.
				setActionCommand( Integer.toString( e.getY() ) );
					
					doClick();

			}

			GFViewManager.instance().requestDraw();

	 	} else if( ! iClickToActivate )
			iActive = -1;
			
	}
	


	public void mouseReleased( MouseEvent e ) {
	}
	
	/**
	 * Fires the action event for a click.
	 */
	 
	protected void doClick() {
		
			fireActionPerformed();

	}

	/**
	 * Used to draw the visible elements.
	 */

	public void draw() {
	
		int x = m_x;
		int y = m_y;
		
		int start = iTopIndex;
		int end = iTopIndex+iMaxShown-1;
		int lastI = iDataElements.size()-1;
		
		// Example: top 5, 4 shown and 7 elements give end min(8, 6) = 6.
		if( end > lastI )
			end = lastI;
		
		for( int i = start; i <= end; i++ ) {
						
			if( (i) == iActive ) {

				iDrawer.drawActive(iDataElements.get(i),x,y);
				
			} else {
		
					iDrawer.drawNormal(iDataElements.get(i),x,y);

			}			
						
			
			if( iHorizontal )
				x += iDrawer.getWidth();
			else
				y += iDrawer.getHeight();

		}

        // The focus is drawn after the items, on top of them.
        super.drawFocus();

	}
	
	private int lastTopIndex() {
		
		int lastI = iDataElements.size()-1;
		
		// Example: 10 elements with 4 shown give a last top index of 6; lists that fit give 0.
		if( lastI >= iMaxShown )
			return lastI-iMaxShown+1;
		
		return 0;
		
	}

	public int linesAbove() {
		
		return iTopIndex;
					
	}
	
	public int linesBelow() {
		
		// Example: 10 elements, top 3 and 4 shown leave 3 below.
		int below = iDataElements.size() - linesAbove() - iMaxShown;
		
		if( below < 0 )
			return 0;
		else
			return below;

	}
	
	public void scroll( int aDirection ) {

		iTopIndex += aDirection;
		
		// Scrolling is clamped to the range 0 to lastTopIndex.
		if( iTopIndex < 0 ) {
			iTopIndex = 0;
		} else {
			
			int lastPossible = lastTopIndex();		
			
			if( iTopIndex > lastPossible )
				iTopIndex = lastPossible;
				
			
		}
		
		GFViewManager.instance().requestDraw();
		
	}
	
	public int scrollHeight() {
		
		return getHeight();
		
	}

	public int scrollWidth() {
		
		return getWidth();
		
	}
	
	public boolean isHorizontal() {
		return iHorizontal;
	}

	public void finalize() {
	
			super.finalize();
									
	}

	public String toString() {

		return super.toString() + " GCList widget (" + m_actionEvent.getActionCommand() + ")";

	}

}
