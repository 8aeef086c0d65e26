package gameframe.implementations.jdk12x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;
import gameframe.graphics.GraphicsEngine;
import gameframe.implementations.AbstractFactory;
import gameframe.implementations.jdk11x.CEmulatedFullscreenGraphicsEngine;
import gameframe.implementations.jdk11x.CWindowedGraphicsEngine;
import gameframe.input.InputEngine;
import gameframe.sound.SoundEngine;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;

// Factory for JDK 1.2.x-specific engines

public class CFactory extends AbstractFactory
{
    // Singleton implementation
    private static CFactory mStatic_engineFactory;




    // Private constructor: singleton enforcing
    private CFactory( GameFrameSettings settings )
    {
        // Private: instances come only from getInstance().
        super( settings, "Java 2 1.2", "Library implementation for Java 1.2.x JVMs." );
    }


    // Singleton instance getter: singleton enforcing
    public static CFactory getInstance( GameFrameSettings settings )
    {
        // Created on the first call. Settings passed to later calls are ignored, and the first
        // instance is returned.
        if( mStatic_engineFactory == null )
        {
            mStatic_engineFactory = new CFactory( settings );
        }
        return mStatic_engineFactory;
    }



    // Suitability for platform
    public int getSuitabilityForPlatform()
    {
        VMVersion version = getCurrentVMVersion();

        // Rating: 2 on a 1.2 VM, 1 on 1.3 or 1.4, and 0 on anything else.
        if( version == VM_VERSION_1_2 )
        {
            // Best match
            return 2;
        }
        else if( version == VM_VERSION_1_3 )
        {
            // Usable, but not the best match
            return 1;
        }
        else if( version == VM_VERSION_1_4 )
        {
            // Usable, but not the best match
            return 1;
        }
        else
        {
            // Cannot be used
            return 0;
        }
    }


    // Checks that j2se 1.2 can run into current platform
    public static boolean isRunnableOnPlatform()
    {
        // Accepts the same VM versions that getSuitabilityForPlatform() rates above 0. It also
        // rejects palette-based desktops.
        VMVersion version = getCurrentVMVersion();

        // Version must be 1.2, 1.3 or 1.4
        if( (version == VM_VERSION_1_2) || (version == VM_VERSION_1_3) || (version == VM_VERSION_1_4) )
        {
            // Desktop must not be palette-based (must not use IndexColorModel)
            if( Toolkit.getDefaultToolkit().getColorModel() instanceof IndexColorModel )
            {
                // JDK 1.2.x cannot run under 256 color modes
                System.err.println( "JDK 1.2.x implementation can only run under 16-bit, 24-bit or 32-bit desktop screen modes." );
                // The reason is printed to stderr before refusing.
                return false;
            }
            else
            {
                // Nice desktop
                return true;
            }
        }
        else
        {
            // This JVM cannot run a library made with JDK 1.2.x
            return false;
        }
    }



    // Method to create a graphics engine over a normal extendable component (even a window) - always windowed
    protected GraphicsEngine createGraphicsEngine( Component target ) throws Throwable
    {
        // Wait until the component is showing
        while( target.isShowing() == false )
        {
            // Spin-sleep for a cheap delay
            try { java.lang.Thread.currentThread().sleep( 10 ); } catch( InterruptedException e ) {}
        }

        // Create graphics engine
        return new CGraphicsEngine( target, m_settings );
    }


    // Method to create a graphics engine in fullscreen or windowed mode
    protected GraphicsEngine createGraphicsEngine() throws Throwable
    {
        // The canvas must be showing before CGraphicsEngine is built. The loop below polls for
        // that every 10 ms.
        Canvas displayCanvas = new Canvas();

        // Wrap the display canvas according to the screen mode
        switch( m_settings.getScreenMode() )
        {
            // Mode 0: emulated fullscreen around the canvas.
            case 0:
                // Wrap canvas with fullscreen support
                CEmulatedFullscreenGraphicsEngine fullscreenDecorator = CEmulatedFullscreenGraphicsEngine.getInstance( displayCanvas, m_settings );

                // Add finalization support to factory
                addFinalizable( fullscreenDecorator );
                // Registered so the factory's finalization also reaches the wrapper.
                break;
            // Mode 1: windowed wrapper around the canvas.
            case 1:
                // Wrap canvas to get to a windowed support
                CWindowedGraphicsEngine windowDecorator = CWindowedGraphicsEngine.getInstance( displayCanvas, m_settings );

                // Add finalization support to factory
                addFinalizable( windowDecorator );
                break;
            // Any other mode adds no wrapper and registers nothing for finalization.
            default:
                // No other modes supported
        }

        // Wait until the canvas is showing
        while( displayCanvas.isShowing() == false )
        {
            // Spin-sleep for a cheap delay
            try { java.lang.Thread.currentThread().sleep( 10 ); } catch( InterruptedException e ) {}
        }

        // Actual creation of graphics engine
        CGraphicsEngine grfxEngine = new CGraphicsEngine( displayCanvas, m_settings );

        // Return graphics engine
        return grfxEngine;
    }


    // Method to create a sound engine
    protected SoundEngine createSoundEngine( Component component ) throws GameFrameException
    {
        // The sound engine is bound to the same component passed by the caller.
        return new CSoundEngine( component, m_settings );
    }

    // Method to create an input engine
    protected InputEngine createInputEngine( Component component ) throws GameFrameException
    {
        // Keyboard and mouse listen for events from this component only.
        return new CInputEngine( component, m_settings );
    }



    // Garbage collection
    public void finalize()
    {
        // Call mother class method for finalization
        super.finalize();

        // Flag
        mStatic_engineFactory = null;
    }
}
