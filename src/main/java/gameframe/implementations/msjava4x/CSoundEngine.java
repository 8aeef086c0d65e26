package gameframe.implementations.msjava4x;

import com.ms.com.ComLib;
import com.ms.directX.DSBufferDesc;
import com.ms.directX.DirectSound;
import com.ms.directX.DirectSoundBuffer;
import com.ms.directX.WaveFormatEx;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.implementations.AbstractSoundEngine;
import gameframe.implementations.NullMusic;
import gameframe.implementations.NullSampleOutputStream;
import gameframe.sound.Music;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;
import gameframe.sound.SampleOutputStream;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.util.Vector;

/**
 * SoundEngine implementation that redirects all the inquiries to
 * initialized implementations of underlying sound classes.
 */
class CSoundEngine extends AbstractSoundEngine
{
	/**
	  * A DirectSound object instance.
	  */
	DirectSound m_dSound;

	/**
	  * A certain value for wFormatTag field of WaveFormatEx struct that
	  * tells the format is a PCM-coded.
	  */
	public static final int WAVE_FORMAT_PCM = 1;


	/**
	 * List of formats that are supported by this implementation of
	 * the sound engine
	 */
	private Vector m_supportedFormats;



	/**
	 * Descriptive method.
	 */
	public String getDescription()
	{
		return "Sound engine that uses Microsoft Java 3.x DirectSound classes.";
	}


	/**
	 * Build string describing Sound Engine information.
	 */
	public String toString()
	{
		return this.getClass().getName() + ". " +
			"MSJava 4.x implementation of SoundEngine.";
	}



	/**
	 * Accept a focus component to pass to DirectSound so the cooperation works,
	 * and the settings of the gameframe.
	 * @param focusComponent A DirectX focus window.
	 * @param settings Settings of the gameframe.
	 * @throws GameFrameException If failed to initialize the sound engine.
	 */
	public CSoundEngine(Component focusComponent, GameFrameSettings settings) 
		throws GameFrameException
	{
		super(focusComponent, settings);
		m_supportedFormats = new Vector();

		// Create a DSound device object
		m_dSound = new DirectSound();
		// Initialize it
		m_dSound.initialize(null);

		// Any failure here becomes a GameFrameException with the same text as
		// IConstants.NO_SOUNDCARD_FOUND. The text is repeated, not referenced, so edit both
		// together.
		try
		{
			// Set the cooperative level (1 = normal)
			m_dSound.setCooperativeLevel(focusComponent, 1);
		}
		catch (Exception error)
		{
			throw new GameFrameException(
				"Couldn't find free sound device.");
		}

		// Make a list of few formats we support
		PCMFormat format = new PCMFormat();
		// Both entries start as a default PCMFormat; the second differs only by fBigEndian.
		m_supportedFormats.addElement(format);
		format = new PCMFormat();
		format.fBigEndian = true;
		m_supportedFormats.addElement(format);

		// Sleep some time to receive notifications from
		// other daemons
		try
		{
			// An interrupt just ends the wait early, and the constructor still completes.
			Thread.currentThread().sleep(50);
		}
		catch (InterruptedException ie)
		{
		}
	}




	/**
	 * Create a Sample instance of given data format.
	 * The sound parameters currently supported are:
	 *
	 * 1. number of channels: 1 (the created buffer is always mono)
	 * 2. samplesPerSecond >= 8000 && <= 44100
	 *
	 * @param data The sound data instance.
	 * @return Sample instance, which is ready to be played.
	 * @throws GameFrameException If the format isn't supported.
	 */
	public Sample createSample(SampleData data) throws GameFrameException
	{
		// Check that the data belongs to supported format.

		PCMFormat srcFormat = data.getFormat();
		byte abSrcData[] = data.getData();

		// Both bounds are inclusive: 8000 and 44100 pass, while 7999 and 44101 throw before any
		// DirectSound call.
		if (srcFormat.samplesPerSecond < 8000 || srcFormat.samplesPerSecond > 
			44100)
		{
			throw new GameFrameException(

				"Sample rate " + srcFormat.samplesPerSecond + " is unsupported. " +
				"Sample rate must be in range 8000 <= x <= 44100.");
		}

		System.out.println(getName() + ": Creating sample of format:\n" + srcFormat);

		try
		{
			// Create a format for the sound buffer made
			WaveFormatEx waveFormat = new WaveFormatEx();

			// Copy the format fields
			waveFormat.avgBytesPerSec = srcFormat.averageBytesPerSecond;
			waveFormat.extra = new byte[0];
			waveFormat.samplesPerSec = srcFormat.samplesPerSecond;
			waveFormat.bitsPerSample = srcFormat.bitsPerSample;
			waveFormat.blockAlign = srcFormat.blockAlign;
			// Channels is set to 1 whatever srcFormat.numChannels says. The other fields are
			// copied unchanged from srcFormat.
			waveFormat.channels = 1;  // Always created as mono.
			waveFormat.formatTag = WAVE_FORMAT_PCM;
			waveFormat.size = 0;

			// Create surface description (static buffer with
			// frequency, pan and volume control)
			DSBufferDesc bufferDesc = new DSBufferDesc();
			bufferDesc.flags = 16610;
			// The buffer is exactly as long as the data, so the whole array is written at offset 0
			// below.
			bufferDesc.bufferBytes = abSrcData.length;

			// Create the buffer
			DirectSoundBuffer dsBuffer = m_dSound.createSoundBuffer(
				bufferDesc, waveFormat);
			// This is thrown only to reach the catch below, which reports it as a
			// GameFrameException.
			if (dsBuffer == null)
			{
				throw new Exception("Couldn't create DirectSoundBuffer");
			}

			// Write the audio data in the buffer
			dsBuffer.writeBuffer(0, abSrcData.length, abSrcData, 0);

			// Create new sound instance
			CDXSound crtSample = new CDXSound(dsBuffer);

			// Add the sound as an owned object
			this.add(crtSample);
			// This makes the buffer agree with getVolume and getPan. Volume 1.0 maps to
			// DirectSound volume 0, and pan 0.0 maps to 0.
			crtSample.setVolume(1.0f);
			crtSample.setPan(0.0f);

			// Return the wrapped sound buffer
			return crtSample;
		}
		catch (Exception anyException)
		{
			// Every failure inside the try ends here, including failures from setVolume and
			// setPan. The original exception is not kept.
			throw new GameFrameException("Couldn't create sample from the data." +
			srcFormat);
		}
	}

	/**
	 * Create a Music instance. Music objects are often sample clips that are
	 * streamed directly from disk. This implementation doesn't support
	 * streaming of general audio.
	 * @param fileName Full path and name of the sound file to be streamed.
	 * @return A NullMusic object that represents music but is not able to play
	 * it.
	 * @throws FileNotFoundException if the file was not found.
	 * @throws GameFrameException If format is not compatible.
	 */
	public Music loadMusic(String fileName)
		throws FileNotFoundException, GameFrameException
	{
		// fileName is not read, so a missing file still yields a NullMusic.
		Music music = new NullMusic(this);
		// Add the NullMusic object as owned by this SoundEngine
		this.add(music);
		// Return handle to the created NullMusic
		return music;
	}




	/**
	 * Return Vector (vector.element(i) instanceof PCMFormat) of PCMFormat
	 * instances that can be used to create samples.
	 * @return The formats
	 */
	public Vector getSupportedFormats()
	{
		// Vector.clone is shallow. Callers get their own list, but the PCMFormat objects are
		// shared, so changing one of their fields alters this engine's list.
		return (Vector)m_supportedFormats.clone();
	}


	/**
	 * Destroy the internal Java3.x DSound instance.
	 */
	public void finalize()
	{
		// Call the superclass finalizer
		super.finalize();

		// m_dSound is set to null at the end, so a second finalize skips the sleeps and the
		// release.
		if (m_dSound != null)
		{
			// Sleep some time to receive notifications from
			// other daemons
			try
			{
				Thread.currentThread().sleep(50);
			}
			catch (InterruptedException ie)
			{
			}

			ComLib.release(m_dSound);

			// Sleep again to receive notifications from
			// other daemons
			try
			{
				Thread.currentThread().sleep(50);
			}
			catch (InterruptedException ie)
			{
			}
			m_dSound = null;
		}
	}




	/**
	 * Returns the name of this sound engine.
	 * @return a string containing the short name of this sound engine.
	 */
	public String getName()
	{
		// This short name prefixes the log lines printed by createSample and
		// getSampleOutputStream.
		return "DSound";
	}



	/***************************************************************
	 * Constructs a new SampleOutputStream suitable for sending samples
	 * to the sound system.
	 * @param pcmFormat Format that the stream user sends to stream.
	 * @param bufferSizeMs The size of the internal buffer used as ringbuffer,
	 * in milliseconds.
	 * For achieving continuous sound stream that doesn't break (when using double-
	 * buffering) and for minimizing sound latency you could fill the buffer about
	 * 33% (from write position, cyclically) before starting to play it and playing
	 * it looped (needs movement of playcursor, of course).
	 * @throws GameFrameException If the format isn't supported.
	 */
	public SampleOutputStream getSampleOutputStream(PCMFormat pcmFormat, int bufferSizeMs)
		throws GameFrameException
	{
		// Check that the sample rate is supported.
		if (pcmFormat.samplesPerSecond < 8000 || pcmFormat.samplesPerSecond > 44100)
		{
			throw new GameFrameException(

				"Sample rate " + pcmFormat.samplesPerSecond + " is unsupported. " +
				"Sample rate must be in range 8000 <= x <= 44100.");
		}


		int bufferSize = 0;
		// Create the correct buffer size -> we needed to set averageBytesPerSecond
		// first
		if (pcmFormat.averageBytesPerSecond == -1)
		{
			// A value of -1 marks an unset rate. The computed value is written back into the
			// caller's pcmFormat. For example, 22050 samples/s with 2 bytes and 2 channels gives
			// 88200.
			pcmFormat.averageBytesPerSecond = pcmFormat.samplesPerSecond *
				pcmFormat.bytesPerSample * pcmFormat.numChannels;
		}
		// Calculate buffer size.
		// NOTE: If averageBytesPerSecond is below 1000, this results zero!!!
		bufferSize = bufferSizeMs * (pcmFormat.averageBytesPerSecond / 1000);

		// bufferSize uses integer division. With 88200 bytes/s, 88200 / 1000 is 88, so 200 ms
		// gives 17600 bytes, not 17640.
		System.out.println(getName() + ": Creating sample stream of format:\n" +
			pcmFormat);
		System.out.println("Buffer size:" + bufferSize);


		SampleOutputStream outStream = null;
		try
		{
			// Create a format for the sound buffer made
			WaveFormatEx waveFormat = new WaveFormatEx();

			// Copy the format fields
			waveFormat.avgBytesPerSec = pcmFormat.averageBytesPerSecond;
			waveFormat.extra = new byte[0];
			waveFormat.samplesPerSec = pcmFormat.samplesPerSecond;
			waveFormat.bitsPerSample = pcmFormat.bitsPerSample;
			waveFormat.blockAlign = pcmFormat.blockAlign;
			waveFormat.channels = pcmFormat.numChannels;
			waveFormat.formatTag = WAVE_FORMAT_PCM;
			waveFormat.size = 0;


			// Create surface description (streaming buffer with
			// frequency, pan and volume control)
			DSBufferDesc bufferDesc = new DSBufferDesc();
			bufferDesc.flags = 82144;
			bufferDesc.bufferBytes = bufferSize;

			// Create the buffer
			DirectSoundBuffer dsBuffer = m_dSound.createSoundBuffer(
				bufferDesc, waveFormat);
			if (dsBuffer == null)
			{
				throw new Exception("Couldn't create DirectSoundBuffer");
			}

			// Create new sound instance
			outStream = new CAudioOutputStream(this, pcmFormat, dsBuffer);

		}
		catch (Exception anyException)
		{
			// Any failure after the rate check falls back to a NullSampleOutputStream. The problem
			// is printed to stdout rather than thrown.
			System.out.println("Couldn't create audio output stream for format.\n" + anyException);
			outStream = new NullSampleOutputStream(this, pcmFormat, bufferSize);
		}


		// Add the stream as an owned object
		this.add(outStream);

		// Return the wrapped sound buffer
		return outStream;
	}





	/**
	 * Class representing an individual instance a DirectSound sound resource.
	 */
	class CDXSound implements Sample
	{
		private DirectSoundBuffer m_dsBuffer;
		private float m_volume;
		private float m_pan;
		/**
		 * This is set true only when play succeeds and false only when stop succeeds. A playOnce
		 * that runs to its end leaves it true.
		 */
		private boolean m_fPlaying;



        public void stop()
        {
            // Exceptions are swallowed here. If stop throws, m_fPlaying stays true.
            try
            {
            m_dsBuffer.stop();
            m_fPlaying = false;
            }
            catch (Exception e)
            {
            }




        }
		/**
		 * Volume and pan are not applied here, so m_volume and m_pan read 0.0f until the setters
		 * run. createSample calls both setters; getCopy does not.
		 */
		CDXSound(DirectSoundBuffer dsBuffer)
		{
			// Initialize member variables
			m_fPlaying = false; // Not playing yet.
			m_dsBuffer = dsBuffer;

		}

		/**
		 * Checks if the volume control of the sample is supported.
		 * @return true if supported
		 */
		public boolean isVolumeControllable()
		{
			return true;
		}


		/**
		 * Set volume. 1.0 is full volume.
		 * Valid DirectSound range is from -10000 to 0.
		 * @param volume Attenuation relative to the full volume.
		 * volume between 0.0 and 1.0
		 */
		public void setVolume(float volume)
		{
			// Check range limits.
			if (volume > 1.0f)
			{
				// Clamping keeps the DirectSound value within -10000..0. For example, 1.0 gives 0,
				// 0.5 gives -5000 and 0.0 gives -10000.
				volume = 1.0f;
			}
			if (volume < 0.0f)
			{
				volume = 0.0f;
			}

			// Update member value
			m_volume = volume;

			// Get negative value from DirectSound.
			int dsVolume = - (int)((1.0f - volume) * 10000.0f);

			// Attenuate the volume
			m_dsBuffer.setVolume(dsVolume);
		}



		/**
		 * Returns sample current volume.
		 * @return Current volume in range 0.0 - 1.0
		 */
		public float getVolume()
		{
			return m_volume;
		}


		/**
		 * Plays the sound once.
		 */
		public void playOnce()
		{
			// Rewinding first makes each call restart from the beginning. Any exception is
			// swallowed and leaves m_fPlaying unchanged.
			try
			{
				// Reset current play position to start
				m_dsBuffer.setCurrentPosition(0);

				// Play the buffer in non-looped mode
				m_dsBuffer.play(0);
				m_fPlaying = true;
			}
			catch (Exception anyException)
			{
			}
		}



		/**
		 * Returns true if pan control is supported.
		 * @return true, pan is controllable
		 */
		public boolean isPanControllable()
		{
			return true;
		}



		/**
		 * Set pan. 0.0 is the neutral value,
		 * -1.0 full left and 1.0 all right.
		 * @param pan Virtual pan between channels.
		 */
		public void setPan(float pan)
		{

			// Check range limits.
			if (pan > 1.0f)
			{
				// Clamping keeps dsPan within -10000..10000. The cast truncates, so -0.25 gives
				// -2500 and 0.00005 gives 0.
				pan = 1.0f;
			}
			if (pan < -1.0f)
			{
				pan = -1.0f;
			}

			// Update value
			m_pan = pan;

			// Get correct value for DirectSound: range is 10000...0...-10000
			int dsPan = (int)(pan * 10000.0f);

			// Set sound pan
			m_dsBuffer.setPan(dsPan);
		}


		/**
		 * Returns current pan.
		 * @return pan
		 */
		public float getPan()
		{
			return m_pan;
		}



		/**
		 * Plays sample looped.
		 */
		public void playLooped()
		{
			// This uses the same rewind-then-play order and swallowed exceptions as playOnce.
			try
			{
				// Reset current play position to start
				m_dsBuffer.setCurrentPosition(0);

				// Play the buffer in looped mode
				m_dsBuffer.play(1);
				m_fPlaying = true;
			}
			catch (Exception anyException)
			{
			}
		}




		/**
		 * Returns information of whether sound was started and not stopped.
		 * @return true if the sound is being played, false otherwise.
		 */
		public boolean isPlaying()
		{
            return m_fPlaying;
		}




		/**
		 * Get a copy of this sound instance.
		 * @return A copy of this Sample to be played concurrently.
		 */
		public Sample getCopy()
		{
			// Duplicate the buffer
			CDXSound crtSoundInstance = new CDXSound(m_dSound.
				duplicateSoundBuffer(m_dsBuffer));

			// Add this sound as owned object
			CSoundEngine.this.add(crtSoundInstance);

			return crtSoundInstance;
		}





		/**
		 * Destroy the sound.
		 */
		public void finalize()
		{
			// Check if any buffers exist
			if (m_dsBuffer != null)
			{
				// This runs only while m_dsBuffer is non-null. Nulling it and removing this sample
				// from the engine make a repeated call do nothing.
				m_dsBuffer.stop();
				ComLib.release(m_dsBuffer);

				// Assign buffer value to nulls
				m_dsBuffer = null;

				// Remove this sample from the sound engine sample storage
				CSoundEngine.this.remove(this);
			}
		}






	}


}
