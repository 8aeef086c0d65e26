package IxvaLin;

/**
 * A scrollable interface used in conjunction with the GFScroller class
 * to create scrolling widgets with up/down arrows, for example a virtual
 * list box
 * 
 * 
 */
public interface GFScrollable {
	/**
	 * Returns the height in pixels of the scrolled area
	 * 
	 * @return the height in pixels
	 */
	public int scrollHeight();

	/**
	 * Returns the width in pixels of the scrolled area
	 * 
	 * @return the width in pixels
	 */
	public int scrollWidth();
	
	/**
	 * Indicates if orientation is horizontal (left-right),
	 * otherwise it is up-down.
	 * 
	 * @return true if orientation is horizontal
	 */
	public boolean isHorizontal();

	/**
	 * Returns the number of items that could still be scrolled 
	 * towards the top
	 * 
	 * @return the number of above
	 */
	public int linesAbove();
	
	/**
	 * Returns the number of items that could still be scrolled
	 * towards the bottom
	 * 
	 * @return the number of below
	 */
	public int linesBelow();

	
	/**
	 * Scrolls this drawable DOWN by the given number of items (-1 to scroll up).
	 * 
	 * @param items the number of items to scroll
	 */
	public void scroll(int items); 
}
