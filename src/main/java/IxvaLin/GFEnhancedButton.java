package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * GFEnhancedButton extends GFActiveWidget and is an enhanced button that
 * handles rollover and mouse drags
 *
 */
public class GFEnhancedButton extends GFActiveWidget implements MouseMotionListener
{
	// Bitmap to use depending on current state of button
	protected Bitmap m_currentBitmap;		// Current bitmap for button
	protected Bitmap m_normalBitmap;		// Up bitmap
	protected Bitmap m_rolloverBitmap;		// Highlighted bitmap
	protected Bitmap m_pressedBitmap;		// Pressed bitmap
	protected Bitmap m_disabledBitmap;		// Disabled bitmap

	// Flag if we entered rollover yet for sound effect.
	protected boolean m_isInside = false;

	/**
	 * When this is false, starting and stopping the repeat timer do nothing.
	 */
	protected boolean m_repeatEnable = true ;

	//Methodology to re-click the button while the button is held down
	Timer iRepeatClickTimer;

    public GFEnhancedButton(Bitmap normal, Bitmap rollover, Bitmap pressed, Bitmap disabled, boolean repeat)
    {
        this(normal, rollover, pressed, disabled);

        //Set the repeat state
        m_repeatEnable = repeat;
    }

	public GFEnhancedButton(Bitmap normal, Bitmap rollover, Bitmap pressed, Bitmap disabled)
    {
        // Set current bitmap and other bitmaps
        m_currentBitmap = normal;
        m_normalBitmap = normal;
        m_rolloverBitmap = rollover;
        m_pressedBitmap = pressed;
        m_disabledBitmap = disabled;

        // Bounds come from the normal bitmap only.
        m_width = normal.getWidth();
        m_height = normal.getHeight();

        // Listen to mouse motion events
        if (m_mouse != null) m_mouse.addMouseMotionListener(this);
    }

	/**
	 * Called when the mouse is moved over the button. This method will check if the mouse
	 * pointer is inside the bounds of the button.
	 *
	 * @param event	Mouse moved event information
	 */
	public void mouseMoved(MouseEvent event)
	{
		if (!m_fEnabled)
		{
			return;
		}

		// Check if mouse inside of button
		if (isInside(event.getX(), event.getY()))
		{
			//If we weren't inside already and are now, then play the RollOver sound.
			if (!m_isInside)
			{
				// This flag makes the rollover sound play once per entry rather than on every
				// move.
				m_isInside = true;
				PluginManager.getSound().guiEvent(SoundPlugin.kMouseOverButton);
			}
			// Set current bitmap as highlighted image
			m_currentBitmap = m_rolloverBitmap;
		}
		else
		{
			m_isInside = false;
			// Otherwise, normal bitmap
			m_currentBitmap = m_normalBitmap;
		}
	}

	/**
	 * Called when the mouse is dragged over the button. This method will check if the mouse
	 * pointer is inside the bounds of the button.
	 *
	 * @param event	Mouse moved event information
	 */
	public void mouseDragged(MouseEvent event)
	{
		if (!m_fEnabled)
		{
			return;
		}

		// Check if dragging inside button
		if (isInside(event.getX(), event.getY()))
		{
			// Set current bitmap as pressed image
			m_currentBitmap = m_pressedBitmap;
		}
		else
		{
			// Otherwise, normal bitmap
			m_currentBitmap = m_normalBitmap;
		}
	}

	/**
	 * Call this to force the state of the button.
	 *
	 * @param fEnabled   	Flag whether the button should be enabled
	 */
    public void setEnabled(boolean fEnabled)
    {
		// This must be compared before super.setEnabled updates m_fEnabled.
		boolean stateChanged = false;
		if ( m_fEnabled != fEnabled)
			stateChanged = true;

		//Call the super state
		super.setEnabled(fEnabled);

    	//If we become disabled with this state, we need to set the disabled image to ensure
    	//we didn't disable in pressed or over state
    	if (!fEnabled)
    	{
    		// Disabled bitmap
    		m_currentBitmap = m_disabledBitmap;
    		// Clears the flag so the next entry plays the rollover sound again.
    		m_isInside = false;
			//If the state has changed then kill any repeating timer
			if(stateChanged)
				stopReclickTimer();
    	}
    }

	/**
	 * Called when the mouse is pressed. This method will check if the mouse pointer
	 * is inside the bounds of the button. If it is, fire an action event saying that
	 * the user pushed the button.
	 *
	 * @param event	Mouse pressed event information
	 */
	public void mousePressed(MouseEvent event)
	{
		if (!m_fEnabled)
		{
			return;
		}

		// Check if mouse inside button
		if (isInside(event.getX(), event.getY()) )
		{
			//Make press look pressed
			buttonPressed();
		}
    }

	/**
	 * Called when the mouse button is released. Undoes the button pressing
	 */
	public void mouseReleased(MouseEvent event)
	{
		buttonReleased();
	}


	/**
	 * The first repeat fires after 250 ms and then every 75 ms while held. The Timer is created
	 * lazily because stopReclickTimer discards it.
	 */
	protected void startReclickTimer()
	{
		if(m_repeatEnable)
		{
			//If we haven't initialized yet, do so now...
			if(iRepeatClickTimer == null)
			{
				iRepeatClickTimer = new Timer();
			}

			//Set up the re-click timer
			iRepeatClickTimer.scheduleAtFixedRate(new RepeatClickTask(this), 250, 75);
		}
	}

	protected void stopReclickTimer()
	{
		if(m_repeatEnable)
		{
			if(iRepeatClickTimer != null)
			{
				iRepeatClickTimer.cancel();
				// A cancelled java.util.Timer cannot schedule again, so the reference is dropped
				// and the next press builds a new one.
				iRepeatClickTimer = null;
			}
		}
	}

	//To be used by re-click timer and other sub-classes
	public void buttonPressed()
	{
		//Button clicked - play click sound.
		PluginManager.getSound().guiEvent(SoundPlugin.kMousePressButton);
		// The first click fires immediately, and repeats begin only afterwards.
		doClick();
		startReclickTimer();
		// Set current bitmap as pressed image
		m_currentBitmap = m_pressedBitmap;
	}

	public void buttonReleased()
	{
		stopReclickTimer();
		// On release, the image follows the current mouse position rather than the press position.
		if (isInside(m_mouse.getX(), m_mouse.getY()))
		{
			m_currentBitmap = m_rolloverBitmap;
		}
		else
		{
			// Otherwise, normal bitmap
			m_currentBitmap = m_normalBitmap;
		}
	}

	protected void doClick()
	{
		fireActionPerformed();
	}

	/**
	 * Draws the button's current bitmap to the graphics engine's back buffer.
	 *
	 */
    public void draw()
    {
        // Draw the current bitmap of the button
        m_currentBitmap.drawTo(m_x, m_y);
    }

	public String toString()
	{
		return super.toString() + " EnhancedButton widget (" + m_actionEvent.getActionCommand() + ")";
	}

	/**
	 * Runs on the Timer's own thread, so doClick and any subclass override are called off the
	 * event thread.
	 */
	static class RepeatClickTask extends TimerTask
	{
		final GFEnhancedButton button;

		RepeatClickTask(GFEnhancedButton button)
		{
			this.button = button;
		}

		public void run()
		{
			//Re-Click sound
			PluginManager.getSound().guiEvent(SoundPlugin.kMouseOverButton);
			button.doClick();
		}

 	};


	public void finalize()
    {
		super.finalize();
        // After this, draw throws NullPointerException because m_currentBitmap is null.
        m_currentBitmap = null;
        m_normalBitmap = null;
        m_rolloverBitmap = null;
        m_pressedBitmap = null;
        m_disabledBitmap = null;
        m_isInside = false;
	}
}
