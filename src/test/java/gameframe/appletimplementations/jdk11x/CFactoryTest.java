/*
 * Builds an anonymous applet whose only parameter is component=true, places it in a visible frame
 * as a page would, and calls init. It then checks that GameFrame reports the Java 1.1 applet
 * description and the jdk11x graphics and sound engines.
 */
package gameframe.appletimplementations.jdk11x;

import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.core.ApplicationAppletBase;
import gameframe.implementations.jdk11x.CGraphicsEngine;
import gameframe.implementations.jdk11x.CSoundEngine;

import java.awt.Frame;

import org.junit.jupiter.api.Test;

/** An applet, here in component mode, starts the library on the applet factory and its engines. */
class CFactoryTest {
    @Test
    void appletInComponentModeGetsTheAppletFactorysEngines() throws Exception {
        ApplicationAppletBase applet = new ApplicationAppletBase() {
            public String getParameter(String strName) {
                // Every other parameter reads as absent, so only the component option is set.
                return strName.equals("component") ? "true" : null;
            }

            protected void setSettings(GameFrameSettings settings) {
            }

            protected void gameMain() {
            }
        };
        Frame page = new Frame();
        page.add(applet);
        page.setSize(320, 240);
        // The frame is sized and shown before init, so the applet is showing when the library
        // starts.
        page.setVisible(true);
        try {
            applet.init();

            assertTrue(GameFrame.getDescription().startsWith("Java 1.1 Applet"), GameFrame.getDescription());
            assertTrue(GameFrame.getGraphicsEngine() instanceof CGraphicsEngine);
            assertTrue(GameFrame.getSoundEngine() instanceof CSoundEngine);
        } finally {
            // init may fail before the library starts, so finalize is called only when it did.
            if (GameFrame.isInitialized()) {
                GameFrame.getInstance().finalize();
            }
            page.dispose();
        }
    }
}
