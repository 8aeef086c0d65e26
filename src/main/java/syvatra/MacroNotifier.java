package syvatra;

/**
 * Observers registered through MacroEngine.addObserver receive one of these IDs.
 */
public interface MacroNotifier {
	/**
	 * The event IDs sent to all observers.
	 */
	public static final int

		kListChanged = 0,
		kKeyChanged = 1,
		kPlayStarted = 2,
		kPlayStopped = 3
		;

	/**
	 * Called when a macro event has occurred.
	 * @param event one of the observable events.
	 */
	public void onMacroEvent( int event );
}
