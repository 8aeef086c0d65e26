/*
 * Plain holder of terrain-generation settings. The constructor fills in defaults, and the public
 * fields are then changed directly by callers. iAlgorithm picks one of the kAlg constants; the
 * fault-formation group and the particle-deposit group each hold the settings for that method.
 */
package DraraVo.Engine;

/**
 * Parameters used to setup terrain and items in the typical game map.
 *
 **/
public class MapConfig
{
        // Terrain alogorithms
        public static final int         kAlgFaultFormation              = 0;
        public static final int         kAlgParticleDeposit             = 1;
        public static final int         kAlgRandRects                   = 2;

        public int              iAlgorithm;

        // Fault Formation
        public int              iIterations;                    // Fault lines drawn
        /**
         * With the defaults, each adjustment lies between 1 and 4.
         */
        public int              iMinAdjust;
        public int              iMaxAdjust;
        public float            iTerrainFactor;                 // Relative height change allowed per terrain square [eg 0.14]

        // Particle Deposit
        public float            iMaxWaterPercent;
        /**
         * The defaults allow at most 12% water, 30% trees and 12% mountains, written as fractions
         * of 1.
         */
        public float            iMaxTreePercent;
        public float            iMaxMountainPercent;

        /**
         * These three cut-offs rise in order (95, 165, 185 by default), so each band begins where
         * the previous one ends.
         */
        public int              iWaterBelow;
        public int              iLandBelow;
        public int              iTreeBelow;

        public MapConfig()
        {
                iAlgorithm              = kAlgFaultFormation;
                iIterations             = 600;
                iMinAdjust              = 1;
                iMaxAdjust              = 4;
                iTerrainFactor          = 0.10f;
                iMaxWaterPercent        = 0.12f;
                iMaxTreePercent         = 0.30f;
                iMaxMountainPercent     = 0.12f;
                iWaterBelow             = 95;
                iLandBelow              = 165;
                iTreeBelow              = 185;
        }
}
