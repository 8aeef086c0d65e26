package gameframe.graphics.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.Font;
import gameframe.graphics.GraphicsEngine;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Widgets on the screens of the running library: the focus moves by key, and buttons show their state. */
class WidgetsTest {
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

    /** Tab and Shift+Tab move the focus between the widgets of the screen that has the focus control. */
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

    /** A button enabled again, as the ready room's Start Game for a new moderator, looks enabled. */
    @Test
    void reEnablingDropsTheDisabledLook() throws Exception {
        GraphicsEngine engine = GameFrame.getGraphicsEngine();
        BitmapData data = new BitmapData(new int[100], 10, 10, 10);
        Bitmap normal = engine.createBitmap(data, false), disabled = engine.createBitmap(data, false);
        GFButton button = new GFButton(normal, engine.createBitmap(data, false), engine.createBitmap(data, false), disabled);
        button.setEnabled(false);
        assertSame(disabled, button.m_currentBitmap);
        button.setEnabled(true);
        assertSame(normal, button.m_currentBitmap);
    }

    /** A letter typed at the end of a field whose text fills its width scrolls the text, so it is shown. */
    @Test
    void theLetterJustTypedIsShownWhenTheTextFillsTheField() throws Exception {
        List<Object> drawn = new ArrayList<>();
        Font font = (Font) Proxy.newProxyInstance(Font.class.getClassLoader(), new Class[] { Font.class },
            (p, m, a) -> { if (m.getName().equals("drawTo")) drawn.add(a[0]); return 8; });
        Bitmap cursor = GameFrame.getGraphicsEngine().createBitmap(new BitmapData(new int[4], 2, 2, 2), false);
        IxvaLin.GFInputField field = new IxvaLin.GFInputField(10, font, font, cursor);
        field.setWidth(5 * 8 + 2);
        GFWidgetScreen screen = new GFWidgetScreen();
        screen.add(field);
        screen.requestFocusControl();
        for (char letter : "abcdef".toCharArray())
            field.keyTyped(new KeyEvent(new java.awt.Label(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, letter));
        field.draw();
        assertEquals((int) 'f', drawn.get(drawn.size() - 1));
        screen.giveUpFocusControl();
        screen.finalize();
    }

    /** The widgets of a screen thrown away, as a view's screen is when the view changes, take no more keys or pointer motion. */
    @Test
    void aFinalizedScreensWidgetsTakeNoMoreInput() {
        List<String> heard = new ArrayList<>();
        class Follower extends Widget implements MouseMotionListener {
            Follower() { m_mouse.addMouseMotionListener(this); }
            public void keyPressed(KeyEvent event) { heard.add("key"); }
            public void mouseMoved(MouseEvent event) { heard.add("motion"); }
            public void mouseDragged(MouseEvent event) { }
        }
        GFWidgetScreen screen = new GFWidgetScreen();
        screen.add(new Follower());
        press(0);
        move();
        assertEquals(List.of("key", "motion"), heard);
        screen.finalize();
        press(0);
        move();
        assertEquals(List.of("key", "motion"), heard);
    }

    /** Moves the pointer on the game's display. */
    private static void move() {
        for (Frame frame : Frame.getFrames()) {
            for (Component display : frame.getComponents()) {
                display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_MOVED, 0, 0, 5, 5, 0, false));
            }
        }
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
