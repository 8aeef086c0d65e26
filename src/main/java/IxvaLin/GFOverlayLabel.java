package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;

/** Provides an extension to GFLabel which can percentage-draw
 * a bitmap on top of the background */
public class GFOverlayLabel extends GFLabel {
	/** the image to clipTo */
	private Bitmap m_fillBackground;

	/** the percent to fill the overlay */
	private float m_fillPercent;
	
	/** Is this label vertical */
	private boolean m_vertical;

	/** Constructs new label. */
	public GFOverlayLabel(String aText, Font aFont, Bitmap aBg, Bitmap aFill, boolean aVertical)
	{
		super(aText,aFont,aBg);
		m_fillBackground = aFill;
		m_fillPercent = 0;
		m_vertical = aVertical;
	}

	/**
	 * Sets the progress percent of the overlayed image
	 * 
	 * @param aPercent
	 *            the percent to the amount of the overlayed image to show
	 */
	public void setFillPercent(float aPercent)
	{
		m_fillPercent = aPercent;
	}

	/**
	 * Sets the overlay to a new graphic
	 * 
	 * @param aFill
	 *            the new overlay image
	 */
	public void setFillBitmap(Bitmap aFill)
	{
		m_fillBackground = aFill;
	}

	/** Draws label. */
	public void draw()
	{
		int x;
		Font font = m_normalFont;

		Bitmap background = m_normalBackground;
		if (background != null) {
			background.drawTo(m_x,m_y);
		}
		// The fill is clipped to a fraction of its own size from the label's top-left corner. On a
		// 200-pixel-wide fill, 0.4 shows the left 80 pixels, and 1.0 shows all of it.
		if (m_fillBackground != null) {
			// Horizontal labels cut the width. Vertical ones cut the height from the top down.
			if (!m_vertical)
				m_fillBackground.clipTo(m_x, m_y, (int)(m_fillBackground.getWidth() * m_fillPercent), m_fillBackground.getHeight());
			else
				m_fillBackground.clipTo(m_x, m_y, m_fillBackground.getWidth(), (int)(m_fillBackground.getHeight() * m_fillPercent));
		}

		x = m_x + m_textCenteringXOffset;
		// Text is drawn last so it stays above the background and the fill.
		font.drawTo(m_text,x,m_y+m_textCenteringYOffset + m_textVerticalAdjust);
	}
}
