package gameframe.sound;

import gameframe.implementations.Finalizable;

/**
 * A sound held in memory, played by the sound engine.
 */
public interface Sample extends Finalizable {
	public void playOnce();

	public void playLooped();

	public void stop();

	public boolean isPlaying();

	/** Returns a copy that can play at the same time as this sample. */
	public Sample getCopy();

	/** Sets the volume from 0 (silent) to 1 (full). */
	public void setVolume(float volume);

	/** Sets the pan from -1 (left) to 1 (right). */
	public void setPan(float pan);
}
