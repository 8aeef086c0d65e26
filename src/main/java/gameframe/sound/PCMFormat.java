package gameframe.sound;

/**
 * The format of PCM sound data. A new format is 22050 Hz, 16-bit,
 * little-endian mono; averageBytesPerSecond is -1 until it is set, and the
 * engines compute it then.
 */
public class PCMFormat {
	public int samplesPerSecond = 22050;
	public int numChannels = 1;
	public int bitsPerSample = 16;
	public int bytesPerSample = 2;
	public int blockAlign = 2;
	public int averageBytesPerSecond = -1;
	public boolean fBigEndian = false;

	public String toString() {
		return "PCMFormat: " + samplesPerSecond + " Hz, " + bitsPerSample + " bits, " + numChannels
			+ " channel(s), block align " + blockAlign + ", " + averageBytesPerSecond + " bytes/s, "
			+ (fBigEndian ? "big" : "little") + "-endian";
	}
}
