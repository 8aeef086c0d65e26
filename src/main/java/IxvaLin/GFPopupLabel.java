package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

/**
 * This class creates a label that is only shown while the mouse
 * is over it.
 */
public class GFPopupLabel extends GFActiveWidget implements MouseMotionListener
{
	/** Text to draw. */
	protected String m_text;

	/** Font to draw label with. */
	protected Font m_normalFont;

	/** Normal background. */
	protected Bitmap m_normalBackground;
	
	/** Offset for centering text horizontally */
	protected int m_textCenteringXOffset = 0; // MAGIC NUMBER
	
	/** Offset for centering text vertically */
	protected int m_textCenteringYOffset = 0; // MAGIC NUMBER
	
	/** Provides additional vertical adjustment on top of the bin packing */
	protected int m_textVerticalAdjust = 0;

	protected boolean m_underline = false;

	/** true while the mouse is over the label */
	boolean m_inside = false;
	
	/** Constructs a new label using given args. */
	public GFPopupLabel(String aText, Font aFont, Bitmap aBg)
	{
		m_normalFont = aFont;
		m_normalBackground = aBg;
		
		setLabel(aText);
		// Without this listener m_inside never becomes true and nothing is ever drawn.
		if (m_mouse != null) m_mouse.addMouseMotionListener(this);
	}
	
	/**
	 * Sets the text for the label and recomputes its size and centering.
	 * 
	 * @param aText
	 *            the new text to use
	 */
	public void setLabel(String aText)
	{
		m_text = aText;
		
		if (m_normalBackground != null) {
			// A 100-pixel background with 60-pixel text gives an offset of 20. Text wider than the
			// background gives a negative offset.
			m_textCenteringXOffset = (m_normalBackground.getWidth() - m_normalFont.getTextWidth(aText)) / 2; // MAGIC NUMBER
			m_textCenteringYOffset = (m_normalBackground.getHeight() - m_normalFont.getLetterHeight()) / 2; // MAGIC NUMBER
			m_width = m_normalBackground.getWidth();
			m_height = m_normalBackground.getHeight();
		} else {
			// With no background, the size fits the text, with one pixel above and one below.
			m_textCenteringXOffset = 0;
			m_textCenteringYOffset = 1; // MAGIC NUMBER
			m_width = m_normalFont.getTextWidth(aText);
			m_height = m_normalFont.getLetterHeight() + 2; // MAGIC NUMBER
		}
	}
	

	/**
	 * Sets this label to be underlined
	 */
	public void setUnderlined(boolean value)
	{
		m_underline = value;
	}
	
	/**
	 * Sets the background bitmap for the label.
	 * 
	 * @param aBmp
	 *            the new background bitmap
	 */
	public void setBitmap(Bitmap aBmp)
	{
		m_normalBackground	= aBmp;
		// Size and centering depend on the background, so they must be recomputed.
		setLabel(m_text); // have to reset the size/centering thing
	}
	
	
	/**
	 * Sets a vertical adjustment for the label's text
	 */
	public void setVerticalAdjust(int aVal)
	{
		m_textVerticalAdjust = aVal;
	}

	/** Draws label. */
	public void draw()
	{
		// m_inside changes only on mouse motion, so the label keeps its last state until the mouse
		// moves again.
		if (m_inside) {
			int x;
			Font font = m_normalFont;
	
			Bitmap background = m_normalBackground;
			if (background != null) {
				background.drawTo(m_x,m_y);
			}
	
			x = m_x + m_textCenteringXOffset;
			font.drawTo(m_text,x,m_y+m_textCenteringYOffset + m_textVerticalAdjust);

			if (m_underline) {
				GFGraphics g = GameFrame.getGraphicsEngine().getBackbufferGraphics();
				g.setColor(Color.WHITE);
				// The underline sits 10 pixels below the text top. With a background, it runs one
				// pixel past each end of the centred text, because the right end mirrors the left
				// offset.
				g.drawLine(m_x + m_textCenteringXOffset - 1, m_y + m_textCenteringYOffset + m_textVerticalAdjust + 10,
						   m_x + m_width   - m_textCenteringXOffset + 1, m_y + m_textCenteringYOffset + m_textVerticalAdjust + 10);
			}
		}	
		// otherwise don't show anything at all
	}

	/** Do nothing. */
	public void mouseDragged(MouseEvent event) {}
	
	public void mouseMoved(MouseEvent event) {
		// Tested against this widget's own bounds, which setLabel sizes to the background or the
		// text.
		if (isInside(event.getX(), event.getY())) m_inside = true;
		else m_inside = false;
	}
	
	/**
	 * Releases the mouse listener and the text.
	 */
	public void finalize()
	{
		m_mouse.removeMouseListener(this);
		m_text = null;
		super.finalize();
	}
	
	/**
	 * Returns text.
	 * 
	 * @return the text representation of this widget.
	 */
	public String toString()
	{
		return super.toString() + " Label widget.";
	}
}
