package DraraVo.Engine;

/**
 * Interface class for observing game map lattice coordinates.
 *
 **/
public interface MFAMapWatcher
{
        /**
         * The grid view should synch with the model here.
         *
         * @param aCoord    Coordinate that changed.
         **/
        public void NotifyGridChange(TFACoord aCoord);

        /**
         * Terrain changes are complete, prepare for the next event.
         **/
        public void ChangeComplete();
}
