package IxvaLin;

import java.awt.EventQueue;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/** 
 * This class is a wrapper for the include class
 * that surrounds many of the features available in IxvaLin.
 *
 */
public abstract class GFView
{
	protected GFWidgetLayoutScreen	iContainer;
	public WidgetLayout				iLayout;
	public BitmapStore				iBitmapStore;
	/**
	 * Only the top dialog is drawn and run. Dialogs below it stay on the stack after being
	 * cancelled.
	 */
	protected Stack					iDialogStack = new Stack();
	protected AnimationMgr  iAnimMgr = new AnimationMgr(this);
	protected boolean iActive = false;   

	/** 
	* Constructor
	*/
	public GFView()
		{
		super();
		iBitmapStore = BitmapStore.SHARED_INSTANCE;
		iLayout = WidgetLayout.SHARED_INSTANCE;
		}

	/**
	 * On activation, all views (should) have a container with contents.
	 */
	public void Activate()
		{
		iContainer = new GFWidgetLayoutScreen();
		iActive = true;
		}

	/**
	 * On Deactivation, destroy container and contents.
	 */
	public void Deactivate()
		{
		// This expects Activate to have run, since iContainer is created there.
		iContainer.finalize();
		iActive = false;
		}

	/** 
	* Draw the view contents and the top dialog, if any.
	*/
	public void draw()
		{
		// Draw the main view contents.
		iContainer.drawScreen();
		
		// Next dialog?
		if(!iDialogStack.empty())
			{
			((GFDialog)iDialogStack.peek()).draw();
			}
		}

	/**
	 * Draw the view bitmap backdrop.
	 * NOTE that not all views have a backdrop bitmap. ex: Pause View.
	 */
	 public void drawBackdrop() {/* Nothing */}

	/** 
	* Clear the active dialog, if any.
	*/
	public void cancelActiveDialog()
		{
		runDialog(null);
		}
	
	/**
	* Cancels all pending dialogs, simultaneously triggers their deactivation... 
	*/
	public void cancelAllDialogs()
		{
		// doDialogOff fires once, and only if any dialog was pending. Every popped dialog gets
		// onCancel, enabled or not.
		boolean aWasOn = !iDialogStack.empty();
		
		while(!iDialogStack.empty())
			{
			GFDialog tmp = (GFDialog) iDialogStack.pop();

			tmp.onCancel();
			}
			
		if(aWasOn) doDialogOff();
		}

	/** 
	* Cancels a given dialog. If it's the top one, the next is run;
	* otherwise it is just removed from the stack.
	*/
	public void cancelDialog(GFDialog aDialog)
	    {
 	   	if (iDialogStack.empty())
 	   		return;
 	   		
 	   	if (aDialog==null)
    		{
    		System.out.println("Who is cancelling NULL!");
    		
    		return;
    		}
    		
    	System.out.println(("Cancelling dialog: ")+aDialog.toString());
     		
    	// Only the top dialog is swapped out through runDialog. Others are dropped without
    	// onCancel.
    	if(((GFDialog)iDialogStack.peek())==aDialog)
        	runDialog(null); 
    	else
    		iDialogStack.removeElement(aDialog);
	    }
    	
    	
	/** 
     * Run a dialog.
     * If already running one, it will be stopped.
     */
	public void runDialog(GFDialog aDialog)
		{
        // Taken before the stack changes, so that only empty/non-empty transitions trigger
        // doDialogOn/doDialogOff.
        boolean aWasOn = !iDialogStack.empty();
        
		if (aDialog == null)
		    {
            if(!iDialogStack.empty())
                {
                GFDialog curr = (GFDialog) iDialogStack.pop();
                
                // Dialogs disable themselves in onCancel, so this check keeps a dialog from being
                // cancelled twice.
                if(curr.isEnabled()) curr.onCancel();
                
                System.out.println(("Cancelling dialog: ")+curr.toString());
                }
		    }
        else
            {
            if(!iDialogStack.empty())
                {
                GFDialog curr = (GFDialog) iDialogStack.peek();

                // The current top is cancelled but kept. It is scheduled again once the new dialog
                // is removed.
                if(curr.isEnabled()) curr.onCancel();
                }
                
            iDialogStack.push(aDialog);
            }
		
        if(!iDialogStack.empty())
            {
            System.out.println(("Setting dialog to run: ")+((GFDialog)iDialogStack.peek()).toString());
		
		    // Schedule the dialog to start running momentarily.
	 	    EventQueue.invokeLater((GFDialog)iDialogStack.peek());
            
            if(!aWasOn) doDialogOn();          
            }
        else
            {
            if(aWasOn) doDialogOff();
            }

	   	// This only has an effect in fast-backdrop mode.
	   	GFViewManager.instance().requestClearAndDraw();
		}		
		
	// React to the dialog being freshly activated.	
	public abstract void doDialogOn();

	// React to end of dialog.
	public abstract void doDialogOff();
	
	   
   /** 
    * AnimationMgr
    * Manages animation elements.
    */
	public static class AnimationMgr
	  	{
	  	final GFView  iView;
	  	private Vector iRunningAnimations;
	  	private Timer iTimer;

		/**
		* Constructor.
		*/
 	  	public AnimationMgr(GFView aView)
 	  	  {
		  iView=aView;
		  iRunningAnimations = new Vector(10, 10);
 	  	  }

		/**
 	  	* Adds an animation to run.
 	  	*/
  		public synchronized void add(Steppable aAnim)
  			{
  			// Duplicates are ignored, so an animation steps once per tick.
  			if(!iRunningAnimations.contains(aAnim))
  				{
  				iRunningAnimations.add(aAnim);
  				startTimer();
  				}
  			}

 		/**
 	  	 * Removes an animation to run.
 	  	 */
		public synchronized void remove(Steppable aAnim)
			{
			iRunningAnimations.remove(aAnim);
			
			// Cancel timer if we're hitting nothing.
			if(iRunningAnimations.size()<=0)
				stopTimer();
			}

		protected synchronized void startTimer()
			{
			if((iTimer==null) && (iRunningAnimations.size()>0))
				{
				iTimer = new Timer();
				// There is a 50 ms delay and period, about 20 steps a second. Steps run on the
				// Timer thread, and requestDraw hands drawing to the event thread.
				iTimer.scheduleAtFixedRate(new AutoDrawTask(this), 50, 50);
				}
			}
			
		protected synchronized void stopTimer()
			{
			if(iTimer != null)
				{
				iTimer.cancel();
				iTimer = null;
				}
			}

	  	 // Run and draw
		protected void advanceAndDraw()
			{
			Enumeration enumeration = ((Vector) iRunningAnimations.clone()).elements();

			while (enumeration.hasMoreElements())
				{
				Steppable tmp = (Steppable) enumeration.nextElement();
				tmp.doStep();
				}

			GFViewManager.instance().requestDraw();
			}

	   /**
	    * AutoDrawTask
	    * TimerTask for triggering the regular flow of animation.
	    */
	   static class AutoDrawTask extends TimerTask
	      {
	      final AnimationMgr iMgr;

	      AutoDrawTask(AnimationMgr mgr)
    	      {
		      iMgr=mgr;
    		  }

	   	   public void run()
  		    {
 			iMgr.advanceAndDraw();
     		}
  		}
    
	  	// Die
		public void finalize()
			{
			// Only the timer is stopped here. After this, add or remove fails on the nulled
			// vector.
			stopTimer();
			
	  		iRunningAnimations = null;
			}
		}
}
