/*
 * Checks that one FAEngine can start a second game cleanly. A command sent in the first game
 * leaves map effects active, and a later InitGame on the same engine must clear them.
 */
package DraraVo.Engine;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The one engine of a program plays game after game. */
class FAEngineTest {
    @Test
    void aNukeInFlightAtTheEndOfAGameDoesNotLandInTheNext() throws FAException {
        FALib.initLib();
        // A network adaptor with a fixed seed and two players, so InitGame can run without a
        // network.
        MFANetworkAdaptor network = new MFANetworkAdaptor() {
            public void ProcessClientCommand(TFACommand aCommand) { }
            public int Uid() { return 0; }
            public long Seed() { return 7; }
            public int PlayerCount() { return 2; }
            public void GameReady() { }
        };
        FAEngine engine = new FAEngine(null, null, null);
        engine.InitGame(network);
        engine.ProcessNetworkCommand(new TFACommand(4, new TFAItemRef(0, 0, 0)));
        assertTrue(engine.Map().EffectsActive());

        // The second game reuses the engine.
        engine.InitGame(network);

        assertFalse(engine.Map().EffectsActive());
    }
}
