/*
 * Base for dialogs that a view runs and cancels. A dialog starts disabled, run enables it through
 * onStart, and onCancel disables it again. A click outside set bounds or the Escape key hands
 * control back to the owning view.
 */
package IxvaLin;

import gameframe.graphics.widgets.GFActiveWidget;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 *	GFDialog is non-modal dialog widget inheriting from GFActiveWidget and implementing MouseListener.
 *	GFDialogs are runnable; running one calls onStart.
 *
 */

public abstract class GFDialog extends GFActiveWidget implements MouseListener, Runnable
{
	protected GFView iOwningView;
	protected boolean iCancelIfClickedOutside = false;

	public GFDialog(GFView aView)
	{
		iOwningView = aView;
		setEnabled(false);
	}

	/**
	 * The height comes before the width here; these bounds are what isInside checks in
	 * mousePressed.
	 */
	public void cancelOutside(int aX, int aY, int aHeight, int aWidth)
	{
		m_x = aX;
		m_y = aY;
		m_height = aHeight;
		m_width = aWidth;
		iCancelIfClickedOutside = true;
	}

	public void run()
	{
		onStart(iOwningView);
	}

	public void onStart(GFView aOwner)
	{
		setEnabled(true);
	}

	public void onCancel()
	{
		setEnabled(false);
	}

	public void mousePressed(MouseEvent event)
	{
		// Reacts only after cancelOutside was called; a click outside then asks the view to run no
		// dialog.
		if (iCancelIfClickedOutside && !isInside(event.getX(), event.getY()))
		{
			iOwningView.runDialog(null);
		}
	}

	public void mouseReleased(MouseEvent event)
	{
	}

	public void keyPressed(KeyEvent event)
	{
		if (m_fEnabled)
		{
           	if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
			{
				iOwningView.cancelDialog(this);
			}
		}
	}
}
