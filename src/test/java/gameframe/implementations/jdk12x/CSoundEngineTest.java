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
        Sample sample = engine.createSample(new SampleData(new byte[22050], new PCMFormat()));

        sample.playLooped();
        assertTrue(sample.isPlaying());
        assertEquals(List.of(new AudioFormat(22050, 16, 1, true, false).toString()), playing());
        sample.stop();
        assertFalse(sample.isPlaying());
        assertEquals(List.of(), playing());
    }

    @Test
    void outputStreamPlaysWhatIsWrittenThenDrains() throws Exception {
        CAudioOutputStream stream = (CAudioOutputStream) engine.getSampleOutputStream(new PCMFormat(), 1000);
        int size = stream.getBufferSize();
        byte[] data = new byte[size];

        stream.start();
        assertEquals(size / 2, stream.write(data, size / 2));
        for (int i = 0; i < 100 && stream.available() < size; i++) {
            Thread.sleep(20);
        }
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            assertEquals(size, stream.available(), "played out, and nothing played again");
        }
        assertEquals(size, stream.write(data, size));
        long start = System.nanoTime();
        stream.drain();

        // A second of sound: a line is handed at most 100 ms of it every 10 ms.
        assertTrue(System.nanoTime() - start > 50000000L, "drain waits for what was written");
        assertFalse(stream.isPlaying());
        assertEquals(size, stream.available());
    }
}
