package IxvaLin;

/**
 * Common implementations for generic dialogs that need to be
 * run only with a particular view/owner
 * 
 */
public class GFNoteUtil {

	/**
	 * Shows a GFNoteDialog with the given title and message, automatically
	 * hiding itself after a brief period of time elapses.
	 * 
	 * @param aTitle
	 * @param aMessage
	 * @param aView
	 */
	public static void ShowTimedInfoNote(String aTitle, String aMessage, GFView aView) {
		// Timed, with no buttons and no completer. It closes itself after 1500 ms and reports
		// nothing.
		GFNoteDialog aNote = new GFNoteDialog(aTitle, aMessage, 
				aView.iBitmapStore.fetch("noteDialogAccentInfo"), true,
				null, null, null, aView, null);
		
		aView.iLayout.Position(aNote, "layoutNoteDialog");
		aView.runDialog(aNote); // view takes care of going forward
	}
	
	
	
	/**
	 * Shows a GFNoteDialog with the given title and message,
	 * containing OK/Cancel/Ignore buttons, optionally with
	 * the GFDialogCompleter passed in.
	 * 
	 * @param aTitle
	 * @param aMessage
	 */
	public static void ShowConfirmationNote(String aTitle, String aMessage, GFView aView, GFDialogCompleter aCompleter ) {
		// OK reports "ONE", Ignore reports "TWO", and Cancel reports a cancel. Closing any other
		// way also reports a cancel unless a result was already sent.
		GFNoteDialog aNote = new GFNoteDialog(aTitle, aMessage,
				aView.iBitmapStore.fetch("noteDialogAccentQuestion"), false,
				"OK", "Cancel", "Ignore", aView, aCompleter);
		
		aView.iLayout.Position(aNote, "layoutNoteDialog");
		aView.runDialog(aNote); // view takes care of going forward
	}
}
