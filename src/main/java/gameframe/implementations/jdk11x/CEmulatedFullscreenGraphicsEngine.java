package gameframe.implementations.jdk11x;

import gameframe.GameFrameSettings;
import gameframe.implementations.PureJavaEmulatedFullscreenDisplay;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Emulated fullscreen for a display component: a borderless window that
 * covers the screen and holds the component, at the required resolution,
 * in its middle. The display mode is not changed.
 */
public class CEmulatedFullscreenGraphicsEngine extends PureJavaEmulatedFullscreenDisplay
{
   private static CEmulatedFullscreenGraphicsEngine mStatic_window = null;

   private Component m_display;

   private CEmulatedFullscreenGraphicsEngine(Component display, GameFrameSettings settings)
   {
      super(settings);
      m_display = display;
      int width = settings.getRequiredResolutionWidth();
      int height = settings.getRequiredResolutionHeight();
      display.setBounds((getWidth() - width) / 2, (getHeight() - height) / 2, width, height);
      add(display);
      addWindowListener(new WindowAdapter()
      {
         public void windowActivated(WindowEvent e)
         {
            m_display.requestFocus();
         }
      });
   }

   /**
    * Shows the window with the display in it, so the display is showing when
    * this returns. Later calls return it and ignore their arguments until
    * finalize().
    */
   public static CEmulatedFullscreenGraphicsEngine getInstance(Component display, GameFrameSettings settings)
   {
      if (mStatic_window == null)
      {
         mStatic_window = new CEmulatedFullscreenGraphicsEngine(display, settings);
         mStatic_window.setVisible(true);
         display.requestFocus();
      }
      return mStatic_window;
   }

   public void finalize()
   {
      remove(m_display);
      super.finalize();
      if (mStatic_window == this)
         mStatic_window = null;
   }
}
