package gameframe.implementations.jdk14x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsEngine;
import gameframe.graphics.GraphicsMode;
import gameframe.implementations.AbstractFactory;
import gameframe.implementations.PureJavaEmulatedFullscreenDisplay;
import gameframe.implementations.jdk11x.CWindowedGraphicsEngine;
import gameframe.implementations.jdk13x.CJavaSoundEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

/**
 * Factory for Java 1.4 VMs. It builds graphics, sound and input engines from one shared settings
 * object and keeps at most one instance at a time.
 */
public class CFactory extends AbstractFactory
{
    private static CFactory mStatic_engineFactory = null;

    private GraphicsMode[] m_fullscreenModes = null;


    // PRIVATE CONSTRUCTOR FOR FACTORY
    private CFactory(GameFrameSettings o_settings)
    {
        super(o_settings,
              "Java 2 1.4-beta3",
              "Library implementation for Java 1.4-beta3 JVMs.");
    }


     /** Get an instance of this factory.
      * @param o_settings The settings to be used for this instance.
      */
     static public CFactory getInstance(GameFrameSettings o_settings)
     {
         // Settings are used only on the first call. Later calls return the existing factory and
         // ignore their argument until finalize() clears it.
         if(mStatic_engineFactory == null)
             mStatic_engineFactory = new CFactory(o_settings);

         return mStatic_engineFactory;
     }


    // OVERRIDDEN FUNCTIONS FROM ABSTRACTFACTORY

     /** @return The suitability of this factory for a specific platform. */
    public int getSuitabilityForPlatform()
    {
        // get the running platform
        if(AbstractFactory.getCurrentVMVersion() == AbstractFactory.VM_VERSION_1_4)
            return 2;

        // Zero means unsuitable. Any VM other than 1.4 rates this factory as unusable, while 1.4
        // rates it as 2.
        return 0;
    }

    /** @return True iff this factory can run on the current platform. */
    public static boolean isRunnableOnPlatform()
    {
        // get the running platform
        if(AbstractFactory.getCurrentVMVersion() == AbstractFactory.VM_VERSION_1_4)
            return true;

        return false;
    }


    /** @return The GraphicsMode objects that represent the different resolutions.
     * If no supported resolutions could be found, the method should return null. */
    public GraphicsMode[] getSupportedResolutions() {
        // The result is cached only when at least one mode survives the filter. A null result is
        // not cached, so the device is queried again on the next call.
        if (m_fullscreenModes == null) {
            GraphicsDevice gd = GraphicsEnvironment
                    .getLocalGraphicsEnvironment().getDefaultScreenDevice();
            DisplayMode[] fsModes = gd.getDisplayModes();
            // Without fullscreen support, or with no display modes, the method returns null.
            if (gd.isFullScreenSupported() && fsModes.length >= 1) {
                Vector modes = new Vector(fsModes.length);
                for (int c = 0; c < fsModes.length; c++) {
                    int width = fsModes[c].getWidth();
                    int height = fsModes[c].getHeight();

                    int bitDepth = 0;
                    int refreshRate = 0;
                    // A device that reports multiple bit depths, or an unknown refresh rate, gets
                    // 0 for that value. The bit-depth check below then decides whether the mode is
                    // kept.
                    if (fsModes[c].getBitDepth() != DisplayMode.BIT_DEPTH_MULTI)
                        bitDepth = fsModes[c].getBitDepth();
                    if (fsModes[c].getRefreshRate() != DisplayMode.REFRESH_RATE_UNKNOWN)
                        refreshRate = fsModes[c].getRefreshRate();

                    // Modes whose bit depth is rejected are left out, including those mapped to 0
                    // above when the validity check refuses 0.
                    if (GraphicsMode.isValidActualBitDepthValue(bitDepth))
                        modes.addElement(new GraphicsMode(width, height,
                                bitDepth, refreshRate));
                }

                // Every mode was filtered out, so the method returns null as documented above.
                if (modes.size() < 1)
                    return null;

                GraphicsMode[] returnModes = new GraphicsMode[modes.size()];
                modes.copyInto(returnModes);
                m_fullscreenModes = returnModes;
            }
        }

        return m_fullscreenModes;
    }


    /** Create an instance of a graphics engine that draws on the given component.
     * Blocks until the component is showing.
     * @param o_parentComponent The component the new engine should draw on.
     * @return An instance of a graphics engine that can only draw output to the component.
     */
    protected GraphicsEngine createGraphicsEngine(Component o_parentComponent)
    throws Throwable
    {
        // wait for the component to show up
        while(!o_parentComponent.isShowing())
        {
            // Polls every 10 ms. Interrupts are swallowed, so this never returns if the component
            // is never shown.
            try {
                Thread.currentThread().sleep(10);
            }
            catch(InterruptedException e) {}
        }

        // return the windowed graphics engine.
        return new CGraphicsEngine(o_parentComponent, m_settings);
    }


    /** Create an instance of a graphics engine for the factory.
     * A parent component will be internally created by the factory.
     * @return An instance of a graphics engine that can only draw
     * output to the component.
     */
    protected GraphicsEngine createGraphicsEngine()
    throws Throwable
    {
        // static gateway to decide which engine to return
        switch(m_settings.getScreenMode())
        {
            // Screen mode 0 selects the fullscreen engine. Any value other than 0 or 1 falls
            // through to the exception below.
            case 0:
            {
                // create the cfullscreengraphicsengine directly
                CFullscreenGraphicsEngine instance =
                        CFullscreenGraphicsEngine.getInstance(m_settings);

                addFinalizable(instance);
                return instance;
            }
            case 1:
            {
                // create a new canvas and pass it on to the getengine method for windowed mode
                Canvas o_windowComponent = new Canvas();
                // The windowed engine is registered for finalization on the same canvas. The
                // caller receives a separate CGraphicsEngine wrapping that canvas.
                addFinalizable(CWindowedGraphicsEngine.getInstance(o_windowComponent, m_settings));

                return new CGraphicsEngine(o_windowComponent, m_settings);
            }
        }

        // if we reach here, we didn't find a graphics engine to create
        // throw a general exception
        throw new Exception("Couldn't create graphics engine");
    }


     /** Wrapper to create an emulated fullscreen mode. */
     private GraphicsEngine getEmulatedFullscreen()
     throws Throwable
     {
        // create an instance of the PureJavaEmulatedFullscreenDisplay singleton.
        PureJavaEmulatedFullscreenDisplay
            p_canvas = PureJavaEmulatedFullscreenDisplay.getInstance(m_settings);

         // register the window with the factory as something it should terminate
         addFinalizable(p_canvas);

         // wait for the canvas to show up before returning a game frame.
         while(!p_canvas.isShowing())
         {
             try {
                 Thread.currentThread().sleep(10);
             }
             catch(InterruptedException o_ex) {}
         }

         // return the new graphics engine.
         return new CGraphicsEngine(p_canvas, m_settings);
     }


    /** @return A sound engine for this factory and platform.
     * @throws GameFrameException If a fatal error occured while
     * initializing the sound engine.
     */
    protected SoundEngine createSoundEngine(Component o_parentComponent)
    throws GameFrameException
    {
        // the implementation is the same as for JDK1.3
        return new CJavaSoundEngine(o_parentComponent, m_settings);
    }


    /** @return An input engine for this factory and platform. */
    protected InputEngine createInputEngine(Component o_parentComponent)
    throws GameFrameException
    {
        return new CInputEngine(o_parentComponent, m_settings);
    }


    /** Clears references to this instance and to contained components/devices. */
    public void finalize()
    {
        super.finalize();
        // Clearing the static reference lets the next getInstance() build a fresh factory with new
        // settings.
        mStatic_engineFactory = null;
    }
}
