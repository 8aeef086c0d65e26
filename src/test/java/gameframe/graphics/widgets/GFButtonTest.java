package gameframe.graphics.widgets;

import static org.junit.jupiter.api.Assertions.assertSame;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.graphics.Bitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.GraphicsEngine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A button enabled again, as the ready room's Start Game for a new moderator, looks enabled. */
class GFButtonTest {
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
}
