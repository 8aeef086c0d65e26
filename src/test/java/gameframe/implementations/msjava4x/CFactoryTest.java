/*
 * Starts the library with the -msjava option, then plays and stops a sample and a copy of it on
 * that back end's sound engine. It also builds the factory directly to check that its clock
 * advances with wall time. Each test finalizes what it started in finally.
 */
package gameframe.implementations.msjava4x;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.core.Clock;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;

import org.junit.jupiter.api.Test;

/** The Microsoft VM back end as a game with the MS Java option starts it, on the com.ms stand-in. */
class CFactoryTest {
    @Test
    void soundEngineOfTheStartedFactoryPlaysAndStopsSamples() throws Exception {
        GameFrameSettings settings = new GameFrameSettings();
        settings.parseCommandLineArgs(new String[] { "-msjava", "-windowed" });
        GameFrame.init(settings);
        try {
            GameFrame.createAll();
            // The cast checks that -msjava chose this back end's sound engine; any other engine
            // fails with ClassCastException.
            CSoundEngine engine = (CSoundEngine) GameFrame.getSoundEngine();
            Sample sample = engine.createSample(new SampleData(new byte[4410], new PCMFormat()));

            sample.playOnce();
            assertTrue(sample.isPlaying());
            sample.stop();
            assertFalse(sample.isPlaying());
            Sample copy = sample.getCopy();
            copy.playLooped();
            assertTrue(copy.isPlaying());
            copy.stop();
            assertFalse(copy.isPlaying());
        } finally {
            GameFrame.getInstance().finalize();
        }
    }

    @Test
    void factoryClockAdvances() throws Throwable {
        CFactory factory = CFactory.getInstance(new GameFrameSettings());
        try {
            Clock clock = factory.createClock();
            int start = clock.getTime();
            Thread.sleep(100);

            int passed = clock.getTime() - start;
            // Clock time is read in milliseconds: after a 100 ms sleep at least 90 must have
            // passed, which allows for a coarse timer, and under 1000 rules out a clock in the
            // wrong unit.
            assertTrue(passed >= 90 && passed < 1000, passed + " ms");
        } finally {
            factory.finalize();
        }
    }
}
