package gameframe.implementations.jdk11x;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;
import gameframe.implementations.Finalizable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window of windowed mode: a frame titled from the settings that holds
 * the display component at the required resolution. Closing it asks
 * GameFrame to exit.
 */
public class CWindowedGraphicsEngine extends Frame implements Finalizable
{
   private static CWindowedGraphicsEngine mStatic_window = null;

   private Component m_display;

   private CWindowedGraphicsEngine(Component display, GameFrameSettings settings)
   {
      super(settings.getTitle());
      m_display = display;
      Image icon = GameFrame.getDefaultIcon();
      if (icon != null)
         setIconImage(icon);
      setResizable(false);
      display.setPreferredSize(new Dimension(settings.getRequiredResolutionWidth(),
                                             settings.getRequiredResolutionHeight()));
      add(display, BorderLayout.CENTER);
      pack();
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            GameFrame.setExitWanted(true);
         }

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
   public static CWindowedGraphicsEngine getInstance(Component display, GameFrameSettings settings)
   {
      if (mStatic_window == null)
      {
         mStatic_window = new CWindowedGraphicsEngine(display, settings);
         mStatic_window.setVisible(true);
         display.requestFocus();
      }
      return mStatic_window;
   }

   public void finalize()
   {
      remove(m_display);
      setVisible(false);
      dispose();
      if (mStatic_window == this)
         mStatic_window = null;
   }
}
