package gameframe.graphics;

/**
 * A bitmap that can be drawn into.
 */
public interface DrawableBitmap extends Bitmap {
}
