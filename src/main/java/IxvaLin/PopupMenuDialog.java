/*
 * Shows a titled list of items and reports the chosen item as this dialog's action command. The
 * title label sits 14 pixels above the list, and a range border widget frames both. setLocation
 * moves them and resets the outside-cancel region to cover both. The list stays disabled until
 * onStart and is disabled again by onCancel.
 */
package IxvaLin;

import gameframe.graphics.widgets.GFWidgetScreen;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

public class PopupMenuDialog extends GFDialog
	{
	private GFWidgetScreen iScreen;
	private GFListWidget iListWidget;
	private GFLabel iTitle;

	public PopupMenuDialog(GFView aView, List aItems, ListItemDrawer aDrawer, String aTitle)
		{
		super(aView);

		iScreen = new GFWidgetScreen();

		iTitle = new GFLabel(aTitle, BitmapStore.SHARED_INSTANCE.fetchFont("smallFont"), null);
		iListWidget = new GFListWidget(aItems.size(), aItems, aDrawer, false, true, false);

		iScreen.add(new GFRangeBorderWidget(iTitle, iListWidget, Color.cyan, Color.darkGray));
		iScreen.add(iListWidget);
		iScreen.add(iTitle);

		iListWidget.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				// The active item is cast to String, so list items are expected to be strings; a
				// null selection fires nothing.
				String result = (String)iListWidget.getActiveObject();

				if (result != null)
					{
					setActionCommand(result);
					fireActionPerformed();
					}
				}
			});

		cancelOutside(iListWidget.getX(), iListWidget.getY(), 
			iListWidget.getHeight(), iListWidget.getWidth());

		iListWidget.setEnabled(false);
		}

	// Try to move on-screen
	public void setLocation(int aX, int aY)
		{
		// With aY of 100, the list lands at 114, and the cancel region starts at 100 with 14 added
		// to its height so it also covers the title.
		iTitle.setLocation(aX, aY); // Now for the rest

		iListWidget.setLocation(aX, aY+14);

		// add in offset for aY
		cancelOutside(iListWidget.getX(), iListWidget.getY()-14, 
			iListWidget.getHeight()+14, iListWidget.getWidth());
		}
	
   /** 
    * Draw on screen.
    */
   public void draw()
   	   {
 	   iScreen.drawScreen();    		
   	   }

   public void onStart(GFView aOwner)
	   {
	   // Enabling now enables all sub-components.
	   iListWidget.setEnabled(true);
	   
	   super.onStart(aOwner);
	   }

   /**
    * Cleanup and ditch references.
 	*/
	public void onCancel()
		{
    	// Disable the whole mess while it's gone.
    	 iListWidget.setEnabled(false);
    	 
		super.onCancel();
		}   		
	}
