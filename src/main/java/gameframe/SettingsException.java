package gameframe;

/**
 * Thrown when the library settings, such as a command line option, hold a
 * value that can't be used.
 */
public class SettingsException extends GameFrameException {
	public SettingsException(String strMessage) {
		super(strMessage);
	}
}
