/*
 * Connects to the lobby server over a TCP socket and exchanges newline-ended text messages of the
 * form command[index]=payload. start launches ConnectThread, which waits half a second, opens the
 * socket with its reader and writer, then starts ListenThread. ListenThread passes each received
 * line to handleInput until the stream ends. handleInput updates the UsersModel, saves this
 * player's win and loss totals to UserSettings, and on game messages asks the shared SyvaTraMain
 * to run a game. Each outgoing method builds one line and goes through the synchronized send, so
 * ConnectThread must already have set iOut.
 */
package syvatra;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Logger;

import drateDor.UnsafeThread;

/**
 * Socket client that talks the line-based lobby protocol to the server
 * and keeps the users model up to date.
 */
public class FAVisualClient {
	
	


    /**
     * iPendingIndex -1 means no player is waiting for its first echo.
     */
    public FAVisualClient (String host, int port, UsersModel model,
                            UserSettings mySettings, boolean isHost) {
        iHostName = host;
        iPort = port;
        iModel = model;
        iSettings = mySettings;
        iIsHost = isHost;
        iPendingIndex = -1;
    }
    
    public void start () {
        // Reset so handleInput ignores all but accept and reject until the server assigns an
        // index.
        iMyIndex = -1;
        logger.info("Starting Client");
        ConnectThread connector = new ConnectThread(this);
        connector.start();
    }
    
    /**
     * Close down any open connections, and exit the Listening thread.
     */
    
    public void stop()
    {
    	// Closing the socket before the listener is stopped makes its readLine fail; the listener
    	// then sees isClosed and skips the lost-connection report.
    	try
    	{
    		iSocket.close();
    		iIn.close();
    		iOut.close();
    	}
    	catch (Exception e) {}
    	try
    	{
    		iListener.stop();
    	}
    	catch (Exception e) {}
    }
    
   
    // Makes the initial connection and starts listening.

    protected static class ConnectThread extends UnsafeThread {
        final FAVisualClient iClient;

        public ConnectThread (FAVisualClient client) {
            super(0);
            iClient = client;
        }

        /**
         * The reader and writer are set before the listener starts, because ListenThread reads iIn
         * right away. Nothing here retries if any step throws.
         */
        public void unsafeRun () throws Exception {
            Thread.sleep(500);
            InetAddress addr = InetAddress.getByName(iClient.iHostName);
            logger.info("FAVISCLIENT Connecting to " + addr.toString()
                    + " on port " + Integer.toString(iClient.iPort));
            iClient.iSocket = new Socket(addr, iClient.iPort);
            iClient.iIn = new BufferedReader(new InputStreamReader(
                    iClient.iSocket.getInputStream()));
            iClient.iOut = new BufferedWriter(new OutputStreamWriter(
                    iClient.iSocket.getOutputStream()));
            iClient.iListener = new ListenThread(iClient);
            iClient.iListener.start();

        }

    }

    public void chat (String msg) throws IOException {
        if (msg.length() > 0) {
            // Empty messages are not sent. Example: index 2 sending hi produces textfrom2=hi.
            String toSend = "textfrom" + Integer.toString(iMyIndex) + "=" + msg;
            send(toSend);
        }
    }

    public void setName (String name) {

        try {
            // A send failure is only logged here, while chat passes it to its caller.
            String toSend = "setname" + Integer.toString(iMyIndex) + "="
                         + name;
            send(toSend);
        } catch (IOException e) {
            logger.warning("Error in setName: " + e.toString());
        }
    }

    public void reqModerator () {
        try {
            String toSend = "askmod" + Integer.toString(iMyIndex);
            send(toSend);
        } catch (IOException e) {
            logger.warning("Error in reqMod: " + e.toString());
        }
    }

    public void echoSelf () {
        try {
            // Sends the model's echo string for this client's own index so other clients can fill
            // in its entry.
            String toSend = "echo" + Integer.toString(iMyIndex) + "="
                    + iModel.echoString(iMyIndex);
            send(toSend);
        } catch (IOException e) {
            logger.warning("Error in echoSelf: " + e.toString());
        }
    }


    public void setPlayerReady (int value, int uid) throws IOException {
    	
        // Example: value 1, uid 57 and index 2 give status2=1,57; handleInput reads the same
        // format back into player state and last uid.
        String toSend = "status" + Integer.toString(iMyIndex) + "=" +
        	Integer.toString(value) + "," + uid;
        send(toSend);
    }

	public void toggleGame() throws IOException
	{
		logger.info("SENDING GAME TOGGLE.");
		// Unlike the other messages, this one carries no index.
		send("togglegame=");
		
	}
	

    public void reportEndState(boolean aWinner, int uid) throws IOException
    {
    	send("endState" + Integer.toString(iMyIndex) + "=" +
    			(aWinner ? "1" : "0") + "," + uid);
    }
    

    /**
     * Synchronized because the listener thread (through echoSelf and reqModerator) and callers on
     * other threads both write here; each message is one flushed line.
     */
    public synchronized void send (String msg) throws IOException {
        logger.fine("FAVISCLIENT SENDING: " + msg);
        iOut.write(msg, 0, msg.length());
        iOut.newLine();
        iOut.flush();
    }

    public void handleInput (String msg) {
        logger.fine("FAVISCLIENT RECV: " + msg);
        
        // subs[0] is the command, possibly with an index suffix, and subs[1] is the payload. Text
        // after a second '=' stays in the payload. A missing payload throws, and the listener logs
        // and skips the message.
        String[] subs = msg.split("=", 2);
        
        
        if (iMyIndex == -1 && !(subs[0].equals("accept")
                || subs[0].equals("reject")))
        {
            return;
        }

        // An added player stays pending until its first echo arrives, and that echo prints the
        // arrival notice.
        if (subs[0].equals("addplayer")) {
            iPendingIndex = parseIndex(subs[1]);
            
            iModel.addPlayer(iPendingIndex);

            // now echo back our status.
            echoSelf();
            
            // if we just added ourselves, request moderator.
            if (iMyIndex == iPendingIndex) reqModerator();
            

        } else if (subs[0].equals("reject")) {
            SyvaTraMain.SHARED_INSTANCE.reportStateError("Server Rejected: " + subs[1]);
        } else if (subs[0].equals("accept")) {
            // Set things up! subs[1] includes it all.
            String[] params = subs[1].split(",");
            
            // Only accept a server that lists protocol version 0.1.9.
            boolean ok = false;
            
            // params[0] is this client's index, and any later field may be the version. Example:
            // accept=3,0.1.9 sets iMyIndex to 3, while accept=3,0.1.8 leaves it at -1 and reports
            // a mismatch.
            for (int i = 1; i < params.length; i++)
            	if ("0.1.9".equals(params[i])) 
            	{
            		iMyIndex = parseIndex(params[0]);
            		ok = true;
            	}

            if (ok)
            {
                iModel.addPlayer(iMyIndex);
                iModel.setMyPlayerInfo(iMyIndex, iSettings.getName(),
                        iSettings.getWins(), iSettings.getLosses());
            }
            else
            {
            	SyvaTraMain.SHARED_INSTANCE.reportStateError("Software Version Mismatch.");
            }
        }

        else if (subs[0].equals("removeplayer")) {
            int index = parseIndex(subs[1]);
            // A player who leaves before its echo arrives clears the pending slot, so no arrival
            // notice follows.
            if (index == iPendingIndex)
            	iPendingIndex = -1;
            
            // The name is read before removePlayer drops the entry.
            iModel.appendRawMsg("-- \""  + iModel.iPlayers[index].iName +
            		"\" has departed. --");
            iModel.removePlayer(index);
            
        } else if (subs[0].startsWith("status")) {
            // Format is status<index>=<state>,<uid>.
            String[] params = subs[1].split(",");
            // extract the index
            int index = parseIndex(subs[0].substring("status".length(),
                    subs[0].length()));
            iModel.setPlayerState(index, Integer.parseInt(params[0]));
            
            iModel.lastPlayerUid(iModel.iPlayers[index].iName,
            		Integer.parseInt(params[1]));

        }
        else if (subs[0].startsWith("endState"))
        {
        	int index = parseIndex(subs[0].substring("endState".length(),
                    subs[0].length()));
        	
        	String[] params = subs[1].split(",");
        	
        	int result = Integer.parseInt(params[0]);
        	
        	// A winner gains iWinValue wins, set by the last joingame, and a loser gains one loss.
        	// Example: after a four-player joingame the winner gains 3.
        	if (result > 0)
        	{
        		// winner.
        		iModel.adjustPlayerStats(index, iWinValue, 0);
        	}
        	else iModel.adjustPlayerStats(index, 0, 1);
        	
        	// Set to not acceptable.
        	
        	iModel.setPlayerState(index, UsersModel.kIdle);
        	
        	// This client's own new totals are copied into UserSettings and written out.
        	if (index == iMyIndex)
        	{
        		iSettings.setWins(iModel.iPlayers[iMyIndex].iWins);
        		iSettings.setLosses(iModel.iPlayers[iMyIndex].iLosses);
        		iSettings.writeData();
        	}
        	
        	Integer.parseInt(params[1]);
        	
        }

        else if (subs[0].startsWith("echo")) {
            // extract the index...
            int index = parseIndex(subs[0].substring(4, subs[0].length()));

            iModel.updateFromEcho(index, subs[1]);
            
            // If this was the pending index, clear it!
            if (index == iPendingIndex)
            {
            	iPendingIndex = -1;
                
                 iModel.appendRawMsg("-- \"" + iModel.iPlayers[index].iName +
                 		"\" has arrived. --");
            }
        } else if (subs[0].startsWith("setname")) {
            // extract the index.
            int index = parseIndex(subs[0].substring("setname".length(),
                    subs[0].length()));

            // if null, add as player...
            if (iModel.iPlayers[index] == null)
                iModel.addPlayer(index);

            // setname and textfrom create the player entry if it is missing, so messages for an
            // index not yet added still land.
            iModel.setPlayerName(index, subs[1]);

        } else if (subs[0].startsWith("textfrom")) {
            // extract the index.
            int index = parseIndex(subs[0].substring("textfrom".length(),
                    subs[0].length()));

            // same start as before.
            if (iModel.iPlayers[index] == null)
                iModel.addPlayer(index);

            iModel.appendChat(index, subs[1]);

        } else if (subs[0].equals("setmoderator")) {
            // The payload is a bare index that does not go through parseIndex.
            iModel.setModerator(Integer.parseInt(subs[1]));
        } else if (subs[0].equals("servertext")) {
            iModel.appendRawMsg(subs[1]);
        } else if (subs[0].equals("gameInit")) {
            handleGameInit();
        } else if (subs[0].equals("joingame")) {
            joinGame(Integer.parseInt(subs[1]));
        }

    }

    /**
     * Rejects indices outside iPlayers; the exception reaches ListenThread, which logs it and
     * skips the message.
     */
    private int parseIndex (String text) {
        int index = Integer.parseInt(text);
        if (index < 0 || index >= iModel.iPlayers.length)
            throw new IllegalArgumentException("Player index out of range: " + text);
        return index;
    }

    /**
     * Only acts for a host that is not playing itself.
     */

    protected void handleGameInit () {
        // first, blank the model.
        iModel.clearLastResults();
        
        // if a host & not playing, kick off the game!
        if (iIsHost)
        {
            // Runs in kHostNotPlaying mode, with the ready count taken from the shared host.
            if (iModel.iPlayers[this.iMyIndex].iStatus == UsersModel.kIdle)
            {
            	int count = SyvaTraMain.SHARED_INSTANCE.iHost.readyPlayers();
            	
            	logger.info("FAVISCLIENT running game(KHostNotPlaying). Connects="
            			+ Integer.toString(count));
            	
            	SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kHostNotPlaying, iHostName,
            		count);
            }
        }
        
    }

    protected void joinGame (int players) {
        // Set before the ready check, so endState scoring uses it even on idle clients. Example: 4
        // players give 3 and 1 player gives 1.
        iWinValue = players > 1 ? players - 1 : 1;


        
        if (iModel.iPlayers[iMyIndex].iStatus == UsersModel.kIdle)
        	return;
        /*
         * We only join if we are ready.
         */
        
        try {
            if (iIsHost) {
                // first wait half a second.
                Thread.sleep(500);

                // Counting happens after the half-second wait. One ready connection runs practice;
                // more run kHost with count minus one, so 3 ready gives 2.
                int count = SyvaTraMain.SHARED_INSTANCE.iHost.readyPlayers();
                if (count < 1)
                    throw new Exception("STUPID NO PLAYERS");

                else if (count == 1) {
                	logger.info("FAVISCLIENT running game(kPractice). Connects=1");
                    SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kPractice, iHostName, 1);
                } else {
                	logger.info("FAVISCLIENT running game(kHost). Connects="
                			+ Integer.toString(count - 1));
                    SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kHost, iHostName, count - 1);
                }
            } else {
                // Non-hosts always join with one connection.
                SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kJoin, iHostName, 1);
            }
        } catch (Exception e) {
            // Every failure, including the zero-player case, is only logged.
            logger.warning("ERROR Joining Game: " + e.toString());
        }
    }

    /** ********** INNER CLASSES ************ */

    /**
     * Thread for listening in on a client socket
     */

    static class ListenThread extends Thread {
        final FAVisualClient iClient;

        ListenThread (FAVisualClient client) {
            super();
            iClient = client;
        }

        public void run () {
            String inmsg;

            try {
                while (true) {
                    // readLine blocks, and null means the server closed the stream.
                    inmsg = iClient.iIn.readLine();
                    // end of stream: the server closed the connection.
                    if (inmsg == null)
                        throw new IOException("Connection closed.");
                    // Runtime errors from one message are caught here so a bad line does not end
                    // the loop.
                    try {
                        iClient.handleInput(inmsg);
                    } catch (RuntimeException e) {
                        logger.warning("Ignoring malformed message: " + e.toString());
                    }
                }
            } catch (IOException e) {
                logger.warning("Error Reading from player: " + e.toString());
                // A socket closed by stop() is the user's own quit, not a lost connection.
                if (!iClient.iSocket.isClosed())
                    SyvaTraMain.SHARED_INSTANCE.reportStateError("Lost Connection.", SyvaTraMain.kStateReadyRoom);
            }

        }

    }



    public String iHostName;
    public int iPort;
    BufferedWriter iOut; // for sending to the server
    BufferedReader iIn; // for receiving from the server
    ListenThread iListener; // to get input.
    /**
     * -1 until an accept message assigns it.
     */
    int iMyIndex; // SELF INDEX
    UsersModel iModel; // model of users.
    boolean iIsHost;
    Socket iSocket;
    /**
     * Index added by addplayer that is waiting for its first echo, or -1.
     */
    int iPendingIndex;

    UserSettings iSettings;
    
    /**
     * Wins credited to an endState winner; joinGame sets it.
     */
    int iWinValue = 1;

    private static Logger logger = Logger.getLogger("syvatra.FAVisualClient");

}
