/*
 * Holds PCM bytes together with the PCMFormat that describes them; both getters return the stored
 * references.
 */
package gameframe.sound;

/**
 * PCM data with its format.
 */
public class SampleData {
	private byte[] m_aData;
	private PCMFormat m_format;

	public SampleData(byte[] aData, PCMFormat format) {
		m_aData = aData;
		m_format = format;
	}

	public byte[] getData() {
		return m_aData;
	}

	public PCMFormat getFormat() {
		return m_format;
	}
}
