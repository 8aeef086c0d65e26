/*
 * Runs a TCP lobby host. An accept thread puts each new connection into a fixed slot, and a
 * listener thread per player reads newline-terminated "key=value" messages, most of which are
 * relayed to every connected client. A "togglegame" message starts or cancels a five-second
 * countdown run by a timer. When it reaches zero, the host counts the players whose status is
 * waiting, sends gameInit and joingame, and marks the game running. The slot array, game status
 * and countdown fields are shared by the accept, listener and timer threads, and several methods
 * synchronize on the host. start must run before stop, since stop closes the accept thread.
 */
package syvatra;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

public class FAVisualHost{

	/**
	 * Appended after the slot index in the accept reply, giving for example "accept=3,0.1.9".
	 */
	public static final String[] kSupportedVersions = {"0.1.9"};
	public static final int kNoGame = 0;
	public static final int kGameCountdown = 1;
	public static final int kGameRunning = 2;
	/**
	 * Fixed-size slot table indexed by player index; a null entry is a free slot.
	 */
	Player[] iConnections;
	int iPort;
	AcceptThread iAccept;
	/**
	 * One of kNoGame, kGameCountdown or kGameRunning; toggleGame and the countdown task change it
	 * while holding the host lock.
	 */
	int iGameStatus = kNoGame;
	Timer iCountdownTimer;
	/**
	 * Seconds left in the countdown; toggleGame resets it to 5 and each timer tick lowers it by
	 * one.
	 */
	int iCountdownSeconds = 5;
	int iReadyPlayers = 0;
	/**
	 * While true, every moderator request is answered by announcing slot 0.
	 */
	boolean iLockModerator = true;
	/**
	 * When true, initReadyPlayers also starts the game locally as a host that does not play.
	 */
	boolean iServerOnly = false;

	private static Logger logger = Logger.getLogger("syvatra.FAVisualHost");

	/**
	 * One connected client with its socket, reader, writer and listener thread; iStatus is set
	 * from "status" messages and compared with kWaiting to decide who is ready.
	 */
	public static class Player {
		public static final int kIdle = 0;
		public static final int kWaiting = 1;
		public static final int kPlaying = 2;

		public int iStatus;
		public Socket iSocket;
		public int iIndex;
		public boolean iModerator;
		BufferedWriter iOut;
		BufferedReader iIn;
		ListenThread iListener;
		final FAVisualHost host;

		/**
		 * The listener starts before the constructor returns, so handleInput can run before the
		 * accept thread has stored this player in its slot or sent the accept reply.
		 */
		public Player(FAVisualHost host, Socket aSocket, int aIndex) throws IOException{
			this.host = host;
			iSocket = aSocket;
			iStatus = kIdle;
			iIndex = aIndex;
			iIn = new BufferedReader(new InputStreamReader(aSocket.getInputStream()));
			iOut = new BufferedWriter(new OutputStreamWriter(aSocket.getOutputStream()));
			iListener = new ListenThread(this);
			iListener.start();
		}

		public void kill(){
			try{
				iSocket.close();
			}catch (Exception e){}
		}

		/**
		 * Synchronized so that lines written from the listener, accept and timer threads do not
		 * interleave; each message ends with a newline and is flushed at once.
		 */
		public synchronized void send(String msg) throws IOException{
			iOut.write(msg,0,msg.length());
			iOut.newLine();
			iOut.flush();
		}

		/**
		 * Dispatches on the text before the first '='. For askmod and status, the index is the
		 * digits that follow the six-character prefix, so "status2=1,x" sets slot 2's status to 1.
		 * A non-numeric index drops the message. A status that passes the checks, endState and any
		 * unknown key fall through and are relayed unchanged.
		 */
		public void handleInput(String msg){
			if (msg == null) return;
			String subs[] = msg.split("=");
			// Only an input made entirely of '=' characters splits to an empty array.
			if (subs.length == 0) return;

			if (subs[0].equals("togglegame")){
				toggleGame();
				return;
			}else if (subs[0].startsWith("askmod")){
				int index;
				try{
					index = Integer.parseInt(subs[0].substring(6,subs[0].length()));
				}catch (NumberFormatException e){
					return;
				}
				host.setModerator(index);
				return;
			}else if (subs[0].startsWith("status")){
				if (subs.length < 2) return;
				String[] params = subs[1].split(",");
				if (params.length == 0) return;
				int index;
				int status;
				try{
					index = Integer.parseInt(subs[0].substring(6,subs[0].length()));
					status = Integer.parseInt(params[0]);
				}catch (NumberFormatException e){
					return;
				}
				Player[] connections = host.iConnections;
				// An out-of-range index or an empty slot drops the message, and it is not relayed
				// either.
				if (connections == null || index < 0 || index >= connections.length || connections[index] == null)
					return;
				connections[index].iStatus = status;
			}else if (subs[0].startsWith("endState")){
				// The endState message itself is still relayed after the game state is reset.
				host.gameEnded();
			}
			host.broadcast(msg);
		}

		/**
		 * From idle, this starts a timer whose first tick comes after one second and then every
		 * second. During a countdown it cancels the timer. In the running state it only prints an
		 * error.
		 */
		public void toggleGame(){
			synchronized (host){
			if (host.iGameStatus == kNoGame){
				host.iGameStatus = kGameCountdown;
				host.iCountdownTimer = new Timer();
				host.iCountdownTimer.scheduleAtFixedRate(new Timeout(this),(long)1000,(long)1000);
				// Set inside the host lock, which the first tick also takes, so that tick sees 5.
				host.iCountdownSeconds = 5;
				host.broadcast("servertext=-- Game starting in " + Integer.toString(host.iCountdownSeconds) + " seconds. --");
			}
			else if (host.iGameStatus == kGameCountdown){
				host.iGameStatus = kNoGame;
				if (host.iCountdownTimer != null){
					host.iCountdownTimer.cancel();
					host.iCountdownTimer = null;
				}
				host.broadcast("servertext=-- Game starting cancelled. --");
			}else{
				System.err.println("Received toggleGame in bad state.");
			}
			}
		}

		/**
		 * One countdown tick. Starting from 5, the first four ticks announce 4 down to 1, and the
		 * fifth decides whether the game starts.
		 */
		public static class  Timeout extends TimerTask{
			final Player player;

			public Timeout(Player player){
				this.player = player;
			}

			public void run(){
				synchronized (player.host){
				player.host.iCountdownSeconds--;
				if (player.host.iCountdownSeconds == 0){
					//time to start
					player.host.iReadyPlayers = player.host.readyPlayers();
					if (player.host.iReadyPlayers > 0){
						// Replaced by the number of clients that received joingame, which counts
						// every connected client and not only the ready ones.
						player.host.iReadyPlayers = player.host.initReadyPlayers();
						if (player.host.iReadyPlayers > 0){
							//we are starting the game
							player.host.iGameStatus = kGameRunning;
							player.host.broadcast("servertext=-- Game starting now! --");
						}else{
							//no one connected to the server properly.  fail
							player.host.iGameStatus = kNoGame;
							player.host.broadcast("servertext=-- Failed to connect any players. Aborted. --");
						}
					}else{
						player.host.iGameStatus = kNoGame;
						player.host.broadcast("servertext=-- No Players.  Aborted. --");
					}
					// The task cancels its own timer, so no further ticks run whatever the
					// outcome.
					player.host.iCountdownTimer.cancel();
					player.host.iCountdownTimer = null;
				}else{
					player.host.broadcast("servertext=-- Game starting in " + Integer.toString(player.host.iCountdownSeconds) + " seconds.--");
				}
				}
			}
		}

		/**
		 * Runs on the listener thread at end of stream or on a read error; any exception is logged
		 * so the thread still ends normally.
		 */
		public void safeDisconnect(){
			try{
				host.playerDisconnect(this);
			}catch (Exception ge){
				logger.warning("Error disconnecting player: " + ge.toString());
			}
		}

		static class ListenThread extends Thread{
			final Player player;

			ListenThread(Player player){
				this.player = player;
			}

			public void run(){
				try{
					while (true){ //ends at end of stream or on a read error
						String inmsg = player.iIn.readLine();
						if (inmsg == null){
							logger.info("Player " +player.iIndex+ " stream completed.");
							player.safeDisconnect();
							return;
						}
						player.handleInput(inmsg);
					}
				}catch (IOException e){
					logger.warning("Error Reading from player: " + e.toString());
					player.safeDisconnect();
					return;
				}
			}
		}
	}

	/**
	 * aMaxConnections fixes the number of slots; a connection that finds no free slot is rejected.
	 */
	public FAVisualHost(int aPort,int aMaxConnections, boolean serverOnly){
		iPort=aPort;
		iConnections = new Player[aMaxConnections];
		iServerOnly = serverOnly;
	}

	/**
	 * The server socket is bound in the AcceptThread constructor, so a bind failure is thrown here
	 * before any thread starts.
	 */
	public void start() throws IOException{
		iAccept = new AcceptThread(this);
		iAccept.start();
	}
	
	/**
	 * Cancels the countdown, closes the listening socket, then closes every player socket, which
	 * makes each listener's readLine end.
	 */
	public void stop(){
		synchronized (this){
			if (iCountdownTimer != null){
				iCountdownTimer.cancel();
				iCountdownTimer = null;
			}
		}
		iAccept.close();
		for (int i=0;i<iConnections.length;i++){
			if (iConnections[i] != null){
				iConnections[i].kill();
				iConnections[i] = null;
			}
		}
		iConnections = null;
	}
	
	/**
	 * Frees the slot and announces the removal only if the slot still holds this player, so a slot
	 * already cleared by broadcast or reused by a newer connection is left alone. The socket is
	 * closed in every case.
	 */
	public synchronized void playerDisconnect(Player p){
		logger.info("playerDisconnected: " + p.toString());
		if (iConnections[p.iIndex] == p){
			iConnections[p.iIndex] = null;
			broadcast("removeplayer=" + Integer.toString(p.iIndex));
		}
		p.kill();
	}
	
	/**
	 * Only the first end message after a start announces completion; later ones find kNoGame.
	 */
	public void gameEnded(){
		if (iGameStatus!=kNoGame){
			iGameStatus = kNoGame;
			broadcast("servertext=-- Game has completed. --");
		}
	}
		
	public synchronized void broadcast(String msg){
		broadcast(msg, false);
	}

	/**
	 * Sends to every occupied slot, or with onlyReady only to players in kWaiting, and returns how
	 * many sends succeeded. A failed send closes that socket and frees its slot. A removeplayer
	 * for each dropped player then goes to the rest through a nested call, which can drop further
	 * players in the same way.
	 */
	public synchronized int broadcast(String msg, boolean onlyReady){
		int sentTo = 0;
		// Dropped players are collected first, so their removals are announced only after this
		// loop ends.
		Vector deadConnects = new Vector(2,2);
		for (int i=0;i<iConnections.length;i++){
			if (iConnections[i] != null){
				if ((!onlyReady) || (iConnections[i].iStatus == Player.kWaiting)){
					try{
						logger.fine("Sending to Player "+Integer.toString(i));
						iConnections[i].send(msg);
						sentTo++;
					}catch (IOException ec){
						logger.warning("Error sending to Player "+Integer.toString(i));
						iConnections[i].kill();
						deadConnects.add(iConnections[i]);
						iConnections[i] = null;
					}
				}
			}
		}
		//go through and send out remove player to clients for each player in deadConnects
		Enumeration e = deadConnects.elements();
		while (e.hasMoreElements()){
			Player p = (Player)e.nextElement();
			broadcast("removeplayer=" + Integer.toString(p.iIndex));
		}
		logger.fine("BROADCASTED(" + Boolean.toString(onlyReady) + ") '" + msg + "' to " + Integer.toString(sentTo) + "clients");
		deadConnects.removeAllElements();
		return sentTo;
	}

	/**
	 * Counts occupied slots whose status is kWaiting; the total is used only for the log line.
	 */
	public synchronized int readyPlayers(){
		int total = 0;
		int cnt = 0;
		for (int i=0;i<iConnections.length;i++){
			if (iConnections[i] != null){
				total++;
				if ((iConnections[i].iStatus == Player.kWaiting)){
					cnt++;
				}
			}
		}
		logger.info("READY PLAYERS: " + Integer.toString(cnt) + " TOTAL PLAYERS: " + Integer.toString(total));
		return cnt;
	}

	/**
	 * Called by the countdown task while it holds the host lock, so other synchronized host
	 * methods wait through the 100 ms pause.
	 */
	public int initReadyPlayers(){
		broadcast("gameInit=");
		int count = readyPlayers();
		if (iServerOnly){
			logger.info("Dedicated Server running game(KHostNotPlaying). Connects=" + Integer.toString(count));
			SyvaTraMain.SHARED_INSTANCE.runGame(SyvaTraMain.kHostNotPlaying,null,count);
		}

		//short pause between gameInit and joingame
		try{
			Thread.sleep(100);
		}catch (Exception e){}
		// For example, 3 ready players out of 5 connected sends "joingame=3" to all 5 and returns
		// 5 when every send succeeds.
		return broadcast("joingame=" + count,false);
	}

	/**
	 * Returns the lowest empty index, or -1 when every slot is taken.
	 */
	public int freeSlot(){
		for (int i=0;i<iConnections.length;i++){
			if (iConnections[i] == null)
				return i;
		}
		return -1;
	}
	
	/**
	 * If no connected player is flagged as moderator, this flags the lowest occupied slot and
	 * announces it. It changes nothing when one already is or when no one is connected.
	 */
	public void checkAndSetModerator(){
		int first = -1;
		for (int i=0;i<iConnections.length;i++){
			if (iConnections[i] != null){
				if (iConnections[i].iModerator)
					return;
				if (first == -1)
					first = i;
			}
		}
		if (first == -1)
			return;
		iConnections[first].iModerator = true;
		broadcast("setmoderator=" + Integer.toString(first));
	}

	/**
	 * Only broadcasts; no player's iModerator flag is changed here.
	 */
	public void setModerator(int index){
		if (iLockModerator)
			broadcast("setmoderator=0");
		else
			broadcast("setmoderator="+Integer.toString(index));
	}

	public void lockModerator(boolean locked){
		iLockModerator = locked;
		if (iLockModerator){
			broadcast("setmoderator=0");
		}
	}

	/**
	 * Accepts one connection at a time until close is called.
	 */
	static class AcceptThread extends Thread{
		ServerSocket iAcceptor;
		boolean iRunning;
		final FAVisualHost host;

		public AcceptThread(FAVisualHost host) throws IOException{
			this.host = host;
			logger.info("FAVISHOST Listening on port " + Integer.toString(host.iPort));
			iAcceptor = new ServerSocket(host.iPort);
		}

		public void close(){
			// Cleared before the socket closes, so the accept failure this causes is not logged
			// and the loop exits.
			iRunning = false;
			// Closing the socket ends accept() and the loop; Thread.stop here could land while the
			// thread was already ending and take the whole VM down.
			try{
				iAcceptor.close();
			}catch (IOException e){}
		}

		public void run(){
			iRunning = true;
			while (iRunning){
				Socket sc = null;
				try{
					sc = iAcceptor.accept();
					logger.info("New connection.");
					int index = host.freeSlot();
					if (index < 0){
						//no open slot, send a reject
						DataOutputStream dout = new DataOutputStream(sc.getOutputStream());
						// writeChars sends two bytes per character with no newline, unlike the
						// newline-terminated lines that Player.send writes.
						dout.writeChars("reject=Server Full");
						dout.close();
						sc.close();
					}else{
						logger.info("Accepting newplayer.  Sending addplayer");
						// The slot is filled before the broadcast below, so the new player also
						// receives its own addplayer.
						host.iConnections[index] = new Player(host,sc,index);
						//sends the index and supported versions
						String toSend = "accept=" + Integer.toString(index);
						for (int i=0;i<kSupportedVersions.length;i++){
							toSend+=("," + kSupportedVersions[i]);
						}
						host.iConnections[index].send(toSend);
						host.broadcast("addplayer=" + Integer.toString(index));
					}
				}catch (IOException e){
					if (iRunning){
						logger.warning("Error in AcceptThread: " + e.toString());
					}
					try{
						if (sc != null) sc.close();
					}catch (IOException ioe){}
				}
			}
		}
	}
}
