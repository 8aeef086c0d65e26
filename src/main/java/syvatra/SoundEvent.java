package syvatra;

import gameframe.GameFrame;
import gameframe.GameFrameException;
import gameframe.sound.Sample;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Holds one sound effect's sample.
 * Also handles repeat/collidewith/stop rules for this sound.
 */
public class SoundEvent 
{
	/** Acceptable sound rules.  */
	public static final int KCollisionRestart = 0;
	/**
	 * With Restart, a playing sample starts again. Spawn plays an extra copy alongside it. Ignore
	 * leaves the playing sound alone.
	 */
	public static final int KCollisionSpawn = 1;
	public static final int KCollisionIgnore = 2;
	
	/** Class tags of this sound effect. */
	private int iSoundClass;
	
	/** Rules for handling duplicate sounds, if any. */
	private int iCollideRule;

	/** Actual engine-level entity of sound data. */
	private Sample iSample;
	
	/** One-shot playback, or play-until stopped externally. */
	private boolean iRepeatUntilStopped;
	
	/**
	 * This form always plays once.
	 */
	public SoundEvent( String aFilePath, int aRule, int aClass ) throws FileNotFoundException, IOException, GameFrameException
	{
		iCollideRule = aRule;
		iSoundClass = aClass;
		iSample = GameFrame.getSoundEngine().loadSample( aFilePath );
		iRepeatUntilStopped = false;
	}
	
	public SoundEvent( String aFilePath, int aRule, int aClass, boolean aRepeat ) throws FileNotFoundException, IOException, GameFrameException
	{
		iCollideRule = aRule;
		iSoundClass = aClass;
		iSample = GameFrame.getSoundEngine().loadSample( aFilePath );
		iRepeatUntilStopped = aRepeat;
		
		// looping is not combined with the spawn rule
		if ( iRepeatUntilStopped && aRule == KCollisionSpawn )
		{
			iRepeatUntilStopped = false;
		}
	}
	
	public int getSoundClass()
	{
		return iSoundClass;
	}

	public void setVolume( float aVol )
	{
		iSample.setVolume( aVol );
	}	
	
	public void Play()
	{
		// Duplicates are purged before the playing check, so a subclass purge can change which
		// branch runs.
		purgeDuplicates();
		
		// The Ignore rule takes no branch here and does nothing while the sample plays.
		if ( iSample.isPlaying() )
		{
			if ( iCollideRule == KCollisionRestart )
			{
				if ( iRepeatUntilStopped )
				{
					iSample.playLooped();
				}
				else
				{
					iSample.playOnce();
				}
			}
			else if ( iCollideRule == KCollisionSpawn )
			{
				Sample dup = iSample.getCopy();
				dup.playOnce();
			}
                }
		else
		{
			if ( iRepeatUntilStopped )
			{
				iSample.playLooped();
			}
			else
			{
				iSample.playOnce();
			}
                    }
	}
	
	public void stop()
	{
		// Only the original sample is stopped. Copies made by the Spawn rule are not tracked and
		// play to their end.
		if ( iSample.isPlaying() )
		{
			iSample.stop();
		}
	}

	protected void purgeDuplicates()
	{
		// hook for subclasses; does nothing by default
	}
}
