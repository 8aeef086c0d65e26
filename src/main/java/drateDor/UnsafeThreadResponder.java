/*
 * A listener told, by thread id, when a thread starts, fails or exits.
 */
package drateDor;

public interface UnsafeThreadResponder
{

	public void threadStart( long threadId );
	public void threadFailed( long threadId, Exception e );
	public void threadExit( long threadId );
}
