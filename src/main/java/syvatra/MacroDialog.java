package syvatra;

import IxvaLin.BitmapStore;
import IxvaLin.GFDialog;
import IxvaLin.GFDialogCompleter;
import IxvaLin.GFEnhancedButton;
import IxvaLin.GFLabel;
import IxvaLin.GFListWidget;
import IxvaLin.GFScroller;
import IxvaLin.GFStringEntryDialog;
import IxvaLin.GFTextButton;
import IxvaLin.GFView;
import IxvaLin.GFWidgetLayoutScreen;
import IxvaLin.SimpleTextDrawer;
import IxvaLin.WidgetLayout;

import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFBackground;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

public class MacroDialog extends GFDialog
	implements MacroNotifier {

	/**
	* The layout manager for the widgets within this dialog
	*/
	private GFWidgetLayoutScreen iScreen;

	/**
	* The "Record" button
	*/
	GFTextButton
		iRecordButton
		;

	/**
	* The "Stop recording" button
	*/
	GFTextButton
		iStopButton
		;

	/**
	* The "Delete" button
	*/
	GFTextButton
		iDeleteButton
		;

	/**
	* The "Cancel" button
	*/
	GFTextButton
		iCancelButton
		;

	/**
	* The "Assign" button
	*/
	GFTextButton
		iAssignButton
		;

	/**
	* The dialog caption
	*/
	GFLabel iCaption;

	/**
	* The macro engine to which we are attached
	*/
	MacroEngine
		iEngine;

	/**
	* The list of saved macros
	*/
	private GFListWidget
		iMacroList
		;

	/**
	* The scroller for the list of saved macros
	*/
	private GFScroller
		iMacroScroller
		;

	/**
	* Construct a new populated MacroDialog
	*/
	public MacroDialog( MacroEngine aEngine, GFView aView ) {
		super( aView );
		iEngine = aEngine;
        
		Font aFont = BitmapStore.SHARED_INSTANCE.fetchFont( "smallFont" );
        
		iScreen = new GFWidgetLayoutScreen();

		// Create the buttons, labels
		iRecordButton = GFTextButton.CreateGeneric( "Record new" );
		iStopButton = GFTextButton.CreateGeneric( "Stop" );
		iDeleteButton = GFTextButton.CreateGeneric( "Delete" );
		iCancelButton = GFTextButton.CreateGeneric( "Cancel" );
		iAssignButton = GFTextButton.CreateGeneric( "Assign" );
    
		// The list starts from the engine's sorted names and is replaced whenever onMacroEvent
		// reports kListChanged.
		iMacroList = new GFListWidget( 5,
									   aEngine.macroNames(),
									   new SimpleTextDrawer( aFont ),
									   false, true, true );
		iMacroScroller = new GFScroller( iMacroList,
										 new GFEnhancedButton
										 ( BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollUpNormal" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollUpOver" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollUpPressed" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollInactive" ) ),
										 new GFEnhancedButton
										 ( BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollDownNormal" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollDownOver" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollDownPressed" ),
										   BitmapStore.SHARED_INSTANCE.fetch( "buttonScrollInactive" ) ),
										 iOwningView,
										 "layoutMacroDialog", 5, 6 );
		// Add listeners
		iRecordButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {

					// Start recording into the current macro
					iEngine.currentMacro().startRecording();
					// The dialog closes once recording is on; Stop is reached by reopening it.
					cleanup();
				}
			} );
		iStopButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {

					// Stop recording the current macro
					iEngine.currentMacro().stopRecording();

					// Buttons are updated before the name prompt, so Record is available again at
					// once.
					updateButtons();

					// And launch a dialog to save the macro
					GFStringEntryDialog idialog = new GFStringEntryDialog
						( "", 10, "Macro name", "Save", iOwningView,
						  new SaveCompleter() );
    
					WidgetLayout.SHARED_INSTANCE.Position( idialog, "layoutMacroNameDialog" );
					// Saving happens only in SaveCompleter; cancelling the prompt leaves the
					// recording unsaved in the engine's working macro.
					iOwningView.runDialog( idialog );
				}
			} );
		iDeleteButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {

					// The selected index
					int index = iMacroList.activeIndex();
					// A negative index means nothing is selected, and nothing is deleted.
					if ( index >= 0 ) {
						String macroName = (String)iEngine.macroNames().get( index );
						// Deleting recomputes the names, which notifies kListChanged and so
						// refreshes iMacroList through onMacroEvent.
						iEngine.deleteMacro( macroName );
					}
				}
			} );
		iCancelButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {
					cleanup();
				}
			} );
		iAssignButton.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent e ) {

					// The selected index
					int index = iMacroList.activeIndex();
					// List rows and macroNames() share the same sorted order, so the selected row
					// index names the macro.
					if ( index >= 0 ) {
						// Ask for the number key to assign the macro to
						GFStringEntryDialog idialog = new GFStringEntryDialog
							( "", 1, "To Number Key", "Assign: "+(String)iEngine.macroNames().get( index ), iOwningView,
							  new AssignCompleter( index ) );
    
						WidgetLayout.SHARED_INSTANCE.Position( idialog, "layoutMacroDialog" );
						iOwningView.runDialog( idialog );
					}
				}
			} );

		// Add these widgets to the screen
		iScreen.add( new GFBackground( aView.iBitmapStore.fetch( "noteDialogBackground" ) ) );
		iScreen.add( new GFLabel( "Macros", aFont, aView.iBitmapStore.fetch( "noteDialogTitleBackground" ) ) );
		iScreen.add( iRecordButton );
		iScreen.add( iStopButton );
		iScreen.add( iDeleteButton );
		iScreen.add( iCancelButton );
		iScreen.add( iAssignButton );
		iScreen.add( iMacroList );
		iScreen.add( iMacroScroller );

		// Set up iScreen to have a null focus painter
		iScreen.setFocusPainter( new NullFocusPainter() );
		// Widgets stay disabled until onStart enables them.
		iScreen.setEnabled( false );

		// Disable the parent class
		setEnabled( false );

		// Observe the Macro engine
		iEngine.addObserver( this );
	}

	/**
	* Update the enabled state of the buttons based on
	* the current recording state
	*/
	public void updateButtons() {
		if ( iEngine.currentMacro().isRecording() ) {
			iRecordButton.setEnabled( false );
			iStopButton.setEnabled( true );
		} else {
			iRecordButton.setEnabled( true );
			iStopButton.setEnabled( false );
		}
	}
	
	public void setLocation( int aX, int aY ) {
		// Based on the suggested X/Y position, generate a layout
		// based on the standard "layoutMacroDialog" layout, relocated to the
		// specified spot
		iScreen.doLayout( iOwningView.iLayout, "layoutMacroDialog", aX, aY );
		// After doLayout moves the list, the scroller is re-linked to the list's new position.
		iMacroScroller.forceLinkedPosition();
	}

	public void draw() {
		iScreen.drawScreen();
	}

	public void onStart( GFView aOwner ) {
		setEnabled( true );
		iScreen.setEnabled( true );
		// The recording state may have changed while the dialog was closed, so the buttons are
		// refreshed on every start.
		updateButtons();

		iScreen.requestFocusControl();

		super.onStart( aOwner );
	}

	public void onCancel() {
		iScreen.giveUpFocusControl();
		iScreen.setEnabled( false );
		setEnabled( false );

		super.onCancel();
	}

	/**
	* A null FocusPainter
	*/
	private class NullFocusPainter implements GFFocusPainter {
		public void paintFocus( GFWidget widget ) {
			// Does not paint anything
		}
	}

	/**
	* Invoked when a new string is entered; this completer class
	* handles the final save.
	*/
	class SaveCompleter implements GFDialogCompleter {
		public void dialogCompleted( Object result ) {
			String
				macroName = (String) result
				;
			try {
				// Replacement is forced, so a macro with the same name is overwritten without
				// asking, and the result is not checked.
				iEngine.saveCurrentRecording
					( macroName, true );
			} catch ( IOException e ) {
				System.err.println( "ERROR SAVING MACRO: " + e.toString() );
			}
		}

		public void dialogCancelled() {
			// Just close the dialog. Nothing more.
		}
	}


	/**
	* Invoked when a key number is entered; this completer class
	* assigns the selected macro to that key.
	*/
	class AssignCompleter implements GFDialogCompleter {
		int
			iListIndex
			;

		/**
		 * Only the row index is kept; assign resolves it to a name at completion, so a list change
		 * in between assigns whatever name is then at that row.
		 */
		public AssignCompleter( int index ) {
			iListIndex = index;
		}

		public void dialogCompleted( Object result ) {
			String
				keyName = (String) result
				;
			try {
				int
					keyNumber = Integer.parseInt( keyName )
					;
				// Non-numeric input and a bad row index both end in the catch below; keys outside
				// 0-9 are ignored by assign.
				iEngine.assign( iListIndex, keyNumber );
			} catch ( Exception e ) {
				System.err.println( "ERROR ASSIGNING MACRO: " + e.toString() );
			}
		}

		public void dialogCancelled() {
			// Just close the dialog. Nothing more.
		}
	}

	protected void cleanup() {
		iOwningView.cancelDialog( this );
	}

	public void onMacroEvent( int event ) {
		if ( event == MacroNotifier.kListChanged ) {
			iMacroList.setData( iEngine.macroNames() );
		}
	}

	public void finalize() {
		try {
			// Unregistering here stops the engine from notifying this dialog after it is
			// finalized.
			iEngine.removeObserver( this );

			super.finalize();
			iScreen.finalize();
			iScreen = null;
		} catch ( NullPointerException ex ) {
		}
	}
}
