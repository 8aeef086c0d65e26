package gameframe.implementations;

/**
 * A byte array and the number of bytes of data at its start.
 */
public class DataBuffer {
	public byte[] buffer;
	public int length;
}
