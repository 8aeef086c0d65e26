package DraraVo.Engine;

/**
 * 
 * Effect which changes the game map in some way. 
 * 
 * Order of Operations:
 * map created
 * Apply() - called
 * HandleTick() - called each tick until it returns true
 * Completed() - MFAEffectWatcher notified if defined
 * @see Completed() - notify watchers and change engine state.
 *
 */
public abstract class FAMapEffect {

	/**
	 * Engine actually handling the effect 
	 */
	protected FAEngine iEngine;
	
	/**
	 * May be null. It is cleared after the first notification, so calling Completed again notifies
	 * no one.
	 */
	protected MFAEffectWatcher iCallback;
	
	FAMapEffect(FAEngine aEngine, MFAEffectWatcher aWatcher) {
		iEngine = aEngine;
		iCallback = aWatcher;
	}
	
	/**
	 * Apply this map effect to the game map 
	 */
	public abstract void Apply() throws FAException;

	/**
	 * Handle the next game tick.  If the 
	 * return is true the effect is considered 
	 * to be complete and the engine's queues update.  
	 * @return true the effect is complete and engine 
	 * needs to update, false otherwise.
	 */
	public boolean HandleTick() throws FAException {
		// Effects that do not override this finish on their first tick.
		return true;
	}
	
	

	/**
	 * Return control to the engine so 
	 * it can handle display updates.
	 */
	public final void CycleEnded() {
		iEngine.Map().NotifyChangesComplete();
	}

	/**
	 * Call this when your all done with the animation.
	 */
	public final void Completed() {
		if (iCallback != null) {
			iCallback.EffectComplete();
			iCallback = null;
		}
		
		// Runs even without a watcher, so the map still gets its change notification.
		CycleEnded();
	}

}
