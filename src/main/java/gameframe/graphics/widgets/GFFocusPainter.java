package gameframe.graphics.widgets;

/**
 * A focus painter draws the focus of a widget, for instance a border around it. The focus
 * manager of a screen holds the painter its widgets use.
 * @see GFDefaultFocusPainter
 */
public interface GFFocusPainter
{
  /**
   * Paints only the focus of the specified widget.
   * @param widget the widget to paint the focus for.
   */
  public void paintFocus(GFWidget widget);
}
