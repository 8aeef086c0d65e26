package gameframe.graphics.widgets;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.graphics.Font;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * GFCounter is a class for drawing a count value to the screen. This component does not
 * have user input.
 */
public class GFCounter extends GFWidget
{

  protected int   m_currentCount;
  protected int   m_initialCount;

  protected int[] m_aDigits;

  protected int   m_letterWidth  = 0;
  protected int   m_letterHeight = 0;

  protected Font  m_font;
  protected int   m_numDigits    = 0;

  public void reset()
  {
    m_currentCount = m_initialCount;
    updateCount();
  }

  public void dec(int count)
  {
    m_currentCount -= count;
    // dec never lets the count go below zero.
    if (m_currentCount < 0) m_currentCount = 0;
    updateCount();
  }

  public void draw()
  {
    int xPos       = m_x;
    int yPos       = m_y;
    int letterWidth = m_letterWidth;
    Font font = m_font;

    int [] aDigits = m_aDigits;
    for (int i = 0; i < m_numDigits; i++)
    {
      // 48 is the ascii code for 0
      font.drawTo(48+aDigits[i], xPos, yPos);
      xPos += letterWidth;
    }
  }

  /**
   * Constructor.
   * @param initialCount count to start counting from.
   * @param numDigits maximum number of digits.
   */
  public GFCounter(int initialCount, int numDigits) throws GameFrameException, IOException, FileNotFoundException
  {
    this(GameFrame.getGraphicsEngine().getDefaultFont(), initialCount, numDigits);
  }

  /**
   * Constructor.
   * @param font font to use for drawing text.
   * @param initialCount count to start counting from.
   * @param numDigits maximum number of digits.
   */
  public GFCounter(Font font, int initialCount, int numDigits) throws GameFrameException
  {
    // A negative start becomes 0, and the digit count is limited to 1..10. Ten digits cover the
    // largest int, 2147483647.
    if (initialCount < 0) initialCount = 0;
    if (numDigits > 10) numDigits = 10;
    if (numDigits < 1) numDigits = 1;

    m_font         = font;
    m_currentCount = initialCount;
    m_initialCount = initialCount;
    m_numDigits    = numDigits;
    m_aDigits      = new int[numDigits];

    // updateCount needs only the digit array, so it can run before the letter sizes are read.
    updateCount();

    // Get width and height of text
    m_letterWidth  = font.getMaxLetterWidth();
    m_letterHeight = font.getLetterHeight();
  }

  public void add(int count)
  {
    m_currentCount += count;
    updateCount();
  }

  /**
   * Updates the positions in the digit array from the current count.
   */
  protected final void updateCount()
  {
    // The count never goes below zero, as in the constructor and dec.
    if (m_currentCount < 0) m_currentCount = 0;
    int count      = m_currentCount;
    int[] aDigits  = m_aDigits;

    // Digits are filled from the right. Leading zeros are kept and higher digits are dropped.
    // Example: 7 with 3 digits shows 007, and 1234 with 3 digits shows 234.
    for (int i = m_numDigits-1; i >= 0; i--)
    {
      aDigits[i] = count % 10;
      count /= 10;
    }
  }

  /**
   * Returns a String representation of this counter. This representation is
   * recommended for debug purposes only. The representation format is unspecified.
   */
  public String toString()
  {
    return getClass().getName()+". Counter widget.";
  }

  /**
   * Destructor.
   */
  public void finalize()
  {
    super.finalize();
    m_letterWidth  = 0;
    m_letterHeight = 0;
    m_currentCount = 0;
    m_initialCount = 0;
    m_numDigits    = 0;
    m_font         = null;
    m_aDigits      = null;
  }

  /**
   * @return the height of the text in pixels.
   */
  public int getHeight()
  {
    return m_letterHeight;
  }

  /**
   * @return the current count.
   * @see #setCount
   */
  public int getCount()
  {
    return m_currentCount;
  }

  /**
   * Sets the current count.
   * @param count the count to set.
   * @see #getCount
   */
  public void setCount(int count)
  {
    m_currentCount = count;
    updateCount();
  }

  /**
   * @return the width of the text in pixels.
   */
  public int getWidth()
  {
    // The width is fixed by the digit count, whatever the value. Example: 5 digits at a maximum
    // letter width of 12 gives 60.
    return m_letterWidth * m_numDigits;
  }
}
