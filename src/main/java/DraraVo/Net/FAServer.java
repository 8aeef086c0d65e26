/*
 * Hosts a game session. Remote clients are placed in a fixed array of ClientSession slots, and all
 * of them share one UDP socket. A worker thread, started by the constructor, drains a command
 * queue: it copies each command to every live session and then to the local handler. Commands
 * reach that queue through queueForOutput, from the UDP listener thread, the game and poll timers,
 * and disconnect handling. The expected order is addClient for each connection, initPlayers,
 * setLocalReady, and finally destroy. When the host also plays, it is player 0 and slot i is
 * player i+1.
 */
package DraraVo.Net;

import DraraVo.Engine.FAException;
import DraraVo.Engine.FANetCmdHandler;
import DraraVo.Engine.StreamConnection;
import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFAItemRef;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Central Server logic: relays every queued command to all client sessions
 * and to the local client.
 */
public class FAServer implements Runnable
{
    public static final int kMaxPlayers = 4;
    /**
     * One player seat is kept for the host, leaving three remote connections, but the constructor
     * sizes the slot array from numConnections instead.
     */
    public static final int kMaxConnections = (kMaxPlayers - 1);

    private Thread iMyThread;
    /**
     * Indexed by session slot; a null entry is a free or dropped slot, and every loop over the
     * array skips nulls.
     */
    private ClientSession[] iSessions;
    /**
     * Commands waiting to be relayed. queueForOutput fills it and run empties it, and both take
     * the lock on this server.
     */
    private Vector iQueue;
    private boolean iRunning = true;
    private FANetCmdHandler iLocaleClient;
    /**
     * When true the host holds player number 0, so slot i is player i+1 in init, disconnect and
     * incoming UDP handling.
     */
    private boolean iLocalPlaying;
    Timer iGameTimer, iPollTimer;
    TFACommand timeSyncCmd;
    long iSeed;
    boolean iLocalReady;
    private UdpInputHandler iUdpIn;
    private DatagramSocket iDS;
    protected int iBufferSize;
    private static Logger logger = Logger.getLogger("DraraVo.Net.FAServer");

    public FAServer(FANetCmdHandler aLocale, int numConnections, int udpport, boolean localPlaying, int buffersize)
    {
        iLocaleClient = aLocale;
        iLocalPlaying = localPlaying;
        iBufferSize = buffersize;
        iSessions = new ClientSession[numConnections];
        iQueue = new Vector(10, 10);
        // The relay thread starts waiting on the queue right away. It only touches the queue, the
        // slot array and the local handler, which are all set above.
        iMyThread = new Thread(this);
        iMyThread.start();

        //Our sync command will always be the same so we cache it here
        timeSyncCmd = new TFACommand(TFACommand.kCommandTimeSynch, new TFAItemRef(0, 0, 0));

        iLocalReady = false;
        try
        {
            // This port is shared by the listener and every client session. If binding fails, iDS
            // stays null and that null is what addClient hands to each session.
            iDS = new DatagramSocket(udpport);
        }
        catch (Exception e)
        {
            logger.warning("ERROR init FAServer: " + e.toString());
        }
    }

    public boolean addClient(StreamConnection aConn, InetAddress aAddr)
    {
        //find first free slot.
        for (int i = 0; i < iSessions.length; i++)
        {
            if (iSessions[i] == null)
            {
                logger.info("Adding client[" + i + "] as " + aAddr.toString());
                // Each session gets the shared datagram socket rather than one of its own.
                iSessions[i] = new ClientSession(this,
                        aConn,
                        aAddr,
                        iDS,
                        iBufferSize);

                return true;
            }
        }
        // Reached only when every slot is taken; nothing is changed.
        return false;
    } //addClient

    /**
     * error / disconnect on stream response
     */
    public void connectionError(ClientSession aClient)
    {
        // Slots are cleared under the server lock, so the relay loop, which fans out under the
        // same lock, never sees a half-removed session.
        synchronized (this)
        {
            for (int i = 0; i < iSessions.length; i++)
            {
                if (iSessions[i] == aClient)
                {
                    logger.warning("connectionError on Client[" + i + "]");
                    // Frees the slot, then broadcasts a base-suicide command with that player's
                    // number. For example, slot 1 becomes player 2 when the host plays. The lock
                    // is reentrant, so queueForOutput can take it again here.
                    iSessions[i] = null;
                    //notify all players of the disconnection
                    queueForOutput(new TFACommand(TFACommand.kCommandBaseSuicide, new TFAItemRef(iLocalPlaying ? i + 1 : i, 0, 0)));
                    break;
                }
            }
        }
        //tear down the broken session
        aClient.destroy();
    } //connectionError

    //start UDP Server thread, then the ClientSession connections
    public void initPlayers()
    {
        //create UDP listener
        iUdpIn = new UdpInputHandler(this, iDS);
        // From here on the listener dispatches datagrams on iDS to sessions by the number each
        // datagram starts with.
        iUdpIn.start();
        logger.info("STARTED SERVER UDP LISTENER!");

        for (int i = 0; i < iSessions.length; i++)
        {
            if (iSessions[i] != null)
            {
                try
                {
                    logger.info("Server starting client session for Client[" + i + "]");
                    iSessions[i].startConnections();
                }
                catch (IOException e)
                {
                    //failure
                    logger.info("Error starting connections for Client[" + i + "]");
                    // A session whose connections fail is destroyed and its slot freed, so the
                    // count and the init loop below both leave it out.
                    iSessions[i].destroy();
                    iSessions[i] = null;
                } //catch
            }
        }
        //init our players based on connected machines
        iSeed = System.currentTimeMillis();
        // Counted after failed sessions are dropped, plus the host if it plays. Example: host
        // playing with slots 0 and 2 live gives 3.
        int playerCnt = getPlayerCount();
        int base = 0;
        if (iLocalPlaying)
        {
            // Shifts remote player numbers up by one so the host keeps number 0.
            base++;
        }
        for (int i = 0; i < iSessions.length; i++)
        {
            if (iSessions[i] != null)
            {
                logger.info("Server sending init to Client[" + i + "]");
                // Each client gets its own player number, the total count and the shared seed.
                // These go straight to the session, not through the relay queue.
                iSessions[i].queueOutput(new TFACommand(TFACommand.kCommandInitGame,
                        new TFAItemRef(i + base, 0, playerCnt), iSeed));
            }
        }
    }

    /**
     * Returns true when no live session is still waiting, so an array with no live sessions counts
     * as ready.
     */
    public boolean clientsReady()
    {
        for (int i = 0; i < iSessions.length; i++)
        {
            if ((iSessions[i] != null) && !iSessions[i].remoteReady())
            {
                logger.info("clientsReady check - NOT READY");
                return false;
            }
        }
        logger.info("clientsReady check - ALL READY");
        return true;
    }

    //notification from local client that all is well.
    public void setLocalReady()
    {
        logger.info("setLocalReady Host is READY");
        iLocalReady = true;
        if (clientsReady())
        {
            startGame();
        }
        else //if someother client(s) not yet ready we need to poll again.
        {
            logger.info("setLocalReady Clients not ready, start polling...");
            // Checks readiness every 150 ms after a 150 ms delay; PollTimeout cancels this timer
            // and starts the game once every client is ready.
            iPollTimer = new Timer();
            iPollTimer.scheduleAtFixedRate(new PollTimeout(this), 150, 150);
        }
    }

    public static class PollTimeout extends TimerTask
    {
        final FAServer server;

        public PollTimeout(FAServer server)
        {
            this.server = server;
        }

        public void run()
        {
            if (server.clientsReady())
            {
                // Cancelling from inside the task stops later runs. startGame then runs on this
                // timer's thread.
                server.iPollTimer.cancel();
                server.iPollTimer = null;
                server.startGame();
            }
        }
    }

    public long getSeed()
    {
        return iSeed;
    }

    /**
     * The host is added only when a local handler exists and the host is playing rather than
     * observing.
     */
    public int getPlayerCount()
    {
        int count = 0;
        for (int i = 0; i < iSessions.length; i++)
        {
            if (iSessions[i] != null)
            {
                count++;
            }
        }
        if ((iLocaleClient != null) && iLocalPlaying) //don't tally local player if in observe mode
        {
            count++;
        }
        return count;
    }

    public void startGame()
    {
        logger.info("startGame : Server sending kCommandStartGame");
        TFAItemRef unused = new TFAItemRef();
        TFACommand startCmd = new TFACommand(TFACommand.kCommandStartGame, unused);
        // The start command goes through the relay queue, so remote players and the local handler
        // see it in order with other queued commands.
        queueForOutput(startCmd);
        logger.info("startGame : Running game timer.");
        iGameTimer = new Timer();
        // After 200 ms, and every 200 ms after that, the cached time-sync command is queued for
        // all players.
        iGameTimer.scheduleAtFixedRate(new GameTimeout(this), 200, 200);
    }

    public void stopGame()
    {
        if (iGameTimer != null)
        {
            iGameTimer.cancel();
            // Cleared so that a second stopGame call does nothing.
            iGameTimer = null;
        }
    }

    public static class GameTimeout extends TimerTask
    {
        final FAServer server;

        public GameTimeout(FAServer server)
        {
            this.server = server;
        }

        public void run()
        {
            // Every tick queues the same cached command object rather than a new one.
            server.queueForOutput(server.timeSyncCmd);
        }
    }

    public synchronized void queueForOutput(TFACommand aComm)
    {
        iQueue.addElement(aComm);
        notify(); //wake up run()
    }

    public void run()
    {
        try
        {
            while (iRunning)
            {
                synchronized (this)
                {
                    // The wait sits in a loop so it only ends with a non-empty queue or a stop.
                    // destroy clears iRunning and notifies to release it.
                    while (iRunning && iQueue.isEmpty())
                    {
                        wait();
                    }
                }
                while (!iQueue.isEmpty())  //queue has some data to write out
                {
                    TFACommand comm;
                    int out;
                    synchronized (this)
                    {
                        // Commands leave in arrival order. Each one is handed to every live
                        // session while holding the lock, so no slot changes mid-fan-out.
                        comm = (TFACommand) iQueue.firstElement();
                        iQueue.removeElementAt(0);
                        out = 0;
                        for (; out < iSessions.length; out++)
                        {
                            if (iSessions[out] != null)
                            {
                                iSessions[out].queueOutput(comm);
                            }
                        }
                    }
                    //dispatch local command
                    try
                    {
                        // Local dispatch runs outside the lock, so producers calling
                        // queueForOutput are not held up by the local handler. A FAException is
                        // logged and the loop goes on.
                        if (iLocaleClient != null)
                        {
                            iLocaleClient.ProcessNetworkCommand(comm);
                        }
                    }
                    catch (FAException e)
                    {
                        logger.warning("ERROR HANDLING LOCAL COMMAND!");
                    }
                }//while
            }//while
        }
        catch (Exception e)
        {
            // Any other exception ends the relay thread.
            logger.warning("FASERVER ERROR:" + e.toString());
        }
    }

    synchronized public void destroy()
    {
        // Clearing the flag and notifying under the lock wakes the relay thread so it can leave
        // its wait.
        iRunning = false;
        notify();
        stopGame();
        // Cancels both timers, so neither queues time-sync commands nor starts the game after
        // teardown.
        Timer poll = iPollTimer;
        if (poll != null)
        {
            poll.cancel();
            iPollTimer = null;
        }
        iQueue.removeAllElements();
        iQueue = null;
        for (int i = 0; i < iSessions.length; i++)
        {
            if (iSessions[i] != null)
            {
                iSessions[i].destroy();
                iSessions[i] = null;
            }
        }
        // The listener checks for this null before using the array.
        iSessions = null;

        //takedown udp listener
        if (iUdpIn != null)
        {
            iUdpIn.destroy();
            iUdpIn = null;
        }
        if (iDS != null)
        {
            // Closing the socket makes a blocked receive in the listener throw, which ends that
            // thread even before it sees the kill flag.
            iDS.close();
        }
        logger.info("DESTROYED UDP LISTENER!");
    }

    /**
     * Listens for UDP commands and queues them for execution
     */
    private static class UdpInputHandler extends Thread
    {
        private boolean iKill;
        private DatagramSocket iCmdSocket;
        final FAServer server;

        public UdpInputHandler(FAServer server, DatagramSocket ds)
        {
            this.server = server;
            iKill = false;
            try
            {
                iCmdSocket = ds;
                // The one-second timeout lets run wake and check iKill even when no datagrams
                // arrive.
                iCmdSocket.setSoTimeout(1000); //1 second timeout for rcv...
            }
            catch (Exception e)
            {
                logger.warning("Error opening UDP listener in FA Server: " + e.toString());
            }
        }

        /**
         * Turns the number at the front of each datagram into a slot index. With the host playing,
         * player 2 maps to slot 1, and player 0 maps to -1, which run rejects.
         */
        public int mapSessionIndex(int index)
        {
            if (server.iLocalPlaying)
            {
                return index - 1;
            }
            return index;
        }

        public void run()
        {
            // One 200-byte buffer is reused for every receive, and the stream below reads from the
            // whole buffer rather than just the received length.
            byte[] recvbuff = new byte[200];
            try
            {
                while (!iKill)
                {
                    DatagramPacket rb = new DatagramPacket(recvbuff, recvbuff.length);
                    try
                    {
                        iCmdSocket.receive(rb);
                    }
                    catch (SocketTimeoutException se)
                    {
                        // A timeout only means the listener should loop again, unless it is being
                        // stopped.
                        if (iKill) //if we were just times out and im killing, that's normal.
                        {
                            return;
                        }
                        else
                        {
                            continue;
                        }
                    }
                    catch (Exception e)
                    {
                        // Any other receive error, such as the socket being closed by destroy,
                        // ends the listener.
                        logger.warning("Error in DG RECV: " + e.toString());
                        return;
                    }

                    //we should grab the first DWORD / int from the stream and look it up as a "session index".
                    ByteArrayInputStream ba = new ByteArrayInputStream(rb.getData());
                    DataInputStream ds = new DataInputStream(ba);
                    int sessIdx = mapSessionIndex(ds.readInt());
                    ClientSession[] sessions = server.iSessions;
                    // Drops datagrams whose number maps outside the array or to a free slot, and
                    // copes with destroy having already nulled the array.
                    if (sessions == null || sessIdx < 0 || sessIdx >= sessions.length || sessions[sessIdx] == null)
                    {
                        logger.fine("Ignoring datagram for unknown session index " + sessIdx);
                        continue;
                    }
                    ClientSession session = sessions[sessIdx];

                    //now let's look up the UDP Stream for this player 
                    TFACommand[] cmds = session.getUdpStream().handleIncomingPacket(ds);
                    // handleIncomingPacket returns null for resend requests and when nothing is
                    // yet in sequence.
                    if (cmds != null)
                    {
                        for (int i = 0; i < cmds.length; i++)
                        {
                            if (cmds[i].Command() == TFACommand.kCommandGameReady) //ready-to-start is handled here, not relayed
                            {
                                // Ready reports are consumed here. They mark the session ready and
                                // record the port the datagram came from.
                                session.setRemoteReady(true, rb.getPort());
                            }
                            else
                            {
                                //pipe it into the stream
                                server.queueForOutput(cmds[i]);
                            }
                        }
                    }

                }//main while
            }// try
            catch (IOException e)
            {
                // Any IOException while reading a datagram, including a give-up message, ends this
                // listener for every session.
                logger.warning("Error: UdpInputHandler" + e.toString());
            }
        }

        synchronized public void destroy()
        {
            // run sees the flag within one receive timeout.
            iKill = true;
        }
    }
}
