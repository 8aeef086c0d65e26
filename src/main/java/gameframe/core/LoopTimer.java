package gameframe.core;

/**
 * Measures how long each pass of a game loop takes.
 */
public class LoopTimer
{
   private long m_lastTime;

   public LoopTimer()
   {
      m_lastTime = System.nanoTime();
   }

   /** Returns the milliseconds since the previous call (or since construction). */
   public float calculateTime()
   {
      long now = System.nanoTime();
      float time = (now - m_lastTime) / 1000000.0f;
      m_lastTime = now;
      return time;
   }
}
