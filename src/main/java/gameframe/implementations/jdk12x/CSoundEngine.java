/*
 * Engine backend that plays sound through the sun.audio classes and AWT AudioClip. createSample
 * turns sample data into mono, fills the shared static WAV_HEADER from its format, and prepends it
 * to the bytes. It wraps the result in CJava12Sound, which plays by opening a channel on
 * AudioDevice.device. loadMusic finds a resource relative to the base directory class and wraps an
 * Applet AudioClip in CMusic. getSampleOutputStream sizes a buffer from the format and builds a
 * CAudioOutputStream. Each created stream, sample or music object is registered with add(), and
 * the inner classes call remove() from finalize.
 */
package gameframe.implementations.jdk12x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.implementations.DataBuffer;
import gameframe.implementations.ULawEncoder;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;
import gameframe.sound.SampleOutputStream;

import java.applet.Applet;
import java.applet.AudioClip;
import java.io.FileNotFoundException;
import java.net.URL;

import sun.audio.AudioData;
import sun.audio.AudioDataStream;
import sun.audio.AudioDevice;
import sun.audio.AudioPlayer;
import sun.audio.ContinuousAudioDataStream;

public class CSoundEngine extends gameframe.implementations.AbstractSoundEngine
{
	public static byte[] WAV_HEADER =
	{
	 0x52, 0x49, 0x46, 0x46, 0x0, 0x0, 0x0, 0x0, // chunkId:'RIFF', uiSubChunkSize
	 0x57, 0x41, 0x56, 0x45, 0x66, 0x6d, 0x74, 0x20, // chunkId:'WAVE', subChunkId1:'fmt '
	 0x10, 0x0, 0x0, 0x0, 0x1, 0x0, // iSubChunkSize, iAudioFormat:PCM
	 0x1, 0x0, 		// iNumChannels:1 in format
	 0, 0, 0, 0, 	// samplesPerSec
	 0, 0, 0, 0, 	// averageBytesPerSec
	 0, 0,			// blockAlign
	 0, 0,			// bitsPerSample
	 0x64, 0x61, 0x74, 0x61, // uiSubChunkID:'data', unsigned int
	 0x0, 0x0, 0x0, 0x0	// uiSubChunkSize
	};
	public final static int WAV_HEADER_LENGTH = WAV_HEADER.length;
	

	private java.util.Vector m_supportedFormats;

	public CSoundEngine(java.awt.Component focusComponent, GameFrameSettings settings)
	{
		super(focusComponent, settings);
		m_supportedFormats = new java.util.Vector();
		
		// Reading the static player field forces the AudioPlayer class to initialize before any
		// sample plays; the returned name is discarded.
		AudioPlayer.player.getName();
		
		// Two formats are advertised that differ only in byte order: the PCMFormat defaults, and
		// the same with fBigEndian set.
		PCMFormat format = new PCMFormat();
		m_supportedFormats.addElement(format);
		format = new PCMFormat();
		format.fBigEndian = true;
		m_supportedFormats.addElement(format);
	}
	
	public java.util.Vector getSupportedFormats()
	{
		// Vector.clone is shallow, so callers get their own list but the same PCMFormat objects.
		return (java.util.Vector)m_supportedFormats.clone();
	}
	
	
	public SampleOutputStream getSampleOutputStream(PCMFormat pcmFormat, int bufferSizeMs) throws GameFrameException
	{
		// Both bounds are inclusive, so 8000 and 44100 are accepted.
		if(pcmFormat.samplesPerSecond < 8000 || pcmFormat.samplesPerSecond > 44100)
			throw new GameFrameException("Sample rate " + String.valueOf(pcmFormat.samplesPerSecond) + " is unsupported. Sample rate must be in range 8000 <= x <= 44100.");

		SampleOutputStream outStream;

		int bufferSize = 0;
		// -1 marks an unset rate; the computed value is written back into the caller's format
		// object.
		if(pcmFormat.averageBytesPerSecond == -1)
		{
			pcmFormat.averageBytesPerSecond = pcmFormat.samplesPerSecond * pcmFormat.bytesPerSample * pcmFormat.numChannels;
		}
		// Integer division truncates: 22050 Hz mono 16-bit gives 44100 bytes/s, so 44 bytes per
		// ms, and 100 ms yields a 4400-byte buffer.
		int kBytesPerSecond = pcmFormat.averageBytesPerSecond / 1000;
		
		bufferSize = bufferSizeMs * kBytesPerSecond;

		System.out.println(getName() + ": Creating sample stream of format:\n" + pcmFormat);
		System.out.println("Buffer size:" + bufferSize);
		
		outStream = new CAudioOutputStream(this, pcmFormat, bufferSize);
		add(outStream);
		
		return outStream;
	}
	
	public Sample createSample(SampleData data) throws GameFrameException
	{
		// The format returned next is edited in place below, so the changes reach the data object
		// too.
		data = ULawEncoder.toMono(data);
		PCMFormat data_format = data.getFormat();
		
		if(data_format.samplesPerSecond < 8000 || data_format.samplesPerSecond > 44100)
			throw new GameFrameException("Sample rate " + String.valueOf(data_format.samplesPerSecond) + " is unsupported. Sample rate must be in range 8000 <= x <= 44100.");

		// Convert to mono if needed. 
		if(data_format.numChannels == 2)
		{
			// Halving keeps the fields consistent: stereo 16-bit at 44100 Hz goes from blockAlign
			// 4 and 176400 bytes/s to 2 and 88200.
			data_format.numChannels /= 2;
			data_format.blockAlign  /= 2;
			data_format.averageBytesPerSecond /= 2;
		}
		// Convert to 8 bit, if needed.
		DataBuffer dBuffer = ULawEncoder.toMono(data.getData(), data.getData().length, data_format);
		int iSourceDataLength = dBuffer.length;
		byte[] abSourceData = dBuffer.buffer;

		// create WAV header from the format
		int val = iSourceDataLength + WAV_HEADER_LENGTH - 8;
		// Fields are written little-endian, low byte first: 1036 = 0x40C becomes 0x0C, 0x04, 0, 0.
		WAV_HEADER[4] = (byte)(val & 0xff);
		WAV_HEADER[5] = (byte)((val >>> 8) & 0xff);
		WAV_HEADER[6] = (byte)((val >>> 16) & 0xff);
		WAV_HEADER[7] = (byte)((val >>> 24) & 0xff);

		// Each offset written here matches the field labelled at that position in WAV_HEADER.
		val = data_format.numChannels;
		WAV_HEADER[22] = (byte)(val & 0xff);
		WAV_HEADER[23] = (byte)((val >>> 8) & 0xff);
		
		val = data_format.samplesPerSecond;
		WAV_HEADER[24] = (byte)(val & 0xff);
		WAV_HEADER[25] = (byte)((val >>> 8) & 0xff);
		WAV_HEADER[26] = (byte)((val >>> 16) & 0xff);
		WAV_HEADER[27] = (byte)((val >>> 24) & 0xff);
		
		val = data_format.averageBytesPerSecond;
		WAV_HEADER[28] = (byte)(val & 0xff);
		WAV_HEADER[29] = (byte)((val >>> 8) & 0xff);
		WAV_HEADER[30] = (byte)((val >>> 16) & 0xff);
		WAV_HEADER[31] = (byte)((val >>> 24) & 0xff);

		val = data_format.blockAlign;
		WAV_HEADER[32] = (byte)(val & 0xff);
		WAV_HEADER[33] = (byte)((val >>> 8) & 0xff);
		
		val = data_format.bitsPerSample;
		WAV_HEADER[34] = (byte)(val & 0xff);
		WAV_HEADER[35] = (byte)((val >>> 8) & 0xff);

		val = iSourceDataLength;
		WAV_HEADER[40] = (byte)(val & 0xff);
		WAV_HEADER[41] = (byte)((val >>> 8) & 0xff);
		WAV_HEADER[42] = (byte)((val >>> 16) & 0xff);
		WAV_HEADER[43] = (byte)((val >>> 24) & 0xff);

		// copy WAV header + sound data into one byte array
		byte[] abNewData = new byte[iSourceDataLength + WAV_HEADER_LENGTH];
		System.arraycopy(WAV_HEADER, 0, abNewData, 0, WAV_HEADER_LENGTH);
		System.arraycopy(abSourceData, 0, abNewData, WAV_HEADER_LENGTH, iSourceDataLength);
		// Logs the format after the in-place channel edits above.
		System.out.println(getName() + ": Creating sample from " + data.getFormat().toString());
		
		Sample sound;
		sound = new CJava12Sound(abNewData);
		add(sound);
		// Volume and pan are only stored by CJava12Sound; its controllable flags report false.
		sound.setVolume(1.0f);
		sound.setPan(0.0f);

		return sound; 
	}
	
	public gameframe.sound.Music loadMusic(String strFileName) throws GameFrameException, FileNotFoundException
	{
    	// setBaseDirectoryClass must be called before any load.
    	if(m_baseDirectoryClass == null)
    		throw new GameFrameException("The class that is used to find the resource files is not set. " + 
    							"Before loading any files you must set the class that resides in the " +
    							"base directory of your data directories by calling the " +
    							"setBaseDirectoryClass() method.");
    							
		strFileName = m_strDataDirectory + strFileName;
		// The name is prefixed with the data directory, and Class.getResource returns null when
		// nothing is found, which becomes FileNotFoundException.
		URL fileLocation = m_baseDirectoryClass.getResource(strFileName);
		
		if(fileLocation == null)
			throw new FileNotFoundException("Couldn't load sample file " + strFileName + ".");
		CMusic music = new CMusic(Applet.newAudioClip(fileLocation));
		add(music);
		
		return music;
	}
	
	public String getName()
	{
		return "Java12";
	}
	
	public String getDescription()
	{
		return "Sound engine that uses an unofficial Java 1.2 sound hack.";
	}
	
	public String toString()
	{
		return getClass().getName() + ". JDK 1.2 implementation of SoundEngine";
		
	}

	/**
	 * Wraps an AudioClip and keeps its own playing flag; the flag is not cleared when a one-shot
	 * clip ends by itself, only by stop.
	 */
	public class CMusic implements gameframe.sound.Music
	{
		private AudioClip m_clip;
		private boolean m_fPlaying;
		
		public CMusic(AudioClip clip)
		{
			m_clip = clip;
			
		}
		
		public void playLooped()
		{
			// Stopping first means a replay restarts the clip rather than layering a second play
			// over it.
			if(m_fPlaying)
				m_clip.stop();
			m_fPlaying = true;
			m_clip.loop();
		}
		
		public void playOnce()
		{
			if(m_fPlaying)
				m_clip.stop();
			m_fPlaying = true;
			m_clip.play();
		}
		
		public void stop()
		{
			if(m_fPlaying)
				m_clip.stop();
			
			m_fPlaying = false;
		}
		
		public boolean isPlaying()
		{
			return m_fPlaying;
		}
		
		/**
		 * The null check makes a repeated finalize a no-op and unregisters the music only once.
		 */
		public void finalize()
		{
			if(m_clip != null)
			{
				m_clip.stop();
				m_clip = null;
				m_fPlaying = false;
				remove(this);
			}
		}
	}
	
	/**
	 * Plays one AudioData through two streams: a one-shot stream and a continuous one that repeats
	 * it.
	 */
	class CJava12Sound implements Sample
	{
		boolean m_fLooping;
		boolean m_fPlaying;
		float m_pan;
		float m_volume;

		/**
		 * Set only by the byte-array constructor; instances built from AudioData keep 0.
		 */
		int m_dataSize;
		AudioData 				m_audioData;
		AudioDataStream			m_audioStream;
		ContinuousAudioDataStream m_loopedStream;

		CJava12Sound(byte[] stream)
		{
			m_dataSize = stream.length;
			m_audioData = new AudioData(stream);
			m_fPlaying = false;
			
			m_audioStream = new AudioDataStream(m_audioData);
			m_loopedStream = new ContinuousAudioDataStream(m_audioData);
		}
		
		/**
		 * Copies share the sample bytes but get their own streams, so they can play independently.
		 */
		CJava12Sound(AudioData audioData)
		{
			m_audioData = audioData;
			m_fPlaying = false;
			
			m_audioStream = new AudioDataStream(m_audioData);
			m_loopedStream = new ContinuousAudioDataStream(m_audioData);
		}
		
		
		/**
		 * The mark records the stream start so that stop's reset rewinds it for the next playOnce.
		 */
		public void playOnce()
		{ 
			stop();	
			m_fLooping = false;
			m_fPlaying = true;
			m_audioStream.mark(m_dataSize+2);
			AudioDevice.device.openChannel(m_audioStream);
		}

		public void playLooped()
		{
			stop();
			m_fLooping = true;
			m_fPlaying = true;
			AudioDevice.device.openChannel(m_loopedStream);
		}
		
		/**
		 * m_fLooping picks which stream's channel was opened and must be closed.
		 */
		public void stop()
		{
			if(m_fPlaying)
			{
				m_fPlaying = false;
				if(m_fLooping)
					AudioDevice.device.closeChannel(m_loopedStream);
				else
				{
					m_audioStream.reset();
					AudioDevice.device.closeChannel(m_audioStream);
				}
			}
		 }

		 /**
		  * The copy is registered with the engine like samples from createSample.
		  */
		 public gameframe.sound.Sample getCopy()
		 {
		 	CJava12Sound sound = new CJava12Sound(m_audioData);
		 	add(sound);
		 	return sound;
		 }

		public void finalize()
		{
			// Stops a playing sound, drops the streams and unregisters; a second call sees null
			// data and does nothing.
			if(m_audioData != null)
			{
				if(m_fPlaying)
				{
					stop();
				}
				m_audioData = null;
				m_loopedStream = null;
				m_audioStream = null;
				remove(this);
			}
		}
		
		public boolean isPlaying()
		{
			return m_fPlaying;
		}
		
		public void setVolume(float volume)
		{
			// Clamped to 0..1, so 1.5 is stored as 1.0.
			if(volume > 1.0f) volume = 1.0f;
			if(volume < 0.0f) volume = 0.0f;
			m_volume = volume;
		}
		
		/**
		 * Stereo balance:
		 * -1.0 = only left ear
		 *  1.0 = only right ear
		 */
		public void setPan(float pan)
		{
			// Clamped to -1..1, so -3 is stored as -1.
			if(pan > 1.0f) pan = 1.0f;
			if(pan < -1.0f) pan = -1.0f;
			m_pan = pan;
		}
		
		public boolean isVolumeControllable()
		{
			// Volume is stored by setVolume but never applied to playback.
			return false;
		}
		
		public boolean isPanControllable()
		{
			return false;
		}
		
		public float getVolume()
		{
			return m_volume;
		}
		
		public float getPan()
		{
			return m_pan;
		}
	}
}
