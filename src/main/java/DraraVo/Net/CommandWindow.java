/*
 * Sends commands over UDP with redundancy. Each datagram carries the newest five or fewer
 * commands, newest first, after a header holding the command count and the sender's write index. A
 * timer started by startResendTimer sends the current window again every second so that a lost
 * datagram can be recovered. On receipt, recv compares the header index with its own read index,
 * keeps only the commands it has not yet delivered and returns them oldest first.
 */
package DraraVo.Net;

import DraraVo.Engine.TFACommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class CommandWindow {

  /**
   * Also serves as the receiver's limit, since recv rejects a header that claims more commands
   * than this.
   */
  protected static final int kMaxWindow = 5; //cmds

  LinkedList iSendWindow;
  LinkedList iRecvWindow;
  DatagramSocket iCmdSocket;
  InetAddress   iRemoteAddress;
  /**
   * iReadIndex counts commands delivered by recv, and iWriteIndex counts commands added by
   * addAndSend; the two sides stay in step through the index in each header.
   */
  int iReadIndex = 0;
  int iWriteIndex = 0;
  int iRemotePort;
  Timer iResendTimer;

  public CommandWindow(InetAddress aHost, int remotePort) {
    iRemotePort = remotePort;
    iSendWindow = new LinkedList();
    iRemoteAddress = aHost;
    try {
      iCmdSocket = new DatagramSocket();
    } catch (Exception e) {
      System.out.println(new StringBuffer("Error initializing CommandWindow: ").append(e.toString()).toString());
    }
  }

  /**
   * Shares a datagram socket that already exists; the remote port must be set with setRemotePort
   * before anything is sent.
   */
  public CommandWindow(InetAddress aHost, DatagramSocket ds) {
    iSendWindow = new LinkedList();
    iRemoteAddress = aHost;
    iCmdSocket = ds;
  }

  public void setRemotePort(int aPort) { iRemotePort = aPort; }

  public void startResendTimer() {
    iResendTimer = new Timer();
    iResendTimer.scheduleAtFixedRate(new ResendLoop(this),1000L,1000L);
  }

  public void stopResendTimer()
  {
    if (iResendTimer != null) {
      iResendTimer.cancel();
      iResendTimer = null;
    }
  }

  public synchronized void addAndSend(TFACommand aCmd) throws IOException {
    // The newest command goes to the front and the oldest is dropped past five; the header carries
    // the count before this command, e.g. the fourth send goes out with index 3 and 4 commands.
    iSendWindow.addFirst(aCmd);
    if (iSendWindow.size() > kMaxWindow) iSendWindow.removeLast();
    sendWindow();
    iWriteIndex++;
  }

  static class ResendLoop extends TimerTask {
    final CommandWindow window;
    ResendLoop(CommandWindow aWindow) {
      window = aWindow; }
    public void run() {
      try {
        window.reSend();
      } catch (Exception e) { }
    }
  }

  /**
   * Lowers iWriteIndex for the send and restores it afterwards, so a resend carries the same
   * header as the last real send and the receiver drops it if it has nothing new; nothing happens
   * before the first send.
   */
  public synchronized void reSend() throws IOException {
    if (iWriteIndex > 0) {
      iWriteIndex--;
      sendWindow();
      iWriteIndex++;
    }
  }

  public TFACommand[] recv() throws IOException {
    byte[] recvbuff = new byte[200];
    DatagramPacket rb = new DatagramPacket(recvbuff,200);
    int errorCnt = 0;
    DataInputStream ds;
    int index;

    do {
        if (errorCnt >= 5) {
          throw new IOException("Datagram errored out.");
        }
        iCmdSocket.receive(rb);
        ByteArrayInputStream ba = new ByteArrayInputStream(rb.getData());
        ds = new DataInputStream(ba);
        int size = ds.readInt();
        int currIndex = ds.readInt();
        // index is the number of unseen commands minus one; with iReadIndex 3 and a header of
        // index 5 and size 3, index is 2 and all three commands are new.
        index = (currIndex - iReadIndex);
        // The packet holds nothing new, as with a repeated resend; it is skipped and not counted
        // as an error.
        if (index < 0) {
          System.out.println("Error1 rcv by datagram.");
          continue;
        }
        else if (index < size && size <= kMaxWindow) {
          break;
        }
        System.out.println("Data Missed, we may still recover.");
        errorCnt++;
    } while (true);

    TFACommand[] cmds = new TFACommand[index + 1];
    while (index >= 0) {
      // The first command read is the newest and is stored in the last slot, so the array ends up
      // oldest first and only the index+1 newest commands are read.
      cmds[index--] = TFACommand.recv(ds);
      iReadIndex++;
    }

    return cmds;
  }

  protected void sendWindow() throws IOException {
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    DataOutputStream ds = new DataOutputStream(ba);
    // Datagram layout: an int count, the int write index, then each command's own encoding, newest
    // first.
    ds.writeInt(iSendWindow.size());
    ds.writeInt(iWriteIndex);
    Iterator it = iSendWindow.iterator();
    while (it.hasNext()) {
      TFACommand cmd = (TFACommand)it.next();
      cmd.send(ds);
    }
    byte[] data = ba.toByteArray();
    DatagramPacket p = new DatagramPacket(data, data.length,
                        iRemoteAddress, iRemotePort);
    iCmdSocket.send(p);
  }

}
