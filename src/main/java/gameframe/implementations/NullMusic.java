package gameframe.implementations;

import gameframe.sound.Music;

/**
 * Music that a sound engine hands out when it can't play music: it represents
 * the music but plays nothing, so it never reports itself playing.
 */
public class NullMusic implements Music {
	/** The engine that owns this music; finalize removes it there. */
	private AbstractSoundEngine m_soundEngine;

	public NullMusic(AbstractSoundEngine soundEngine) {
		m_soundEngine = soundEngine;
	}

	public void finalize() {
		if (m_soundEngine != null) {
			m_soundEngine.remove(this);
			m_soundEngine = null;
		}
	}
}
