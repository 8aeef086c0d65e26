/*
 * Builds the Java 1.2 factory directly from settings asking for 640x480, without going through
 * GameFrame, and checks its graphics engine and the windowed display it opens. A Robot then drives
 * the real screen: a flipped blue square must appear, and a click and a typed A must reach the
 * default pointer and keyboard devices. Both the devices' polled state and their listener events
 * are checked. The factory is finalized in finally.
 */
package gameframe.implementations.jdk12x;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.implementations.DisplayProbe;
import gameframe.implementations.jdk11x.CWindowedGraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.input.KeyboardDevice;
import gameframe.input.PointerDevice;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** The Java 1.2 back end, made as GameFrame makes a factory: its window, drawing, keyboard and mouse. */
class CFactoryTest {
    @Test
    void windowShowsFlippedBackBufferAndKeysAndClicksReachTheDevices() throws Exception {
        GameFrameSettings settings = new GameFrameSettings();
        settings.setRequestedGraphicsMode(new GraphicsMode(640, 480));
        assertTrue(CFactory.isRunnableOnPlatform());
        CFactory factory = CFactory.getInstance(settings);
        try {
            GraphicsEngine engine = factory.getGraphicsEngine();
            InputEngine input = factory.getInputEngine();
            assertTrue(engine instanceof CGraphicsEngine);
            Component display = null;
            // The display is the first child of the showing frame that is a
            // CWindowedGraphicsEngine; if several match the last wins, and if none does, display
            // stays null and the size check fails with a NullPointerException.
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof CWindowedGraphicsEngine && frame.isShowing()) {
                    display = frame.getComponent(0);
                }
            }
            assertEquals(new Dimension(640, 480), display.getSize());

            Robot robot = new Robot();
            Point origin = display.getLocationOnScreen();
            assertEquals(Color.blue, DisplayProbe.showSquare(engine, robot, origin, Color.blue));

            PointerDevice mouse = input.getDefaultPointerDevice();
            KeyboardDevice keyboard = input.getDefaultKeyboardDevice();
            // One-element arrays let the anonymous listeners store the events they receive, since
            // they may only capture effectively final locals.
            MouseEvent[] clicked = new MouseEvent[1];
            KeyEvent[] pressed = new KeyEvent[1];
            mouse.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clicked[0] = e;
                }
            });
            keyboard.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    pressed[0] = e;
                }
            });
            // The point 30,40 is relative to the display's origin, and both the device and the
            // click event must report it in the display's own coordinates.
            robot.mouseMove(origin.x + 30, origin.y + 40);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // waitForIdle lets the click's events be dispatched before the typing starts.
            robot.waitForIdle();
            assertTrue(DisplayProbe.typeA(robot, keyboard));
            assertEquals(KeyEvent.VK_A, pressed[0].getKeyCode());
            // The test expects the press made with BUTTON1_DOWN_MASK to be reported as button
            // index 0.
            assertTrue(mouse.wasButtonDown(0));
            assertEquals(new Point(30, 40), new Point(mouse.getX(), mouse.getY()));
            assertEquals(new Point(30, 40), clicked[0].getPoint());
        } finally {
            factory.finalize();
        }
    }
}
