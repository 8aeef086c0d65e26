package gameframe.core;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.SettingsException;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Base class for GameFrame games that run either as an Applet or as an
 * Application. It consolidates settings and command line parsing, checks that
 * the GF4J library is installed, and runs the game in its own thread.
 */
public abstract class ApplicationAppletBase extends Applet implements Runnable {
	private String m_strTitle;

	/** Instance of applet's main thread. */
	protected Thread m_thread;

	/** Determines whether or not this class is an Applet or Application. */
	protected boolean m_fApplet = true;

	/** Determines whether or not this Applet/Application is initialized. */
	protected boolean m_fInitialized = false;

	/** Does the main engine loop run? */
	protected boolean m_fRunning = true;

	/** Command line arguments. */
	protected String[] m_args;

	/**
	 * Stops Applet.
	 */
	@Override
	public void stop() {
		// Signals both the local loop flag and GameFrame to exit, then spins until the engine
		// thread ends. This lets start create a new thread afterwards.
		m_fRunning = false;
		GameFrame.setExitWanted(true);

		if (m_thread != null) {
			while (m_thread.isAlive()) {
				Thread.yield();

			}
		}
		m_thread = null;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Abstract Methods
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets library settings for the current running Application. Settings can
	 * still be overridden using command line.
	 * 
	 * @param settings
	 *            GF Settings object.
	 */
	protected abstract void setSettings(GameFrameSettings settings);

	/**
	 * @param args
	 *            Command Line Arguments.
	 */
	public ApplicationAppletBase(String[] args) {
		super();
		m_args = args;
		m_fApplet = false;
	}

	/**
	 * Normal Applet constructor.
	 */
	public ApplicationAppletBase() {
		super();
		m_args = null;
		m_fApplet = true;
	}

	/**
	 * Paints Applet if not yet initialized.
	 * 
	 * @param grfx Graphics object to use.
	 */
	@Override
	public void paint(Graphics grfx) {
		// Draws only while not initialized: before a successful init, or after destroy resets the
		// flag.
		if (!m_fInitialized) {
			grfx.setColor(Color.black);
			Dimension size = getSize();
			grfx.drawRect(0, 0, size.width, size.height);

			grfx.setColor(Color.green);
			grfx.drawString("Finished Running " + m_strTitle, 5, 20);
		}
	}

	/**
	 * This is to be overridden by an abstract extending class. This is the
	 * specific game implementation for this Application or Applet.
	 */
	protected abstract void gameMain();

	/**
	 * Destroys an Applet by closing GF4J properly.
	 */
	@Override
	public void destroy() {
		// Applets only shut GameFrame down and repaint the finished message. Applications end the
		// whole process.
		if (m_fApplet) {
			if (GameFrame.isInitialized()) {
				GameFrame.getInstance().finalize();
				m_fInitialized = false;

				setBackground(Color.black);
				repaint();
			}
		} else {
			GameFrame.exit(0);
		}
	}

	public static void main(String[] args) {
	}

	/**
	 * Called to check for Applet status.
	 * 
	 * @return <b>true</b> if Applet, <b>false</b> if normal program.
	 */
	protected boolean isApplet() {
		return (m_fApplet);
	}

	/**
	 * Checks that the GF4J library is installed.
	 */
	private boolean checkLibrary() {
		/*
		 * Test for GF4J, if not installed: write error, and terminate engine.
		 */
		String strNoLibraryMessage = "You need to have the GameFrame for Java\n";
		strNoLibraryMessage = strNoLibraryMessage
		+ "(GF4J) library installed in order to use this\n";
		strNoLibraryMessage = strNoLibraryMessage
		+ "program. The GF4J library can be gotten from:\n";
		strNoLibraryMessage = strNoLibraryMessage
		+ "http://downloads.example/gf4j";

		try {
			GameFrame.getBuild();
			return true;
		} catch (Error anyError) {
			printToConsole(strNoLibraryMessage);
		} catch (Exception anyException) {
			printToConsole(strNoLibraryMessage);
		}

		return false;
	}

	/**
	 * Starts Applet's main engine thread.
	 */
	@Override
	public void start() {
		if ((m_thread == null) && (m_fInitialized)) {
			m_fRunning = true;
			m_thread = new Thread(this);
			m_thread.start();
		}
	}

	/**
	 * GameFrame's engine thread. Starts gameMain() and finalizes Applet or
	 * ends program on closing.
	 */
	public void run() {
		// destroy runs on the engine thread once gameMain returns, finalizing the applet or
		// exiting the program.
		gameMain();
		destroy();
	}

	/**
	 * Initializes Applet.
	 */
	@Override
	public void init() {
		// Every early return leaves m_fInitialized false, so start never launches the engine
		// thread and paint shows the message.
		if (m_fInitialized) {
			return;
		}

		/* Run check for libraries: */
		if (!checkLibrary()) {
			return;
		}

		GameFrameSettings gameFrameSettings = new GameFrameSettings();
		// Subclass defaults are applied first so that command line or applet parameters can
		// override them.
		setSettings(gameFrameSettings);
		m_strTitle = gameFrameSettings.getTitle();

		/* Command line settings override class defaults */
		if (m_args != null) {
			gameFrameSettings.parseCommandLineArgs(m_args);
		} else if (m_fApplet) {
			gameFrameSettings.setFromApplet(this);
		}

		/* Try to create GF4J */
		try {
			if (m_fApplet) {
				GameFrame.init(this, gameFrameSettings);
				// Layout is cleared before the applet itself is handed over as the display
				// component.
				if (gameFrameSettings.getScreenMode() == GameFrameSettings.SCREEN_COMPONENT) 				{
					printToConsole("Screen mode is component, setting applet as component display.");
					setLayout(null);
					GameFrame.createGraphicsEngine(this);
				}
			} else {
				// An application has no applet component to draw into, so component mode falls
				// back to windowed.
				if (gameFrameSettings.getScreenMode() == GameFrameSettings.SCREEN_COMPONENT) 				{
					gameFrameSettings
					.setScreenMode(GameFrameSettings.SCREEN_WINDOWED);
					printToConsole("Screen mode is component, forcing windowed.");
				}
				GameFrame.init(gameFrameSettings);
			}
			GameFrame.createAll();
		} catch (SettingsException error) {
			printToConsole("Error in GF4J creation:\n" + error.getMessage());
			return;
		} catch (GameFrameException frameError) 			{
			printToConsole("" + frameError.getMessage());
			return;
		}

		printToConsole("Using Library Implementation:\n"
				+ GameFrame.getDescription());

		m_fInitialized = true;
	}

	/**
	 * Prints correct message to console window.
	 * 
	 * @param strText
	 *            The message to be printed.
	 */
	protected void printToConsole(String strText) {
		System.err.println(strText);
	}
}
