package gameframe;

import gameframe.graphics.GraphicsMode;

import java.applet.Applet;
import java.util.Vector;

/**
 * The settings with which the library creates its engines.
 *
 * <p>Command line options (applet parameters take the same names without
 * the dash; a flag parameter is set with the value "true"):
 * <pre>
 *   -fullscreen           screen mode SCREEN_FULLSCREEN
 *   -windowed             screen mode SCREEN_WINDOWED
 *   -component            screen mode SCREEN_COMPONENT (applets)
 *   -resolution WxH       the requested resolution, e.g. 1024x768
 *   -bitdepth N           the requested bit depth in fullscreen, 0 = any
 *   -refresh N            the requested refresh rate in fullscreen, 0 = any
 *   -title TEXT           the window title
 *   -msjava               allows the Microsoft VM implementation
 * </pre>
 * A malformed value is reported by {@link GameFrame#init} as a
 * SettingsException, since the parsing methods are called outside the
 * caller's error handling.
 */
public class GameFrameSettings {
	public static final int SCREEN_FULLSCREEN = 0;
	public static final int SCREEN_WINDOWED = 1;
	public static final int SCREEN_COMPONENT = 2;

	/** The resolution used when none is requested. */
	public static final int DEFAULT_WIDTH = 640;
	public static final int DEFAULT_HEIGHT = 480;

	private static final String[] FLAG_OPTIONS = { "fullscreen", "windowed", "component", "msjava" };
	private static final String[] VALUE_OPTIONS = { "resolution", "bitdepth", "refresh", "title" };

	private String m_strTitle = "";
	private int m_iScreenMode = SCREEN_WINDOWED;
	private GraphicsMode m_requestedGraphicsMode;
	private boolean m_fMsJavaAllowed = false;
	private SettingsException m_argumentError;

	public String getTitle() {
		return m_strTitle;
	}

	public void setTitle(String strTitle) {
		m_strTitle = strTitle;
	}

	public int getScreenMode() {
		return m_iScreenMode;
	}

	public void setScreenMode(int iScreenMode) {
		m_iScreenMode = iScreenMode;
	}

	public GraphicsMode getRequestedGraphicsMode() {
		return m_requestedGraphicsMode;
	}

	public void setRequestedGraphicsMode(GraphicsMode mode) {
		m_requestedGraphicsMode = mode;
	}

	/** The width of the display the game draws on: the requested one, else DEFAULT_WIDTH. */
	public int getRequiredResolutionWidth() {
		return m_requestedGraphicsMode == null ? DEFAULT_WIDTH : m_requestedGraphicsMode.getWidth();
	}

	public int getRequiredResolutionHeight() {
		return m_requestedGraphicsMode == null ? DEFAULT_HEIGHT : m_requestedGraphicsMode.getHeight();
	}

	/** The requested bit depth; 0 means the current one. */
	public int getRequestedBitdepth() {
		return m_requestedGraphicsMode == null ? 0 : m_requestedGraphicsMode.getBitDepth();
	}

	/** The requested refresh rate; 0 means the adapter's default. */
	public int getRequestedRefreshRate() {
		return m_requestedGraphicsMode == null ? 0 : m_requestedGraphicsMode.getRefreshRate();
	}

	/** Nothing in the framework shows a splash screen, so the choice isn't kept. */
	public void setSplashScreenAllowed(boolean fAllowed) {
	}

	/** False unless asked for: the Microsoft VM implementation is used only when allowed. */
	public boolean isMsJavaAllowed() {
		return m_fMsJavaAllowed;
	}

	/**
	 * Overrides the settings with the command line options listed above.
	 * Unknown arguments are left to the program; the first malformed value
	 * is kept and thrown by GameFrame.init.
	 */
	public void parseCommandLineArgs(String[] args) {
		try {
			for (int i = 0; i < args.length; i++) {
				String strOption = args[i];
				if (strOption.equals("-fullscreen")) {
					m_iScreenMode = SCREEN_FULLSCREEN;
				} else if (strOption.equals("-windowed")) {
					m_iScreenMode = SCREEN_WINDOWED;
				} else if (strOption.equals("-component")) {
					m_iScreenMode = SCREEN_COMPONENT;
				} else if (strOption.equals("-msjava")) {
					m_fMsJavaAllowed = true;
				} else if (strOption.equals("-title")) {
					m_strTitle = getValue(args, ++i, strOption);
				} else if (strOption.equals("-resolution")) {
					String strValue = getValue(args, ++i, strOption);
					int iSeparator = strValue.indexOf('x');
					if (iSeparator < 0) {
						throw new SettingsException("The value of -resolution must be WIDTHxHEIGHT, not " + strValue);
					}
					m_requestedGraphicsMode = new GraphicsMode(
						parseNumber(strValue.substring(0, iSeparator), strOption),
						parseNumber(strValue.substring(iSeparator + 1), strOption),
						getRequestedBitdepth(), getRequestedRefreshRate());
				} else if (strOption.equals("-bitdepth")) {
					m_requestedGraphicsMode = new GraphicsMode(getRequiredResolutionWidth(),
						getRequiredResolutionHeight(), parseNumber(getValue(args, ++i, strOption), strOption),
						getRequestedRefreshRate());
				} else if (strOption.equals("-refresh")) {
					m_requestedGraphicsMode = new GraphicsMode(getRequiredResolutionWidth(),
						getRequiredResolutionHeight(), getRequestedBitdepth(),
						parseNumber(getValue(args, ++i, strOption), strOption));
				}
			}
		} catch (SettingsException error) {
			if (m_argumentError == null) {
				m_argumentError = error;
			}
		}
	}

	/** Overrides the settings with the applet parameters named like the options. */
	public void setFromApplet(Applet applet) {
		Vector args = new Vector();
		for (int i = 0; i < FLAG_OPTIONS.length; i++) {
			if ("true".equalsIgnoreCase(applet.getParameter(FLAG_OPTIONS[i]))) {
				args.addElement("-" + FLAG_OPTIONS[i]);
			}
		}
		for (int i = 0; i < VALUE_OPTIONS.length; i++) {
			String strValue = applet.getParameter(VALUE_OPTIONS[i]);
			if (strValue != null) {
				args.addElement("-" + VALUE_OPTIONS[i]);
				args.addElement(strValue);
			}
		}
		String[] aArgs = new String[args.size()];
		args.copyInto(aArgs);
		parseCommandLineArgs(aArgs);
	}

	/** Throws the first malformed option value that was parsed, if any. */
	void checkArguments() throws SettingsException {
		if (m_argumentError != null) {
			throw m_argumentError;
		}
	}

	private static String getValue(String[] args, int i, String strOption) throws SettingsException {
		if (i >= args.length) {
			throw new SettingsException("The option " + strOption + " needs a value.");
		}
		return args[i];
	}

	private static int parseNumber(String strValue, String strOption) throws SettingsException {
		try {
			int iValue = Integer.parseInt(strValue.trim());
			if (iValue >= 0) {
				return iValue;
			}
		} catch (NumberFormatException error) {
		}
		throw new SettingsException("The value of " + strOption + " must be a number of 0 or more, not " + strValue);
	}
}
