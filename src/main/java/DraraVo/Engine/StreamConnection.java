/*
 * Wraps an already connected Socket and opens binary data streams on it. Each call creates a new
 * wrapper around the same socket stream.
 */
package DraraVo.Engine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

public class StreamConnection
{
    protected Socket iSocket;

    public StreamConnection(Socket aSocket)
    {
        iSocket = aSocket;
    }

    public DataInputStream openDataInputStream() throws IOException
    {
        return new DataInputStream(iSocket.getInputStream());
    }

    public DataOutputStream openDataOutputStream() throws IOException
    {
        return new DataOutputStream(iSocket.getOutputStream());
    }
}
