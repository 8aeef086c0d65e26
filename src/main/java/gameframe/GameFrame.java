package gameframe;

import gameframe.graphics.GraphicsEngine;
import gameframe.implementations.AbstractFactory;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;

/**
 * The entry point of the library: chooses the implementation that suits the
 * running VM, creates its engines and hands them out.
 *
 * <p>init() asks each implementation's factory, by class name, whether it
 * can run here (static <code>isRunnableOnPlatform()</code>), gets it with
 * its static <code>getInstance</code> and keeps the one with the highest
 * <code>getSuitabilityForPlatform()</code>; the others are finalized. A
 * factory whose classes are missing or don't link is skipped. createAll()
 * then has the factory build the graphics engine (which is initialized
 * right after it is built), and the input and sound engines on its display.
 */
public class GameFrame {
	/** The application factories, tried by init(settings). */
	private static final String[] FACTORY_CLASS_NAMES = {
		"gameframe.implementations.jdk14x.CFactory",
		"gameframe.implementations.jdk12x.CFactory",
		"gameframe.implementations.msjava4x.CFactory" };

	/** The applet factories, tried by init(applet, settings). */
	private static final String[] APPLET_FACTORY_CLASS_NAMES = {
		"gameframe.appletimplementations.jdk11x.CFactory" };

	private static final String BUILD = "0.1.9";

	private static final String DEFAULT_FONT_BITMAP_FILENAME = "defaultFont.bmp";

	private static GameFrame m_instance;
	private static boolean m_fExitWanted = false;

	private AbstractFactory m_factory;
	private GraphicsEngine m_graphicsEngine;
	private SoundEngine m_soundEngine;
	private InputEngine m_inputEngine;

	private GameFrame(AbstractFactory factory) {
		m_factory = factory;
	}

	public static GameFrame getInstance() {
		return m_instance;
	}

	public static boolean isInitialized() {
		return m_instance != null;
	}

	/** Chooses the implementation for an application. */
	public static void init(GameFrameSettings settings) throws GameFrameException {
		init(FACTORY_CLASS_NAMES, new Class[] { GameFrameSettings.class }, new Object[] { settings }, settings);
	}

	/** Chooses the implementation for an applet. */
	public static void init(Applet applet, GameFrameSettings settings) throws GameFrameException {
		init(APPLET_FACTORY_CLASS_NAMES, new Class[] { Applet.class, GameFrameSettings.class },
			new Object[] { applet, settings }, settings);
	}

	private static void init(String[] aClassNames, Class[] aParameterTypes, Object[] aArguments,
		GameFrameSettings settings) throws GameFrameException {
		settings.checkArguments();

		AbstractFactory best = null;
		for (int i = 0; i < aClassNames.length; i++) {
			AbstractFactory factory;
			try {
				Class factoryClass = Class.forName(aClassNames[i]);
				if (!((Boolean) factoryClass.getMethod("isRunnableOnPlatform").invoke(null)).booleanValue()) {
					continue;
				}
				factory = (AbstractFactory) factoryClass.getMethod("getInstance", aParameterTypes).invoke(null, aArguments);
			} catch (Exception notUsable) {
				continue;
			} catch (LinkageError notUsable) {
				continue;
			}
			if (best == null || factory.getSuitabilityForPlatform() > best.getSuitabilityForPlatform()) {
				if (best != null) {
					best.finalize();
				}
				best = factory;
			} else {
				factory.finalize();
			}
		}
		if (best == null || best.getSuitabilityForPlatform() <= 0) {
			if (best != null) {
				best.finalize();
			}
			throw new GameFrameException("No implementation of the GameFrame library can run on this platform.");
		}
		m_fExitWanted = false;
		m_instance = new GameFrame(best);
	}

	/** Creates the graphics engine on the given component, e.g. an applet. */
	public static GraphicsEngine createGraphicsEngine(Component component) throws GameFrameException {
		GameFrame gameFrame = getInitializedInstance();
		gameFrame.m_graphicsEngine = gameFrame.m_factory.getGraphicsEngine(component);
		return gameFrame.m_graphicsEngine;
	}

	/**
	 * Creates the engines not created yet: graphics as the settings' screen
	 * mode says, then input and sound on its display.
	 */
	public static void createAll() throws GameFrameException {
		GameFrame gameFrame = getInitializedInstance();
		gameFrame.m_graphicsEngine = gameFrame.m_factory.getGraphicsEngine();
		gameFrame.m_inputEngine = gameFrame.m_factory.getInputEngine();
		gameFrame.m_soundEngine = gameFrame.m_factory.getSoundEngine();
	}

	private static GameFrame getInitializedInstance() throws GameFrameException {
		if (m_instance == null) {
			throw new GameFrameException("GameFrame is not initialized: call GameFrame.init() first.");
		}
		return m_instance;
	}

	public static GraphicsEngine getGraphicsEngine() {
		return m_instance == null ? null : m_instance.m_graphicsEngine;
	}

	public static SoundEngine getSoundEngine() {
		return m_instance == null ? null : m_instance.m_soundEngine;
	}

	public static InputEngine getInputEngine() {
		return m_instance == null ? null : m_instance.m_inputEngine;
	}

	/** The name and description of the implementation in use. */
	public static String getDescription() {
		if (m_instance == null) {
			return "none (GameFrame is not initialized)";
		}
		return m_instance.m_factory.getName() + ": " + m_instance.m_factory.getDescription();
	}

	public static String getBuild() {
		return BUILD;
	}

	/** The library ships no icon: windows keep the system's. */
	public static Image getDefaultIcon() {
		return null;
	}

	/** The font sheet that getDefaultFont() loads, a resource beside this class. */
	public String getDefaultFontBitmapFilename() {
		return DEFAULT_FONT_BITMAP_FILENAME;
	}

	public static void setExitWanted(boolean fExitWanted) {
		m_fExitWanted = fExitWanted;
	}

	public static boolean isExitWanted() {
		return m_fExitWanted;
	}

	/** Shuts the library down and ends the program. */
	public static void exit(int iStatus) {
		if (m_instance != null) {
			m_instance.finalize();
		}
		System.exit(iStatus);
	}

	/** Shuts the library down: frees the engines and their windows. */
	public void finalize() {
		m_factory.finalize();
		m_graphicsEngine = null;
		m_soundEngine = null;
		m_inputEngine = null;
		if (m_instance == this) {
			m_instance = null;
		}
	}
}
