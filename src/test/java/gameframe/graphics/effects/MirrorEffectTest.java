package gameframe.graphics.effects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import gameframe.graphics.BitmapData;

import org.junit.jupiter.api.Test;

class MirrorEffectTest {
    @Test
    void mirrorsEachRowAndLeavesThePitchPaddingAlone() throws Exception {
        int[] pixels = { 1, 2, 3, 0, 4, 5, 6, 0 };

        new MirrorEffect().processData(new BitmapData(pixels, 3, 2, 4));

        assertArrayEquals(new int[] { 3, 2, 1, 0, 6, 5, 4, 0 }, pixels);
    }
}
