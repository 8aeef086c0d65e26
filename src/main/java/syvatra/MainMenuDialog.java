/*
 * Builds a main menu dialog with four large icon buttons on a filled, labelled layout screen,
 * using bitmaps loaded into the owning view's bitmap store. The constructor loads the bitmaps,
 * creates the widgets and wires listeners, then leaves the dialog and screen disabled. onStart
 * enables them, sets which buttons are available from whether a game is running, requests a redraw
 * and takes focus, and onCancel undoes this. setLocation lays the screen out from the
 * "layoutMainMenu" entry, draw paints it, and keyPressed moves focus or cancels the dialog only
 * while the dialog is enabled.
 */
package syvatra;

import IxvaLin.GFBigIconButton;
import IxvaLin.GFDialog;
import IxvaLin.GFFill;
import IxvaLin.GFLabel;
import IxvaLin.GFView;
import IxvaLin.GFViewManager;
import IxvaLin.GFWidgetLayoutScreen;

import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Constructs the main menu display.
 */
public class MainMenuDialog extends GFDialog {

	/**
	 * Basic constructor.
	 * 
	 * @param aView
	 *            the owning view.
	 */
	public MainMenuDialog(GFView aView, Font aFont) {
		super(aView);

		// Load bitmaps used for menu

		try {
			aView.iBitmapStore.loadBitmap("bigIconNormal", true);
			aView.iBitmapStore.loadBitmap("bigIconOver", true);
			aView.iBitmapStore.loadBitmap("bigIconPressed", true);
			aView.iBitmapStore.loadBitmap("bigIconInactive", true);
			aView.iBitmapStore.loadBitmap("menuExit", true);
			aView.iBitmapStore.loadBitmap("menuPractice", true);
			aView.iBitmapStore.loadBitmap("menuHost", true);
			aView.iBitmapStore.loadBitmap("menuJoin", true);

		} catch (Exception e) {
			// A failed load is only printed. Construction goes on, and the fetch calls below run
			// anyway.
			System.out.println("Error loading Main Menu Resources.");
		}
		iScreen = new GFWidgetLayoutScreen();

		iPractice = new GFBigIconButton(aView.iBitmapStore.fetch("bigIconNormal"), aView.iBitmapStore
				.fetch("bigIconOver"), aView.iBitmapStore.fetch("bigIconPressed"), aView.iBitmapStore
				.fetch("bigIconInactive"), aView.iBitmapStore.fetch("menuPractice"));

		iHost = new GFBigIconButton(aView.iBitmapStore.fetch("bigIconNormal"), aView.iBitmapStore.fetch("bigIconOver"),
				aView.iBitmapStore.fetch("bigIconPressed"), aView.iBitmapStore.fetch("bigIconInactive"), aView.iBitmapStore
						.fetch("menuHost"));

		iJoin = new GFBigIconButton(aView.iBitmapStore.fetch("bigIconNormal"), aView.iBitmapStore.fetch("bigIconOver"),
				aView.iBitmapStore.fetch("bigIconPressed"), aView.iBitmapStore.fetch("bigIconInactive"), aView.iBitmapStore
						.fetch("menuJoin"));

		iQuit = new GFBigIconButton(aView.iBitmapStore.fetch("bigIconNormal"), aView.iBitmapStore.fetch("bigIconOver"),
				aView.iBitmapStore.fetch("bigIconPressed"), aView.iBitmapStore.fetch("bigIconInactive"), aView.iBitmapStore
						.fetch("menuExit"));

		GFFill filler = new GFFill(Color.red, Color.darkGray);

		// The filler's size comes from the same layout entry the screen is laid out with, so it
		// covers the dialog's full area.
		filler.setHeight(iOwningView.iLayout.getHeight("layoutMainMenu"));
		filler.setWidth(iOwningView.iLayout.getWidth("layoutMainMenu"));

		iScreen.add(filler); // size of dialog
		iScreen.add(new GFLabel("Menu", iOwningView.iLayout.getFont("layoutMainMenu"), null));

		iScreen.add(iPractice);
		iScreen.add(iHost);
		iScreen.add(iJoin);
		iScreen.add(iQuit);

		//
		// -- Add action listeners
		//
		iPractice.addActionListener(new ActionListener() {
			// Cancels this dialog first, then starts a practice game with an empty string and 1 as
			// arguments.
			public void actionPerformed(ActionEvent e) {

				// Close the menu
				iOwningView.cancelDialog(MainMenuDialog.this);

				// Start local game
				SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kPractice, "", 1);

			}
		});

		iQuit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unlike practice, quitting does not cancel the dialog first. It calls
				// quitBackstep directly.
				SyvaTraMain.SHARED_INSTANCE.quitBackstep();
			}
		});

		// The painter does nothing, so focus adds no drawing of its own to the screen.
		iScreen.setFocusPainter(new NullFocusPainter());
		// The dialog starts disabled, so keyPressed ignores keys until onStart runs.
		iScreen.setEnabled(false);
		setEnabled(false);

	}

	/**
	 * Sets the upper left corner location of the dialog.
	 * 
	 * @param aX
	 *            the x coordinate.
	 * @param aY
	 *            the y coordinate.
	 */
	public void setLocation(int aX, int aY) {
		// aX and aY are passed to the layout as the screen's upper-left corner.
		iScreen.doLayout(iOwningView.iLayout, "layoutMainMenu", aX, aY);
	}

	/**
	 * Draws the dialog.
	 */
	public void draw() {
		iScreen.drawScreen();
	}

	/**
	 * Called when dialog is activated.
	 * 
	 * @see GFDialog
	 */
	public void onStart(GFView aOwner) {
		// Undoes the disabled state left by the constructor or onCancel. Buttons are set up again
		// on every start, because a game may have started or stopped since the menu was last
		// shown.
		setEnabled(true);
		iScreen.setEnabled(true);
		configureButtons();
		GFViewManager.instance().requestDraw();
		iScreen.requestFocusControl();
		super.onStart(aOwner);
	}

	/**
	 * Called when dialog is cancelled.
	 * 
	 * @see GFDialog
	 */
	public void onCancel() {
		// Focus is given up before disabling, the reverse of the order used in onStart.
		iScreen.giveUpFocusControl();
		iScreen.setEnabled(false);
		setEnabled(false);
		super.onCancel();
	}

	/**
	 * Configures the buttons.
	 */
	protected void configureButtons() {
		// Practice, join and host are toggled together. Quit is never changed here.
		if (SyvaTraMain.SHARED_INSTANCE.gameRunning()) {
			iPractice.setEnabled(false);
			iJoin.setEnabled(false);
			iHost.setEnabled(false);
		} else {
			iPractice.setEnabled(true);
			iJoin.setEnabled(true);
			iHost.setEnabled(true);
		}
	}

	// ========
	// DATA
	// ========
	private GFWidgetLayoutScreen iScreen;

	private GFBigIconButton iPractice;

	private GFBigIconButton iHost;

	private GFBigIconButton iJoin;

	private GFBigIconButton iQuit;

	// ===================
	// HELPER CLASS
	// ===================

	/**
	 * Null focus painter.
	 */
	private class NullFocusPainter implements GFFocusPainter {
		/**
		 * An empty body, so focus is never painted.
		 */
		public void paintFocus(GFWidget widget) {
		}
	}

	// ===================
	// SETTINGS
	// ===================
	protected String iHostName = "gamehost.example";

	/**
	 * Key pressed detected.
	 * 
	 * @see GFDialog
	 */
	public void keyPressed(KeyEvent event) {
		// m_fEnabled is true only between onStart and onCancel.
		if (m_fEnabled) {
			int keyCode = event.getKeyCode();
			switch (keyCode) {
			case KeyEvent.VK_UP:
				// Up moves focus back. Tab and Down both move it forward.
				iScreen.focusPreviousWidget();
				break;
			case KeyEvent.VK_TAB:
			case KeyEvent.VK_DOWN:
				iScreen.focusNextWidget();
				break;
			case KeyEvent.VK_ESCAPE:
				// Escape cancels the dialog. Any other key has no effect.
				iOwningView.cancelDialog(this);
			}
		}
	}
}
