package DraraVo.Engine;

/**
 * Interface class for observing completion of a game Effect.
 *
 **/
public interface MFAEffectWatcher
{
        /**
         * The observed effect has completed.
         **/
        public void EffectComplete();
}
