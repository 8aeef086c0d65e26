/*
 * Maps numbered game and interface events to preloaded sound clips and plays them through one
 * shared instance built by create. Each event belongs to a sound class whose volume both scales
 * its clip and, at zero, mutes it outright. The static PlaySound, getClassVolume and
 * setClassVolume calls forward to that instance, and they do nothing (or report 0) until create
 * has succeeded, so callers need no null checks.
 */
package syvatra;

/**
  * SoundSystem wraps up all of the details of playing sounds in the 
  * FA Client.  It provides several constants to simplify the loading of
  * the contents of the actual client.  This class is implemented as 
  * a singleton since our needs are very simple.
  */
public class SoundSystem 
{
  /**
   * Event ids index iEvents, and KMaxSoundEvents is one past the last id and sizes that array, so
   * a new event needs an id below it and the bound raised.
   */
  public static final int KEventMouseOverButton    = 0;
  public static final int KEventMouseClickButton   = 1;
  public static final int KEventTankMove           = 2;
  public static final int KEventTankShoot          = 3;
  public static final int KEventMineHit            = 4;
  public static final int KEventRadiationHit       = 5;
  public static final int KEventLaserShoot         = 6;
  public static final int KEventSplash             = 7;
  public static final int KEventSeeker             = 8;
  public static final int KEventNukeFly            = 9;
  public static final int KEventExplosion          = 10;
  public static final int KEventResupply           = 11;
  public static final int KMaxSoundEvents          = 12;
  
  /**
   * Class ids index iClassVolumes, which holds one default volume per class in this order.
   */
  public static final int KClassGuiEvent           = 0;
  public static final int KClassGuiLiteEvent       = 1;
  public static final int KClassCombatEffect       = 2;
  public static final int KClassNotification       = 3;
  public static final int KMaxSoundClasses         = 4;
  
  /******************************************
    Singleton  
  ******************************************/
  
  private static SoundSystem iInstance;

  /**
   * Returns null until create has run, and stays null if construction threw.
   */
  public static SoundSystem Instance() { return iInstance; }
  
  /** 
    * Call this to create the one and only instance of SoundSystem.
    */
  public static void create(Class resourceOwner) 
  {
    // The constructor catches its own loading failures, so this only sees errors that escape it.
    // In that case the instance stays usable with some events missing.
    try {
      iInstance = new SoundSystem();
    } catch (Exception e) {
      System.err.println("Error initializing sound: " + e.toString());
      iInstance = null;
    }
  }

  public static void PlaySound(int aSoundId)
  { if (iInstance != null) iInstance.ProcessSoundEvent(aSoundId); }
  
  /**
   * Volumes are kept per class, not per event. With the defaults, class 1 reads 0.75 and the
   * others read 1.0.
   */
  public static float getClassVolume(int aSoundClass)
  { if (iInstance != null) return iInstance.iClassVolumes[aSoundClass]; 
    return 0.0f; }
    
  /**
   * A new value takes effect at once for the zero-volume check in ProcessSoundEvent, but each
   * clip's own volume only follows after SyncVolumes runs.
   */
  public static void setClassVolume(int aSoundClass, float aVol) 
  { if (iInstance != null) iInstance.iClassVolumes[aSoundClass] = aVol; }

  /******************************************
    Non-Public
  ******************************************/
  
  private float[] iClassVolumes = 
    {1.0f, 0.75f, 1.0f, 1.0f};
  /**
   * A slot stays null for any event whose clip failed to load, and every reader checks for null
   * before use.
   */
  private SoundEvent[] iEvents = 
    new SoundEvent[SoundSystem.KMaxSoundEvents];
   
  protected SoundSystem() 
  {
    // All loads share one try block, so a failure skips the remaining loads and leaves those slots
    // null. Several events reuse the same clip file.
    try{
       // Load sound data...
       iEvents[KEventMouseOverButton] = 
          new SoundEvent("activeMouseOver.wav", 
                         SoundEvent.KCollisionRestart, KClassGuiLiteEvent);
       iEvents[KEventMouseClickButton] =
          new SoundEvent("activeMouseClick.wav", 
                         SoundEvent.KCollisionRestart, KClassGuiEvent);
       iEvents[KEventResupply] = 
          new SoundEvent("soundResupply.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect); 
       iEvents[KEventTankMove] = 
          new SoundEvent("soundMove.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventTankShoot] = 
          new SoundEvent("soundShoot.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventMineHit] = 
          new SoundEvent("soundExpload.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventRadiationHit] = 
          new SoundEvent("soundShoot.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventLaserShoot] = 
          new SoundEvent("soundLaser.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventSplash] = 
          new SoundEvent("soundExpload.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventSeeker] = 
          new SoundEvent("soundSeeker.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect, true);
       iEvents[KEventNukeFly] =
          new SoundEvent("soundNukeFly.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect);
       iEvents[KEventExplosion] =
          new SoundEvent("soundExpload.wav", 
                         SoundEvent.KCollisionRestart, KClassCombatEffect, true);
    } catch (Exception e) { System.err.println("Error loading sound data: " + e.toString()); }
                                        
    // Apply the class volumes to every event
    SyncVolumes();
  }
  
  /**
   * Plays only when the id is below KMaxSoundEvents, its clip loaded and its class volume is
   * nonzero. For example, after setClassVolume(KClassGuiLiteEvent, 0), mouse-over events are
   * silently dropped.
   */
  protected void ProcessSoundEvent(int aSoundId) 
  {
    if ((aSoundId < KMaxSoundEvents) && 
        (iEvents[aSoundId] != null) &&
        (iClassVolumes[iEvents[aSoundId].getSoundClass()] != 0))
      iEvents[aSoundId].Play();
  }
  
  protected void CancelSoundEvent(int aSoundId) 
  { 
    if ((aSoundId < KMaxSoundEvents) && 
        (iEvents[aSoundId] != null))
      iEvents[aSoundId].stop();
  }
  
  protected void CancelAll()
  {
    for(int i = 0; i < KMaxSoundEvents; i++)
      if (iEvents[i] != null)
        iEvents[i].stop();
  }
  
  /**
   * Copies each event's class volume onto its clip, so events sharing a class move together. The
   * constructor calls this once after loading.
   */
  protected void SyncVolumes()
  {
    for (int i = 0; i < KMaxSoundEvents; i++)
      if (iEvents[i] != null)
        iEvents[i].setVolume(iClassVolumes[iEvents[i].getSoundClass()]);
  }
}
