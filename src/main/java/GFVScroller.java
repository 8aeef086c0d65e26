import IxvaLin.GFScrollable;

import gameframe.graphics.widgets.GFActiveWidget;
import gameframe.graphics.widgets.GFButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class provides a hookup between a set of buttons and a scrollable
 * widget in order to allow the user to scroll the widget up and down and
 * access the underlying information that doesn't fit on the screen.
 */
public class GFVScroller extends GFActiveWidget
{
	protected GFScrollable iLinkedWidget;
	protected GFButton iTopButton;		// Button used to scroll text up
	protected GFButton iBottomButton;	// Button used to scroll text down

	// Standard constructor
	public GFVScroller(GFScrollable aLinkedWidget, GFButton aTopButton,
		GFButton aBottomButton)
	{
		iLinkedWidget = aLinkedWidget;
		iTopButton = aTopButton;
		iBottomButton = aBottomButton;
		m_width = aTopButton.getWidth();
		m_height = iLinkedWidget.scrollHeight();

		// Create listeners for when the buttons are pushed
		iTopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iLinkedWidget.scroll(-1);
			}
		});
		iBottomButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				iLinkedWidget.scroll(1);
			}
		});
	}

	public void draw()
	{
		iTopButton.setEnabled(iLinkedWidget.linesAbove() > 0);
		iBottomButton.setEnabled(iLinkedWidget.linesBelow() > 0);
		iTopButton.draw();
		iBottomButton.draw();
	}

}
