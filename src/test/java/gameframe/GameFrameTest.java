/*
 * Checks GameFrame's start-up from parsed command-line settings. A full-screen request at the
 * screen's current size makes createAll install the full-screen graphics engine, and closing its
 * window sets the exit flag. A malformed resolution makes init throw and leaves the library
 * uninitialized. init comes before createAll, and the shared GameFrame instance is finalized in
 * finally whatever the checks find.
 */
package gameframe;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.implementations.jdk14x.CFullscreenGraphicsEngine;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;

import org.junit.jupiter.api.Test;

class GameFrameTest {
    @Test
    void fullscreenOptionStartsTheFullscreenEngine() throws Exception {
        // The requested resolution is the screen's own size, so the display can offer the mode.
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        GameFrameSettings settings = new GameFrameSettings();
        // X11 modes take any bit depth and have an unknown refresh rate, so they match any asked for.
        settings.parseCommandLineArgs(new String[] { "-fullscreen", "-resolution", screen.width + "x" + screen.height, "-bitdepth", "24", "-refresh", "60" });
        GameFrame.init(settings);
        try {
            GameFrame.createAll();

            assertTrue(GameFrame.getGraphicsEngine() instanceof CFullscreenGraphicsEngine);
            GameFrame.getGraphicsEngine().flip();

            // The window to close is the one the default screen device holds in full-screen mode.
            Window window = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getFullScreenWindow();
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
            assertTrue(GameFrame.isExitWanted());
        } finally {
            // Runs in finally so the library is shut down even when an assertion fails.
            GameFrame.getInstance().finalize();
        }
    }

    @Test
    void malformedOptionValueFailsInit() {
        GameFrameSettings settings = new GameFrameSettings();
        settings.parseCommandLineArgs(new String[] { "-fullscreen", "-resolution", "1024by768" });

        assertThrows(SettingsException.class, () -> GameFrame.init(settings));
        assertFalse(GameFrame.isInitialized());
    }
}
