package gameframe.implementations;

import gameframe.graphics.GraphicsEngine;
import gameframe.input.KeyboardDevice;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/** What the window tests of the back ends do on the screen: draw through the engine, type on the display. */
public class DisplayProbe {
    /** Fills the back buffer's top left with the colour and flips until the display shows it; returns what it shows. */
    public static Color showSquare(GraphicsEngine engine, Robot robot, Point origin, Color color) {
        Color shown = null;
        for (int i = 0; i < 100 && !color.equals(shown); i++) {
            engine.clearBackbuffer();
            engine.getBackbufferGraphics().setColor(color);
            engine.getBackbufferGraphics().fillRect(0, 0, 100, 100);
            engine.flip();
            robot.delay(50);
            shown = robot.getPixelColor(origin.x + 50, origin.y + 50);
        }
        return shown;
    }

    /** Types A on the focused display until the keyboard device has seen it down; returns whether it has. */
    public static boolean typeA(Robot robot, KeyboardDevice keyboard) {
        boolean fRead = false;
        for (int i = 0; i < 50 && !fRead; i++) {
            robot.keyPress(KeyEvent.VK_A);
            robot.keyRelease(KeyEvent.VK_A);
            robot.delay(100);
            fRead = keyboard.wasKeyDown(KeyEvent.VK_A);
        }
        return fRead;
    }
}
