package gameframe.implementations;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.core.Clock;
import gameframe.graphics.GraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.awt.Component;
import java.util.Vector;

/**
 * The base of the per-VM factories. A factory builds the graphics, input
 * and sound engines of one implementation, once each, and frees them and
 * everything registered with addFinalizable() in finalize().
 *
 * <p>Each subclass also offers <code>public static boolean
 * isRunnableOnPlatform()</code> and a static <code>getInstance</code>, which
 * GameFrame calls by reflection.
 */
public abstract class AbstractFactory
{
   /** A Java VM version, compared by identity. */
   public static final class VMVersion
   {
      private VMVersion()
      {
      }
   }

   public static final VMVersion VM_VERSION_UNKNOWN = new VMVersion();
   public static final VMVersion VM_VERSION_1_2 = new VMVersion();
   public static final VMVersion VM_VERSION_1_3 = new VMVersion();
   public static final VMVersion VM_VERSION_1_4 = new VMVersion();

   protected GameFrameSettings m_settings;

   private String m_strName;
   private String m_strDescription;
   private Vector m_finalizables = new Vector();
   private GraphicsEngine m_graphicsEngine;
   private InputEngine m_inputEngine;
   private SoundEngine m_soundEngine;

   protected AbstractFactory(GameFrameSettings settings, String strName, String strDescription)
   {
      m_settings = settings;
      m_strName = strName;
      m_strDescription = strDescription;
   }

   /**
    * Reads the version of the running VM from java.specification.version.
    * Any VM newer than 1.4 counts as 1.4, the newest one the library knows.
    */
   public static VMVersion getCurrentVMVersion()
   {
      String strVersion = System.getProperty("java.specification.version", "");
      if (strVersion.equals("1.2"))
         return VM_VERSION_1_2;
      if (strVersion.equals("1.3"))
         return VM_VERSION_1_3;
      if (strVersion.equals("1.4"))
         return VM_VERSION_1_4;
      try
      {
         // "1.5" to "1.8", then "9", "17" ...
         String[] aParts = strVersion.split("\\.");
         int major = Integer.parseInt(aParts[0]);
         if (major > 1 || Integer.parseInt(aParts[1]) > 4)
            return VM_VERSION_1_4;
      }
      catch (RuntimeException notANumber)
      {
      }
      return VM_VERSION_UNKNOWN;
   }

   /** @return 0 if the factory can't be used here; the higher, the better it suits. */
   public abstract int getSuitabilityForPlatform();

   public String getName()
   {
      return m_strName;
   }

   public String getDescription()
   {
      return m_strDescription;
   }

   /** Creates an engine drawing on the given component. */
   protected abstract GraphicsEngine createGraphicsEngine(Component display) throws Throwable;

   /** Creates an engine on a display of its own, as the settings' screen mode says. */
   protected abstract GraphicsEngine createGraphicsEngine() throws Throwable;

   protected abstract SoundEngine createSoundEngine(Component display) throws Throwable;

   protected abstract InputEngine createInputEngine(Component display) throws Throwable;

   /** Creates the clock of this platform: a millisecond clock of the VM. */
   protected Clock createClock() throws Throwable
   {
      return new Clock()
      {
         private final long m_startTime = System.currentTimeMillis();

         public float getUpdateIntervalMs()
         {
            return 1.0f;
         }

         public int getTime()
         {
            return (int)((System.currentTimeMillis() - m_startTime) % Clock.MAX_VALUE);
         }
      };
   }

   /** Registers something that finalize() must free. */
   protected void addFinalizable(Finalizable finalizable)
   {
      m_finalizables.addElement(finalizable);
   }

   /** Returns the graphics engine, creating it with createGraphicsEngine() on the first call. */
   public GraphicsEngine getGraphicsEngine() throws GameFrameException
   {
      return getGraphicsEngine(null);
   }

   /**
    * Returns the graphics engine, creating it on the first call: on the
    * given component, or, if that is null, on a display of its own. The
    * engine is initialized right after it is built.
    */
   public GraphicsEngine getGraphicsEngine(Component display) throws GameFrameException
   {
      if (m_graphicsEngine == null)
      {
         try
         {
            m_graphicsEngine = (display == null) ? createGraphicsEngine() : createGraphicsEngine(display);
         }
         catch (Throwable error)
         {
            throw toGameFrameException("Couldn't create the graphics engine", error);
         }
         if (m_graphicsEngine instanceof AbstractGraphicsEngine)
            ((AbstractGraphicsEngine)m_graphicsEngine).init();
      }
      return m_graphicsEngine;
   }

   /** Returns the input engine, creating it on the graphics engine's display on the first call. */
   public InputEngine getInputEngine() throws GameFrameException
   {
      if (m_inputEngine == null)
      {
         try
         {
            m_inputEngine = createInputEngine(getDisplay());
         }
         catch (Throwable error)
         {
            throw toGameFrameException("Couldn't create the input engine", error);
         }
      }
      return m_inputEngine;
   }

   /** Returns the sound engine, creating it on the graphics engine's display on the first call. */
   public SoundEngine getSoundEngine() throws GameFrameException
   {
      if (m_soundEngine == null)
      {
         try
         {
            m_soundEngine = createSoundEngine(getDisplay());
         }
         catch (Throwable error)
         {
            throw toGameFrameException("Couldn't create the sound engine", error);
         }
      }
      return m_soundEngine;
   }

   /** The component that the graphics engine draws on; input and sound engines bind to it. */
   private Component getDisplay() throws GameFrameException
   {
      GraphicsEngine engine = getGraphicsEngine();
      return (engine instanceof AbstractGraphicsEngine) ? ((AbstractGraphicsEngine)engine).m_display : null;
   }

   private static GameFrameException toGameFrameException(String strMessage, Throwable error)
   {
      if (error instanceof GameFrameException)
         return (GameFrameException)error;
      GameFrameException exception = new GameFrameException(strMessage + ": " + error);
      exception.initCause(error);
      return exception;
   }

   /** Frees the engines, then everything registered with addFinalizable(). */
   public void finalize()
   {
      if (m_inputEngine instanceof Finalizable)
         ((Finalizable)m_inputEngine).finalize();
      if (m_soundEngine != null)
         m_soundEngine.finalize();
      if (m_graphicsEngine != null)
         m_graphicsEngine.finalize();
      m_inputEngine = null;
      m_soundEngine = null;
      m_graphicsEngine = null;

      for (int i = m_finalizables.size() - 1; i >= 0; i--)
         ((Finalizable)m_finalizables.elementAt(i)).finalize();
      m_finalizables.removeAllElements();
   }
}
