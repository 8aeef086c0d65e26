package gameframe.graphics;

import gameframe.io.FileFormat;

/**
 * Writes a bitmap file format.
 */
public interface BitmapWriter extends FileFormat {
}
