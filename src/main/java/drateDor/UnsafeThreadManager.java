/*
 * Broadcasts thread lifecycle events to registered UnsafeThreadResponder objects. init() must run
 * before SHARED_INSTANCE is read. A worker then reports a start, followed by either an error or an
 * exit, and each report walks the responders in the order they were added.
 */
package drateDor;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton
 */
public class UnsafeThreadManager
{
	public static UnsafeThreadManager SHARED_INSTANCE;
	public static void init()
	{
		SHARED_INSTANCE = new UnsafeThreadManager();
	}

	public Vector iResponders = new Vector(2,2);

	protected UnsafeThreadManager() {}

	public synchronized void addResponder( UnsafeThreadResponder r)
	{
		iResponders.addElement( r );
	}
	public synchronized void removeResponder( UnsafeThreadResponder r)
	{
		iResponders.remove( r );
	}

	/**
	 * Every method holds the manager's lock, so reports from different threads never interleave,
	 * and each responder callback runs while the lock is held.
	 */
	public synchronized void reportStart( long threadId )
	{
		Enumeration it = iResponders.elements();
		while (it.hasMoreElements())
		{
			((UnsafeThreadResponder) it.nextElement()).threadStart( threadId );
		}
	}
	public synchronized void reportError( long threadId, Exception e )
	{
		Enumeration it = iResponders.elements();
		while (it.hasMoreElements())
		{
			((UnsafeThreadResponder) it.nextElement()).threadFailed( threadId, e );
		}
	}
	public synchronized void reportExit( long threadId )
	{
		Enumeration it = iResponders.elements();
		while (it.hasMoreElements())
		{
			((UnsafeThreadResponder) it.nextElement()).threadExit( threadId );
		}
	}
}
