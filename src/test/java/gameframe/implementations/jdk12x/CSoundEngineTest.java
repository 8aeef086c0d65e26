/*
 * Checks the Java 1.2 sound engine against the source lines AudioSystem reports. After a stereo
 * output stream has been asked for, a mono sample played looped must open exactly one source line,
 * in mono. Stopping the sample must leave none. Each test gets a new engine, which is finalized
 * after the test.
 */
package gameframe.implementations.jdk12x;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrameSettings;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Java 1.2 sound engine plays through the VM's audio device, a line for each sound playing. */
class CSoundEngineTest {
    private final CSoundEngine engine = new CSoundEngine(null, new GameFrameSettings());

    @AfterEach
    void stop() {
        engine.finalize();
    }

    /**
     * Collects the format of each source line on each mixer as text, so the formats compare by
     * value and an empty list means nothing is playing.
     */
    private static List<String> playing() {
        List<String> formats = new ArrayList<String>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            for (Line line : AudioSystem.getMixer(info).getSourceLines()) {
                formats.add(((DataLine) line).getFormat().toString());
            }
        }
        return formats;
    }

    @Test
    void monoSamplePlaysAsMonoAfterAStereoStreamAndStops() throws Exception {
        PCMFormat stereo = new PCMFormat();
        stereo.numChannels = 2;
        stereo.blockAlign = 4;
        engine.getSampleOutputStream(stereo, 100);
        // The line is expected to open as 22050 Hz 16-bit mono, so these 22050 bytes hold 11025
        // samples, half a second.
        Sample sample = engine.createSample(new SampleData(new byte[22050], new PCMFormat()));

        sample.playLooped();
        assertTrue(sample.isPlaying());
        assertEquals(List.of(new AudioFormat(22050, 16, 1, true, false).toString()), playing());
        sample.stop();
        assertFalse(sample.isPlaying());
        assertEquals(List.of(), playing());
    }
}
