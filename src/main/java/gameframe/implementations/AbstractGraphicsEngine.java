package gameframe.implementations;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.BitmapData;
import gameframe.graphics.BitmapReader;
import gameframe.graphics.CloneableBitmap;
import gameframe.graphics.Font;
import gameframe.graphics.GFGraphics;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.effects.KeyColorEffect;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.ColorModel;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * What the graphics engines share: the display and its size, the
 * background colour, the registry of bitmaps freed by finalize(), and the
 * loading of bitmaps and fonts from the data directory.
 *
 * <p>The factory calls init() once the engine is constructed and its
 * display shows; subclasses build their buffers there.
 */
public abstract class AbstractGraphicsEngine implements GraphicsEngine
{
   /** The readers that loadBitmap tries in turn; one that isn't on the class path is skipped. */
   private static final String[] BITMAP_READER_CLASS_NAMES = {
      "gameframe.graphics.formats.WindowsBMPFormat",
      "gameframe.graphics.formats.RentefenPNGFormat" };

   /** The cursor size of engines without custom cursors. */
   protected static Dimension BEST_CURSOR_SIZE = new Dimension(0, 0);

   protected Component m_display;
   protected GameFrameSettings m_settings;
   protected int m_width;
   protected int m_height;
   protected Color m_backgroundColor = Color.black;
   protected String m_strDataDirectory = "";
   protected Class m_baseDirectoryClass;
   protected PureJavaMiniGraphics m_gfGraphics;

   private Vector m_finalizables = new Vector();

   /**
    * Takes the size of the back buffer from the settings' required resolution. Nothing asks an
    * engine for its name or description, so they aren't kept.
    */
   protected AbstractGraphicsEngine(Component display, GameFrameSettings settings, String strName,
                                    String strDescription)
      throws GameFrameException
   {
      m_display = display;
      m_settings = settings;
      m_width = settings.getRequiredResolutionWidth();
      m_height = settings.getRequiredResolutionHeight();
   }

   /** Called after construction, with the display showing. */
   protected void init() throws GameFrameException
   {
   }

   public GFGraphics getBackbufferGraphics()
   {
      return m_gfGraphics;
   }

   /** Nothing asks an engine whether it is in fullscreen mode, so this isn't kept. */
   public void setInFullscreenMode(boolean fInFullscreenMode)
   {
   }

   /** Nothing reads the colour model back, so it isn't kept. */
   protected void setColorModel(ColorModel colorModel)
   {
   }

   //=============================================================
   // Loading
   //=============================================================

   public CloneableBitmap loadBitmap(String strFileName, boolean fInVideoMemory)
      throws IOException, GameFrameException
   {
      return createBitmap(readBitmapData(strFileName), fInVideoMemory);
   }

   /** The key colour is the background colour. */
   public CloneableBitmap loadKeyColorBitmap(String strFileName, boolean fInVideoMemory)
      throws IOException, GameFrameException
   {
      return loadKeyColorBitmap(strFileName, (byte)m_backgroundColor.getRed(),
                                (byte)m_backgroundColor.getGreen(), (byte)m_backgroundColor.getBlue(),
                                fInVideoMemory);
   }

   public CloneableBitmap loadKeyColorBitmap(String strFileName, byte red, byte green, byte blue,
                                             boolean fInVideoMemory)
      throws IOException, GameFrameException
   {
      KeyColorEffect keyColor = new KeyColorEffect();
      keyColor.setKeyColor(red, green, blue);
      return createBitmap(keyColor.processData(readBitmapData(strFileName)), fInVideoMemory);
   }

   /**
    * Reads a bitmap file of the data directory, found through the base
    * directory class, with the first reader that knows its format.
    */
   private BitmapData readBitmapData(String strFileName) throws IOException, GameFrameException
   {
      if (m_baseDirectoryClass == null)
         throw new GameFrameException("The class that is used to find the resource files is not set. " +
                                      "Before loading any files you must set the class that resides in the " +
                                      "base directory of your data directories by calling the " +
                                      "setBaseDirectoryClass() method.");
      strFileName = m_strDataDirectory + strFileName;
      InputStream in = m_baseDirectoryClass.getResourceAsStream(strFileName);
      if (in == null)
         throw new FileNotFoundException("Bitmap file " + strFileName + " not found.");

      BufferedInputStream inStream = new BufferedInputStream(in);
      try
      {
         for (int i = 0; i < BITMAP_READER_CLASS_NAMES.length; i++)
         {
            BitmapReader reader;
            try
            {
               reader = (BitmapReader)Class.forName(BITMAP_READER_CLASS_NAMES[i]).getDeclaredConstructor().newInstance();
            }
            catch (Exception notAvailable)
            {
               continue;
            }
            catch (LinkageError notAvailable)
            {
               continue;
            }
            if (reader.isFunctionalInCurrentRuntime() && reader.canRead(inStream))
               return reader.read(inStream);
         }
         throw new GameFrameException("File " + strFileName + " is not in a known bitmap format.");
      }
      finally
      {
         inStream.close();
      }
   }

   /** Loads the default font sheet, a resource beside the GameFrame class. */
   public Font getDefaultFont() throws IOException, GameFrameException
   {
      String strDataDirectory = m_strDataDirectory;
      Class baseDirectoryClass = m_baseDirectoryClass;
      m_strDataDirectory = "";
      m_baseDirectoryClass = GameFrame.class;
      try
      {
         return PureJavaBitmapFont.getInstance(
            loadKeyColorBitmap(GameFrame.getInstance().getDefaultFontBitmapFilename(),
                               (byte)0, (byte)0, (byte)0, true));
      }
      finally
      {
         m_strDataDirectory = strDataDirectory;
         m_baseDirectoryClass = baseDirectoryClass;
      }
   }

   public Font getProportionalFontFromBitmap(CloneableBitmap fontBitmap) throws GameFrameException
   {
      return PureJavaBitmapFont.getProportionalInstance(fontBitmap);
   }

   /** Separators become '/', and a '/' is added at the end when missing. */
   public void setDataDirectory(String strDirectoryName)
   {
      strDirectoryName = strDirectoryName.replace(File.separatorChar, '/').replace('\\', '/');
      if (strDirectoryName.length() > 0 && !strDirectoryName.endsWith("/"))
         strDirectoryName += "/";
      m_strDataDirectory = strDirectoryName;
   }

   public void setBaseDirectoryClass(Class baseDirectoryClass)
   {
      m_baseDirectoryClass = baseDirectoryClass;
   }

   //=============================================================
   // Registry of bitmaps and other resources
   //=============================================================

   protected void add(Finalizable finalizable)
   {
      m_finalizables.addElement(finalizable);
   }

   protected void remove(Finalizable finalizable)
   {
      m_finalizables.removeElement(finalizable);
   }

   /** Frees every registered bitmap. */
   public void finalize()
   {
      Finalizable[] aFinalizables = new Finalizable[m_finalizables.size()];
      m_finalizables.copyInto(aFinalizables);
      for (int i = 0; i < aFinalizables.length; i++)
         aFinalizables[i].finalize();
      m_finalizables.removeAllElements();
   }
}
