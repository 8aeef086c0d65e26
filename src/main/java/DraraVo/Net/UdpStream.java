/*
 * Carries TFACommand objects over UDP, using sequence numbers, redundancy and retransmission on
 * request. On the send side, each command goes onto the head of a bounded window and is numbered
 * in order from 0. Each data packet carries up to four of the newest commands, and a timer resends
 * them every second. On the receive side, RcvBuffer sorts arriving commands by sequence and
 * releases only unbroken runs starting at the next expected number. If a gap persists, a one-shot
 * timer asks the peer to resend the missing sequences from its window. Every packet starts with
 * the stream's uid, followed by a command count or one of two control tokens.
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
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Logger;

public class UdpStream
{
    private static Logger logger = Logger.getLogger("DraraVo.Net.UdpStream");
    //when false, old items are purged from the send buffer by window size
    protected static final boolean PURGE_BY_TIME = false;
    
    /**
     * The most commands packed into one data packet, so each command rides in up to four
     * successive packets.
     */
    protected static final int kTransItems = 4;
    /**
     * The most sequences listed in one resend request.
     */
    protected static final int kRequestItems = 20;
    /**
     * The most commands in one resend reply packet.
     */
    protected static final int kResendItems = 4;
    protected static final long kSentKeepTimeMs = 3000;
    
    //magic tokens for UDP remote ACK
    protected static final int kMsgResendReq = 100;
    /**
     * A data packet's first field after the uid is its command count. That count never exceeds
     * kTransItems or kResendItems, so it cannot be mistaken for either token.
     */
    protected static final int kMsgGiveUp = 200;
    protected static final long kRequestTimeout = 300; //wait for 300ms for lost packet

    /**
     * Sent commands, newest first: index k holds sequence iWriteIndex-1-k.
     */
    LinkedList iSendWindow;
    RcvBuffer iRecvBuffer;
    DatagramSocket iCmdSocket;
    InetAddress iRemoteAddress;
    int iReadIndex = 0;
    /**
     * The sequence the next added command will get, which equals the number of commands added so
     * far.
     */
    int iWriteIndex = 0;
    int iRemotePort;
    /**
     * Upper bound on the send window, so only this many recent commands can be resent on request.
     */
    int iMaxWindow;
    Timer iResendTimer;
    Timer iRequestTimer;
    /**
     * Written first into every outgoing packet so the receiving server can find the session this
     * stream belongs to.
     */
    int iUid=0;
    
    /**
     * stream with its own socket, used by the client
     */
    public UdpStream(InetAddress aHost, int remotePort, int buffersize)
    {
        logger.info("Created for FAClient.");
        iMaxWindow = buffersize;
        iRemotePort = remotePort;
        iSendWindow = new LinkedList();
        iRecvBuffer = new RcvBuffer();
        iRemoteAddress = aHost;
        try
        {
            // Opens its own socket on a free local port; recv reads the peer's packets from it.
            iCmdSocket = new DatagramSocket();
        }
        catch (Exception e)
        {
            System.out.println("Error initializing CommandWindow: " + e.toString());
        }
    }

    /**
     * stream sharing the server's socket, used by a client session
     */
    public UdpStream(InetAddress aHost, DatagramSocket ds, int buffersize)
    {
        logger.info("Created for FAServer.ClientSession.");
        iMaxWindow = buffersize;
        iSendWindow = new LinkedList();
        iRemoteAddress = aHost;
        // Reuses the server's socket. The remote port stays 0 until setRemotePort supplies it.
        iCmdSocket = ds;        
        iRecvBuffer = new RcvBuffer();
    }

    public void setUid(int uid)
    {
        iUid = uid;
    }
    
    public void setRemotePort(int aPort)
    {
        iRemotePort = aPort;
    }

    public void startResendTimer()
    {
        logger.info("method: startResendTimer");
        iResendTimer = new Timer();
        // Resends the newest commands once a second after a one-second delay, so they reach the
        // peer again even when no new command is added.
        iResendTimer.scheduleAtFixedRate(new ResendLoop(this), 1000, 1000);
    }

    public void stopResendTimer()
    {
        logger.info("method: stopResendTimer");
        if (iResendTimer != null)
        {
            iResendTimer.cancel();
            iResendTimer = null;
        }
    }
    
    public class SendItem
    {
        public TFACommand iCmd;
        public Date iTime;
        
        public SendItem(TFACommand cmd)
        {
            iCmd = cmd;
            iTime = new Date();
        }
    }

    public void purgeSendWindow()
    {
        // Drops only the oldest item, but each addAndSend adds one item and then calls this, so
        // the window never grows past iMaxWindow.
        if (iSendWindow.size() > iMaxWindow)
        {
            iSendWindow.removeLast();
        }
    }
    
    public synchronized void addAndSend(TFACommand aCmd) throws IOException
    {
        // The new command is sent as sequence iWriteIndex, and the counter advances only after the
        // send. Example: the first command goes out as sequence 0 and leaves iWriteIndex at 1.
        iSendWindow.addFirst(new SendItem(aCmd));
        purgeSendWindow();
        sendWindow();
        iWriteIndex++;
    }
    
    static class ResendLoop extends TimerTask
    {
        final UdpStream stream;
        
        ResendLoop(UdpStream stream)
        {
            this.stream = stream;
        }
        
        public void run()
        {
            // Exceptions are swallowed because one escaping run would end the Timer thread and
            // stop all later resends.
            try
            {
                stream.reSend();
            }
            catch ( Exception e )
            {
            }
        }
    }
    
    /**
     * Blindly resend the last part of the window.
     */
    public synchronized void reSend() throws IOException
    {
        // sendWindow labels the head with iWriteIndex, so lowering it first gives the head its
        // real sequence, iWriteIndex-1. The value is restored afterwards, and nothing is sent
        // before the first command.
        if (iWriteIndex > 0)
        {
            iWriteIndex--;
            sendWindow();
            iWriteIndex++;
        }
    }
    
    public TFACommand getSentBySequence(int seq)
    {
        if (iWriteIndex > 0)
        {
            int headSeq = iWriteIndex - 1; // lastsent sequence
            int lastSeq = headSeq - iSendWindow.size() + 1; // oldest sequence still in window
            // Example: with iWriteIndex 10 and five items, sequences 5 to 9 are held and sequence
            // 7 sits at index 9-7=2. Anything outside that range gives null.
            if ((seq <= headSeq) && (seq >= lastSeq))
            {
                SendItem tail = (SendItem) iSendWindow.get(headSeq - seq);
                return tail.iCmd;
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    /**
     * buffer for managing incoming command traffic
     */
    class RcvBuffer
    {
        /**
         * Received commands not yet released, kept in ascending sequence order with no duplicates.
         */
        LinkedList iItems;
        /**
         * In practice this is the next sequence expected; everything below it has already been
         * released.
         */
        int iCurrentSeq; //latest set of commands read through
        Vector iMissingList;
        
        /**
         * Set once the item numbered iCurrentSeq is buffered. getReadyCmds clears it after
         * releasing the run.
         */
        boolean iReady; //are we ready to release more
        
        public class RcvItem
        {
            public TFACommand iCmd;
            public int iSequenceId;
            public RcvItem(TFACommand cmd, int seq)
            {
                iCmd = cmd;
                iSequenceId = seq;
            }
            public String toString()
            {
                return "RcvBuffer("+iSequenceId+") ";
            }
        }
        
        public RcvBuffer()
        {
            iCurrentSeq = 0;
            iReady = false;
            iItems = new LinkedList();
        }
        
        /**
         * add command to the probably out of order, buffer
         * set the iReady member as appropriate
         */
        public synchronized void add(TFACommand cmd, int seq)
        {
            // Anything below iCurrentSeq was already released, so late copies from redundant
            // packets are dropped here.
            if (seq < iCurrentSeq)
            {
                return;
            }
            if (seq == iCurrentSeq)
            {
                iReady = true;
            }
            
            //find the position in the list.
            
            if (iItems.size() == 0)
            {
                iItems.add(new RcvItem(cmd, seq));
            }
            else
            {
                // Walks the ascending list and inserts before the first larger sequence; if none
                // is larger, the item is appended at the end.
                int index = 0;
                ListIterator it = iItems.listIterator();
                while (it.hasNext())
                {
                    RcvItem item = (RcvItem) it.next();
                    if (seq == item.iSequenceId)
                    {
                        //duplicate, drop it
                        return;
                    }
                    if (seq < item.iSequenceId)
                    {
                        logger.fine("Received SEQ(" + seq + ")");
                        iItems.add(index, new RcvItem(cmd, seq));
                        return;
                    }
                    index++;
                }
                logger.fine("Received SEQ(" + seq+")");
                iItems.add(new RcvItem(cmd, seq));
            }
        }

        public boolean hasData()
        {
            if (iItems.size() > 0)
            {
                return true;
            }
            return false;
        }
        
        /**
         * note missing packet sequences based on what we have in list
         */
        public synchronized Vector missedSequences()
        {
            Vector result = new Vector(kResendItems, kResendItems);
            if (hasData())
            {
                // iCurrentSeq is always reported first, then each gap between buffered items.
                // Example: expecting 10 with 12, 13 and 15 buffered gives 10, 11, 14. This relies
                // on every buffered sequence exceeding iCurrentSeq, which holds after getReadyCmds
                // has released the run starting there.
                result.add(new Integer(iCurrentSeq));
                logger.fine("Missed SEQ(" + iCurrentSeq+")");
                int next = iCurrentSeq + 1;
                ListIterator it = iItems.listIterator();
                while (it.hasNext())
                {
                    RcvItem item = (RcvItem) it.next();
                    while (item.iSequenceId != next)
                    {
                        logger.fine("Missed SEQ(" + next+")");
                        result.add(new Integer(next));
                        next++;
                    }
                    next++;
                }
                
                return result;
            }
            else
            {
                return result;
            }
        }
        
        /**
         * if some commands are ready to be processed through
         * remove them and send them out
         */
        public synchronized TFACommand[] getReadyCmds()
        {
            if (iReady)
            {
                //pop off as many consecutive sequences as possible:
                //ex: we get 10,11,12,14,15:  we have 10,11,12 ready to process.
                Vector cmds = new Vector(kRequestItems);
                ListIterator it = iItems.listIterator();
                // have first command:
                RcvItem item = (RcvItem) it.next();
                cmds.add(item);
                it.remove();
                
                int needed = iCurrentSeq + 1;
                while (it.hasNext())
                {
                    item = (RcvItem) it.next();
                    if (item.iSequenceId == needed) //the following item is in sequence
                    {
                        cmds.add(item);
                        it.remove();
                        needed++;
                    }
                    else
                    {
                        break;
                    }
                }
                //sequence is broken, return what we have
                iCurrentSeq = needed; //set current seq# to next missing seq#
                TFACommand[] tfc = new TFACommand[cmds.size()];
                
                int index = 0;
                Enumeration e = cmds.elements();
                while (e.hasMoreElements())
                {
                    RcvItem i = (RcvItem)e.nextElement();
                    tfc[index++]=i.iCmd;
                }
                
                // Cleared because sequence needed is not buffered; a later add of it sets the flag
                // again.
                iReady = false;
                return tfc;
            }
            else
            {
                return null;
            }
            
        }
        
    }
    
    static class RequestTask extends TimerTask
    {
        final UdpStream stream;
        
        RequestTask(UdpStream stream)
        {
            this.stream = stream;
        }
        
        public void run()
        {
            try
            {
                stream.exeRequest();
            }
            catch ( Exception e )
            {
            }
            finally
            {
                // Runs once. The finally block cancels and clears the timer so runRequestTimer can
                // schedule a fresh request for the next gap.
                stream.stopRequestTimer();
            }
        }
    }
    
    public void runRequestTimer()
    {
        // At most one request is pending at a time; more out-of-order packets neither add requests
        // nor push this one back.
        if ( iRequestTimer == null )
        {
            iRequestTimer = new Timer();
            iRequestTimer.schedule(new RequestTask(this), kRequestTimeout);
        }
    }

    public void stopRequestTimer()
    {
        if (iRequestTimer != null)
        {
            iRequestTimer.cancel();
            iRequestTimer = null;
        }
    }

    public void exeRequest() throws IOException
    {
        Vector m = iRecvBuffer.missedSequences();
        // After the 300 ms wait, a request goes out only if commands are still buffered; an empty
        // buffer yields an empty list.
        if ( m.size() > 0 )
        {
            logger.info("method: exeRequest (BLOCKING ON: "  + m.firstElement().toString() + ")");
            sendResendReq(m);
        }
    }
    
    /**
     * process what we can from this datagram packet
     * returns 1 or more cmds or null
     */
    public TFACommand[] handleIncomingPacket(DataInputStream ds) throws IOException
    {
        //the uid field has already been consumed by the caller
        int cmdtoken = ds.readInt();
        int size;
        // A resend request lists the sequences the peer is missing. They are answered from this
        // side's send window, and no commands are released.
        if (cmdtoken == kMsgResendReq)
        {
            logger.info("method: handleIncomingPacket, remote party requesting resend.");
            int numSequences = ds.readInt();
            Vector missed = new Vector(5, 5);
            for (int i = 0; i < numSequences; i++)
            {
                int seq = ds.readInt();
                logger.info("method: handleIncomingPacket, remote party missed SEQ("+seq+")");
                missed.add(new Integer(seq));
            }
            sendResendResp(missed);
            return null;
            
        }
        else if (cmdtoken == kMsgGiveUp)
        {
            // A give-up reaches the caller as an IOException.
            throw new IOException("Datagram: No Remote Client data to aid recovery.");
        }
        else
        {
            //set size to the token
            size = cmdtoken;
        }
        
        // Each entry is a sequence number followed by a command. Redundant copies of the same
        // sequence are filtered by RcvBuffer.
        for (int i = 0; i < size; i++)
        {
            //read command sequence
            int currIndex = ds.readInt();
            
            //read command
            TFACommand cmd = TFACommand.recv(ds);
            //add it into our buffer, ordered by sequence number
            iRecvBuffer.add(cmd, currIndex);
        }
        
        TFACommand[] cmds = iRecvBuffer.getReadyCmds();
        // Nothing releasable while commands are buffered means a gap, so a request is scheduled
        // for 300 ms later. A successful release cancels any pending request instead.
        if (cmds == null)
        {
            //out of order data waiting: schedule a resend request
            if (iRecvBuffer.hasData())
            {
                runRequestTimer();
            }
            
            return cmds;
        }
        else
        {
            stopRequestTimer();
        }

        return cmds;
    }
    
    /**
     * called from loop, blocks on recv for cmds
     */
    public TFACommand[] recv() throws IOException
    {
        byte[] recvbuff = new byte[200];
        DatagramPacket rb = new DatagramPacket(recvbuff, recvbuff.length);
        TFACommand[] cmds = null;
        ByteArrayInputStream ba;
        DataInputStream ds;

        // Keeps receiving until a packet releases commands. Resend requests are answered inside
        // handleIncomingPacket, and the loop then waits again.
        do
        {
            iCmdSocket.receive(rb);
            
            ba = new ByteArrayInputStream(rb.getData());
            
            ds = new DataInputStream(ba);
            // Skips the leading uid, which this side does not use.
            ds.readInt();
            
            cmds = handleIncomingPacket(ds);
            
        }//do
        while (cmds == null);

        return cmds;
    }

    
    protected synchronized void sendResendResp(Vector missed) throws IOException
    {
        System.err.println("UdpStream.sendResendResp Sending Replacement Packets. ");
        
        while (missed.size() > 0)
        {
            int batchCnt = missed.size();
            // Replies use the same layout as sendWindow, so the peer reads them as ordinary data.
            // Example: seven missed sequences go out as a packet of four and then one of three.
            if (batchCnt > kResendItems)
            {
                batchCnt = kResendItems;
            }
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(ba);
            ds.writeInt(iUid); //identify client session for stream endpoint
            ds.writeInt(batchCnt); // send sequence count to receiver.
            for (int i = 0; i < batchCnt; i++)
            {
                Integer seq = (Integer) missed.remove(0);
                logger.fine("method: sendResendResp, sending SEQ(" + seq.toString() +")");
                ds.writeInt(seq); // send sequence number to receiver.
                TFACommand cmd = getSentBySequence(seq);
                if (cmd == null)
                {
                    // A sequence already purged from the window stops the reply: the batch being
                    // built and any remaining sequences are not sent.
                    logger.warning("method: sendResendResp, Critical FAIL! NO DATA TO RESPOND WITH FOR SEQ(" + seq.toString() +") WindowSize="+iSendWindow.size());
                    return;
                }
                else
                {
                    cmd.send(ds);
                }
            }
            byte[] data = ba.toByteArray();
            DatagramPacket p = new DatagramPacket(data, data.length, iRemoteAddress, iRemotePort);
            iCmdSocket.send(p);

        }
    }

    /**
     * Layout is the uid followed by the give-up token, with no count.
     */
    protected synchronized void sendGiveUp() throws IOException
    {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);
        //add client id
        ds.writeInt(iUid);
        //add magic
        ds.writeInt(kMsgGiveUp);

        byte[] data = ba.toByteArray();
        DatagramPacket p = new DatagramPacket(data, data.length, iRemoteAddress, iRemotePort);
        iCmdSocket.send(p);
    }

    /**
     * sends a resend request for the clientsession associated with this stream
     * called with a vector of missed items from missedSequences()
     */
    protected synchronized  void sendResendReq (Vector missed) throws IOException
    {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);
        
        ds.writeInt(iUid);
        ds.writeInt(kMsgResendReq);  // send magic value
        
        int toSend = missed.size();
        // Lists at most 20 sequences, lowest first as missedSequences orders them; later ones can
        // be requested when the next gap timer fires.
        if (toSend > kRequestItems)
        {
            toSend = kRequestItems;
        }
        
        ds.writeInt(toSend); // send sequence count to receiver.

        Enumeration e = missed.elements();
        for (int i = 0; i < toSend; i++)
        {
            Integer seq = (Integer)e.nextElement();
            ds.writeInt(seq); // send sequence number to receiver.
        }
        
        byte[] data = ba.toByteArray();
        DatagramPacket p = new DatagramPacket(data, data.length, iRemoteAddress, iRemotePort);
        iCmdSocket.send(p);
    }

    /**
     * sends as many TFAcommands as possible using a single datagram packet
     */
    protected synchronized  void sendWindow() throws IOException
    {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(ba);
        
        int cmdsToSend = kTransItems;
        
        int cmdsInWindow = iSendWindow.size();
        // Sends the smaller of four and the window size. Example: with iWriteIndex 7 and a full
        // window, sequences 7, 6, 5 and 4 go out in that order.
        if ( cmdsInWindow < cmdsToSend )
        {
            cmdsToSend = cmdsInWindow;
        }
        
        ds.writeInt(iUid); // identify client session for stream endpoint
        ds.writeInt(cmdsToSend); // send cmd count to receiver.
        //newest command first, with descending sequence numbers
        int currIdx = iWriteIndex;
        Iterator it=iSendWindow.iterator();
        for (int i = 0; i < cmdsToSend; i++)
        {
            ds.writeInt(currIdx--); // send sequence number to receiver.
            SendItem si = (SendItem)it.next();
            TFACommand cmd = si.iCmd;
            cmd.send(ds);
        }

        byte[] data = ba.toByteArray();
        DatagramPacket p = new DatagramPacket(data, data.length, iRemoteAddress, iRemotePort);
        iCmdSocket.send(p);
    }
        
}
