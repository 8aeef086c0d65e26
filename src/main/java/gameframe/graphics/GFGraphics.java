package gameframe.graphics;

import java.awt.Color;

/**
 * Simple drawing operations on the back buffer or on a drawable bitmap.
 */
public interface GFGraphics {
	public void setColor(Color color);

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawRect(int x, int y, int width, int height);

	public void fillRect(int x, int y, int width, int height);
}
