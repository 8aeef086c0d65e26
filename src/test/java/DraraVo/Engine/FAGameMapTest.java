package DraraVo.Engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Every peer seeds FALib alike and builds the map itself, so the same seed must give the same map. */
class FAGameMapTest {
    @BeforeAll
    static void initLib() {
        FALib.initLib();
    }

    private static int[] terrain(int algorithm, long seed) throws FAException {
        FALib.setSeed(seed);
        FAGameMap map = new FAEngine(null, null, null).Map();
        MapConfig cfg = new MapConfig();
        cfg.iAlgorithm = algorithm;
        map.MakeMap(cfg);
        int[] terrain = new int[TFACoord.SerialSize()];
        for (int i = 0; i < terrain.length; i++) {
            terrain[i] = map.GetItem(TFACoord.FromSerial(i)).Terrain();
        }
        return terrain;
    }

    @ParameterizedTest
    @ValueSource(ints = { MapConfig.kAlgFaultFormation, MapConfig.kAlgParticleDeposit })
    void seedGivesOneMapWithTheConfiguredMix(int algorithm) throws FAException {
        int[] terrain = terrain(algorithm, 1);
        assertArrayEquals(terrain, terrain(algorithm, 1));
        assertFalse(Arrays.equals(terrain, terrain(algorithm, 2)));

        // The land inside the ten rings of water
        int[] counts = new int[6];
        int playArea = 0;
        for (int i = 0; i < terrain.length; i++) {
            TFACoord at = TFACoord.FromSerial(i);
            int inset = TFACoord.kWaterInset;
            if (at.iX >= inset && at.iX < TFACoord.kMaxWidth - inset
                    && at.iY >= inset && at.iY < TFACoord.kMaxHeight - inset) {
                counts[terrain[i]]++;
                playArea++;
            }
        }
        // adjustMappings holds each share over the whole 180x180 height map, whose first 120 rows are the map.
        MapConfig cfg = new MapConfig();
        float square = 180 * 180;
        assertTrue(counts[FAGameMap.kTileWater] > 0 && counts[FAGameMap.kTileWater] <= cfg.iMaxWaterPercent * square);
        // Too many trees must shrink the tree band: these seeds then keep them under the cap on the map itself.
        assertTrue(counts[FAGameMap.kTileTree] > 0 && counts[FAGameMap.kTileTree] <= cfg.iMaxTreePercent * playArea);
        assertTrue(counts[FAGameMap.kTileMountain] > 0
                && counts[FAGameMap.kTileMountain] <= cfg.iMaxMountainPercent * square);
    }
}
