package gameframe.sound;

import gameframe.implementations.Finalizable;

/**
 * A piece of music, played by the sound engine.
 */
public interface Music extends Finalizable {
}
