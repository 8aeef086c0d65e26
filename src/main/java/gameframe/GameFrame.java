package gameframe;

import gameframe.graphics.GraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;

/**
 * The entry point of the library: chooses the implementation that suits the
 * running VM, creates its engines and hands them out.
 */
public class GameFrame {
	private static GameFrame m_instance;
	private static boolean m_fExitWanted = false;

	private GraphicsEngine m_graphicsEngine;
	private SoundEngine m_soundEngine;
	private InputEngine m_inputEngine;

	public static GameFrame getInstance() {
		return m_instance;
	}

	public static boolean isInitialized() {
		return m_instance != null;
	}

	public static void init(GameFrameSettings settings) throws GameFrameException {
		throw new GameFrameException("GameFrame.init is not written yet");
	}

	public static void init(Applet applet, GameFrameSettings settings) throws GameFrameException {
		throw new GameFrameException("GameFrame.init is not written yet");
	}

	public static GraphicsEngine createGraphicsEngine(Component component) throws GameFrameException {
		throw new GameFrameException("GameFrame.createGraphicsEngine is not written yet");
	}

	public static void createAll() throws GameFrameException {
		throw new GameFrameException("GameFrame.createAll is not written yet");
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

	public static String getDescription() {
		return "";
	}

	public static String getBuild() {
		return "";
	}

	public static Image getDefaultIcon() {
		return null;
	}

	public String getDefaultFontBitmapFilename() {
		return "";
	}

	public static void setExitWanted(boolean fExitWanted) {
		m_fExitWanted = fExitWanted;
	}

	public static boolean isExitWanted() {
		return m_fExitWanted;
	}

	public static void exit(int iStatus) {
		if (m_instance != null) {
			m_instance.finalize();
		}
		System.exit(iStatus);
	}

	public void finalize() {
		m_instance = null;
	}
}
