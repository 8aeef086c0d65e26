package IxvaLin;

import gameframe.graphics.widgets.GFWidget;

import java.util.Enumeration;
import java.util.Vector;

//
// GFWidgetContainer
// A GF widget that will manage sets of sub-widgets, themselves.
// This is *THE* way to nest widget sets.
// Containers *must* set their location *before* being
// initialized with any widgets! Any relocations *will have no effect*!
//
public class GFWidgetContainer extends GFWidget
    {
    protected Vector m_widgets;

	public GFWidgetContainer()
		{
		// Create widget vector.
		m_widgets = new Vector(10, 10);
		
		// Height and width will adjust with additional widgets.
		m_width=0;
		m_height=0;
		}	
		
	//
	// Add a widget
	public void add(GFWidget widget)
		{
		if (!m_widgets.contains(widget))
			{
			m_widgets.addElement(widget);
			adjustLocationSize(widget);
			}
		}
	
	//
	// Removes a widget
	public void remove(GFWidget widget)
		{
		if (m_widgets.contains(widget))
			m_widgets.removeElement(widget);
		}
		
	//
	// Adjust a pending widget to suit
	protected void adjustLocationSize(GFWidget aWidget)
		{
		// Adjust widget location, first.
		aWidget.setX(aWidget.getX()+m_x);
		aWidget.setY(aWidget.getY()+m_y);
	
		//
		// Set sizes to widget locations
		int tempheight = (aWidget.getY() + aWidget.getHeight()) - m_y;
		// The size only grows to cover each widget, and remove never shrinks it. A container at x
		// 10 with a widget at relative x 5, width 20 gets width 25.
		int tempwidth = (aWidget.getX() + aWidget.getWidth()) - m_x;

		if (tempheight > m_height)
			m_height = tempheight;

		if (tempwidth > m_width)
			m_width = tempwidth;
		}
	
	//
	// Draw all the widgets
	public void draw()
		{
		Enumeration enumeration = m_widgets.elements();
		
		while (enumeration.hasMoreElements())
			{
			GFWidget widget = (GFWidget) enumeration.nextElement();
			widget.draw();
			}
		}

	public String toString()
		{
		return super.toString() + ". Widget container.";
		}	

	//
	// Remove all the widgets
	public void finalize()
		{
    	// Each child is finalized, then the list is emptied.
    	Enumeration enumeration = m_widgets.elements();

		while (enumeration.hasMoreElements())
			{
			GFWidget widget = (GFWidget) enumeration.nextElement();
			widget.finalize();
			}

		m_widgets.removeAllElements();
		}
    }
