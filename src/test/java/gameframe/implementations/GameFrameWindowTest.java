/*
 * Starts the whole library once for the class in a windowed 1024x768 mode, and every test runs
 * against that one graphics engine and its display component. The tests check that the window
 * shows flipped frames and passes a click and keys to the keyboard device, and that closing it
 * requests exit. BMPs written by WindowsBMPFormat must load back unchanged and with a key colour,
 * a tile sheet must animate in order, and fonts must load from bitmaps. Several tests set the
 * engine's base class and data directory again before loading, because that state is shared. stop
 * finalizes the library after the last test.
 */
package gameframe.implementations;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.graphics.AnimBitmap;
import gameframe.graphics.BitmapData;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.graphics.formats.WindowsBMPFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library as a game starts it: windowed 1024x768 through the factory chosen for this VM. */
class GameFrameWindowTest {
    private static GraphicsEngine engine;
    /**
     * The AWT component the engine draws into; its parent is the window Frame.
     */
    private static Component display;

    @BeforeAll
    static void start() throws Exception {
        GameFrameSettings settings = new GameFrameSettings();
        settings.setTitle("GameFrame test");
        settings.setRequestedGraphicsMode(new GraphicsMode(1024, 768));
        settings.parseCommandLineArgs(new String[] { "-windowed" });
        GameFrame.init(settings);
        GameFrame.createAll();
        engine = GameFrame.getGraphicsEngine();
        // m_display is read through AbstractGraphicsEngine so the tests can size, locate and close
        // the real window.
        display = ((AbstractGraphicsEngine) engine).m_display;
    }

    @AfterAll
    static void stop() {
        GameFrame.getInstance().finalize();
    }

    @Test
    void windowShowsFlippedBackBufferAndReadsKeys() throws Exception {
        assertTrue(engine instanceof gameframe.implementations.jdk14x.CGraphicsEngine);
        // The drawing component, not the frame with its borders, has the requested size.
        assertEquals(new Dimension(1024, 768), display.getSize());
        assertEquals("GameFrame test", ((Frame) display.getParent()).getTitle());

        Robot robot = new Robot();
        Point origin = display.getLocationOnScreen();
        assertEquals(Color.red, DisplayProbe.showSquare(engine, robot, origin, Color.red));

        // Clicking inside the display first gives it the focus, so the typed A goes to this
        // window.
        robot.mouseMove(origin.x + 50, origin.y + 50);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        assertTrue(DisplayProbe.typeA(robot, GameFrame.getInputEngine().getDefaultKeyboardDevice()));
    }

    @Test
    void closingTheWindowAsksTheGameToExit() {
        Frame window = (Frame) display.getParent();

        // The close request is dispatched straight to the frame, with no user or robot, so the
        // window's own listener must turn it into the exit request.
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));

        assertTrue(GameFrame.isExitWanted());
    }

    @Test
    void bmpWrittenByWindowsBMPFormatLoadsWithSamePixelsAndKeyed() throws Exception {
        // Each pixel is opaque and distinct; i times 0x0A1B2C stays below 0x1000000 up to i = 23
        // (0xE86FF4), so the alpha byte stays FF, and pixel 0 is black, which the key colour check
        // relies on.
        int[] pixels = new int[6 * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | (i * 0x0A1B2C);
        }
        // The file goes into a bitmaps directory beside this class's compiled location, where the
        // engine looks once its base class and data directory are set.
        File directory = new File(GameFrameWindowTest.class.getResource("").toURI().resolve("bitmaps"));
        directory.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(directory, "test.bmp"))) {
            new WindowsBMPFormat().write(new BitmapData(pixels, 6, 4, 6), out);
        }
        engine.setBaseDirectoryClass(GameFrameWindowTest.class);
        engine.setDataDirectory("bitmaps");

        BitmapData loaded = engine.loadBitmap("test.bmp", false).getBitmapData();

        assertEquals(6, loaded.getWidth());
        assertEquals(4, loaded.getHeight());
        assertArrayEquals(pixels, loaded.getPixels());
        int[] keyed = engine.loadKeyColorBitmap("test.bmp", false).getBitmapData().getPixels();
        // Pixel 0 is black, so in the keyed copy its alpha byte is zero, while pixel 1 is not the
        // key colour and keeps its value.
        assertEquals(0, keyed[0] >>> 24, "the background colour, black, is the default key");
        assertEquals(pixels[1], keyed[1]);
    }

    @Test
    void bmpWithTheLargerHeaderOfImageEditorsLoadsWithSamePixels() throws Exception {
        int[] pixels = new int[6 * 4];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xFF000000 | (i * 0x0A1B2C);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WindowsBMPFormat().write(new BitmapData(pixels, 6, 4, 6), out);
        byte[] bmp = out.toByteArray();
        // The same file with a 124-byte info header (BITMAPV5HEADER), the pixels 84 bytes further on.
        byte[] v5 = new byte[bmp.length + 84];
        // By the BMP layout, the 14-byte file header and the 40-byte info header make the first 54
        // bytes, and the pixel array moves from offset 54 to 54 + 84 = 138.
        System.arraycopy(bmp, 0, v5, 0, 54);
        System.arraycopy(bmp, 54, v5, 138, bmp.length - 54);
        // Byte 10 is the low byte of the pixel data offset and byte 14 the low byte of the info
        // header size; 138 needs the cast because it is above 127, and the added header bytes stay
        // zero.
        v5[10] = (byte) 138;
        v5[14] = 124;

        BitmapData loaded = new WindowsBMPFormat().read(new BufferedInputStream(new ByteArrayInputStream(v5)));

        assertArrayEquals(pixels, loaded.getPixels());
    }

    @Test
    void tileSheetAnimationShowsItsCellsInRowOrderAndWraps() throws Exception {
        int[] pixels = { 0xFF000001, 0xFF000002, 0xFF000003, 0xFF000004, 0xFF000005, 0xFF000006 };
        // The test expects the 3x2 sheet to give six frames of one pixel each, in row order.
        var animation = new AnimBitmap(engine.createBitmap(new BitmapData(pixels, 3, 2, 3), false), 1, 1, false) {
            int shown() throws Exception {
                // m_aBitmaps and m_iAnimIdx are read from the subclass to see which frame is
                // current.
                return ((CloneableBitmap) m_aBitmaps[m_iAnimIdx]).getBitmapData().getPixels()[0];
            }
        };

        // Seven steps reach frame six, which must wrap to the first pixel: 6 % 6 = 0.
        for (int i = 0; i < 7; i++) {
            assertEquals(pixels[i % 6], animation.shown());
            animation.nextFrame();
        }
    }

    @Test
    void defaultFontLoadsBesideGameFrameAndKeepsTheDataDirectory() throws Exception {
        engine.setBaseDirectoryClass(GameFrameWindowTest.class);
        engine.setDataDirectory("bitmaps");

        Font font = engine.getDefaultFont();

        assertEquals(8, font.getLetterWidth('W'));
        assertEquals(16, font.getLetterHeight());
        assertEquals(8 * 5, font.getTextWidth("Hello"));
        // The name given without a slash is stored with one, so "bitmaps" becomes "bitmaps/".
        assertEquals("bitmaps/", ((AbstractGraphicsEngine) engine).m_strDataDirectory);
        assertEquals(GameFrameWindowTest.class, ((AbstractGraphicsEngine) engine).m_baseDirectoryClass);
    }

    @Test
    void fontMakerSheetGivesLettersOfTheFontsWidths() throws Exception {
        // FontMaker leaves newfont.bmp in the working directory; it is moved beside this class
        // under fonts, and the working copy is deleted whatever happens.
        File sheet = new File("newfont.bmp");
        File directory = new File(GameFrameWindowTest.class.getResource("").toURI().resolve("fonts"));
        directory.mkdirs();
        try {
            IxvaLin.FontMaker.main(new String[] { "name=Serif", "size=16" });
            assertTrue(sheet.renameTo(new File(directory, "serif.bmp")));
        } finally {
            sheet.delete();
        }
        engine.setBaseDirectoryClass(GameFrameWindowTest.class);
        engine.setDataDirectory("fonts/");
        CloneableBitmap bitmap = engine.loadKeyColorBitmap("serif.bmp", (byte) 0, (byte) 0, (byte) 0, true);

        Font font = engine.getProportionalFontFromBitmap(bitmap);

        java.awt.Font serif = java.awt.Font.decode("Serif-PLAIN-16");
        java.awt.FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(serif);
        int height = metrics.getHeight();
        assertEquals(height, font.getLetterHeight());
        BufferedImage drawn = ImageIO.read(new File(directory, "serif.bmp"));
        int x = 0;
        for (int letter = 0; letter < 256; letter++) {
            // Each expected width is AWT's width for the letter, plus one for f, and at least 1,
            // so a letter AWT measures 0 wide still gets a cell of 1.
            int width = Math.max(1, metrics.charWidth(letter) + (letter == 'f' ? 1 : 0));
            assertEquals(width, font.getLetterWidth(letter), "width of letter " + letter);
            // The letter in this font, drawn alone where the sheet's cell starts, has all its ink on the sheet.
            BufferedImage alone = new BufferedImage(drawn.getWidth(), height, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = alone.getGraphics();
            g.setFont(serif);
            g.setColor(Color.WHITE);
            // The letter is drawn alone, as one byte, at the cell's x, with its baseline
            // maxDescent minus one above the cell's bottom, so every white pixel must also be
            // white on the sheet.
            g.drawBytes(new byte[] { (byte) letter }, 0, 1, x, height - metrics.getMaxDescent() + 1);
            for (int ax = 0; ax < alone.getWidth(); ax++)
                for (int ay = 0; ay < height; ay++)
                    if (alone.getRGB(ax, ay) == Color.WHITE.getRGB())
                        assertEquals(Color.WHITE.getRGB(), drawn.getRGB(ax, letter / 16 * height + ay), "ink of letter " + letter);
            // x moves along the row by each cell's width and starts again at 0 after letters 15,
            // 31 and so on, which end their rows.
            x = letter % 16 == 15 ? 0 : x + width;
        }
    }
}
