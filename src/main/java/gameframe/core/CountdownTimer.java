/*
 * Counts down from a start value using elapsed Clock time, which is recomputed lazily only when
 * isTriggered is polled, and reports triggered once the value reaches zero.
 */
package gameframe.core;

public class CountdownTimer extends Timer
{
   public boolean isTriggered()
   {
      if (m_fCounting)
         updateCount();
            
      if (m_iValue != 0)
      {
         return false;
      }
      
      return true;             
   }

   public CountdownTimer(Clock clock)
   {
      this(clock, 0);
   }

   public CountdownTimer(Clock clock, int countdownTimeMs)
   {
      super(clock, countdownTimeMs);
   }

   protected void updateCount()
   {
      int currentTime = m_clock.getTime();
      
      int timePassed;
      
      if (currentTime < m_iStartTime)
      {        
         // the clock has wrapped around since the timer was started
         timePassed = Clock.MAX_VALUE - (m_iStartTime - currentTime);
      }
      else
      {
         timePassed = currentTime - m_iStartTime;
      }
      
      // For example, a start value of 1000 after 300 elapsed leaves 700. After 1200 elapsed it
      // would be -200, so it clamps to 0 and stops counting; from then on, isTriggered keeps
      // returning true without polling the clock.
      m_iValue = m_iStartValue - timePassed;
      
      if (m_iValue <= 0)
      {
         m_iValue = 0;
         m_fCounting = false;
      }
   }
}
