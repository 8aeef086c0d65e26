package gameframe.implementations.msjava4x;

import com.ms.directX.DDCaps;
import com.ms.wfc.ui.Region;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.core.Clock;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.implementations.AbstractFactory;
import gameframe.implementations.jdk11x.CInputEngine;
import gameframe.implementations.jdk11x.CWindowedGraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.awt.Canvas;
import java.awt.Component;
import java.util.Vector;

/**
 * Microsoft Java Implementation of GameFrame's <code>Factory</code>.
 *
 * @see gameframe.Factory
 * @see gameframe.GameFrame
 * @see CFullscreenDisplay
 */
public class CFactory extends AbstractFactory
{
  //
  // Data
  //
  private static CFactory mStatic_engineFactory;

  /**
   * Filled lazily by getSupportedResolutions. It stays null until a lookup succeeds, and null is
   * what callers get until then.
   */
  private GraphicsMode[] m_aModes;


  //
  // Implementation-specific interface
  //

  /**
   * @see gameframe.implementations.AbstractFactory#createGraphicsEngine(Component)
   */
  protected GraphicsEngine createGraphicsEngine(Component xiDisplay) throws Throwable
  {
    // Polls every 10 ms with no timeout, so this returns only once the component is showing.
    // Interrupts are ignored and the loop keeps waiting.
    while (!xiDisplay.isShowing())
    {
      // Wait until the display is on screen
      try {
        Thread.currentThread().sleep(10);
      }
      catch (InterruptedException ie) {}
    }
    return new CGraphicsEngine(xiDisplay, m_settings);
  }


  /**
   * @see gameframe.implementations.AbstractFactory#createGraphicsEngine()
   */
  protected GraphicsEngine createGraphicsEngine() throws Throwable
  {
    // Screen mode 0 is fullscreen and 1 is windowed. Any other value returns null instead of
    // throwing.
    switch (m_settings.getScreenMode())
    {
      case 0: // fullscreen
        // getInstance also runs the DirectDraw setup the first time. A failed setup throws
        // GameFrameException out of this method.
        CFullscreenDisplay fullscreenDisplay = CFullscreenDisplay.getInstance(m_settings);

        while (!fullscreenDisplay.isShowing())
        {
          // Wait until the display is on screen
          try {
            Thread.currentThread().sleep(10);
          }
          catch (InterruptedException ie) {}
        }

        // The Fullscreen Manager class needs to be finalized.
        addFinalizable(fullscreenDisplay);

        CGraphicsEngine fullscreenGrfxEngine = new CGraphicsEngine(fullscreenDisplay, m_settings);
        fullscreenGrfxEngine.setInFullscreenMode(true);

        return fullscreenGrfxEngine;

      case 1: // windowed
        Canvas displayCanvas = new Canvas();

        // The canvas goes to the decorator before the wait, and the wait is for that canvas to
        // become showing.
        CWindowedGraphicsEngine windowDecorator = CWindowedGraphicsEngine.getInstance(displayCanvas, m_settings);
        addFinalizable(windowDecorator);

        while (!displayCanvas.isShowing())
        {
          // Wait until the display is on screen
          try {
            Thread.currentThread().sleep(10);
          }
          catch (InterruptedException ie) {}
        }

        CGraphicsEngine grfxEngine = new CGraphicsEngine(displayCanvas, m_settings);
        // Only the window decorator is registered for finalization
        return grfxEngine;

      default:
        return null;
    }
  }


  /**
   * Private constructor as per &lt;GoF&gt;
   */
  private CFactory(GameFrameSettings xiSettings)
  {
    super(xiSettings, "MSJava 3.0/4.0", "Library implementation for Microsoft 4.x JVMs.");
  }


  /**
   * @see gameframe.implementations.AbstractFactory#createInputEngine(Component)
   */
  protected InputEngine createInputEngine(Component xiDisplayComponent) throws Throwable
  {
    return new CInputEngine(xiDisplayComponent, m_settings);
  }


  /**
   * @see gameframe.Factory#isRunnableOnPlatform()
   */
  public static boolean isRunnableOnPlatform()
  {
    // Constructing these objects is the probe. If the Microsoft classes are absent, the
    // constructor throws and every catch below leads to false.
    try
    {
        // Invoke a DirectX method that throws a NoClassDefFoundError if DirectX isn't installed.
        // we don't need the object though.
      Region region = new Region();
      region.dispose();

      DDCaps ddcaps = new DDCaps();
      ddcaps = null;

      return true;
    }
    // No DirectX? Can't run!
    catch (NoClassDefFoundError ncdfe) { }
    // No DirectX? Can't run!
    catch (Exception anyException) { }
    // No DirectX? Can't run!
    catch (Error anyError) { }
    return false;
  }


  /**
   * @see gameframe.Factory#getSuitabilityForPlatform()
   */
  public int getSuitabilityForPlatform()
  {
    // The result is 3 only when the DirectDraw classes load and the settings allow MS Java. Every
    // other path gives 0.
    try
    {
        // Invoke a DirectX method that throws a NoClassDefFoundError if DirectX isn't installed.
        // we don't need the object though.
      DDCaps ddcaps = new DDCaps();
      ddcaps = null;

      // Not suitable if the settings don't allow MS Java
      if (!m_settings.isMsJavaAllowed())
      {
        return 0;
      }

      return 3;
    }
    // No DirectX? Can't run!
    catch (NoClassDefFoundError ncdfe) { }
    // No DirectX? Can't run!
    catch (Exception anyException) { }
    // No DirectX? Can't run!
    catch (Error anyError) { }
    return 0;
  }


  public GraphicsMode[] getSupportedResolutions()
  {
    // Only a successful lookup is cached. If the engine is null, of another type, or throws, the
    // lookup runs again on the next call.
    if (m_aModes == null)
    {
      try
      {
        GraphicsEngine grfxEngine = getGraphicsEngine();
        if (grfxEngine != null && grfxEngine instanceof CGraphicsEngine && m_settings.getScreenMode() == 0)
        {
          Vector modes = CFullscreenDisplay.getInstance(m_settings).getSupportedModes();

          m_aModes = new GraphicsMode[modes.size()];
          // copyInto needs an array at least modes.size() long, so the array is sized to exactly
          // that.
          modes.copyInto(m_aModes);
        }
      }
      catch (GameFrameException error) { }
    }

    return m_aModes;
  }

  /**
   * @see gameframe.implementations.AbstractFactory#createSoundEngine(Component)
   */
  protected SoundEngine createSoundEngine(Component xiDisplayComponent) throws Throwable
  {
    return new CSoundEngine(xiDisplayComponent, m_settings);
  }


  /**
   * @see gameframe.implementations.AbstractFactory#createClock()
   */
  protected Clock createClock() throws Throwable
  {
    Clock clock = null;

    // Fallback order is high-performance clock, then multimedia clock, then the base class clock.
    // Each failure is logged with its stack trace before the next attempt.
    try { clock = new CHighperfClock(); }
    catch (Throwable anyError1)
    {
      System.err.println("Couldn't create MSJava Highperformance Clock");
      anyError1.printStackTrace();

      try { clock = new CMultimediaClock(); }
      catch (Throwable anyError2)
      {
        System.err.println("Couldn't create MSJava Multimedia Clock");
        anyError2.printStackTrace();

        clock = super.createClock();
      }
    }
    return clock;
  }


  /**
   * @see gameframe.implementations.AbstractFactory#finalize()
   */
  public void finalize()
  {
    super.finalize();
    // Clearing the singleton lets getInstance build a fresh factory afterwards.
    mStatic_engineFactory = null;
  }

  /**
   * Method to access the "Engine Factory Singleton".
   */
  public static CFactory getInstance(GameFrameSettings xiSettings)
  {
    // xiSettings is used only when the singleton is first created. Later calls return the existing
    // factory and ignore their argument.
    if (mStatic_engineFactory == null)
    {
      mStatic_engineFactory = new CFactory(xiSettings);
    }

    return mStatic_engineFactory;
  }
}
