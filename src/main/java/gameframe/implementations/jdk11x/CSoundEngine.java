package gameframe.implementations.jdk11x;

import gameframe.GameFrameSettings;

import java.awt.Component;

/**
 * The sound engine of the Java 1.1 applet implementation: the jdk12x engine,
 * which plays through the VM's own audio device.
 */
public class CSoundEngine extends gameframe.implementations.jdk12x.CSoundEngine
{
   public CSoundEngine(Component focusComponent, GameFrameSettings settings)
   {
      super(focusComponent, settings);
   }
}
