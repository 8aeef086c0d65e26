package DraraVo.Engine;

/**
 * Interface class for receiving game state updates.
 *
 **/
public interface MFAGameStateWatcher
{
        public static final int         kStateInit              = 0;    // Game created, not yet inited
        public static final int         kStateReady             = 1;    // Initialized and waiting for clients
        /**
         * NotifyState receives one of these values; a game ends in either the win state or the
         * lose state.
         */
        public static final int         kStateRunning           = 2;
        public static final int         kStateGameOverWin       = 3;
        public static final int         kStateGameOverLose      = 4;

        public void     NotifyState(int aState);
}
