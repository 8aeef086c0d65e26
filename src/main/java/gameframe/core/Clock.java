/*
 * Interface for an integer time source that timers poll, together with its value bounds.
 */
package gameframe.core;

public interface Clock
{

   public static final int MIN_VALUE = 0;

   public static final int MAX_VALUE = Integer.MAX_VALUE;


   public float getUpdateIntervalMs();

   public int getTime();
}
