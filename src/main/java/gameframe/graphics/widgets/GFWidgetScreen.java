package gameframe.graphics.widgets;

import java.util.Enumeration;
import java.util.Vector;

/**
 * GFWidgetScreen holds a set of widgets that are drawn together, and the focus manager
 * of its active widgets.
 */
public class GFWidgetScreen
{

  protected Vector         m_widgets = new Vector(10, 10);
  protected GFFocusManager m_focusManager;

  public GFWidgetScreen()
  {
    m_focusManager = new GFFocusManager(this);
  }

  /**
   * Adds a widget. Widgets are drawn in the order they were added, and active widgets are
   * added to the focus manager in that order.
   */
  public void add(GFWidget widget)
  {
    m_widgets.addElement(widget);
    if (m_focusManager != null && widget instanceof GFActiveWidget)
    {
      m_focusManager.add((GFActiveWidget)widget);
    }
  }

  /**
   * Draws all widgets, the first added at the bottom.
   */
  public void drawScreen()
  {
    for (Enumeration e = m_widgets.elements(); e.hasMoreElements(); )
    {
      ((GFWidget)e.nextElement()).draw();
    }
  }

  // The focus calls below do nothing while there is no focus manager.

  public void setFocusPainter(GFFocusPainter focusPainter)
  {
    if (m_focusManager != null) m_focusManager.setFocusPainter(focusPainter);
  }

  public void requestFocusControl()
  {
    if (m_focusManager != null) m_focusManager.requestFocusControl();
  }

  public void giveUpFocusControl()
  {
    if (m_focusManager != null) m_focusManager.giveUpFocusControl();
  }

  public void focusNextWidget()
  {
    if (m_focusManager != null) m_focusManager.focusNextWidget();
  }

  public void focusPreviousWidget()
  {
    if (m_focusManager != null) m_focusManager.focusPreviousWidget();
  }

  /**
   * Destructor.
   */
  public void finalize()
  {
    if (m_focusManager != null) m_focusManager.finalize();
    m_focusManager = null;
    for (Enumeration e = m_widgets.elements(); e.hasMoreElements(); )
    {
      ((GFWidget)e.nextElement()).finalize();
    }
    m_widgets.removeAllElements();
  }
}
