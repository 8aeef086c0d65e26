/*
 * Smooths LoopTimer's loop time by averaging the four most recent measurements.
 */
package gameframe.core;

public class AveragingLoopTimer
extends LoopTimer
{
            
    protected float m_loop1;
    protected float m_loop2;
    protected float m_loop3;
    protected float m_loop4;
    
    public  AveragingLoopTimer ()
    {
    	super ();
    }
    
    
    /* Returns the average of the last four loop times. */
    public float calculateTime ()
    {
        m_loop4 = m_loop3;
        m_loop3 = m_loop2;
        m_loop2 = m_loop1;
        m_loop1 = super.calculateTime ();

        // Unset slots count as zero, so three loops of 8 return 2, 4 and 6.
        return (m_loop1+m_loop2+m_loop3+m_loop4)/ 4.0f;
    }
    
}
