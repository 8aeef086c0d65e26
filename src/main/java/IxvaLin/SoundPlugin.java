/*
 * Callback interface taking integer GUI event codes, such as mouse-over or button press.
 */
package IxvaLin;

public interface SoundPlugin {

    public static final int kMouseOverButton = 0;
    public static final int kMousePressButton = 1;

    public void guiEvent(int aEvent);
}
