package gameframe.input;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * A device that reports location and mouse presses.
 */
public interface PointerDevice {

	/**
	 * Indicates that no button is pressed.
	 */
	public static final int    NO_BUTTONS_PRESSED = -1;


	/**
	 * Removes the specified MouseListener so it no longer receives pointer
	 * events from this PointerDevice.
	 *
	 *@param l listener
	 */
	public void removeMouseListener(MouseListener l);

	/**
	 * Tests whether or not the specified button is down.
	 *
	 *@param button mouse button constant
	 *@return		true if the button is down, otherwise false
	 */
	public boolean isButtonDown(int button);

	/**
	 * Returns the pointers last recorded x-coordinate in Game Frame
	 * coordinates.
	 *
	 *@return		x-coordinate
	 */
	public int getX();

	/**
	 * Returns the button-down count for the given button.
	 *
	 *@param button mouse button constant
	 *@return		button-down count
	 */
	public int getButtonDownCount(int button);

	/**
	 * Adds a mouse listener.
	 *
	 *@param l
	 */
	public void addMouseListener(MouseListener l);

	/**
	 * Removes the specified MouseMotionListener so it no longer receives pointer
	 * motion events from this PointerDevice.
	 *
	 *@param l listener to be removed
	 */
	public void removeMouseMotionListener(MouseMotionListener l);

	/**
	 * Tests whether a given button was down since the last call.
	 *
	 *@param key button to be tested
	 *@return		true if the button was down since the last call, otherwise false
	 */
	public boolean wasButtonDown(int key);

	/**
	 * Returns the pointers last recorded y-coordinate in Game Frame
	 * coordinates.
	 *
	 *@return		y-coordinate
	 */
	public int getY();

	/**
	 * Adds a mouse motion listener to the device.
	 *
	 *@param l mouse motion listener
	 */
	public void addMouseMotionListener(MouseMotionListener l);

	/**
	 * Gets the first encountered currently pressed button, or return NO_BUTTONS_PRESSED
	 * if no button is pressed.
	 *
	 *@return		the first encountered currently pressed button
	 */
	public int getCurrentlyPressedButton();

}
