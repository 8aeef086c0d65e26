/*
 * Tracks whether the display has keyboard focus by writing the engine's m_fFocused flag on each
 * focus event; flip() skips presenting while that flag is false.
 */
package gameframe.implementations.msjava4x;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class CDDFullscreenFocusListener implements FocusListener {
    final CDDFullscreenGraphicsEngine engine;

    CDDFullscreenFocusListener(CDDFullscreenGraphicsEngine engine) {
        this.engine = engine;
    }

    public void focusLost(FocusEvent fe) {
        engine.m_fFocused = false;
    }

    public void focusGained(FocusEvent fe) {
        engine.m_fFocused = true;
    }
}
