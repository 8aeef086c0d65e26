package gameframe.core;

/**
 * A timer that counts from a start value as the time of its clock passes.
 * Subclasses say how the value follows the time.
 */
public abstract class Timer
{
   protected Clock m_clock;

   /** True between start() and stop(). */
   protected boolean m_fCounting;

   /** Clock time when counting started. */
   protected int m_iStartTime;

   /** The value counting started from. */
   protected int m_iStartValue;

   /** The current value. */
   protected int m_iValue;

   public Timer(Clock clock, int value)
   {
      m_clock = clock;
      m_iValue = value;
   }

   /** Starts counting from the current value. */
   public void start()
   {
      m_iStartTime = m_clock.getTime();
      m_iStartValue = m_iValue;
      m_fCounting = true;
   }

   /** Stops counting; the value stays where it is. */
   public void stop()
   {
      if (m_fCounting)
         updateCount();
      m_fCounting = false;
   }

   public int getValue()
   {
      if (m_fCounting)
         updateCount();
      return m_iValue;
   }

   /** Sets m_iValue from the time passed since m_iStartTime. */
   protected abstract void updateCount();
}
