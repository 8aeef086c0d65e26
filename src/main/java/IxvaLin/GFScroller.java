package IxvaLin;

import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Combines two GFEnhancedButtons into a set of scrolling arrows
 * to be used with a GFListWidget.  The top button scrolls the list
 * by -1 and the bottom button by 1.  The ArrowButtons
 * must have their own bitmap already loaded and not rely on 
 * external methods to be provided for them.
 * 
 * 
 */
public class GFScroller extends GFActiveWidget {
	protected GFListWidget iLinkedWidget;
	protected GFEnhancedButton iTopButton;
	protected GFEnhancedButton iBottomButton;
	
	/**
	 * Combines the two provided buttons into a scrollable element for
	 * the given scrollable object.  If linked widget is horizontal, then
	 * the top and bottom buttons are to the left and right of linked
	 * widget respectively.  Otherwise, both are placed to the right of the
	 * linked widget, at its top and bottom respectively.
	 * The ArrowButtons must have their own bitmap already loaded and not 
	 * rely on external methods to be provided for them.
	 * 
	 * @param aBox the box to scroll
	 * @param aTop, aBottom the buttons to control the scroll, where top is up
	 */
	public GFScroller(GFListWidget aBox, GFEnhancedButton aTop, GFEnhancedButton aBottom) {
		this(aBox, aTop, aBottom, null, null, 0, 0);
	}
	
	/**
	 * Creates a scroller using the given layout view and root name.  aScrollUpSub
	 * corresponds to the scrollUp button and aScrollDownSub to the scrollDown button.
	 * Button locations in this case are taken relative to the linked widget's position.
	 * 
	 * @param aBox
	 * @param aTop
	 * @param aBottom
	 * @param aView
	 * @param aMainId
	 * @param aScrollUpSub
	 * @param aScrollDownSub
	 */
	public GFScroller(GFListWidget aBox, GFEnhancedButton aTop, GFEnhancedButton aBottom, GFView aView, String aMainId, int aScrollUpSub, int aScrollDownSub) {
		iLinkedWidget = aBox;
		iTopButton = aTop;
		iBottomButton = aBottom;
		
		// Both orientations assume the bottom button is as wide as the top one.
		if (iLinkedWidget.isHorizontal()) {
			// The width covers the list plus one button on each side.
			m_width = iLinkedWidget.scrollWidth() + (aTop.getWidth() * 2);
			m_height = iLinkedWidget.scrollHeight();
			if (aView == null) {
				// Top arrow sits 1 pixel left of the list and bottom arrow 1 pixel past its
				// scrolled width, both level with its top.
				iTopButton.setLocation(iLinkedWidget.getX() - iTopButton.getWidth() - 1, iLinkedWidget.getY());
				iBottomButton.setLocation((iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 1), iLinkedWidget.getY());
			}
		} else {
			// Vertically, this widget spans only the arrow column, not the list.
			m_width = aTop.getWidth();
			m_height = iLinkedWidget.scrollHeight();
			if (aView == null) {
				// Arrows sit 3 pixels right of the list. The bottom arrow's lower edge lines up
				// with the list's scrolled bottom.
				iTopButton.setLocation(iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 3, iLinkedWidget.getY());
				iBottomButton.setLocation(iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 3, iLinkedWidget.getY() + iLinkedWidget.scrollHeight() - iBottomButton.getHeight());
			}
		}
		
		// Place the arrows from the layout insets, relative to the linked widget
		if (aView != null) {
			// Layout insets replace the default placement. They are measured from the list's
			// position at construction, and aMainId with both sub ids must resolve in the layout.
			WidgetLayout.LayoutInset inset;

			inset = aView.iLayout.SubInset(aMainId, aScrollUpSub);
			iTopButton.setLocation(iLinkedWidget.getX() + inset.iX, iLinkedWidget.getY() + inset.iY);
			
			inset = aView.iLayout.SubInset(aMainId, aScrollDownSub);
			iBottomButton.setLocation(iLinkedWidget.getX() + inset.iX, iLinkedWidget.getY() + inset.iY);
		}
		
		// Top scrolls by -1 (up) and bottom by 1 (down).
		iTopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iLinkedWidget.scroll(-1);
			}
		});
		
		iBottomButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iLinkedWidget.scroll(1);
			}
		});
	}

	/**
	 * Draws this scroller, just delegating to the individual enhanced
	 * buttons actually drawing themselves
	 */
	public void draw() {
		// Enabled state is recomputed on every draw, so the arrows disable at either end without
		// any other notification.
		iTopButton.setEnabled(iLinkedWidget.linesAbove() > 0);
		iBottomButton.setEnabled(iLinkedWidget.linesBelow() > 0);
		iTopButton.draw();
		iBottomButton.draw();
	}

	/**
	 * Keeps this object consistent with the linked widget as the linked
	 * widget is moved around
	 */
	public void forceLinkedPosition() {
		// Reapplies the default offsets, even for a scroller first placed from layout insets.
		if (iLinkedWidget.isHorizontal()) {
			m_width = iLinkedWidget.scrollWidth() + (iTopButton.getWidth() * 2);
			m_height = iLinkedWidget.scrollHeight();
			iTopButton.setLocation(iLinkedWidget.getX() - iTopButton.getWidth() - 1, iLinkedWidget.getY());
			iBottomButton.setLocation((iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 1), iLinkedWidget.getY());
		} else {
			m_width = iTopButton.getWidth();
			m_height = iLinkedWidget.scrollHeight();
			iTopButton.setLocation(iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 3, iLinkedWidget.getY());
			iBottomButton.setLocation(iLinkedWidget.getX() + iLinkedWidget.scrollWidth() + 3, iLinkedWidget.getY() + iLinkedWidget.scrollHeight() - iBottomButton.getHeight());
		}
	}
}
