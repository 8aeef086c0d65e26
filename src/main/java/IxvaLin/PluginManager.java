package IxvaLin;

/**
* The root plugin collection does the job of
* storing registered plugins and making sure
* *something* is always present, even if it's only a NULL.
*/
public class PluginManager
{
	/**
	 * This starts as a no-op, so getSound returns something unless registerSound was given null.
	 */
	protected SoundPlugin  iSound = new NullPlugin();
	
	static protected PluginManager self = null;
	
	static protected void assertSelf()
	{
		if (self == null)
		self = new PluginManager();
	}
	
	/**
	* NULL implementation.
	*/
	class NullPlugin implements SoundPlugin
	{
		public void guiEvent(int event) { }
	}


	/**
	* Get sound.
	* NOTE: this *always* returns a sound renderer. However, it may be NULL.
	*/
	static public SoundPlugin getSound()
	{
		assertSelf();
		return self.iSound;
	}
	
	/**
	* Register sound.
	*/	
	static public void registerSound(SoundPlugin s)
	{
		assertSelf();
		self.iSound = s;
	}
}
