package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.widgets.GFButton;

import java.awt.event.MouseEvent;

/*
 * Like a GFButton but with the addition of a label bitmap over-layed at the top.
 *
 * Throw 5 bitmaps at this button's constructor and it creates a traditional clickable button with an icon.
 *
 * @see GFButton
 */

public class GFBigIconButton extends GFButton
{
    protected Bitmap iLabel; // Label drawn over the button

    public GFBigIconButton(Bitmap normal, Bitmap rollover, Bitmap pressed, Bitmap disabled, Bitmap aLabel)
    {
	super(normal,rollover,pressed,disabled);
	iLabel = aLabel;
	// Big icon buttons never take keyboard focus.
	setFocusable(false);
    }

    public void draw()
    {
	// The label is drawn after the button face so it stays on top, at the button's top-left
	// corner.
	super.draw();
	//Draw the label over the button image
	iLabel.drawTo(m_x,m_y);
    }

    public void mouseMoved(MouseEvent event)
    {
	if (!m_fEnabled)
	{
	    return;
	}

	// The rollover sound plays only on the transition into rollover, detected by the current
	// bitmap. Moving while pressed also switches to rollover and plays it.
	if (isInside(event.getX(), event.getY()))
        {
	    //If button is changing states
	    if (m_currentBitmap != m_rolloverBitmap)
	    {
		//Play rollover sound when we change to rollover state
		PluginManager.getSound().guiEvent(SoundPlugin.kMouseOverButton);

		m_currentBitmap = m_rolloverBitmap;
	    }
        }
        else
        {
	    m_currentBitmap = m_normalBitmap;
	}
    }	

    /**
     * The click sound plays before listeners are notified.
     */
    protected void doClick()
    {
        //Button clicked - play click sound.
        PluginManager.getSound().guiEvent(SoundPlugin.kMousePressButton);
        fireActionPerformed();
    }

}
