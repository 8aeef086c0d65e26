/*
 * Client-side network adaptor that connects to the host over TCP and then delegates everything to
 * an FAClient. Start opens the socket with retries, builds the client around the assigned handler,
 * and blocks in waitInit before reporting EReady to the manager. Uid, Seed, PlayerCount and queued
 * commands all read from that client, so they need Start to have succeeded first.
 */
package syvatra;

import DraraVo.Engine.FAException;
import DraraVo.Engine.StreamConnection;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFAItemRef;
import DraraVo.Net.FAClient;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Logger;

/**
* ClientNet class
*/
public class FAClientNet extends FAAbstractNet {
    
    FAClient iClient;
    String iHostName;
    private static Logger logger = Logger.getLogger("syvatra.FAClientNet");
    
    public FAClientNet(MFANetworkManager aManager, String aHost, FAVisualClient aClient){
        super(aManager);
        aManager.NetworkStatus(MFANetworkManager.EIdle);
        iHostName = aHost;
        logger.info("Created FAClientNet");
    }

    /**
     * iClient is only created in Start, so this needs a completed connection.
     */
    public void ProcessClientCommand(TFACommand aCommand) throws FAException {
        iClient.queueForOutput(aCommand);
    }

    public int Uid(){
        return iClient.getMyPlayer();
    }
    
    public long Seed(){
        return iClient.getSeed();
    }
    
    public int PlayerCount(){
        return iClient.getPlayerCount();
    }
    
    public void GameReady() throws FAException {
        logger.info("Client's game init is ready.  Informing server.");
        // Tags the ready command with this player's id so the server can tell which client is
        // ready.
        iClient.queueForOutput(new TFACommand(TFACommand.kCommandGameReady, new TFAItemRef(Uid(), 0, 0)));
    }
    
    public void Start(int unused) {
        try {
            InetAddress addr = InetAddress.getByName(iHostName);
            logger.info("Connecting to " + addr.toString() + ":" + Integer.toString(SyvaTraMain.kGameTCPPort) + " and waiting init.");
            // The host opens 4647 only after its own short pause, so a refused connect is tried again.
            Socket sc = null;
            // Each refused connect sleeps 250 ms and is tried again, and the 40th refusal is
            // rethrown. That is at most 39 sleeps, about 9.75 s. Other IOExceptions, such as an
            // unknown host, go straight to the outer catch.
            for (int tries = 1; sc == null; tries++) {
                try {
                    sc = new Socket(addr, SyvaTraMain.kGameTCPPort);
                } catch (ConnectException e) {
                    if (tries == 40)
                        throw e;
                    try { Thread.sleep(250); } catch (InterruptedException ie) {}
                }
            }
            iClient = new FAClient(iHandler, new StreamConnection(sc), addr, SyvaTraMain.kGameUDPPort, SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize());
            // Blocks until the client's init finishes, so EReady is only reported once the player
            // id and seed can be read.
            iClient.waitInit();
            logger.info("Network init complete.  Reporting network ready.");
            iManager.NetworkStatus(MFANetworkManager.EReady);
        } catch (IOException e) {
            logger.warning("ERROR in client socket opening: " + e.toString());
        }
    }


    public void Stop(){
        logger.info("Stopping...");
        // Guards against Stop running after a Start that never created the client.
        if (iClient != null)
            iClient.destroy();
    }
}
