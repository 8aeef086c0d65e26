package gameframe;

/**
 * Thrown by the GameFrame library when an engine, a bitmap, a sound or a
 * resource can't be created or used.
 */
public class GameFrameException extends Exception {
	public GameFrameException(String strMessage) {
		super(strMessage);
	}
}
