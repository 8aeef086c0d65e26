/*
 * Serves one connected client on the server side, over a stream connection and a UdpStream on a
 * shared datagram socket. startConnections must run before queueOutput or destroy, because both
 * use the handler threads it creates. The input thread reads commands from the stream and hands
 * them to the server's queue, except the game-ready command, which only sets the ready flag. The
 * output thread drains a queue and routes each command to the stream or to UDP by isUdpMessage.
 * Either thread reports an unexpected IOException to the server through connectionError.
 */
package DraraVo.Net;

import DraraVo.Engine.StreamConnection;
import DraraVo.Engine.TFACommand;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Vector;

public class ClientSession {

    private FAServer iServer;
    private StreamConnection iConnection;
    private InputHandler iInput;
    private OutputHandler iOutput;
    private boolean iRemoteReady;
    private UdpStream iUdpHandler;

    public ClientSession(FAServer aServer, StreamConnection aConnection,
                         InetAddress aAddr, DatagramSocket ds, int buffersize) {
      iServer = aServer;
      iConnection = aConnection;
      iRemoteReady = false;
      // The remote UDP port is not known yet; setRemoteReady supplies it later.
      iUdpHandler = new UdpStream(aAddr, ds, buffersize);
    }

    public UdpStream getUdpStream() { return iUdpHandler; }

    /**
     * Both handlers open their streams in their constructors, so an IOException here is thrown
     * before either thread starts.
     */
    public void startConnections() throws IOException {
      iInput = new InputHandler(this);
      iOutput = new OutputHandler(this);
      iInput.start();
      iOutput.start();
    }

    /**
     * Each destroy sets the handler's kill flag before closing its stream, so the IOException this
     * causes in a blocked thread ends it without a connectionError report.
     */
    public void destroy() {
      iOutput.destroy();
      iInput.destroy();
    }

    public void queueOutput(TFACommand aComm) {
      iOutput.queueOutput(aComm);
    }

    public void setRemoteReady(boolean value, int port) {
      iRemoteReady = value;
      // The port is applied only when value is true; passing false keeps the earlier port.
      if (value) iUdpHandler.setRemotePort(port);
    }

    public boolean remoteReady() { return iRemoteReady; }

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
     * Consumer thread for commands that other threads add through queueOutput; the queue and the
     * wait and notify calls are guarded by this handler's monitor.
     */
    private static class OutputHandler extends Thread {

      private DataOutputStream iOutStream;
      private Vector iOutQueue;
      private boolean iKill;
      final ClientSession owner;

      public OutputHandler(ClientSession session) throws IOException
      {
        owner = session;
        iOutStream = session.iConnection.openDataOutputStream();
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
              // Emptiness is checked without the lock, but each removal happens under it, so
              // queueOutput cannot change the queue partway through a removal.
              while (!iOutQueue.isEmpty()) {
                TFACommand comm;

                synchronized(this) {
                  comm = (TFACommand)iOutQueue.firstElement();
                  iOutQueue.removeElementAt(0);
                }

                // UDP commands enter UdpStream's resend window via addAndSend; stream commands are
                // written straight away.
                if (owner.isUdpMessage(comm)) {
                  owner.iUdpHandler.addAndSend(comm);
                }
                else {
                  comm.send(iOutStream);
                }
              }
              synchronized(this) {
                // Sleeps until queueOutput or destroy calls notify; a command queued since the
                // drain above is sent first, or its notify would be lost.
                if (!iKill && iOutQueue.isEmpty()) wait();
              }
            }
          } catch (InterruptedException ie) { System.out.println("SYNCH ERROR IN CLIENT SESSION!"); }
            catch (IOException e) {
            // An IOException on either route ends the thread and reports this session to the
            // server.
            owner.iServer.connectionError(owner);
            }

      }

      public void destroy() {
        // The flag is set before notify, so a run that is waiting wakes up, sees it and leaves its
        // loop.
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

    private static class InputHandler extends Thread
    {
        private DataInputStream iInStream;
        private boolean iKill;
        final ClientSession owner;

        public InputHandler(ClientSession session) throws IOException {
          owner = session;
          iInStream = session.iConnection.openDataInputStream();
          iKill = false;
        }

        public void run() {
          try {
            while (!iKill) {
              // Blocks until a whole command has been read from the stream.
              TFACommand comm = TFACommand.recv(iInStream);
              // Command 13 marks the client as ready instead of being forwarded.
              if (comm.Command() == TFACommand.kCommandGameReady) {
                 owner.iRemoteReady = true;
                 System.out.println("Client sessions reporting ready...");
              }
              else {
                owner.iServer.queueForOutput(comm);
              }
            }
          }
          catch (IOException e) {
             // When destroy closes the stream, the read fails with iKill already set, so a
             // deliberate shutdown is not reported.
             if (!iKill) owner.iServer.connectionError(owner);
          }
        }

        public void destroy() {
         iKill = true;
         try {
            iInStream.close();
            iInStream = null;
          } catch (Exception e) { }
        }

    }

}
