package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFBackground;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is a generic NOTE / PROMPT dialog that is shown to
 * users.  It is generally used to provide brief, non-obtrusive information
 * to the player that is also easily dismissed.  
 * 
 * There is always String title, and some String message.  Optionally,
 * the note times out by itself and up to three buttons can be raised.
 * Optionally, a Bitmap is used as an accent icon.
 * 
 *
 */
public class GFNoteDialog extends GFDialog {
	private GFWidgetLayoutScreen iScreen;
	private GFDialogCompleter iCompleter;

	private boolean iTimedNote;
	private Timer iTimer; // if timed then close after 1500ms



	private Bitmap iAccent;

	/**
	 * Set once a result has gone to the completer, so a later onCancel does not also report a
	 * cancel.
	 */
	private boolean iReported = false;

	/**
	 * Create a new NoteDialog object
	 * 
	 * @param aTitle   The title of the dialog
	 * @param aMessage The primary information of the dialog
	 * @param aAccentIcon the icon bitmap used near the buttons
	 * @param aTimed true if want non-interactive, [true if it times out by itself]
	 * @param aConfirmText The confirmation button text
	 * @param aRejectText the rejection button text
	 * @param aSkipText the skipping button text
	 * @param aView The view for which this exists
	 * @param aCompleter The completer to notify of the results
	 */
	public GFNoteDialog(String aTitle, String aMessage, Bitmap aAccentIcon, boolean aTimed,
							String aConfirmText, String aRejectText, String aSkipText,
							GFView aView, GFDialogCompleter aCompleter)
	{
		super(aView);
		
		// Force any note stuff to have the same dialog background and title
		try {
			// Both bitmaps are loaded before the fetch calls below. A load failure is only
			// printed, and construction continues.
			aView.iBitmapStore.loadBitmap("noteDialogBackground", true);
			aView.iBitmapStore.loadBitmap("noteDialogTitleBackground", true);
		} catch (Exception e) {
			System.out.println("Error loading note graphics: "+e.toString());
		}

		iCompleter = aCompleter;
		iTimedNote = aTimed;

		Font aFont = iOwningView.iLayout.getFont("layoutNoteDialog");

		// first create backing screen
		iScreen = new GFWidgetLayoutScreen();
		
		// Set the icon if any
		iAccent = aAccentIcon;

		iScreen.add(new GFBackground(aView.iBitmapStore.fetch("noteDialogBackground")));
		iScreen.add(new GFLabel(aTitle, aFont, aView.iBitmapStore.fetch("noteDialogTitleBackground")));

		// Set text as a multi-widget thingy...
		boolean buttonsExist = false;
		// Any non-null button text counts as having buttons, which narrows the message widget.
		if (aConfirmText != null || aRejectText != null || aSkipText != null) 
			buttonsExist = true;

		iScreen.add(makeTextWidget(aMessage, aFont, buttonsExist));
		
		// [optional] show icon accent on the dialog
		iScreen.add(new GFBackground(iAccent));

		// Each of the three button slots gets either a button or a GFNullWidget, so the screen
		// always holds the same widget count and order, whichever buttons exist.
		if (aRejectText != null) {
			GFTextButton deny = GFTextButton.CreateGeneric(aRejectText);
			iScreen.add(deny);
			// Reject reports a cancel itself, then closes the dialog.
			deny.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (iCompleter != null)
						iCompleter.dialogCancelled();
					iReported = true;
					cleanup();
				}});
		} else {
			iScreen.add(new GFNullWidget());
		}

		if (aConfirmText != null) {
			GFTextButton accept = GFTextButton.CreateGeneric(aConfirmText);
			iScreen.add(accept);
			// complete sets iReported before cleanup runs, so closing adds no cancel report.
			accept.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					complete();
					cleanup();
				}});
		} else {
			iScreen.add(new GFNullWidget());
		}
		
		if (aSkipText != null) {
			GFTextButton skip = GFTextButton.CreateGeneric(aSkipText);
			iScreen.add(skip);
			skip.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					skip();
					cleanup();
				}});
		} else {
			iScreen.add(new GFNullWidget());
		}

		// THERE WILL NEVER BE FOCUS PAINTED FOR THIS DIALOG
		iScreen.setFocusPainter(new NullFocusPainter());
		iScreen.setEnabled(false);

		// is not active on init
		setEnabled(false);

	}

	/**
	 * Set the location of the note
	 * 
	 * @param aX the new x-coord
	 * @param aY the new y-coord
	 */
	public void setLocation(int aX, int aY)
	{
		iScreen.doLayout(iOwningView.iLayout, "layoutNoteDialog", aX, aY);
	}

	/**
	 * Draw the note
	 */
	public void draw()
	{
		iScreen.drawScreen();
	}

	public void onStart(GFView aOwner)
	{
		iScreen.setEnabled(true);
		iScreen.requestFocusControl();
		super.onStart(aOwner);
		// The timer is created only when none is running. After 1500 ms it closes the
		// note through cleanup.
		if (iTimedNote && iTimer == null) {
			iTimer = new Timer();
			iTimer.schedule(new AutoCancelTask(this), 1500L);
		}
		// An animated accent is reset and handed to the animation manager while the note is shown.
		// onCancel removes it again.
		if (iAccent != null && iAccent instanceof Steppable) {
			((Steppable) iAccent).doReset();
			iOwningView.iAnimMgr.add((Steppable) iAccent);
			
		}
	}

	public void onCancel()
	{
		iScreen.giveUpFocusControl();
		iScreen.setEnabled(false);
		setEnabled(false);
		super.onCancel();

		if (iTimer != null) {
			iTimer.cancel();
			iTimer = null;
		}
		
		if (iAccent != null && iAccent instanceof Steppable) {
			iOwningView.iAnimMgr.remove((Steppable) iAccent);			
		}

		// Report a cancel only if no result was reported yet
		if (!iReported) {
			iReported = true;
			if (iCompleter != null)
				iCompleter.dialogCancelled();
		}
	}

	private class NullFocusPainter implements GFFocusPainter
	{
		public void paintFocus(GFWidget widget) {}
	}

	/** Will recall the parent completer whenever this is completed */
	protected void complete() {
		// Confirm reports "ONE" and skip reports "TWO". The completer tells them apart only by
		// this string.
		if (iCompleter != null)
			iCompleter.dialogCompleted("ONE");
		iReported = true;
	}
	
	/** other button completes as well, and calls skip() */
	protected void skip() {
		if (iCompleter != null)
			iCompleter.dialogCompleted("TWO");
		iReported = true;
	}

	/** Will cancel and kill this displayabledialog */
	protected void cleanup() {
		iOwningView.cancelDialog(this);
	}

	/**
	 * Runs on the Timer's own background thread, so it hands the close to the event thread, where
	 * the views draw and take input.
	 */
	static class AutoCancelTask extends TimerTask {
		final GFNoteDialog note;
		AutoCancelTask(GFNoteDialog aNote) {
			note = aNote;
		}

		public void run() {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					note.cleanup();
				}});
		}
	}
	
	/** OVERRIDE to change this class's appearance/layout */
	protected GFWidget makeTextWidget(String aMessage, Font aFont, boolean aHasButtons) {
		// The message is 230 pixels wide, or 150 when any button is shown.
		int width = 230;
		if (aHasButtons) width = 150; // shrink to leave room for the buttons
		return GFListWidget.makeSimpleTextWidget(aMessage, aFont, width); 
	}

	public void finalize() {
		System.out.print("<___> Finalizing GFNOTE!!");
		// A NullPointerException from the superclass is swallowed so the fields below are still
		// released.
		try {
			super.finalize();
		}
		catch (NullPointerException e) {
		}

		iScreen.finalize();
		iScreen = null;
		iCompleter = null;
		
		if (iAccent != null)
			iAccent.finalize();
		iAccent = null;
	}
}
