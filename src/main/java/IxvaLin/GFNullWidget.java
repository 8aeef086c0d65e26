package IxvaLin;

import gameframe.graphics.widgets.GFWidget;

/**
 * The null widget displays nothing.  Intended
 * to be a placeholder in layout screens.
 * 
 */
public class GFNullWidget extends GFWidget {
	
	/**
	 * Do nothing.
	 */
	public void draw() {
		// do nothing.
	}
}
