package gameframe.implementations.jdk13x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.implementations.AbstractSoundEngine;
import gameframe.sound.PCMFormat;
import gameframe.sound.Sample;
import gameframe.sound.SampleData;

import java.awt.Component;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;

/**
 * Sound engine on the Java Sound API (javax.sound.sampled) of JDK 1.3 and later: each sample is a
 * Clip. Without a sound device the engine still works, but silently: samples keep their state
 * without a Clip.
 */
public class CJavaSoundEngine extends AbstractSoundEngine
{
	public CJavaSoundEngine(Component focusComponent, GameFrameSettings settings)
	{
		super(focusComponent, settings);
		if(!isDevicePresent())
			System.out.println(getName() + ": No sound device found, sounds are silent.");
	}

	/** Tells whether Java Sound has a device that plays clips. */
	private static boolean isDevicePresent()
	{
		return AudioSystem.isLineSupported(new Line.Info(Clip.class));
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

	public String getName()
	{
		return "JavaSound";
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

		/** Returns the control type that pans this clip, or null if it has none. */
		private FloatControl.Type getPanType()
		{
			if(m_clip != null && m_clip.isControlSupported(FloatControl.Type.PAN))
				return FloatControl.Type.PAN;
			if(m_clip != null && m_clip.isControlSupported(FloatControl.Type.BALANCE))
				return FloatControl.Type.BALANCE;
			return null;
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
}
