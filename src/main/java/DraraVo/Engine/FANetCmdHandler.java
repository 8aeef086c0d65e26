package DraraVo.Engine;

/**
 * Receives commands from the network; a command that fails throws FAException.
 */
public interface FANetCmdHandler
	{
		/** 
		 * Handles a command from the network.
		 */
		public void ProcessNetworkCommand( TFACommand aCommand ) throws FAException;
	}
