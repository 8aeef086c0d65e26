package gameframe.implementations;

import gameframe.GameFrame;
import gameframe.GameFrameSettings;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Fullscreen without a display mode change: a borderless window that covers
 * the whole screen. It is the display itself, or hosts one (see
 * jdk11x.CEmulatedFullscreenGraphicsEngine). Closing it asks GameFrame to
 * exit.
 */
public class PureJavaEmulatedFullscreenDisplay extends Frame implements Finalizable
{
   private static PureJavaEmulatedFullscreenDisplay mStatic_display = null;

   protected PureJavaEmulatedFullscreenDisplay(GameFrameSettings settings)
   {
      super(settings.getTitle());
      setUndecorated(true);
      setBackground(Color.black);
      setLayout(null);
      Image icon = GameFrame.getDefaultIcon();
      if (icon != null)
         setIconImage(icon);
      setBounds(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            GameFrame.setExitWanted(true);
         }
      });
   }

   /** Shows the display; later calls return it and ignore their settings until finalize(). */
   public static PureJavaEmulatedFullscreenDisplay getInstance(GameFrameSettings settings)
   {
      if (mStatic_display == null)
      {
         mStatic_display = new PureJavaEmulatedFullscreenDisplay(settings);
         mStatic_display.setVisible(true);
         mStatic_display.requestFocus();
      }
      return mStatic_display;
   }

   /** The engine draws all output; AWT repaints would only erase it. */
   public void paint(Graphics g)
   {
   }

   public void update(Graphics g)
   {
   }

   public void finalize()
   {
      setVisible(false);
      dispose();
      if (mStatic_display == this)
         mStatic_display = null;
   }
}
