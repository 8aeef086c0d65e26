package gameframe.graphics.widgets;

import java.awt.event.KeyEvent;

/**
 * GFKeyPress is a key that a widget reacts to, such as the action key of a button.
 */
public class GFKeyPress
{

  protected int m_keyCode;

  /**
   * @param keyCode the virtual key code, one of the <code>KeyEvent.VK_</code> constants.
   */
  public GFKeyPress(int keyCode)
  {
    m_keyCode = keyCode;
  }

  /**
   * @param event the key event to compare.
   * @return <code>true</code> if the event is for this key; <code>false</code> otherwise.
   */
  public boolean equals(KeyEvent event)
  {
    return event.getKeyCode() == m_keyCode;
  }
}
