package gameframe.graphics.widgets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Tab and Shift+Tab move the focus between the widgets of the screen that has the focus control. */
class GFFocusManagerTest {
    static class Widget extends GFActiveWidget {
        public void draw() { }
    }

    @BeforeAll
    static void start() throws Exception {
        GameFrameSettings settings = new GameFrameSettings();
        settings.parseCommandLineArgs(new String[] { "-windowed" });
        GameFrame.init(settings);
        GameFrame.createAll();
    }

    @AfterAll
    static void stop() {
        GameFrame.getInstance().finalize();
    }

    @Test
    void tabMovesFocusAndADialogScreenGivesTheControlBack() {
        GFWidgetScreen screen = new GFWidgetScreen();
        Widget first = new Widget(), notFocusable = new Widget(), last = new Widget();
        notFocusable.setFocusable(false);
        screen.add(first);
        screen.add(notFocusable);
        screen.add(last);
        screen.requestFocusControl();
        assertTrue(first.hasFocus());

        press(0);
        assertTrue(last.hasFocus());
        assertFalse(first.hasFocus());
        press(0);
        assertTrue(first.hasFocus());
        press(InputEvent.SHIFT_DOWN_MASK);
        assertTrue(last.hasFocus());

        GFWidgetScreen dialog = new GFWidgetScreen();
        Widget field = new Widget();
        dialog.add(field);
        dialog.requestFocusControl();
        assertTrue(field.hasFocus());
        assertFalse(last.hasFocus());
        assertFalse(first.requestFocus());
        press(0);
        assertTrue(field.hasFocus());

        dialog.giveUpFocusControl();
        assertTrue(last.hasFocus());
        screen.finalize();
    }

    /** Dispatches a Tab press on the game's display, through AWT's focus traversal. */
    private static void press(int modifiers) {
        for (Frame frame : Frame.getFrames()) {
            for (Component display : frame.getComponents()) {
                display.dispatchEvent(new KeyEvent(display, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_TAB, KeyEvent.CHAR_UNDEFINED));
            }
        }
    }
}
