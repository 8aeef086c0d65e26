/*
 * Stand-in for the JDK-internal sun.audio.AudioPlayer, which current JDKs no longer ship. Own code,
 * written from its callers in gameframe.implementations.jdk12x.
 */
package sun.audio;

/**
 * The thread that plays the open channels of AudioDevice.device. It is made, and started, the
 * first time AudioPlayer.player is read.
 */
public final class AudioPlayer extends Thread
{
	public static final AudioPlayer player = new AudioPlayer();

	/** How long the player sleeps between two rounds over the channels. */
	private static final int PAUSE_MS = 10;

	private AudioPlayer()
	{
		super("Audio Player");
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			while(true)
			{
				AudioDevice.device.play();
				sleep(PAUSE_MS);
			}
		}
		catch(InterruptedException e)
		{
		}
	}
}
