/*
 * Exercises the Java Sound engine, built directly with null as its first argument. A sample and a
 * copy of it play at once, one of them looped, and the engine rejects a sample rate with
 * GameFrameException. Finalizing the engine leaves the copy not playing. A second test loads a WAV
 * through the base class and data directory. It captures the decoded SampleData by overriding
 * createSample, which loadSample is expected to call.
 */
package gameframe.implementations.jdk13x;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;

import java.io.FileNotFoundException;

import org.junit.jupiter.api.Test;

/**
 * The Java Sound engine plays samples, through the sound device or, where there is none, silently,
 * and loads them from the data directory.
 */
class CJavaSoundEngineTest {
    @Test
    void samplePlaysOnceAndLoopedAndStops() throws Exception {
        CJavaSoundEngine engine = new CJavaSoundEngine(null, new GameFrameSettings());
        Sample sample = engine.createSample(new SampleData(new byte[4410], new PCMFormat()));
        sample.setVolume(0.5f);
        sample.playOnce();
        assertTrue(sample.isPlaying());
        sample.stop();
        assertFalse(sample.isPlaying());

        Sample copy = sample.getCopy();
        sample.playLooped();
        copy.playOnce();
        assertTrue(sample.isPlaying() && copy.isPlaying());
        sample.stop();
        assertFalse(sample.isPlaying());
        PCMFormat tooSlow = new PCMFormat();
        // The test expects 4000 samples per second to be refused, with createSample throwing
        // instead of returning a sample.
        tooSlow.samplesPerSecond = 4000;
        assertThrows(GameFrameException.class, () -> engine.createSample(new SampleData(new byte[100], tooSlow)));

        engine.finalize();
        assertFalse(copy.isPlaying());
    }

    @Test
    void loadSampleFindsWavInDataDirectoryWithoutTrailingSlash() throws Exception {
        SampleData[] loaded = new SampleData[1];
        CJavaSoundEngine engine = new CJavaSoundEngine(null, new GameFrameSettings()) {
            public Sample createSample(SampleData data) throws GameFrameException {
                loaded[0] = data;
                return super.createSample(data);
            }
        };
        engine.setBaseDirectoryClass(getClass());
        // The directory is given with no trailing slash, and the loader must still find click.wav
        // in sounds beside this class.
        engine.setDataDirectory("sounds");
        assertNotNull(engine.loadSample("click.wav"));
        // click.wav: 80 samples of 8-bit mono at 8000 Hz
        assertEquals(8000, loaded[0].getFormat().samplesPerSecond);
        assertEquals(8, loaded[0].getFormat().bitsPerSample);
        assertEquals(80, loaded[0].getData().length);
        // A missing file is reported by throwing FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> engine.loadSample("missing.wav"));
        engine.finalize();
    }
}
