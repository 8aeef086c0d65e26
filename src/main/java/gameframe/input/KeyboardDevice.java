package gameframe.input;

import java.awt.event.KeyListener;

/**
 * A device that reports keyboard presses.
 */
public interface KeyboardDevice {

    /**
     * Indicates that no key is pressed.
     */
    public static final int NO_KEYS_PRESSED = -1;

    /**
     * Returns an alphanumeric character that was typed in the latest keypress.
     *
     *@return		alphanumeric character
     */
    public int getTypedAlphanumericKey();

    /**
     * Removes the specified key listener so it no longer receives key events
     * from this keyboard.
     *
     *@param keyListener keyListener
     */
    public void removeKeyListener(KeyListener keyListener);


    /**
     * Tests whether or not the specified already key is down.
     *
     *@param key key to be tested
     *@return		true if the key is down, otherwise false
     */
    public boolean isKeyDown(int key);

    /**
     * Returns the key-down count for the given key.
     *
     *@param vkKey key to be queried
     *@return		key-down count
     */
    public int getKeyDownCount(int vkKey);

    /**
     * Adds a listener to this keyboard.
     *
     *@param keyListener listener to be added
     */
    public void addKeyListener(KeyListener keyListener);

    /**
     * Tests whether the specified key was down since the last call.
     *
     *@param key key to be tested
     *@return		true if the key was down since the last call, otherwise false
     */
    public boolean wasKeyDown(int key);

    /**
     * Garbage collects this device. You should call this if you are
     * done with the device and want to free up some memory.
     */
    public void finalize();

    /**
     * Gets the first encountered currently pressed key, or return NO_KEYS_PRESSED
     * if no key is pressed.
     *
     *@return		first encountered currently pressed key
     */
    public int getCurrentlyPressedKey();

}
