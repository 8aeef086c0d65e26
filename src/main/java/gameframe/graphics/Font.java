package gameframe.graphics;

import gameframe.core.ByteString;

/**
 * A bitmap font that draws text to the back buffer.
 */
public interface Font {
	public void drawTo(String text, int x, int y);

	public void drawTo(ByteString text, int x, int y);

	/** Draws one letter, given by its code 0-255. */
	public void drawTo(int letter, int x, int y);

	/** Returns the width of one letter, given by its code 0-255. */
	public int getLetterWidth(int letter);

	public int getLetterHeight();

	public int getMaxLetterWidth();

	public int getTextWidth(String text);
}
