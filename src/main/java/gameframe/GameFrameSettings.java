package gameframe;

import gameframe.graphics.GraphicsMode;

import java.applet.Applet;

/**
 * The settings with which the library creates its engines.
 */
public class GameFrameSettings {
	public static final int SCREEN_FULLSCREEN = 0;
	public static final int SCREEN_WINDOWED = 1;
	public static final int SCREEN_COMPONENT = 2;

	private String m_strTitle = "";
	private int m_iScreenMode = SCREEN_WINDOWED;
	private GraphicsMode m_requestedGraphicsMode;
	private boolean m_fSplashScreenAllowed = true;
	private boolean m_fMsJavaAllowed = false;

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

	public boolean isSplashScreenAllowed() {
		return m_fSplashScreenAllowed;
	}

	public void setSplashScreenAllowed(boolean fAllowed) {
		m_fSplashScreenAllowed = fAllowed;
	}

	public boolean isMsJavaAllowed() {
		return m_fMsJavaAllowed;
	}

	public void parseCommandLineArgs(String[] args) {
	}

	public void setFromApplet(Applet applet) {
	}
}
