package IxvaLin;

/**
 * The GFDialogCompleter interface is used to callback to the dialog's owning view once the dialog has been completed.
 *
 * @see GFDialog
 */
public interface GFDialogCompleter{

	/**
	 * The result arrives as a plain Object, so the receiver must cast it to what the dialog
	 * produces.
	 */
	void dialogCompleted(Object result);

	void dialogCancelled();
}
