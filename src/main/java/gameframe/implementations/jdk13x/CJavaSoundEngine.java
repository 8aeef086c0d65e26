package gameframe.implementations.jdk13x;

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
import java.io.IOException;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

/**
 * Sound engine on the Java Sound API (javax.sound.sampled) of JDK 1.3 and later: each sample is a
 * Clip, each output stream a SourceDataLine. Without a sound device the engine still works, but
 * silently: samples keep their state without a Clip, and music and output streams are the
 * NullMusic and NullSampleOutputStream objects.
 */
public class CJavaSoundEngine extends AbstractSoundEngine
{
	private Vector m_supportedFormats;

	public CJavaSoundEngine(Component focusComponent, GameFrameSettings settings)
	{
		super(focusComponent, settings);
		m_supportedFormats = new Vector();

		PCMFormat format = new PCMFormat();
		m_supportedFormats.addElement(format);
		// Second supported format; it differs from the first only in fBigEndian being set.
		format = new PCMFormat();
		format.fBigEndian = true;
		m_supportedFormats.addElement(format);

		if(!isDevicePresent())
			System.out.println(getName() + ": No sound device found, sounds are silent.");
	}

	/** Tells whether Java Sound has a device that plays clips. */
	private static boolean isDevicePresent()
	{
		return AudioSystem.isLineSupported(new Line.Info(Clip.class));
	}

	public Vector getSupportedFormats()
	{
		return (Vector)m_supportedFormats.clone();
	}

	/** Gives the Java Sound form of a PCMFormat; 8-bit data is unsigned, as in WAV files. */
	private static AudioFormat toAudioFormat(PCMFormat format)
	{
		return new AudioFormat(format.bitsPerSample == 8 ? AudioFormat.Encoding.PCM_UNSIGNED : AudioFormat.Encoding.PCM_SIGNED,
			format.samplesPerSecond, format.bitsPerSample, format.numChannels, format.blockAlign,
			format.samplesPerSecond, format.fBigEndian);
	}

	private static void checkSampleRate(PCMFormat format) throws GameFrameException
	{
		// Both bounds are inclusive.
		if(format.samplesPerSecond < 8000 || format.samplesPerSecond > 44100)
			throw new GameFrameException("Sample rate " + String.valueOf(format.samplesPerSecond) + " is unsupported. Sample rate must be in range 8000 <= x <= 44100.");
	}

	/**
	 * Sets the master gain of a line from a volume of 0 to 1: 1 is 0 dB, and lower volumes are
	 * attenuated on a logarithmic scale down to the control's minimum. Lines without a gain control
	 * are left as they are.
	 * @return the volume, clamped to 0..1
	 */
	private static float applyVolume(Line line, float volume)
	{
		if(volume > 1.0f) volume = 1.0f;
		if(volume < 0.0f) volume = 0.0f;
		if(line == null || !line.isControlSupported(FloatControl.Type.MASTER_GAIN))
			return volume;
		FloatControl gain = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
		float dB = volume > 0.0f ? (float)(20.0 * Math.log10(volume)) : gain.getMinimum();
		gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB)));
		return volume;
	}

	public Sample createSample(SampleData data) throws GameFrameException
	{
		checkSampleRate(data.getFormat());
		System.out.println(getName() + ": Creating sample of format:\n" + data.getFormat());

		CJavaSound sound = new CJavaSound(toAudioFormat(data.getFormat()), data.getData());
		// The sample is registered with the engine; finalize removes it again.
		add(sound);
		sound.setVolume(1.0f);
		sound.setPan(0.0f);
		return sound;
	}

	/**
	 * Loads the whole music file, in any format that loadSample reads, and plays it as a sample.
	 * Without a sound device the music is a NullMusic.
	 */
	public Music loadMusic(String strFileName) throws FileNotFoundException, GameFrameException
	{
		Music music;
		if(!isDevicePresent())
			music = new NullMusic(this);
		else
		{
			try
			{
				music = new CMusic(loadSample(strFileName));
			}
			catch(FileNotFoundException notFound)
			{
				throw notFound;
			}
			catch(IOException ioError)
			{
				throw new GameFrameException("Couldn't read music file " + strFileName + ": " + ioError);
			}
		}
		add(music);
		return music;
	}

	public SampleOutputStream getSampleOutputStream(PCMFormat pcmFormat, int bufferSizeMs) throws GameFrameException
	{
		checkSampleRate(pcmFormat);
		// A value of -1 marks the rate as unset. It is filled in on the caller's own format object.
		if(pcmFormat.averageBytesPerSecond == -1)
			pcmFormat.averageBytesPerSecond = pcmFormat.samplesPerSecond * pcmFormat.bytesPerSample * pcmFormat.numChannels;
		int bufferSize = bufferSizeMs * (pcmFormat.averageBytesPerSecond / 1000);

		System.out.println(getName() + ": Creating sample stream of format:\n" + pcmFormat);
		System.out.println("Buffer size:" + bufferSize);

		SampleOutputStream outStream;
		try
		{
			outStream = new CLineOutputStream(pcmFormat, bufferSize);
		}
		catch(Exception lineError)
		{
			// Without a line that plays the format the stream takes the data and drops it.
			System.out.println("Couldn't create audio output stream for format.\n" + lineError);
			outStream = new NullSampleOutputStream(this, pcmFormat, bufferSize);
		}
		add(outStream);
		return outStream;
	}

	public String getName()
	{
		return "JavaSound";
	}

	public String getDescription()
	{
		return "Sound engine that uses the Java Sound API of JDK 1.3 and later.";
	}

	public String toString()
	{
		return getClass().getName() + ". JDK 1.3 implementation of SoundEngine";
	}

	/**
	 * A sample played by a Clip of its own. m_fPlaying reflects the last call made, not whether
	 * audio is still sounding: it stays true after a playOnce clip ends on its own.
	 */
	class CJavaSound implements Sample
	{
		private AudioFormat m_format;
		private byte[] m_abData;
		/** null when no line could be opened: the sample then keeps its state but is silent. */
		private Clip m_clip;
		private boolean m_fPlaying;
		private float m_volume;
		private float m_pan;

		CJavaSound(AudioFormat format, byte[] abData)
		{
			m_format = format;
			m_abData = abData;
			try
			{
				m_clip = AudioSystem.getClip();
				// A clip holds whole frames only.
				m_clip.open(format, abData, 0, abData.length - abData.length % format.getFrameSize());
			}
			catch(Exception lineError)
			{
				m_clip = null;
			}
		}

		public void playOnce()
		{
			stop();
			m_fPlaying = true;
			if(m_clip != null)
			{
				m_clip.setFramePosition(0);
				m_clip.start();
			}
		}

		public void playLooped()
		{
			stop();
			m_fPlaying = true;
			if(m_clip != null)
			{
				m_clip.setFramePosition(0);
				m_clip.loop(Clip.LOOP_CONTINUOUSLY);
			}
		}

		public void stop()
		{
			if(m_fPlaying)
			{
				m_fPlaying = false;
				if(m_clip != null)
					m_clip.stop();
			}
		}

		public boolean isPlaying()
		{
			return m_fPlaying;
		}

		/**
		 * The copy shares the data but has its own clip, so it plays independently. It is
		 * registered like a new sample and starts with this sample's volume and pan.
		 */
		public Sample getCopy()
		{
			CJavaSound sound = new CJavaSound(m_format, m_abData);
			add(sound);
			sound.setVolume(m_volume);
			sound.setPan(m_pan);
			return sound;
		}

		public void setVolume(float volume)
		{
			m_volume = applyVolume(m_clip, volume);
		}

		public float getVolume()
		{
			return m_volume;
		}

		/**
		 * Stereo balance:
		 * -1.0 = only left ear
		 *  1.0 = only right ear
		 * Java Sound pans mono lines and balances stereo lines.
		 */
		public void setPan(float pan)
		{
			if(pan > 1.0f) pan = 1.0f;
			if(pan < -1.0f) pan = -1.0f;
			m_pan = pan;
			FloatControl.Type type = getPanType();
			if(type != null)
				((FloatControl)m_clip.getControl(type)).setValue(pan);
		}

		public float getPan()
		{
			return m_pan;
		}

		/** Returns the control type that pans this clip, or null if it has none. */
		private FloatControl.Type getPanType()
		{
			if(m_clip != null && m_clip.isControlSupported(FloatControl.Type.PAN))
				return FloatControl.Type.PAN;
			if(m_clip != null && m_clip.isControlSupported(FloatControl.Type.BALANCE))
				return FloatControl.Type.BALANCE;
			return null;
		}

		public boolean isVolumeControllable()
		{
			return m_clip != null && m_clip.isControlSupported(FloatControl.Type.MASTER_GAIN);
		}

		public boolean isPanControllable()
		{
			return getPanType() != null;
		}

		public void finalize()
		{
			if(m_abData != null)
			{
				stop();
				if(m_clip != null)
					m_clip.close();
				m_clip = null;
				m_abData = null;
				remove(this);
			}
		}
	}

	/** Music held in a sample. */
	class CMusic implements Music
	{
		private Sample m_sample;

		CMusic(Sample sample)
		{
			m_sample = sample;
		}

		public void playOnce()
		{
			m_sample.playOnce();
		}

		public void playLooped()
		{
			m_sample.playLooped();
		}

		public void stop()
		{
			m_sample.stop();
		}

		public boolean isPlaying()
		{
			return m_sample.isPlaying();
		}

		public void finalize()
		{
			if(m_sample != null)
			{
				m_sample.finalize();
				m_sample = null;
				remove(this);
			}
		}
	}

	/**
	 * A SampleOutputStream on a SourceDataLine. Data is taken only between start() and stop(), and
	 * only as much as the line's buffer has room for, so write never blocks.
	 */
	class CLineOutputStream implements SampleOutputStream
	{
		private PCMFormat m_format;
		private SourceDataLine m_line;
		private boolean m_fPlaying;
		private float m_volume = 1.0f;

		CLineOutputStream(PCMFormat format, int bufferSize) throws Exception
		{
			m_format = format;
			AudioFormat audioFormat = toAudioFormat(format);
			m_line = AudioSystem.getSourceDataLine(audioFormat);
			// The buffer holds whole frames only.
			m_line.open(audioFormat, bufferSize / format.blockAlign * format.blockAlign);
		}

		public PCMFormat getFormat()
		{
			return m_format;
		}

		public void start()
		{
			m_fPlaying = true;
			m_line.start();
		}

		/** Stops playing and throws away the data not played yet. */
		public void stop()
		{
			m_fPlaying = false;
			m_line.stop();
			m_line.flush();
		}

		public boolean isPlaying()
		{
			return m_fPlaying;
		}

		public int getBufferSize()
		{
			return m_line.getBufferSize();
		}

		public int available()
		{
			return m_line.available();
		}

		public void drain()
		{
			m_line.drain();
		}

		public void flush()
		{
			m_line.flush();
		}

		public int write(byte[] data, int length)
		{
			if(!m_fPlaying || length <= 0)
				return 0;
			length = Math.min(length, m_line.available());
			return m_line.write(data, 0, length / m_format.blockAlign * m_format.blockAlign);
		}

		public void setVolume(float volume)
		{
			m_volume = applyVolume(m_line, volume);
		}

		public float getVolume()
		{
			return m_volume;
		}

		public boolean isVolumeControllable()
		{
			return m_line.isControlSupported(FloatControl.Type.MASTER_GAIN);
		}

		public void finalize()
		{
			if(m_line != null)
			{
				m_line.stop();
				m_line.close();
				m_line = null;
				remove(this);
			}
		}
	}
}
