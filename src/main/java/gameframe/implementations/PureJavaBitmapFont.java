package gameframe.implementations;

import gameframe.GameFrameException;
import gameframe.core.ByteString;
import gameframe.graphics.BitmapData;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.Font;
import gameframe.graphics.effects.ColorReplacementEffect;
import gameframe.graphics.effects.EffectGroup;
import gameframe.graphics.effects.KeyColorEffect;

/**
 * A font whose 256 letters are parts of a font sheet bitmap, keyed on black.
 *
 * <p>Two sheet layouts are read:
 * <ul>
 * <li>getInstance: a grid of 16 x 16 equal cells, letter code c in column
 *     c % 16 of row c / 16; every letter is one cell wide.</li>
 * <li>getProportionalInstance: the layout IxvaLin.FontMaker writes. The
 *     sheet is 16 rows of height h = (sheet height - 1) / 16. On the top
 *     line of row r a red (255,0,0) pixel marks where each of the letters
 *     16r ... 16r+15 starts, and a 17th marks where the last one ends; the
 *     letter's pixels are the h lines below its marker.</li>
 * </ul>
 */
public class PureJavaBitmapFont implements Font
{
   private static final int MARKER_COLOR = 0xFF0000;

   private CloneableBitmap[] m_aLetters = new CloneableBitmap[256];
   private int[] m_aLetterWidths = new int[256];
   private int m_letterHeight;
   private int m_maxLetterWidth;

   private PureJavaBitmapFont(int letterHeight)
   {
      m_letterHeight = letterHeight;
   }

   /** Makes a fixed-width font from a sheet of 16 x 16 equal cells. */
   public static PureJavaBitmapFont getInstance(CloneableBitmap fontBitmap) throws GameFrameException
   {
      int cellWidth = fontBitmap.getWidth() / 16;
      int cellHeight = fontBitmap.getHeight() / 16;
      if (cellWidth < 1 || cellHeight < 1)
         throw tooSmall(fontBitmap);

      // Make black transparent.
      KeyColorEffect keyBlack = new KeyColorEffect();
      keyBlack.setKeyColor(0, 0, 0);
      EffectGroup effects = new EffectGroup();
      effects.add(keyBlack);
      CloneableBitmap sheet = fontBitmap.getClone(effects, true);

      PureJavaBitmapFont font = new PureJavaBitmapFont(cellHeight);
      for (int letter = 0; letter < 256; letter++)
         font.setLetter(letter, sheet.getSubBitmap((letter % 16) * cellWidth, (letter / 16) * cellHeight,
                                                        cellWidth, cellHeight), cellWidth);
      return font;
   }

   /** Makes a proportional font from a sheet in the layout of IxvaLin.FontMaker. */
   public static PureJavaBitmapFont getProportionalInstance(CloneableBitmap fontBitmap) throws GameFrameException
   {
      int rowHeight = (fontBitmap.getHeight() - 1) / 16;
      if (rowHeight < 1 || fontBitmap.getWidth() < 16)
         throw tooSmall(fontBitmap);

      // Find the markers of each row.
      BitmapData data = fontBitmap.getBitmapData();
      int[] aPixels = data.getPixels();
      int[][] aMarkers = new int[16][17];
      for (int row = 0; row < 16; row++)
      {
         int found = 0;
         int lineStart = row * rowHeight * data.getPitch();
         for (int x = 0; x < data.getWidth() && found < 17; x++)
         {
            if ((aPixels[lineStart + x] & 0xFFFFFF) == MARKER_COLOR)
               aMarkers[row][found++] = x;
         }
         if (found < 17)
            throw new GameFrameException("Couldn't get the letters from the loaded font bitmap: row " + row +
                                         " has " + found + " of its 17 letter markers.");
      }

      // The markers would show inside the letters of the row above: make them black, and black
      // transparent.
      ColorReplacementEffect noMarkers = new ColorReplacementEffect();
      noMarkers.addColourMapping(MARKER_COLOR, 0x000000);
      KeyColorEffect keyBlack = new KeyColorEffect();
      keyBlack.setKeyColor(0, 0, 0);
      EffectGroup effects = new EffectGroup();
      effects.add(noMarkers);
      effects.add(keyBlack);
      CloneableBitmap sheet = fontBitmap.getClone(effects, true);

      PureJavaBitmapFont font = new PureJavaBitmapFont(rowHeight);
      for (int letter = 0; letter < 256; letter++)
      {
         int[] aRowMarkers = aMarkers[letter / 16];
         int x = aRowMarkers[letter % 16];
         int width = aRowMarkers[letter % 16 + 1] - x;
         font.setLetter(letter, sheet.getSubBitmap(x, (letter / 16) * rowHeight + 1, width, rowHeight), width);
      }
      return font;
   }

   private static GameFrameException tooSmall(CloneableBitmap fontBitmap)
   {
      return new GameFrameException("Given fontbitmap of " + fontBitmap.getWidth() + "x" + fontBitmap.getHeight() +
                                    " was too small. Minimum theoretical size is 16x16.");
   }

   private void setLetter(int letter, CloneableBitmap bitmap, int width)
   {
      m_aLetters[letter] = bitmap;
      m_aLetterWidths[letter] = width;
      m_maxLetterWidth = Math.max(m_maxLetterWidth, width);
   }

   public void drawTo(String text, int x, int y)
   {
      for (int i = 0; i < text.length(); i++)
      {
         drawTo(text.charAt(i), x, y);
         x += getLetterWidth(text.charAt(i));
      }
   }

   public void drawTo(ByteString text, int x, int y)
   {
      for (int i = 0; i < text.length(); i++)
      {
         drawTo(text.byteCharAt(i), x, y);
         x += getLetterWidth(text.byteCharAt(i));
      }
   }

   /** Draws the letter with its top left corner at (x,y); a byte code may be negative. */
   public void drawTo(int letter, int x, int y)
   {
      m_aLetters[letter & 0xFF].drawTo(x, y);
   }

   public int getLetterWidth(int letter)
   {
      return m_aLetterWidths[letter & 0xFF];
   }

   public int getLetterHeight()
   {
      return m_letterHeight;
   }

   public int getMaxLetterWidth()
   {
      return m_maxLetterWidth;
   }

   public int getTextWidth(String text)
   {
      int width = 0;
      for (int i = 0; i < text.length(); i++)
         width += getLetterWidth(text.charAt(i));
      return width;
   }
}
