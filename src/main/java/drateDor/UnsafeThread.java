package drateDor;

public abstract class UnsafeThread extends Thread
{
	protected long iThreadUid;

	public UnsafeThread(long tid)
	{
		iThreadUid = tid;
	}

	/**
	 * Set up to make calls to unsafe code.
	 */
	public final void run()
	{
		UnsafeThreadManager.SHARED_INSTANCE.reportStart( iThreadUid );
		try
		{
			unsafeRun();
		}
		catch (Exception e)
		{
			// report the failure instead of a normal exit
			UnsafeThreadManager.SHARED_INSTANCE.reportError( iThreadUid, e );
			// A failure gets threadFailed and no threadExit report. Errors are not caught.
			return;
		}
		UnsafeThreadManager.SHARED_INSTANCE.reportExit( iThreadUid );
	}
	/**
	 * Perform the tasks supposed to be done in detached mode.
	 * Use this method rather than run() whenever doing unsafe stuff
	 * (file io,...).
	 */
	public abstract void unsafeRun() throws Exception;

}
