package DraraVo.Engine;

/**
 * Provide callbacks from the client signalling that a command has been
 * received.
 *
 **/
public interface MFANetworkAdaptor
{
        /**
         * Handles a command received from a client.
         *
         * @param aCommand  Command to process
         **/
        public void ProcessClientCommand(TFACommand aCommand) throws FAException;

        /**
         * Returns the network unique id.
         **/
        public int Uid();

        /**
         * Returns the random seed used to generate a map.
         **/
        public long Seed();

        /**
         * Returns the number of clients that will play in this game
         **/
        public int PlayerCount();

        /**
         * Called by the client when all game initialization is complete.
         **/
        public void GameReady() throws FAException;
}
