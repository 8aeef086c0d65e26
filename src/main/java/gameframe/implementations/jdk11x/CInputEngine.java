package gameframe.implementations.jdk11x;

import gameframe.GameFrameException;
import gameframe.GameFrameSettings;

import java.awt.Component;

/**
 * The input engine of the Java 1.1 implementations: the keyboard and mouse
 * of the focus component, as the jdk12x engine reads them.
 */
public class CInputEngine extends gameframe.implementations.jdk12x.CInputEngine
{
   public CInputEngine(Component focusComponent, GameFrameSettings settings) throws GameFrameException
   {
      super(focusComponent, settings);
   }
}
