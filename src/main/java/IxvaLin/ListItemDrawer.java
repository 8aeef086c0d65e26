package IxvaLin;

/**
 * Required interface for object to be
 * drawn via GFListWidget
 */
public interface ListItemDrawer
	{
	/**
	 * These are used by GFListWidget. drawActive draws the active item, and drawNormal draws the
	 * others.
	 */
	int getHeight();
	int getWidth();
	void drawNormal(Object aItem, int aX, int aY);
	void drawActive(Object aItem, int aX, int aY);
	}
