/*
 * Client side of the game connection. waitInit opens the stream, reads the init command giving the
 * random seed, this player's id and the player count, and then starts a thread running run. run
 * starts the output thread and a UDP receive thread, then passes every command read from the
 * stream to the FANetCmdHandler. Outgoing commands go through a queue that sends init and start
 * commands over the stream and all others through the UdpStream with its resend window. destroy
 * stops the resend timer, closes the streams and closes the UDP socket.
 */
package DraraVo.Net;

import DraraVo.Engine.FAException;
import DraraVo.Engine.FANetCmdHandler;
import DraraVo.Engine.StreamConnection;
import DraraVo.Engine.TFACommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;
import java.util.logging.Logger;

public class FAClient implements Runnable {

  private UdpStream iUdpHandler;
  private Thread iMyThread;
  private StreamConnection iConnection;
  private OutputHandler iOutput;
  private DataInputStream iInStream;
  private FANetCmdHandler iHandler;
  private boolean iRunning;
  private long iSeed;
  private int iUid;
  private int iPlayerCount;
  private UdpInputHandler iUdpIn;
  private static Logger logger = Logger.getLogger("DraraVo.Net.FAClient");

  public FAClient(FANetCmdHandler aHandler, StreamConnection aConnection,
                  InetAddress aRemote, int remotePort, int buffersize) {
    logger.info("Created new FAClient.");
    // Unlike the server side, the remote UDP port is known at construction.
    iUdpHandler = new UdpStream(aRemote, remotePort, buffersize);
    iConnection = aConnection;
    iHandler = aHandler;
  }

  public long getSeed() { return iSeed; }
  public int getPlayerCount() { return iPlayerCount; }
  public int getMyPlayer() { return iUid; }

  /**
   * Must succeed before queueForOutput or destroy, which use the output handler and input stream
   * set up here; on IOException it returns false and starts no thread.
   */
  public boolean waitInit() {
    logger.info("waitInit start");
    try {
      iInStream = iConnection.openDataInputStream();
      iOutput = new OutputHandler(this);
      TFACommand initCmd = TFACommand.recv(iInStream);
      // The init command's fields carry different values: ItemType holds the seed, ItemRef's
      // iOwner this player's id, and ItemRef's iUid the player count.
      iSeed = initCmd.ItemType();
      iUid = initCmd.ItemRef().iOwner;
      iPlayerCount = initCmd.ItemRef().iUid;
      iUdpHandler.setUid(iUid);
      logger.info("Client received game Init...");
      iMyThread = new Thread(this);
      iMyThread.start();
    } catch (IOException e) {
      return false;
    }
    return true;
  }

  public void run() {

    iRunning = true;
    try {
      iOutput.start();
      TFACommand gameCmd;
      //Start the UDP receive thread
      iUdpIn = new UdpInputHandler(this);
      iUdpIn.start();
      logger.info("run: receive command loop started");
      // The loop ends only by exception; once destroy has cleared iRunning, the IOException from
      // the closed stream is not logged.
      while(true) {
        gameCmd = TFACommand.recv(iInStream);
        iHandler.ProcessNetworkCommand(gameCmd);
      }
    }
    catch (IOException e) { if (iRunning) logger.warning("Error: FAClient" + e.toString()); }
      catch (FAException fe) { logger.warning("Error: FAClient" + fe.toString()); }
  }

  private static class UdpInputHandler extends Thread {
    final FAClient owner;
    private boolean iKill;

    private UdpInputHandler(FAClient client) {
      owner = client;
      iKill = false;
    }

    public void run() {
      logger.info("UdpInputHandler::run start");

      // Resending of the outgoing window starts only once UDP receiving begins.
      owner.iUdpHandler.startResendTimer();

      try {
        while(!iKill) {
          TFACommand[] cmds = owner.iUdpHandler.recv();
          // Commands come oldest first, so the handler sees them in the order they were sent.
          for (int i = 0; i < cmds.length; i++) {
              owner.iHandler.ProcessNetworkCommand(cmds[i]);
          }
        }
      }
      catch (IOException e) { if (!iKill) logger.warning("Error: UdpInputHandler" + e.toString());}
        catch (FAException f) { logger.warning("Error: UdpInputHandler" + f.toString());}

      logger.info("UdpInputHandler::run exit");
    }

    public void destroy() {
      iKill = true;
    }

  }

  /**
   * Only queues the command; the output thread decides whether it goes by stream or UDP.
   */
  public void queueForOutput(TFACommand aCmd) {
    iOutput.queueOutput(aCmd);
  }

  public void destroy() {
    logger.info("destroy start");
    // The timer is stopped first so that no resend runs against the socket closed at the end of
    // this method.
    iUdpHandler.stopResendTimer();
    // Cleared before the stream is closed, so the read failure this causes in run is treated as a
    // shutdown.
    iRunning = false;
    try {
      iInStream.close();
    } catch (Exception e) { }
    iOutput.destroy();
    iInStream = null;
    // Closing the socket ends the UDP thread's blocking receive.
    if (iUdpIn != null) iUdpIn.destroy();
    iUdpHandler.iCmdSocket.close();
  }

  // Commands 11 and 12 go over the stream connection, all others by UDP.
  protected boolean isUdpMessage(TFACommand ref) {
      switch(ref.Command()) {
        case TFACommand.kCommandInitGame:
        case TFACommand.kCommandStartGame: {
          return false;
        }
        default:
          return true;
      }
  }

  /**
   * Same queue and routing as the server session's output thread, but an IOException is only
   * logged and not reported to any owner.
   */
  private static class OutputHandler extends Thread {

    private DataOutputStream iOutStream;
    private Vector iOutQueue;
    private boolean iKill;
    final FAClient owner;

    public OutputHandler(FAClient client) throws IOException {
      owner = client;
      iOutStream = client.iConnection.openDataOutputStream();
      iOutQueue = new Vector(2, 2);
      iKill = false;
    }

    public synchronized void queueOutput(TFACommand aComm) {
      iOutQueue.addElement(aComm);
      notify();
    }

    public void run() {
      try {
        while (!iKill) {
          while (!iOutQueue.isEmpty()) {
            TFACommand comm;

            synchronized(this) {
              comm = (TFACommand)iOutQueue.firstElement();
              iOutQueue.removeElementAt(0);
            }

            if (owner.isUdpMessage(comm)) {
                owner.iUdpHandler.addAndSend(comm);
            }
            else {
              comm.send(iOutStream);
            }
          }
          synchronized(this) {
            // The test runs under the lock that queueOutput also takes, so a command added after
            // the drain is sent before the thread sleeps.
            if (!iKill && iOutQueue.isEmpty()) {
              wait();
            }
          }
        }
      } catch (InterruptedException ie) { logger.warning("SYNCH ERROR IN CLIENT SESSION!"); }
        catch (IOException e) {
          logger.warning("Error: FAClient" + e.toString());}
    }

    public void destroy()
    {
        logger.info("destroy start");
        // Set before notify so that the woken run loop exits instead of waiting again.
        iKill = true;
        synchronized(this) {
          notify();
        }
        try {
           iOutStream.close();
           iOutStream = null;
           iOutQueue.removeAllElements();
           iOutQueue = null;
         } catch (Exception e) { }
    }

  }

}
