package IxvaLin;

import gameframe.graphics.Bitmap;
import gameframe.graphics.Font;
import gameframe.graphics.widgets.GFBackground;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
* This is a simple string entry dialog
* which allows some customization for prompt, title and more.
*
*/
public class GFStringEntryDialog extends GFDialog
    {
	private GFWidgetLayoutScreen iScreen;
	private GFInputField		 iField;

	protected String iPrompt;			// Text prompt
	protected String iTitle;			// Title string.

	protected Bitmap iBackgroundBmp;	// Background for wnd.
	protected Bitmap iAccentBmp;		// Accent overlay.

	protected GFTextButton	iConfirm;	// Confirm button.
	protected GFTextButton	iCancel;	// Cancel button.

	GFDialogCompleter iCompleter = null;
    
    
    /** 
    * Construct, set defaults and internal bounds.
    */
    public GFStringEntryDialog(String aValue, int aMaxChars, String aPrompt, 
    								String aTitle, GFView aView,
    								GFDialogCompleter aCompleter
    							)
    	{
    	super(aView);
    	
    	// Register the cursor here.
    	try
    		{
	    	// The cursor bitmap is loaded here because the field fetches "textCursor" below. A
	    	// failure is only printed, and construction goes on.
	    	BitmapStore.SHARED_INSTANCE.loadBitmap("textCursor", true);
    		}
    	catch(Exception e)
    		{
    		System.out.println("Error making String Entry Dialog: "+e.toString());
    		}
    	
    	iPrompt = aPrompt;
    	iTitle = aTitle;
    	iCompleter = aCompleter;

    	//
    	// Select proper font.
    	Font aFont = BitmapStore.SHARED_INSTANCE.fetchFont("smallFont");

    	//
    	// Construct and populate the screen
    	iScreen = new GFWidgetLayoutScreen();
 
		// The same font serves both font arguments of the field.
		iField = new GFInputField(aMaxChars, aFont, aFont, 
			aView.iBitmapStore.fetch("textCursor"));
			
		iField.setWidth(285);
		iField.set(aValue);
		
		iConfirm	= GFTextButton.CreateGeneric("Ok");
		iCancel = GFTextButton.CreateGeneric("Cancel");
		
    	// doLayout gives each widget the layout inset at its position in add order. Background,
    	// title, prompt, field, Ok, Cancel and border must stay in this order.
    	iScreen.add(new GFBackground(
    		aView.iBitmapStore.fetch("noteDialogBackground")
    		));
			
    	iScreen.add(new GFLabel(iTitle, aFont,
    		aView.iBitmapStore.fetch("noteDialogTitleBackground")
    		));
	    		
    	iScreen.add(new GFLabel(iPrompt, aFont, null));

		iScreen.add(iField);

		iScreen.add(iConfirm);
		iScreen.add(iCancel);
		
		iScreen.add(new GFBorderWidget(iField, java.awt.Color.magenta));
		
		//
		// Wire up buttons.
		iField.addActionListener(new ActionListener()
			{
			// Enter in the field reports with aByEnter true, and the Ok button with false. The
			// completer is told before cleanup, because cleanup's finalize nulls iCompleter.
			public void actionPerformed(ActionEvent e)
				{				
				complete(true);
				cleanup();
				}
			});


		iConfirm.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{				
				complete(false);
				cleanup();
				}
			});


		iCancel.addActionListener(new ActionListener()
			{
			// Cancel only removes the dialog, so the completer is not called.
			public void actionPerformed(ActionEvent e)
				{
				cleanup();
				}
			});

		/**
		* Replace the focus painter with one that paints nothing.
		*/
		iScreen.setFocusPainter( new NullFocusPainter() );
			
		// The screen and dialog stay disabled until onStart, so the focus manager does not exist
		// before the dialog runs.
		iScreen.setEnabled(false);
		
		// Finally, have the dialog itself set to disabled, as well.
		setEnabled(false);
    	}
    
    //
    // Try to move on-screen
    public void setLocation(int aX, int aY)
    	{
		//
		// Get the layout selected, dial it in.
		
		iScreen.doLayout(iOwningView.iLayout, "layoutNumberEntryDialog", aX, aY);
    	}

   /** 
    * Draw on screen.
    */
    public void draw()
    	{
    	//
    	// Draw everything in the dialog's window.
 	   	iScreen.drawScreen();    		
    	}

	/**
	 * The screen is enabled first because that rebuilds the focus manager, and focus control can
	 * only then be requested.
	 */
	public void onStart(GFView aOwner)
		{
		setEnabled(true);
		iScreen.setEnabled(true);
		iScreen.requestFocusControl();
		
		super.onStart(aOwner);
		}
     
   /**
    * Cleanup and ditch references.
 	*/
	public void onCancel()
		{		
		/**
		* Force focus control's release, even if the true focus is elsewhere.
		*/
		iScreen.giveUpFocusControl();
		// Disabling finalizes and drops the focus manager, so focus is given up before this.
		iScreen.setEnabled(false);
		
    	// Disable the whole mess while it's gone.
		setEnabled(false);
		
		super.onCancel();
		}

	private class NullFocusPainter implements GFFocusPainter
		{
		public void paintFocus(GFWidget widget) { }
		}
    	
    	
    /** 
    * Complete!
    */
    protected void complete(boolean aByEnter)
    	{
    	//
    	// Report the entered text to the completer; empty text counts as cancel.
    	if(aByEnter)
    		System.out.println("==Enter Triggered==");
    	else
    		System.out.println("==Button Triggered==");

		// Empty text is reported as a cancel, never as an empty result.
		String result = iField.getTextString();

		if(result.length()==0)
			iCompleter.dialogCancelled();
		else
			iCompleter.dialogCompleted(result);
    	}
    	
    /**
     * The view is told first, because it may call onCancel, which still needs iScreen. After
     * finalize, iScreen is null.
     */
    protected void cleanup()
    	{
		// Chuck the dialog when we're done.
		iOwningView.cancelDialog(this);
		
		finalize();
	    }    	
    	
	/**
	 * A repeated call hits the null iScreen; the exception is swallowed, so finalizing twice does
	 * nothing more.
	 */
	public void finalize()
		{
		 try
		 	{
		 	super.finalize();
		 	
			iScreen.finalize();
			iScreen = null;
			
			iCompleter=null;
		 	}
		 catch(NullPointerException e) { }
		}    
    
    }
