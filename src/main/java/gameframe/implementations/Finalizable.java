package gameframe.implementations;

/**
 * An object that holds resources which the library frees when it shuts
 * down.
 */
public interface Finalizable {
	public void finalize();
}
