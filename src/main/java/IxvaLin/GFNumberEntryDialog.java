/*
 * Shows a prompt where the player types a whole number and reports the result to a
 * GFDialogCompleter. The constructor builds a widget screen with a title, a prompt, a digits-only
 * input field and Ok/Cancel buttons. The screen stays disabled until onStart enables it and takes
 * focus, and onCancel undoes that in reverse order. Ok and the field's own action both run
 * complete, which checks the text against an inclusive range, and then cleanup, which removes the
 * dialog from its view and releases the screen and completer.
 */
package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFBackground;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GFNumberEntryDialog extends GFDialog {
	private GFWidgetLayoutScreen iScreen;

	private GFInputField iNumber;

	private long iMin;

	private long iMax;
	
	protected Long iValue;

	protected String iPrompt;

	protected String iTitle;

	protected Bitmap iBackgroundBmp;

	protected Bitmap iAccentBmp;

	protected GFTextButton iConfirm;

	protected GFTextButton iCancel;

	GFDialogCompleter iCompleter;

	public GFNumberEntryDialog(Long aValue, long aMin, long aMax, String aPrompt, String aTitle, GFView aView,
			GFDialogCompleter aCompleter) {
		super(aView);
		
		iValue = aValue;
		// iMin and iMax are inclusive bounds, checked only in complete.
		iMin = aMin;
		iMax = aMax;
		iPrompt = aPrompt;
		iTitle = aTitle;
		iCompleter = aCompleter;

		// The font comes from the shared BitmapStore instance, while the bitmaps come from the
		// view's store.
		Font aFont = BitmapStore.SHARED_INSTANCE.fetchFont("smallFont");

		iScreen = new GFWidgetLayoutScreen();
		iNumber = new GFInputField(20, aFont, aFont, aView.iBitmapStore.fetch("textCursor"));
		iNumber.setAllowWhiteSpace(false);
		iNumber.setAllowNumberOnly(true);
		
		// aValue must be non-null. Only a positive value pre-fills the field, so 0 or a negative
		// value leaves it empty, and complete later reads an empty field as "0".
		if (aValue.longValue() > 0) iNumber.set(aValue.toString());

		iConfirm = GFTextButton.CreateGeneric("Ok");
		iCancel = GFTextButton.CreateGeneric("Cancel");

		iScreen.add(new GFBackground(aView.iBitmapStore.fetch("noteDialogBackground")));
		iScreen.add(new GFLabel(iTitle, aFont, aView.iBitmapStore.fetch("noteDialogTitleBackground")));
		iScreen.add(new GFLabel(iPrompt, aFont, null));
		iScreen.add(iNumber);
		iScreen.add(iConfirm);
		iScreen.add(iCancel);
		iScreen.add(new GFBorderWidget(iNumber, Color.magenta));

		iNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// complete must run before cleanup, because cleanup's finalize sets iCompleter to
				// null.
				complete();
				cleanup();
			}
		});

		iConfirm.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				complete();
				cleanup();
			}
		});
		
		iCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Cancel only closes the dialog; this listener makes no call on the completer.
				cleanup();
			}
		});
		
		
		iScreen.setFocusPainter(new NullFocusPainter());
		iScreen.setEnabled(false);

		// is not active on init
		setEnabled(false);

	}
	
	/**
	 * Set the location of the dialog
	 * 
	 * @param aX
	 *            the new x-coord
	 * @param aY
	 *            the new y-coord
	 */
	public void setLocation(int aX, int aY) {
		iScreen.doLayout(iOwningView.iLayout, "layoutNumberEntryDialog", aX, aY);
	}

	/**
	 * Draw the dialog
	 */
	public void draw() {
		iScreen.drawScreen();
	}

	public void onStart(GFView aOwner) {
		setEnabled(true);
		iScreen.setEnabled(true);
		iScreen.requestFocusControl();
		super.onStart(aOwner);
	}

	public void onCancel() {
		iScreen.giveUpFocusControl();
		iScreen.setEnabled(false);
		setEnabled(false);
		super.onCancel();
	}

	private class NullFocusPainter implements GFFocusPainter {
		public void paintFocus(GFWidget widget) {}
	}

	protected void complete() {
		String result = iNumber.getTextString();
		
		// An empty field counts as "0". A number outside iMin..iMax is reported as a cancel. The
		// completer must be non-null here.
		if (result.length() == 0)
			result = "0";
		try {
			long value = Long.parseLong(result);
			// With iMin 1 and iMax 99, "42" is reported as "42", while "150" or an empty field
			// (read as "0") falls through to dialogCancelled.
			if (value >= iMin && value <= iMax) {
				iCompleter.dialogCompleted(result);
				return;
			}
		}
		catch (NumberFormatException e) {
			// Only digits can be typed, so the number is too long for a long.
		}
		iCompleter.dialogCancelled();
	}

	protected void cleanup() {
		iOwningView.cancelDialog(this);
		// After this, iScreen and iCompleter are null, so draw, setLocation or onStart cannot be
		// used on this instance again.
		finalize();
	}

	public void finalize() {
		try {
			super.finalize();
			iScreen.finalize();
			iScreen = null;
			iCompleter = null;
		}
		catch (NullPointerException e) {
		}
	}
}
