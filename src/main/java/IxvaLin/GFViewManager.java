package IxvaLin;

import gameframe.GameFrame;
import gameframe.graphics.GraphicsEngine;

import java.awt.EventQueue;

/** 
* Wraps the basic game screen, manages drawing and views.
*
*/
public class GFViewManager implements Runnable
{
	// Singleton management.
	static GFViewManager iInstance;
	
	protected GraphicsEngine   iEngine;
	protected boolean		   iDirty;
	protected boolean		   iForceClear;
	
	protected GFView iPendingView;
	protected GFView iActiveView;
	
	// Is fast backdrop on?
	protected boolean iUseFastBackdrop;
	
	/**
	* Create singleton.
	*/
	static public void createInstance(GraphicsEngine aEngine)
	{
		// Only the first call creates the manager, so later engines are ignored. Fast-backdrop
		// mode is always off here.
		if (iInstance == null)
			iInstance = new GFViewManager(aEngine, false);
	}
	
	public static GFViewManager instance() { return iInstance; }

	/**
	* Construct.
	*/
	protected GFViewManager(GraphicsEngine aEngine, boolean aFastMode)
	{
		iEngine = aEngine;
		iUseFastBackdrop = aFastMode;
		iPendingView = null;
	}
	
	/**
	 * A queued view wins, so callers see the view that is about to be active.
	 */
	public GFView bestView() { return (iPendingView==null)?iActiveView:iPendingView; }

	/** 
	* Will request that the viewmgr
	* clear/draw/clear/draw the backdrop. Only in fast mode.
	*/
	public void requestClearAndDraw()
	{
		// Non-fast mode clears on every draw already, so nothing is needed.
		if (iUseFastBackdrop)
		{
			iForceClear = true;
			requestDraw();
		}
	}
	
	/**
	 * Request draw of the active view. The run() method will be
	 * called on the Swing event thread.
	 */
	public void requestDraw()
	{
		iDirty = true;
		// Several requests each queue a run. iDirty makes the extra runs return without drawing.
		EventQueue.invokeLater(this);
	}
	
	/**
	 * Request the activation of a view. Will be called early
	 * on the event thread, before any draws are done.
	 */
	public void activateView(GFView aView)
	{
	     iPendingView = aView;
	     EventQueue.invokeLater(this);
	}
	
	/**
	 * Actually switch to the new view before drawing.
	 */
	public void doActivateView(GFView aView)
	{
		// aView must not be null. The old view is deactivated before the new one is activated.
		if(!aView.equals(iActiveView))
		{
			GFView oldView = iActiveView;
			iActiveView = aView;
			
			iForceClear = true; 
			
			if (oldView != null) oldView.Deactivate();
			if (iActiveView != null)
			{
				iActiveView.Activate();
				requestDraw();
			}
		}
	}

	 /**
	  * Actually draw to the screen (on the Swing event thread).
	  */
	public void run()
	{
		// Exit on request.
		if (GameFrame.isExitWanted())
		{
			System.out.println("Exiting from GFViewMgr by request...");
			GameFrame.exit(0);
		}
		
		// Activate any new views, first
		if (iPendingView != null)
		{
			// Activation happens before drawing, so the first draw uses the new view.
			doActivateView(iPendingView);
			iPendingView = null;
		}
		
		// Draw before displaying
		if (iDirty)
		{
			// Clear and draw backdrop on 2 passes..
			if (iForceClear)
			{
				
				// The backdrop is drawn both before and after a flip so that both buffers hold it.
				// Later passes in this mode do not clear.
				if (iUseFastBackdrop)
				{
					iEngine.clearBackbuffer();
					if (iActiveView != null) iActiveView.drawBackdrop();
					iEngine.flip();
					iEngine.clearBackbuffer();
					if (iActiveView != null) iActiveView.drawBackdrop();
				}
				else
				{
					// Non-fast mode clears on every pass, force b4 next.
					iEngine.clearBackbuffer();
					iEngine.flip();
				}
				iForceClear = false;
			}
			
			// Do normal clear for non-fast mode.
			if(!iUseFastBackdrop)
			{
				iEngine.clearBackbuffer();
				if (iActiveView != null) iActiveView.drawBackdrop();
			}
			
			if (iActiveView != null) iActiveView.draw();
			iEngine.flip();
			
			iDirty = false;
		}
	}
}
