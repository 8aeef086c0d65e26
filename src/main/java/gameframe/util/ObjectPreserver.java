package gameframe.util;

import java.util.Vector;

/*
 * Keeps objects reachable from a waiting thread so that the garbage
 * collector does not reclaim them.
 */
public class ObjectPreserver
implements Runnable {

  /**
   * Loading this class builds the singleton, whose constructor starts the waiting thread.
   */
  private static ObjectPreserver mStatic_singletonInstance =
     new ObjectPreserver();
  /**
   * Objects held here stay reachable as long as the class does, which the waiting thread keeps
   * loaded.
   */
  private static Vector          mStatic_protectedSet = new Vector(10,10);

// public methods:

  /**
   *  Wakes the waiting preserver thread so that run() can return.
   *
   */
  public synchronized void stop() {
    // The notify wakes run(), so its thread ends; the static set still holds its objects.
    notify();
  }

  /**
   *  Returns the class name, and all the objects it is
   *  explicitly protecting.
   *
   */
  public String toString() {
    StringBuffer strBuffer = new StringBuffer(getClass().getName() + 
                                              ". Protects singleton " +
                                              "objects from GC.\n");
    if (mStatic_protectedSet.size() > 0) {
      strBuffer.append("  Currently contains following objects: ");
      for (int i=0; i<mStatic_protectedSet.size(); i++) {
        strBuffer.append("  " +
                         mStatic_protectedSet.elementAt(i).toString());
      }
    } else {
      strBuffer.append("  Currently contains no objects.");
    }
    return strBuffer.toString();
  }

// private methods to satisfy the singleton pattern:

  private ObjectPreserver() {
    (new Thread(this)).start();
  }

  //
  // static public methods:
  //

  /**
   *  Removes object from the ObjectPreserver's internal list
   */
   static public void unpreserveObject(Object object) {
     mStatic_protectedSet.removeElement(object);
   }

  /**
   *  Protects object from the GC.
   */
  static public void preserveObject(Object object) {
    mStatic_protectedSet.addElement(object);
  }

  //
  // Implementation of the Runnable Interface:
  //
  /**
   *  Starts the objects 'waiting' mode, and protects it for
   *  probably the rest of it's natural life.
   *
   */ 
  public void run() {
    Thread.currentThread().setName("ObjectPreserverThread");
    synchronized(this) {
      try {
        // Waits on the instance until stop() is called; an interrupt ends the wait as well.
        wait();
      } catch (InterruptedException e) {
      }
    } 
  }
}
