package DraraVo.Engine;

/**
 * Observer interface for the game UI views.
 *
 **/
public interface MFAPropModelWatcher
{
        /**
         * Property(s) have changed, the property client(s) should update
         * their views with any new values available from the game engine.
         *
         * @param aIntProp          Integer value of the property that changed.
         *                          Map watchers get a coordinate property directly as a parameter.
         **/
        public void NotifyPropChange(int aIntProp);
}
