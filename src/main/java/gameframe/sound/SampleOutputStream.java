package gameframe.sound;

import gameframe.implementations.Finalizable;

/**
 * A stream of PCM data that is played as it is written.
 */
public interface SampleOutputStream extends Finalizable {
}
