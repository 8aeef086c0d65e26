/*
 * Receives sound events raised by the engine: aEventType is one of the kSound codes, together with
 * a map rectangle and an extra integer. Codes 7 to 12 form on/off pairs for seeker, explosion and
 * nuke flight. FATankModel.RadiationEffect attaches kSoundRadiationHit to its blast effect.
 */
package DraraVo.Engine;

/**
 * Interface class for handling UI sound events.
 *
 **/
public interface MFAUICmdHandler
{
  /**
   * Zero means no sound.
   */
  public static final int         kSoundNone              = 0;
  public static final int         kSoundTankMove          = 1;
  public static final int         kSoundTankShoot         = 2;
  public static final int         kSoundMineHit           = 3;
  public static final int         kSoundRadiationHit      = 4;
  public static final int         kSoundLaserShoot        = 5;
  public static final int         kSoundSplash            = 6;
  public static final int         kSoundSeekerOn          = 7;
  public static final int         kSoundSeekerOff         = 8;
  public static final int         kSoundExplosionOn       = 9;
  public static final int         kSoundExplosionOff      = 10;
  public static final int         kSoundNukeFlyOn         = 11;
  public static final int         kSoundNukeFlyOff        = 12;
  public static final int         kSoundResupply          = 13;

  public void     HandleSoundEvent(int aEventType, TFARect aRect, int aParam);
}
