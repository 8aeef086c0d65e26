/*
 * Host-side network adaptor that runs an FAServer and accepts client TCP connections. Start builds
 * the server with the assigned handler and local flag, blocks accepting exactly connects sockets
 * and registers each with the server. It then initializes players and reports EReady. The host is
 * always player 0, and Stop and destroy shut down the server, the listener and the inherited
 * references.
 */
package syvatra;

import DraraVo.Engine.FAException;
import DraraVo.Engine.StreamConnection;
import DraraVo.Engine.TFACommand;
import DraraVo.Net.FAServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Logger;

public class FAHostNet extends FAAbstractNet
{
    FAServer iServer;
    boolean iLocalPlaying;
    private static Logger logger = Logger.getLogger("syvatra.FAHostNet");
    ServerSocket iServerTcpSocket;
    
    public FAHostNet(MFANetworkManager aManager, FAVisualHost aHost, boolean localPlaying){
        super(aManager);
        iLocalPlaying = localPlaying;
        aManager.NetworkStatus(MFANetworkManager.EIdle);
        logger.info("Creating FAHostNet");
    }

    public void ProcessClientCommand(TFACommand aCommand) throws FAException {
        iServer.queueForOutput(aCommand);
    }

    public int Uid(){
        return 0;
    }

    public long Seed(){
        return iServer.getSeed();
    }

    /**
     * Never reports fewer than 2 players, so a count of 0 or 1 returns 2.
     */
    public int PlayerCount(){
        int cnt = iServer.getPlayerCount();
        if (cnt < 2)
            cnt = 2;
        return cnt;
    }

    public void GameReady() throws FAException {
        iServer.setLocalReady();
    }

    
    public void Start(int connects) {
        // Both branches differ only in the local-play flag passed to the server and in the log
        // text.
        if (iLocalPlaying){
            logger.info("FAHOSTNET starting FASERVER(local=true).  CONNECTS TO WAIT FOR: " + Integer.toString(connects));
            iServer = new FAServer(iHandler, connects, SyvaTraMain.kGameUDPPort, true, SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize());
        }
        else{
            logger.info("FAHOSTNET starting FASERVER(local=false).  CONNECTS TO WAIT FOR: " + Integer.toString(connects));
            iServer = new FAServer(iHandler, connects, SyvaTraMain.kGameUDPPort, false, SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize());
        }
        try {
            iServerTcpSocket = new ServerSocket(SyvaTraMain.kGameTCPPort);
            Socket sc;
            // accept blocks until each client arrives, so Start does not return until all connects
            // clients have joined or an error occurs.
            for (int i = 0; i < connects; i++){
                logger.info("FAHOSTNET waiting for connection...");
                sc = iServerTcpSocket.accept();
                iServer.addClient(new StreamConnection(sc), sc.getInetAddress());
            }
        } catch (IOException e) {
            // The error is only logged; initPlayers and EReady below still run with however many
            // clients were added.
            logger.warning("ERROR IN HOST SOCKETS: " + e.toString());
        }
        logger.info("FAHOSTNET initializing players...");
        iServer.initPlayers();

        logger.info("FAHOSTNET reporting network ready...");
        iManager.NetworkStatus(MFANetworkManager.EReady);
    }

    public void Stop(){
        logger.info("Stopping...");
        iServer.stopGame();
        // Any exception while closing, including a listener that was never created, is ignored.
        try { iServerTcpSocket.close(); } catch (Exception e){}
    }
    
    public void destroy(){
        // Destroys the server before super clears the manager and handler references.
        iServer.destroy();
        super.destroy();
    }

}
