/*
 * Reads images back through RentefenPNGFormat. An RGB image drawn with AWT is encoded by ImageIO
 * and read back, and each pixel of the resulting BitmapData must equal the source pixel. Bytes
 * that do not decode must raise IOException.
 */
package gameframe.graphics.formats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.graphics.BitmapData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** A map picture written as the game writes gameend.png reads back with the same pixels. */
class RentefenPNGFormatTest {
    @Test
    void mapPictureReadsBackPixelForPixel() throws Exception {
        BufferedImage img = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(new Color(139, 101, 8));
        g.fillRect(0, 0, 20, 23);
        g.setColor(Color.RED);
        g.fillOval(15, 5, 5, 5);
        g.setColor(new Color(186, 85, 211));
        g.fillRect(30, 10, 7, 13);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);

        RentefenPNGFormat reader = new RentefenPNGFormat();
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(png.toByteArray()));
        // canRead and read get the same buffered stream, so read must still succeed after canRead
        // has looked at it.
        assertTrue(reader.canRead(in));
        BitmapData data = reader.read(in);
        assertEquals(37, data.getWidth());
        assertEquals(23, data.getHeight());
        for (int y = 0; y < 23; y++) {
            for (int x = 0; x < 37; x++) {
                // Rows are stepped by the data's pitch, which may be larger than the width of 37,
                // so the index is x plus pitch times y.
                assertEquals(img.getRGB(x, y), data.getPixels()[x + data.getPitch() * y], "pixel " + x + "," + y);
            }
        }
    }

    @Test
    void unreadableDataIsAnIOException() {
        byte[] broken = { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 1, 2, 3 };
        // The bytes cannot be decoded into an image, and read must report that by throwing
        // IOException.
        assertThrows(IOException.class, () -> new RentefenPNGFormat().read(new BufferedInputStream(new ByteArrayInputStream(broken))));
    }
}
