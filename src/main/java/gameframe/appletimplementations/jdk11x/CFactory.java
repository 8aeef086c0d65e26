/*
 * Builds the AWT 1.1 graphics, input and sound engines for applets, shared through one static
 * instance that getInstance creates on first use and finalize clears. For graphics it makes a
 * fresh Canvas and, depending on the screen mode, hands it to a fullscreen or windowed decorator
 * that is registered with addFinalizable. It then polls until the component is on screen before
 * building the CGraphicsEngine.
 */
package gameframe.appletimplementations.jdk11x;

import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsEngine;
import gameframe.implementations.AbstractFactory;
import gameframe.implementations.jdk11x.CEmulatedFullscreenGraphicsEngine;
import gameframe.implementations.jdk11x.CGraphicsEngine;
import gameframe.implementations.jdk11x.CInputEngine;
import gameframe.implementations.jdk11x.CSoundEngine;
import gameframe.implementations.jdk11x.CWindowedGraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Component;

/**
 * Implementation of the AWT 1.1 Engine Factory for Applets.
 */
public class CFactory extends AbstractFactory {
	/** Parent applet. */
	private Applet m_applet;

	/**
	 * Shared instance, null until the first getInstance call and again after finalize.
	 */
	private static CFactory mStatic_engineFactory = null;

	protected GraphicsEngine createGraphicsEngine(Component display)
	throws Throwable {
		// Polls every 10 ms with no time limit. An interruption is ignored and the wait continues.
		while (!(display.isShowing())) {
			try {
				Thread.currentThread().sleep(10);
			} catch (InterruptedException ie) {
			}
		}
		return new CGraphicsEngine(display, m_settings);
	}

	protected GraphicsEngine createGraphicsEngine() throws Throwable {
		/*
		 * Force 1.1.x Applets to be Component using Canvas
		 */
		Canvas displayCanvas = new Canvas();
		CGraphicsEngine grfxEngine = null;

		// In SCREEN_COMPONENT mode no decorator receives the canvas.
		switch (m_settings.getScreenMode()) {
		case GameFrameSettings.SCREEN_FULLSCREEN:
			CEmulatedFullscreenGraphicsEngine fullscreenDecorator = CEmulatedFullscreenGraphicsEngine
			.getInstance(displayCanvas, m_settings);
			addFinalizable(fullscreenDecorator);
			break;
		case GameFrameSettings.SCREEN_WINDOWED:
			CWindowedGraphicsEngine windowDecorator = CWindowedGraphicsEngine
			.getInstance(displayCanvas, m_settings);
			addFinalizable(windowDecorator);
			break;
		case GameFrameSettings.SCREEN_COMPONENT:
			break;
		}

		// CGraphicsEngine is built only once the canvas is showing.
		while (!(displayCanvas.isShowing())) {
			try {
				Thread.currentThread().sleep(10);
			} catch (InterruptedException ie) {
			}
		}

		grfxEngine = new CGraphicsEngine(displayCanvas, m_settings);
		return grfxEngine;
	}

	/**
	 * Creates a CFactory for this Applet & Settings combination.
	 * 
	 * @param applet
	 *            Parent applet.
	 * @param settings
	 *            Settings object.
	 */
	private CFactory(GameFrameSettings settings, Applet applet) {
		// The m_settings that the create methods read is inherited, not declared in this class.
		super(
				settings,
				"Java 1.1 Applet",
		"Library implementation suited for Java 1.1.x Applet JVMs");

		m_applet = applet;
	}

	protected InputEngine createInputEngine(Component component)
	throws Throwable {
		return new CInputEngine(component, m_settings);
	}

	public static boolean isRunnableOnPlatform() {
		return true;
	}

	/**
	 * Constant score of 2, whatever platform is running.
	 */
	public int getSuitabilityForPlatform() {
		return 2;
	}

	protected SoundEngine createSoundEngine(Component component)
	throws Throwable {
		return new CSoundEngine(component, m_settings);
	}

	/**
	 * Finalizes this CFactory.
	 */
	@Override
	public synchronized void finalize() {
		super.finalize();
		// Clearing the shared reference lets the next getInstance build a new factory.
		mStatic_engineFactory = null;
		m_applet = null;
	}

	/**
	 * Gets the shared CFactory instance, creating it for the given Applet &
	 * Settings on first use.
	 * 
	 * @param applet
	 *            Parent applet.
	 * @param settings
	 *            Settings object.
	 */
	public static CFactory getInstance(Applet applet,
			GameFrameSettings settings) {

		// While an instance exists, later calls ignore their applet and settings arguments.
		if (mStatic_engineFactory == null) {
			mStatic_engineFactory = new CFactory(settings, applet);
		}

		return mStatic_engineFactory;
	}
}
