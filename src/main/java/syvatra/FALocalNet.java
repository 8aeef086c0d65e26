package syvatra;

import DraraVo.Engine.FAException;
import DraraVo.Engine.TFACommand;
import DraraVo.Net.FAServer;

public class FALocalNet extends FAAbstractNet{
    
    FAServer iServer;
    
    public FALocalNet(MFANetworkManager aManager){
        super(aManager);
        aManager.NetworkStatus(MFANetworkManager.EIdle);
        System.out.println("NEW LOCALE NETWORK!");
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
     * Local play is always two players, with this side as player 0.
     */
    public int PlayerCount(){
        return 2;
    }

    public void GameReady() throws FAException {
        iServer.setLocalReady();
    }

    public void Start(int connects) {
        // No peer is waited for: the server, on UDP 4646, starts in local mode and is initialized
        // at once, so status 7 follows right away.
        iServer = new FAServer(iHandler, connects, SyvaTraMain.kGameUDPPort, true, SyvaTraMain.SHARED_INSTANCE.iSettings.getNetBufferSize());
        iServer.initPlayers();
        iManager.NetworkStatus(MFANetworkManager.EReady);
    }

    public void Stop(){
        iServer.stopGame();
    }

    public void destroy(){
        // Closes the server's UDP 4646, so a later hosted game can bind it.
        iServer.destroy();
        super.destroy();
    }
    
}
