/*
 * Sends two commands from a client UdpStream to a session UdpStream over loopback UDP, and checks
 * that they arrive in order with their command, direction, item and coordinate fields intact. The
 * session wraps a server socket on a free port, and the client is aimed at that port.
 */
package DraraVo.Net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import DraraVo.Engine.TFACommand;
import DraraVo.Engine.TFACoord;
import DraraVo.Engine.TFAItemRef;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** Commands sent by a client's UdpStream arrive in order, field for field, at a session's stream. */
class UdpStreamTest {
    @Test
    void commandsCrossLoopbackInOrder() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system choose a free port. The five-second timeout limits how long a
        // wait on this socket can block the test.
        try (DatagramSocket serverSocket = new DatagramSocket(0, loopback)) {
            serverSocket.setSoTimeout(5000);
            UdpStream session = new UdpStream(loopback, serverSocket, 1000);
            UdpStream client = new UdpStream(loopback, serverSocket.getLocalPort(), 1000);

            // The first command carries a direction and the second a coordinate, so both field
            // kinds are checked.
            client.addAndSend(new TFACommand(TFACommand.kCommandMove, new TFAItemRef(1, TFAItemRef.kItemTank, 7), TFACommand.kSouthWest));
            client.addAndSend(new TFACommand(TFACommand.kCommandSetBaseTarget, new TFAItemRef(1, 0, 0), new TFACoord(42, 17)));

            TFACommand[] first = session.recv();
            // Both sends may arrive in one recv batch or in two. A batch with one command is
            // completed with the first command of a second recv.
            TFACommand[] all = first.length == 2 ? first : new TFACommand[] { first[0], session.recv()[0] };
            assertEquals(TFACommand.kCommandMove, all[0].Command());
            assertEquals(TFACommand.kSouthWest, all[0].Direction());
            assertEquals(7, all[0].ItemRef().iUid);
            assertEquals(TFAItemRef.kItemTank, all[0].ItemRef().iItem);
            assertEquals(TFACommand.kCommandSetBaseTarget, all[1].Command());
            assertEquals(42, all[1].Coord().iX);
            assertEquals(17, all[1].Coord().iY);
        }
    }
}
