package gameframe.graphics;

import java.awt.Color;

/**
 * Simple drawing operations on the back buffer or on a drawable bitmap.
 */
public interface GFGraphics {
	public void setColor(Color color);

	public Color getColor();

	public void drawLine(int x1, int y1, int x2, int y2);

	public void drawPixel(int x, int y);

	public void drawRect(int x, int y, int width, int height);

	public void fillRect(int x, int y, int width, int height);

	public void drawOval(int x, int y, int width, int height);

	public void fillOval(int x, int y, int width, int height);

	public void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3);

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3);
}
