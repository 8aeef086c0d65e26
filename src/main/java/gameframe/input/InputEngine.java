package gameframe.input;

import gameframe.GameFrameException;

/**
 * Engine that gets access to the input devices such as the keyboard,
 * mouse and joystick.
 */
public interface InputEngine {

	/**
	 * Returns an array of all pointer devices (such as a mouse). If
	 * multiple pointers, such as from device drivers, are attached to one
	 * physical mouse, each mouse will generate a separate and distinct
	 * PointerDevice.
	 *
	 *@return		array of pointer devices
	 */
	public PointerDevice[] getAllPointerDevices() throws GameFrameException;

	/**
	 *Returns a developer understandable description of the
	 * InputEngine.
	 *
	 *@return		description
	 */
	public String getDescription();


	/**
	 * Returns the system configured default pointer device.
	 *
	 *@return		the default pointer device
	 */
	public PointerDevice getDefaultPointerDevice() throws GameFrameException;

	/**
	 * Returns an array of all keyboard devices. If multiple keyboards
	 * are attached to one physical keyboard, such as from device drivers,
	 * each appears as a separate and distinct KeyboardDevice.
	 *
	 *@return		array of keyboard devices
	 */
	public KeyboardDevice[] getAllKeyboardDevices() throws GameFrameException;

	/**
	 *Returns a unique identifier name for the InputEngine.
	 *
	 *@return		name
	 */
	public String getName();

	/**
	 * Returns the system configured default keyboard device.
	 *
	 *@return		the default keyboard device
	 */
	public KeyboardDevice getDefaultKeyboardDevice() throws GameFrameException;
}
