package gameframe.core;

/**
 * A timer that counts from a start value as the time of its clock passes.
 */
public abstract class Timer
{
   protected Clock m_clock;

   /** True while the value follows the clock. */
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
      m_iStartValue = value;
   }
}
