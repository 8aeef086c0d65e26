package IxvaLin;

import gameframe.graphics.widgets.GFActiveWidget;
import gameframe.graphics.widgets.GFFocusManager;
import gameframe.graphics.widgets.GFFocusPainter;
import gameframe.graphics.widgets.GFWidget;
import gameframe.graphics.widgets.GFWidgetScreen;

import java.util.Enumeration;

/**
 * Adds the ability to push widgets into
 * a fixed layout and do processes to them en bulk.
 */
public class GFWidgetLayoutScreen extends GFWidgetScreen
	{
	/**
	 * This starts true, so a first setEnabled(true) does nothing.
	 */
	private boolean iEnabled = true;

	public GFWidgetLayoutScreen()
		{
		super();

		setFocusPainter(new NullFocusPainter());
		}

	public void doLayout(WidgetLayout aLayout, String aLayoutId, 
		int aX, int aY)
		{
		GFWidget current;
		Enumeration e = m_widgets.elements();
		
		int subIndex = 0;

		while(e.hasMoreElements())
			{
			// The inset index is the widget's position in add order.
			WidgetLayout.LayoutInset inset= aLayout.SubInset(aLayoutId, subIndex);
			
			current = (GFWidget)e.nextElement();
			current.setLocation(aX + inset.iX, aY + inset.iY);

			subIndex++;
			}
		}
	
	/** 
	 * Override setEnabled to rebuild the focus manager and
	 * enable or disable all active widgets.
	 */
	public void setEnabled(boolean aEnabled)
		{
		// Only a real change rebuilds, so repeated calls leave the focus manager untouched.
		if(iEnabled!=aEnabled)
			{
			iEnabled= aEnabled;
			
			// Nuke/rebuild the focus manager. We *must* reset
			// each time enabling/disabling to avoid screen persistence.
			if(iEnabled)
				{
				m_focusManager = new GFFocusManager(this);
				// The empty painter is applied again each time a new manager is built.
				setFocusPainter(new NullFocusPainter());
				}
			else
				{
				// While disabled, m_focusManager is null, so other code must check it before use.
				m_focusManager.finalize();
				m_focusManager = null;
				}

    		//
	    	// Toggle all active controls, adding them back in when enabling.
		    Enumeration enumeration = m_widgets.elements();

   			while (enumeration.hasMoreElements())
    			{
	    		GFWidget w = (GFWidget) enumeration.nextElement();
    				
    			if (w instanceof GFActiveWidget)
    				{
	    			((GFActiveWidget)w).setEnabled(aEnabled);
	    			
	    			if(aEnabled)
	    				{
		    			// Only active widgets are registered, in add order.
		    			m_focusManager.add((GFActiveWidget)w);
	    				}
    				}
    			}
			}
		}

	public void finalize()
		{
		if(m_focusManager!=null)
			m_focusManager.finalize();
			
		// Inactivate all active widgets, and remove the manager.
   		Enumeration enumeration = m_widgets.elements();

		while (enumeration.hasMoreElements())
			{
			GFWidget w = (GFWidget) enumeration.nextElement();
				
			if (w instanceof GFActiveWidget)
				{
				((GFActiveWidget)w).setEnabled(false);
				}
				
			w.finalize();
			}

		// Finish off.
		m_widgets.removeAllElements();
		}

	// Paint an empty focus effect.
	private class NullFocusPainter implements GFFocusPainter
		{
		public void paintFocus(GFWidget widget) { }
		}
	}
